/*
 * Sort direction: ascending or descending.
 */
package com.ixmenex.common.utils;

public enum Order {
    ASC, DESC
}
