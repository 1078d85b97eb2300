/*
 * Runs a multi-bill inspection screen built from three pieces: a plan held in mTarget, a list of
 * bills in mBillList, and RFID scans that mark each bill's expected product codes as inspected.
 * The plan is loaded by the plan dialog classes, and bills are added through the bill dialog
 * opened from mDvBill's button. Those package classes read and write mTarget and mBillList
 * directly, so both fields are shared state rather than private to this fragment. The save button
 * groups the scanned codes of every unapplied bill by plan line and posts them in one request. The
 * returned applied flags then colour the list.
 */
package com.ixmenex.k2korea.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.ProductBill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_WmsOrderDetail;
import com.ixmenex.k2korea.webservice.model.WmsTarget;

import java.util.ArrayList;
import java.util.List;

@LayoutById(R.layout.form_wms_enter_insp_multi)
public class Form_Wms_EnterInsp_Multi extends AbstAnnotationSubMenuFragment {
    @ViewById(R.id.dv_bill) UsDateView mDvBill;
    @ViewById(R.id.countView) UsCountView mCountView;
    @ViewById(R.id.listview) UsListView mListView;

    /**
     * Null until the plan load task fills it, and set back to null by clear(). The bill dialog
     * refuses to add bills while it is null. INFO holds the plan lines, which are matched to
     * products by style, color and size.
     */
    WmsTarget<UsList<Scs<Info_WmsOrderDetail>>> mTarget;//입고 예정정보
    /**
     * Each entry's PRODUCTS holds products whose INFO is the list of expected codes and whose
     * getCodes() holds the codes scanned so far. INFO.YN_APPLY is set from the save response. The
     * bill dialog caps the list at 30 entries.
     */
    UsList<ProductBill<Info_Apply, List<String>>> mBillList = new UsList<>();
    @Override
    protected boolean saveState(JsonObject state) { return false; }

    @Override
    protected void restoreState(JsonObject state) {

    }

