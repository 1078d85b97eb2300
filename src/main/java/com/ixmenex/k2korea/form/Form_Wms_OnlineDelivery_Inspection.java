/*
 * Runs a delivery inspection screen where a scanned waybill barcode loads a bill, then RFID scans
 * are matched against the bill's per-product target quantities. onSearchBillRequestSuccess fills
 * the header fields, sets the save and delete buttons by whether the waybill was already used, and
 * builds rows in setProductList. onScannerRfidcode adds tags to mProductList, and
 * onAfterDisplayProduct and notifyCountChange show matched and mismatched counts. Saving passes
 * onValidateSave only when every product's inspected quantity equals its target, and getCallTrans
 * sends the RFID codes of degree "Y" products with the bill date, number and CD_CUSTOMER. After a
 * save, onCustomerDepartChanged clears the screen for the next waybill.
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
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_CodesQtyTarget;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.k2korea.utils.Setting;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

/**
 * 납품검수
 * <p/>
 * 정합성을 맞춰서 완전히 일치해야만 저장을 할 수 있다. <br>
 */
@LayoutById(R.layout.form_wms_onlinedelivery_inspection)
public class Form_Wms_OnlineDelivery_Inspection extends AbstForm_Def_Wms_Insp<Info_CodesQtyTarget, Insp_Bill<UsList<Sdcs<Info_ListQty>>>> {

    /**
     * Hidden in onAfterViews; this screen never shows it.
     */
    @ViewById(R.id.et_plan)
    protected UsEditText mEtPlan;
    /**
     * Shows the bill's TEMP1 value and is emptied by onCustomerDepartChanged.
     */
    @ViewById(R.id.et_tpSale)
    protected UsEditText mEtTpSale;

    /**
     * Set from the loaded bill, sent in the transfer request, and reset only by
     * onClearButtonClick, since onCustomerDepartChanged leaves it unchanged.
     */
    protected String CD_CUSTOMER;


    /**
     * Only degree "Y" products with a zero target can be removed, such as tags scanned for items
     * that are not on the bill; bill lines and degree "N" items stay.
     */
    @Override
    protected boolean canNotDelete(Product<Info_CodesQtyTarget> product) {
        return product.INFO.QT_TARGET != 0 || StringUtils.equals(product.degree, "N");
    }

    @Override
    protected boolean isRfid(Row row) {
        // The row tag is the Product; degree "Y" comes either from the bill's DS_DEGREE or from
        // onScannerRfidcode.
        Product product = (Product) row.getTag();
        return product.degree.equals("Y");
    }

    @Override
    protected String getTpGubun() {
        return null;
    }

    @Override
    protected int getCountViewTargetTitle() {
        return R.string.header_qt_delivery;
    }

    @Override
    protected int getEditTextBillTextRes() {
        return R.string.common_waybill_num;
    }

    @Override
    protected int getEditTextCustomerTextRes() {
        return R.string.common_sale_shop;
    }

    @Override
    protected int getQtTargetHeaderColumnTitleRes() {
        return R.string.header_qt_delivery;
    }

    @Override
    protected int getQtHeaderColumnTitleRes() {
        return R.string.header_qt_insp;
    }

    @Override
    protected Product.Field getProductField() {
        // Tells mProductList.add in onScannerRfidcode to group scanned tags by product code.
        return Product.Field.PRODUCT_CODE;
    }

    @Override
    protected Call<Insp_Bill<UsList<Sdcs<Info_ListQty>>>> getCallSearchBill(String billNo) throws IOException {
        return Rest.USUNG_WMS.wms_onlineDelivery_searchBill(billNo);
    }

    @Override
    protected Call<String> getCallDelete() throws IOException {
        // Deletes using the date and bill number currently shown in the fields.
        return Rest.USUNG_WMS.wms_onlineDelivery_deleteBill(mDvBill.getDateText(), mEtBill.getText());
    }

