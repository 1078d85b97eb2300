/*
 * Registers shop sales and returns on a handheld device. Scanned product barcodes and RFID tags
 * are collected into mProductList, shown in mListView, and saved as one local bill in the
 * SHOP_SALE_REGIST_MST and SHOP_SALE_REGIST_DET tables. settingBill loads either a new local
 * sequence bill or an existing saved one. onScannerBarcode and onScannerRfidcode add items to it.
 * save and delete rewrite the local rows, then onCustomerDepartChanged resets the form. The
 * transfer callbacks list local or server bills, send unsent bills with their grouped detail lines
 * to the shop REST service, cancel sent ones, and record each outcome back into the local tables
 * through updateTrans.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductConvertException;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.ExceptionHandleable;
import com.ixmenex.common.form.OnlineCheckableLocalWork;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.StyleColorSize;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsImageButton;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.SaleBill;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Fragment whose view fields are bound by the ViewById ids below. It also acts as the local-work
 * transfer handler, the camera scan listener and the exception handler for the SHOP_SALE_REGIST
 * business.
 */
@LayoutById(R.layout.form_newshp_sale_regist)
public class Form_New_Shop_Sale_Regist extends AbstAnnotationSubMenuFragment implements OnlineCheckableLocalWork, MenuActivity.OnCameraBarcodeScanListener, ExceptionHandleable{

    @ViewById(R.id.dv_bill)
    private UsDateView mDvBill;
    /**
     * Holds the bill code and its display text as a CDS. Typing is disabled in onAfterViews, so
     * the value changes only through settingBill, the lookup popup or a reset.
     */
    @ViewById(R.id.et_bill)
    private UsEditText mEtBill;
    @ViewById(R.id.rg_type)
    private UsRadioGroup mRgType;
    @ViewById(R.id.rg_work)
    private UsRadioGroup mRgWork;
    @ViewById(R.id.cb_group)
    private CheckBox mCbGroup;
    @ViewById(R.id.et_note)
    private UsEditText mEtNote;
    @ViewById(R.id.et_customerPhone)
    private UsEditText mEtCustomerPhone;
    /**
     * Shared by the scanner status display and the product list adapter, so both show the same
     * running count.
     */
    @ViewById(R.id.countView)
    private UsCountView mCountView;
    /**
     * Manual entry field. Enter, or a pick from the search popup, feeds the code into
     * onScannerBarcode the same way a hardware scan does.
     */
    @ViewById(R.id.et_barcode)
    private UsEditText mEtBarcode;
    @ViewById(R.id.btn_barcode)
    private UsImageButton mBtnBarcode;
    @ViewById(R.id.listView)
    private UsListView mListView;
    /**
     * Together with the color and size fields, shows the current target lock. A non-empty style
     * text alone also switches onScannerBarcode into counting mode.
     */
    @ViewById(R.id.et_search_style)
    private UsEditText mEtStyle;
    @ViewById(R.id.et_search_color)
    private UsEditText mEtColor;
    @ViewById(R.id.et_search_size)
    private UsEditText mEtSize;

