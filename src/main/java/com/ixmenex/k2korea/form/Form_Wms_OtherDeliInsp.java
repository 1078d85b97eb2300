/*
 * Runs an inspection screen for "other delivery" bills. A scanned barcode or a pick from the bill
 * popup loads a bill, and its style/color/size lines become mProductList with target quantities.
 * RFID scans are then matched against those lines, and saving sends each line's collected codes
 * back through Rest.USUNG_WMS. The fields YN_INOUT and TP_INOUTSTATUS carry the loaded bill's
 * TEMP0/TEMP1 until the transfer call. onCustomerDepartChanged clears them along with the list,
 * the counts and the form, and it also runs after every save.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Wms_Insp;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

/**
 * Each product line carries a Cmn_Info_Insp_Qty (target and scanned quantities plus codes), and a
 * searched bill is an Insp_Bill whose INFO is a list of such lines.
 */
@LayoutById(R.layout.form_wms_otherdeli_insp)
public class Form_Wms_OtherDeliInsp extends AbstForm_Def_Wms_Insp<Cmn_Info_Insp_Qty, Insp_Bill<List<Sscs<Cmn_Info_Insp_Qty>>>> {
    /**
     * Opens the bill popup through onBillButtonClick. This is one of two ways to load a bill,
     * because the bill text field is made read-only in onAfterViews.
     */
    @ViewById(R.id.btn_otherdeli)
    protected UsButton mBtnOtherDeli;

    /**
     * Copied from the searched bill's TEMP0 and TEMP1 in onSearchBillRequestSuccess, echoed back
     * as TEMP0/TEMP1 in getCallTrans, and reset to null by onCustomerDepartChanged.
     */
    private String YN_INOUT;
    private String TP_INOUTSTATUS;

    /**
     * The same field is used to add scanned RFID codes and to show the rejected product in the
     * not-on-bill toast.
     */
    @Override
    protected Product.Field getProductField() {
        return Product.Field.PRODUCT_CODE;
    }

    @Override
    protected Call<Insp_Bill<List<Sscs<Cmn_Info_Insp_Qty>>>> getCallSearchBill(String billNo) throws IOException {
        return Rest.USUNG_WMS.wms_otherDeli_searchBill(billNo);
    }

    /**
     * Deletes the bill identified by the date view's text and the bill field's text, so both must
     * still hold the loaded bill.
     */
    @Override
    protected Call<String> getCallDelete() throws IOException {
        return Rest.USUNG_WMS.deleteOtherDeliBill(mDvBill.getDateText(), mEtBill.getText());
    }

