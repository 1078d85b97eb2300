package com.ixmenex.common.utils.code;

import android.content.Context;

import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.project.ProjectManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The framework's barcode kinds. The project decides what each looks like, its error text and
 * in which order parse tries them (OnScannerSettingListener).
 */
public enum DefBarcodeSpec implements IBarcodeSpec {
    PRODUCT,
    BILL_FACT_DELIVERY_INSP,
    BOX_NUMBER_ENTER;

    @Override
    public boolean is(String barcode) {
        return ProjectManager.onScannerSettingListener().discernDefBarcodeSpec(this, barcode);
    }

    /**
     * Shows the project's error text; nothing when it has none for this kind.
     */
    @Override
    public void showErrorToast(Context ctx, String barcode) {
        String msg = ProjectManager.onScannerSettingListener().getDefBarcodeSpecErrorString(ctx, this, barcode);
        if (msg != null) UsToast.show(ctx, msg);
    }

    /**
     * The first of the given kinds, in the project's order (ties keep the given order), that the
     * barcode is; null when none.
     */
    public static DefBarcodeSpec parse(String barcode, DefBarcodeSpec spec, DefBarcodeSpec... specs) {
        List<DefBarcodeSpec> candidates = new ArrayList<>();
        candidates.add(spec);
        candidates.addAll(Arrays.asList(specs));
        candidates.sort(Comparator.comparingInt(s -> ProjectManager.onScannerSettingListener().orderDiscernDefBarcodeSpec(s)));
        for (DefBarcodeSpec candidate : candidates) {
            if (candidate.is(barcode)) return candidate;
        }
        return null;
    }
}
