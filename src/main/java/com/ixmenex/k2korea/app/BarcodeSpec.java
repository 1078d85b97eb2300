/*
 * Classifies scanned barcode strings by kind, each constant supplying a test and an error toast.
 * parse tries the first given spec, then the remaining ones in order, and returns the first that
 * accepts the string, or null when none do. A null barcode makes the tests throw
 * NullPointerException.
 */
package com.ixmenex.k2korea.app;

import android.content.Context;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.utils.code.IBarcodeSpec;
import com.ixmenex.k2korea.utils.UsCommon;

/**
 * Title     : 앱에서 사용하는 바코드
 */
public enum BarcodeSpec implements IBarcodeSpec {

    /**
     * Accepts any 12-character string, digits or not; its error toast does nothing.
     */
    UID {
        @Override
        public boolean is(String barcode) {
            return barcode.length() == 12; // UID 바코드는 12자리
        }

        @Override
        public void showErrorToast(Context ctx, String barcode) {

        }
    },
    PRODUCT {
        @Override
        public boolean is(String barcode) {
            return UsCommon.is88Barcode(barcode);
        }

        @Override
        public void showErrorToast(Context ctx, String barcode) {
            UsToast.show(ctx ,R.string.msg_is_not_product_barcode, barcode);
        }
    },
    BOX_NUMBER_RETURN {
        @Override
        public boolean is(String barcode) {
            // "1234567890123456" passes, while "12345678901234A6" fails the digits-only match.
            return barcode.length() == 16 && barcode.matches("\\d+");
        }

        @Override
        public void showErrorToast(Context ctx, String barcode) {
            // The 16 is passed as the message argument, not the barcode.
            UsToast.show(ctx, R.string.msg_input_waybill_only_number_digit, 16);
        }
    },
    /**
     * Checks length only, so 16 letters also pass.
     */
    BOX_NUMBER_MOVE_DELI {
        @Override
        public boolean is(String barcode) {
            return barcode.length() == 16;
        }

        @Override
        public void showErrorToast(Context ctx, String barcode) {
            UsToast.show(ctx, R.string.msg_input_waybill_digit, 16);
        }
    },

    ;

    /**
     * @param barcode : 체크할 바코드
     * @return        : 바코드가 일치하면 해당 바코드 스펙 리턴. 일치하지 않으면 null 리턴.
     */
    public static BarcodeSpec parse(String barcode, BarcodeSpec spec, BarcodeSpec... specs) {
        // Order settles overlaps: a 16-digit string fits both box specs, so parse(b,
        // BOX_NUMBER_MOVE_DELI, BOX_NUMBER_RETURN) returns BOX_NUMBER_MOVE_DELI.
        if (spec.is(barcode)) {
            return spec;
        } else {
            for (BarcodeSpec spec1 : specs) {
                if (spec1.is(barcode)) {
                    return spec1;
                }
            }
        }

        return null;
    }
}
