package com.ixmenex.common.model;

/**
 * A code with its check status: 1 matched, 2 missing, 3 extra.
 */
public class Info_CodeStatus {
    public String CD_RFIDUID;
    public String TP_STATUS;

    public Info_CodeStatus(String cdRfiduid) {
        CD_RFIDUID = cdRfiduid;
    }

    public Info_CodeStatus(String cdRfiduid, String tpStatus) {
        CD_RFIDUID = cdRfiduid;
        TP_STATUS = tpStatus;
    }
}
