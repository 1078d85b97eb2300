package com.ixmenex.common.model;

/**
 * A product's counted quantity against its stock (QT_TARGET), with INFO.
 */
public class Info_InventoryQty<T> extends Info_QtyTarget {
    public T INFO;
}
