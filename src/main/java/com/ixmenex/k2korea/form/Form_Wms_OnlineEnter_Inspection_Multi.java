/*
 * Runs online receiving inspection over several waybills at once. Waybill numbers typed or scanned
 * in a dialog opened from the date view's button are searched on the server and kept in
 * mOnlineBills, each with its products' target and already-inspected RFID UIDs. RFID reads on the
 * main screen are matched against those targets and shown per bill and product in mListView. The
 * transmit button validates, then sends every bill not yet applied together with the chosen entry
 * date, and marks the bills the server accepted. A full success or a customer change clears the
 * scanner, the lists and mOnlineBills.
 */
package com.ixmenex.k2korea.form;

import android.app.AlertDialog;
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
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info;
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
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * {@link Form_Wms_OnlineEnter_Inspection_Multi}
 * 온라인입고검수(다건)
 */
@LayoutById(R.layout.form_wms_onlineenter_inspection_multi)
public class Form_Wms_OnlineEnter_Inspection_Multi extends AbstAnnotationSubMenuFragment implements ConfirmCloseable, IWmsOnlineEnterHelper {

    @ViewById(R.id.countView)
    UsCountView mCountView;

    /*온라인 운송장*/
    @ViewById(R.id.listView)
    UsListView mListView;
    /**
     * Its date text is sent as each bill's entry date on transmit, and its side button opens the
     * waybill dialog.
     */
    @ViewById(R.id.dv_enter)
    private UsDateView mDvEnter;

    /**
     * Working set shared by the waybill dialog, the main list adapter, the RFID scan handler and
     * trans(); rows in both lists are rebuilt from it, so removing a bill here drops it from later
     * redraws.
     */
    UsList<OnlineBill> mOnlineBills = new UsList<>();

    @Override
    protected void restoreState(JsonObject p_state) {

    }

    @Override
    protected boolean saveState(JsonObject p_state) {
        return false;
    }

    /**
     * Hands out the main list's rows, not mOnlineBills.
     */
    @Override
    public Collection getCollection() {
        return mListView.rows();
    }

    /**
     * Turns on continuous reading and same-code suppression, so a tag held in range is not counted
     * repeatedly while scanning.
     */
    @Override
    public boolean initializeScanner(boolean p_isNeedToInitialize) {
        super.initializeScanner(p_isNeedToInitialize);

        ScannerHelper.Initialize(this
                , this.getManutype().getOption()
                , ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);	// 연속 읽기
        ScannerHelper.SetOnlyNewTag(true);		// 동일 코드 중복 입력 방지

        return true;
    }

    /**
     * When customer departments are assigned, the left info shows only the name of the one coded
     * "C1", or an empty text if none has that code or its name is blank, and it cannot be changed
     * there.
     */
    @Override
    protected void onHandleTopbar(View p_topbarView, TextView p_title, TextView p_leftInfo) {
        if (DefSetting.ASSIGNED_CUSTOMER_DEPARTS.size() > 0) {
            // [C1]만 표시함
            CustomerDepart c1Depart = DefSetting.ASSIGNED_CUSTOMER_DEPARTS.find(f -> f.CD_CUSTOMER.equals("C1"));
            String customerDepart = c1Depart == null ? null : c1Depart.DS_CUSTOMER;
            p_leftInfo.setEnabled(false);
            p_leftInfo.setText(StringUtils.isBlank(customerDepart) ? "" : customerDepart);
        }
    }

    /**
     * Resets everything tied to the current customer. trans() also calls it after a fully
     * successful transmit to start a fresh batch.
     */
    @Override
    protected void onCustomerDepartChanged() {
        ScannerHelper.Clear();
        mCountView.clear();
        mListView.clear();
        mOnlineBills.clear();

        checkAndChangeScannerMode();
    }

    /**
     * Only an RFID mode is changed, to BARCODE; any other mode is left as it is.
     */
    private void checkAndChangeScannerMode() {
        if (ScannerHelper.getMode() == MODE.RFID) {
            ScannerHelper.SetMode(MODE.BARCODE);
        }
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);

        // The lambda reports whether the main list has any rows.
        setBottomButtonToClear(() -> mListView.rows().size() > 0);

