/*
 * A Model_Product typed with Object INFO, built from style, color and size alone, given directly
 * or read from a row.
 */
package com.ixmenex.common.model;

import com.google.gson.JsonElement;

/**
 * A style, color and size alone.
 */
public class StyleColorSize extends Model_Product<Object> {
    public StyleColorSize(String style, String color, String size) {
        super(style, color, size);
    }

    public StyleColorSize(JsonElement json) {
        super(json);
    }
}
