/*
 * An Android form for inspecting incoming goods by RFID against a receiving plan. The user first
 * picks a plan in a popup filtered by supplier and date range, which loads that plan's
 * style/color/size target orders into mTargetOrder. A scanned box barcode then loads its bill into
 * the product list, and RFID scans add tags to matching products. Each product keeps its expected
 * tag codes in INFO.CODES and its scanned count in qty, and a row is flagged until the two agree.
 * Saving checks every product against the plan and the counts, then sends a transfer bill built
 * from the matched target orders.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Wms_Insp;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Info_WmsOrder;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The two type arguments are the per-product info type (a holder of expected codes) and the nested
 * bill shape returned by the bill search: bill, then style/color/size groups, then per-UID
 * quantities.
 */
@LayoutById(R.layout.form_wms_planinfo_insp_mst)
public class Form_Wms_EnterInsp extends AbstForm_Def_Wms_Insp<Info_Codes, Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> {

    /**
     * A non-empty text here is what scanCheck and onScannerBarcode treat as "a plan has been
     * chosen"; setScheduleBill fills it only after the plan's targets load.
     */
    @ViewById(R.id.et_plan) protected UsEditText mEtPlan;
    /**
     * Target orders of the selected plan. They are matched by style, color and size in
     * onValidateSave, getCallTrans and getTargetScs, and are cleared at the start of each plan
     * load.
     */
    protected UsList<Info_WmsOrder> mTargetOrder = new UsList<>();
    /**
     * DT_WORK and CD_CUSTOMER come from the last accepted bill search and are sent with delete and
     * transfer requests; onCustomerDepartChanged clears DT_WORK.
     */
    protected String DT_WORK;
    protected String CD_CUSTOMER;
    /**
     * "A" or "S", derived from the plan row's assortment flag in setScheduleBill and compared with
     * the bill's TEMP1 in onSearchBillRequestSuccess.
     */
    protected String TP_ASSORT ;

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        // Every product the list creates gets a non-null Info_Codes, because display and
        // validation read INFO.CODES without a null check.
        mProductList.setOnProductInfoCreateListener(new UsList.OnObjectCreateListener<Product<Info_Codes>>() {
            @Override public void onObjectCreate(Product<Info_Codes> product) {
                product.INFO = new Info_Codes();
            }
        });

        // The plan field's button opens a selection dialog with a supplier filter, a date range
        // and a list of plans.
        mEtPlan.setOnButtonClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {

                    UsDateView dateView;
                    UsSpinner spnSupplier;

                    @Override
                    public void onLayoutInflated(UsDlgListView dlgListView, final UsListView listView) {

                        listView.setAdapter(new UsListView.OnAdapterInitialize() {
                            @Override public void onInitialize(UsListAdapter adpt) {
                                // TEMP0 and TEMP1 are SUM headers, so the footer shows totals of
                                // the target quantity and box quantity columns.
                                adpt.addHeader(DefHeader.CD_SUPPLIER)
                                .addHeader(DefHeader.DS_SUPPLIER, Properties.build().setTitleRes(R.string.common_ds_supplier))
                                .addHeader(DefHeader.DT_BILL)
                                .addHeader(DefHeader.CD_BILL, Properties.build().setTitleRes(getPlanPopupBillHeaderTitleTextRes()))
                                .addHeader(DefHeader.TP_ASSORT, Properties.build().setTitleRes(R.string.common_tp_assort))
                                .addHeader(DefHeader.CD_ASSORT)
                                .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.common_qt_total).setWidth(45).setHeaderType(AbstHeader.Type.SUM))
                                .addHeader(DefHeader.TEMP1, Properties.build().setTitleRes(R.string.common_qt_box).setWidth(55).setHeaderType(AbstHeader.Type.SUM))
                                .isHaveFooter(true).isSelectRow(true);
                            }
                        });