        // Asks for confirmation first, then runs validateTrans(), and calls trans() only if
        // validation passes.
        setBottomButton(R.string.btn_trans, btn -> UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
            if (validateTrans()) {
                trans();
            }
        }).setNegativeButton().setTitle("알림").setMsg("전송 하시겠습니까?").show());

        setBottomButtonToClose(mOnlineBills);

        setScannerStatusView(mCountView);

        // The dialog keeps its own list of waybills, separate from mListView, and rebuilds it from
        // mOnlineBills each time it opens.
        mDvEnter.setOnButtonClickListener(view1 -> {
            UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {

                UsListView listView;
                UsEditText et;

                @Override
                public boolean onScanBarcode(String p_data) {
                    searchOnlineDeliveryNumber(p_data);
                    return true;
                }

                // The checks run in a fixed order: the 20-row limit on the dialog's list comes
                // first, then a duplicate in mOnlineBills, then a blank number. A blank entry with
                // 20 rows therefore shows the limit message.
                private void searchOnlineDeliveryNumber(String p_data) {

                    String message = null;

                    if (listView.rows().size() >= 20) {
                        message = "최대 20개의 운송장을 작업할 수 있습니다.";
                    } else if (mOnlineBills.find(f -> StringUtils.equals(f.DS_BOX, p_data)) != null) {
                        message = "이미 추가된 운송장번호 입니다.";
                    } else if (StringUtils.isBlank(p_data)) {
                        message = "운송장번호를 입력해주세요.";
                    }

                    if (!StringUtils.isBlank(message)) {
                        ScannerHelper.playSound(SoundHelper.Type.FAIL);
                        UsToast.show(root, message);
                        return;
                    }

                    // The search runs asynchronously and the dialog row is added in onPostExecute.
                    // A second scan of the same number can pass the duplicate check above before
                    // the first search has finished.
                    UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                        String tempMsg = null;
                        OnlineBill newBill = null;

                        @Override
                        public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                            Response<Apply<Bill<UsList<Sdcs<TargetInspectUidList>>>>> response;
                            response = Rest.USUNG_WMS.wms_onlineEnter_searchBill(p_data).execute();

                            if (response.isSuccessful()) {

                                Apply<Bill<UsList<Sdcs<TargetInspectUidList>>>> apply = response.body();

                                if (apply.YN_APPLY) {

                                    Bill<UsList<Sdcs<TargetInspectUidList>>> bill = apply.INFO;

                                    // Counts 32-character UIDs across all products. A total of
                                    // zero means the bill has no RFID items at all.
                                    if (bill.INFO.sum(s -> s.INFO.TARGET_UIDS.findAll(uid -> uid.length() == 32).size()) == 0) {
                                        tempMsg = "비RFID 운송장은 검수할 수 없습니다.";
                                    } else if (bill.INFO.find(s -> s.INFO.TARGET_UIDS.size() == 0 || s.INFO.TARGET_UIDS.contains(uid -> uid.length() != 32)) != null) {
                                        tempMsg = "비RFID 상품이 혼재되어 있는\n운송장은 검수할 수 없습니다.";
                                    } else if (!StringUtils.isBlank(bill.DT_WORK)) {
                                        tempMsg = "완료된 운송장은 검수할 수 없습니다.";
                                    }

                                    if (!StringUtils.isBlank(tempMsg)) {
                                        UsDlgSimple.build(root).removeNegativeButton().setTitle("알림").setMsg(tempMsg).show();
                                        return false;
                                    }

                                    // Builds the local copy of the bill. It starts unapplied, and
                                    // the bill date is kept to be sent back as the target date on
                                    // transmit.
                                    newBill = new OnlineBill();
                                    newBill.YN_APPLY = false;
                                    newBill.DS_BOX = p_data;
                                    newBill.DT_RFIDDEL = bill.DT_BILL; // 납기일
                                    for (Sdcs<TargetInspectUidList> sdcs : bill.INFO) {
                                        Product<TargetInspectUidList> product = new Product<TargetInspectUidList>(sdcs);
                                        product.INFO = new TargetInspectUidList();
                                        product.INFO.TARGET_UIDS.addAll(sdcs.INFO.TARGET_UIDS);
                                        product.INFO.INSPECT_UIDS.addAll(sdcs.INFO.INSPECT_UIDS);
                                        // Already-inspected UIDs from the server count as scanned.
                                        // For example, 5 targets with 2 inspected give qty 2 and 2
                                        // codes, and onScannerRfidcode ignores those 2 if they are
                                        // read again.
                                        product.qty = product.INFO.INSPECT_UIDS.size();
                                        product.getCodes().addAll(product.INFO.INSPECT_UIDS);
                                        newBill.PRODUCTS.add(product);
                                    }

                                    // A waybill scanned again before its first search ended is
                                    // added once.
                                    if (mOnlineBills.find(f -> StringUtils.equals(f.DS_BOX, p_data)) != null) {
                                        UsToast.show(root, "이미 추가된 운송장번호 입니다.");
                                        return false;
                                    }
                                    mOnlineBills.add(newBill);

                                } else {
                                    UsDlgSimple.build(root).removeNegativeButton().setTitle("알림").setMsg(apply.DS_MSG).show();
                                }
                                // False whenever the server did not apply the search, so
                                // onPostExecute plays the fail sound and adds no row.
                                return apply.YN_APPLY;
                            } else {
                                UsToast.showErrorBody(root, response);
                            }
                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // A null or false result plays the fail sound; only a true result
                            // plays the barcode beep.
                            ScannerHelper.playSound(result != null && result ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                            if (result != null && result && newBill != null) {

                                Row row = listView.newRow();
                                row.cell(DefHeader.CD_BILL).setText(newBill.DS_BOX);
                                row.cell(DefHeader.QT_TARGET).setIntText(newBill.PRODUCTS.sum(s -> s.INFO.TARGET_UIDS.size()));
                                row.cell(DefHeader.QT_INSP).setIntText(newBill.PRODUCTS.sum(s -> s.sizeCodes()));
                                // A new row always starts with the error color here; the color is
                                // worked out from the counts only when the dialog is opened again.
                                row.setErrorBackgroundColor();
                                listView.notifyDataSetChanged();
                            }
                        }

                    });
                }

                @Override
                public void onLayoutInflated(final UsDlgListView dialog, UsListView listView) {

                    et = dialog.addView(UsEditText.class);
                    et.setTitle("운송장번호");
                    et.useSideButton(true);
                    et.setAllCaps(true);
                    // Enter in the field triggers the side button, so typed and button-submitted
                    // numbers both go through searchOnlineDeliveryNumber.
                    et.setOnKeyEnterDownListener(p_v -> et.performButtonClick());
                    et.setOnButtonClickListener(p_v -> {
                        searchOnlineDeliveryNumber(et.getText());
                        et.setText("");
                    });

                    this.listView = listView;

                    listView.setAdapter(adapter -> adapter.addHeader(DefHeader.Check)
                            .addHeader(DefHeader.CD_BILL
                                    , Properties.build().setTitleRes(R.string.form_def_shop_enter_inspection_cd_bill).setWidth(180).setGravity(Gravity.CENTER))
                            .addHeader(DefHeader.QT_TARGET, R.string.header_qt_delivery)
                            .addHeader(DefHeader.QT_INSP).isHaveFooter(true)
                    );

                    // Rows are built once per distinct waybill number, using the first bill found
                    // for each number.
                    for (String box : (mOnlineBills.distinct(f -> f.DS_BOX))) {
                        OnlineBill onlineBill = mOnlineBills.find(f -> StringUtils.equals(f.DS_BOX, box));

                        if (onlineBill != null) {
                            Row row = listView.newRow();

                            row.cell(DefHeader.CD_BILL).setText(box);
                            int qtTarget = onlineBill.PRODUCTS.sum(s -> s.INFO.TARGET_UIDS.size());
                            int qtScan = onlineBill.PRODUCTS.sum(s -> s.sizeCodes());

                            row.cell(DefHeader.QT_TARGET).setIntText(qtTarget);
                            row.cell(DefHeader.QT_INSP).setIntText(qtScan);

                            // Applied bills show as success. Otherwise a row is normal only when
                            // every target is scanned; for example, 10 targets with 7 scanned
                            // shows the error color.
                            if (onlineBill.YN_APPLY) {
                                row.setSuccessBackgroundColor();
                            } else if (qtTarget == qtScan) {
                                row.setNormalBackgroundColor();
                            } else {
                                row.setErrorBackgroundColor();
                            }
                        }
                    }

                    listView.notifyDataSetChanged();
                }

                // Removes every checked row and every bill whose number matches that row's waybill
                // cell, only after the user confirms.
                private void deleteSelection() {
                    RowList checkedRow = listView.getCheckedRow();
                    if (checkedRow.size() == 0) {
                        UsToast.show(root, R.string.msg_no_selected);
                    } else {
                        UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {

                            for (Row row : checkedRow) {
                                listView.removeRow(row);
                                mOnlineBills.remove(f -> StringUtils.equals(f.DS_BOX, row.cell(DefHeader.CD_BILL).getText()));
                            }

                            listView.notifyDataSetChanged();
                        }).setMsg(R.string.msg_confirm_delete_selected).setNegativeButton().show();
                    }
                }

                @Override
                public void onShowingDailog(AlertDialog dialog, Button positiveBtn, Button negativeBtn) {
                    // Setting the listener directly on the shown AlertDialog's button replaces the
                    // default handling, so deleting does not dismiss the dialog.
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(p_v -> deleteSelection());
                }

                // Closing the dialog clears the scanner and the count view, then redraws mListView
                // from the updated mOnlineBills.
                @Override
                public void onPositiveBtnClick(UsListView view1) {
                    ScannerHelper.Clear();
                    mCountView.clear();
                    mListView.reDraw();
                }
            }).setTitle("온라인입고검수 리스트").setNeutralButton(R.string.btn_delete_selection).removeNegativeButton().listenScanner().show();
        });

        // The main list shows one row per product of each bill rather than one row per bill.
        mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<OnlineBill>(mOnlineBills) {
            @Override
            public void onInitialize(UsListAdapter p_adapter) {
                p_adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill, 115)
                        .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(120))
                        .addHeader(DefHeader.QT_TARGET, R.string.header_qt_delivery, 38)
                        .addHeader(DefHeader.QTY, R.string.common_qt_insp, 38)
                        .isHaveFooter(true);
            }

            @Override
            public void displayObject(UsListAdapter p_adapter, OnlineBill p_item) {
                Product<TargetInspectUidList> product;
                String code;
                Row row;
                for (Iterator<Product<TargetInspectUidList>> it = p_item.PRODUCTS.iterator(); it.hasNext(); ) {
                    product = it.next();
                    code = ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product);
                    // Rows are keyed by waybill number joined with the product code, for example
                    // "B1" and "P9" give "B1P9". An existing row is reused and only its scanned
                    // quantity and color change.
                    row = p_adapter.row(p_item.DS_BOX + code);

                    if (row == null) {
                        row = p_adapter.newRow();
                        row.cell(DefHeader.CD_BILL).setText(p_item.DS_BOX);
                        row.cell(DefHeader.CD_PROD).setText(code);
                        row.cell(DefHeader.QT_TARGET).setIntText(product.INFO.TARGET_UIDS.size());
                        row.setTag(p_item.DS_BOX + code);
                    }
                    row.cell(DefHeader.QTY).setIntText(product.sizeCodes());

                    if (p_item.YN_APPLY) {
                        row.setSuccessBackgroundColor();
                    } else {
                        // The color is judged per product: it is normal only when the codes
                        // collected equal the target count, and success for any product of an
                        // applied bill.
                        if (product.INFO.TARGET_UIDS.size() == product.getCodes().size()) {
                            row.setNormalBackgroundColor();
                        } else {
                            row.setErrorBackgroundColor();
                        }
                    }
                }
            }

            // After the base redraw, every bill is displayed again, then the scanner's total is
            // refreshed.
            @Override
            public void onReDrawAll(UsListAdapter p_adapter) {
                super.onReDrawAll(p_adapter);
                for (OnlineBill emp : mOnlineBills) {
                    displayObject(p_adapter, emp);
                }
                onDrawEnd();
            }

            @Override
            public void onDrawEnd() {
                // The total is the number of collected codes across all products of all bills,
                // including UIDs already inspected on the server.
                mCountView.setTotal(mOnlineBills.sum(s -> s.PRODUCTS.sum(s1 -> s1.sizeCodes())));
            }
        });

        checkAndChangeScannerMode();
    }

    /**
     * Checks run in order: no bills, then no scanned codes at all, then every bill already
     * applied. For example, 3 bills that are all applied are reported as complete and nothing is
     * sent.
     */
    private boolean validateTrans() {
        String message = null;

        if (mOnlineBills.size() == 0) {
            message = "검수할 내역이 없습니다.";
        } else if (mOnlineBills.sum(s -> s.PRODUCTS.sum(s1 -> s1.sizeCodes())) == 0) {
            message = "작업내역이 없습니다.";
        } else if (mOnlineBills.findAll(s -> s.YN_APPLY).size() == mOnlineBills.distinct(s -> s.DS_BOX).size()) {
            message = "모두 검수완료했습니다.";
        }

        if (!StringUtils.isBlank(message)) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsDlgSimple.build(root).removeNegativeButton().setTitle("알림").setMsg(message).show();
        }

        return StringUtils.isBlank(message);
    }

    private void trans() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // All bills in one transmit share this single entry date.
                String dtBill = mDvEnter.getDateText();
                Response<Apply<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>>> response;
                UsList<Bill<UsList<String>>> holds = new UsList<>();

                for (OnlineBill emp : mOnlineBills) {
                    // Bills accepted by an earlier transmit are skipped, so a retry after a
                    // partial failure sends only the remaining ones.
                    if (emp.YN_APPLY) continue;

                    Bill<UsList<String>> sdcs = new Bill<>();
                    sdcs.DT_BILL = dtBill; // 입고일
                    sdcs.DT_TARGET = emp.DT_RFIDDEL; // 납기일
                    sdcs.CD_BILL = emp.DS_BOX;
                    sdcs.INFO = new UsList<>();
                    // Every collected code is sent, both the UIDs inspected earlier on the server
                    // and the ones scanned here.
                    sdcs.INFO.addAll(emp.PRODUCTS.codes());

                    holds.add(sdcs);
                }

                response = Rest.USUNG_WMS.wms_onlineEnter_trans(holds).execute();

                if (response.isSuccessful()) {
                    Apply<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> apply = response.body();

                    // On an overall failure the per-bill results are shown, but the loop below
                    // still marks each bill the server applied, so those bills show as success and
                    // are not sent again.
                    if (!apply.YN_APPLY) {
                        showTransFailedPopup(root, apply.INFO);
                    }
                    apply.INFO.loop(bill -> {
                        if (bill.INFO.YN_APPLY) {
                            OnlineBill onlineBill = mOnlineBills.find(f -> StringUtils.equals(f.DS_BOX, bill.CD_BILL));
                            if (onlineBill != null) {
                                onlineBill.YN_APPLY = true;
                            }
                        }
                    });
                    return apply.YN_APPLY;
                } else {
                    UsToast.showErrorBody(root, response);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Only a full success clears the work through onCustomerDepartChanged. The list is
                // redrawn in every case so partial results show their colors.
                if (result != null && result) {
                    UsToast.show(root, R.string.msg_trans_success);
                    onCustomerDepartChanged();
                }
                mListView.reDraw();
            }
        });
    }

    /**
     * 대상 UID에 포함되고 아직 검수되지 않은 상품에 RFID코드를 검수 처리함
     *
     * @param p_rfidcode RFID코드
     */
    @Override
    public boolean onScannerRfidcode(String p_rfidcode) {
        // Only the first bill holding this UID as a target is considered. If that bill already has
        // the code, the scan is rejected even when another bill also targets the same UID.
        OnlineBill bill = mOnlineBills.find(f -> f.PRODUCTS.find(s -> s.INFO.TARGET_UIDS.contains(p_rfidcode)) != null);

        if (bill != null) {
            // Excluding codes already collected makes a repeated read of an inspected tag return
            // false without changing any count.
            Product<TargetInspectUidList> product = bill.PRODUCTS.find(s -> s.INFO.TARGET_UIDS.contains(p_rfidcode) && !s.getCodes().contains(p_rfidcode));
            if (product != null) {
                // The UID is recorded in three places kept in step: the inspected list, the codes
                // (which set the displayed quantity and the total) and qty.
                product.INFO.INSPECT_UIDS.add(p_rfidcode);
                product.addCode(p_rfidcode);
                product.qty++;

                return mListView.displayObject(bill);
            }
        }
        return false;
    }

    /**
     * A searched waybill kept in mOnlineBills. DT_RFIDDEL holds the server's bill date and is sent
     * as the target date. YN_APPLY is false when the bill is loaded and set true only when a
     * transmit result accepts that waybill number.
     */
    class OnlineBill implements Info {
        public String DT_RFIDDEL; // 배송일
        public String DS_BOX; // 운송장번호
        public boolean YN_APPLY; // 작업완료유무(가상)
        public ProductList<TargetInspectUidList> PRODUCTS = new ProductList<>();
    }
}
