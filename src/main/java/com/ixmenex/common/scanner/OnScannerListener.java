package com.ixmenex.common.scanner;

import android.content.Context;

/**
 * Receives what the connected scanner reads and reports. A form implements at least the barcode
 * and RFID callbacks.
 */
public interface OnScannerListener {

    void onScannerBarcode(String barcode);

    /**
     * @return true when the tag was taken (the scanner then beeps)
     */
    boolean onScannerRfidcode(String rfidCode);

    /**
     * A tag matching the current search; true when it was taken.
     */
    default boolean onScannerFind(String rfidCode) { return false; }

    default void onScannerConnect(Context context, boolean connected) {}
    default void onScannerLost() {}
    default void onScannerStart() {}
    default void onScannerStop() {}
    default void onScannerClear() {}

    /**
     * True when the form wants the signal strength (or locate value) of each tag it takes.
     */
    default boolean onScannerUseRssiOrLoc() { return false; }
    default void onRssiOrLocCalculate(double value) {}

    default void onScannerWrite(boolean success, String msg) {}
    default void onScannerWriteAccessPw(boolean success, String msg) {}
    default void onScannerWriteKillPw(boolean success, String msg) {}
    default void onScannerTagLock(boolean success, String msg) {}

    /**
     * True when a menu action may remove this form's tag search.
     */
    default boolean useRemoveSearch() { return false; }
}
