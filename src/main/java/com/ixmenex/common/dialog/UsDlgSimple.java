package com.ixmenex.common.dialog;

import android.content.Context;
import android.view.View;

import com.ixmenex.R;

/**
 * The app's plain dialog: a title, a message (or a view, or a list of items) and an OK button,
 * with a cancel button when asked for. OK calls the listener's onPositiveBtnClick. While it listens
 * to the reader (listenScanner), scans and tag results go to an OnListenDialogListener.
 */
public class UsDlgSimple extends AbstListenDialog<UsDlgSimple> {

    public UsDlgSimple(Context context, OnDialogListener listener) {
        super(context, listener);
    }

    public static UsDlgSimple build(Context context) {
        return new UsDlgSimple(context, null);
    }

    public static UsDlgSimple build(Context context, OnDialogListener listener) {
        return new UsDlgSimple(context, listener);
    }

    public UsDlgSimple setMsg(String msg) {
        dialogBuilder.setMessage(msg);
        return this;
    }

    public UsDlgSimple setMsg(String format, Object... args) {
        return setMsg(String.format(format, args));
    }

    public UsDlgSimple setMsg(int resId, Object... args) {
        return setMsg(mContext.getString(resId, args));
    }

    public UsDlgSimple setView(View view) {
        dialogBuilder.setView(view);
        return this;
    }

    public UsDlgSimple setException(Exception e) {
        setTitle(R.string.dlg_title_error);
        return setMsg(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
    }

    /**
     * Lists the listener's items; a tap closes the dialog and calls onItemClick.
     */
    public UsDlgSimple setItems(OnItemClickListener listener) {
        int[] res = listener.res();
        String[] texts = new String[res.length];
        for (int i = 0; i < res.length; i++) {
            Object[] args = listener.getTitleResArgs(res[i]);
            texts[i] = args == null ? mContext.getString(res[i]) : mContext.getString(res[i], args);
        }
        dialogBuilder.setItems(texts, (dialog, which) -> listener.onItemClick(res[which], texts[which]));
        return this;
    }

    private OnListenDialogListener listener() {
        return mOnUsDialogListener instanceof OnListenDialogListener ? (OnListenDialogListener) mOnUsDialogListener : null;
    }

    @Override
    public boolean onScanBarcode(String barcode) {
        return listener() != null && listener().onScanBarcode(barcode);
    }

    @Override
    public boolean onScanRfid(String rfid) {
        return listener() != null && listener().onScanRfid(rfid);
    }

    @Override
    public boolean onTagWrite(boolean successful, String str) {
        return listener() != null && listener().onTagWrite(successful, str);
    }

    @Override
    public boolean onTagLock(boolean successful, String str) {
        return listener() != null && listener().onTagLock(successful, str);
    }

    @Override
    public boolean onTagWriteAccessPw(boolean successful, String str) {
        return listener() != null && listener().onTagWriteAccessPw(successful, str);
    }

    @Override
    public boolean onTagWriteKillPw(boolean successful, String str) {
        return listener() != null && listener().onTagWriteKillPw(successful, str);
    }

    public static abstract class OnItemClickListener {
        /**
         * The string resources of the items, in order.
         */
        protected abstract int[] res();

        /**
         * Format arguments of an item's string, or null.
         */
        protected Object[] getTitleResArgs(int resId) {
            return null;
        }

        protected abstract void onItemClick(int resId, String text);
    }
}
