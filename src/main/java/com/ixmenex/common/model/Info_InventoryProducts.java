package com.ixmenex.common.model;

/**
 * The products an inventory bill sends.
 */
public class Info_InventoryProducts<T> extends Info_Products<T> {
}
