// Stand-in for the C72 barcode SDK's com.rscja.barcode.BarcodeUtility (device SDK, not served; used
// below API 30). startScan sends the next barcode given to BarcodeDecoder.scan as the result broadcast.
package com.rscja.barcode;

import android.content.Context;
import android.content.Intent;

public class BarcodeUtility {
    private static final BarcodeUtility sInstance = new BarcodeUtility();
    private String mAction = "com.scanner.broadcast", mExtra = "data";

    public enum ModuleType {
        BARCODE_2D
    }

    public static BarcodeUtility getInstance() {
        return sInstance;
    }

    public void setScanResultBroadcast(Context context, String action, String extra) {
        mAction = action;
        mExtra = extra;
    }

    public void startScan(Context context, ModuleType type) {
        String barcode = BarcodeDecoder.sBarcodes.poll();
        if (barcode != null) context.sendBroadcast(new Intent(mAction).putExtra(mExtra, barcode).setPackage(context.getPackageName()));
    }

    /**
     * Everything from here down does nothing in this stub: scanning is never stopped, and opening,
     * closing and each setting are ignored, whereas the SDK applies them to the device's scanner.
     */
    public void stopScan(Context context, ModuleType type) {}
    public void open(Context context, ModuleType type) {}
    public void close(Context context, ModuleType type) {}
    public void setOutputMode(Context context, int mode) {}
    public void setReleaseScan(Context context, boolean enable) {}
    public void setScanFailureBroadcast(Context context, boolean enable) {}
    public void enableContinuousScan(Context context, boolean enable) {}
    public void enablePlayFailureSound(Context context, boolean enable) {}
    public void enablePlaySuccessSound(Context context, boolean enable) {}
    public void enableEnter(Context context, boolean enable) {}
    public void setBarcodeEncodingFormat(Context context, int format) {}
}
