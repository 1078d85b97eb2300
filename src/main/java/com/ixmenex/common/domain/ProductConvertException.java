package com.ixmenex.common.domain;

/**
 * Thrown while a scanned code is turned into a product, when the code may not be used in this
 * work; the message tells the user why.
 */
public class ProductConvertException extends RuntimeException {
    public ProductConvertException(String message) {
        super(message);
    }
}