    @Override
    public final boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        // Continuous reading is switched on after Initialize, because one bill needs many tags
        // read in a row.
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        return true;
    }

    @Override
    protected void onAfterViews(View view) {
        // The clear action gets a check that at least one bill exists, and a step that resets the
        // date view to today.
        setBottomButtonToClear(() -> mBillList.size() > 0, () -> mDvBill.setToday());

        // The arguments are a validation lambda that returns an error message or null, a request
        // builder, a handler for the returned bills, and a flag.
        setBottomButtonWithMultiBill(
                R.string.btn_save,
                context -> {
                    // Saving is blocked unless at least one unapplied bill has a scanned quantity.
                    // It is also blocked when any bill's expected-code total differs from its
                    // scanned-code count. For example, a bill whose products expect 3 and 2 codes
                    // (5 in all) but has 4 scanned blocks the save. This second check runs over
                    // every bill, applied ones included.
                    if (!mBillList.contains(bill -> !bill.INFO.YN_APPLY && bill.PRODUCTS.sizeOfQty() > 0)) return context.getString(R.string.msg_not_exist_can_save_bill);
                    if (mBillList.contains(bill -> bill.PRODUCTS.sum(product -> product.INFO.size()) != bill.PRODUCTS.sizeOfCode()))
                        return context.getString(R.string.msg_error_not_inspected_product);
                    return null;
                },
                () -> {
                    // The request header is copied from mTarget. Each unapplied bill then becomes
                    // one Bill carrying the plan's date and code as its target and the plan's
                    // division in TEMP0.
                    WmsTarget<UsList<Bill<UsList<Info_WmsOrderDetail>>>> target = new WmsTarget<>();
                    target.DT_WMSORDER = mTarget.DT_WMSORDER;
                    target.CD_WMSORDER = mTarget.CD_WMSORDER;
                    target.CD_CUSTOMER = mTarget.CD_CUSTOMER;
                    target.DS_CUSTOMER = mTarget.DS_CUSTOMER;
                    target.CD_DIVISION = mTarget.CD_DIVISION;

                    target.INFO = new UsList<>();
                    for(ProductBill<Info_Apply, List<String>> b : mBillList.findAll(b -> !b.INFO.YN_APPLY)) {
                        Bill<UsList<Info_WmsOrderDetail>> bill = new Bill<>();
                        bill.DT_BILL = b.DT_BILL;
                        bill.CD_BILL = b.CD_BILL;
                        bill.CD_CUSTOMER = b.CD_CUSTOMER;
                        bill.DT_TARGET = mTarget.DT_WMSORDER;
                        bill.CD_TARGET = mTarget.CD_WMSORDER;
                        bill.TEMP0 = mTarget.CD_DIVISION;
                        bill.INFO = new UsList<>();
                        target.INFO.add(bill);
                        for (Product<List<String>> product : b.PRODUCTS) {
                            // Each product is matched to its plan line by style, color and size.
                            // Its codes are then merged into one detail entry per NO_WMSORDER
                            // within the bill. So two products on the same plan line share a
                            // single entry, whose UIDS gathers both products' codes.
                            Scs<Info_WmsOrderDetail> scs = mTarget.INFO.find(s -> s.CD_STYLE.equals(product.style) && s.CD_COLOR.equals(product.color) && s.CD_SIZE.equals(product.size));
                            Info_WmsOrderDetail obj = bill.INFO.find(d -> d.NO_WMSORDER.equals(scs.INFO.NO_WMSORDER));
                            if (obj == null) {
                                obj = new Info_WmsOrderDetail();
                                obj.NO_WMSORDER = scs.INFO.NO_WMSORDER;
                                obj.CD_ASSORT = scs.INFO.CD_ASSORT;
                                obj.TP_ASSORT = scs.INFO.TP_ASSORT;
                                obj.QT_BOX = scs.INFO.QT_BOX;
                                obj.QTY = scs.INFO.QTY;
                                obj.UIDS = new ArrayList<>();
                                bill.INFO.add(obj);
                            }
                            obj.UIDS.addAll(product.getCodes());
                        }
                    }
                    // execute() is Retrofit's blocking call. The posted date is the text of
                    // mDvBill.
                    return Rest.WMS_ENTER_INSP_MULTI.postBillList(mDvBill.getDateText(), target).execute();
                },
                (context, result) -> {
                    // Each returned bill's applied flag is copied onto the local bill with the
                    // same CD_BILL. The redraw then shows those bills with the success background.
                    for (Bill<Info_TransProducts> bill : result)
                        mBillList.find(b -> b.CD_BILL.equals(bill.CD_BILL)).INFO.YN_APPLY = bill.INFO.YN_APPLY;
                    mListView.reDraw();
                    // The success toast appears only when no returned bill is left unapplied.
                    if (result.containsNot(b -> !b.INFO.YN_APPLY))
                        UsToast.show(context, R.string.msg_save_success);
                },
                true
        );

        setBottomButtonToClose(mBillList);

        // The bill dialog lists mBillList. It has a neutral button for deleting checked bills and
        // no negative button. Its handler turns scanned barcodes into bill lookups.
        mDvBill.setOnButtonClickListener(button -> UsDlgListView.build(root, new Form_Wms_EnterInsp_Multi_BillDialog(this))
                .setTitle(getString(R.string.cmn_target) + " " + getString(R.string.common_list))
                .setNeutralButton(R.string.btn_delete_selection)
                .removeNegativeButton()
                .listenScanner()
                .show());

        mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<ProductBill<Info_Apply, List<String>>>(mBillList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                // The footer row is enabled for the index, bill, product, expected and inspected
                // columns.
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill, 100)
                        .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(140))
                        .addHeader(DefHeader.QT_TARGET, R.string.header_qt_preent)
                        .addHeader(DefHeader.QTY, R.string.common_qt_insp)
                        .isHaveFooter(true);
            }

            @Override
            public void displayObject(UsListAdapter adapter, ProductBill<Info_Apply, List<String>> obj) {
                // Rows are per product and keyed by the product object, so redisplaying a bill
                // after a scan reuses its rows. Only the counts and colours change.
                for(Product<List<String>> product : obj.PRODUCTS) {
                    Row row = adapter.row(product);
                    if (row == null) {
                        row = adapter.newRow();
                        row.setTag(product);
                        row.cell(DefHeader.CD_BILL).setText(obj.CD_BILL);
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                        row.setTag(product);
                    }
                    // QT_TARGET shows how many codes the product expects, and QTY shows how many
                    // have been scanned.
                    row.cell(DefHeader.QT_TARGET).setIntText(product.INFO.size());
                    row.cell(DefHeader.QTY).setIntText(product.sizeCodes());

                    // Applied bills show success. Fully scanned products show normal. Anything
                    // else shows error, including products with nothing scanned yet.
                    if (obj.INFO.YN_APPLY)
                        row.setSuccessBackgroundColor();
                    else if (product.INFO.size() == product.sizeCodes())
                        row.setNormalBackgroundColor();
                    else
                        row.setErrorBackgroundColor();
                }
            }

            @Override
            public void onDrawEnd() {
                // The total counts scanned quantity across all bills, applied ones included.
                mCountView.setTotal(mBillList.sum(bill -> bill.PRODUCTS.sizeOfQty()));
            }
        });
    }

    @Override
    protected void clear() {
        // The plan load task calls this before fetching a new plan, so the old plan's bills are
        // dropped. A customer or department change calls it as well.
        mTarget = null;
        mBillList.clear();
        mListView.reDraw();
    }

    @Override
    protected void onCustomerDepartChanged() {
        clear();
    }

    @Override
    public boolean onScannerRfidcode(String rfidCode) {
//      미적용 전표 중 스캔한 코드를 가진 상품을 찾아 검수 수량에 추가
        for(ProductBill<Info_Apply, List<String>> bill : mBillList) {
            // Codes are matched only against bills not yet applied.
            if (bill.INFO.YN_APPLY) continue;
            // The search stops at the first unapplied bill that has a product expecting this code.
            Product<List<String>> product = bill.PRODUCTS.find(s -> s.INFO.contains(rfidCode));
            if (product != null) {
                // A code already scanned breaks out and returns false without trying later bills.
                // qty is raised together with the code, because sizeOfQty drives the save check
                // and the count view.
                if (!product.getCodes().contains(rfidCode)) {
                    product.addCode(rfidCode);
                    product.qty += 1;
                    // Only this bill's rows are redrawn, and true reports the code as consumed.
                    mListView.displayObject(bill);
                    return true;
                }
                break;
            }
        }
        // False means no unapplied bill expects the code, or it was already scanned.
        return false;
    }
}
