/*
 * Records a move delivery of products from this shop to a receiving shop. The user enters a
 * waybill number and a receiving shop, then scans product barcodes. The scans build up
 * mProductList, and save() writes the master, detail and order rows into the local SHP_MOVE_DELI
 * tables through StaticQueryService. A non-product code or a search dialog pick goes through
 * searchBill(), which loads a saved master with its work and order details, calls
 * onCustomerDepartChanged() to reset the screen, then display() to fill it and lockWorkingState()
 * to freeze the header. The order fields (DT_ORDER and the others), mYnTrans and both product
 * lists are shared state: onCustomerDepartChanged() resets them, and saveState()/restoreState()
 * carry them across a restore. The transmission callbacks hand the saved bills to
 * StaticQueryService and to the Rest shop_trans_moveDeli endpoint.
 */
package com.ixmenex.k2korea.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstRestoreableSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.database.DeleteExecuter;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.database.UpdateExecuter;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.CustomerType;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.app.BarcodeSpec;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.utils.Setting;
import com.ixmenex.k2korea.utils.UsCommon;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_Barcode_Qty;
import com.ixmenex.k2korea.webservice.model.Info_Qt_Stock;
import com.ixmenex.k2korea.webservice.model.Info_Sub_Product;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

/**
 * Acts as an OrderWork, so the shared transmission screens can list, delete and mark this form's
 * bills. Also acts as a folding listener that hides the master block.
 */
