// Stand-in for the C72 UHF SDK's com.rscja.deviceapi.entity.UHFTAGInfo (device SDK, not served): one tag read.
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private final String mEpc;
    private final String mRssi;

    public UHFTAGInfo(String epc, String rssi) {
        mEpc = epc;
        mRssi = rssi;
    }

    public String getEPC() {
        return mEpc;
    }

    public String getRssi() {
        return mRssi;
    }
}
