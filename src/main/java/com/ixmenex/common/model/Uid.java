package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

/**
 * One RFID code and INFO.
 */
public class Uid<T> {
    public String CD_UID; // RFID 코드
    public T INFO;

    public Uid(T info) {
        INFO = info;
    }

    /** Reads CD_UID from a row. */
    public Uid(JsonElement json, T info) {
        CD_UID = DefRest.getString(json, "CD_UID");
        INFO = info;
    }
}
