/*
 * Records sample-fixture deliveries by RFID scanning. Each tag read is grouped into a product by
 * style, colour and size, shown in the list, and saved under the chosen date and work number as
 * one master row plus one detail row per UID in two local SQLite tables. initializeBill loads the
 * bill for the date (or a requested work number) and rebuilds mProductList from its saved detail
 * rows. onScannerRfidcode then appends new tags, and validateSave runs required-field, local
 * stock, used-UID and packing checks before save rewrites the bill. The transmission callbacks
 * read unsent bills locally or sent bills from the server, post bills with their UIDs grouped per
 * product, and write each bill's server outcome back into its master row. Most database and
 * network work runs in UsAsync background tasks, and clear followed by initializeBill(null),
 * paired in onCustomerDepartChanged, is the reset used after every save, delete and date change.
 */
package com.ixmenex.k2korea.form;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.NoSuchTableException;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.AbstDialog;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.ExceptionHandleable;
import com.ixmenex.common.form.OnlineCheckableLocalWork;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_CodeStatus;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Cell;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.acra.ACRA;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * The overrides below supply this screen's table creation, transmission popup, online cancel,
 * exception recovery and old-data cleanup callbacks on top of the sub-menu fragment base.
 */
@LayoutById(R.layout.form_fact_samplefixtures_delivery)
public class Form_Fact_SampleFixtures_Delivery extends AbstAnnotationSubMenuFragment implements ConfirmCloseable, OnlineCheckableLocalWork, ExceptionHandleable {

    /**
     * Holds the current work number as a CDS; its code is the CD_BILL key used by save, delete and
     * the used-UID queries, and clear sets it to null so defaultCheck reports a missing work
     * number until a bill is loaded again.
     */
    @ViewById(R.id.et_bill)
    UsEditText mEtBill;
    /**
     * Shared with the product adapter, the validators and the scanner status view so counts stay
     * in step with mProductList.
     */
    @ViewById(R.id.countView)
    private UsCountView mCountView;
    /**
     * Work date; its text is the DT_BILL key for loading, saving and deleting, and lockComponent
     * disables it once the first tag is scanned.
     */
    @ViewById(R.id.dv_change)
    UsDateView mDvChange;
    /**
     * Delivery type choices built from getSampleFixturesTypes as CDS entries (code from
     * TP_HISTORY, text from DS_HISTORY); the selected code is saved as the master's TP_HISTORY and
     * decides whether the used-UID check runs.
     */
    @ViewById(R.id.spn_type)
    private UsSpinner mSpnType;
    /**
     * Main list; displayProduct adds one row per scanned UID, not per product.
     */
    @ViewById(R.id.listView)
    UsListView mListView;

    /**
     * In-memory work: one Product per style/colour/size, whose INFO holds one Info_CodeStatus per
     * UID and whose qty counts them. For example, three tags with the same style, colour and size
     * give one Product with qty 3 and three rows in mListView.
     */
    ProductList<UsList<Info_CodeStatus>> mProductList = new ProductList<>();

