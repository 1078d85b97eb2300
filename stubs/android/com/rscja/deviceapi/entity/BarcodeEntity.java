// Stand-in for the C72 barcode SDK's com.rscja.deviceapi.entity.BarcodeEntity (device SDK, not served): one decode result.
package com.rscja.deviceapi.entity;

public class BarcodeEntity {
    private final int mResultCode;
    private final String mData;

    /**
     * @param resultCode 1 decoded
     */
    public BarcodeEntity(int resultCode, String data) {
        mResultCode = resultCode;
        mData = data;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public int getErrCode() {
        return 0;
    }

    public String getBarcodeData() {
        return mData;
    }

    public int getBarcodeSymbology() {
        return 0;
    }

    public String getBarcodeName() {
        return null;
    }
}