public class Form_Shp_MoveDeli
        extends AbstRestoreableSubMenuFragment
        implements OrderWork, MenuActivity.OnFoldingListener {

    // OP
    UsRadioGroup mRgType;
    /**
     * Visible only while the order type is checked. Its text is the order description stored as
     * DS_ORDER, and its button opens the order search dialog.
     */
    UsEditText mEtOrder;

    // MST
    ConstraintLayout mClMst;
    /**
     * Chooses barcode or RFID work. The choice enables the barcode field, decides whether save()
     * writes detail rows, and becomes YN_RFID.
     */
    UsRadioGroup mRgWork;
    /**
     * Supplies DT_BILL on save. It is disabled once work starts, and again when a loaded master
     * has work detail or is transmitted.
     */
    UsDateView mDvBill;
    /**
     * Holds the waybill number saved as CD_BILL. It must be filled before products can be scanned
     * or a receiving shop can be searched.
     */
    UsEditText mEtBill;
    /**
     * Holds the receiving shop. save() refuses to run while its text is empty, and its code is
     * stored as CD_SHOP_RECV.
     */
    UsEditText mEtShopRecv;
    /**
     * Field for typing a product code by hand. It is enabled only while barcode work is checked.
     */
    UsEditText mEtBarcode;

    /**
     * Shows one row per product code, keyed by the row tag set in displayProduct.
     */
    UsListView mListView;
    UsCountView mCountView;

    /**
     * Order targets with style, color and size, where color or size may be "*". They are filled
     * from the order detail in searchBill (barcode work only) and by restoreState. save() writes
     * them back as SHP_MOVE_DELI_ORDER rows in order mode.
     */
    ProductList<Info_Null> mOrderTargetProductList = new ProductList<>();

    /**
     * Order-mode filter for scanned products; self mode accepts everything. A product passes if an
     * order target has the same style and either color "*" or the same color with size "*" or the
     * same size. For example, target (A, "*", x) accepts any A product, and (A, BK, "*") accepts
     * every size of A/BK. The toast is shown only when continuousRead is false.
     */
    ProductList<Info_Qt_Stock> mProductList = new ProductList<>((productList, type, product, continuousRead) -> {
        if (mRgType.getCheckedId() != R.id.rb_type_order) {return true;}
        // With no order targets loaded, the loop finds no match, so in order mode every scanned
        // product is rejected.
        for (Product<Info_Null> etcProduct : mOrderTargetProductList) {
            if (etcProduct.style.equals(product.style)) {
                if (etcProduct.color.equals("*")) {return true;}
                if (etcProduct.color.equals(product.color) && StringUtils.equalsAny(etcProduct.size, "*", product.size)) {return true;}
            }
        }
        if (!continuousRead) {
            UsToast.show(root, R.string.msg_is_not_order_product, product.get(Product.Field.PRODUCT_CODE));
        }
        return false;
    });

    /**
     * Creates the three tables only when they do not exist yet, so running this again leaves
     * existing data in place.
     */
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The master is keyed by company, department, shop, bill date and bill code. insertMaster
        // never adds YN_TRANS, so a newly saved master takes the 'N' default.
        db.execSQL(
                "CREATE TABLE  IF NOT EXISTS SHP_MOVE_DELI_MST (" +
                        " CD_COMPANY \t\tTEXT, " +
                        " CD_DEPART \t\tTEXT, " +
                        " CD_SHOP \t\tTEXT, " +
                        " DT_BILL \t\tTEXT, " +
                        " CD_BILL \t\tTEXT, " +
                        " DT_ORDER \t\tTEXT, " +
                        " CD_ORDER \t\tTEXT, " +
                        " DS_ORDER \t\tTEXT, " +
                        " DS_REMARK\t\tTEXT, " +
                        " DT_START \t\tTEXT, " +
                        " DT_END\t \t\tTEXT, " +
                        " CD_SHOP_RECV\tTEXT, " +
                        " YN_RFID \t\tTEXT, " +
                        " YN_TRANS\t\tTEXT DEFAULT 'N', " +
                        " DS_TRANS \t\tTEXT, " +
                        " DT_TRANS \t\tTEXT, " +
                        "  " +
                        " CONSTRAINT SHP_MOVE_DELI_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_SHOP, DT_BILL, CD_BILL ))");
        // Index over the order keys, for finding masters by order date and code.
        db.execSQL("   CREATE INDEX IF NOT EXISTS IDX_SHP_MOVE_DELI_MST_02" +
                           " ON SHP_MOVE_DELI_MST (CD_COMPANY, CD_DEPART, CD_SHOP, DT_ORDER, CD_ORDER)");
        // Detail rows extend the master key with style, color and size, so a bill holds at most
        // one row per SKU. save() writes one row per product in mProductList.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS SHP_MOVE_DELI_DET (" +
                        " CD_COMPANY \t\tTEXT, " +
                        " CD_DEPART \t\tTEXT, " +
                        " CD_SHOP \t\tTEXT, " +
                        " DT_BILL \t\tTEXT, " +
                        " CD_BILL \t\tTEXT, " +
                        " CD_STYLE \t\tTEXT, " +
                        " CD_COLOR \t\tTEXT, " +
                        " CD_SIZE \t\tTEXT, " +
                        " CD_UID \t\t\tTEXT, " +
                        " QT_TARGET \t\tNUMERIC, " +
                        " QTY\t\t\t\tNUMERIC, " +
                        "  " +
                        " CONSTRAINT SHP_MOVE_DELI_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_SHOP, DT_BILL, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE ))");
        // One row per order and SKU. These rows are the targets that the scan filter compares
        // against.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS SHP_MOVE_DELI_ORDER (" +
                        " CD_COMPANY \t\tTEXT, " +
                        " CD_DEPART \t\tTEXT, " +
                        " CD_SHOP \t\tTEXT, " +
                        " DT_ORDER \t\tTEXT, " +
                        " CD_ORDER \t\tTEXT, " +
                        " CD_STYLE \t\tTEXT, " +
                        " CD_COLOR \t\tTEXT, " +
                        " CD_SIZE \t\tTEXT, " +
                        "  " +
                        " CONSTRAINT SHP_MOVE_DELI_ORDER PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_SHOP, DT_ORDER, CD_ORDER, CD_STYLE, CD_COLOR, CD_SIZE))");
    }


    // overriding for transWork

    @Override
    public JsonObject getTransStatus(String dtFrom, String dtTo) {
        // Status and list are run at once with execute(), while getWorkDetail returns its query
        // unexecuted for the caller to run.
        return StaticQueryService.SHP_MOVE_DELI.getTransStatus(dtFrom, dtTo).execute();
    }
    @Override
    public JsonArray getTransList(String dtFrom, String dtTo, Boolean ynTrans) {
        return StaticQueryService.SHP_MOVE_DELI.getTransList(dtFrom, dtTo, ynTrans).execute();
    }
    @Override
    public SelectExecuter.RetArray getWorkDetail(String dtBill, String cdBill) {
        return StaticQueryService.SHP_MOVE_DELI.getWorkDetail(dtBill, cdBill);
    }
    @Override
    public Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> onTrans(List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> bills) {
        // Returns the Retrofit Call without running it, so the caller decides when to execute it.
        return Rest.USUNG_EX.shop_trans_moveDeli(bills);
    }

    @Override
    public DeleteExecuter delete(String dtBill, String cdBill) {
        // Only the bill code is passed, matching how save() and delete() below key the master by
        // waybill alone.
        return StaticQueryService.SHP_MOVE_DELI.delete(cdBill);
    }

    @Override
    public DeleteExecuter deleteOrder(String dtOrder, String cdOrder, String tp) {
        // Only order date and code are used; tp is not passed on.
        return StaticQueryService.SHP_MOVE_DELI.deleteOrder(dtOrder, cdOrder);
    }

    @Override
    public UpdateExecuter updateTrans(boolean ynTrans, String dtTrans, String dsTrans, String dtBill, String cdBill, String tp) {
        // tp is not passed on to the update.
        return StaticQueryService.SHP_MOVE_DELI.updateTrans(ynTrans, dtTrans, dsTrans, dtBill, cdBill);
    }



    // overriding for order bill

    @Override
    public void onTransAdditionalInitialize(Context context, UsListAdapter adapter) {
        // The hidden CD_SHOP_RECV column carries the receiving shop code that onAdditionalInfo
        // reads back. The visible column shows the shop name.
        adapter.addHeader(Header.CD_SHOP_RECV, Properties.build().setVisible(false))
               .addHeader(Header.DS_RECEIVE_SHOP, Properties.build().setWidth(250));
    }

    @Override
    public void onTransAdditionalNewDisplay(Row row, JsonElement master) {
        // Fills both added cells from the master JSON of each transmission row.
        row.cell(Header.CD_SHOP_RECV).setText(Rest.getString(master, "CD_SHOP_RECV"));
        row.cell(Header.DS_RECEIVE_SHOP).setText(Rest.getString(master, "DS_SHOP_RECV"));
    }

    @Override
    public void onAdditionalInfo(Info_Sub_Product product, Row row) {
        // Copies the hidden shop code into TEMP0 of the product being sent. It depends on
        // onTransAdditionalNewDisplay having filled that cell for the row.
        product.TEMP0 = row.cell(Header.CD_SHOP_RECV).getText();
    }


    // overriding for folding mst
    @Override
    public void onFoldingMst(boolean folding) {
        // Folding hides only the master block; the list stays visible.
        mClMst.setVisibility(folding ? View.GONE : View.VISIBLE);
    }


    // overriding for scanner

    @Override
    public boolean initializeScanner(boolean isCallByInit) {
        // Base initialization runs first. The scanner is then set up with this form's option and
        // the project's default filter.
        super.initializeScanner(isCallByInit);
        ScannerHelper.Initialize(this,
                getManutype().getOption(),
                ProjectManager.onScannerSettingListener().getDefaultFilter());
        // Continuous reading together with only-new-tag reading means each tag is reported once
        // per session. This is why the scan filter suppresses its toast when continuousRead is
        // true.
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    // overriding Initialize View

    @Override
    @SuppressLint("InflateParams")
    public View getContentView(LayoutInflater inflater) {

        // Looks up stock for the listed products into the list view.
        setBtnTitle(R.id.submenu_btn1, R.string.btn_check_stock,
                view -> UsCommon.getStock(root, mListView, mProductList));
        // Clearing asks for confirmation only when some quantity was scanned. Both paths reset the
        // date to today and then reset the whole form.
        setBtnTitle(R.id.submenu_btn2, R.string.btn_clear,
                view -> {
                    if (mProductList.sizeOfQty() != 0) {
                        UsDlgSimple.build(root,
                                ((AbstListenDialog.OnListenDialogListener) () -> {
                                    mDvBill.setToday();
                                    onCustomerDepartChanged();
                                })
                        ).setMsg(R.string.msg_confirm_clear)
                         .setNegativeButton()
                         .show();
                    } else {
                        mDvBill.setToday();
                        onCustomerDepartChanged();
                    }
                });
        // save() runs on the background thread through UsAsync. It shows its own failure toasts,
        // and only a true result shows success and resets the form.
        setBtnTitle(R.id.submenu_btn3, R.string.btn_save,
                view -> {
                    if (mProductList.sizeOfQty() == 0) {
                        UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
                    } else {
                        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                            @Override
                            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                return save();
                            }

                            @Override
                            protected void onPostExecute(Boolean success) {
                                // A null result means the background call produced no value, so
                                // the Boolean is unboxed only after the null check.
                                if (success != null && success) {
                                    UsToast.show(root, R.string.msg_save_success);
                                    onCustomerDepartChanged();
                                }
                            }
                        });
                    }
                });
        // Delete needs scanned quantity on screen. The saved-master check happens inside delete().
        setBtnTitle(R.id.submenu_btn4, R.string.btn_delete,
                view -> {
                    if (mProductList.sizeOfQty() == 0)  {
                        UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
                    } else {
                        delete();
                    }
                });
        // The close confirmation gets save() as its callback, so closing can save pending work
        // first.
        setBtnTitle(R.id.submenu_btn5, R.string.btn_close,
                view -> UsStaticDlg.showConfirmClose(root, mProductList,
                                                     Form_Shp_MoveDeli.this::save));

        // Barcode conversion returns null instead of the product when the shop type is "200" and
        // the product's TP_PRODUCTTYPE is "04", after showing msg_gift_cant_regist.
        mProductList.setOnConvertListener(new OnConvertListener<Info_Qt_Stock>() {

            @Override
            public Product<Info_Qt_Stock> onConvertBarcode(String barcode, JsonObject jInfo_Multi, Product<Info_Qt_Stock> product) {
                if ("200".equals(Setting.TP_SHOPTYPE) && "04".equals(Rest.getString(jInfo_Multi, "TP_PRODUCTTYPE"))) {
                    UsToast.show(root, R.string.msg_gift_cant_regist);
                    return null;
                }
                return product;
            }
            @Override
            public Product<Info_Qt_Stock> onConvertRfid(String rfidcode, Product<Info_Qt_Stock> product) {
                return product;
            }
        });

        // Inflated with no parent; the base fragment places the returned view.
        View contentView = inflater.inflate(R.layout.form_shp_move_deli, null, false);

        mClMst = contentView.findViewById(R.id.form_mst);
        mRgType = contentView.findViewById(R.id.rg_type);
        mEtOrder = contentView.findViewById(R.id.et_order);
        mRgWork = contentView.findViewById(R.id.rg_work);
        mDvBill = contentView.findViewById(R.id.dt_work);
        mEtBill = contentView.findViewById(R.id.et_waybill);
        mEtShopRecv = contentView.findViewById(R.id.et_shop);
        mEtBarcode = contentView.findViewById(R.id.et_barcode);
        mListView = contentView.findViewById(R.id.listView);
        mCountView = contentView.findViewById(R.id.countView);

        // Shows the order field only while the order type is checked. The following call applies
        // this once for the current selection, since the listener does not fire for the initial
        // state.
        mRgType.setOnCheckedChangeListener((radioGroup, checkedBtnId) ->
                mEtOrder.setVisibility(checkedBtnId == R.id.rb_type_order ? View.VISIBLE : View.GONE));
        mRgType.performCurrentCheckedChange();

        // Only barcode work allows typing a product code.
        mRgWork.setOnCheckedChangeListener((radioGroup, checkedBtnId) ->
                mEtBarcode.setEnabled(checkedBtnId == R.id.rb_work_barcode));

        mEtBill.setAllCaps(true);

        // The Enter key in the barcode field takes the same path as a hardware scan.
        setScannerStatusView(mCountView);
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);
        // The product search needs a waybill that does not itself match the product barcode
        // pattern. After a product is picked, the form switches to barcode work and locks the
        // header.
        mEtBarcode.setOnButtonClickListener(view -> {
            if (mEtBill.getText().isEmpty()) {
                UsToast.show(root, R.string.msg_input_waybill);
            } else if (BarcodeSpec.PRODUCT.is(mEtBill.getText())) {
                UsToast.show(root, "입력된 운송장 번호 " + mEtBill.getText() + "는 상품바코드 입니다.");
            } else {
                UsStaticDlg.searchBarcode(root,
                        mListView,
                        Product.Field.PRODUCT_CODE,
                        mProductList,
                        () -> {
                            mRgWork.check(R.id.rb_work_barcode);
                            lockWorkingState();
                        });
            }
        });

        // A typed waybill goes through onScannerBarcode, so a non-product code starts
        // confirmSearchBoxNumer. The field is cleared right away, and searchBill later writes the
        // found or accepted number back.
        mEtBill.setOnKeyEnterDownListener(billNo -> {
            onScannerBarcode(billNo);
            mEtBill.setText("");
        });

        // Searches orders by the typed text only; the dialog's date range is ignored. The hidden
        // DT_ORDER and CD_ORDER cells carry the keys that the positive button passes to
        // confirmSearchOrder.
        mEtOrder.setOnButtonClickListener(view ->
                UsStaticDlg.searchBills(root, R.string.dlg_title_search_order, R.string.common_ds_order, new UsStaticDlg.OnSearchBillListener() {
                    @Override
                    public void onInitialize(UsDlgListView dialog, UsListAdapter adapter) {
                        adapter.addHeader(Header.DT_ORDER, Properties.build().setVisible(false))
                               .addHeader(Header.CD_ORDER, Properties.build().setVisible(false))
                               .addHeader(Header.TEMP0, Properties.build(R.string.common_ds_order, 200).setGravity(Gravity.START))
                               .addHeader(Header.DS_SHOP_RECV, Properties.build().setGravity(Gravity.START))
                               .addHeader(Header.TEMP1, Properties.build(R.string.common_product_info, 300).setGravity(Gravity.START));
                    }
                    @Override
                    public JsonArray onSearchButtonClick(String dtFrom, String dtTo, String strSearch, String selectedStrSpn) {
                        return StaticQueryService.SHP_MOVE_DELI.getOrderList(strSearch).execute();
                    }
                    @Override
                    public void onDrawRow(Row row, JsonObject order) {
                        row.cell(Header.DT_ORDER).setText(Rest.getString(order, "DT_ORDER"));
                        row.cell(Header.CD_ORDER).setText(Rest.getString(order, "CD_ORDER"));
                        row.cell(Header.TEMP0).setText(Rest.getString(order, "DS_ORDER"));
                        row.cell(Header.DS_SHOP_RECV).setText(Rest.getString(order, "DS_SHOP_RECV"));
                        // Builds the product summary. QT_STYLE 0 shows the style alone; for
                        // example, DS_STYLE "A" with QT_STYLE 2 fills msg_single_and_others3 with
                        // ("A", 2).
                        int qtStyle = Rest.getInt(order, "QT_STYLE");
                        String dsStyle = Rest.getString(order, "DS_STYLE");
                        row.cell(Header.TEMP1).setText(
                                qtStyle == 0 ? getString(R.string.msg_single, dsStyle) :
                                        getString(R.string.msg_single_and_others3, dsStyle, qtStyle));
                    }
                    @Override
                    public void onPositiveBtnClick(Row selectedRow) {
                        confirmSearchOrder(selectedRow.cell(Header.DT_ORDER).getText(),
                                selectedRow.cell(Header.CD_ORDER).getText(),
                                selectedRow.cell(Header.TEMP0).getText());
                    }
                })
        );

        // Searches inspected masters within the date range and text. The picked row's waybill code
        // is then loaded through confirmSearchBoxNumer.
        mEtBill.setOnButtonClickListener(view ->
                UsStaticDlg.searchBills(root, R.string.dlg_title_insp_box, R.string.common_no_waybill_num, R.string.common_dt_delivery, new UsStaticDlg.OnSearchBillListener() {
                    @Override
                    public void onInitialize(UsDlgListView dialog, UsListAdapter adapter) {
                        adapter.addHeader(Header.DT_BILL, TextProperties.build(R.string.common_dt_delivery, 105).setReplace(new TextProperties.OnReplaceListener.YYYY_MM_DD_E()))
                               .addHeader(Header.CD_WAYBILL)
                               .addHeader(Header.QT)
                               .addHeader(Header.TEMP0, Properties.build(R.string.common_ds_order, 200).setGravity(Gravity.START))
                               .addHeader(Header.TEMP1, Properties.build(R.string.common_product_info, 300).setGravity(Gravity.START));
                    }
                    @Override
                    public JsonArray onSearchButtonClick(String dtFrom, String dtTo, String strSearch, String selectedStrSpn) {
                        return StaticQueryService.SHP_MOVE_DELI.getInspectedMasterList(dtFrom, dtTo, strSearch).execute();
                    }
                    @Override
                    public void onDrawRow(Row row, JsonObject master) {
                        row.cell(Header.DT_BILL).setText(Rest.getString(master, "DT_BILL"));
                        row.cell(Header.CD_WAYBILL).setText(Rest.getString(master, "CD_BILL"));
                        row.cell(Header.TEMP0).setText(Rest.getString(master, "DS_ORDER"));
                        int qtStyle = Rest.getInt(master, "QT_STYLE");
                        String dsStyle = Rest.getString(master, "DS_STYLE");
                        row.cell(Header.TEMP1).setText(
                                qtStyle == 0 ? getString(R.string.msg_single, dsStyle) :
                                        getString(R.string.msg_single_and_others3, dsStyle, qtStyle));
                        row.cell(Header.QT).setIntText(Rest.getInt(master, "QTY"));
                    }
                    @Override
                    public void onPositiveBtnClick(Row selectedRow) {
                        confirmSearchBoxNumer(selectedRow.cell(Header.CD_WAYBILL).getText());
                    }
                })
        );

        // A receiving shop can be chosen only after a waybill that is not a product barcode has
        // been entered.
        mEtShopRecv.setOnButtonClickListener(view -> {
            if (mEtBill.getText().isEmpty()) {
                UsToast.show(root, R.string.msg_input_waybill);
            } else if (BarcodeSpec.PRODUCT.is(mEtBill.getText())) {
                UsToast.show(root, "입력된 운송장 번호 " + mEtBill.getText() + "는 상품바코드 입니다.");
            } else {
                UsStaticDlg.searchCustomer(root, CustomerType.SHOP, cds -> mEtShopRecv.setCDS(cds));
            }
        });

        // Binds the list to mProductList and the count view. Products added to the list are drawn
        // through displayProduct.
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Qt_Stock>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(Header.NO_LINE)
                       .addHeader(Header.CD_PROD)
                       .addHeader(Header.QT_STOCK)
                       .addHeader(Header.QT, R.string.header_qt_move)
                       .addHeader(Header.DS_BARCODE)
                       .setOnRowLongClickListener(row -> {
                           // In RFID work, long press does nothing and returns false. In barcode
                           // work it opens the quantity editor for the row's QT cell.
                           if (mRgWork.getCheckedId() == R.id.rb_work_rfid) {
                               return false;
                           }
                           UsStaticDlg.modifyRow(root, mProductList, Product.Field.PRODUCT_CODE, mListView, row, null, Header.QT);
                           return true;
                       })
                       .isHaveFooter(true)
                       .isSelectRow(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_Qt_Stock> product) {
                // Rows are found by product code. An existing row only gets its QT updated, while
                // a new row also gets the display code, the stock (blank when INFO is null), the
                // first barcode, and the tag used later for selection.
                String productCode = product.get(Product.Field.PRODUCT_CODE);
                Row row = adapter.row(productCode);
                if (row == null) {
                    row = adapter.newRow();
                    row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.cell(Header.QT_STOCK).setIntText(product.INFO != null ? product.INFO.QTY : null);
                    row.cell(Header.DS_BARCODE).setText(product.getCodes().get(0));
                    row.setTag(productCode);
                }
                row.cell(Header.QT).setIntText(product.qty);
            }
        });

        // Forces self type and hides the selector. display() can still check the order type when a
        // loaded master has order keys.
        mRgType.check(R.id.rb_type_self);
        mRgType.setVisibility(View.GONE);
        return contentView;
    }

    /**
     * Resets the screen to a new work. It re-enables the header inputs, clears all texts, lists
     * and counts, and drops the loaded order fields and transmission flag. It runs after clear,
     * save and delete, and before display() in searchBill. The work-mode selection and the barcode
     * field's enabled state are left as they were.
     */
    @Override
    protected void onCustomerDepartChanged() {
        mRgWork.setEnabled(true);
        mEtBill.setEditEnable(true);
        mDvBill.setEnabled(true);
        mEtShopRecv.setButtonEnabled(true);
        mRgType.setEnabled(true);
        mEtShopRecv.setText("");
        mEtOrder.setText("");
        mEtBill.setText("");
        mCountView.clear();
        mProductList.clear();
        mOrderTargetProductList.clear();
        mListView.reDraw();
        // A chained assignment that sets all five order fields to null.
        DT_END      =
        DT_START    =
        DS_REMARK   =
        CD_ORDER    =
        DT_ORDER    = null;
        mYnTrans = false;
    }

    /**
     * First checks in the background whether a master is saved under the current waybill. A null
     * result ends the flow silently, and an unsaved waybill only shows a toast.
     */
    private void delete() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                return StaticQueryService.SHP_MOVE_DELI.existSavedMaster(mEtBill.getText()).execute();
            }
            @Override
            protected void onPostExecute(Boolean isSaved) {
                if (isSaved == null) {
                    return;
                }
                if (isSaved) {
                    UsDlgSimple.build(root,((AbstListenDialog.OnListenDialogListener) () ->
                            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                                @Override
                                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                    // Deletes the master by waybill. In order mode it also deletes
                                    // the order target rows, using the order keys loaded by
                                    // display().
                                    StaticQueryService.SHP_MOVE_DELI.delete(mEtBill.getText()).execute();
                                    if (mRgType.getCheckedId() == R.id.rb_type_order) {
                                        StaticQueryService.SHP_MOVE_DELI.deleteOrder(DT_ORDER, CD_ORDER).execute();
                                    }
                                    return true;
                                }
                                @Override
                                protected void onPostExecute(Boolean success) {
                                    if (success != null && success) {
                                        UsToast.show(root, R.string.msg_deleted);
                                        onCustomerDepartChanged();
                                    }
                                }
                            })))
                            .setMsg(R.string.msg_confirm_delete)
                            .setNegativeButton().show();
                } else {
                    UsToast.show(root, R.string.msg_not_saved_work);
                }
            }
        });
    }

    /**
     * Runs on a background thread, either from the save button's UsAsync or as the close dialog's
     * callback. It returns false with a toast when the receiving shop is empty or the waybill was
     * already transmitted. Otherwise it rewrites the master, the detail (barcode work only) and,
     * in order mode, the order targets, then returns true.
     */
    final Boolean save() {
        if (mEtShopRecv.getText().isEmpty()) {
            UsToast.show(root, R.string.msg_input_shop_recv);
            return false;
        }

        String dtBill = mDvBill.getDateText();
        String cdBill = mEtBill.getText();
        boolean isOrder = mRgType.getCheckedId() == R.id.rb_type_order;

        // A transmitted waybill cannot be rewritten, so the check runs before anything is deleted.
        boolean isAlreadyTransed = StaticQueryService.SHP_MOVE_DELI.existTransedMaster(cdBill).execute();
        if (isAlreadyTransed) {
            UsToast.show(root, R.string.msg_can_not_save_transed_work);
            return false;
        }

        // Deleting by waybill first makes save a replace: the inserts that follow write the
        // current screen state for this waybill.
        StaticQueryService.SHP_MOVE_DELI.delete(cdBill).execute();
        StaticQueryService.SHP_MOVE_DELI.insertMaster(exec -> {
            InsertExecuter.InsertRow row = exec
                    .newRow()
                    .add("DT_BILL", dtBill)
                    .add("CD_BILL", cdBill)
                    .add("CD_SHOP_RECV", mEtShopRecv.getCDS().getCode())
                    .add("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid);
            // In self mode the order columns are not added, so they stay empty in the saved
            // master.
            if (isOrder) {
                row.add("DT_ORDER", DT_ORDER)
                   .add("CD_ORDER", CD_ORDER)
                   .add("DS_ORDER", mEtOrder.getText())
                   .add("DS_REMARK", DS_REMARK)
                   .add("DT_START", DT_START)
                   .add("DT_END", DT_END);
            }
            row.insert();
        }).execute();

        StaticQueryService.SHP_MOVE_DELI.insertDetail(exec -> {
            // In RFID work no detail rows are written; only the master with YN_RFID true is saved.
            if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                for (Product<Info_Qt_Stock> product : mProductList) {
                    exec.newRow()
                        .add("DT_BILL", dtBill)
                        .add("CD_BILL", cdBill)
                        .add("CD_STYLE", product.style)
                        .add("CD_COLOR", product.color)
                        .add("CD_SIZE", product.size)
                        .add("CD_UID", product.getCodes().get(0))
                        .add("QTY", product.qty)
                        .insert();
                }
            }
        }).execute();
        // Order targets are replaced as a whole by deleting on the order keys and then inserting
        // the current list.
        if (isOrder) {
            StaticQueryService.SHP_MOVE_DELI.deleteOrder(DT_ORDER, CD_ORDER).execute();
            StaticQueryService.SHP_MOVE_DELI.insertOrder(exec -> {
                for (Product<Info_Null> product : mOrderTargetProductList) {
                    exec.newRow()
                        .add("DT_ORDER", DT_ORDER)
                        .add("CD_ORDER", CD_ORDER)
                        .add("CD_STYLE", product.style)
                        .add("CD_COLOR", product.color)
                        .add("CD_SIZE", product.size)
                        .insert();
                }
            }).execute();
        }
        return true;
    }

    /**
     * searchBill resets the form when the waybill is found, so scanned quantity on screen is kept
     * until the user confirms.
     */
    final void confirmSearchBoxNumer(String boxNumber) {
        if (mProductList.sizeOfQty() > 0) {
            UsDlgSimple.build(root,
                    (AbstListenDialog.OnListenDialogListener) () -> searchBill(R.string.msg_not_found_waybill, boxNumber,
                            () -> StaticQueryService.SHP_MOVE_DELI.getMasterByBill(boxNumber).execute())
            ).setMsg(R.string.msg_working_data_exist_confirm_search_waybill, boxNumber)
             .setNegativeButton()
             .show();
        } else {
            searchBill(R.string.msg_not_found_waybill, boxNumber,
                    () -> StaticQueryService.SHP_MOVE_DELI.getMasterByBill(boxNumber).execute());
        }
    }

    /**
     * Same guard as confirmSearchBoxNumer, but searches by order keys. dsOrder serves only as the
     * text shown in the confirmation and not-found messages.
     */
    final void confirmSearchOrder(String dtOrder, String cdOrder, String dsOrder) {
        if (mProductList.sizeOfQty() > 0) {
            UsDlgSimple.build(root,
                    (AbstListenDialog.OnListenDialogListener) () -> searchBill(R.string.msg_not_found_order, dsOrder,
                            () -> StaticQueryService.SHP_MOVE_DELI.getMasterByOrder(dtOrder, cdOrder).execute())
            ).setMsg(R.string.msg_working_data_exist_confirm_search_order, dsOrder)
             .setNegativeButton().show();
        } else {
            searchBill(R.string.msg_not_found_order, dsOrder,
                    () -> StaticQueryService.SHP_MOVE_DELI.getMasterByOrder(dtOrder, cdOrder).execute());
        }
    }

    /**
     * Supplies the master lookup that searchBill runs on its background thread; returns null when
     * nothing is found.
     */
    interface OnSearchMasterListener {
        JsonObject searchMaster();
    }

    /**
     * In the background it loads the master and, for each pair of keys present, the work detail
     * and the order detail. On the UI thread, a found master replaces the current work. A missing
     * one either accepts the number as a new waybill or shows notFoundMsgRes.
     */
    private void searchBill(int notFoundMsgRes, String billNumber, OnSearchMasterListener listener) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            JsonObject master;
            JsonArray  orderDetail;
            JsonArray  workDetail;
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                master = listener.searchMaster();
                if (master != null) {
                    String dtBill = Rest.getString(master, "DT_BILL");
                    String cdBill = Rest.getString(master, "CD_BILL");
                    String dtOrder = Rest.getString(master, "DT_ORDER");
                    String cdOrder = Rest.getString(master, "CD_ORDER");
                    // Each detail query runs only when both of its keys are non-empty, so a master
                    // without order keys leaves orderDetail null.
                    if (!StringUtils.isEmpty(dtBill) && !StringUtils.isEmpty(cdBill)) {
                        workDetail = StaticQueryService.SHP_MOVE_DELI.getWorkDetail(dtBill, cdBill).execute();
                    }
                    if (!StringUtils.isEmpty(dtOrder) && !StringUtils.isEmpty(cdOrder)) {
                        orderDetail = StaticQueryService.SHP_MOVE_DELI.getOrderDetail(dtOrder, cdOrder).execute();
                    }
                    return true;
                }
                return false;
            }
            @Override
            protected void onPostExecute(Boolean doExecute) {
                if (doExecute == null) {
                    return;
                }
                if (doExecute) {
                    onCustomerDepartChanged();
                    display(master);
                    // display() has just set the work mode from YN_RFID, so detail from an RFID
                    // master is not loaded into the lists.
                    if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                        if (workDetail != null) {
                            for (JsonElement property : workDetail) {
                                // Each work row becomes a product with an empty Info_Qt_Stock. QTY
                                // is copied only when present, and CD_UID becomes its code.
                                Product<Info_Qt_Stock> product = new Product<>(property);
                                product.INFO = new Info_Qt_Stock();
                                if (property.getAsJsonObject().has("QTY")) {
                                    product.qty = Rest.getInt(property, "QTY");
                                }
                                product.addCode(Rest.getString(property, "CD_UID"));
                                mProductList.add(product);
                            }
                        }
                        if (orderDetail != null) {
                            for (JsonElement property : orderDetail) {
                                // These targets feed the order-mode filter on mProductList.
                                mOrderTargetProductList.add(new Product<>(property));
                            }
                        }
                    }
                    mListView.reDraw();
                    lockWorkingState();
                    if (workDetail != null && workDetail.size() != 0) {
                        mDvBill.setEnabled(false);
                    }
                } else if (mEtBill.isEditEnabled()) {
                    boolean usedBill = StaticQueryService.SHP_MOVE_DELI.isUsedWaybill(billNumber).execute();
                    if (usedBill) {
                        UsToast.show(root, R.string.msg_error_already_used_bill, billNumber);
                    } else {
                        // Order mode keeps the current work and only sets the waybill. Self mode
                        // resets the form first. Any other checked id does nothing.
                        switch (mRgType.getCheckedId()) {
                            case R.id.rb_type_order:
                                mEtBill.setText(billNumber);
                                break;
                            case R.id.rb_type_self:
                                onCustomerDepartChanged();
                                mEtBill.setText(billNumber);
                                break;
                        }
                    }
                } else {
                    // The waybill is locked to current work, so the searched code is only reported
                    // as not found.
                    UsToast.show(root, notFoundMsgRes, billNumber);
                }
            }
        });
    }

    /**
     * Transmitted flag of the loaded master. display() uses it to lock the date and shop button,
     * and onCustomerDepartChanged() clears it.
     */
    boolean mYnTrans;

    /**
     * Order keys and details of the loaded master, null in self mode. save() and delete() use
     * DT_ORDER and CD_ORDER to rewrite or remove the order targets.
     */
    String  DT_START,
            DT_END,
            CD_ORDER,
            DT_ORDER,
            DS_REMARK;

    /**
     * Order mode is chosen only when both DT_ORDER and CD_ORDER are non-null. saveState always
     * writes the DS_ORDER, DT_BILL, CD_BILL and YN_RFID keys, storing JsonNull for null strings,
     * so restored masters pass the isJsonNull checks below.
     */
    private void display(JsonObject master) {
        DT_ORDER  = Rest.getStringIfNotNull(master, "DT_ORDER");
        CD_ORDER  = Rest.getStringIfNotNull(master, "CD_ORDER");
        DS_REMARK  = Rest.getStringIfNotNull(master, "DS_REMARK");
        DT_START   = Rest.getStringIfNotNull(master, "DT_START");
        DT_END     = Rest.getStringIfNotNull(master, "DT_END");

        mRgType.check((DT_ORDER != null) && (CD_ORDER != null) ? R.id.rb_type_order : R.id.rb_type_self);
        if (!master.get("DS_ORDER").isJsonNull()) {
            mEtOrder.setText(Rest.getString(master, "DS_ORDER"));
        }
        if (!master.get("DT_BILL").isJsonNull()) {
            mDvBill.setDate(Rest.getString(master ,"DT_BILL"));
        }
        if (!master.get("CD_BILL").isJsonNull()) {
            mEtBill.setText(Rest.getString(master ,"CD_BILL"));
        }
        // a restored master has no shop entry when no receiving shop was chosen
        if (master.get("CD_SHOP_RECV") != null && !master.get("CD_SHOP_RECV").isJsonNull()) {
            mEtShopRecv.setCDS(Rest.getString(master ,"CD_SHOP_RECV"), Rest.getString(master ,"DS_SHOP_RECV"));
            if (mRgType.getCheckedId() == R.id.rb_type_order) {
                // In order mode, a loaded receiving shop has its search button disabled.
                mEtShopRecv.setButtonEnabled(false);
            }
        }
        if (!master.get("YN_RFID").isJsonNull()) {
            mRgWork.check(Rest.getBool(master , "YN_RFID") ? R.id.rb_work_rfid : R.id.rb_work_barcode);
        }
        // These lines run last, so the date and shop button end up enabled exactly when the master
        // is not transmitted, whatever the earlier lines set.
        mYnTrans = Rest.getBool(master, "YN_TRANS");
        mDvBill.setEnabled(!mYnTrans);
        mEtShopRecv.setButtonEnabled(!mYnTrans);
    }

    // overriding of Save State
    @Override
    protected boolean saveState(JsonObject restoreData) {
        // With no scanned quantity nothing is saved and false is returned, so every restore has
        // quantity and restoreState can lock the header.
        if (mProductList.sizeOfQty() == 0) {
            return false;
        }
        JsonObject restoreMaster = new JsonObject();
        restoreMaster.addProperty("DT_BILL",    mDvBill.getDateText());
        restoreMaster.addProperty("CD_BILL",    mEtBill.getText());
        // The shop is written only when one was chosen, which is why display() checks CD_SHOP_RECV
        // for presence as well as null.
        if (mEtShopRecv.getCDS() != null) {
            restoreMaster.addProperty("CD_SHOP_RECV", mEtShopRecv.getCDS().getCode());
            restoreMaster.addProperty("DS_SHOP_RECV", mEtShopRecv.getCDS().getDisplay());
        }
        restoreMaster.addProperty("DT_ORDER",  DT_ORDER);
        restoreMaster.addProperty("CD_ORDER",  CD_ORDER);
        restoreMaster.addProperty("DS_ORDER",  mEtOrder.getText());
        restoreMaster.addProperty("DS_REMARK", DS_REMARK);
        restoreMaster.addProperty("DT_START",  DT_START);
        restoreMaster.addProperty("DT_END",    DT_END);
        restoreMaster.addProperty("YN_RFID",   mRgWork.getCheckedId() == R.id.rb_work_rfid);
        // YN_TRANS is kept from the transmitted state of the loaded master. display() then uses it to
        // lock or unlock the date and shop button on restore.
        restoreMaster.addProperty("YN_TRANS",  mYnTrans);

        restoreData.add("RESTORE_MASTER", restoreMaster);
        // Both lists are serialized in full, so restoreState can rebuild them before display().
        restoreData.add("RESTORE_DETAIL", mProductList.toJsonArray());
        restoreData.add("RESTORE_ETC", mOrderTargetProductList.toJsonArray());
        return true;
    }

    @Override
    protected void restoreState(JsonObject restoreData) {
        // The lists are restored before display() and reDraw(), so the redrawn list shows the
        // restored rows.
        mProductList.initialize(ProductList.fromJsonArray(restoreData.getAsJsonArray("RESTORE_DETAIL"), Info_Qt_Stock.class));
        mOrderTargetProductList.initialize(ProductList.fromJsonArray(restoreData.getAsJsonArray("RESTORE_ETC"), Info_Null.class));

        JsonObject master = restoreData.getAsJsonObject("RESTORE_MASTER");

        display(master);
        mListView.reDraw();
        lockWorkingState();
    }

    /**
     * Implements Listener
     */
    @Override
    public void onScannerBarcode(String barcode) {
        // For a product code, the first failing check decides the message. In order mode with both
        // the order and the waybill empty, msg_input_order is shown. A code that is not a product
        // is treated as a waybill and searched.
        if (BarcodeSpec.PRODUCT.is(barcode)) {
            Integer msgRes = null;
            if (mRgType.getCheckedId() == R.id.rb_type_order && mEtOrder.getText().isEmpty()) {
                msgRes = R.string.msg_input_order;
            } else if (mEtBill.getText().isEmpty()) {
                msgRes = R.string.msg_input_waybill;
            } else if (mRgWork.getCheckedId() == R.id.rb_work_rfid) {
                msgRes = R.string.msg_rfid_cant_use_at_barcode_work;
            }
            if (msgRes != null) {
                UsToast.show(root, msgRes.intValue());
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
            } else {
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product<Info_Qt_Stock>>() {
                    @Override
                    public Product<Info_Qt_Stock> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        // Adding runs through the list's convert listener and the order filter. A
                        // null product is treated as failure and plays the FAIL sound.
                        return mProductList.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, barcode);
                    }
                    @Override
                    protected void onPostExecute(Product<Info_Qt_Stock> product) {
                        ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                        mEtBarcode.setText("");
                        if (product != null) {
                            // Gives the product an empty stock object before display when the
                            // lookup left INFO null.
                            if (product.INFO == null) {
                                product.INFO = new Info_Qt_Stock();
                            }
                            mListView.displayObject(product);
                            // Selects the row whose tag equals the product code, as set in
                            // displayProduct.
                            mListView.setSelectedAndSmoothScrollTo(row -> Objects.equals(product.get(Product.Field.PRODUCT_CODE), row.getTag()));
                            lockWorkingState();
                        }
                    }
                });
            }
        } else {
            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            confirmSearchBoxNumer(barcode);
        }
    }

    @Override
    public boolean onScannerRfidcode(String rfidcode) {
        // Stops the scanner on any RFID read and reports that RFID cannot be used here; returns
        // false.
        ScannerHelper.Stop();
        UsToast.show(root, R.string.msg_rfid_cant_use_at_barcode_work);
        return false;
    }

    /**
     * Freezes the date, work mode and type once work exists. The waybill is locked only when it
     * has text, so a form with no waybill can still get one. The receiving shop button is not
     * touched here.
     */
    private void lockWorkingState() {
        mDvBill.setEnabled(false);
        mRgWork.setEnabled(false);
        mRgType.setEnabled(false);
        if (!mEtBill.getText().isEmpty()) {
            mEtBill.setEditEnable(false);
        }
    }

    @Override
    public String getBusinessName() {
        // Returns null for the business name.
        return null;
    }

    @Override
    public int getWorkNameRes() {
        return R.string.sub_title_shp_move_delivery;
    }

    @Override
    public boolean useFoldingDet() { return false; }
}
