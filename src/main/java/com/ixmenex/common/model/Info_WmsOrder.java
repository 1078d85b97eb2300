package com.ixmenex.common.model;

/**
 * A target product of a WMS order and INFO, what was done to it.
 */
public class Info_WmsOrder<T> {
    public StyleColorSize TARGET;
    public T INFO;
}
