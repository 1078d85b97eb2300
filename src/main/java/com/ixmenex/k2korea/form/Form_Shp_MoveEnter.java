/*
 * Runs a shop receiving screen for moved stock: the user loads a waybill, counts product barcodes
 * against the expected quantities, and keeps the work in two local SQLite tables, a master and a
 * detail. A waybill number arrives by typing, by the search dialog or as a scanned non-product
 * barcode. It goes through confirmSearchBoxNumer to searchBoxNumer, which resets the form, reads
 * the master, target and saved lines in the background, then fills the header through display and
 * the list, and locks the header. Later product scans add to mProductList, and displayProduct
 * redraws the row and the counters. The save, delete and restore paths share mDtBill and the
 * waybill field's code and display as the record key, and the WaybillWork hooks hand transfer
 * queries to StaticQueryService and Rest.
 */
package com.ixmenex.k2korea.form;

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
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.database.UpdateExecuter;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Qty;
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
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_Barcode_Qty;
import com.ixmenex.k2korea.webservice.model.Info_Sub_Product;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;

/**
 * Besides the form itself, it answers the WaybillWork calls used by the transfer list and the
 * MenuActivity folding callback. State between searches lives in mDtBill, the waybill and shop
 * views, and mProductList.
 */
public class Form_Shp_MoveEnter extends AbstRestoreableSubMenuFragment implements WaybillWork, MenuActivity.OnFoldingListener {

    UsRadioGroup mRgWork;
    UsDateView mDvWork;
    UsEditText mEtWaybill;
    UsEditText mEtShop;
    /**
     * Bill date of the loaded master, set by display and set to null by onCustomerDepartChanged.
     * save, delete and saveState use it as the DT_BILL part of the key, so a search or restore
     * must run before them.
     */
    String mDtBill;

    /**
     * The callback shows the not-a-delivery-product message only when continuousRead is false. It
     * returns false in every case.
     */
    ProductList<Info_Qty> mProductList = new ProductList<>(
            (prods, type, prod, continuousRead) -> {
                if ( !continuousRead ) UsToast.show(root, R.string.msg_is_not_deli_product, prod.get(Product.Field.PRODUCT_CODE));
                return false;
            });

    UsEditText mEtBarcode;
    UsListView mListView;
    UsCountView mCountView;

