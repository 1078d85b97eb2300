/*
 * Adds DS_DEGREE to Scs; the row constructor reads style, color and size first, then DS_DEGREE
 * from that row.
 */
package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

/**
 * Style, degree, color, size and INFO.
 */
public class Sdcs<T> extends Scs<T> {
    public String DS_DEGREE; // 차수

    public Sdcs(T info) {
        super(info);
    }

    public Sdcs(JsonElement json) {
        super(json);
        DS_DEGREE = DefRest.getString(json, "DS_DEGREE");
    }
}