    @Override
    protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String date) throws IOException {
        return Rest.USUNG_WMS.wms_otherDeli_searchBillList(date);
    }

    @Override
    protected Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() throws IOException {
        // Builds a fresh request bill whose INFO holds plain code lists instead of quantity info.
        // The chained assignment sets both YN_RFID and YN_AUTO to true.
        Insp_Bill<List<Sscs<List<String>>>> Bill = new Insp_Bill<>(new ArrayList<>());
        Bill.DT_WORK = mDvBill.getDateText();
        Bill.YN_RFID = Bill.YN_AUTO = true;
        Bill.CD_BILL = mEtBill.getText();
        Bill.TEMP0 = YN_INOUT;
        Bill.TEMP1 = TP_INOUTSTATUS;

        // Sends one entry per product line, keyed by seq/style/color/size, with every code
        // collected for that line.
        for (Product<Cmn_Info_Insp_Qty> l : mProductList) {
            Sscs<List<String>> item = new Sscs<>(l.seq, l.style, l.color, l.size);
            item.INFO = new ArrayList<>();
            item.INFO.addAll(l.getCodes());
            Bill.INFO.add(item);
        }

        return Rest.USUNG_WMS.wms_otherDeli_trans(Bill);
    }

    @Override
    protected boolean onValidateSave() {
        // Passes only when no line's code count differs from its QT_TARGET. For example, a line
        // with target 3 and 2 codes makes the filtered list non-empty and blocks the save. An
        // empty product list passes.
        boolean validated = mProductList.findAll(l -> l.getCodes().size() != l.INFO.QT_TARGET).size() == 0;

        if (!validated) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsDlgSimple.build(root).setMsg(R.string.msg_wrong_qt).show();
        }

        return validated;
    }

    @Override
    protected void onAfterSave() {
        // Resets the whole form after a successful save, ready for the next bill.
        onCustomerDepartChanged();
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);


        mBtnOtherDeli.setOnClickListener(this::onBillButtonClick);

        // Keeps the bill number from being typed, so it can only come from a scan or the popup.
        mEtBill.setEditEnable(false);

        mProductList.setOnConvertListener(new OnConvertListener<Cmn_Info_Insp_Qty>() {
            @Override
            public Product<Cmn_Info_Insp_Qty> onConvertRfid(String rfidcode, Product<Cmn_Info_Insp_Qty> item) {
                // A scanned RFID tag is accepted only if an existing bill line has the same style,
                // color and size. The existing line is returned, so no new line is created for
                // tags outside the bill.
                Product<Cmn_Info_Insp_Qty> find = mProductList.find(l ->
                        Objects.equals(l.style, item.style)
                                && Objects.equals(l.color, item.color)
                                && Objects.equals(l.size, item.size)
                );

                if (find == null) {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    UsToast.show(root, R.string.msg_is_not_target_product, ProjectManager.onScannerSettingListener().displayProduct(getProductField(), item));
                }

                return find;
            }

            @Override
            public Product<Cmn_Info_Insp_Qty> onConvertBarcode(String barcode, JsonObject info, Product<Cmn_Info_Insp_Qty> item) {
                // Barcodes are never converted to products here, because onScannerBarcode treats
                // every barcode as a bill number.
                return null;
            }
        });
    }

    @Override
    protected UsListAdapter onInitializeBillPopup(Context context, UsListAdapter adapter) {
        // DS_BOXNUM keeps only the last 8 characters, so "AB1234567890" shows as "34567890". TYPE
        // shows "enter" for "Y" and "delivery" for any other value.
        return adapter
                .addHeader(DefHeader.DT_WORK, Properties.build().setTitleRes(R.string.common_dt))
                .addHeader(DefHeader.DS_BOXNUM, TextProperties.build().setTitleRes(R.string.common_num).setReplace(l -> StringUtils.right(l, 8)))
                .addHeader(DefHeader.TYPE, TextProperties.build().setReplace(l -> context.getString(l.equals("Y") ? R.string.common_enter : R.string.common_delivery)))
                .addHeader(DefHeader.TP_STATUS, TextProperties.build().setReplace(l -> {
                    // Maps the four known status codes to labels. Any other code returns null.
                    switch (l) {
                        case "D91":
                            return context.getString(R.string.common_poor);
                        case "D93":
                            return context.getString(R.string.common_repair);
                        case "D95":
                            return context.getString(R.string.common_plate);
                        case "E93":
                            return "정상입고";
                    }

                    return null;
                }))
                .addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.QTY)
                .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.header_ds_etc).setWidth(110));
    }

    @Override
    protected void setBillPopupListData(Context context, Row row, Insp_Bill<Cmn_Info_Insp_Qty> b) {
        row.cell(DefHeader.DT_WORK).setText(b.DT_WORK);
        row.cell(DefHeader.DS_BOXNUM).setText(b.CD_BILL);
        row.cell(DefHeader.TYPE).setText(b.TEMP0);
        row.cell(DefHeader.TP_STATUS).setText(b.TEMP1);
        row.cell(DefHeader.CD_PROD).setText(b.CD_SKU);
        row.cell(DefHeader.QTY).setIntText(b.QT_INOUT);
        row.cell(DefHeader.TEMP0).setText(b.TEMP2);

        // The tag stores the row's date and bill number, which identify the bill picked from the
        // popup.
        row.setTag(new CDS(b.DT_WORK, b.CD_BILL));
    }

    @Override
    protected void onSearchBillRequestSuccess(Insp_Bill<List<Sscs<Cmn_Info_Insp_Qty>>> item) {
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);

        mEtBill.setText(item.CD_BILL);
        mDvBill.setDate(item.DT_WORK);
        mDvBill.setEnabled(false);

        // Kept in fields so getCallTrans can send them back unchanged.
        YN_INOUT = item.TEMP0;
        TP_INOUTSTATUS = item.TEMP1;

        // A bill with YN_WAYBILL_USED "Y" is treated as already processed: save is disabled and
        // delete is enabled. Otherwise it is the reverse. The product list is filled in both
        // cases.
        if(item.YN_WAYBILL_USED.equals("Y")) {
            onSetExistBill(item.CD_BILL, item);
        }else {
            setBill(item.CD_BILL, item);
        }
        setProductList(item);
    }

    @Override
    protected void onSetExistBill(String billNo, Insp_Bill<List<Sscs<Cmn_Info_Insp_Qty>>> item) {
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(true);
    }

    @Override
    protected void setBill(String billNo, Insp_Bill<List<Sscs<Cmn_Info_Insp_Qty>>> item) {
        mBtnSave.setEnabled(true);
        mBtnDelete.setEnabled(false);
    }

    @Override
    protected void setProductList(Insp_Bill<List<Sscs<Cmn_Info_Insp_Qty>>> item) {
        // Each bill line becomes a product that starts from the server's QT_TARGET and QTY. A code
        // is taken only if no product already in mProductList holds it, and product.qty counts
        // just the codes taken.
        for (Sscs<Cmn_Info_Insp_Qty> _item : item.INFO) {
            Product<Cmn_Info_Insp_Qty> product = new Product<>(new Sscs<>(_item.SEQ, _item.CD_STYLE, _item.CD_COLOR, _item.CD_SIZE));
            product.INFO = new Cmn_Info_Insp_Qty();
            product.INFO.QT_TARGET = _item.INFO.QT_TARGET;
            product.INFO.QTY = _item.INFO.QTY;

            for (String code : _item.INFO.CODES) {
                if (mProductList.find(Product.Field.CODE, code) == null) {
                    product.addCode(code);
                    product.qty++;
                }
            }

            mProductList.add(product);
        }

        mListView.reDraw();
    }

    @Override
    protected void onAfterDisplayProduct(Context context, Row row, Product<Cmn_Info_Insp_Qty> product) {
        row.cell(DefHeader.QT_TARGET).setIntText(product.INFO.QT_TARGET);
        row.cell(DefHeader.QTY).setIntText(product.qty);

        // A line shows the error color until its scanned count equals its target. For example,
        // target 5 with 4 scanned is shown as an error.
        if (product.INFO.QT_TARGET == product.qty) {
            row.setNormalBackgroundColor();
        } else {
            row.setErrorBackgroundColor();
        }
    }

    @Override
    protected void notifyCountChange() {
        // The desired count is the sum of QT_TARGET over all lines, for example 3 + 2 = 5. The
        // inspected and total counts are both the number of codes held across the list.
        int desired = 0;

        for (Product<Cmn_Info_Insp_Qty> item : mProductList) {
            desired += item.INFO.QT_TARGET;
        }

        mCountView.setDesired(desired);
        mCountView.setInsp(mProductList.sizeOfCode());
        mCountView.setTotal(mProductList.sizeOfCode());
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Returns the form to a blank state with today's date, an empty list and cleared scanner
        // state. Both buttons are re-enabled until a bill is loaded.
        mEtBill.setText(StringUtils.EMPTY);
        mEtBill.setEditEnable(false);
        mDvBill.setToday();
        mDvBill.setEnabled(true);
        mListView.clear();
        mProductList.clear();
        mCountView.clear();

        ScannerHelper.Clear();

        mBtnSave.setEnabled(true);
        mBtnDelete.setEnabled(true);

        // Clears the values carried from the previous bill so they cannot leak into the next
        // transfer.
        YN_INOUT = null;
        TP_INOUTSTATUS = null;
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // With no bill loaded, the barcode is searched at once. Otherwise the user must confirm
        // before the current work is replaced by the new bill.
        if (mEtBill.isEmpty()) {
            searchBill(barcode);
        } else {
            UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
                        searchBill(barcode);
                    })
                    .setMsg(R.string.msg_working_data_exist_confirm_search_waybill, barcode)
                    .setNegativeButton()
                    .show();
        }
    }

    @Override
    public boolean onScannerRfidcode(String rfidcode) {
        // RFID scans need a loaded bill. Without one, the user is prompted, the scanner is stopped
        // and the scan is reported as not accepted.
        if (StringUtils.isEmpty(mEtBill.getText())) {
            UsDlgSimple.build(root).setMsg(R.string.msg_input_otherdeli_num).show();
            ScannerHelper.Stop();
            return false;
        } else {
            // Adding goes through the convert listener set in onAfterViews. A null result means
            // the tag matched no bill line, and the scan is then reported as not accepted.
            Product<Cmn_Info_Insp_Qty> item = mProductList.add(Product.Type.RFID, getProductField(), rfidcode);
            mListView.displayObject(item);
            return item != null;
        }
    }

    @Override
    protected int getEditTextBillTextRes() {
        return R.string.common_otherdeli_num;
    }

    @Override
    protected int getEditTextCustomerTextRes() {
        return 0;
    }

    @Override
    protected int getDateViewTitleTextRes() {
        return R.string.common_dt;
    }

    @Override
    protected int getBillPopupTitleRes() {
        return R.string.dialog_title_otherdeli_search;
    }

    @Override
    protected int getCountViewTargetTitle() {
        return R.string.header_qt_delivery;
    }

    @Override
    protected String getTpGubun() {
        return null;
    }

    @Override
    protected void restoreState(JsonObject data) {

    }

    @Override
    protected int getQtHeaderColumnTitleRes() {
        return R.string.common_inspection_qt;
    }

    @Override
    protected int getQtTargetHeaderColumnTitleRes() {
        return R.string.common_qt;
    }

    @Override
    protected boolean saveState(JsonObject data) {
        return false;
    }
}