    @Override
    protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String date) throws IOException {
        return Rest.USUNG_WMS.wms_onlineDelivery_searchBillList(date);
    }

    @Override
    protected boolean onValidateSave() {
        // The narrower case is checked first so that it gets its own message; for example, target
        // 0 with qty 2 stops here, while target 3 with qty 2 stops at the next check.
        if (mProductList.contains(product -> product.INFO.QT_TARGET == 0 && product.qty != 0)) {
            UsDlgSimple.build(root)
                    .setMsg("출고대상이 아닌 상품이 포함되어 있습니다.")
                    .removeNegativeButton()
                    .show();
            return false;
        }
        if (mProductList.contains(product -> product.INFO.QT_TARGET != product.qty)) {
            UsDlgSimple.build(root)
                    .setMsg("출고수량과 검수수량이 맞지않는 상품이 있습니다.")
                    .removeNegativeButton()
                    .show();
            return false;
        }
        return true;
    }

    @Override
    protected void onAfterSave() {
        // Clears the saved bill so that the next waybill can be scanned.
        onCustomerDepartChanged();
    }

    @Override
    protected void onSearchBillRequestSuccess(Insp_Bill<UsList<Sdcs<Info_ListQty>>> response) {
        mEtBill.setText(response.CD_BILL);
        // An empty work date falls back to today.
        if (response.DT_WORK.isEmpty()) {
            mDvBill.setToday();
        } else {
            mDvBill.setDate(response.DT_WORK);
        }
        mEtCustomer.setText(response.CD_CUSTOMER + " : " + response.DS_CUSTOMER);
        CD_CUSTOMER = response.CD_CUSTOMER;
        mEtTpSale.setText(response.TEMP1);
        // A used waybill takes the save-disabled, delete-enabled path; otherwise it can be saved
        // and not deleted.
        if (response.YN_WAYBILL_USED.equals("Y")) {
            onSetExistBill(response.CD_BILL, response);
        } else {
            setBill(response.CD_BILL, response);
        }
        setProductList(response);
    }

    @Override
    protected Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() throws IOException {
        // The request starts with an empty code list, and only RFID-tracked products add codes;
        // degree "N" items send none.
        Cmn_Insp_Bill request = new Cmn_Insp_Bill<>(new ArrayList<>());
        request.DT_RFID = mDvBill.getDateText();
        request.YN_AUTO = true;
        request.CD_BILL = mEtBill.getText();
        request.CD_CUSTOMER = CD_CUSTOMER;
        for (Product product : mProductList) {
            if (StringUtils.equals(product.degree, "Y")) {
                ((List) request.INFO).addAll(product.getCodes());
            }
        }
        return Rest.USUNG_WMS.wms_onlineDelivery_trans(request);
    }

    @Override
    protected void restoreState(JsonObject outState) {
    }

    @Override
    protected boolean saveState(JsonObject outState) {
        return false;
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        mEtPlan.setVisibility(View.GONE);
        mEtCustomer.setEditEnable(false);
        mEtBill.setEditEnable(false);
        // Products created inside mProductList, for example by an RFID scan, get an info object,
        // so target checks such as canNotDelete and onValidateSave can read QT_TARGET on them.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_CodesQtyTarget());
        // Scanning starts in barcode mode because the first scan must be the waybill barcode.
        if (ScannerHelper.getMode() == MODE.RFID) {
            ScannerHelper.SetMode(MODE.BARCODE);
        }
    }

    @Override
    protected UsListAdapter onInitializeBillPopup(Context context, UsListAdapter adapter) {
        // Columns of the bill list popup: shop, box number with width 110, target quantity and
        // inspected quantity.
        return adapter.addHeader(DefHeader.DS_SUPPLIER, getEditTextCustomerTextRes())
                .addHeader(DefHeader.DS_BOXNUM, TextProperties.build().setWidth(110))
                .addHeader(DefHeader.QT_TARGET, getQtTargetHeaderColumnTitleRes())
                .addHeader(DefHeader.QTY, getQtHeaderColumnTitleRes());
    }

    @Override
    protected void onSetExistBill(String billNo, Insp_Bill<UsList<Sdcs<Info_ListQty>>> response) {
        // Keeps the bill's RFID date as DT_TARGET for an already-used waybill.
        DT_TARGET = response.DT_RFID;
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(true);
    }

    @Override
    protected void setBill(String billNo, Insp_Bill<UsList<Sdcs<Info_ListQty>>> response) {
        mBtnSave.setEnabled(true);
        mBtnDelete.setEnabled(false);
    }

    @Override
    protected void setProductList(Insp_Bill<UsList<Sdcs<Info_ListQty>>> bill) {
        // Each bill line becomes one Product whose qty counts its listed RFID codes; for example,
        // three codes give qty 3 against the given target.
        for (Sdcs<Info_ListQty> temp : bill.INFO) {
            Product<Info_CodesQtyTarget> product = new Product<>(temp.CD_STYLE, temp.CD_COLOR, temp.CD_SIZE);
            product.INFO = new Info_CodesQtyTarget();
            product.INFO.QT_TARGET = temp.INFO.QT_TARGET;
            product.degree = temp.DS_DEGREE;
            for (String rfidCode : (List<String>) temp.INFO.LIST) {
                product.addCode(rfidCode);
                product.qty++;
            }
            // Non-RFID lines are treated as fully inspected; for example, target 5 with no codes
            // gets qty 5, so they pass onValidateSave and show as matched.
            if (StringUtils.equals("N", temp.DS_DEGREE)) {
                product.qty = temp.INFO.QT_TARGET;
            }
            mProductList.add(product);
        }
        // Redraws the list once after all lines are added, not once per product.
        mListView.reDraw();
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // With no bill loaded, the scan is used as the bill number; with a bill and products
        // loaded, a barcode that does not fit the product spec reloads the bill after
        // confirmation; any other barcode is refused with a fail sound.
        if (mEtBill.isEmpty()) {
            // 전표를 찾는다.
            searchBill(barcode);
        } else if (!mEtBill.isEmpty() && mProductList.size() != 0 && ! DefBarcodeSpec.PRODUCT.is(barcode)) {
            // 전표를 재조회
            UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> searchBill(barcode))
                    .setMsg(R.string.msg_working_data_exist_confirm_search_waybill, barcode)
                    .setNegativeButton()
                    .show();
        } else {
            UsDlgSimple.build(root)
                    .setMsg("바코드작업은 사용할 수 없습니다.")
                    .show();
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        }


    }

    @Override
    protected AbstScanner.Filter getCustomFilter() {
        // 회사 코드가 일치하는 태그만 필터링
        return code -> Objects.equals(RfidCodeUtils.getRfidUidOption("CD_COMPANY", code), Setting.CD_COMPANY);
    }

    @Override
    protected void onAfterDisplayProduct(Context context, Row row, Product<Info_CodesQtyTarget> rowData) {
        row.cell(DefHeader.QT_TARGET).setIntText(rowData.INFO.QT_TARGET);
        row.cell(DefHeader.QTY).setIntText(rowData.qty);
        // The comparison uses the values just written to the cells; for example, target 4 against
        // qty 3 gives the error background.
        if (row.cell(DefHeader.QT_TARGET).getAsInt() == row.cell(DefHeader.QTY).getAsInt()) {
            row.setNormalBackgroundColor();
        } else {
            row.setErrorBackgroundColor();
        }
    }

    @Override
    protected void notifyCountChange() {
        // Desired is the sum of all targets, while inspected and total both use the summed qty;
        // success and error are always zero on this screen.
        mCountView.setDesired(mProductList.sum(product -> product.INFO.QT_TARGET));
        mCountView.setInsp(mProductList.sizeOfQty());
        mCountView.setTotal(mProductList.sizeOfQty());
        mCountView.setSuccess(0);
        mCountView.setError(0);
    }

    @Override
    public boolean onScannerRfidcode(String rfidCode) {
        // RFID reads before a bill is loaded are refused and the scanner is stopped.
        if (StringUtils.isEmpty(mEtBill.getText())) {
            UsDlgSimple.build(root).setMsg(R.string.msg_input_pouch_num).show();
            ScannerHelper.Stop();
            return false;
        }
        // A null result means the tag was not added, so nothing is marked or drawn.
        Product product = mProductList.add(Product.Type.RFID, getProductField(), rfidCode);
        if (product == null) {
            return false;
        }
        // Marks the product as RFID-tracked so that its codes go into getCallTrans and isRfid
        // treats its row as RFID.
        product.degree = "Y";
        mListView.displayObject(product);
        return product != null;
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Returns the screen to its empty state: the bill field stays enabled but not editable, so
        // a bill number can only come from a scan.
        mEtBill.setText("");
        mEtBill.setEnabled(true);
        mEtBill.setEditEnable(false);
        mEtTpSale.setText("");
        mEtCustomer.setText("");
        mCountView.clear();
        mListView.clear();
        mProductList.clear();
        ScannerHelper.Clear();
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(false);
        // Puts the scanner back in barcode mode so that the next scan can load a waybill.
        if (ScannerHelper.getMode() == MODE.RFID) {
            ScannerHelper.SetMode(MODE.BARCODE);
        }
    }

    @Override
    protected void onClearButtonClick() {
        super.onClearButtonClick();
        // Also clears the customer code kept for the transfer request, which the parent's clear
        // does not reset.
        CD_CUSTOMER = null;
    }
}
