package com.ixmenex.common.utils.code;

import com.google.gson.JsonObject;

/**
 * One field of the RFID tag code (a row of the code-option table): the column it fills, where it
 * stands in the 32-char code, and its place in the style code (0: not part of it).
 */
public class CodeOption {
    private final String mColumn;
    final int mStart;
    final int mLength;
    final int mStyle;

    CodeOption(JsonObject row) {
        mColumn = row.get("DS_COLUMN").getAsString();
        mStart = row.get("NO_START").getAsInt();
        mLength = row.get("NO_LENGTH").getAsInt();
        mStyle = row.has("NO_STYLE") && !row.get("NO_STYLE").isJsonNull() ? row.get("NO_STYLE").getAsInt() : 0;
    }

    public String column() {
        return mColumn;
    }
}
