package com.ixmenex.common.project.listener;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.code.CodeOption;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.utils.code.RfidCodeUtils;

/**
 * The project's scanner rules: which readers, which settings, how codes become products and how
 * products are shown.
 */
public interface OnScannerSettingListener {
    Class<? extends AbstFormScannerOption> getAbstFormScannerOptionImpl();

    void onDefaultSetting(AbstScanner scan, ScannerSetting scannerSetting);

    EQUIPMENT[] useScanner();

    /**
     * The product row of a barcode, or null when unknown.
     */
    JsonObject onConvertBarcodeToProduct(String barcode);

    boolean discernDefBarcodeSpec(DefBarcodeSpec defBarcodeSpec, String barcode);

    String getDefBarcodeSpecErrorString(Context context, DefBarcodeSpec defBarcodeSpec, String barcode);

    int orderDiscernDefBarcodeSpec(DefBarcodeSpec defBarcodeSpec);

    AbstScanner.Filter getDefaultFilter();

    String onRfidCodeParse(CodeOption codeOption, String code);

    String onRfidCodeReverse(CodeOption codeOption, String code);

    String displayProduct(Product.Field field, Product product);

    /**
     * The tag the reader searches for, given as the tag itself.
     */
    default Object onScanerSearch(AbstScanner scanner, String searchTagID) {
        return searchTagID;
    }

    /**
     * The tag value the reader searches for: the code of the field search (a code-option column,
     * e.g. CD_STYLE's parts) as it stands in the tag.
     */
    default Object onScanerSearch(AbstScanner scanner, String search, String options, String orgCd) throws DefConst.MappingListNotFoundException {
        return RfidCodeUtils.reverse(search, options);
    }
}
