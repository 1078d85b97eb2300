/*
 * Shows a product from master.db for either a product barcode or an RFID tag. For a barcode, the
 * product is looked up by barcode on a background thread. For a tag, the code is first converted
 * to style, color and size, checked as an RFID product, and then the style's details are fetched.
 * Both paths end in show, which fills or blanks the code, name, tag-price and tag fields; a null
 * argument blanks its field, so show(null, null, null) clears the screen.
 */
package com.ixmenex.common.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.webservice.DefRest;

/**
 * 상품 검수: a scanned (or typed) product barcode or RFID tag shows its product from master.db.
 */
@LayoutById(R.layout.form_def_cmn_product_insp)
public class Form_Def_Cmn_ProductInsp extends AbstAnnotationSubMenuFragment {

    @ViewById(R.id.et_barcode) UsEditText mEtBarcode;
    @ViewById(R.id.et_productCode) UsEditText mEtProductCode;
    @ViewById(R.id.et_productName) UsEditText mEtProductName;
    @ViewById(R.id.et_unTag) UsEditText mEtUnTag;
    @ViewById(R.id.et_rfid_code) UsEditText mEtRfidCode;

    @Override
    protected void onAfterViews(View view) {
        setBottomButtonToClear(() -> false);
        setBottomButton(R.string.btn_close, v -> root.replaceInitFragment());
        // A 32-character code is a tag; anything else is a product barcode.
        mEtBarcode.setOnKeyEnterDownListener(code -> {
            // For example, a 32-character entry goes to the tag path, while a 13-character entry
            // is looked up as a barcode.
            if (code.length() == 32) onScannerRfidcode(code);
            else onScannerBarcode(code);
        });
        // The field's button opens a barcode search dialog, and the code picked there is handled
        // like a scan.
        mEtBarcode.setOnButtonClickListener(v -> DefStaticDlg.searchBarcode(root, Product.Field.PRODUCT_CODE, this::onScannerBarcode));
    }

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        return true;
    }

    @Override
    protected void onCustomerDepartChanged() {
        mEtBarcode.setText("");
        show(null, null, null);
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // The field shows the code even when it came from the scanner, so the user can see what
        // was looked up.
        mEtBarcode.setText(barcode);
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>() {
            @Override
            public JsonObject doInBackground() {
                // execute() runs the query on this background thread; a null result means
                // master.db has no product with this barcode.
                return DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
            }

            @Override
            protected void onPostExecute(JsonObject product) {
                if (product == null) {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    UsToast.show(root, R.string.msg_is_not_product_barcode, barcode);
                }
                // When nothing is found, every field is blanked, so the previous product does not
                // stay on screen next to the failure toast.
                show(product == null ? null : new Product<>(product), product, null);
            }
        });
    }

    /**
     * The first tag read is shown (the reading stops): its product from the tag's code when
     * master.db has it as an RFID product, with the style's name and price.
     */
    @Override
    public boolean onScannerRfidcode(String rfidCode) {
        ScannerHelper.Stop();
        // The barcode field is emptied because the tag code goes into its own field through show.
        mEtBarcode.setText("");
        // The conversion runs on the calling thread before the background work and gives null for
        // a code that is not a product tag.
        Product<?> product = Product.convert(Product.Type.RFID, rfidCode);
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>() {
            @Override
            public JsonObject doInBackground() {
                // Short-circuits: an unconvertible tag, or a product that is not an RFID product,
                // returns null without a second query. Otherwise the style's details are fetched
                // with product.style.
                return product == null || !DefStaticQueryService.CMN.isRfidProduct(product.style, product.color, product.size).execute() ? null
                        : DefStaticQueryService.CMN.getProductInfoByBarcode(product.style).execute();
            }

            @Override
            protected void onPostExecute(JsonObject style) {
                if (style == null) {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    UsToast.show(root, R.string.h_msg_unknown_tag, rfidCode);
                }
                // The product is passed only when its style was found, but the tag code is always
                // shown, including on failure.
                show(style == null ? null : product, style, rfidCode);
            }
        });
        return true;
    }

    private void show(Product<?> product, JsonObject master, String rfidCode) {
        mEtProductCode.setText(product == null ? "" : ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
        mEtProductName.setText(master == null ? "" : DefRest.getString(master, "DS_STYLE"));
        // UN_TAG is read from the master JSON as an int and shown as a formatted decimal.
        mEtUnTag.setText(master == null ? "" : DefCommon.formatDecimal(DefRest.getInt(master, "UN_TAG")));
        mEtRfidCode.setText(rfidCode == null ? "" : rfidCode);
    }
}
