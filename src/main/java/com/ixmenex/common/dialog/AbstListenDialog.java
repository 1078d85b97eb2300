/*
 * Dialog that, once listenScanner() is called, receives barcode, RFID and tag results through
 * ScannerHelper while it is open. onAfterCreateDialog stores the created dialog and unregisters
 * the listener when it is dismissed, so registration lasts until the dialog closes. Subclasses
 * must implement the barcode and RFID handlers, and the tag callbacks return false unless
 * overridden.
 */
package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.ixmenex.common.scanner.ScannerHelper;

public abstract class AbstListenDialog<T extends AbstDialog> extends AbstDialog<T> {
    /**
     * Set when show() creates the dialog; null before that.
     */
    private AlertDialog mOwnDialog;

    public AbstListenDialog(Context context, OnDialogListener listener) {
        super(context, listener);
    }

    public boolean isDialogCreated() {
        return mOwnDialog != null;
    }

    public boolean isScannerListenAlive() {
        // True only while the created dialog is on screen.
        return mOwnDialog != null && mOwnDialog.isShowing();
    }

    public T listenScanner() {
        // Registration happens at once, before show(), and only dismissal of the created dialog
        // removes it.
        ScannerHelper.registDlgScannerListener(this);
        return (T) this;
    }

    @Override
    void onAfterCreateDialog(AlertDialog dialog) {
        mOwnDialog = dialog;
        // Unregisters on dismiss; this replaces any dismiss listener already set on the dialog.
        dialog.setOnDismissListener(dialog1 -> ScannerHelper.unRegistDlgScannerListener(this));
    }

    public abstract boolean onScanBarcode(String barcode);

    public abstract boolean onScanRfid(String rfid);

    public boolean onTagRead(boolean successful, String str) {
        return false;
    }

    public boolean onTagWrite(boolean successful, String str) {
        return false;
    }

    public boolean onTagLock(boolean successful, String str) {
        return false;
    }

    public boolean onTagWriteAccessPw(boolean successful, String str) {
        return false;
    }

    public boolean onTagWriteKillPw(boolean successful, String str) {
        return false;
    }

    /**
     * Every callback defaults to false, so implementers override only the events they handle.
     */
    public interface OnListenDialogListener extends OnDialogListener {
        default boolean onScanBarcode(String barcode) {
            return false;
        }

        default boolean onScanRfid(String rfid) {
            return false;
        }

        default boolean onTagRead(boolean successful, String str) {
            return false;
        }

        default boolean onTagWrite(boolean successful, String str) {
            return false;
        }

        default boolean onTagLock(boolean successful, String str) {
            return false;
        }

        default boolean onTagWriteAccessPw(boolean successful, String str) {
            return false;
        }

        default boolean onTagWriteKillPw(boolean successful, String str) {
            return false;
        }
    }
}
