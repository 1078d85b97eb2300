// Stand-in for the C72 barcode SDK's com.rscja.barcode.BarcodeFactory (device SDK, not served).
package com.rscja.barcode;

public class BarcodeFactory {
    private static final BarcodeFactory sInstance = new BarcodeFactory();
    private final BarcodeDecoder mDecoder = new BarcodeDecoder();

    public static BarcodeFactory getInstance() {
        return sInstance;
    }

    public BarcodeDecoder getBarcodeDecoder() {
        return mDecoder;
    }
}
