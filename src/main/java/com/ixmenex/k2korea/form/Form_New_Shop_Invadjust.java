/*
 * Records shop inventory adjustments: products are added by barcode or RFID scans into
 * mProductList, which the adapter built in onAfterViews draws into mListView, and the list is
 * posted to the REST service as a bill with the chosen adjustment type. A saved bill can be found
 * through a date-range dialog, loaded back into the list with its date, work mode and type locked,
 * and then deleted. Once the first product is added, the work-mode radio group is locked.
 * onCustomerDepartChanged resets the screen to an empty new bill; it runs on clear, before a bill
 * is loaded, and after a save or delete that succeeds.
 */
package com.ixmenex.k2korea.form;

import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Ssdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefStaticAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.app.BarcodeSpec;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_Qt_Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * The save and delete buttons carry no ViewById annotation because setBottomButton creates them in
 * onAfterViews.
 */
@LayoutById(R.layout.form_newshp_invadjust)
public class Form_New_Shop_Invadjust extends AbstAnnotationSubMenuFragment {
    /**
     * Bill date; it becomes read-only once search loads an existing bill and is reset to today by
     * onCustomerDepartChanged.
     */
    @ViewById(R.id.dv_bill) UsDateView mDvBill;
    @ViewById(R.id.et_barcode) private UsEditText mEtBarcode;
    @ViewById(R.id.et_bill) private UsEditText mEtBill;
    /**
     * Barcode or RFID work mode; when rb_work_rfid is checked, save sends one entry per tag code
     * instead of one quantity per product.
     */
    @ViewById(R.id.rg_work) private UsRadioGroup mRgWork;
    /**
     * Adjustment-type spinner, filled on first touch from the local code master of type "AC"; save
     * refuses to run without a selection.
     */
    @ViewById(R.id.spn_invadjust) private UsSpinner mSpnInvadType;
    @ViewById(R.id.listView) private UsListView mListView;
    @ViewById(R.id.countView) private UsCountView mCountView;

    /**
     * mBtnDelete is disabled by onCustomerDepartChanged and enabled only after search has loaded a
     * bill.
     */
    private Button mBtnSave, mBtnDelete;
    /**
     * Working products merged by product code, each with a quantity and optional tag codes; the
     * list view adapter reads from it, and save turns it into the bill body.
     */
    ProductList<Info_Qt_Stock> mProductList = new ProductList<>();

