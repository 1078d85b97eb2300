/*
 * Adds no field to Model_Product; each constructor forwards as is, so a row builds it from
 * CD_STYLE, CD_COLOR and CD_SIZE.
 */
package com.ixmenex.common.model;

import com.google.gson.JsonElement;

/**
 * Style, color, size and INFO.
 */
public class Scs<T> extends Model_Product<T> {
    public Scs() {
    }

    public Scs(T info) {
        super(info);
    }

    public Scs(String style, String color, String size) {
        super(style, color, size);
    }

    public Scs(JsonElement json) {
        super(json);
    }
}
