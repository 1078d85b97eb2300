/*
 * Adds nothing to DefPref; it gives this package its own name for the inherited preference
 * helpers.
 */
package com.ixmenex.k2korea.utils;

import com.ixmenex.common.utils.preference.DefPref;

public class UsPref extends DefPref {
}
