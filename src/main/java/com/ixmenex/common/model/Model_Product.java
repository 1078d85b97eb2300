package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

/**
 * A product named by its model: style, color and size.
 */
public class Model_Product<T> extends Ds_Product<T> {
    public String CD_STYLE; // 품번
    public String CD_COLOR; // 색상
    public String CD_SIZE; // 사이즈

    public Model_Product() {
    }

    public Model_Product(T info) {
        super(info);
    }

    public Model_Product(String style, String color, String size) {
        CD_STYLE = style;
        CD_COLOR = color;
        CD_SIZE = size;
    }

    /** Reads CD_STYLE, CD_COLOR and CD_SIZE from a row. */
    public Model_Product(JsonElement json) {
        this(DefRest.getString(json, "CD_STYLE"), DefRest.getString(json, "CD_COLOR"), DefRest.getString(json, "CD_SIZE"));
    }
}
