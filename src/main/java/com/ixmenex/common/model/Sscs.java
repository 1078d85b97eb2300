package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

/**
 * A numbered line: sequence, style, color, size and INFO.
 */
public class Sscs<T> extends Scs<T> {
    public String SEQ; // 순번

    public Sscs(String seq, String style, String color, String size) {
        super(style, color, size);
        SEQ = seq;
    }

    public Sscs(JsonElement json) {
        super(json);
        SEQ = DefRest.getString(json, "SEQ");
    }
}