    /**
     * Header block that onFoldingMst hides and shows.
     */
    ConstraintLayout mClMst;

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The master row for one loaded waybill. When this class inserts, it supplies only
        // DT_WORK, DT_BILL, CD_BILL, CD_WAYBILL, CD_SHOP_DELI and YN_RFID. YN_TRANS starts as 'N'
        // until updateTrans changes it.
        db.execSQL("CREATE TABLE  IF NOT EXISTS SHP_MOVE_ENTER_MST ( CD_COMPANY \t\tTEXT,  CD_DEPART \t\tTEXT,  CD_SHOP \t\tTEXT,  DT_WORK\t\t\tTEXT,  DT_BILL \t\tTEXT,  CD_BILL \t\tTEXT,  CD_WAYBILL \t\tTEXT,  CD_SHOP_DELI \tTEXT,  YN_RFID \t\tTEXT,  YN_TRANS\t\tTEXT DEFAULT 'N',  DS_TRANS \t\tTEXT,  DT_TRANS \t\tTEXT,    CONSTRAINT SHP_MOVE_ENTER_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_SHOP, DT_WORK, DT_BILL, CD_BILL, CD_WAYBILL ))");
        // One row per counted line: NO_LINE holds the product's seq, QT_TARGET the expected
        // quantity and QTY the entered count. NO_LINE is part of the key together with style,
        // color and size, so the same item can sit on several lines.
        db.execSQL("CREATE TABLE  IF NOT EXISTS SHP_MOVE_ENTER_DET ( CD_COMPANY \t\tTEXT,  CD_DEPART \t\tTEXT,  CD_SHOP \t\tTEXT,  DT_WORK\t\t\tTEXT,  DT_BILL \t\tTEXT,  CD_BILL \t\tTEXT,  CD_WAYBILL \t\tTEXT,  NO_LINE \t\tNUMERIC,  CD_STYLE \t\tTEXT,  CD_COLOR \t\tTEXT,  CD_SIZE \t\tTEXT,  CD_UID \t\t\tTEXT,  QT_TARGET \t\tNUMERIC,  QTY\t\t\t\tNUMERIC,    CONSTRAINT SHP_MOVE_ENTER_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_SHOP, DT_WORK, DT_BILL, CD_BILL, CD_WAYBILL, NO_LINE, CD_STYLE, CD_COLOR, CD_SIZE ))");
    }

    @Override
    public JsonObject getTransStatus(String dtFrom, String dtTo) {
        // These WaybillWork hooks only pass the caller's date range, filter or bill key on to the
        // shared SHP_MOVE_ENTER queries.
        return StaticQueryService.SHP_MOVE_ENTER.getTransStatus(dtFrom, dtTo).execute();
    }

    @Override
    public JsonArray getTransList(String dtFrom, String dtTo, Boolean ynTrans) {
        return StaticQueryService.SHP_MOVE_ENTER.getTransList(dtFrom, dtTo, ynTrans).execute();
    }

    @Override
    public SelectExecuter.RetArray getWorkDetail(String dtBill, String cdBill, String cdWaybill) {
        return StaticQueryService.SHP_MOVE_ENTER.getSavedDetail(dtBill, cdBill, cdWaybill);
    }

    @Override
    public int getWorkNameRes() {
        return R.string.sub_title_shp_move_enter;
    }

    @Override
    public String getBusinessName() {
        return null;
    }

    /**
     * Builds the REST call for the collected bills. The call is returned, not run here, so the
     * caller decides when it executes.
     */
    @Override
    public Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> onTrans(List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> transData) {
        return Rest.USUNG_EX.shop_trans_moveEnter(transData);
    }

    @Override
    public DeleteExecuter delete(String dtBill, String cdBill, String cdWaybill) {
        return StaticQueryService.SHP_MOVE_ENTER.delete(dtBill, cdBill, cdWaybill);
    }

    @Override
    public UpdateExecuter updateTrans(boolean ynTrans, String dtTrans, String dsTrans, String dtWork, String cdBill, String cdWaybill) {
        return StaticQueryService.SHP_MOVE_ENTER.updateTrans(ynTrans, dtTrans, dsTrans, dtWork, cdBill, cdWaybill);

    }

    /**
     * Adds a hidden delivering-shop code column and a 250-wide shop name column to the transfer
     * list. onTransAdditionalNewDisplay fills both, and onAdditionalInfo reads the hidden code
     * back.
     */
    @Override
    public void onTransAdditionalInitialize(UsListAdapter adt) {
        adt.addHeader(Header.CD_SHOP_DELI, Properties.build().setVisible(false))
                .addHeader(Header.DS_SHOP_DELI, Properties.build().setWidth(250));
    }

    @Override
    public void onTransAdditionalNewDisplay(Row row, JsonElement json) {
        row.cell(Header.CD_SHOP_DELI).setText(Rest.getString(json, "CD_SHOP_DELI"));
        row.cell(Header.DS_SHOP_DELI).setText(Rest.getString(json, "DS_SHOP_DELI"));
    }

    @Override
    public void onAdditionalInfo(Info_Sub_Product info, Row row) {
        // The delivering-shop code of the transfer row travels in TEMP0 of the product info that
        // is sent.
        info.TEMP0 = row.cell(Header.CD_SHOP_DELI).getText();
    }

    @Override
    public void onFoldingMst(boolean isFolded) {
        mClMst.setVisibility( isFolded ? View.GONE : View.VISIBLE );
    }

    @Override
    public boolean initializeScanner(boolean isResume) {
        // Base setup runs first, then the scanner is set up with the menu option and the project's
        // default filter. Continuous reading and new-tag-only reading are switched on.
        super.initializeScanner(isResume);

        ScannerHelper.Initialize(this,
                getManutype().getOption(),
                ProjectManager.onScannerSettingListener().getDefaultFilter());

        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);

        return true;
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        // For a repeat scan of a barcode already listed, the listener answers true only while that
        // line's count is below its target. With target 3, a count of 2 gives true and a count of
        // 3 gives false.
        mProductList.setOnExistBarcodeAddedListener(prod -> prod.qty < prod.INFO.QTY);
        mProductList.setOnConvertListener(new OnConvertListener<Info_Qty>() {

            @Override
            public Product<Info_Qty> onConvertBarcode(String cdBarcode, JsonObject json, Product<Info_Qty> result) {
                // A converted barcode takes the seq of the line that find returns for the same
                // product code with count below target. Scans of that product therefore land on a
                // line that still has room, and with no such line the result keeps its own seq.
                Product<Info_Qty> targetProd = mProductList.find(
                        prod -> prod.get(Product.Field.PRODUCT_CODE).equals(result.get(Product.Field.PRODUCT_CODE)),
                        prod -> prod.qty < prod.INFO.QTY);

                if ( targetProd != null ) {
                    result.seq = targetProd.seq;
                }

                return result;
            }

            @Override
            public Product<Info_Qty> onConvertRfid(String sRfid, Product<Info_Qty> result) {
                return result;
            }
        });

        // Asks before clearing only when some quantity has been counted. Either way the date goes
        // back to today and onCustomerDepartChanged empties and unlocks the form.
        setBtnTitle( R.id.submenu_btn1, R.string.btn_clear, o -> {
            if ( mProductList.sizeOfQty() != 0 )
            {
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
                    mDvWork.setToday();
                    onCustomerDepartChanged();
                }).setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
            }
            else
            {
                mDvWork.setToday();
                onCustomerDepartChanged();
            }
        });

        setBtnTitle( R.id.submenu_btn2, R.string.btn_save, o -> {
            if ( mProductList.sizeOfQty() == 0 )
                UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
            else
            {
                // save runs off the UI thread. On true the form is reset, so the saved work comes
                // back only by searching the waybill again. On false, save has already shown its
                // own message.
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        return save();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if(result != null && result) {
                            UsToast.show(root, R.string.msg_save_success);
                            onCustomerDepartChanged();
                        }
                    }
                });
            }
        });

        setBtnTitle( R.id.submenu_btn3, R.string.btn_delete, o -> {
            // Delete is offered only when lines have counts. The existence check and the
            // confirmation happen in delete().
            if ( mProductList.sizeOfQty() == 0 )
                UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
            else
                delete();
        });

        setBtnTitle( R.id.submenu_btn4, R.string.btn_close, o -> {
            // The close dialog gets the list and save as a callback, so it can store pending work
            // before closing.
            UsStaticDlg.showConfirmClose(root, mProductList, () -> save());
        });

        View view = inflater.inflate(R.layout.form_shp_move_enter, null, false);

        mClMst = view.findViewById(R.id.form_mst);
        mRgWork = view.findViewById(R.id.rg_work);
        mDvWork = view.findViewById(R.id.dt_work);
        mEtWaybill = view.findViewById(R.id.et_waybill);
        mEtShop = view.findViewById(R.id.et_shop);
        mEtBarcode = view.findViewById(R.id.et_barcode);

        mListView = view.findViewById(R.id.listView);
        mCountView = view.findViewById(R.id.countView);

        mEtWaybill.setAllCaps(true);

        // Manual barcode entry is enabled only while the barcode work mode is checked.
        mRgWork.setOnCheckedChangeListener((radioGroup, i) -> mEtBarcode.setEnabled(i == R.id.rb_work_barcode));

        setScannerStatusView(mCountView);
        // Enter in the barcode field sends the typed text down the same path as a scanned barcode.
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);

        mEtBarcode.setOnButtonClickListener( o -> {
            // getCDS() is null until a waybill is loaded, so barcode search is refused before
            // then. After a pick, the mode is forced to barcode and the header is locked.
            if ( mEtWaybill.getCDS() == null ) {
                UsToast.show(root, R.string.msg_input_waybill);
            } else {
                UsStaticDlg.searchBarcode(root, mListView, Product.Field.PRODUCT_CODE, mProductList, () -> {
                    mRgWork.check(R.id.rb_work_barcode);
                    lockWorkingState();
                });
            }
        });

        mEtWaybill.setOnKeyEnterDownListener( command -> {
            // Enter searches the typed number and then always clears the field. An empty entry
            // only clears it.
            String waybill = mEtWaybill.getText();
            if ( !waybill.isEmpty() )
                confirmSearchBoxNumer(waybill);
            mEtWaybill.setText("");
        });

        mEtWaybill.setOnButtonClickListener(o -> {
            UsStaticDlg.searchBills(root, R.string.dlg_title_waybill, R.string.common_no_waybill_num,
                    R.string.common_dt_enter, true, new UsStaticDlg.OnSearchBillListener() {
                @Override
                public void onInitialize(UsDlgListView dlgView, UsListAdapter adt) {
                    // Columns for the waybill picker: move date shown as year-month-day with
                    // weekday, delivery and inspected quantities, waybill, move code, sending shop
                    // and a product summary. Long-click or the positive button loads the selected
                    // waybill.
                    adt.addHeader(Header.DT_BILL, TextProperties.build(R.string.common_dt_move, 105).setReplace(new TextProperties.OnReplaceListener.YYYY_MM_DD_E()))
                            .addHeader(Header.QT_TARGET, R.string.header_qt_delivery).addHeader(Header.QT, R.string.header_qt_insp)
                            .addHeader(Header.CD_WAYBILL).addHeader(Header.CD_BILL, R.string.common_cd_move)
                            .addHeader(Header.CD_SHOP, R.string.common_send_shop, 180)
                            .addHeader(Header.TEMP1, Properties.build(R.string.common_product_info, 300).setGravity(Gravity.START))
                            .setOnRowLongClickListener(row -> {
                                // The picker closes before loading, so the confirmation about
                                // unsaved work appears over the form itself.
                                dlgView.dismiss();
                                confirmSearchBoxNumer(row.cell(Header.CD_WAYBILL).getText());
                                return true;
                            }).isSelectRow(true).isHaveFooter(true);
                }

                @Override
                public JsonArray onSearchButtonClick(String dtBillFrom, String dtBillTo, String strSearch, String selectedStrSpn) {
                    return StaticQueryService.SHP_MOVE_ENTER.getMasterList(selectedStrSpn, dtBillFrom, dtBillTo, strSearch).execute();
                }

                @Override
                public void onDrawRow(Row row, JsonObject json) {
                    row.cell(Header.DT_BILL).setText(Rest.getString(json, "DT_BILL"));
                    row.cell(Header.CD_WAYBILL).setText(Rest.getString(json, "CD_WAYBILL"));
                    row.cell(Header.CD_BILL).setText(Rest.getString(json, "CD_BILL"));
                    row.cell(Header.CD_SHOP).setText(Rest.getString(json, "DS_SHOP_DELI"));

                    // A QT_STYLE of 0 shows the single style name. Any other value uses the "and
                    // others" text, e.g. style X with QT_STYLE 2 shows X plus the count 2.
                    int qtStyle = Rest.getInt(json, "QT_STYLE");
                    String style = Rest.getString(json, "DS_STYLE");
                    row.cell(Header.TEMP1).setText( qtStyle == 0 ? getString(R.string.msg_single, style) : getString(R.string.msg_single_and_others3, style, qtStyle));

                    row.cell(Header.QT_TARGET).setText(Rest.getString(json, "QT_TARGET"));
                    row.cell(Header.QT).setText(Rest.getString(json, "QTY"));
                }

                @Override
                public void onPositiveBtnClick(Row row) {
                    confirmSearchBoxNumer(row.cell(Header.CD_WAYBILL).getText());
                }
            });
        });

        // The list shows line number, product, delivery quantity, entered quantity and barcode,
        // with a footer and row selection.
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Qty>(mProductList, mCountView) {

            @Override
            public void onInitialize(UsListAdapter adt) {
                adt.addHeader(Header.NO_LINE)
                        .addHeader(Header.CD_PROD)
                        .addHeader(Header.QT_DELI)
                        .addHeader(Header.QT_ENTER)
                        .addHeader(Header.DS_BARCODE)
                        .setOnRowLongClickListener( row -> {
                            // In RFID mode the long-click is not consumed and no editor opens. In
                            // barcode mode the row's entered quantity can be edited against its
                            // delivery quantity.
                            if ( mRgWork.getCheckedId() == R.id.rb_work_rfid )
                                return false;
                            else
                            {
                                UsStaticDlg.modifyRow(root, mProductList, Product.Field.SEQ_PRODUCT_CODE, mListView, row, Header.QT_DELI, Header.QT_ENTER);
                                return true;
                            }
                        })
                        .isHaveFooter(true)
                        .isSelectRow(true);
            }

            @Override
            public void displayProduct(UsListAdapter adt, Product<Info_Qty> prod) {
                // Rows are keyed by SEQ_PRODUCT_CODE through their tag. The first display of a key
                // creates the row with its fixed columns, and later calls only refresh the entered
                // count.
                String seq = prod.get(Product.Field.SEQ_PRODUCT_CODE);
                Row row = adt.row(seq);

                if ( row == null )
                {
                    row = adt.newRow();
                    row.cell(Header.NO_LINE).setText(prod.seq);
                    row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, prod));
                    row.cell(Header.QT_DELI).setIntText(prod.INFO != null ? Integer.valueOf(prod.INFO.QTY) : null);
                    // The first code of the product, CD_UID for loaded lines, is shown as the
                    // barcode.
                    row.cell(Header.DS_BARCODE).setText(prod.getCodes().get(0));
                    row.setTag(seq);
                }

                row.cell(Header.QT_ENTER).setIntText( prod.qty );

                // Both counters are recomputed over the whole list on every display. Success is
                // the sum of counts, and error is the sum of counts above target. Lines (target 2,
                // count 3) and (target 5, count 1) give success 4 and error 1. Every line must
                // have INFO here.
                int totalQty = 0;
                int errorQty = 0;
                for (Product<Info_Qty> p : mProductList)
                {
                    totalQty += p.qty;
                    if ( p.qty > p.INFO.QTY )
                        errorQty += (p.qty - p.INFO.QTY);
                }
                mCountView.setSuccess(totalQty);
                mCountView.setError(errorQty);
            }
        });

        return view;
    }

    @Override
    protected void onCustomerDepartChanged() {
        mRgWork.setEnabled(true);
        mEtWaybill.setEditEnable(true);
        mDvWork.setEnabled(true);
        mEtWaybill.clear();
        mEtShop.setText("");

        mCountView.clear();
        mProductList.clear();
        mListView.reDraw();

        mDtBill = null;
    }

    /**
     * Works in two background steps with the same key that save uses (mDtBill plus the waybill
     * code and display). First it checks that a saved master exists, then after confirmation it
     * deletes. A null result at either step shows nothing.
     */
    private void delete() {

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                return StaticQueryService.SHP_MOVE_ENTER.existSavedMaster(mDtBill, mEtWaybill.getCDS().getCode(), mEtWaybill.getCDS().getDisplay()).execute();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result != null) {
                    if (result) {
                        UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
                            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                                @Override
                                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                    // The delete query's own result is not read, so reaching the
                                    // return counts as success and resets the form.
                                    StaticQueryService.SHP_MOVE_ENTER.delete(mDtBill, mEtWaybill.getCDS().getCode(), mEtWaybill.getCDS().getDisplay()).execute();
                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    if(result != null && result) {
                                        UsToast.show(root, R.string.msg_deleted);
                                        onCustomerDepartChanged();
                                    }
                                }
                            });
                        }).setMsg(R.string.msg_confirm_delete).setNegativeButton().show();
                    } else {
                        UsToast.show(root, R.string.msg_not_saved_work);
                    }
                }
            }
        });

    }

    /**
     * Called off the UI thread by the save button and by the close dialog. It refuses when the
     * master for this key is already transferred. Otherwise it deletes the earlier rows and
     * inserts a fresh master and detail, so saving twice still leaves one copy.
     */
    final boolean save() {

        String dtWork = mDvWork.getDateText();
        // The waybill field's code is stored as CD_BILL and its display as CD_WAYBILL. display
        // sets them back the same way, so the key round-trips.
        String cdCompany = mEtWaybill.getCDS().getCode();
        String cdDepart = mEtWaybill.getCDS().getDisplay();

        if (StaticQueryService.SHP_MOVE_ENTER.existTransedMaster(mDtBill, cdCompany, cdDepart).execute()) {
            UsToast.show(root, R.string.msg_can_not_save_transed_work);
            return false;
        } else {
            // Removing the old rows first keeps the inserts clear of the primary keys of an
            // earlier save.
            StaticQueryService.SHP_MOVE_ENTER.delete(mDtBill, cdCompany, cdDepart).execute();
        }

        StaticQueryService.SHP_MOVE_ENTER.insertMaster(params -> params.newRow()
                .add("DT_WORK", dtWork)
                .add("DT_BILL", mDtBill)
                .add("CD_BILL", cdCompany)
                .add("CD_WAYBILL", cdDepart)
                .add("CD_SHOP_DELI", mEtShop.getCDS().getCode())
                .add("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid)
                .insert())
                .execute();

        StaticQueryService.SHP_MOVE_ENTER.insertDetail(params -> {
            // Detail lines are written only in barcode mode. A save in RFID mode stores only the
            // master.
            if ( mRgWork.getCheckedId() == R.id.rb_work_barcode ) {
                for (Product<Info_Qty> prod : mProductList)
                    params.newRow()
                            .add("DT_WORK", dtWork)
                            .add("DT_BILL", mDtBill)
                            .add("CD_BILL", cdCompany)
                            .add("CD_WAYBILL", cdDepart)
                            .add("NO_LINE", prod.seq)
                            .add("CD_STYLE", prod.style)
                            .add("CD_COLOR", prod.color)
                            .add("CD_SIZE", prod.size)
                            .add("CD_UID", prod.getCodes().get(0))
                            .add("QT_TARGET", prod.INFO.QTY)
                            .add("QTY", prod.qty)
                            .insert();
            }
        }).execute();

        return true;
    }

    final void confirmSearchBoxNumer(String boxNum) {
        // Loading another waybill throws away the counted lines, so it asks first whenever any
        // quantity is counted.
        if ( mProductList.sizeOfQty() > 0 )
            UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> searchBoxNumer(boxNum)).setMsg(R.string.msg_working_data_exist_confirm_search_waybill, boxNum).setNegativeButton().show();
        else
            searchBoxNumer(boxNum);
    }

    private void searchBoxNumer(String boxNum) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            JsonObject jsonMst;
            JsonArray jsonTarget;
            JsonArray jsonSave;

            @Override
            protected void onPreExecute() {
                // The reset runs on the UI thread before the fetch, so the old lines are gone even
                // when the waybill is not found.
                onCustomerDepartChanged();
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // A null master means the number was not found. Target and saved details are read
                // with the master's own DT_BILL, CD_BILL and CD_WAYBILL, not with the typed
                // number.
                jsonMst = StaticQueryService.SHP_MOVE_ENTER.getMaster(boxNum).execute();

                if ( jsonMst != null )
                {
                    String dtBill = Rest.getString(jsonMst, "DT_BILL");
                    String cdBill = Rest.getString(jsonMst, "CD_BILL");
                    String cdWaybill = Rest.getString(jsonMst, "CD_WAYBILL");

                    jsonTarget = StaticQueryService.SHP_MOVE_ENTER.getTargetDetail(dtBill, cdBill, cdWaybill).execute();
                    jsonSave = StaticQueryService.SHP_MOVE_ENTER.getSavedDetail(dtBill, cdBill, cdWaybill).execute();

                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isSearch) {
                if(isSearch != null) {
                    if ( isSearch )
                    {
                        display(jsonMst);

                        // display has already applied the master's YN_RFID, so a master saved in
                        // RFID mode loads no lines.
                        if ( mRgWork.getCheckedId() == R.id.rb_work_barcode )
                        {
                            for(JsonElement element : jsonSave) // 작업 중인 내용 바인딩
                                mProductList.add(parseJson(element));

                            // When there are both saved lines and targets, saved targets are
                            // zeroed, then each target row restores its matching line or adds a
                            // new one. Saved A (count 2) with targets A 3 and B 1 gives A 2/3 plus
                            // B, and a saved line missing from the targets keeps target 0.
                            if ( !mProductList.isEmpty() )
                            {
                                if ( jsonTarget.size() != 0 )
                                {
                                    for (Product<Info_Qty> product : mProductList) { // 대상 자료가 있으면 바인딩된 상품의 대상 수량만 갱신하고, 없는 상품은 추가로 바인딩한다.
                                        product.INFO.QTY = 0;
                                    }
                                    for (JsonElement object : jsonTarget) {
                                        Product<Info_Qty> prod = mProductList.find(Product.Field.SEQ_PRODUCT_CODE, Product.get(Product.Field.SEQ_PRODUCT_CODE, object));
                                        if ( prod != null )
                                            prod.INFO.QTY = Rest.getInt(object, "QT_TARGET");
                                        else
                                            mProductList.add(parseJson(object));
                                    }
                                }
                            }
                            else // 작업 중인 내용이 없으면 대상 자료만 표시
                            {
                                for(JsonElement object : jsonTarget)
                                    mProductList.add(parseJson(object));
                            }
                        }

                        mListView.reDraw();
                        // Locking after a load fixes the key and mode that save and delete will
                        // use.
                        lockWorkingState();
                    }
                    else
                        UsToast.show(root, R.string.msg_not_found_waybill, boxNum);
                }
            }

            // Builds a line from a target or saved row: QT_TARGET becomes INFO.QTY, and QTY sets
            // the count only when that key is present. CD_UID becomes the first code, which
            // displayProduct shows and save writes back.
            private Product<Info_Qty> parseJson(JsonElement json) {
                Product<Info_Qty> prod = new Product<>(json);
                prod.INFO = new Info_Qty();
                prod.INFO.QTY = Rest.getInt(json, "QT_TARGET");

                JsonObject jsonObj = json.getAsJsonObject();
                if ( jsonObj.has("QTY") )
                    prod.qty = Rest.getInt(json, "QTY");

                prod.addCode(Rest.getString(json, "CD_UID"));
                return prod;
            }
        });
    }

    /**
     * Fills the header from a master row. The work date and the mode change only when their values
     * are non-null, so a master with no saved work keeps the current date and mode.
     */
    private void display(JsonObject json) {
        mDtBill = Rest.getString(json, "DT_BILL");

        if ( !json.get("DT_WORK").isJsonNull() )
            mDvWork.setDate(Rest.getString(json, "DT_WORK"));

        mEtWaybill.setCDS(Rest.getString(json, "CD_BILL"), Rest.getString(json, "CD_WAYBILL"));

        if ( !json.get("YN_RFID").isJsonNull() )
            mRgWork.check(Rest.getBool(json, "YN_RFID") ? R.id.rb_work_rfid : R.id.rb_work_barcode );

        mEtShop.setCDS( Rest.getString(json, "CD_SHOP_DELI"), Rest.getString(json, "DS_SHOP_DELI"));
    }

    @Override
    protected boolean saveState(JsonObject json) {
        if ( mProductList.sizeOfQty() == 0 )
            return false;

        JsonObject jsonMst = new JsonObject();
        jsonMst.addProperty("DT_WORK", mDvWork.getDateText());
        jsonMst.addProperty("DT_BILL", mDtBill);
        jsonMst.addProperty("CD_BILL", mEtWaybill.getCDS().getCode());
        jsonMst.addProperty("CD_WAYBILL", mEtWaybill.getCDS().getDisplay());
        jsonMst.addProperty("CD_SHOP_DELI", mEtShop.getCDS().getCode());
        jsonMst.addProperty("DS_SHOP_DELI", mEtShop.getCDS().getDisplay());

        jsonMst.addProperty("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid);
        json.add("RESTORE_MASTER", jsonMst);

        json.add("RESTORE_DETAIL", mProductList.toJsonArray());
        return true;
    }

    @Override
    protected void restoreState(JsonObject json) {
        // The list's content is replaced before display and reDraw, so the redraw shows the
        // restored lines.
        mProductList.initialize(ProductList.fromJsonArray(json.getAsJsonArray("RESTORE_DETAIL"), Info_Qty.class));

        // Because the stored master has the keys display expects, restore reuses the search path
        // for the header and mode, then locks the header as a search does.
        JsonObject jsonMst = json.getAsJsonObject("RESTORE_MASTER");
        display(jsonMst);

        mListView.reDraw();
        lockWorkingState();
    }

    @Override
    public void onScannerBarcode(String cdBarcode) {
        // A code that does not parse as a product barcode is treated as a waybill number, beeped
        // and searched. A product barcode counts only once a waybill is loaded, which is shown by
        // the waybill field being locked.
        BarcodeSpec spec = BarcodeSpec.parse(cdBarcode, BarcodeSpec.PRODUCT);
        if ( spec == null ) {
            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            confirmSearchBoxNumer(cdBarcode);
        } else {
            switch (spec) {
                case PRODUCT:
                    if ( mEtWaybill.isEditEnabled() )  // 운송장이 조회되지 않았으면 운송장 입력이 아직 가능한 상태이다.
                    {
                        UsToast.show(root, R.string.msg_input_waybill);
                        break;
                    }

                    UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product>() {

                        @Override
                        protected void onPreExecute() {
                            // The entry field is emptied before the lookup, for typed and scanned
                            // codes alike.
                            mEtBarcode.setText("");
                        }

                        @Override
                        public Product doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                            // The add runs off the UI thread. A null result means the barcode was
                            // not accepted and plays the fail sound.
                            return mProductList.add(Product.Type.BARCODE, Product.Field.SEQ_PRODUCT_CODE, cdBarcode);
                        }

                        @Override
                        protected void onPostExecute(Product result) {
                            ScannerHelper.playSound(result != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);

                            if(result != null) {
                                // A barcode that matched no loaded line has no INFO. An empty
                                // Info_Qty keeps the totals loop in displayProduct from reading
                                // null.
                                if ( result.INFO == null )
                                    result.INFO = new Info_Qty();

                                mListView.displayObject(result);
                                // Matches the row tag set by displayProduct, so the view selects
                                // and scrolls to the line just counted.
                                mListView.setSelectedAndSmoothScrollTo(row ->  Objects.equals(result.get(Product.Field.SEQ_PRODUCT_CODE), row.getTag()));
                                lockWorkingState();
                            }
                        }
                    });

                    break;
            }
        }
    }

    @Override
    public boolean onScannerRfidcode(String rfidCode) {
        // RFID reads are not accepted on this barcode screen: the scanner stops and a message is
        // shown.
        ScannerHelper.Stop();
        UsToast.show(root, R.string.msg_rfid_cant_use_at_barcode_work);
        return false;
    }

    @Override
    public boolean useFoldingDet() {
        return false;
    }

    /**
     * Locks the mode, waybill and date once a waybill is loaded or a line is counted, so the key
     * and mode stay matched to the lines. onCustomerDepartChanged undoes this, and
     * onScannerBarcode checks the waybill lock.
     */
    private void lockWorkingState() {
        mRgWork.setEnabled(false);
        mEtWaybill.setEditEnable(false);
        mDvWork.setEnabled(false);
    }
}
