package com.ixmenex.common.domain;

import com.google.gson.JsonObject;

/**
 * Called by ProductList while a scanned code becomes a product. Returning null refuses the code;
 * returning another product (e.g. one already in the list) adds the code to that one.
 */
public interface OnConvertListener<T> {

    default Product<T> onConvertBarcode(String barcode, JsonObject json, Product<T> product) {
        return product;
    }

    default Product<T> onConvertRfid(String rfid, Product<T> product) {
        return product;
    }

    /** After a tag given with a JSON row (a stored detail line) has been converted. */
    default void onAfterConvertRfidByJsonObject(String rfid, JsonObject json, Product<T> product) {
    }
}
