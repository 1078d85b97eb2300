package com.ixmenex.common.scanner.option;

import android.view.View;
import android.widget.CheckBox;

import com.ixmenex.R;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.utils.preference.TypeSafePrefObj;
import com.ixmenex.common.views.UsSpinner;

/**
 * A reader's own option, kept in a preference and shown as a row of the option dialog: a check
 * box (BoolValue) or a spinner of codes (IntValue). Readers match a pref by its name resource.
 */
public abstract class ScannerCustomPref<T> {

    /** C72 frequency mode (its SDK's codes). */
    public static final IntValue C27_REGION = new IntValue("C72_REGION", R.string.scanner_custom_option_bluebird_region,
            android.R.drawable.ic_menu_mapmode, 0x16, new int[]{0x16, 0x08, 0x04, 0x32}, R.array.scanner_regions);
    /** C72 gen2 session S0 to S3. */
    public static final IntValue C27_SESSION = new IntValue("C72_SESSION", R.string.scanner_custom_option_bluebird_rfsession,
            android.R.drawable.ic_menu_rotate, 0, new int[]{0, 1, 2, 3}, R.array.scanner_sessions);
    /** Bluebird sled region (RF_SetRegion codes). */
    public static final IntValue BLUEBIRD_REGION = new IntValue("BLUEBIRD_REGION", R.string.scanner_custom_option_bluebird_region,
            android.R.drawable.ic_menu_mapmode, 0, new int[]{0, 1, 2, 3}, R.array.scanner_regions);
    /** Bluebird sled session S0 to S3 (RF_SetSession). */
    public static final IntValue BLUEBIRD_SESSION = new IntValue("BLUEBIRD_SESSION", R.string.scanner_custom_option_bluebird_rfsession,
            android.R.drawable.ic_menu_rotate, 0, new int[]{0, 1, 2, 3}, R.array.scanner_sessions);
    /** Whether the Swing's own menu key works. */
    public static final BoolValue MENU_ENABLE = new BoolValue("SWING_MENU_ENABLE", R.string.scanner_custom_option_swing_menu_enable,
            android.R.drawable.ic_menu_manage, true);

    private final int mNameRes;
    private final int mIconRes;

    ScannerCustomPref(int nameRes, int iconRes) {
        mNameRes = nameRes;
        mIconRes = iconRes;
    }

    public int getNameRes() {
        return mNameRes;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public abstract int getLayoutId();

    public abstract T get();

    /**
     * Fills the row's control (R.id.cb_value or R.id.spn_value) with the current value.
     */
    public abstract void onOptionViewCreated(View control);

    public boolean useCustomSetting() {
        return true;
    }

    public static class BoolValue extends ScannerCustomPref<Boolean> {
        private final TypeSafePrefObj.BooleanValue mPref;

        BoolValue(String key, int nameRes, int iconRes, boolean defValue) {
            super(nameRes, iconRes);
            mPref = new TypeSafePrefObj.BooleanValue("SCANNER_CUSTOM_" + key, defValue);
        }

        @Override
        public int getLayoutId() {
            return R.layout.dlg_scanner_option_bool;
        }

        @Override
        public Boolean get() {
            return mPref.get();
        }

        public void set(boolean value) {
            mPref.set(value);
        }

        @Override
        public void onOptionViewCreated(View control) {
            ((CheckBox) control).setChecked(get());
        }
    }

    public static class IntValue extends ScannerCustomPref<Integer> {
        private final TypeSafePrefObj.IntegerValue mPref;
        private final int[] mValues;
        private final int mLabelsRes;

        /**
         * @param labelsRes string array naming each of values, in order
         */
        IntValue(String key, int nameRes, int iconRes, int defValue, int[] values, int labelsRes) {
            super(nameRes, iconRes);
            mPref = new TypeSafePrefObj.IntegerValue("SCANNER_CUSTOM_" + key, defValue);
            mValues = values;
            mLabelsRes = labelsRes;
        }

        @Override
        public int getLayoutId() {
            return R.layout.dlg_scanner_option_int;
        }

        @Override
        public Integer get() {
            return mPref.get();
        }

        public void set(int value) {
            mPref.set(value);
        }

        @Override
        public void onOptionViewCreated(View control) {
            UsSpinner spinner = (UsSpinner) control;
            String[] labels = control.getResources().getStringArray(mLabelsRes);
            for (int i = 0; i < mValues.length; i++) {
                spinner.add(new CDS(String.valueOf(mValues[i]), labels[i]));
            }
            spinner.setByCode(String.valueOf(get()));
        }
    }
}