                        // The supplier spinner starts with a single "ALL" entry selected; real
                        // suppliers are fetched only when it is first touched.
                        spnSupplier = dlgListView.addView(UsSpinner.class);
                        spnSupplier.setTitle(R.string.common_fact);
                        spnSupplier.setTitleWeight(0.2f);
                        CDS cds = new CDS("ALL", getString(R.string.common_all));
                        spnSupplier.add(cds);
                        spnSupplier.set(0);
                        spnSupplier.setDisplayType(1);
                        spnSupplier.useSideButton(false);
                        spnSupplier.setSpinnerIconStyle(1);
                        spnSupplier.setOnInitializeTouchListener(new UsSpinner.OnSpinnerItemInitializeTouchListener() {
                            @Override public boolean onTouch(Context context, UsSpinner spinner) throws IOException {
                                // This runs a synchronous request inside the touch hook. On
                                // success the hook is removed so the list is fetched once; on
                                // failure it stays in place so the next touch retries.
                                Response<List<Customer>> response = DefRest.DEF_USUNG_COMMON.getCustomers("FACTORY").execute();
                                if(response.isSuccessful()) {
                                    for (Customer customer : response.body())
                                        spnSupplier.add(new CDS(customer.CD_CUSTOMER, customer.DS_CUSTOMER));
                                    spnSupplier.setOnInitializeTouchListener(null);
                                    return true;
                                } else {
                                    UsToast.showErrorBody(context, response); return false;
                                }
                            }
                        });

                        // Range mode gives from/to dates, and its side button runs the plan
                        // search.
                        dateView = dlgListView.addView(new UsDateView(getActivity()));
                        dateView.setTitleWeight(0.2f);
                        dateView.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
                        dateView.setTitle(R.string.common_dt);
                        dateView.useSideButton(true);
                        dateView.setOnButtonClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

                                    // The list is cleared before the request, so a failed search
                                    // leaves it empty.
                                    @Override protected void onPreExecute() { listView.clear(); }
                                    @Override public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                                        // The "ALL" entry is sent as the literal string "null"
                                        // instead of a supplier code; any other selection sends
                                        // its code.
                                        Response<List<Bill<Info_DsStyleQty>>> response = Rest.USUNG.common_getPlanSelect(dateView.getFromDateText(), dateView.getToDateText(), getTpGubun()
                                                , spnSupplier.getSelectedCDS().getCode().equals("ALL") ? "null" : spnSupplier.getSelectedCDS().getCode()).execute();

