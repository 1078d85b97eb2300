/*
 * Looks up a box on the server from one of two inputs: a scanned or typed box barcode that passes
 * the BILL_FACT_DELIVERY_INSP check, or a tag read by the RFID reader. Both paths end in search,
 * which first empties the fields and the list and then runs the REST call. On success it fills in
 * the box number and the bill date (with the send date when there is one), adds one row per packed
 * product with its tag count, and shows the total read against the planned quantity. A beep marks
 * a success and a fail sound marks a rejected code or a failed call.
 */
package com.ixmenex.common.form;

import android.view.View;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import retrofit2.Call;

/**
 * 박스 조회: a scanned (or typed) box number, or a tag read, shows the box from the server: its
 * packing date and planned quantity, and the products packed into it with their tag counts.
 */
@LayoutById(R.layout.form_def_cmn_box_search)
public class Form_Def_Cmn_BoxSearch extends AbstAnnotationSubMenuFragment {

    @ViewById(R.id.et_boxnum) UsEditText mEtBoxnum;
    @ViewById(R.id.et_bill) UsEditText mEtBill;
    @ViewById(R.id.et_total) UsEditText mEtTotal;
    @ViewById(R.id.listView) UsListView mListView;

    @Override
    protected void onAfterViews(View view) {
        setBottomButtonToClear(() -> false);
        setBottomButton(R.string.btn_close, v -> root.replaceInitFragment());
        // Pressing Enter in the box field sends the typed text through the same check and lookup
        // as a scanned barcode.
        mEtBoxnum.setOnKeyEnterDownListener(this::onScannerBarcode);
        // The list has three columns: index, product code and quantity. Rows are later filled by
        // the CD_PROD and QT constants.
        mListView.setAdapter(adapter -> adapter.addHeader(DefHeader.Index).addHeader(DefHeader.CD_PROD).addHeader(DefHeader.QT));
    }

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        return true;
    }

    /**
     * Also called at the start of every search, so a failed lookup leaves the screen empty rather
     * than showing the previous box.
     */
    @Override
    protected void onCustomerDepartChanged() {
        mEtBoxnum.setText("");
        mEtBill.setText("");
        mEtTotal.setText("");
        mListView.clear();
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // A code that fails the bill spec check gets the fail sound and an error toast, and no
        // request is sent.
        if (!DefBarcodeSpec.BILL_FACT_DELIVERY_INSP.is(barcode)) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            DefBarcodeSpec.BILL_FACT_DELIVERY_INSP.showErrorToast(root, barcode);
            return;
        }
        search(DefRest.DEF_USUNG_COMMON.getBox(barcode));
    }

    /**
     * The first tag read shows the box it was packed into (the reading stops).
     */
    @Override
    public boolean onScannerRfidcode(String rfidCode) {
        // Reading stops at the first tag, so no further reads start more lookups while this one is
        // running.
        ScannerHelper.Stop();
        search(DefRest.DEF_USUNG_COMMON.getBoxByUid(rfidCode));
        return true;
    }

    private void search(Call<Bill<UsList<Sdcs<Info_Codes>>>> call) {
        onCustomerDepartChanged();
        // The first lambda handles the box that comes back; the second plays the fail sound when
        // the call fails.
        UsAsync.executeRest(root, call, box -> {
            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            mEtBoxnum.setText(box.CD_BILL);
            // With DT_TRANS null the field shows only DT_BILL. Otherwise it shows DT_BILL, then "
            // / ", then the h_sent string formatted with DT_TRANS.
            mEtBill.setText(box.DT_BILL + (box.DT_TRANS == null ? "" : " / " + getString(R.string.h_sent, box.DT_TRANS)));
            // qty adds up the tag codes of every product. For example, products with 3 and 5 codes
            // give 8, shown as "8 / " followed by TOTAL_QTY.
            int qty = 0;
            for (Sdcs<Info_Codes> product : box.INFO) {
                Row row = mListView.newRow();
                row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, new Product<>(product)));
                row.cell(DefHeader.QT).setIntText(product.INFO.CODES.size());
                qty += product.INFO.CODES.size();
            }
            // The list is refreshed once, after all of its rows have been added.
            mListView.notifyDataSetChanged();
            mEtTotal.setText(qty + " / " + box.TOTAL_QTY);
        }, () -> ScannerHelper.playSound(SoundHelper.Type.FAIL));
    }
}
