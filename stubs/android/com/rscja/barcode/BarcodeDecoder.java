// Stand-in for the C72 barcode SDK's com.rscja.barcode.BarcodeDecoder (device SDK, not served).
// scan(code) (tests, ./run's barcode) puts a barcode before the decoder: an open decoder that is
// scanning, or starts scanning later, decodes it and calls the callback.
package com.rscja.barcode;

import android.content.Context;

import com.rscja.deviceapi.entity.BarcodeEntity;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BarcodeDecoder {
    static final ConcurrentLinkedQueue<String> sBarcodes = new ConcurrentLinkedQueue<>();
    private static BarcodeDecoder sScanning;

    private boolean mOpen;
    private DecodeCallback mCallback;

    public interface DecodeCallback {
        void onDecodeComplete(BarcodeEntity entity);
    }

    BarcodeDecoder() {}

    public static synchronized void scan(String barcode) {
        sBarcodes.add(barcode);
        if (sScanning != null) sScanning.decode();
    }

    public boolean open(Context context) {
        return mOpen = true;
    }

    public void close() {
        mOpen = false;
        stopScan();
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        mCallback = callback;
    }

    public void setParameter(int id, int value) {}

    public void startScan() {
        synchronized (BarcodeDecoder.class) {
            if (mOpen) {
                sScanning = this;
                decode();
            }
        }
    }

    public void stopScan() {
        synchronized (BarcodeDecoder.class) {
            if (sScanning == this) sScanning = null;
        }
    }

    // One barcode per trigger, as the real decoder.
    private void decode() {
        String barcode = sBarcodes.poll();
        if (barcode != null) {
            sScanning = null;
            if (mCallback != null) mCallback.onDecodeComplete(new BarcodeEntity(1, barcode));
        }
    }
}
