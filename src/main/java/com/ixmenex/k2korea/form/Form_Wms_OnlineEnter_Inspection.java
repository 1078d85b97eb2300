/*
 * Runs a waybill inspection screen. A waybill code is scanned, typed, or picked from the
 * inspected-bill dialog, and searchBill loads its target and already-inspected tag UIDs. RFID
 * reads then add tags, which are compared per product against those targets. The result is sent by
 * trans, or an already sent inspection is removed by delete. searchBill also sets DT_RFIDDEL and
 * DT_RFIDENT, which decide whether send or delete is enabled and which are sent with those
 * requests; a successful all-RFID search switches the scanner to RFID mode so tags reach
 * onScannerRfidcode. onCustomerDepartChanged is the reset used at start, after a successful send
 * or delete, and after a rejected waybill.
 */
package com.ixmenex.k2korea.form;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.TargetInspectUidList;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import static com.ixmenex.common.form.DefHeader.CD_PROD;
import static com.ixmenex.common.form.DefHeader.Index;
import static com.ixmenex.common.form.DefHeader.QTY;
import static com.ixmenex.common.form.DefHeader.QT_TARGET;

@LayoutById(R.layout.form_wms_onlineenter_inspection)
public class Form_Wms_OnlineEnter_Inspection extends AbstAnnotationSubMenuFragment implements
        ConfirmCloseable, IWmsOnlineEnterHelper {

    @ViewById(R.id.et_bill)         private UsEditText mEtBill;
    @ViewById(R.id.dv_bill)         private UsDateView mDvBill;
    @ViewById(R.id.countView)       private UsCountView mCountView;

    @ViewById(R.id.listView)        private UsListView mListView;
    /**
     * Send and delete buttons: after a successful search one of them is enabled depending on
     * DT_RFIDENT, and onCustomerDepartChanged disables both again.
     */
    Button mBtnTrans, mBtnDelete;
    /**
     * Both are set from the searched waybill. DT_RFIDDEL comes from its DT_BILL and is sent as the
     * target (ship) date by trans and delete. DT_RFIDENT comes from its DT_WORK; non-blank means
     * the waybill already has a sent inspection, which enables delete and blocks new tags. Both
     * are null until a search succeeds.
     */
    String DT_RFIDDEL = null, DT_RFIDENT = null;
    /**
     * One product per style/degree/color/size; each INFO holds that product's waybill TARGET_UIDS
     * and INSPECT_UIDS, while the product's codes are the tags counted as inspected.
     */
    ProductList<TargetInspectUidList> mProductList = new ProductList<>();

    @Override
    public Collection getCollection() {
        return mListView.rows();
    }

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        // Continuous reading with new-tag-only reporting is turned on for the RFID phase of the
        // inspection.
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);

        // Products the list creates itself, as through the RFID add in onScannerRfidcode, get a
        // fresh TargetInspectUidList rather than one filled by searchBill, so a tag whose product
        // is not on the waybill has no target UIDs.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new TargetInspectUidList());
        setBottomButtonToClear(() -> mProductList.size() > 0);
        // Send asks for confirmation, then runs validateTrans and calls trans only when every
        // check passes.
        mBtnTrans = setBottomButton(R.string.btn_trans, v -> UsDlgSimple.build(root, () -> {
            if(validateTrans()) {
                trans();
            }
        }).setNegativeButton().setTitle("알림").setMsg("전송하시겠습니까?").show());

        // Delete asks for confirmation; delete() still checks the waybill and ship date itself
        // before calling the server.
        mBtnDelete = setBottomButton(R.string.btn_delete, v -> UsDlgSimple.build(root, () -> {
            delete();
        }).setNegativeButton().setTitle("알림").setMsg("삭제하시겠습니까?").show());

        setBottomButtonToClose(mProductList);

        setScannerStatusView(mCountView);

        // Because the field is cleared before routing, the blank-field test in onScannerBarcode
        // always passes here, so typed text is always searched as a waybill.
        mEtBill.setOnKeyEnterDownListener(barcode -> {
            mEtBill.setText("");
            onScannerBarcode(barcode);
        });

        // The field's button opens the inspected-bill history dialog; picking a row there feeds
        // its waybill back into onScannerBarcode.
        mEtBill.setOnButtonClickListener(v -> UsDlgListView.build(root, new InspectedBillLayoutInflater(this))
                .setTitle("검수 내역 조회").show());

        mEtBill.setAllCaps(true);


        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<TargetInspectUidList>(mProductList, mCountView) {

            @Override
            public void onInitialize(UsListAdapter adapter) {

                adapter
                        .addHeader(Index)
                        .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(160).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL))
                        .addHeader(QT_TARGET, R.string.header_qt_delivery)
                        .addHeader(QTY, R.string.common_qt_insp)
                        .setOnRowLongClickListener(row -> {
                            // The long-pressed row is selected and redrawn before the
                            // modify/delete dialog opens for it.
                            adapter.setSelectedRow(row);
                            adapter.notifyDataSetChanged();

                            // ROW 삭제
                            DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, true, product -> product.INFO.TARGET_UIDS.size() > 0);
                            return true;
                        })
                        .isSelectRow(true)
                        .isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<TargetInspectUidList> product) {

                Row row = adapter.row(product);

                // A row is built once per product. The code and target count are set only then
                // because targets change only in searchBill, which clears the list first, while
                // the inspected count below is refreshed on every call.
                if(row == null) {
                    row = adapter.newRow();

                    // 사용자가 정의한 표시용 상품코드 Value
                    row.cell(CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));

                    row.cell(QT_TARGET).setIntText(product.INFO.TARGET_UIDS.size());
                    row.setTag(product);
                }

                row.cell(QTY).setIntText(product.sizeCodes());

                // 대상수량과 검수수량이 틀리면 적색
                if(product.INFO.TARGET_UIDS.size() == 0 || product.INFO.TARGET_UIDS.size() != product.sizeCodes()) {
                    row.setErrorBackgroundColor();
                }else {
                    row.setNormalBackgroundColor();
                }
            }

            @Override
            public void onDrawEnd() {
                super.onDrawEnd();
                // UIDS 정상 집계
                mCountView.setSuccess(mProductList.findAll(product -> product.INFO.TARGET_UIDS.size() != 0).sum(Product::sizeCodes));

                // UIDS 오류 집계
                mCountView.setError(mProductList.findAll(product -> product.INFO.TARGET_UIDS.size() == 0).sum(Product::sizeCodes));
            }
        });

        // Starts from the reset state: empty list, today's date, editable waybill field, both
        // buttons disabled and barcode mode.
        onCustomerDepartChanged();
    }

    @Override
    protected void onHandleTopbar(View topbar, TextView label, TextView value) {
        // Only when customer departs are assigned: shows the name of the one with customer code
        // C1, blank if none matches or its name is blank, and disables the value.
        if( DefSetting.ASSIGNED_CUSTOMER_DEPARTS.size() > 0 ) {

            CustomerDepart c1Depart = DefSetting.ASSIGNED_CUSTOMER_DEPARTS.find(cd -> cd.CD_CUSTOMER.equals("C1"));
            String name = c1Depart == null ? null : c1Depart.DS_CUSTOMER;

            value.setEnabled(false);
            value.setText(StringUtils.isBlank(name) ? "" : name);
        }
    }

    @Override
    protected void onCustomerDepartChanged() {
        ScannerHelper.Clear();
        DT_RFIDDEL = null;
        DT_RFIDENT = null;
        mDvBill.setToday();
        mEtBill.setText("");
        mEtBill.setEnabled(true);
        mCountView.clear();
        mListView.clear();
        mProductList.clear();
        mBtnTrans.setEnabled(false);
        mBtnDelete.setEnabled(false);

        // Returning to barcode mode means the next scan is handled by onScannerBarcode as a
        // waybill rather than as a tag.
        if(ScannerHelper.getMode() == MODE.RFID) {
            ScannerHelper.SetMode(MODE.BARCODE);
        }
    }

    /**
     * The screen is cleared in onPreExecute before the request, so a failed search leaves the list
     * and the waybill field empty.
     */
    private void searchBill(String CD_BILL) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            @Override
            protected void onPreExecute() {
                mEtBill.setText("");
                DT_RFIDDEL = null;
                DT_RFIDENT = null;
                mListView.clear();
                mProductList.clear();
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                Response<Apply<Bill<UsList<Sdcs<TargetInspectUidList>>>>> response = Rest.USUNG_WMS.wms_onlineEnter_searchBill(CD_BILL).execute();

                // A failed HTTP response shows its error body and returns false; a YN_APPLY of
                // false shows the server's message and is returned as the result.
                if (response.isSuccessful()) {
                    Apply<Bill<UsList<Sdcs<TargetInspectUidList>>>> apply = response.body();
                    if (apply.YN_APPLY) {

                        DT_RFIDDEL = apply.INFO.DT_BILL;
                        DT_RFIDENT = apply.INFO.DT_WORK;

                        // Server lines sharing style, degree, color and size merge into one
                        // product whose UID lists accumulate; for example, two such lines with 2
                        // and 3 targets give one product with 5.
                        for (Sdcs<TargetInspectUidList> serverProduct : apply.INFO.INFO) {
                        Product<TargetInspectUidList> product = mProductList.find(clientProduct ->
                                StringUtils.equals(clientProduct.style, serverProduct.CD_STYLE) &&
                                StringUtils.equals(clientProduct.degree, serverProduct.DS_DEGREE) &&
                                StringUtils.equals(clientProduct.color, serverProduct.CD_COLOR) &&
                                StringUtils.equals(clientProduct.size, serverProduct.CD_SIZE));

                        if (product == null) {
                            product = new Product<>(serverProduct);
                            product.INFO = new TargetInspectUidList();
                            mProductList.add(product);
                        }

                        product.INFO.TARGET_UIDS.addAll(serverProduct.INFO.TARGET_UIDS);
                        product.INFO.INSPECT_UIDS.addAll(serverProduct.INFO.INSPECT_UIDS);

                        // Already-inspected UIDs become the product's codes, with qty raised to
                        // match, so a previously inspected waybill shows its inspected count and
                        // onScannerRfidcode ignores those tags as duplicates.
                        for(String uid : serverProduct.INFO.INSPECT_UIDS) {
                            product.addCode(uid);
                            product.qty++;
                        }
                        }
                    } else {
                        UsDlgSimple.build(root).removeNegativeButton()
                                .setTitle("알림").setMsg(apply.DS_MSG).show();
                    }

                    return apply.YN_APPLY;
                }else {
                    UsToast.showErrorBody(root, response);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {

                // A null result counts as failure, the same as false.
                ScannerHelper.playSound(success != null && success ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);

                if(success != null && success) {
                    mEtBill.setText(CD_BILL);
                    mEtBill.setEnabled(false);

                    // A non-blank DT_RFIDENT marks an already sent inspection: only delete is
                    // enabled and the date view shows that work date instead of today.
                    mBtnTrans.setEnabled(StringUtils.isBlank(DT_RFIDENT));
                    mBtnDelete.setEnabled(!StringUtils.isBlank(DT_RFIDENT));

                    if(!StringUtils.isBlank(DT_RFIDENT))
                        mDvBill.setDate(DT_RFIDENT);

                    mListView.reDraw();

                    String msg = null;
                    // Counts target UIDs of length 32, which the messages treat as RFID tags. A
                    // count of zero rejects the waybill as non-RFID. Otherwise any product with no
                    // targets, or any target of another length, rejects it as mixed; targets of
                    // lengths 32, 32 and 13 give a count of 2 but still fail that second test.
                    int targetUidsCount = mProductList.sum(product -> product.INFO.TARGET_UIDS
                            .<String>findAll(uid -> uid.length() == 32).size());

                    if(targetUidsCount == 0) {
                        msg = "비RFID 상품은 검수할 수 없습니다.";
                    }else if(mProductList.find(product -> product.INFO.TARGET_UIDS.size() == 0
                            || product.INFO.TARGET_UIDS.contains(uid -> uid.length() != 32)) != null) {
                        msg = "비RFID 상품이 혼재되어 있는\n운송장은 검수할 수 없습니다.";
                    }

                    if(!StringUtils.isBlank(msg)) {
                        // A rejected waybill resets the whole screen once the dialog is confirmed.
                        UsDlgSimple.build(root, () -> {
                            onCustomerDepartChanged();
                        }).removeNegativeButton().setTitle("알림").setMsg(msg + "\n현재 화면이 초기화 됩니다.").show();
                    }else {
                        // Only a fully RFID waybill switches to RFID mode, so tag reads start
                        // reaching onScannerRfidcode.
                        ScannerHelper.SetMode(MODE.RFID);
                    }
                }
            }
        });
    }

    /**
     * Checks run in order, and only the first failure is shown, with a fail sound; it returns true
     * when none applied. The no-target check comes before the count check so a stray product gets
     * its own message, although it would also fail the count test.
     */
    private boolean validateTrans() {

        String msg = null;

        if(StringUtils.isBlank(mEtBill.getText())) {
            msg = "운송장번호가 설정되지 않았습니다.";
        }else if(StringUtils.isBlank(DT_RFIDDEL)) {
            msg = "운송장의 출고일을 가져오지 못했습니다.";
        }else if(mProductList.sum(Product::sizeCodes) == 0) {
            msg = "검수내역이 없습니다.";
        }else if(mProductList.contains(product -> product.INFO.TARGET_UIDS.size() == 0 && product.sizeCodes() != 0)) {
            msg = "출고대상이 아닌 상품이 포함되어 있습니다.";
        }else if(mProductList.contains(product -> product.INFO.TARGET_UIDS.size() != product.sizeCodes())) {
            msg = "출고수량과 검수수량이 맞지않은 상품이 있습니다.";
        }


        if(!StringUtils.isBlank(msg)) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsDlgSimple.build(root).removeNegativeButton().setTitle("전송 검증실패").setMsg(msg).show();
        }

        return StringUtils.isBlank(msg);
    }

    private void trans() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                // Builds a one-bill request with the inspection date from the date view, the ship
                // date from the search, the waybill code, and every code in the list, including
                // the already-inspected UIDs loaded by searchBill.
                UsList<Bill<UsList<String>>> bills = new UsList<>();

                Bill<UsList<String>> bill = new Bill();
                bill.DT_BILL = mDvBill.getDateText();               // 검수일자
                bill.DT_TARGET = DT_RFIDDEL;                        // 출고일자
                bill.CD_BILL = mEtBill.getText();                   // 운송장번호
                bill.INFO = new UsList<>();                         // Uids 배열

                bill.INFO.addAll(mProductList.codes());

                bills.add(bill);

                Response<Apply<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>>> response = Rest.USUNG_WMS.wms_onlineEnter_trans(bills).execute();

                if (response.isSuccessful()) {

                    Apply<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> apply = response.body();

                    if(!apply.YN_APPLY) {
                        // On rejection the shared helper shows the server's per-product details
                        // from apply.INFO.
                        showTransFailedPopup(root, apply.INFO);
                    }

                    return apply.YN_APPLY;
                }else {
                    UsToast.showErrorBody(root, response);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {

                // Success resets the screen for the next waybill; on failure the screen is kept as
                // it was.
                if(success != null && success) {
                    UsToast.show(root, "전송되었습니다.");
                    onCustomerDepartChanged();
                }
            }
        });
    }

    private void delete() {
        // Missing waybill or ship date shows a toast and a fail sound instead of calling the
        // server. DT_RFIDENT is not checked here; the delete button is enabled only after a search
        // that returned one.
        String msg = null;

        if(StringUtils.isBlank(mEtBill.getText())) {
            msg = "운송장번호가 설정되지 않았습니다.";
        }else if(StringUtils.isBlank(DT_RFIDDEL)) {
            msg = "운송장의 출고일을 가져오지 못했습니다. 재조회 해주세요.";
        }else msg = null;

        if(!StringUtils.isBlank(msg)) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, msg);
            return;
        }

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                // The server request carries the date view's date, the waybill code and the ship
                // date.
                Response<Apply<String>> response = Rest.USUNG_WMS.deleteOnlineEnterBill(mDvBill.getDateText(), mEtBill.getText(), DT_RFIDDEL).execute();

                if(response.isSuccessful()){
                    if(!response.body().YN_APPLY) {
                        UsDlgSimple.build(root)
                                .removeNegativeButton()
                                .setTitle("알림")
                                .setMsg(response.body().DS_MSG)
                                .show();
                    }

                    return response.body().YN_APPLY;
                }else {
                    UsToast.showErrorBody(root, response);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {

                if(success != null && success) {
                    UsToast.show(root, "삭제되었습니다.");
                    onCustomerDepartChanged();
                }
            }
        });
    }

    @Override
    public void onScannerBarcode(String barcode) {

        if(StringUtils.isBlank(mEtBill.getText())) {
            searchBill(barcode);

        }else if(!StringUtils.isBlank(mEtBill.getText()) && mProductList.size() != 0 && !DefBarcodeSpec.PRODUCT.is(barcode)) {

            UsDlgSimple.build(root, () -> {
                searchBill(barcode);
            }).setMsg(R.string.msg_working_data_exist_confirm_search_waybill, barcode).setNegativeButton().show();

        }else {
            UsDlgSimple.build(root).setMsg("비RFID 작업은 사용할 수 없습니다.").show();
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        }
    }

    @Override
    public boolean onScannerRfidcode(String code) {

        // Tags are accepted only while a waybill is loaded; otherwise the user is prompted, the
        // scanner stops and false is returned.
        if(StringUtils.isBlank(mEtBill.getText())) {
            UsDlgSimple.build(root).setMsg(R.string.msg_input_pouch_num).show();
            ScannerHelper.Stop();

            return false;
        }

        // A work date together with an enabled delete button marks the loaded waybill as already
        // sent, so no tag may be added.
        if(!StringUtils.isBlank(DT_RFIDENT) && mBtnDelete.isEnabled()) {
            ScannerHelper.Stop();
            UsToast.show(root, "전송된 내역은 수정할 수 없습니다.");

            return false;
        }

        // A tag already in the list is ignored, whether it was read earlier or loaded as inspected
        // by searchBill.
        if(mProductList.<TargetInspectUidList> contains(Product.Field.CODE, code)) {
            return false;
        }

        // Code 수량 UsCountView 표시
        Product<TargetInspectUidList> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, code);
        return mListView.displayObject(product);
    }

    /**
     * Nothing is restored, and saveState writes nothing into the JSON object.
     */
    @Override
    protected void restoreState(JsonObject jsonObject) {

    }

    @Override
    protected boolean saveState(JsonObject jsonObject) {
        return false;
    }

}