    /**
     * Creates the master and detail tables when absent. The detail key adds style, colour, size
     * and UID to the master key, so one bill cannot hold the same UID twice for the same product,
     * and YN_TRANS defaults to 'N' so every newly saved bill starts as unsent.
     */
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL(
                "" +
                        "CREATE TABLE  IF NOT EXISTS FACT_SAMPLE_DELIVERY_MST (" +
                        "  CD_COMPANY      TEXT NOT NULL," +
                        "  CD_DEPART       TEXT NOT NULL," +
                        "  CD_CUSTOMER \tTEXT NOT NULL," +
                        "  CD_USER         TEXT NOT NULL," +
                        "  DS_MACHINE      TEXT NOT NULL," +
                        "  DT_BILL         TEXT NOT NULL," +
                        "  CD_BILL         TEXT NOT NULL," +
                        "  CD_SERVERBILL   TEXT," +
                        "  TP_HISTORY      TEXT NOT NULL," +    // 작업구분
                        "  YN_TRANS        TEXT NOT NULL DEFAULT 'N'," +
                        "  DT_TRANS        TEXT ," +
                        "  DS_TRANS        TEXT ," +
                        "CONSTRAINT FACT_SAMPLE_DELIVERY_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL) )");
        // Detail rows repeat the full master key so they can be selected and deleted by date and
        // bill without a join.
        db.execSQL(
                "" +
                        "CREATE TABLE  IF NOT EXISTS FACT_SAMPLE_DELIVERY_DET (" +
                        "  CD_COMPANY      TEXT NOT NULL," +
                        "  CD_DEPART       TEXT NOT NULL," +
                        "  CD_CUSTOMER \tTEXT NOT NULL," +
                        "  CD_USER         TEXT NOT NULL," +
                        "  DS_MACHINE      TEXT NOT NULL," +
                        "  DT_BILL         TEXT NOT NULL," +
                        "  CD_BILL         TEXT NOT NULL,"   +
                        "  CD_SERVERBILL   TEXT," +
                        "  CD_STYLE \t\tTEXT NOT NULL," +
                        "  CD_COLOR \t\tTEXT NOT NULL," +
                        "  CD_SIZE \t\tTEXT NOT NULL," +
                        "  CD_UID\t \t\tTEXT NOT NULL," +
                        "  CONSTRAINT FACT_SAMPLE_DELIVERY_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID) )"
        );

    }

    /**
     * Set from the loaded master's YN_TRANS in initializeBill and put back to false by clear.
     */
    private boolean IS_TRANSED = false;

    /**
     * Columns for the transmission popup. CD_TARGET (server bill code) and TP_WORK (history type)
     * are hidden but are read back by onTransRequestCancelOnline and onTransSendButtonClicked, and
     * TEMP0 carries the server's YN_CANCEL value.
     */
    @Override
    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter
                .addHeader(DefHeader.Check)
                .addHeader(DefHeader.YN_TRANS)
                .addHeader(DefHeader.DT_BILL, R.string.common_dt_change)
                .addHeader(DefHeader.CD_BILL, Properties.build().setWidth(95).setTitleRes(R.string.common_work_num).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL))
                .addHeader(DefHeader.CD_TARGET, Properties.build().setVisible(false))
                .addHeader(DefHeader.TP_WORK,  Properties.build().setVisible(false))
                .addHeader(DefHeader.DS_WORK, Properties.build().setTitleRes(R.string.common_sample_fixtures_delivery_type).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL))
                .addHeader(DefHeader.DS_PROD_INFO)
                .addHeader(DefHeader.QTY)
                .addHeader(DefHeader.TEMP0,  Properties.build().setWidth(60).setTitleRes(R.string.common_yn_cancel))
                .addHeader(DefHeader.DT_TRANS)
                .addHeader(DefHeader.DS_TRANS)
                .isHaveFooter(true)
        ;
    }

    /**
     * Delegates the date-range status summary to the static query; the JSON shape is defined
     * there.
     */
    @Override
    public JsonObject getTransStatus(String dtFrom, String dtTo) {
        return StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getTransStatus(dtFrom, dtTo).execute();
    }

    /**
     * Chooses the popup source: bills already sent come from the server, unsent ones from the
     * local tables. It returns false only when the server answers with an unsuccessful status, and
     * an IOException from the call propagates to the caller.
     */
    @Override
    public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String dtFrom, String dtTo, Boolean isSearcingTrans) throws IOException {
        if (isSearcingTrans) {
            //전송완료 데이터 서버에서 가져오기
            Response<JsonArray> serverData = Rest.USUNG_FACT.sampleFixtures_getTransedList(dtFrom, dtTo, "").execute();
            if (!serverData.isSuccessful()) return false;
            // isSearcingTrans is true on this branch, so the rows are marked as sent.
            displayTransPopup(isSearcingTrans, serverData.body(), listView);
        } else {
            //미전송 데이터 로컬에서 가져오기
            displayTransPopup(false, StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getTransList(dtFrom, dtTo, "", isSearcingTrans).execute(), listView);
        }
        return true;
    }

    /**
     * Adds one row per JSON element and nothing for an empty array. YN_TRANS is not read from the
     * JSON; it comes from which source filled the popup ("Y" for server results, "N" for local
     * ones).
     */
    private void displayTransPopup(boolean isSearcingTrans, JsonArray array, UsListView listView) {
        for (JsonElement e : array) {
            final Row r = listView.newRow();
            r.cell(DefHeader.YN_TRANS).setText(isSearcingTrans ? "Y" : "N");
            r.cell(DefHeader.DT_BILL).setText(e, "DT_BILL");
            r.cell(DefHeader.CD_BILL).setText(e, "CD_BILL");
            // The server bill number is kept in the hidden CD_TARGET cell so a later online cancel
            // can send it back.
            r.cell(DefHeader.CD_TARGET).setText(e, "CD_SERVERBILL");
            r.cell(DefHeader.TP_WORK).setText(e, "TP_HISTORY");
            r.cell(DefHeader.DS_WORK).setText(e, "DS_HISTORY");
            r.cell(DefHeader.DS_PROD_INFO).setText(e, "DS_PRODUCT");
            // QTY goes through DefRest.getInt so it is shown as an integer rather than raw JSON
            // text.
            r.cell(DefHeader.QTY).setIntText(DefRest.getInt(e, "QTY"));
            r.cell(DefHeader.TEMP0).setText(e, "YN_CANCEL");
            r.cell(DefHeader.DT_TRANS).setText(e, "DT_TRANS");
            r.cell(DefHeader.DS_TRANS).setText(e, "DS_TRANS");
        }
    }

    /**
     * Builds one request Bill per selected row from its date, work number and type, then reads
     * that bill's detail rows locally and groups the UIDs per style/colour/size. For example,
     * details (A, red, M, uid1), (A, red, M, uid2) and (A, blue, M, uid3) become two Scs entries
     * with CODES [uid1, uid2] and [uid3]. All bills go in one request, and the method returns true
     * only when the server applied every bill.
     */
    @Override
    public boolean onTransSendButtonClicked(final Context context, RowList rows) throws IOException {
        UsList<Bill<UsList<Scs<Info_Codes>>>> reqBills = new UsList<>();
        for (Row e : rows) {
            final Bill<UsList<Scs<Info_Codes>>> reqBill = new Bill<>(new UsList<Scs<Info_Codes>>());
            reqBill.DT_BILL = e.cell(DefHeader.DT_BILL).getText();
            reqBill.CD_BILL = e.cell(DefHeader.CD_BILL).getText();
            reqBill.TP_BILL = e.cell(DefHeader.TP_WORK).getText();

            JsonArray details = StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getDetail(reqBill.DT_BILL, reqBill.CD_BILL).execute();
            for (JsonElement detail : details) {
                //Scs 만들기
                Scs scs = new Scs<>(detail);
                // Linear search of the bill's groups built so far, matching all three of style,
                // colour and size.
                Scs<Info_Codes> _scs = reqBill.INFO.find(row -> StringUtils.equals(row.CD_STYLE, scs.CD_STYLE) && StringUtils.equals(row.CD_COLOR, scs.CD_COLOR) && StringUtils.equals(row.CD_SIZE, scs.CD_SIZE));
                // The first detail for a combination creates its Info_Codes and joins the list;
                // later details with the same combination reuse that entry so their UIDs collect
                // in one CODES list.
                if (_scs == null) {
                    scs.INFO = new Info_Codes();
                    reqBill.INFO.add(scs);
                    _scs = scs;
                }
                //codes 담기
                _scs.INFO.CODES.add(DefRest.getString(detail, "CD_UID"));
            }
            reqBills.add(reqBill);
        }

        // execute() blocks until the server responds; an IOException leaves every local master row
        // untouched.
        final Response<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> response = Rest.USUNG_FACT.sampleFixtures_postTrans(reqBills).execute();
        if (response.isSuccessful()) {
            final UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>> rebills = response.body();
            boolean IS_ERROR = false;
            // Every returned bill updates its local master. Applied bills are stored with the
            // server bill code, transfer date and remark; rejected bills are stored with the flag
            // false and the server remark, and set IS_ERROR.
            for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> rebill : rebills) {
                if (rebill.INFO.YN_APPLY) {
                    StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.updateTransMaster(rebill.CD_TARGET, true, rebill.DT_TRANS, rebill.INFO.DS_REMARK, rebill.DT_BILL, rebill.CD_BILL).execute();
                } else {
                    StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.updateTransMaster(rebill.CD_TARGET, false, rebill.DT_TRANS, rebill.INFO.DS_REMARK, rebill.DT_BILL, rebill.CD_BILL).execute();
                    IS_ERROR = true;
                }
            }

            // On any rejection, a result dialog lists every returned bill, coloured by outcome,
            // and selecting one lists its product remarks below. The method then returns false
            // even though the applied bills were already marked sent above.
            if (IS_ERROR) {
                UsDlgListView.build(context, new UsDlgListView.OnLayoutInflateListener() {
                    @Override
                    public void onLayoutInflated(UsDlgListView dialog, UsListView billView) {
                        final UsListView productView = dialog.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
                        // Zero height with weight 1 makes the product list take the space left
                        // below the bill list.
                        productView.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1)));
                        productView.setAdapter(adapter -> adapter
                                .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                                .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(200)));
                        //전송완료 상단 Layout
                        billView.setAdapter(adapter -> adapter
                                .addHeader(DefHeader.DT_BILL, R.string.common_dt_change)
                                .addHeader(DefHeader.CD_BILL, Properties.build().setWidth(95).setTitleRes(R.string.common_work_num).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL))
                                .addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
                                .setOnRowSelctedChangeListener((oldRow, currentRow) -> {
                                    productView.clear();
                                    // Each bill row's tag is the response Bill set when the rows
                                    // are filled below, so the cast holds and the product remarks
                                    // come straight from the server reply.
                                    for (Ds_Product<Info_Remark> dsProduct : ((Bill<Info_TransProducts<Ds_Product<Info_Remark>>>) currentRow.getTag()).INFO.PRODUCTS) {
                                        final Row dProdRow = productView.newRow();
                                        dProdRow.cell(DefHeader.DS_REMARK).setText(dsProduct.INFO.DS_REMARK);
                                        dProdRow.cell(DefHeader.CD_PROD).setText(dsProduct.DS_PRODUCT);
                                    }
                                    productView.notifyDataSetChanged();
                                }).isSelectRow(true)
                        );

                        for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> rebill : rebills) {
                            final Row _r = billView.newRow();
                            _r.cell(DefHeader.DT_BILL).setText(rebill.DT_BILL);
                            _r.cell(DefHeader.CD_BILL).setText(rebill.CD_BILL);
                            _r.cell(DefHeader.DS_TRANS).setText(rebill.INFO.DS_REMARK);
                            _r.setTag(rebill);
                            if (rebill.INFO.YN_APPLY) _r.setSuccessBackgroundColor();
                            else _r.setErrorBackgroundColor();
                        }
                        billView.notifyDataSetChanged();
                    }
                })
                        .setTitle(R.string.dlg_title_trans_result)
                        .removeNegativeButton()
                        .show();
                return false;
            } else {
                return true;
            }
        } else {
            // An unsuccessful HTTP status shows the raw error body, and no local row is changed.
            UsDlgSimple.build(context)
                    .setMsg(response.errorBody().string())
                    .show();
            return false;
        }
    }

    /**
     * Deletes each selected bill locally by its date and work number and always reports success;
     * failures surface only as exceptions.
     */
    @Override
    public boolean onTransRequestDeleteLocal(Context context, UsList<Row> rows) throws IOException {
        for (Row row : rows) {
            delete(row.cell(DefHeader.DT_BILL).getText(), row.cell(DefHeader.CD_BILL).getText());
        }
        return true;
    }

    /**
     * Asks the server to delete the selected sent bills, sending date, work number, server bill
     * code and type for each. An applied result resets the local master through updateTransMaster2
     * with an empty server code, a false flag, an empty transfer date and the server message,
     * matched also on CD_TARGET. A rejected result leaves its local row as it was. An unsuccessful
     * HTTP status returns false without a message.
     */
    @Override
    public boolean onTransRequestCancelOnline(final Context context, UsList<Row> rows) throws IOException {
        UsList<Bill<Info_Apply>> reqBills = new UsList<>();
        for (Row row : rows) {
            final Bill<Info_Apply> reqBill = new Bill<>();
            reqBill.DT_BILL = row.cell(DefHeader.DT_BILL).getText();
            reqBill.CD_BILL = row.cell(DefHeader.CD_BILL).getText();
            reqBill.CD_TARGET = row.cell(DefHeader.CD_TARGET).getText();
            reqBill.TP_BILL = row.cell(DefHeader.TP_WORK).getText();
            reqBills.add(reqBill);
        }

        final Response<UsList<Bill<Info_Apply>>> response = Rest.USUNG_FACT.sampleFixtures_deleteBills(reqBills).execute();
        if (response.isSuccessful()) {
            final UsList<Bill<Info_Apply>> rebills = response.body();
            boolean IS_ERROR = false;
            for (Bill<Info_Apply> rebill : rebills) {
                if (rebill.INFO.YN_APPLY) {
                    StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.updateTransMaster2("", false, "", rebill.INFO.DS_MSG, rebill.DT_BILL, rebill.CD_BILL, rebill.CD_TARGET).execute();
                } else {
                    IS_ERROR = true;
                }
            }

            // Only shown when at least one bill was rejected; the applied bills listed here were
            // already reset above.
            if (IS_ERROR) {
                UsDlgListView.build(context, new UsDlgListView.OnLayoutInflateListener() {
                    @Override
                    public void onLayoutInflated(UsDlgListView dialog, UsListView billView) {
                        //삭제결과 상단 Layout
                        billView.setAdapter(adapter -> adapter
                                .addHeader(DefHeader.DT_BILL, R.string.common_dt_change)
                                .addHeader(DefHeader.CD_BILL, Properties.build().setWidth(130).setTitleRes(R.string.common_work_num).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL))
                                .addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
                        );

                        for (Bill<Info_Apply> rebill : rebills) {
                            final Row _r = billView.newRow();
                            _r.cell(DefHeader.DT_BILL).setText(rebill.DT_BILL);
                            // Shows the server and local numbers together because a cancel
                            // concerns both.
                            _r.cell(DefHeader.CD_BILL).setText(rebill.CD_TARGET + " : " + rebill.CD_BILL);
                            _r.cell(DefHeader.DS_TRANS).setText(rebill.INFO.DS_MSG);
                            if (rebill.INFO.YN_APPLY) _r.setSuccessBackgroundColor();
                            else _r.setErrorBackgroundColor();
                        }
                    }
                })
                        .setTitle(R.string.dlg_title_delete_result)
                        .removeNegativeButton()
                        .show();
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Recovery for a transmission whose result was lost: only a RowList is handled, and the server
     * is asked which of those bills it received. Each reply with TEMP0 equal to "Y" marks the
     * local master as sent, using the server bill code, the transfer date and a fixed remark.
     */
    @Override
    public void onExceptionAction(final Context context, Object data) {
        if (data instanceof RowList) {
            UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    UsList<Bill> reqBills = new UsList<>();
                    for (Row row : (RowList) data) {
                        String DT_BILL = row.cell(DefHeader.DT_BILL).getText();
                        String CD_BILL = row.cell(DefHeader.CD_BILL).getText();
                        reqBills.add(new Bill(DT_BILL, CD_BILL));
                    }

                    final Response<UsList<Bill>> response = Rest.USUNG_FACT.sampleFixtures_transCheck(reqBills).execute();
                    if (response.isSuccessful()) {
                        // Counts the bills marked sent so the task can report whether anything
                        // changed.
                        int i = 0;
                        for (Bill bill : response.body()) { if (StringUtils.equals(bill.TEMP0, "Y")) {
                            StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.updateTransMaster(bill.CD_TARGET, true, bill.DT_TRANS, "서버응답 없음으로 인한 전송완료", bill.DT_BILL, bill.CD_BILL).execute();
                            i++;
                        }}
                        // True when at least one bill was marked, false when none were; an
                        // unsuccessful response returns null, and only true shows the success
                        // message.
                        return (i != 0);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result != null && result) UsDlgSimple.build(context).setMsg(R.string.msg_trans_success).show();
                }
            });
        }
    }

    /**
     * Purges old local work. A null discriminator keeps "%" so LIKE matches any YN_TRANS; true
     * keeps only sent ("Y") bills and false only unsent ("N") bills. For example, a discriminator
     * of false removes only unsent bills whose DT_BILL text sorts at or before oldDatetime.
     */
    @Override
    public void onDeleteLocalOldDatas(Context cxt, SQLiteDatabase db, String oldDatetime, Boolean discriminator) {
        String _apply = "%";
        if (discriminator != null) _apply = discriminator ? "Y" : "N";
        // Details go first because their subquery selects CD_BILL from the masters; once the
        // masters were deleted, it would match nothing and the details would remain.
        db.execSQL(""
                + "DELETE FROM FACT_SAMPLE_DELIVERY_DET "
                + "       WHERE CD_BILL IN (                         "
                + "                         SELECT CD_BILL            "
                + "                            FROM FACT_SAMPLE_DELIVERY_MST          "
                + "                           WHERE YN_TRANS LIKE ? " //적용여부
                + "                             AND DT_BILL <= ?"
                + "                       )          "
                + "          AND DT_BILL <= ? ", new Object[]{_apply, oldDatetime, oldDatetime});
        // Masters use the same transfer filter and cutoff as the detail subquery.
        db.execSQL(""
                + "DELETE FROM FACT_SAMPLE_DELIVERY_MST "
                + "       WHERE YN_TRANS LIKE ? " //적용여부
                + "           AND DT_BILL <= ? ", new Object[]{_apply, oldDatetime});
        // Logs the cutoff and both table names with the current timestamp.
        db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?, 'FACT_SAMPLE_DELIVERY_MST | FACT_SAMPLE_DELIVERY_DET', CURRENT_TIMESTAMP)", new Object[]{oldDatetime});
    }

    /**
     * Returns mProductList itself rather than a copy, so callers see the live work.
     */
    @Override
    public Collection getCollection() {
        return mProductList;
    }

    /**
     * Used as the full reset after save, delete and date change: it empties the screen, then loads
     * the bill for the current date without a requested work number.
     */
    @Override
    protected void onCustomerDepartChanged() {
        clear();
        initializeBill(null);
    }

    /**
     * Resets scanner, product list, counts, rows and work number, unlocks date and type, and puts
     * the scanner back in RFID mode. The spinner's entries and the chosen date are kept, so
     * initializeBill can reuse them.
     */
    @Override
    protected void clear() {
        ScannerHelper.Clear();
        mProductList.clear();
        mCountView.clear();
        mListView.clear();
        mEtBill.setCDS(null);
        lockComponent(false);
        IS_TRANSED = false;
        ScannerHelper.SetMode(MODE.RFID);
    }

    @Override
    protected void restoreState(JsonObject json) {

    }

    @Override
    protected boolean saveState(JsonObject json) {
        return false;
    }



    /**
     * Wires the bottom buttons, date listener, work-number picker, product list and type spinner,
     * then sets RFID mode and starts initializeBill(null) so a bill is loaded as soon as the
     * screen opens.
     */
    @Override
    protected void onAfterViews(View container) {
        super.onAfterViews(container);
        // The clear button's check holds only while mProductList has at least one product.
        setBottomButtonToClear(() -> mProductList.size() > 0);
        // The save button asks for confirmation, then runs validateSave in the background. True
        // shows a toast and resets the screen; false redraws the list so rows removed or flagged
        // by validation show; null, from a failed task, does nothing.
        setBottomButton(R.string.btn_save, view -> UsDlgSimple.build(root, new AbstListenDialog.OnListenDialogListener() {
            @Override
            public void onPositiveBtnClick() {
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        return validateSave();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result == null) return;
                        if (result.booleanValue()) {
                            UsToast.show(root, R.string.msg_save_success);
                            onCustomerDepartChanged();
                        } else {
                            mListView.reDraw();
                        }
                    }

                    @Override
                    public boolean onException(Context context, Exception e) {
                        // A SQLiteException during save deletes the bill for the current date and
                        // work number so no partly written master/detail set remains. It then
                        // offers a report, which is sent through ACRA as a silent exception only
                        // if the user presses report and ACRA is initialised.
                        if (e instanceof SQLiteException) {
                            delete(mDvChange.getDateText(), mEtBill.getCDS().getCode());
                            UsDlgSimple.build(root, new AbstListenDialog.OnListenDialogListener() {
                                @Override
                                public void onPositiveBtnClick() {
                                    if (ACRA.isInitialised()) {
                                        ACRA.getErrorReporter().handleSilentException(e);
                                    }
                                }
                            })
                                    .setMsg(R.string.msg_occured_saving)
                                    .setPositiveButtonListener(R.string.btn_report)
                                    .setNegativeButton(R.string.common_ok)
                                    .show();
                            return true;
                        }
                        // Other exceptions return false, leaving them to the task's default
                        // handling.
                        return false;
                    }
                });
            }
        }).setNegativeButton().setTitle(R.string.common_notify).setMsg(R.string.msg_confirm_save).show());

        // The delete button has the same confirm, background and reset flow as save, but runs
        // validateDelete, which removes the bill without checking the products.
        setBottomButton(R.string.btn_delete, view -> UsDlgSimple.build(root, new AbstListenDialog.OnListenDialogListener() {
            @Override
            public void onPositiveBtnClick() {
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        return validateDelete();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result == null) return;
                        if (result.booleanValue()) {
                            UsToast.show(root, R.string.msg_deleted);
                            onCustomerDepartChanged();
                        } else {
                            mListView.reDraw();
                        }
                    }
                });
            }
        }).setNegativeButton().setTitle(R.string.common_notify).setMsg(R.string.msg_confim_delete).show());

        // The close button is given mProductList, and the scanner status is shown in the count
        // view.
        setBottomButtonToClose(mProductList);
        setScannerStatusView(mCountView);

        //일자변경
        mDvChange.setOnDateSelectedListener((mode, oldDate, newDate) -> {
            if (oldDate.equals(newDate) || mProductList.size() == 0)onCustomerDepartChanged();
            else UsDlgSimple.build(root, new AbstDialog.OnDialogListener() {
                @Override
                public void onPositiveBtnClick() {
                    onCustomerDepartChanged();
                }
                @Override
                public void onNegativeBtnClick() {
                    mDvChange.setDate(oldDate);
                }
            }).setNegativeButton().setTitle(R.string.common_notify).setMsg("작업중인 데이터가 있습니다.\n일자 변경 시 초기화됩니다.").show();
        });

        //작업번호
        mEtBill.setOnButtonClickListener(btnView -> UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            UsDateView dv;

            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                dv = dialog.addView(UsDateView.class);
                dv.setTitle(R.string.common_dt_change);
                dv.setTitleWeight(0.3f);
                dv.useSideButton(true);
                dv.setOnButtonClickListener(dateButtonView -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
                    @Override
                    protected void onPreExecute() {
                        // Clears old results on the UI thread before the background query starts.
                        listView.clear();
                    }

                    @Override
                    public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        return StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getSavedList(dv.getDateText()).execute();
                    }

                    @Override
                    protected void onPostExecute(JsonArray array) {
                        // A null result means the task failed, so the list is left empty with no
                        // toast.
                        if (array == null) return;
                        if (array.size() > 0) {
                            Row row;
                            for (JsonElement e : array) {
                                row = listView.newRow();
                                row.cell(DefHeader.CD_BILL).setText(DefRest.getString(e, "CD_BILL"));
                                // Shows the type as code and description joined by a colon.
                                row.cell(DefHeader.TP_WORK).setText(DefRest.getString(e, "TP_HISTORY") + ":" + DefRest.getStringIfNotNull(e, "DS_HISTORY"));

                                int cnt = DefRest.getInt(e, "CNT");
                                String str = DefRest.getString(e, "DS_STYLE");
                                Cell objCell = row.cell(DefHeader.DS_PROD_INFO);
                                // Multi-style bills show the first style and how many others: with
                                // CNT 3 and DS_STYLE "X", the message gets "X" and 2.
                                if (cnt > 1)
                                    objCell.setText(root.getString(R.string.msg_single_and_others, str, --cnt));
                                else
                                    objCell.setText(str);

                                row.cell(DefHeader.QTY).setIntText(DefRest.getInt(e, "QTY"));
                                row.cell(DefHeader.YN_TRANS).setText(e, "YN_TRANS");
                            }
                        } else {
                            UsToast.show(root, R.string.msg_empty_found);
                        }
                        listView.notifyDataSetChanged();
                    }

                    @Override
                    public boolean onException(Context context, Exception e) {
                        // A missing types table gets its own notice; any other exception falls
                        // back to the default handling.
                        if (e instanceof NoSuchTableException) {
                            if (e.getMessage().contains("FACT_SAMPLE_DELIVERY_TYPES")) {
                                UsDlgSimple.build(root).removeNegativeButton().setTitle(R.string.common_notify).setMsg(R.string.msg_shipping_type_not_found).show();
                                return true;
                            }
                        }
                        return super.onException(context, e);
                    }
                }));

                listView.setAdapter(adapter -> adapter
                        .addHeader(DefHeader.CD_BILL, Properties.build().setWidth(90).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL).setTitleRes(R.string.common_work_num))
                        .addHeader(DefHeader.TP_WORK, Properties.build().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL).setTitleRes(R.string.common_sample_fixtures_delivery_type))
                        .addHeader(DefHeader.DS_PROD_INFO)
                        .addHeader(DefHeader.QTY)
                        .addHeader(DefHeader.YN_TRANS)
                        .setOnRowLongClickListener(row -> {
                            listView.setSelectedRow(row);
                            onPositiveBtnClick(listView);
                            dialog.dismiss();
                            return true;
                        })
                        .isSelectRow(true)
                        .isHaveFooter(true)
                );
            }

            // With no row selected, a toast appears and nothing loads. With scanned work present,
            // the user must confirm before clear discards it; otherwise the picker's date and the
            // chosen work number are loaded at once.
            @Override
            public void onPositiveBtnClick(UsListView lView) {
                Row selectedRow = lView.getSelectedRow();
                if (selectedRow == null) {
                    UsToast.show(root, R.string.msg_no_selected);
                    return;
                }
                String CD_BILL = selectedRow.cell(DefHeader.CD_BILL).getText();
                if (mProductList.size() > 0) {
                    UsDlgSimple.build(root, new AbstListenDialog.OnListenDialogListener() {
                        @Override
                        public void onPositiveBtnClick() {
                            clear();
                            // The date is set from the picker, not from the main date field,
                            // because the bill was found under the picker's date.
                            mDvChange.setDate(dv.getDateText());
                            initializeBill(CD_BILL);
                        }
                    })
                            .setNegativeButton()
                            .setTitle(R.string.common_notify)
                            .setMsg(R.string.msg_working_data_exist_confirm_search, CD_BILL)
                            .show();
                } else {
                    mDvChange.setDate(dv.getDateText());
                    initializeBill(CD_BILL);
                }
            }

            @Override
            public void onShowingDailog(AlertDialog dialog, Button btnConfirm, Button btnCancel) {
                dv.performButtonClick();
            }
        }).setTitle(R.string.common_sample_fixtures_delivery_list).show());

        // The product list shows index, product code and UID, with the UID cut to its first 12
        // characters for display only; the full value stays in the cell.
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<UsList<Info_CodeStatus>>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter
                        .addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD, Properties.build().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL))
                        .addHeader(DefHeader.CD_RFIDUID, Properties.build().setWidth(120).setTextReplaceListener((object, header) -> StringUtils.left(object.cell(DefHeader.CD_RFIDUID).getText(), 12)))
                        .setOnRowLongClickListener(row -> {
                            mListView.setSelectedRow(row);
                            mListView.notifyDataSetChanged();
                            return true;
                        })
                        .isSelectRow(true)
                ;
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<UsList<Info_CodeStatus>> product) {
                // Adds a row only for UIDs that have no row yet. Rows are looked up and tagged by
                // UID, so redisplaying a product after another scan adds just the new tag, and a
                // product whose INFO is null adds nothing.
                if (product.INFO != null) {
                    for (Info_CodeStatus _codeStatus : product.INFO) {
                        //Row 존재유무 검사
                        if (adapter.row(_codeStatus.CD_RFIDUID) == null) {
                            Row row = adapter.newRow();
                            row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                            row.cell(DefHeader.CD_RFIDUID).setText(_codeStatus.CD_RFIDUID);
                            row.setTag(_codeStatus.CD_RFIDUID);
                        }
                    }
                }
            }
        });

        // Fills the type spinner on first touch only. An empty result or a missing table shows a
        // download notice and returns false. A null result returns true without adding entries.
        mSpnType.setOnInitializeTouchListener((context, spinner) -> {
            try {
                if (spinner.size() > 0) return true;    //이미 추가되어 있다면 패스
                JsonArray array = StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getSampleFixturesTypes().execute();
                spinner.setHeaderDisplayTitleRes(R.string.common_tp);
                if (array != null) {
                    if (array.size() == 0) {
                        UsDlgSimple.build(root)
                                .setTitle(R.string.common_notify)
                                .setMsg(R.string.msg_plz_download_becuase_work_data_is_empty)
                                .show();
                        return false;
                    }

                    for (JsonElement e : array) {
                        spinner.add(new CDS(e, "TP_HISTORY", "DS_HISTORY"));
                    }
                }
                return true;
            } catch (NoSuchTableException e) {
                UsDlgSimple.build(root)
                        .setTitle(R.string.common_notify)
                        .setMsg(R.string.msg_plz_download_becuase_work_data_is_empty)
                        .show();
                return false;
            }
        });

        // RFID mode is set before the first load so tag reads go to onScannerRfidcode.
        ScannerHelper.SetMode(MODE.RFID);
        initializeBill(null);
    }

    /**
     * Loads the bill for the current date, or for currentCode when given, in the background. It
     * fills the type spinner if it is empty, then reads the local master rows, takes the first
     * row's work number, date, type and transfer flag, and rebuilds mProductList from the bill's
     * detail rows. It returns false when no master row comes back, which shows a notice and
     * returns to the initial fragment.
     */
    final void initializeBill(final String currentCode) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            // These fields are set when the task object is built on the calling thread, so DT_BILL
            // is the date shown before the background step runs and may be replaced by the master
            // row's date.
            String CD_BILL = "";
            String DT_BILL = mDvChange.getDateText();
            String TP_WORK;

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                if (mSpnType.size() == 0) {
                    JsonArray types = StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getSampleFixturesTypes().execute();
                    if (types != null && types.size() > 0) {
                        for (JsonElement type : types) {
                            mSpnType.add(new CDS(type, "TP_HISTORY", "DS_HISTORY"));
                        }
                        // The default type is selected on the UI thread because the spinner is a
                        // view; this happens only when the types were loaded here.
                        root.runOnUiThread(() -> mSpnType.setByCode("1L"));
                    }
                }

                //작업번호 존재유무 비교
                JsonArray masters = StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getLocalData(DT_BILL, (StringUtils.isBlank(currentCode) ? "" : currentCode)).execute();
                if (masters != null && masters.size() > 0) {
                    CD_BILL = DefRest.getString(masters.get(0), "CD_BILL");
                    DT_BILL = DefRest.getStringIfNotNull(masters.get(0), "DT_BILL");
                    TP_WORK = DefRest.getStringIfNotNull(masters.get(0), "TP_HISTORY");
                    // True only when YN_TRANS is present and DefRest.getBool reads it as true.
                    IS_TRANSED = DefRest.getStringIfNotNull(masters.get(0), "YN_TRANS") != null && DefRest.getBool(masters.get(0), "YN_TRANS") ;

                    // With no stored date, the task stops early. onPostExecute still shows the
                    // work number, but restores the date, redraws and locks only when DT_BILL is
                    // not null.
                    if (StringUtils.isBlank(DT_BILL)) {
                        //쌓인데이터가 없는 경우, 이대로 종료
                        return true;
                    }

                    JsonArray details = StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getDetail(DT_BILL, currentCode).execute();
                    // Each detail row becomes one UID in the product for its style/colour/size,
                    // following the same addCode, INFO and qty steps as onScannerRfidcode, so a
                    // loaded bill behaves like freshly scanned work.
                    for (JsonElement detail : details) {
                        final String CD_UID = DefRest.getString(detail, "CD_UID");
                        Product<UsList<Info_CodeStatus>> product = new Product<>(detail);
                        final Product<UsList<Info_CodeStatus>> parsed = product;

                        Product<UsList<Info_CodeStatus>> _product = mProductList.find(row -> StringUtils.equals(row.style, parsed.style) && StringUtils.equals(row.color, parsed.color) && StringUtils.equals(row.size, parsed.size));
                        if (_product == null) {
                            //추가하는 product 가 목록에 없는경우,
                            product.INFO = new UsList<>();   //새로입력
                            mProductList.add(product);
                        } else {
                            //있는경우
                            product = _product;
                        }
                        product.addCode(CD_UID); //모든리스트에 추가시켜줌

                        //리스트 삽입
                        product.INFO.add(new Info_CodeStatus(CD_UID));
                        product.qty++;
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result != null && result) {
                    // The "(NEW)" suffix marks a work number that was fetched without a requested
                    // code.
                    mEtBill.setCDS(new CDS(CD_BILL, CD_BILL + (StringUtils.isBlank(currentCode)?" (NEW)":"" )));
                    if (DT_BILL != null) {
                        //데이터 넣음
                        if (TP_WORK != null) mSpnType.setByCode(TP_WORK);
                        mDvChange.setDate(DT_BILL);
                        mListView.reDraw();
                        // A loaded bill locks date and type just as the first scan does.
                        lockComponent(true);
                    }
                } else {
                    // Without a work number the screen cannot save, so the only way out of the
                    // notice is back to the initial fragment.
                    UsDlgSimple.build(root, new AbstListenDialog.OnListenDialogListener() {
                        @Override
                        public void onPositiveBtnClick() {
                            root.replaceInitFragment();
                        }
                    }).removeNegativeButton().setTitle(R.string.common_notify).setMsg(R.string.msg_not_load_work_number).show();
                }
            }
        });
    }

    /********* Valid **********/
    final boolean validateSave() {
        //필수작성 검사
        Integer IS_ERROR = defaultCheck(-1);
        // Runs the checks in order and stops at the first failure. Required fields come first via
        // defaultCheck, returning -1 when none is missing, then an empty product list. After that
        // come the local stock parse, the used-UID query unless the type code is "13", the packing
        // query, and finally save.
        if (IS_ERROR == -1) {
            if (mProductList.size() == 0) IS_ERROR = R.string.msg_no_work;
        }

        // Any required-field error plays the fail sound, shows its message and returns before
        // anything is written.
        if (IS_ERROR != -1) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, IS_ERROR);
            return false;
        }

        //로컬재고 검사
        boolean IS_VALID = mProductList.validateParsing(root, mCountView);

        // The later queries run only if the local stock parse passed, so one failure skips the
        // rest.
        if (IS_VALID) {
            //타입이 13이 아닌 경우에만 사용중인 UID 검사
            if (!mSpnType.getSelectedCDS().getCode().equals("13")) {
                // UIDs the user picks in the conflict dialog are removed from the work by
                // validateDialogExcept.
                IS_VALID = mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
                    @Override
                    public void onInitialize(UsListAdapter adapter) {
                        adapter
                                .addHeader(DefHeader.DT_BILL)
                                .addHeader(DefHeader.CD_BILL, Properties.build().setTitleRes(R.string.common_work_num));
                    }

                    @Override
                    public void onNewDisplay(Row row, JsonElement data) {
                        row.cell(DefHeader.DT_BILL).setText(data, "DT_BILL");
                        row.cell(DefHeader.CD_BILL).setText(data, "CD_BILL");
                    }

                    @Override
                    public SelectExecuter.RetArray onExecute(List<String> uids) {
                        // The current work number is excluded, so re-saving a loaded bill does not
                        // flag its own UIDs as used.
                        return StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.checkIsUsedUids(
                                mDvChange.getDateText(),
                                mEtBill.getCDS().getCode(),  //작업번호 제외
                                uids);
                    }
                }, (selectedUids) -> {
                    validateDialogExcept(selectedUids);
                });
            }
        }

        //패킹 검사
        if (IS_VALID) {
            // The packing check looks up the same UIDs in the delivery inspection data through the
            // shared query service; conflicting rows are shown as packing date and box number.
            IS_VALID = mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_failed_sample_delivery_validate_packing, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
                @Override
                public void onInitialize(UsListAdapter adapter) {
                    adapter
                            .addHeader(DefHeader.DT_BILL, Properties.build().setTitleRes(R.string.common_dt_packing))
                            .addHeader(DefHeader.CD_BILL, Properties.build().setWidth(130).setTitleRes(R.string.common_no_box));
                }

                @Override
                public void onNewDisplay(Row row, JsonElement data) {
                    row.cell(DefHeader.DT_BILL).setText(data, "DT_BILL");
                    row.cell(DefHeader.CD_BILL).setText(data, "CD_BILL");
                }

                @Override
                public SelectExecuter.RetArray onExecute(List<String> uids) {
                    return DefStaticQueryService.FACT_DELIVERY_INSP.checkIsUsedUids(
                            mDvChange.getDateText(),
                            mEtBill.getCDS().getCode(),  //작업번호 제외
                            uids);
                }
            }, (selectedUids) -> {
                validateDialogExcept(selectedUids);
            });
        }

        if (IS_VALID) {
            return save();
        } else {
            // Any failed check ends here with a toast, and no data is written.
            UsToast.show(root, R.string.msg_plz_scroll_right);
            return false;
        }
    }

    /**
     * For each UID the user excluded, finds the product holding it. A product whose last UID is
     * removed is dropped entirely; otherwise the UID leaves both the code set and INFO, and qty
     * drops by one, so a product with qty 3 keeps 2. UIDs not found are ignored, and the list is
     * redrawn at the end.
     */
    private void validateDialogExcept(JsonArray selectedUids) {//검사 시 제외한 다이얼로그 유니크 검사 다이얼로그
// 제외된 UID 테이블에서 삭제
        for (JsonElement e : selectedUids) {
            final String CD_UID = DefRest.getString(e, "CD_UID");
            Product<UsList<Info_CodeStatus>> target = mProductList.find(row -> row.INFO.contains(_e -> _e.CD_RFIDUID.equals(CD_UID)));
            if (target != null) {
                if (target.INFO.size() == 1) {
                    //삭제시에는 목록에서도 삭제
                    mProductList.remove(target);
                } else {
                    //UID 삭제
                    target.getCodes().remove(CD_UID);
                    target.INFO.remove(_e -> _e.CD_RFIDUID.equals(CD_UID));
                    target.qty--;
                }
            }
        }
        mListView.reDraw();
    }

    /**
     * Rewrites the bill: it deletes any stored version, inserts one master row (date, work number,
     * selected type) and one detail row per UID. It then checks that exactly one master row and as
     * many detail rows as UIDs were inserted; for example, products holding 3 and 2 UIDs must
     * yield 5 detail rows.
     */
    private boolean save() {
        final String DT_BILL = mDvChange.getDateText();
        final String CD_BILL = mEtBill.getCDS().getCode();
        //기존 작업내역 삭제
        delete(DT_BILL, CD_BILL);

        int result_mst = StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.insertMaster(master -> {
            master.newRow()
                    .add("DT_BILL", DT_BILL)
                    .add("CD_BILL", CD_BILL)
                    .add("TP_HISTORY", mSpnType.getSelectedCDS().getCode())
                    .insert();
        }).execute();

        int result_det = StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.insertDetail(detail -> {
            for (Product<UsList<Info_CodeStatus>> code : mProductList) {
                for (Info_CodeStatus c : code.INFO) {
                    detail.newRow()
                            .add("DT_BILL", DT_BILL)
                            .add("CD_BILL", CD_BILL)
                            .add("CD_STYLE", code.style)
                            .add("CD_COLOR", code.color)
                            .add("CD_SIZE", code.size)
                            .add("CD_UID", c.CD_RFIDUID)
                            .insert();
                }
            }
        }).execute();

        // -1 means no error, matching defaultCheck's convention; any other value is a message
        // resource.
        Integer IS_ERROR = -1;
        if (result_mst != 1) IS_ERROR = R.string.msg_failed_inserted_master;
        else if (result_det != mProductList.sum(product -> product.INFO.size())) IS_ERROR = R.string.msg_failed_inserted_detail;

        if (IS_ERROR != -1) {
            // On a count mismatch the rows just written are removed, so an incomplete bill is
            // never left behind.
            delete(DT_BILL, CD_BILL); //결과값 틀림, 저장해놓은 비정상 데이터 삭제
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, IS_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Checks only that a work number and type are set, then deletes the bill for the current date
     * and work number, whatever the list holds.
     */
    final boolean validateDelete() {
        //필수작성 검사
        Integer IS_ERROR = defaultCheck(-1);

        if (IS_ERROR != -1) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, IS_ERROR);
            return false;
        }

        delete(mDvChange.getDateText(), mEtBill.getCDS().getCode());
        return true;
    }

    /**
     * Shared by save, the save-failure and SQLite-error paths, validateDelete and
     * onTransRequestDeleteLocal; what it removes is defined by the static query.
     */
    final void delete(String dtBill, String cdBill) {
        StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.delete(dtBill, cdBill).execute();
    }

    /**
     * Returns errorCode unchanged when both fields are set. The work number counts as missing if
     * its CDS is null or its text is blank, and it is checked before the type, so a missing work
     * number is reported first.
     */
    private Integer defaultCheck(Integer errorCode) {
        if (mEtBill.getCDS() == null || StringUtils.isBlank(mEtBill.getText())) {
            errorCode = R.string.msg_not_load_work_number;
        } else if (mSpnType.getSelectedCDS() == null) {
            errorCode = R.string.msg_not_selected_delivery_type;
        }
        return errorCode;
    }

    /**
     * Handles one tag read. Reads are ignored while any UsAsync task runs, when the code is blank,
     * when it is not exactly 32 characters, or when it is already in the list. Without a work
     * number or type, the scanner stops and the read is refused. Otherwise the tag is converted to
     * a product, merged into any existing product with the same style, colour and size, and
     * displayed.
     */
    @Override
    public boolean onScannerRfidcode(String RFIDCode) {
        //스캔 중이거나 스캔할 수 없는 데이터면 패스
        if (UsAsync.isRunning() || StringUtils.isBlank(RFIDCode) || RFIDCode.length() != 32 || mProductList.contains(Product.Field.CODE, RFIDCode)) {
            return false;
        }

        //필수작성 검사
        Integer IS_ERROR = defaultCheck(-1);

        if (IS_ERROR != -1) {
            // Stopping the scanner keeps continuous reading from repeating the same error for
            // every tag.
            ScannerHelper.Stop();
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, IS_ERROR);
            return false;
        }

        Product<UsList<Info_CodeStatus>> product = Product.convert(Product.Type.RFID, RFIDCode);
        final Product<UsList<Info_CodeStatus>> scanned = product;

        //데이터 채우기
        Product<UsList<Info_CodeStatus>> added = mProductList.find(p -> StringUtils.equals(p.style, scanned.style) && StringUtils.equals(p.color, scanned.color) && StringUtils.equals(p.size, scanned.size));
        if (added == null) {
            product.INFO = new UsList<>();  //새로입력
            mProductList.add(product);
        } else {
            product = added; //기존재고로 바꿈
        }

        product.addCode(RFIDCode); //모든리스트에 추가시켜줌

        //리스트 삽입
        product.INFO.add(new Info_CodeStatus(RFIDCode));
        product.qty++;

        // Locks date and type on the first accepted scan only, so the bill key and type cannot
        // change under scanned work.
        if (mDvChange.isEnabled()) {
            lockComponent(true);
        }

        // The result of displayObject is returned to the scanner helper as this read's outcome.
        return mListView.displayObject(product);
    }

    /**
     * true disables the date and type fields and false enables them; clear always passes false.
     */
    private void lockComponent(boolean b) {
        mDvChange.setEnabled(!b);
        mSpnType.setEnabled(!b);
    }

    @Override
    public String getBusinessName() {
        // Matches the FACT_SAMPLE_DELIVERY prefix of the tables created in onCreateTable.
        return "FACT_SAMPLE_DELIVERY";
    }

    @Override
    public int getTableVersion() {
        // Version of the table layout created in onCreateTable.
        return 1;
    }

    @Override
    public int getWorkNameRes() {
        return R.string.sub_title_fact_sample_fixtures_delivery;
    }

    @Override
    public boolean onVisibleWorkCheck() {
        return false;
    }

    /**
     * Runs the base setup, then registers this fragment with the scanner using the manufacturer
     * option and the default filter. Continuous reading is on, and only tags not yet reported are
     * delivered, which limits repeat calls to onScannerRfidcode. It always returns true.
     */
    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }
}
