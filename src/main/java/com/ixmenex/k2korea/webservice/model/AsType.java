/*
 * Builds an A/S type entry from one JSON element. Code and name go to the CDS base through its
 * constructor. The remaining keys are read one at a time with DefRest getters into public fields:
 * text fields as strings, the two amounts as ints and the free flag as a boolean.
 */
package com.ixmenex.k2korea.webservice.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.webservice.DefRest;

public class AsType extends CDS {
    public String CD_ITEM; // 범위
    public String CD_ASTYPE_MST; // A/S자동지정
    public String DS_ASTYPE_MST; // A/S자동지정명
    public String YN_ASTYPE_MST; // A/S자동지정여부
    public String YN_ASTYPE; // A/S항목지정여부
    public String TP_SALE; // 판매구분
    public String TP_SHOP; // AS시점
    public int AM_AS; // AS비용
    public int AM_OUTCOST; // 자가부담금
    public boolean YN_FREE; // 정상구분여부

    public AsType(JsonElement astype) {
        // The CD_ASTYPE and DS_ASTYPE keys are read inside the super call, because Java requires
        // the superclass constructor to run before any field assignment below.
        super(
                DefRest.getString(astype, "CD_ASTYPE"),
                DefRest.getString(astype, "DS_ASTYPE")
        );
        CD_ITEM = DefRest.getString(astype, "CD_ITEM");
        CD_ASTYPE_MST = DefRest.getString(astype, "CD_ASTYPE_MST");
        DS_ASTYPE_MST = DefRest.getString(astype, "DS_ASTYPE_MST");
        YN_ASTYPE_MST = DefRest.getString(astype, "YN_ASTYPE_MST");
        YN_ASTYPE = DefRest.getString(astype, "YN_ASTYPE");
        TP_SALE = DefRest.getString(astype, "TP_SALE");
        TP_SHOP = DefRest.getString(astype, "TP_SHOP");
        AM_AS = DefRest.getInt(astype, "AM_AS");
        AM_OUTCOST = DefRest.getInt(astype, "AM_OUTCOST");
        YN_FREE = DefRest.getBool(astype, "YN_FREE");
    }
}
