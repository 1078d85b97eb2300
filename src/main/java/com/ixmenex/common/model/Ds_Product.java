package com.ixmenex.common.model;

/**
 * A product as a reply names it (DS_PRODUCT), with INFO.
 */
public class Ds_Product<T> {
    public String DS_PRODUCT; // 상품
    public T INFO;

    public Ds_Product() {
    }

    public Ds_Product(T info) {
        INFO = info;
    }
}