    @Override
    protected void onAfterViews(View view) {
        // Confirmation is asked only when products exist; both paths end in the same full reset.
        setBottomButton(R.string.btn_clear, v -> {
            if (mProductList.size() != 0)
                UsDlgSimple.build(root, this::onCustomerDepartChanged)
                        .setMsg(R.string.msg_confirm_clear)
                        .setNegativeButton()
                        .show();
            else
                onCustomerDepartChanged();
        });
        // setStockQty hands back each product with a stock quantity, which is stored in
        // product.INFO.QTY, the field displayProduct shows in the QT_STOCK column.
        setBottomButton(R.string.btn_check_stock, v -> DefStaticAsync.setStockQty(root, mListView, mProductList, (product, qty) -> {
            product.INFO.QTY = qty;
        }));
        (mBtnSave = setBottomButton(R.string.btn_save, v -> {
            // The check uses the rows of the list view rather than mProductList, so "no work"
            // means nothing is drawn.
            if (mListView.rows().size() == 0)
                UsToast.show(root, R.string.msg_no_work);
            else
                UsDlgSimple.build(root, this::save)
                        .setMsg(R.string.msg_confirm_save)
                        .setNegativeButton()
                        .show();
        })).setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()), .9f));
        (mBtnDelete = setBottomButton(R.string.btn_delete, v -> {
            // Delete needs loaded rows, but it sends only the bill date and code, not the rows.
            if (mListView.rows().size() == 0)
                UsToast.show(root, R.string.msg_no_work);
            else
                delete();
        })).setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()), .9f));
        // Save, delete and close each get width 0 with weight .9 and a 45dp height converted to
        // pixels, so they share the bar width by weight.
        setBottomButton(R.string.btn_close, v -> {
            // Leaving with rows on screen needs confirmation, because the unsaved list is dropped.
            if (mListView.getCount() > 0)
                UsDlgSimple.build(root, () -> root.replaceInitFragment())
                        .setMsg(R.string.msg_confirm_close)
                        .setNegativeButton()
                        .show();
            else
                root.replaceInitFragment();
        }).setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()), .9f));
        // Pressing Enter in the barcode field takes the same path as a hardware barcode scan.
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);
        // A product picked in the search dialog forces barcode mode and locks it, as a barcode
        // scan would.
        mEtBarcode.setOnButtonClickListener(v -> UsStaticDlg.searchBarcode(root, mListView, Product.Field.PRODUCT_CODE, mProductList, () -> {
            mRgWork.check(R.id.rb_work_barcode);
            lockWorkingState();
        }));
        // The codes are queried only while the spinner is empty, so this runs once per fill;
        // clearTempCds does not empty it.
        mSpnInvadType.setOnInitializeTouchListener((context, spinner) -> {
            if (spinner.size() > 0) return true;
            JsonArray array = DefStaticQueryService.CMN.getCodeMstByType("AC").execute();
            spinner.setHeaderDisplayTitleRes(R.string.common_tp);
            // A null result returns true and leaves the spinner empty, so the query runs again on
            // the next touch; an empty array instead asks the user to download work data and
            // returns false.
            if (array == null)
                return true;
            if (array.size() == 0) {
                UsDlgSimple.build(root)
                        .setMsg(R.string.msg_plz_download_becuase_work_data_is_empty)
                        .show();
                return false;
            }
            // Each code row becomes a CDS pairing CD_CODE with its DS_CODE description.
            for (JsonElement element : array)
                spinner.add(new CDS(DefRest.getString(element, "CD_CODE"), DefRest.getString(element, "DS_CODE")));
            return true;
        });
        // A new bill has a null code and shows "(New)"; the field is not typed into and changes
        // only when search loads a bill.
        mEtBill.setCDS(new CDS(null, "(New)"));
        mEtBill.setEditEnable(false);
        // The dialog lists saved bills for a date range; its positive button loads the selected
        // bill into the screen.
        mEtBill.setOnButtonClickListener(v -> UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dlgView, UsListView listView) {
                listView.setAdapter(adapter -> {
                    // TP is hidden and holds the type code, while DS_TP shows its description;
                    // TP_PRODUCT shows the RFID flag through a replace listener.
                    adapter.addHeader(Header.DT_BILL)
                            .addHeader(Header.CD_BILL, Properties.build().setTitleRes(R.string.header_cd_invadjust).setWidth(160))
                            .addHeader(Header.TP, Properties.build().setWidth(65).setVisible(false))
                            .addHeader(Header.DS_TP, Properties.build().setWidth(65))
                            .addHeader(Header.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(root)))
                            .addHeader(Header.QT)
                            .isHaveFooter(true)
                            .isSelectRow(true);
                });
                // The range picker starts from the current bill date, so an opened bill's day is
                // searched first.
                UsDateView dateView = dlgView.addView(new UsDateView(getActivity()));
                dateView.setTitle(R.string.common_dt);
                dateView.useSideButton(true);
                dateView.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
                dateView.setDate(mDvBill.getDateText());
                dateView.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                            @Override
                            protected void onPreExecute() {
                                // Rows are cleared before the request so results from an earlier
                                // range are not mixed in.
                                listView.clear();
                            }

                            @Override
                            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                // Each bill in the returned list becomes one row; the per-bill
                                // quantity comes from its Info_Qty payload.
                                Response<List<Bill<Info_Qty>>> response = Rest.USUNG_SHOP.shp_invadjust_invadjustBills(dateView.getFromDateText(), dateView.getToDateText()).execute();
                                if (response.isSuccessful()) {
                                    for (Bill bill : response.body()) {
                                        Row row = listView.newRow();
                                        row.cell(Header.DT_BILL).setText(bill.DT_BILL);
                                        row.cell(Header.CD_BILL).setText(bill.CD_BILL);
                                        row.cell(Header.TP).setText(bill.TP_BILL);
                                        row.cell(Header.DS_TP).setText(bill.DS_BILL);
                                        // The boolean RFID flag is stored as "Y" or "N" text,
                                        // which the YN_RFID replace listener on this column reads
                                        // for display.
                                        row.cell(Header.TP_PRODUCT).setText(bill.YN_RFID ? "Y" : "N");
                                        row.cell(Header.QT).setIntText(((Info_Qty) bill.INFO).QTY);
                                    }
                                    return true;
                                } else {
                                    UsToast.show(root, response.errorBody().string());
                                    return false;
                                }
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                // The null check guards the unboxing; the list is refreshed only
                                // after a successful fetch.
                                if (aBoolean != null && aBoolean)
                                    listView.notifyDataSetChanged();
                            }
                        });
                    }
                });
                // Runs the query once as the dialog opens, so the list is filled without a button
                // press.
                dateView.performButtonClick();
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                // Loading replaces the current work, so with products present the user must
                // confirm, with the selected bill code shown in the message.
                Row selectedRow = listView.getSelectedRow();
                if (selectedRow == null)
                    UsToast.show(root, R.string.msg_no_selected);
                else if (mProductList.size() != 0)
                    UsDlgSimple.build(root, () -> search(selectedRow))
                            .setMsg(getString(R.string.msg_working_data_exist_confirm_search, selectedRow.cell(Header.CD_BILL).getText()))
                            .setNegativeButton()
                            .show();
                else
                    search(selectedRow);
            }
        })
                .setTitle(R.string.dialog_title_invadjust_search)
                .show());
        // The count view also serves as the scanner status display.
        setScannerStatusView(mCountView);
        // The adapter draws products from mProductList and keeps mCountView in step with it.
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Qt_Stock>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(Header.NO_LINE)
                        .addHeader(DefHeader.CD_PROD)
                        .addHeader(Header.QT_STOCK)
                        .addHeader(DefHeader.QTY)
                        .addHeader(DefHeader.DS_STYLE, R.string.common_ds_product)
                        .setOnRowLongClickListener(row -> {
                            // Long-press lets the user modify or remove the row's product; the
                            // last argument tells the dialog whether RFID mode is active.
                            DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, mRgWork.getCheckedId() == R.id.rb_work_rfid);
                            return true;
                        })
                        .isHaveFooter(true)
                        .isSelectRow(true);

            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_Qt_Stock> product) {
                // A row is built only the first time a product is shown; later calls for the same
                // product update just the QTY cell.
                Row row = adapter.row(product);
                if (row == null) {
                    row = adapter.newRow();
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.cell(Header.QT_STOCK).setIntText(product.INFO != null ? product.INFO.QTY : null);
                    row.cell(DefHeader.DS_STYLE).setText(product.INFO.DS_STYLE);
                    // The row tag holds the product, which onScannerBarcode uses to find and
                    // select the row after a scan.
                    row.setTag(product);
                }
                // Refreshed on every call, so repeated scans of one product increase this cell.
                row.cell(DefHeader.QTY).setIntText(product.qty);
            }
        });
    }

    /*****************************************************************************
     * Scanner methods
     * **************************************************************************/
    @Override
    public boolean initializeScanner(boolean isFirst) {
        // Scanner options are set after the base setup: continuous reading with the only-new-tag
        // option enabled. Returns true.
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this,
                getManutype().getOption(),
                ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    /**
     * No screen state is restored; saveState returns false to match, so an unsaved list is not
     * kept.
     */
    @Override
    protected void restoreState(JsonObject jsonObject) {

    }

    @Override
    protected boolean saveState(JsonObject jsonObject) {
        return false;
    }

    @Override
    protected void onCustomerDepartChanged() {
        mListView.clear();
        mCountView.clear();
        mProductList.clear();
        mDvBill.setToday();
        mDvBill.setEnabled(true);
        mRgWork.setEnabled(true);
        mSpnInvadType.clearTempCds();
        mSpnInvadType.setEnabled(true);
        mEtBarcode.setText("");
        mEtBill.setCDS(new CDS(null, "(New)"));
        mBtnDelete.setEnabled(false);
    }

    /*****************************************************************************
     * Private Member Functions
     * **************************************************************************/

    final void search(Row row) {
        // The bill is identified by the date and code texts of the row chosen in the search
        // dialog.
        String dt_bill = row.cell(Header.DT_BILL).getText(),
                cd_bill = row.cell(Header.CD_BILL).getText();
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Response<Bill<List<Ssdcs<List<Uid<Info_Qty>>>>>>>() {
            @Override
            protected void onPreExecute() {
                // The screen is reset before the request, so the loaded bill fully replaces any
                // working list.
                onCustomerDepartChanged();
            }

            @Override
            public Response<Bill<List<Ssdcs<List<Uid<Info_Qty>>>>>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                return Rest.USUNG_SHOP.shp_invadjust_getBill(dt_bill, cd_bill).execute();
            }

            @Override
            protected void onPostExecute(Response<Bill<List<Ssdcs<List<Uid<Info_Qty>>>>>> response) {
                if (response.isSuccessful()) {
                    Bill<List<Ssdcs<List<Uid<Info_Qty>>>>> bill = response.body();
                    // Date, work mode and type are locked to the loaded bill; the mode that was
                    // not used is the id passed to setEnabled(false, ...).
                    mDvBill.setDate(dt_bill);
                    mDvBill.setEnabled(false);
                    // The bill code is used as both code and display text, which save and delete
                    // then read back from mEtBill.
                    mEtBill.setCDS(new CDS(cd_bill, cd_bill));
                    mRgWork.check(bill.YN_RFID ? R.id.rb_work_rfid : R.id.rb_work_barcode);
                    mRgWork.setEnabled(false, bill.YN_RFID ? R.id.rb_work_barcode : R.id.rb_work_rfid);
                    mSpnInvadType.setByCode(bill.TP_BILL);
                    mSpnInvadType.setEnabled(false);
                    // Lines are loaded into the list before delete is enabled, so only a fully
                    // loaded bill can be deleted.
                    setProduct(bill.INFO);
                    mBtnDelete.setEnabled(true);
                } else {
                    try {
                        // Reading the error body can throw IOException; it is only printed, and
                        // the screen stays in its reset state.
                        UsToast.show(root, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Flattens the bill's style/color/size groups and their uid entries into products merged by
     * product code. Each entry adds its QTY, and a non-empty CD_UID is added as a tag code. For
     * example, two entries for one product with QTY 1 and tags A and B give a single product with
     * qty 2 and codes A and B.
     */
    private void setProduct(List<Ssdcs<List<Uid<Info_Qty>>>> info) {
        for (Ssdcs<List<Uid<Info_Qty>>> ssdcs : info) {
            for (Uid uid : ssdcs.INFO) {
                // A fresh product is built each pass only to compute the product code for the
                // lookup; it is added only when no match exists.
                Product<Info_Qt_Stock> product = new Product<>(ssdcs.CD_STYLE, ssdcs.CD_COLOR, ssdcs.CD_SIZE, ssdcs.DS_DEGREE);
                product.INFO = new Info_Qt_Stock();
                Product<Info_Qt_Stock> p = mProductList.find(Product.Field.PRODUCT_CODE, product.get(Product.Field.PRODUCT_CODE));
                if (p != null) {
                    if (!StringUtils.isEmpty(uid.CD_UID))
                        p.addCode(uid.CD_UID);
                    p.qty += ((Info_Qty) uid.INFO).QTY;
                } else {
                    if (!StringUtils.isEmpty(uid.CD_UID))
                        product.addCode(uid.CD_UID);
                    product.qty += ((Info_Qty) uid.INFO).QTY;
                    mProductList.add(product);
                }
            }
        }
        // The list is redrawn once after all entries are merged, not per entry.
        mListView.reDraw();
    }

    private void save() {
        // The type check runs before the async task so that getSelectedCDS inside doInBackground
        // is not null.
        if (mSpnInvadType.getSelectedCDS() == null) {
            UsToast.show(root, R.string.msg_input_work_type);
            return;
        }
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                Bill<List<Ssdcs<List<Uid<Info_Qty>>>>> bill = new Bill<>();
                // The body is built from the current screen state: a new bill sends the "(New)"
                // field's text, and a loaded bill sends its code.
                bill.DT_BILL = mDvBill.getDateText();
                bill.CD_BILL = mEtBill.getText();
                bill.TP_BILL = mSpnInvadType.getSelectedCDS().getCode();
                bill.YN_RFID = mRgWork.getCheckedId() == R.id.rb_work_rfid;
                bill.INFO = new ArrayList<>();
                for (Product<Info_Qt_Stock> product : mProductList) {
                    Ssdcs<List<Uid<Info_Qty>>> ssdcs = new Ssdcs<>(new ArrayList<>());
                    ssdcs.CD_STYLE = product.style;
                    ssdcs.DS_DEGREE = product.degree;
                    ssdcs.CD_COLOR = product.color;
                    ssdcs.CD_SIZE = product.size;
                    // In barcode mode, or when a product has no tag codes, one entry carries the
                    // whole quantity. In RFID mode each code becomes an entry of QTY 1, so a
                    // product with qty 3 and three tags is sent as three entries of 1. In barcode
                    // mode the same product is sent as one entry of 3.
                    if (product.getCodes().size() == 0 || !bill.YN_RFID) {
                        Uid<Info_Qty> uid = new Uid<>(new Info_Qty());
                        uid.INFO.QTY = product.qty;
                        ssdcs.INFO.add(uid);
                    } else {
                        for (String rfid : product.getCodes()) {
                            Uid<Info_Qty> uid = new Uid<>(new Info_Qty());
                            uid.CD_UID = rfid;
                            uid.INFO.QTY = 1;
                            ssdcs.INFO.add(uid);
                        }
                    }
                    bill.INFO.add(ssdcs);
                }

                // The reply says whether the bill was applied. If not, it gives either a single
                // remark or a remark per product, shown in a list with error-coloured rows.
                Response<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>> response = Rest.USUNG_SHOP.shp_invadjust_postTrans(bill).execute();
                if (response.isSuccessful()) {
                    final Bill<Info_TransProducts<Ds_Product<Info_Remark>>> finalTransResult = response.body();
                    if (finalTransResult.INFO.YN_APPLY)
                        UsDlgSimple.build(root)
                                .setMsg(R.string.msg_trans_success)
                                .show();
                    else if (!StringUtils.isBlank(finalTransResult.INFO.DS_REMARK) && finalTransResult.INFO.PRODUCTS.size() == 0) {
                        UsDlgSimple.build(root)
                                .setMsg(finalTransResult.INFO.DS_REMARK)
                                .show();
                    } else
                        UsDlgListView.build(root, (dlgView, listView) -> {
                            listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
                                    .addHeader(DefHeader.DS_REMARK));
                            for (Ds_Product<Info_Remark> productResult : finalTransResult.INFO.PRODUCTS) {
                                Row row = listView.newRow();
                                row.cell(DefHeader.CD_RFIDUID).setText(productResult.DS_PRODUCT);
                                row.cell(DefHeader.DS_REMARK).setText(productResult.INFO.DS_REMARK);
                                row.setErrorBackgroundColor();
                            }
                            listView.notifyDataSetChanged();
                        })
                                .setTitle(R.string.dlg_title_trans_result)
                                .removeNegativeButton()
                                .show();
                    // Only an applied save clears the screen; a rejected one keeps the list so the
                    // user can correct it and retry.
                    return response.body().INFO.YN_APPLY;
                } else {
                    // On an HTTP failure the error body is shown and false is returned, so the
                    // working list stays.
                    UsToast.showErrorBody(root, response);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean != null && aBoolean)
                    onCustomerDepartChanged();
            }
        });
    }

    private void delete() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // Only the bill date and code are sent; the type, mode and lines are left empty.
                Bill<List<Ssdcs<List<Uid<Info_Qty>>>>> bill = new Bill<>();
                bill.DT_BILL = mDvBill.getDateText();
                bill.CD_BILL = mEtBill.getText();
                Response<String> response = Rest.USUNG_SHOP.shp_invadjust_postDeleteBill(bill).execute();
                if (response.isSuccessful())
                    UsDlgSimple.build(root)
                            .setMsg(response.body())
                            .show();
                else
                    UsDlgSimple.build(root)
                            .setMsg(response.errorBody().string())
                            .show();
                // The server message is shown in either case, and the screen resets only after a
                // successful delete.
                return response.isSuccessful();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean != null && aBoolean)
                    onCustomerDepartChanged();
            }
        });
    }

    /*****************************************************************************
     * 스캐너 Barcode 읽기 Callback
     * **************************************************************************/
    @Override
    public void onScannerBarcode(final String barcode) {
        // Only a product barcode is accepted; anything that does not parse plays the fail sound
        // and prompts for a product scan.
        BarcodeSpec bs = BarcodeSpec.parse(barcode, BarcodeSpec.PRODUCT);
        if (bs == null) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, R.string.msg_plz_scan_product);
            return;
        }
        // PRODUCT is the only case handled, and the parse above only asks for that spec.
        switch (bs) {
            case PRODUCT:
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product>() {
                    @Override
                    public Product doInBackground() throws UsRetrofit.ResponseException {
                        // Adding by barcode can throw ResponseException, so it runs off the main
                        // thread; a null result means the barcode was not added.
                        return mProductList.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, barcode);
                    }

                    @Override
                    protected void onPostExecute(Product product) {
                        ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                        // The field is cleared whether or not the scan was added, ready for the
                        // next entry.
                        mEtBarcode.setText("");
                        if (product != null) {
                            // INFO is filled before display because displayProduct reads
                            // INFO.DS_STYLE when it creates the row.
                            if (product.INFO == null)
                                product.INFO = new Info_Qt_Stock();
                            mListView.displayObject(product);
                            // Selects and scrolls to the row whose tagged product has the same
                            // product code as the scan.
                            mListView.setSelectedAndSmoothScrollTo(row -> row.getTag() instanceof Product && Objects.equals(product.get(Product.Field.PRODUCT_CODE), ((Product) row.getTag()).get(Product.Field.PRODUCT_CODE)));
                            lockWorkingState();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /*****************************************************************************
     * 스캐너 RFID 읽기 Callback
     * **************************************************************************/
    @Override
    public boolean onScannerRfidcode(String rfid) {
        // RFID reads are refused in barcode mode, and the scanner is stopped so continuous reading
        // does not keep failing.
        if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
            UsToast.show(root, R.string.msg_rfid_cant_use_at_barcode_work);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            ScannerHelper.Stop();
            return false;
        } else {
            // Returns false when the tag was not added, so nothing is drawn and the mode stays
            // unlocked.
            Product<Info_Qt_Stock> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, rfid);
            if (product == null)
                return false;
            // As in the barcode path, INFO is created before display so the row can read it.
            if (product.INFO == null)
                product.INFO = new Info_Qt_Stock();
            mListView.displayObject(product);
            lockWorkingState();
            return true;
        }
    }

    /**
     * Freezes the work mode after the first product is added; only onCustomerDepartChanged unlocks
     * it, so one bill never mixes modes.
     */
    private void lockWorkingState() {
        mRgWork.setEnabled(false);
    }
}