    /**
     * Style, color and size that the current bill is locked to. When null, the validator in
     * onAfterViews accepts any product. It is set by the first product scan, or when a loaded bill
     * holds a single product code.
     */
    private StyleColorSize mTargetScs;
    /**
     * Kept as fields so settingBill can disable saving for a bill that has already been sent.
     */
    private Button mBtnSave, mBtnDelete;
    /**
     * Scanned items. A product whose INFO.CODES is empty is a barcode-counted line with a free
     * quantity. Otherwise each of its codes is one RFID tag, saved as its own detail line with
     * quantity 1.
     */
    private ProductList<Info_Codes> mProductList = new ProductList<>();

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // One master row per bill. YN_TRANS starts as 'N' and is switched by updateTrans after a
        // send or cancel. onDeleteLocalOldDatas and the transfer lists filter on it.
        db.execSQL("CREATE TABLE IF NOT EXISTS SHOP_SALE_REGIST_MST (" +
                "  CD_COMPANY      TEXT NOT NULL," +
                "  CD_DEPART       TEXT NOT NULL," +
                "  CD_CUSTOMER \tTEXT NOT NULL," +
                "  DS_MACHINE      TEXT NOT NULL," +
                "  DT_BILL         TEXT NOT NULL," +
                "  CD_BILL         TEXT NOT NULL," +
                "  TP_SALE         TEXT NOT NULL," +
                "  YN_GROUP        TEXT NOT NULL DEFAULT 'Y'," +
                "  DS_PHONE        TEXT          ," +
                "  DS_NOTE         TEXT          ," +
                "  YN_RFID         TEXT NOT NULL DEFAULT 'Y'," +
                "  YN_TRANS        TEXT NOT NULL DEFAULT 'N'," +
                "  DT_TRANS        TEXT ," +
                "  DS_TRANS        TEXT ," +
                "  CD_USER         TEXT NOT NULL," +
                "  " +
                "  CONSTRAINT SHOP_SALE_REGIST_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, CD_USER )" +
                " )");
        // Detail lines per bill. NO_LINE is part of the primary key, so save numbers every line;
        // this lets two tags of the same style, color and size form distinct rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS SHOP_SALE_REGIST_DET (" +
                "  CD_COMPANY      TEXT NOT NULL," +
                "  CD_DEPART       TEXT NOT NULL," +
                "  CD_CUSTOMER \tTEXT NOT NULL," +
                "  DT_BILL         TEXT NOT NULL," +
                "  CD_BILL         TEXT NOT NULL," +
                "  CD_STYLE        TEXT NOT NULL," +
                "  CD_COLOR        TEXT NOT NULL," +
                "  CD_SIZE         TEXT NOT NULL," +
                "  CD_UID          TEXT ," +
                "           QTY\t\t\t\tNUMERIC," +
                "         NO_LINE         TEXT," +
                "            CD_USER         TEXT NOT NULL," +
                "  " +
                "  CONSTRAINT SHOP_SALE_REGIST_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, DT_BILL, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE, NO_LINE, CD_USER )" +
                " )");
    }

    /**
     * Migrates only the master table; the detail table is left as created. The cases fall through,
     * so an oldVersion of 1 runs the 0–2 block and then the 3 block, ending with the current
     * master layout that includes DS_NOTE.
     */
    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch(oldVersion){
            // Renames the old table, creates a master without DS_NOTE, copies the rows across,
            // then drops the renamed copy. YN_GROUP is not in the copied column list, so every
            // copied row gets its default 'Y'.
            case 0 : case 1: case 2:
                //alter Table Name
                db.execSQL("ALTER TABLE SHOP_SALE_REGIST_MST RENAME TO EX_SHOP_SALE_REGIST_MST");

                //MST Create
                db.execSQL("CREATE TABLE  IF NOT EXISTS SHOP_SALE_REGIST_MST (" +
                        "  CD_COMPANY      TEXT NOT NULL," +
                        "  CD_DEPART       TEXT NOT NULL," +
                        "  CD_CUSTOMER \tTEXT NOT NULL," +
                        "  DS_MACHINE      TEXT NOT NULL," +
                        "  DT_BILL         TEXT NOT NULL," +
                        "  CD_BILL         TEXT NOT NULL," +
                        "  TP_SALE         TEXT NOT NULL," +
                        "  YN_GROUP        TEXT NOT NULL DEFAULT 'Y'," +
                        "  DS_PHONE        TEXT          ," +
                        "  YN_RFID         TEXT NOT NULL DEFAULT 'Y'," +
                        "  YN_TRANS        TEXT NOT NULL DEFAULT 'N'," +
                        "  DT_TRANS        TEXT ," +
                        "  DS_TRANS        TEXT ," +
                        "  CD_USER         TEXT NOT NULL," +
                        "  " +
                        "  CONSTRAINT SHOP_SALE_REGIST_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, CD_USER )" +
                        " )");

                //Data Insert
                db.execSQL("INSERT INTO SHOP_SALE_REGIST_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, TP_SALE, DS_PHONE, YN_RFID, YN_TRANS, DT_TRANS, DS_TRANS, CD_USER) SELECT " +
                        "CD_COMPANY, CD_DEPART, CD_CUSTOMER, DS_MACHINE, DT_BILL , CD_BILL      , TP_SALE   , DS_PHONE   , YN_RFID   , YN_TRANS, DT_TRANS, DS_TRANS, CD_USER" +
                        " FROM EX_SHOP_SALE_REGIST_MST");

                //DRP Table
                db.execSQL("DROP TABLE EX_SHOP_SALE_REGIST_MST ");
            // Repeats the rename-copy-drop cycle to add DS_NOTE, filling it with an empty string
            // for existing rows. YN_GROUP again falls back to its default 'Y'.
            case 3:
                //alter Table Name
                db.execSQL("ALTER TABLE SHOP_SALE_REGIST_MST RENAME TO EX_SHOP_SALE_REGIST_MST");

                //MST Create
                db.execSQL("CREATE TABLE  IF NOT EXISTS SHOP_SALE_REGIST_MST (" +
                        "  CD_COMPANY      TEXT NOT NULL," +
                        "  CD_DEPART       TEXT NOT NULL," +
                        "  CD_CUSTOMER \tTEXT NOT NULL," +
                        "  DS_MACHINE      TEXT NOT NULL," +
                        "  DT_BILL         TEXT NOT NULL," +
                        "  CD_BILL         TEXT NOT NULL," +
                        "  TP_SALE         TEXT NOT NULL," +
                        "  YN_GROUP        TEXT NOT NULL DEFAULT 'Y'," +
                        "  DS_PHONE        TEXT          ," +
                        "  DS_NOTE         TEXT          ," +
                        "  YN_RFID         TEXT NOT NULL DEFAULT 'Y'," +
                        "  YN_TRANS        TEXT NOT NULL DEFAULT 'N'," +
                        "  DT_TRANS        TEXT ," +
                        "  DS_TRANS        TEXT ," +
                        "  CD_USER         TEXT NOT NULL," +
                        "  " +
                        "  CONSTRAINT SHOP_SALE_REGIST_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, CD_USER )" +
                        " )");

                //Data Insert
                db.execSQL("INSERT INTO SHOP_SALE_REGIST_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, TP_SALE, DS_PHONE, DS_NOTE, YN_RFID, YN_TRANS, DT_TRANS, DS_TRANS, CD_USER) SELECT " +
                        "CD_COMPANY, CD_DEPART, CD_CUSTOMER, DS_MACHINE, DT_BILL , CD_BILL      , TP_SALE   , DS_PHONE   , '', YN_RFID   , YN_TRANS, DT_TRANS, DS_TRANS, CD_USER" +
                        " FROM EX_SHOP_SALE_REGIST_MST");

                //DRP Table
                db.execSQL("DROP TABLE EX_SHOP_SALE_REGIST_MST ");
        }
    }

    /**
     * Purges bills dated on or before date, filtered by the transfer flag, and then writes an
     * entry to LOCAL_WORK_DELETE_LOG naming both tables.
     */
    @Override
    public void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String date, Boolean isTrans) {
        // null: all, true: sent only, false: unsent only
        String transOption;
        // '%' makes the LIKE filter on YN_TRANS match every value, so a null isTrans removes sent
        // and unsent bills alike.
        if(isTrans == null){
            transOption = "%";
        }else if(isTrans){
            transOption = "Y";
        }else{
            transOption = "N";
        }
        //Detail
        db.execSQL("DELETE FROM SHOP_SALE_REGIST_DET " +
                "       WHERE CD_BILL IN ( " +
                "                         SELECT CD_BILL " +
                "                            FROM SHOP_SALE_REGIST_MST " +
                "                          WHERE YN_TRANS LIKE '" + transOption + "' " +
                "                             AND DT_BILL <= '" + date + "'" +
                "                           )" +
                "           AND DT_BILL <= '" + date + "' ");
        //Master
        db.execSQL("DELETE FROM SHOP_SALE_REGIST_MST " +
                "       WHERE YN_TRANS LIKE '" + transOption + "'" +
                "            AND DT_BILL <= '" + date + "' ");

        db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES ('" + date + "', 'SHOP_SALE_REGIST_MST | SHOP_SALE_REGIST_DET', CURRENT_TIMESTAMP)");
    }

    @Override
    public boolean onTransRequestDeleteLocal(Context context, UsList<Row> rows) throws IOException {
        // Removes each listed bill from both local tables by its date and code. The method then
        // reports success unconditionally.
        for(Row row : rows){
            StaticQueryService.NEWSHP_SALE_REGIST.delete(
                    row.cell(Header.DT_BILL).getText(),
                    row.cell(Header.CD_BILL).getText()
            ).execute();
        }
        return true;
    }

    @Override
    public boolean onTransRequestCancelOnline(Context context, final UsList<Row> rows) throws IOException {
        // Each selected row becomes a date-and-code bill for the server's delete-bill request.
        List<Bill<String>> cancelBills = rows.select(row ->
                new Bill<>(row.cell(Header.DT_BILL).getText(), row.cell(Header.CD_BILL).getText()));

        Response<List<Bill<Info_Apply>>> response = Rest.USUNG_SHOP.shp_sale_postDeleteBillList(cancelBills).execute();

        // A non-successful HTTP response returns false without touching any local data.
        if(response.isSuccessful()){
            boolean isFailed = false;
            for(Bill<Info_Apply> bill : response.body()){
                // A bill the server cancelled is marked unsent locally, with an empty transfer
                // date and the server message, so it shows up again among unsent bills.
                if(bill.INFO.YN_APPLY){
                    StaticQueryService.NEWSHP_SALE_REGIST.updateTrans(
                            false,
                            "",
                            bill.INFO.DS_MSG,
                            bill.DT_BILL,
                            bill.CD_BILL
                    ).execute();
                }else{
                    isFailed = true;
                }
            }

            // When any bill was refused, a dialog lists every returned bill with a green or red
            // row and the method returns false. If all were cancelled, it returns true with no
            // dialog.
            if(isFailed){
                UsDlgListView.build(context, (dialog, lv)->{
                    lv.setAdapter(a -> a.addHeader(DefHeader.DT_BILL, R.string.common_dt_sale)
                            .addHeader(DefHeader.CD_BILL, R.string.common_cd_salebill)
                            .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                    );

                    for(Bill<Info_Apply> bill : response.body()) {
                        Row row = lv.newRow();
                        row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                        row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                        row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG);
                        if (bill.INFO.YN_APPLY){
                            row.setSuccessBackgroundColor();
                        }else{
                            row.setErrorBackgroundColor();
                        }
                    }
                }).setTitle(R.string.dlg_title_delete_result)
                        .removeNegativeButton()
                        .show();

                return false;
            }else{
                return true;
            }
        }else{
            return false;
        }
    }

    @Override
    public JsonObject getTransStatus(String from_date, String to_date) {
        return StaticQueryService.NEWSHP_SALE_REGIST.getTransStatus(from_date, to_date).execute();
    }

    /**
     * Fills the transfer popup from the server when isTrans is true, and from the local tables
     * otherwise. Both paths fill the same visible columns, with CD_WAYBILL repeating the bill
     * code.
     */
    @Override
    public boolean onTransPopupRequestReDraw(Context context, UsListView lv, String dt_from, String dt_to, Boolean isTrans) throws IOException {
        if(isTrans){
            // Server rows are always shown as sent and get an empty DS_TRANS. They carry no phone
            // or note, so the hidden TEMP1 and TEMP2 cells stay unset.
            Response<List<SaleBill>> response = Rest.USUNG_SHOP.shp_sale_getTransList(dt_from, dt_to).execute();

            if(!response.isSuccessful()){
                return false;
            }

            for(SaleBill sale : response.body()){
                Row row = lv.newRow();
                row.cell(DefHeader.YN_TRANS).setText("Y");
                row.cell(Header.DT_BILL).setText(sale.DT_BILL);
                row.cell(Header.CD_BILL).setText(sale.CD_BILL);
                row.cell(Header.CD_WAYBILL).setText(sale.CD_BILL);
                row.cell(Header.TP_SALE).setText(sale.TP_SALE);
                row.cell(Header.TP_GROUP).setText(sale.TP_GROUP);
                row.cell(Header.TP_PRODUCT).setText(sale.YN_RFID);
                row.cell(Header.QT).setIntText(sale.QTY);
                row.cell(Header.DT_TRANS).setText(sale.DT_TRANS);
                row.cell(Header.DS_TRANS).setText("");
            }
        }else{
            // Local rows keep the phone in TEMP1 and the note in TEMP2. This lets
            // onTransSendButtonClicked send them without another query.
            JsonArray trans_saleList = StaticQueryService.NEWSHP_SALE_REGIST.getTransList(dt_from, dt_to, isTrans).execute();
            for(JsonElement sale : trans_saleList){
                Row row = lv.newRow();
                row.cell(DefHeader.YN_TRANS).setText(sale, "YN_TRANS");
                row.cell(Header.DT_BILL).setText(sale, "DT_BILL");
                row.cell(Header.CD_BILL).setText(sale, "CD_BILL");
                row.cell(Header.CD_WAYBILL).setText(sale, "CD_BILL");
                row.cell(Header.TP_SALE).setText(sale, "TP_SALE");
                row.cell(Header.TP_GROUP).setText(sale, "YN_GROUP");
                row.cell(Header.TP_PRODUCT).setText(sale, "YN_RFID");
                row.cell(Header.QT).setText(sale, "QTY");
                row.cell(Header.DT_TRANS).setText("");
                row.cell(Header.DS_TRANS).setText(sale, "DS_TRANS");
                row.cell(Header.TEMP1).setText(sale, "DS_PHONE");
                row.cell(Header.TEMP2).setText(sale, "DS_NOTE");
            }
        }
        return true;
    }

    @Override
    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter a) {
        // Column order is: the check box and sent flag; the shared bill columns from
        // onInitializePopupListAdapter; then transfer date, transfer message and the two hidden
        // columns holding phone and note.
        a.addHeader(Header.CHECK)
                .addHeader(DefHeader.YN_TRANS);

        onInitializePopupListAdapter(context, a)
                .addHeader(Header.DT_TRANS)
                .addHeader(Header.DS_TRANS)
                .addHeader(Header.TEMP1, Properties.build().setVisible(false))
                .addHeader(Header.TEMP2, Properties.build().setVisible(false));
    }

    @Override
    public boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException {
        // One bill per selected row. Each bill's INFO lists Sscs groups, and each group's INFO
        // holds a summed QTY plus the RFID tags in LIST.
        List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> saleBills = new ArrayList<>();

        for(Row row : rows){
            String dt_bill = row.cell(Header.DT_BILL).getText();
            String cd_bill = row.cell(Header.CD_BILL).getText();

            Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>> saleBill = new Bill<>(new UsList<>());
            saleBill.DT_BILL = dt_bill;
            saleBill.CD_BILL = cd_bill;
            // The sale type is sent as '1' when the TP_SALE cell text equals "판매", and as '2' for
            // anything else. onExceptionAction uses the same mapping.
            saleBill.TP_BILL = row.cell(Header.TP_SALE).getText().equals("판매") ? "1" : "2";
            saleBill.YN_RFID = row.cell(Header.TP_PRODUCT).getAsBool();
            // TEMP1 carries the phone, TEMP2 the group flag and TEMP0 the note, read from the
            // hidden columns filled by onTransPopupRequestReDraw.
            saleBill.TEMP1 = row.cell(Header.TEMP1).getText();
            saleBill.TEMP2 = row.cell(Header.TP_GROUP).getText();
            saleBill.TEMP0 = row.cell(Header.TEMP2).getText();

            // The detail lines come from the local table at send time, not from the popup, so the
            // row only supplies the bill key and header values.
            JsonArray saleBillDetail = StaticQueryService.NEWSHP_SALE_REGIST.getDetail(saleBill.DT_BILL, saleBill.CD_BILL).execute();

            for(JsonElement detail : saleBillDetail){
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> scs = new Sscs<>(detail);
                // A final copy is needed because scs may be reassigned to an existing group below,
                // and the lambda can only capture an effectively final variable.
                final Sscs<Info_ListQty<Uid<Info_QtyTarget>>> detailScs = scs;
                // Detail lines with equal SEQ, style, color and size merge into one group. For
                // example, two lines of the same item with tags u1 and u2 and QTY 1 each produce
                // one group with QTY 2 and LIST [u1, u2].
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> group = saleBill.INFO.get((Function.P1<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>, Boolean>) t ->
                        StringUtils.equals(t.SEQ, detailScs.SEQ) &&
                                StringUtils.equals(t.CD_STYLE, detailScs.CD_STYLE) &&
                                StringUtils.equals(t.CD_COLOR, detailScs.CD_COLOR) &&
                                StringUtils.equals(t.CD_SIZE, detailScs.CD_SIZE));
                // The first line of a group gets a fresh Info_ListQty and is appended to the bill.
                // Later lines accumulate into that same object.
                if(group == null) {
                    scs.INFO = new Info_ListQty<>();
                    saleBill.INFO.add(scs);
                }else{
                    scs = group;
                }

                int qty = Rest.getInt(detail, "QTY");
                scs.INFO.QTY += qty;

                String rfidCode = DefRest.getString(detail, "CD_UID");
                // Barcode lines without CD_UID only add quantity. Tag lines also add a Uid entry
                // carrying their own quantity target info.
                if(!StringUtils.isEmpty(rfidCode)){
                    Uid<Info_QtyTarget> uid = new Uid<>(detail, new Info_QtyTarget(detail));
                    scs.INFO.LIST.add(uid);
                }
            }
            saleBills.add(saleBill);
        }

        Response<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> response = Rest.USUNG_SHOP.shp_sale_postTrans(saleBills).execute();

        if(response.isSuccessful()){
            //결과반영
            boolean isFailed = false;
            for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : response.body()){
                // Each result is matched back to its popup row by both bill date and bill code,
                // since the result order is not relied on.
                Row successRow = rows.row(row -> bill.DT_BILL.equals(row.cell(Header.DT_BILL).getText()) &&
                        bill.CD_BILL.equals(row.cell(Header.CD_BILL).getText()));

                // A sent bill gets a green row, is unchecked and locked against reselection, shows
                // the server's transfer date, and is recorded locally as sent.
                if(bill.INFO.YN_APPLY){
                    successRow.setSuccessBackgroundColor();

                    successRow.cell(Header.CHECK).setText("F");
                    successRow.cell(Header.CHECK).getProperties().setEnable(false);
                    successRow.cell(DefHeader.YN_TRANS).setText("Y");
                    successRow.cell(Header.DT_TRANS).setText(bill.DT_TRANS);

                    StaticQueryService.NEWSHP_SALE_REGIST.updateTrans(
                            true,
                            bill.DT_TRANS,
                            bill.INFO.DS_REMARK,
                            bill.DT_BILL,
                            bill.CD_BILL
                    ).execute();
                }else{
                    // A refused bill stays selectable, is colored red, and is recorded locally as
                    // unsent with the server remark. This also sets isFailed for the dialog below.
                    successRow.setErrorBackgroundColor();
                    isFailed = true;

                    StaticQueryService.NEWSHP_SALE_REGIST.updateTrans(
                            false,
                            "",
                            bill.INFO.DS_REMARK,
                            bill.DT_BILL,
                            bill.CD_BILL
                    ).execute();
                }
                // The server remark is shown whether the bill succeeded or failed.
                successRow.cell(Header.DS_TRANS).setText(bill.INFO.DS_REMARK);
            }

            // On any failure, a result dialog shows the bills on top and, for the selected bill,
            // its per-product remarks in a bottom list. The method then falls through to return
            // false.
            if(isFailed){
                UsDlgListView.build(context, (dialog, lv)->{
                    UsListView productList = dialog.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
                    // The bottom list gets weight 1 with zero height, so it takes the dialog space
                    // left over by the bill list.
                    productList.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)));
                    productList.setAdapter(a -> a.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                            .addHeader(DefHeader.CD_PROD)
                    );

                    lv.setAdapter(a -> a.addHeader(DefHeader.DT_BILL, R.string.common_dt_sale)
                            .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_cd_salebill))
                            .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(context)))
                            .addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
                            .setOnRowSelctedChangeListener((before, after) -> {
                                // Each selection clears and rebuilds the bottom list from the
                                // response bill stored in the selected row's tag.
                                productList.clear();
                                for(Ds_Product<Info_Remark> ds_product : ((Bill<Info_TransProducts<Ds_Product<Info_Remark>>>) after.getTag()).INFO.PRODUCTS){
                                    Row product_row  = productList.newRow();
                                    product_row.cell(DefHeader.DS_REMARK).setText(((Info_Remark) ds_product.INFO).DS_REMARK);
                                    product_row.cell(DefHeader.CD_PROD).setText(ds_product.DS_PRODUCT);
                                }
                                productList.notifyDataSetChanged();
                            }).isSelectRow(true));

                    for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : response.body()) {
                        Row row = lv.newRow();
                        row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                        row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                        row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID);
                        row.cell(DefHeader.DS_TRANS).setText(bill.INFO.DS_REMARK);
                        // The tag is what the selection listener above casts back to read the
                        // bill's PRODUCTS.
                        row.setTag(bill);
                        if (bill.INFO.YN_APPLY){
                            row.setSuccessBackgroundColor();
                        }else{
                            row.setErrorBackgroundColor();
                        }
                    }
                    lv.notifyDataSetChanged();
                }).setTitle(R.string.dlg_title_trans_result)
                        .removeNegativeButton()
                        .show();
            }else{
                // Returns true only when every bill in the response was applied.
                return true;
            }
        }else{
            // An HTTP error shows the raw error body in a dialog and returns false.
            UsDlgSimple.build(context)
                    .setMsg(response.errorBody().string())
                    .show();
            return false;
        }
        return false;
    }

    @Override
    public void onExceptionAction(Context context, Object data) {
        if(data instanceof RowList){
            UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    List<Bill<String>> check_saleBills = new ArrayList<>();

                    RowList rows = (RowList) data;

                    for(Row row : rows){
                        String dt_bill = row.cell(Header.DT_BILL).getText();
                        String cd_bill = row.cell(Header.CD_BILL).getText();
                        // The sale type goes to the check in TEMP0, using the same "판매" to '1',
                        // else '2' mapping as the send.
                        String tp_sale = row.cell(Header.TP_SALE).getText().equals("판매") ? "1" : "2";

                        Bill<String> check_bill = new Bill<>(dt_bill, cd_bill);
                        check_bill.TEMP0 = tp_sale;

                        check_saleBills.add(check_bill);
                    }

                    Response<List<Bill<Info_Apply>>> response = Rest.USUNG_SHOP.shp_sale_transCheck(check_saleBills).execute();

                    if (response.isSuccessful()) {
                        int i=0;
                        for (Bill<Info_Apply> bill : response.body()) {
                            // TEMP1 equal to "Y" means the server reports the bill as held. The
                            // bill is then recorded locally as sent, with the server transfer date
                            // and a fixed remark, and counted.
                            if(StringUtils.equals(bill.TEMP1, "Y")) {
                                StaticQueryService.NEWSHP_SALE_REGIST.updateTrans(
                                        true,
                                        bill.DT_TRANS,
                                        "서버응답 없음으로 인한 전송완료",
                                        bill.DT_BILL,
                                        bill.CD_BILL
                                ).execute();
                                i++;
                            }
                        }

                        // True only when at least one bill was updated, which is what triggers the
                        // success toast.
                        return i != 0;
                    }else{
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if(result){
                        UsToast.show(context, R.string.msg_trans_success);
                    }
                }
            });
        }
    }

    @Override
    protected void onAfterViews(View v) {
        // When a target lock is set, the product list accepts only products whose style, color and
        // size all equal it. Without a lock, every product passes.
        mProductList.addValidater((list, type, product, continuousRead)->{
            if(mTargetScs != null){
                return StringUtils.equals(mTargetScs.CD_STYLE, product.style) &&
                        StringUtils.equals(mTargetScs.CD_COLOR, product.color) &&
                        StringUtils.equals(mTargetScs.CD_SIZE, product.size);
            }else{
                return true;
            }
        });

        //setting BottomButton
        setBottomButton(R.string.btn_clear, (view)->{
            // With nothing scanned the form is reset at once; otherwise the user must first
            // confirm clearing the scanned items.
            if(mProductList.size() == 0){
                onCustomerDepartChanged();
            }else {
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) ()-> onCustomerDepartChanged())
                        .setMsg(R.string.msg_confirm_clear)
                        .setNegativeButton()
                        .show();
            }
        });
        mBtnSave = setBottomButton(R.string.btn_save, (view)->{
            // Saving or deleting with an empty list only shows a toast, so no empty bill is
            // written.
            if(mListView.rows().size() == 0){
                UsToast.show(root, R.string.msg_no_work);
            }else {
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> save())
                        .setMsg(R.string.msg_confirm_save)
                        .setNegativeButton()
                        .show();
            }
        });
        mBtnDelete = setBottomButton(R.string.btn_delete, (view)->{
            if(mListView.rows().size() == 0){
                UsToast.show(root, R.string.msg_no_work);
            }else {
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> delete())
                        .setMsg(R.string.msg_confirm_delete)
                        .setNegativeButton()
                        .show();
            }
        });
        setBottomButton(R.string.btn_close, (view)->{
            // Closing asks for confirmation only when the list still has rows.
            if(mListView.getCount() > 0){
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) ()->root.replaceInitFragment())
                        .setMsg(R.string.msg_confirm_close)
                        .setNegativeButton()
                        .show();
            }else{
                root.replaceInitFragment();
            }
        });


        //setting View
        mRgType.setOnCheckedChangeListener((group, checkedId)->{
            // Switches the date caption between return date and sale date to follow the chosen
            // type.
            switch(checkedId){
                case R.id.rb_type_return:
                    mDvBill.setTitle(R.string.common_dt_return);
                    break;
                case R.id.rb_type_sale:
                    mDvBill.setTitle(R.string.common_dt_sale);
                    break;
            }
        });
        mRgWork.setVisibility(View.GONE);
        // The phone field accepts digits only, capped at four characters. save() checks the same
        // limit again.
        mEtCustomerPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtCustomerPhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
        setScannerStatusView(mCountView);
        // The bill code is never typed. It is set by settingBill or picked through the popup
        // opened by the field's button.
        mEtBill.setEditEnable(false);
        mEtBill.setOnButtonClickListener((view)-> onBillBtnClick(view));
        // onCustomerDepartChanged resets the date to today, so the picked date is applied after
        // the reset.
        mDvBill.setOnDateSelectedListener((dateViewType, prevDate, newDate)->{
            onCustomerDepartChanged();

            mDvBill.setDate(newDate);
        });
        mEtBarcode.setOnKeyEnterDownListener(scanedCode-> {
            onScannerBarcode(scanedCode);
        });
        // Opens barcode search, prefilled with the typed text or with nothing when the field is
        // empty.
        mEtBarcode.setOnButtonClickListener(view-> DefStaticDlg.searchBarcodePopup(root, StringUtils.isEmpty(mEtBarcode.getText()) ? null : mEtBarcode.getText(), false, Product.Field.PRODUCT_CODE,
                (obj, scs)->{
                    // Only a direct product hit (obj returned, scs null) is fed back as a scan,
                    // using its CD_UID value.
                    if(obj != null && scs == null) {
                        onScannerBarcode(DefRest.getString(obj, "CD_UID"));
                    }
                }));
        mBtnBarcode.setOnClickListener(view-> root.requestBarcodeCameraScan());

        //setting ListView
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Codes>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter a) {
                // Rows show line number, product code and quantity. A footer is enabled, and a
                // long press opens the modify-or-delete dialog for that row.
                a.addHeader(Header.NO_LINE)
                        .addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.QTY)
                        .setOnRowLongClickListener((row -> {
                            // The last argument tells the dialog whether the row's product holds
                            // RFID codes, since barcode and tag rows are edited differently.
                            DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, !(((Product<Info_Codes>)row.getTag()).INFO.CODES.isEmpty()));
                            return true;
                        }))
                        .isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter a, Product<Info_Codes> product) {
                // displayProduct reuses the product's existing row when one exists and only
                // refreshes its quantity.
                Row row = a.row(product);
                //Row 찾기 실패시 새로 생성
                if(row == null) {
                    // New barcode-counted products are inserted at the top of the list; new tag
                    // products are appended at the bottom.
                    if(product.getCodes().isEmpty()){
                        row = a.newRow(0);
                    }else{
                        row = a.newRow();
                    }
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.setTag(product);
                }
                // The quantity is rewritten on every call, so repeated scans of one product update
                // a single row.
                row.cell(DefHeader.QTY).setIntText(product.qty);
            }
        });

        //setting Bill
        mDvBill.setEnabled(false);
        // The date picker is disabled, and the form starts on a new local bill for the shown date.
        settingBill(mDvBill.getDateText(), null);
    }

    @Override
    public final boolean initializeScanner(boolean isFirst) {
        // After the base setup, the scanner is switched to continuous reading with new-tag-only
        // mode. The method reports that initialization was handled.
        super.initializeScanner(isFirst);

        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    @Override
    protected boolean saveState(JsonObject outState) {
        return false;
    }

    @Override
    protected void restoreState(JsonObject savedInstanceState) {

    }

    private void onBillBtnClick(View view){
        // Bill lookup popup: a selectable list of local masters plus a date view whose side button
        // reloads the list for the chosen date.
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            UsDateView dv;
            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView lv) {
                lv.setAdapter(new UsListView.OnAdapterInitialize() {
                    @Override
                    public void onInitialize(UsListAdapter a) {
                        onInitializePopupListAdapter(root, a).isHaveFooter(true)
                                .isSelectRow(true);
                    }
                });

                dv = dialog.addView(new UsDateView(getActivity()));
                dv.setTitle(R.string.common_dt);
                dv.useSideButton( true);
                dv.setDate(mDvBill.getDateText());
                dv.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each press clears the list and rebuilds it from the local master rows
                        // for the date in the popup's date view.
                        lv.clear();
                        JsonArray array = getLocalSeqMasterList(dv.getDateText());
                        for(JsonElement element : array) {
                            Row row = lv.newRow();
                            row.cell(Header.DT_BILL).setText(Rest.getString(element, "DT_BILL"));
                            row.cell(Header.CD_BILL).setText(Rest.getString(element, "CD_BILL"));
                            row.cell(Header.CD_WAYBILL).setText(Rest.getString(element, "DS_BILL"));
                            row.cell(Header.TP_SALE).setText(Rest.getString(element, "TP_SALE"));
                            row.cell(Header.TP_GROUP).setText(Rest.getString(element, "YN_GROUP"));
                            row.cell(Header.TP_PRODUCT).setText(Rest.getString(element, "YN_RFID"));
                            row.cell(Header.QT).setIntText(Rest.getInt(element, "QTY"));
                        }
                        lv.notifyDataSetChanged();
                    }
                });

                // Fills the list once when the popup opens, using the current bill date.
                dv.performButtonClick();
            }

            @Override
            public void onPositiveBtnClick(UsListView lv) {
                Row row = lv.getSelectedRow();
                // Confirming without a selected row only shows a toast and keeps the current bill.
                if(row == null){
                    UsToast.show(root, R.string.msg_no_selected);
                }else{
                    // A row whose CD_WAYBILL shows "(NEW)" loads a new bill for its date through
                    // the null-code path. Any other row loads that saved bill by date and code.
                    settingBill(row.cell(Header.DT_BILL).getText(), row.cell(Header.CD_WAYBILL).getText().equals("(NEW)") ? null : row.cell(Header.CD_BILL).getText());
                }
            }
        }).setTitle("판매조회")
        .show();
    }

    private JsonArray getLocalSeqMasterList(String dateText) {
        return StaticQueryService.NEWSHP_SALE_REGIST.getLocalSeqMasterList(dateText).execute();
    }

    private void settingBill(String date, String cd_bill) {
        // Loads a bill into the form: a new one when cd_bill is empty, otherwise the saved master
        // and details. It runs in the background and fills the views afterwards.
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            JsonElement MASTER;
            JsonArray DETAIL;

            @Override
            protected void onPreExecute() {
                // Clears the visible list before loading so rows from the previous bill do not
                // remain.
                mListView.clear();
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // With no code, the first local sequence master row becomes the bill header and
                // DETAIL stays null. onPostExecute then sets only the date, code and group flag.
                if(StringUtils.isEmpty(cd_bill)){
                    MASTER = getLocalSeqMasterList(date).get(0);
                }else {
                    MASTER = StaticQueryService.NEWSHP_SALE_REGIST.getMaster(date, cd_bill).execute();
                    DETAIL = StaticQueryService.NEWSHP_SALE_REGIST.getDetail(date, cd_bill).execute();
                    // A saved header with no detail lines returns false, which shows the
                    // empty-found toast instead of filling the form.
                    if((MASTER != null) && (DETAIL.size() == 0)){
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null result leaves the form as it is.
                if(result != null) {
                    if (result) {
                        mDvBill.setDate(Rest.getString(MASTER, "DT_BILL"));
                        mEtBill.setCDS(new CDS(Rest.getString(MASTER, "CD_BILL"), Rest.getString(MASTER, "DS_BILL")));
                        mCbGroup.setChecked(Rest.getBool(MASTER, "YN_GROUP"));
                        if(DETAIL != null) {
                            for (JsonElement element : DETAIL) {
                                String rfidCode = Rest.getString(element, "CD_UID");
                                String style = Rest.getString(element, "CD_STYLE");
                                String color = Rest.getString(element, "CD_COLOR");
                                String size = Rest.getString(element, "CD_SIZE");

                                Product<Info_Codes> product = new Product<>(element);
                                // Detail lines merge by style, color and size into one product,
                                // undoing the one-line-per-tag layout that save wrote.
                                Product<Info_Codes> exist = mProductList.find(t ->
                                        Objects.equals(t.style, style) && Objects.equals(t.color, color) && Objects.equals(t.size, size));
                                if(exist != null){
                                    // A further tag line for a known item adds the tag to both
                                    // code lists and one to the quantity. A tagless line for a
                                    // known item is skipped.
                                    if(!StringUtils.isBlank(rfidCode)){
                                        exist.addCode(rfidCode);
                                        exist.INFO.CODES.add(rfidCode);
                                        exist.qty++;
                                    }
                                    continue;
                                }else {
                                    // A new item starts with an empty code list. A tag line
                                    // records its code and adds one; a barcode line takes its
                                    // stored QTY.
                                    product.INFO = new Info_Codes();
                                    if(!StringUtils.isBlank(rfidCode)){
                                        product.addCode(rfidCode);
                                        product.INFO.CODES.add(rfidCode);
                                        product.qty++;
                                    }else{
                                        product.qty = Rest.getInt(element, "QTY");
                                    }
                                    mProductList.add(product);
                                }
                            }

                            // If the whole bill holds one product code, that product becomes the
                            // target lock and fills the style, color and size fields. With zero or
                            // several codes, the lock and fields are cleared.
                            List<String> distinctCompanys = mProductList.distinct(Product.Field.PRODUCT_CODE);
                            if (distinctCompanys.size() == 1) {
                                Product firstProduct = mProductList.find(Product.Field.PRODUCT_CODE, distinctCompanys.get(0));
                                mTargetScs = new StyleColorSize(firstProduct.style, firstProduct.color, firstProduct.size);
                                settingTargetScs(mTargetScs);
                            } else {
                                mTargetScs = null;
                                mEtStyle.setText("");
                                mEtColor.setText("");
                                mEtSize.setText("");
                            }

                            // TP_SALE '1' selects sale and anything else selects return. The type
                            // is then locked, because the bill already exists.
                            mRgType.check((Rest.getString(MASTER, "TP_SALE").equals("1")) ? R.id.rb_type_sale : R.id.rb_type_return);
                            mRgType.setEnabled(false);
                            mEtCustomerPhone.setText(Rest.getString(MASTER, "DS_PHONE"));
                            mEtNote.setText(Rest.getString(MASTER, "DS_NOTE"));
                            // Saving is disabled for a bill already sent, so local edits cannot
                            // diverge from what the server holds.
                            mBtnSave.setEnabled(!Rest.getBool(MASTER, "YN_TRANS"));

                            mListView.reDraw();
                        }
                    } else {
                        UsToast.show(root, R.string.msg_empty_found);
                    }
                }
            }
        });
    }

    /**
     * Shared bill columns for the lookup popup and the transfer popup. The adapter is returned so
     * callers can chain more headers.
     */
    private UsListAdapter onInitializePopupListAdapter(Context context, UsListAdapter a){
        return a.addHeader(Header.DT_BILL)
                .addHeader(Header.CD_BILL, TextProperties.build().setTitleRes(R.string.common_work_num).setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                .addHeader(Header.CD_WAYBILL, TextProperties.build().setTitleRes(R.string.header_cd_bill).setWidth(130))
                .addHeader(Header.TP_SALE)
                .addHeader(Header.TP_GROUP)
                .addHeader(Header.TP_PRODUCT, TextProperties.build().setWidth(65).setReplace(value ->{
                    // A blank value displays as nothing; "Y" shows the RFID label, and any other
                    // value shows the barcode label.
                    if(!StringUtils.isBlank(value)){
                        return context.getString(StringUtils.equals(value, "Y") ? R.string.common_rfid : R.string.common_barcode_loc);
                    }
                    return null;
                }).setVisible(false))
                .addHeader(Header.QT);
    }

    @Override
    protected void onCustomerDepartChanged() {
        mEtBarcode.setText("");
        mProductList.clear();
        mListView.clear();
        mCountView.clear();
        mEtCustomerPhone.setText("");

        mEtBill.setText("");
        mDvBill.setToday();
        mRgType.setEnabled(true);
        mCbGroup.setChecked(false);
        mEtNote.setText("");

        mEtStyle.setText("");
        mEtColor.setText("");
        mEtSize.setText("");
        mTargetScs = null;

        // Clears the scanner helper's state alongside the form, so the new bill starts without
        // earlier reads.
        ScannerHelper.Clear();

        settingBill(mDvBill.getDateText(), null);
    }

    private void save(){
        // A note whose length reaches DefConst.LENGTH_DEFAULT_500BYTES is rejected, and focus
        // moves back to the note.
        if(mEtNote.getText().length() >= DefConst.LENGTH_DEFAULT_500BYTES){
            UsDlgSimple.build(root)
                    .setMsg(getString(R.string.msg_default_input_less_length, DefConst.LENGTH_DEFAULT_500BYTES))
                    .show();

            mEtNote.requestFocusText();
            return;
        }
        // A phone over four characters is rejected with the same message format, using 4 as the
        // limit.
        if(StringUtils.length(mEtCustomerPhone.getText()) > 4){
            UsDlgSimple.build(root)
                    .setMsg(getString(R.string.msg_default_input_less_length, 4))
                    .show();

            mEtCustomerPhone.requestFocusText();
            return;
        }

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                String dt_bill = mDvBill.getDateText();
                // The bill key is read from the views at run time, so the bill shown when the
                // background work starts is the one written.
                String cd_bill = mEtBill.getCDS().getCode();

                String customerPhone = mEtCustomerPhone.getText();

                //Delete
                StaticQueryService.NEWSHP_SALE_REGIST.delete(dt_bill, cd_bill).execute();
                //Insert
                StaticQueryService.NEWSHP_SALE_REGIST.insertMaster((b)->
                        b.newRow()
                            .add("DT_BILL", dt_bill)
                            .add("CD_BILL", cd_bill)
                            .add("TP_SALE", mRgType.getCheckedId() == R.id.rb_type_sale ? "1" : "2")
                            .add("YN_GROUP", mCbGroup.isChecked() ? "Y" : "N")
                            .add("DS_PHONE", customerPhone)
                            .add("DS_NOTE", mEtNote.getText())
                            .add("CD_USER", DefSetting.CD_USER)
                            .insert()
                ).execute();

                StaticQueryService.NEWSHP_SALE_REGIST.insertDetail((b)->{
                    int seq = 1;
                    for(Product<Info_Codes> product : mProductList){
                        // A product with no RFID codes is written as a single line carrying its
                        // whole counted quantity.
                        if(product.INFO.CODES.isEmpty()){
                            b.newRow()
                                    .add("DT_BILL", dt_bill)
                                    .add("CD_BILL", cd_bill)
                                    .add("CD_STYLE", product.style)
                                    .add("CD_COLOR", product.color)
                                    .add("CD_SIZE", product.size)
                                    .add("CD_UID", null)
                                    .add("QTY", product.qty)
                                    .add("NO_LINE", seq++)
                                    .add("CD_USER", DefSetting.CD_USER)
                                    .insert();
                        }else{
                            // A tag product is written as one line per code with quantity 1,
                            // whatever its qty field says.
                            for(String code : product.getCodes()) {
                                b.newRow()
                                        .add("DT_BILL", dt_bill)
                                        .add("CD_BILL", cd_bill)
                                        .add("CD_STYLE", product.style)
                                        .add("CD_COLOR", product.color)
                                        .add("CD_SIZE", product.size)
                                        .add("CD_UID", code)
                                        .add("QTY", 1)
                                        .add("NO_LINE", seq++)
                                        .add("CD_USER", DefSetting.CD_USER)
                                        .insert();
                            }
                        }
                    }
                }).execute();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result != null){
                    if(result){
                        UsDlgSimple.build(root)
                                .setMsg(R.string.msg_save_success)
                                .show();
                    }
                }
                // The form is reset after the save attempt whatever its outcome.
                onCustomerDepartChanged();
            }
        });
    }

    private void delete() {
        // Removes the current bill's master and detail rows from the local tables. The success
        // dialog and the form reset happen only on a true result.
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                String cd_bill = mEtBill.getCDS().getCode();
                String dt_bill = mDvBill.getDateText();
                StaticQueryService.NEWSHP_SALE_REGIST.delete(dt_bill, cd_bill).execute();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result != null && result){
                    UsDlgSimple.build(root)
                            .setMsg(R.string.msg_deleted)
                            .show();

                    onCustomerDepartChanged();
                }
            }
        });
    }

    @Override
    public String getBusinessName() {
        return "SHOP_SALE_REGIST";
    }

    @Override
    public int getTableVersion() {
        // Matches onUpgradeTable, whose cases cover the older versions 0 through 3.
        return 4;
    }

    @Override
    public int getWorkNameRes() {
        return R.string.sub_title_shp_sale_regist;
    }

    @Override
    public void onCameraBarcodeScan(String codes) {
        // Camera scans take the same path as hardware barcode scans.
        onScannerBarcode(codes);
    }

    @Override
    public void onScannerBarcode(final String barcode) {
        // Clears the manual entry field first, so the same code can be typed again.
        mEtBarcode.setText("");

        // A scan that arrives while background work is running is refused with a toast and the
        // fail sound, rather than queued.
        if(UsAsync.isRunning()){
            UsToast.show(root, R.string.msg_searching);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return;
        }

        boolean isProduct = DefBarcodeSpec.PRODUCT.is(barcode);
        // A product barcode scanned while no style is typed and no target is set takes the else
        // branch and only sets the target. After that, product barcodes are counted offline, and
        // other codes are resolved online.
        if(!StringUtils.isEmpty(mEtStyle.getText()) || mTargetScs != null || !isProduct) {
            if(isProduct) {
                //Offline
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product<Info_Codes>>() {
                    @Override
                    public Product<Info_Codes> doInBackground() throws UsRetrofit.ResponseException {
                        // A product that already holds this barcode as a code just gains one in
                        // quantity.
                        Product<Info_Codes> exist = mProductList.find(t -> t.getCodes().contains(barcode));
                        if(exist != null){
                            //Local 데이터 있을경우 QTY 증가
                            exist.qty++;
                        }else {
                            //Local 데이터 없을경우 RFID 상품 위치 및 수량조회
                            JsonObject product = DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
                            if(product == null){
                                return null;
                            }else{
                                //Cant Use RFID
                                if(Rest.getBool(product, "YN_RFID") && !Rest.getBool(product, "YN_CARRY")){
                                    throw new ProductConvertException(root.getString(R.string.msg_rfid_product_cant_regist_at_barcode_work));
                                }else{
                                    exist = new Product<>(product);
                                    //RFID 반품대상일때 수량 증가, 바코드 운영 상품은 바코드 등록
                                    if(Rest.getBool(product, "YN_RFID") && Rest.getBool(product, "YN_CARRY")) {
                                        exist.qty++;
                                    }else{
                                        exist.dm_read = System.currentTimeMillis();
                                        exist.qty = 1;
                                        exist.addCode(barcode);
                                    }
                                    //지정모드일경우 스타일 컬러 사이즈 일치여부 확인
                                    if(mTargetScs != null){
                                        if(!StringUtils.equals(mTargetScs.CD_STYLE, exist.style)){
                                            if(StringUtils.equals(mTargetScs.CD_COLOR, exist.color) &&
                                                    StringUtils.equals(mTargetScs.CD_SIZE, exist.size)
                                            ){
                                                return null;
                                            }
                                        }
                                    }
                                    // New products go to the front of the list, in line with
                                    // displayProduct inserting barcode rows at the top.
                                    mProductList.add(0, exist);
                                }
                            }
                        }
                        return exist;
                    }

                    @Override
                    protected void onPostExecute(Product<Info_Codes> result) {
                        ScannerHelper.playSound(result != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                        if(result != null){
                            // Products built from a lookup have no INFO yet. Creating it here
                            // keeps later INFO.CODES checks working.
                            if(result.INFO == null){
                                result.INFO = new Info_Codes();
                            }
                            mListView.displayObject(result);
                            // The sale or return type is frozen once anything has been added.
                            lockWorkingState();
                        }
                    }
                });
            }else {
                //Online
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<String>() {
                    @Override
                    public String doInBackground() throws IOException {
                        // A code that is not a product barcode is sent to the server to be
                        // resolved into a tag code, which is then handled as an RFID read.
                        Response<String> response = DefRest.DEF_USUNG_COMMON.getRfidcodeByBarcode(barcode).execute();
                        if(response.isSuccessful()){
                            return response.body();
                        }else{
                            // On failure the server's error body is shown as a toast, and null
                            // leads to the fail sound.
                            UsToast.showErrorBody(root, response);
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if(result != null){
                            onScannerRfidcode(result);

                            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                        }else{
                            ScannerHelper.playSound(SoundHelper.Type.FAIL);
                        }
                    }
                });
            }
        }else{
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>() {
                @Override
                public JsonObject doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    return DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
                }

                @Override
                protected void onPostExecute(JsonObject productInfo) {
                    ScannerHelper.playSound(productInfo != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);

                    if (productInfo != null) {
                        // The scanned product's style, color and size become the lock that the
                        // list validator enforces from now on.
                        mTargetScs = new StyleColorSize(productInfo);
                        settingTargetScs(mTargetScs);
                    }
                }
            });
        }
    }

    @Override
    public boolean onScannerRfidcode(String rfidcode) {
        // A tag already recorded in any product's INFO.CODES is rejected, so each tag counts once
        // per bill.
        if(mProductList.contains(exist -> exist.INFO.CODES.contains(rfidcode))){
            return false;
        }else {
            Product<Info_Codes> addedRFID = Product.convert(Product.Type.RFID, rfidcode);

            // If a barcode-counted line (no codes, qty not zero) exists for the same style, color
            // and size, the tag becomes its own product entry with qty 1 instead of merging. This
            // keeps barcode counts and tags on separate lines.
            Product<Info_Codes> exist = mProductList.find(t ->
                    StringUtils.equals(t.style, addedRFID.style) && StringUtils.equals(t.color, addedRFID.color) && StringUtils.equals(t.size, addedRFID.size) &&
                            t.qty != 0 && t.INFO.CODES.size() == 0
            );
            if(exist != null){
                addedRFID.INFO = new Info_Codes();
                addedRFID.INFO.CODES.add(rfidcode);
                addedRFID.qty ++;
                addedRFID.addCode(rfidcode);

                mProductList.add(addedRFID);
                lockWorkingState();
                return mListView.displayObject(addedRFID);
            }

            // Otherwise the list adds or merges the tag itself. A null return means the list did
            // not accept it, and the scan reports false.
            exist = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, rfidcode);
            if(exist == null)
                return false;

            if(exist.INFO == null){
                exist.INFO = new Info_Codes();
            }
            // INFO.CODES is what the duplicate check above and the long-press dialog look at, so
            // the tag is recorded there too.
            exist.INFO.CODES.add(rfidcode);
            lockWorkingState();
            return mListView.displayObject(exist);
        }
    }

    /**
     * Once an item is scanned, the sale or return choice stays disabled until
     * onCustomerDepartChanged or a loaded bill sets it again.
     */
    private void lockWorkingState(){
        mRgType.setEnabled(false);
    }

    private void settingTargetScs(StyleColorSize targetScs){
        // Shows the locked style, color and size in the search fields. Because a style is now
        // present, later product scans are counted instead of setting a new target.
        mEtStyle.setText(targetScs.CD_STYLE);
        mEtColor.setText(targetScs.CD_COLOR);
        mEtSize.setText(targetScs.CD_SIZE);
    }
}