                                            if(response.isSuccessful()) {
                                                // Each returned bill becomes a row, and the bill
                                                // itself is stored as the row tag so the positive
                                                // button can read its TEMP1 flag.
                                                for (Bill bill : response.body()) {
                                                    Row row = listView.newRow();
                                                    row.cell(DefHeader.CD_SUPPLIER).setText(bill.CD_CUSTOMER);
                                                    row.cell(DefHeader.DS_SUPPLIER).setText(bill.DS_CUSTOMER);
                                                    row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                                                    row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                                                    row.cell(DefHeader.TP_ASSORT).setText(bill.TP_BILL);
                                                    row.cell(DefHeader.CD_ASSORT).setText(bill.TEMP0);
                                                    row.cell(DefHeader.TEMP0).setIntText(((Info_DsStyleQty)bill.INFO).QT_TARGET);
                                                    row.cell(DefHeader.TEMP1).setIntText(((Info_DsStyleQty)bill.INFO).QTY);
                                                    row.setTag(bill);
                                                }
                                            } else {
                                                // On an error the body text is shown and false is
                                                // returned, so onPostExecute skips the redraw.
                                                UsToast.show(root, response.errorBody().string()); return false;
                                            }
                                        return true;
                                    }

                                    @Override protected void onPostExecute(Boolean result) {
                                        if(result != null && result)
                                            listView.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onPositiveBtnClick(UsListView listView) {
                        // A row must be selected. A plan whose TEMP1 is "Y" is refused with a
                        // message that the order repeats the same product code; any other row goes
                        // on to setScheduleBill.
                        final Row selectedRow = listView.getSelectedRow();

                        if (selectedRow == null) { UsToast.show(root, R.string.msg_no_selected);}

                        else if((( Bill<Info_DsStyleQty>)selectedRow.getTag()).TEMP1.equals("Y"))
                            UsDlgSimple.build(root).setMsg("오더번호 "+(( Bill<Info_DsStyleQty>)selectedRow.getTag()).CD_BILL+"은 동일상품코드가 중복되었습니다.").removeNegativeButton().show();


                        else
                            setScheduleBill(selectedRow);

                    }
                }).setTitle(getPlanSelectTitleTextRes()).show();
            }
        });

        // These three fields are filled only from the plan dialog and scans, never by typing.
        mEtCustomer.setEditEnable(false);
        mEtBill.setEditEnable(false);
        mEtPlan.setEditEnable(false);
    }

    /**
     * Products in the list are keyed and looked up by product code.
     */
    @Override protected Product.Field getProductField() { return Product.Field.PRODUCT_CODE; }
    @Override protected void onClearButtonClick() { }
    /**
     * Before a bill search the plan text is cleared, and the customer is set from the chosen row's
     * CDS tag.
     */
    @Override protected void onBeforeSearchBill(Row row, String date) { mEtPlan.setText(""); mEtCustomer.setCDS((CDS) row.getTag()); }
    /**
     * The bill search is scoped to the current customer code.
     */
    @Override protected Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> getCallSearchBill(String text) throws IOException { return Rest.USUNG_WMS.wms_enter_searchBill(text, mEtCustomer.getCDS().getCode()); }
    /**
     * A bill that is not waybill-used ("N") and whose TEMP1 differs from the plan's TP_ASSORT is
     * rejected with a fail sound. For example, a plan row flagged "Y" gives "A", so a bill with
     * TEMP1 "S" is refused. Otherwise the bill's number, work date and customer are recorded and
     * the bill is loaded.
     */
    @Override protected void onSearchBillRequestSuccess(Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> bill) {

        if(bill.YN_WAYBILL_USED.equals("N") && !TP_ASSORT.equals(bill.TEMP1)) {
            UsToast.show(root, "예정정보와 다른 패킹전표입니다.");
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else {

        mEtBill.setText(bill.CD_BILL);
        DT_WORK = bill.DT_WORK;
        CD_CUSTOMER = bill.CD_CUSTOMER;


        // A waybill-used bill opens read-only through onSetExistBill, with save off and delete on;
        // any other bill opens through setBill as new work.
        if (bill.YN_WAYBILL_USED.equals("Y"))
            onSetExistBill(bill.CD_BILL, bill);

        else
            setBill(bill.CD_BILL, bill);


            // For a non-RFID bill a message says barcode products cannot be worked on, and save is
            // disabled again after setBill had enabled it.
            if(!bill.YN_RFID) {
                UsDlgSimple.build(root).setMsg("바코드상품은 작업할 수 없습니다.").removeNegativeButton().show();
                mBtnSave.setEnabled(false);
            }

        }
    }

    /**
     * The delete request relies on DT_WORK and CD_CUSTOMER from the last accepted bill search.
     */
    @Override protected Call<String> getCallDelete() throws IOException { return Rest.USUNG_WMS.deleteEnterBill(DT_WORK, mEtBill.getText(), CD_CUSTOMER); }
    @Override protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String text) throws IOException { return Rest.USUNG_WMS.wms_enter_searchBillList(text); }
    /**
     * The transfer bill carries one Info_WmsOrder per product, each holding that product's codes
     * in INFO, along with the RFID date and the bill identity.
     */
    @Override protected Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() throws IOException {

        Cmn_Insp_Bill transBill = new Cmn_Insp_Bill(new ArrayList());
        transBill.DT_RFID = mDvBill.getDateText();
        transBill.YN_RFID = transBill.YN_AUTO = true;
        transBill.DT_WORK = DT_WORK;
        transBill.CD_BILL = mEtBill.getText();
        transBill.CD_CUSTOMER = CD_CUSTOMER;

        // Each product is matched to its target order by style, color and size, the same rule
        // onValidateSave applies before reporting a product that is not in the plan.
        for(Product p : mProductList) {
            Info_WmsOrder order = mTargetOrder.find(new UsList.Condition<Info_WmsOrder>() {

                @Override public boolean onCompare(Info_WmsOrder object) {
                    if(Objects.equals(p.style, object.TARGET.CD_STYLE) && Objects.equals(p.color, object.TARGET.CD_COLOR) &&  Objects.equals(p.size, object.TARGET.CD_SIZE))
                        return true;
                    return false;
                }
            });

            order.INFO = p.getCodes();
            ((List)transBill.INFO).add(order);
        }
        return Rest.USUNG_WMS.wms_enter_trans(transBill);
    }

    /**
     * Shows the failure text as one error-colored row with doubled line breaks for spacing, under
     * a fixed title; it always returns true.
     */
    @Override
    protected boolean useCustomSaveFailedPopup(final String message, boolean restError) {
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            @Override public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                listView.setAdapter(new UsListView.OnAdapterInitialize() {
                    @Override public void onInitialize(UsListAdapter adpt) { adpt.addHeader(DefHeader.DS_REMARK, Properties.build().setWidth(550)); }
                });
                Row row = listView.newRow();
                row.cell(DefHeader.DS_REMARK).setText(message.replaceAll("\n", "\n\n"));
                row.setErrorBackgroundColor();
                listView.notifyDataSetChanged();
            }
        }).setTitle("전송실패").removeNegativeButton().show();
        return true;
    }

    @Override
    protected void onAfterSave() {
        // After a save the form resets through onCustomerDepartChanged, which also zeroes the
        // counters.
        onCustomerDepartChanged();
    }

    @Override
    protected void onSetExistBill(String billNo, Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> bill) {
        // For an existing bill the target date comes from the bill's RFID date.
        DT_TARGET = bill.DT_RFID;
        mBtnSave.setEnabled(false);
        mBtnDelete.setEnabled(true);
        setProductList(bill);
    }

    @Override
    protected void setBill(String billNo, Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> bill) {
        mBtnSave.setEnabled(true);
        mBtnDelete.setEnabled(false);
        setProductList(bill);
    }



    /**
     * Merges the bill into mProductList. A UID with a nonzero QTY counts as scanned, adding its
     * tag and 1 to qty, or adding QTY when the tag is blank; it also counts as expected when
     * QT_TARGET is nonzero. A UID with a target but QTY 0 adds only an expected code. For example,
     * tags A (target 1, qty 1) and B (target 1, qty 0) of one SKU give 2 expected codes and qty 1,
     * so the row shows as an error.
     */
    @Override
    protected void setProductList(Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> bill) {
        for (Sdcs<List<Uid<Cmn_Info_Insp_Qty>>> sdcs : bill.INFO) {
            for (Uid<Cmn_Info_Insp_Qty> uid : sdcs.INFO) {

                Product<Info_Codes> product = new Product(sdcs.CD_STYLE, sdcs.CD_COLOR, sdcs.CD_SIZE);
                product.INFO = new Info_Codes();
                // This lookup happens before the current UID is added, so the first UID of a SKU
                // always takes the new-product branch.
                Product<Info_Codes> newP = mProductList.find(getProductField(), product.get(getProductField()));
                if (uid.INFO.QTY != 0) {
                    if (newP == null) {
                        if (!StringUtils.isBlank(uid.CD_UID)) {
                            product.addCode(uid.CD_UID);
                            if (uid.INFO.QT_TARGET != 0)
                                product.INFO.CODES.add(uid.CD_UID);
                            product.qty = 1;
                        } else {
                            product.qty = uid.INFO.QTY;
                        }
                        mProductList.add(product);
                    } else {
                        if (!StringUtils.isBlank(uid.CD_UID)) {
                            // The contains check stops the same tag from counting twice as
                            // expected, while qty still rises on each occurrence.
                            if (!newP.INFO.CODES.contains(uid.CD_UID) && uid.INFO.QT_TARGET != 0)
                                newP.INFO.CODES.add(uid.CD_UID);
                            newP.addCode(uid.CD_UID);
                            newP.qty++;
                        } else {
                            newP.qty += uid.INFO.QTY;
                        }
                    }
                }
                // target entries that have not been scanned yet
                if (uid.INFO.QT_TARGET != 0 && uid.INFO.QTY == 0) {
                    if (newP == null) {
                        product.INFO.CODES.add(uid.CD_UID);
                        mProductList.add(product);
                    } else {
                        newP.INFO.CODES.add(uid.CD_UID);
                    }
                }
            }
        }
        mListView.reDraw();
    }


    /**
     * The target cell shows the number of expected codes and the qty cell shows the scanned count.
     * With a null product the cells show 0 and the product list size.
     */
    @Override protected void onAfterDisplayProduct(Context context, Row row, Product<Info_Codes> product) {
        row.cell(DefHeader.QT_TARGET).setIntText(product != null ? product.INFO.CODES.size() : 0);
        row.cell(DefHeader.QTY).setIntText(product != null ? product.qty : mProductList.size());

        // The row turns normal only when the two cells are equal, so missing and extra tags both
        // show as errors.
        if(row.cell(DefHeader.QT_TARGET).getAsInt() == row.cell(DefHeader.QTY).getAsInt())
            row.setNormalBackgroundColor();
        else
            row.setErrorBackgroundColor();
    }

    /**
     * Column and field titles the base form asks for.
     */
    @Override protected int getQtTargetHeaderColumnTitleRes() { return R.string.header_qt_enter; }
    @Override protected int getQtHeaderColumnTitleRes() { return R.string.header_qt_insp; }
    @Override protected int getEditTextCustomerTextRes() { return R.string.common_fact; }
    @Override protected int getEditTextBillTextRes() { return R.string.common_barcode_box; }

    @Override
    protected int getDateViewTitleTextRes() {
        return R.string.common_dt_enter;
    }

    /**
     * Type code "1" is passed to both the plan search and the target-order request.
     */
    @Override
    protected String getTpGubun() {
        return "1";
    }

    protected int getPlanPopupBillHeaderTitleTextRes() {
        return R.string.common_cd_enterbill;
    }

    protected int getPlanSelectTitleTextRes() {
        return R.string.common_choice_enter_plan;
    }
    /**
     * Every row is treated as RFID.
     */
    @Override protected boolean isRfid(Row row) {
        return true;
    }
    /**
     * Saving fails when any product has no matching target order, naming that product. It also
     * fails when any product's expected code count differs from its qty. In that case the counter
     * shows sizeOfCode() as success and the absolute difference between the summed expected codes
     * and sizeOfCode() as error. For example, 10 expected and 8 gives an error of 2, and 8
     * expected and 10 gives 2 as well.
     */
    @Override
    protected boolean onValidateSave() {

        for(Product<Info_Codes> product : mProductList) {
            Info_WmsOrder order = mTargetOrder.find(new UsList.Condition<Info_WmsOrder>() {
                @Override public boolean onCompare(Info_WmsOrder each) {
                    if(Objects.equals(product.style, each.TARGET.CD_STYLE) && Objects.equals(product.color, each.TARGET.CD_COLOR) &&  Objects.equals(product.size, each.TARGET.CD_SIZE))
                        return true;
                    return false;
                }
            });

            if(order == null) {
                UsToast.show(root, "예정정보 대상이 아닌 상품(" + ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product) + ")이 포함되었습니다."); return false;
            }
        }

        if(mProductList.contains(new UsList.Condition<Product<Info_Codes>>() {
            @Override public boolean onCompare(Product<Info_Codes> each) {
                return each.INFO.CODES.size() != each.qty;
            }
        })) {
            UsToast.show(root, "입고수량과 검수수량이 맞지않는 상품이 있습니다.");
            mCountView.setSuccess(mProductList.sizeOfCode());

            int count = mProductList.sum(new UsList.OnSumListener<Product<Info_Codes>>() {
                @Override public int onSum(Product<Info_Codes> data) { return data.INFO.CODES.size(); }
            });

            count -= mProductList.sizeOfCode();

            if(count > 0)
                mCountView.setError(count);
            else
                mCountView.setError(Math.abs(count));

            return false;
        }
        return true;
    }

    /**
     * Besides the base reset, this clears both dates and zeroes both counters.
     */
    @Override
    protected void onCustomerDepartChanged() {
        super.onCustomerDepartChanged();
        DT_TARGET = null;
        DT_WORK = null;
        mCountView.setError(0);
        mCountView.setSuccess(0);
    }

    /**
     * No form state is restored or saved; saveState always returns false.
     */
    @Override
    protected void restoreState(JsonObject state) {

    }

    @Override
    protected boolean saveState(JsonObject state) {

        return false;
    }
    /**
     * Loads the chosen plan's target orders in the background. Target orders and plan text are
     * cleared first, so a failed load leaves the plan field empty and scans stay blocked. On
     * success the plan field shows the box count, the customer comes from the row, and TP_ASSORT
     * becomes "A" for a "Y" flag and "S" otherwise.
     */
    protected void setScheduleBill(final Row row) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            @Override protected void onPreExecute() { mTargetOrder.clear(); mEtPlan.setText(""); }
            @Override public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                Response<List<Info_WmsOrder>> response = Rest.USUNG.common_getTargetScs(getTpGubun(), row.cell(DefHeader.DT_BILL).getText(), row.cell(DefHeader.CD_BILL).getText()).execute();
                if(response.isSuccessful()) {
                    mTargetOrder.addAll(response.body());
                    return true;
                } else {
                    UsToast.show(root, response.errorBody().string());
                    return false;
                }
            }

            @Override protected void onPostExecute(Boolean result) {
                if(result != null && result) {
                    mEtPlan.setText("박스수 : "+Integer.toString(row.cell(DefHeader.TEMP1).getAsInt()));
                    mEtCustomer.setCDS(new CDS(row.cell(DefHeader.CD_SUPPLIER).getText(), row.cell(DefHeader.DS_SUPPLIER).getText()));
                    TP_ASSORT = row.cell(DefHeader.TP_ASSORT).getText().equals("Y") ? "A" : "S";
                }
            }
        });
    }

    /**
     * Returns a message resource: one when no plan is chosen, one when a plan is set but no box
     * bill is scanned, and null when both are present and RFID scans may proceed.
     */
    protected Integer scanCheck() {
        return mEtPlan.getText().isEmpty() ? Integer.valueOf(R.string.msg_plz_input_plan_info) : !mEtPlan.getText().isEmpty() && mEtBill.getText().isEmpty() ? Integer.valueOf(R.string.msg_plz_scan_box_barcode) : null;
    }

    /**
     * Returns the plan's target order with the same style, color and size, or null when the
     * product is not part of the plan.
     */
    protected Info_WmsOrder getTargetScs(final Product product) {
        return mTargetOrder.find(new UsList.Condition<Info_WmsOrder>() {
            @Override public boolean onCompare(Info_WmsOrder each) {
                return Objects.equals(each.TARGET.CD_STYLE, product.style) && Objects.equals(each.TARGET.CD_COLOR, product.color) && Objects.equals(each.TARGET.CD_SIZE, product.size);
            }
        });
    }

    /**
     * A plan must be chosen first. A code starts a bill search when no bill or no products are
     * loaded, or when the code is not all digits, and the user is asked to confirm if products
     * would be replaced. An all-digits code with a bill and products loaded is refused as barcode
     * work.
     */
    @Override
    public void onScannerBarcode(String code) {

        if(mEtPlan.getText().isEmpty()) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, R.string.msg_plz_input_plan_info);
            return;
        }

        if(mEtBill.getText().isEmpty() || mProductList.size() == 0 || !TextUtils.isDigitsOnly(code)) {
            if(mProductList.size() != 0) {
                UsDlgSimple.build(root, new AbstListenDialog.OnListenDialogListener() {
                    @Override
                    public void onPositiveBtnClick() {
                        searchBill(code);
                    }
                }).setMsg(R.string.msg_init_yn2).setNegativeButton().show();
            } else {
                searchBill(code);
            }

        } else {
            UsDlgSimple.build(root).setMsg("바코드작업은 사용할 수 없습니다.").removeNegativeButton().show();
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return;
        }

        // The beep plays after a search was started or the confirmation was shown, not after a
        // refusal.
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
    }

    @Override
    public boolean onScannerRfidcode(String code) {
        // Failed preconditions stop the scanner so it does not keep reading tags.
        Integer msg = scanCheck();

        if(msg != null) {
            ScannerHelper.Stop();
            UsToast.show(root, msg);
            return false;
        }

        Product<Info_Codes> product = Product.convert(Product.Type.RFID, code);

        // Tags for products outside the plan are refused with a dialog naming the product, and the
        // scanner stops.
        if (getTargetScs(product) == null) {
            UsDlgSimple.build(root).setMsg(getString(R.string.msg_is_not_target_product, product.get(getProductField()))).removeNegativeButton().show();
            ScannerHelper.Stop();
            return false;
        }

        // The tag is added by product code and the row is redrawn; the result tells whether the
        // list returned a product.
        product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, code);
        mListView.displayObject(product);
        return product != null;

    }
}
