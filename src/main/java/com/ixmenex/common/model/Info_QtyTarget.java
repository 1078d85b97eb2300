package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

public class Info_QtyTarget extends Info_Qty {
    public int QT_TARGET; // 목표수량

    public Info_QtyTarget() {
    }

    /** Reads QTY and QT_TARGET from a local row. */
    public Info_QtyTarget(JsonElement json) {
        QTY = DefRest.getInt(json, "QTY");
        QT_TARGET = DefRest.getInt(json, "QT_TARGET");
    }
}
