package com.ixmenex.common.domain;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

/**
 * A row of the work type list of a business (CD_CODE, DS_CODE, TP_WORK), shown in a spinner.
 */
public class WorkType extends CDS {
    public TpWork TP_WORK;

    public WorkType(JsonElement json) {
        super(json, "CD_CODE", "DS_CODE");
        TP_WORK = TpWork.parse(DefRest.getString(json, "TP_WORK"));
    }
}
