package com.ixmenex.common.utils.code;

import android.content.Context;

/**
 * A kind of barcode a screen accepts: whether a scan is one, and the toast when it is not.
 */
public interface IBarcodeSpec {

    boolean is(String barcode);

    void showErrorToast(Context ctx, String barcode);
}
