/*
 * An INFO payload listing products of type T, starting empty.
 */
package com.ixmenex.common.model;

import com.ixmenex.common.domain.UsList;

public class Info_Products<T> implements Info {
    public UsList<T> PRODUCTS = new UsList<>();
}
