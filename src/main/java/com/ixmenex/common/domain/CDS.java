package com.ixmenex.common.domain;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * A code with its display text (Code-Display-String), as spinners and code fields hold them.
 */
public class CDS {

    /** Which of the two values a lookup compares. */
    public enum Type {
        CODE, DISPLAY;

        public String of(CDS cds) {
            return this == CODE ? cds.getCode() : cds.getDisplay();
        }
    }

    private final String mCode;
    private final String mDisplay;

    public CDS(String code, String display) {
        mCode = code;
        mDisplay = display;
    }

    public CDS(int code, String display) {
        this(String.valueOf(code), display);
    }

    /** Reads code and display from the two named fields of a JSON row. */
    public CDS(JsonElement json, String codeKey, String displayKey) {
        this(DefRest.getString(json, codeKey), DefRest.getString(json, displayKey));
    }

    public String getCode() {
        return mCode;
    }

    /** The code as a number; 0 when it is not one. */
    public int getIntCode() {
        return NumberUtils.toInt(mCode);
    }

    public String getDisplay() {
        return mDisplay;
    }

    @Override
    public String toString() {
        return mDisplay;
    }
}
