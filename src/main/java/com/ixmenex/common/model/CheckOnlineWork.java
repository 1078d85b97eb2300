package com.ixmenex.common.model;

import com.ixmenex.common.domain.UsList;

/**
 * The bills of one business kept on the device, to be checked against the server.
 */
public class CheckOnlineWork {
    public String DS_BUSINESS; // 업무명
    /** Each bill's key, YN_RFID carrying whether it was sent. */
    public UsList<Bill> LOCAL_BILLS = new UsList<>();

    public CheckOnlineWork(String dsBusiness) {
        DS_BUSINESS = dsBusiness;
    }
}
