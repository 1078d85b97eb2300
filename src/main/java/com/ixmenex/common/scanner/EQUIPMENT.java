/*
 * Each reader carries the string resource of its name, which the connect dialog lists and matches
 * a tap against.
 */
package com.ixmenex.common.scanner;

import com.ixmenex.R;

/**
 * The readers a project can connect (OnScannerSettingListener.useScanner()).
 */
public enum EQUIPMENT {
    BLUEBIRD(R.string.scanner_equipment_bluebird),
    C72(R.string.scanner_equipment_c72);

    private final int mTitleRes;

    EQUIPMENT(int titleRes) {
        mTitleRes = titleRes;
    }

    public int getTitleRes() {
        return mTitleRes;
    }
}
