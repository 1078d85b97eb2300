/*
 * Runs a screen for registering delivery boxes. A box number, scanned, typed or picked in a search
 * dialog, is looked up through the local query service. Each hit is appended to mDeliRegistList
 * and drawn in mListView, and the two are always cleared together by onCustomerDepartChanged.
 * mTpWork ("P" or "M"), set by the radio group, decides which barcodes are accepted and which
 * search query runs; after the first box is added the group stays locked until the next reset. The
 * trans-popup callbacks list local or server bills, send or cancel them on the server, and write
 * each bill's apply result back into the local YN_TRANS flag.
 */
package com.ixmenex.k2korea.form;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstRestoreableSubMenuFragment;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.ExceptionHandleable;
import com.ixmenex.common.form.OnlineCheckableLocalWork;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.CheckOnlineWork;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.views.recycler.model.WorkCheckItem;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.DeliveryRegist_Bill;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Takes part in the local-work transmit and online-check flow through OnlineCheckableLocalWork,
 * and in retry handling through ExceptionHandleable.
 */
public class Form_Fact_Delivery_Regist
        extends AbstRestoreableSubMenuFragment
        implements OnlineCheckableLocalWork, ExceptionHandleable {

    ConstraintLayout mClMst;
    UsDateView mDvBill;
    UsListView mListView;
    UsCountView mCountView;
    UsEditText mEtBoxNum;
    UsRadioGroup mRgTpWork;
    protected Button mBtnClear;
    protected Button mBtnSave;
    protected Button mBtnDelete;
    protected Button mEtClose;

    /**
     * Holds "P" for packing or "M" for the other mode, as set by mRgTpWork's listener; it is null
     * until the radio group is first checked, and while null neither prefix check in
     * onScannerBarcode applies.
     */
    protected String mTpWork;
    /**
     * Backs the main list adapter; every item added here is also passed to
     * mListView.displayObject, and onCustomerDepartChanged clears it together with the view.
     */
    List<DeliveryRegist_Bill> mDeliRegistList = new ArrayList<>();

    @Override
    public boolean initializeScanner(boolean isFirst) {
        // The super call's result is ignored and true is always returned; the helper is then
        // initialized with this fragment.
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this);
        return true;
    }

    /**
     * DS_BILL 출고번호의 replace 를 위한 리스너.
     */
    protected TextProperties.OnReplaceListener getDsBillReplaceListener() {
        // StringUtils.right keeps the last four characters, so "AB123456" becomes "3456"; a
        // shorter value is returned whole and null stays null.
        return (v) -> StringUtils.right(v, 4);
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {

        // FACT_DELIVERY_MST holds one row per company, depart, customer, user, machine, bill date
        // and box, and IF NOT EXISTS makes repeated calls harmless; YN_TRANS defaults to 'N', so a
        // newly saved box counts as untransmitted.
        db.execSQL("CREATE TABLE  IF NOT EXISTS FACT_DELIVERY_MST ("
                + "  CD_COMPANY      TEXT NOT NULL,"
                + "  CD_DEPART       TEXT NOT NULL,"
                + "  CD_CUSTOMER \tTEXT NOT NULL,"
                + "  CD_USER         TEXT NOT NULL,"
                + "  DS_MACHINE      TEXT NOT NULL,"
                + "  DT_BILL         TEXT NOT NULL,"
                + "  CD_BILL         TEXT NOT NULL,"
                + "  CD_STYLE        TEXT NOT NULL,"
                + "  QTY\t\t\t\tNUMERIC,       "
                + "  YN_TRANS        TEXT NOT NULL DEFAULT 'N',"
                + "  DT_TRANS        TEXT ,"
                + "  DS_TRANS        TEXT ,   "
                + "  CONSTRAINT FACT_DELIVERY_MST PRIMARY KEY ("
                + " CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL) "
                + ")"
        );
        // The detail table has no key, so nothing stops duplicate detail rows at the database
        // level.
        db.execSQL("CREATE TABLE IF NOT EXISTS FACT_DELIVERY_DET (CD_COMPANY TEXT, CD_DEPART TEXT, CD_CUSTOMER TEXT, CD_USER TEXT, DS_MACHINE TEXT,"
                + " DT_BILL TEXT, CD_BILL TEXT, CD_STYLE TEXT, CD_COLOR TEXT, CD_SIZE TEXT, CD_UID TEXT, QTY NUMERIC)");
    }

    @Override
    public JsonObject getTransStatus(String fromDate, String toDate) {
        return StaticQueryService.FACT_DELIVERY_REGIST.getTransStatus(fromDate, toDate).execute();
    }

    @Override
    public CheckOnlineWork onGetOnlineWorkCheckBills(Context context, String fromDate, String toDate) {
        CheckOnlineWork localWork = new CheckOnlineWork(getBusinessName());

        // Each local row becomes one Bill, with the YN_TRANS flag carried in the YN_RFID field so
        // it can be compared with the server's copy in onApplyOnlineWorkCheck.
        for (JsonElement row : StaticQueryService.FACT_DELIVERY_REGIST.getWorkCheckList(fromDate, toDate).execute()) {
            Bill bill = new Bill();
            bill.DT_BILL = DefRest.getString(row, "DT_BILL");
            bill.CD_BILL = DefRest.getString(row, "CD_BILL");
            bill.YN_RFID = DefRest.getBool(row, "YN_TRANS");
            localWork.LOCAL_BILLS.add(bill);
        }
        return localWork;
    }

    @Override
    public WorkCheckItem onApplyOnlineWorkCheck(Context context, CheckOnlineWork localWork, WorkCheckItem result, CheckOnlineWork onlineWork) {
        // onlineWork is dereferenced without a null check, so callers must always pass a non-null
        // online result here.
        if (localWork != null && localWork.LOCAL_BILLS != null) {

            StringBuilder builder = new StringBuilder();

            for (Bill localBill : localWork.LOCAL_BILLS) {

                // A local bill is matched to a server bill only when both DT_BILL and CD_BILL are
                // equal; bills with no match on the server are left untouched.
                Bill onlineBill = onlineWork.LOCAL_BILLS.find(b1 -> StringUtils.equals(b1.DT_BILL, localBill.DT_BILL)
                        && StringUtils.equals(b1.CD_BILL, localBill.CD_BILL));

                if (onlineBill != null && localBill.YN_RFID != null) {

                    // Only a difference in the transmit flag leads to an update; the local row is
                    // then rewritten with the local flag, the current timestamp in yyyyMMdd_HHmmss
                    // form and a fixed Korean remark.
                    if (!localBill.YN_RFID.equals(onlineBill.YN_RFID)) {

                        StaticQueryService.FACT_DELIVERY_REGIST.updateTrans(localBill.YN_RFID,
                                DefCommon.getTodayDate("yyyyMMdd_HHmmss"),
                                "업무전송체크 통한 업데이트",
                                localBill.CD_BILL
                        ).execute();

                        // Puts a newline only between entries, so two changed boxes give exactly
                        // two lines, each shaped "delivery date label: date, box label: box >>
                        // status message".
                        if (builder.length() != 0) {
                            builder.append("\n");
                        }
                        builder.append(context.getString(R.string.common_dt_delivery));
                        builder.append(": ");
                        builder.append(localBill.DT_BILL);
                        builder.append(", ");
                        builder.append(context.getString(R.string.common_no_box));
                        builder.append(": ");
                        builder.append(localBill.CD_BILL);
                        builder.append(" >> ");
                        builder.append(context.getString(localBill.YN_RFID ? R.string.msg_update_to_transmit : R.string.msg_update_to_unsent));
                    }
                }
            }

            // DsResult is set only when at least one bill changed, so an all-matching check keeps
            // whatever result it already had.
            if (builder.length() != 0) {
                result.setDsResult(builder.toString());
            }
        }
        return result;
    }

    @Override
    public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String fromDate, String toDate, Boolean isTrans) throws IOException {

        // isTrans is unboxed here, so it must not be null; true reads transmitted bills from the
        // server, false reads the local table.
        if (isTrans) {

            Response<List<DeliveryRegist_Bill>> result = Rest.USUNG_FACT.deli_regist_getBillList(fromDate, toDate).execute();

            if (result.isSuccessful()) {

                for (DeliveryRegist_Bill bill : result.body()) {
                    Row row = listView.newRow();
                    // Every server row is shown as transmitted. The hidden DT_BILL column gets the
                    // work date (DT_WORK), while the visible delivery column gets the bill date,
                    // and send and delete later read that hidden column.
                    row.cell(Header.YN_TRANS).setText("Y");
                    row.cell(Header.DT_BILL).setText(bill.DT_WORK);
                    row.cell(Header.DS_DELIVERY).setText(bill.DT_BILL);
                    row.cell(Header.CD_BOXNUM).setText(bill.CD_BILL);
                    row.cell(Header.CD_PROD_INFO).setText(bill.CD_STYLE);
                    row.cell(Header.QT).setIntText(bill.QTY);

                    row.cell(Header.DT_TRANS).setText(bill.DT_TRANS);
                    row.cell(Header.DS_TRANS).setText("");
                }
            } else {
                // Only a failed server response returns false; the local branch always succeeds.
                return false;
            }

        } else {

            for (JsonElement row : StaticQueryService.FACT_DELIVERY_REGIST.getTransList(fromDate, toDate, isTrans).execute()) {

                Row r = listView.newRow();

                r.cell(Header.YN_TRANS).setText(row, "YN_TRANS");
                r.cell(Header.DT_BILL).setText(row, "DT_WORK");
                r.cell(Header.DS_DELIVERY).setText(row, "DT_BILL");
                r.cell(Header.CD_BOXNUM).setText(row, "CD_BILL");
                r.cell(Header.CD_PROD_INFO).setText(row, "CD_STYLE");
                r.cell(Header.QT).setText(row, "QTY");

                r.cell(Header.DT_TRANS).setText(row, "DT_TRANS");
                r.cell(Header.DS_TRANS).setText(row, "DS_TRANS");
            }
        }

        return true;
    }

    @Override
    public boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException {

        List<DeliveryRegist_Bill> list = new ArrayList<>();

        // One request item is built per selected row. Its DT_BILL comes from the hidden column,
        // which holds the work date filled in by onTransPopupRequestReDraw.
        for (Row row : rows) {

            String DT_BILL = row.cell(Header.DT_BILL).getText();
            String CD_BILL = row.cell(Header.CD_BOXNUM).getText();
            String CD_STYLE = row.cell(Header.CD_PROD_INFO).getText();
            int QTY = row.cell(Header.QT).getAsInt();

            DeliveryRegist_Bill bill = new DeliveryRegist_Bill();
            bill.DT_BILL = DT_BILL;
            bill.CD_BILL = CD_BILL;
            bill.CD_STYLE = CD_STYLE;
            bill.QTY = QTY;

            list.add(bill);
        }

        Response<List<DeliveryRegist_Bill<Info_Apply>>> result = Rest.USUNG_FACT.deli_regist_postTrans(list).execute();

        // Returns true only if the call succeeds and every bill is applied. A failed HTTP call
        // shows the error body and returns false, and a partial failure shows the result dialog
        // and returns false.
        if (result.isSuccessful()) {

            boolean hasError = false;
            for (DeliveryRegist_Bill<Info_Apply> bill : result.body()) {

                // An applied bill is marked transmitted with the server's DT_TRANS. A rejected one
                // is marked untransmitted with an empty date but keeps the server message, so the
                // reason shows in the DS_TRANS column.
                if (bill.INFO.YN_APPLY) {
                    StaticQueryService.FACT_DELIVERY_REGIST.updateTrans(true,
                            bill.DT_TRANS,
                            bill.INFO.DS_MSG,
                            bill.CD_BILL
                    ).execute();
                } else {
                    StaticQueryService.FACT_DELIVERY_REGIST.updateTrans(false,
                            "",
                            bill.INFO.DS_MSG,
                            bill.CD_BILL
                    ).execute();

                    hasError = true;
                }
            }
            if (!hasError) {
                return true;
            }


        } else {
            UsDlgSimple.build(context)
                    .setMsg(result.errorBody().string())
                    .show();
            return false;
        }

        // Reached only when at least one bill was rejected; lists every returned bill, green for
        // applied and red for rejected.
        UsDlgListView.build(context, (dialog, listView) -> {

            UsListView lvError = dialog.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
            // -1 is MATCH_PARENT; zero height with weight 1 makes the extra list take the leftover
            // vertical space in the dialog's linear layout.
            lvError.setLayoutParams(new LinearLayout.LayoutParams(
                    new LinearLayout.LayoutParams(-1, 0, 1F)
            ));
            lvError.setAdapter(adapter ->
                    adapter.addHeader(Header.DS_REMARK, Properties.build().setGravity(Gravity.START))
                            .addHeader(Header.CD_BOXNUM)
            );

            listView.setAdapter(adapter ->
                    adapter.addHeader(Header.DT_BILL)
                            .addHeader(Header.CD_BOXNUM)
                            .addHeader(Header.DS_TRANS, Properties.build().setGravity(Gravity.START))
                            .isSelectRow(true)
            );

            // Rows are drawn from the same response body used for the local updates above, so the
            // dialog matches what was written locally.
            for (DeliveryRegist_Bill<Info_Apply> bill : result.body()) {
                Row row = listView.newRow();
                row.cell(Header.DT_BILL).setText(bill.DT_BILL);
                row.cell(Header.CD_BOXNUM).setText(bill.CD_BILL);
                row.cell(Header.DS_TRANS).setText(bill.INFO.DS_MSG);

                if (bill.INFO.YN_APPLY) {
                    row.setSuccessBackgroundColor();
                } else {
                    row.setErrorBackgroundColor();
                }
            }

            listView.notifyDataSetChanged();

        }).setTitle(R.string.dlg_title_trans_result)
                .removeNegativeButton()
                .show();

        return false;
    }

    @Override
    public boolean onTransDeleteButtonClicked(Context context, RowList rows) throws IOException {

        // Rows marked "Y" are already on the server, so they need a server-side cancel; all other
        // rows exist only locally.
        List<Bill> list = new ArrayList<>();

        // 전송된 건만을 서버에 전송.
        // 나머지는 로컬에서만 삭제.
        for (Row row : rows) {

            if (Objects.equals(row.cell(Header.YN_TRANS).getText(), "Y")) {
                list.add(new Bill(row.cell(Header.DT_BILL).getText(), row.cell(Header.CD_BOXNUM).getText()));

            } else {
                // Untransmitted rows are deleted right away, before any server call, so a later
                // server failure does not bring them back.
                StaticQueryService.FACT_DELIVERY_REGIST.delete(row.cell(Header.CD_BOXNUM).getText()).execute();
            }
        }

        // When every selected row was untransmitted, no request is sent and the method returns
        // true.
        if (!list.isEmpty()) {

            Response<List<Bill<Info_Apply>>> result = Rest.USUNG_FACT.deli_regist_postDeleteBillList(list).execute();
            if (result.isSuccessful()) {

                boolean hasError = false;
                for (Bill<Info_Apply> bill : result.body()) {

                    // A cancelled bill is reset locally to untransmitted with an empty date, so it
                    // can be sent again later.
                    if (bill.INFO.YN_APPLY) {

                        StaticQueryService.FACT_DELIVERY_REGIST.updateTrans(false,
                                "",
                                bill.INFO.DS_MSG,
                                bill.CD_BILL
                        ).execute();

                    } else {
                        hasError = true;
                    }
                }

                // Any rejected cancel shows a per-bill result dialog and returns false; the bills
                // that were applied keep their local reset.
                if (hasError) {

                    UsDlgListView.build(context, (dialog, listView) -> {

                        listView.setAdapter(adapter ->
                                adapter.addHeader(Header.DT_BILL)
                                        .addHeader(Header.CD_BOXNUM)
                                        .addHeader(Header.DS_REMARK, Properties.build().setGravity(Gravity.START))
                        );

                        for (Bill<Info_Apply> bill : result.body()) {
                            Row row = listView.newRow();
                            row.cell(Header.DT_BILL).setText(bill.DT_BILL);
                            row.cell(Header.CD_BOXNUM).setText(bill.CD_BILL);
                            row.cell(Header.DS_REMARK).setText(bill.INFO.DS_MSG);

                            if (bill.INFO.YN_APPLY) {
                                row.setSuccessBackgroundColor();
                            } else {
                                row.setErrorBackgroundColor();
                            }
                        }
                    }).setTitle(R.string.dlg_title_delete_result)
                            .removeNegativeButton()
                            .show();

                    return false;
                }
            } else {
                UsDlgSimple.build(context)
                        .setMsg(result.errorBody().string())
                        .show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onExceptionAction(Context context, Object o) {

        // Only a RowList payload is handled; any other object is ignored.
        if (o instanceof RowList) {

            UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {

                List<Bill> reqBody = new ArrayList<>();

                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                    for (Row row : ((RowList) o)) {
                        String CD_BILL = row.cell(Header.CD_BOXNUM).getText();
                        String DT_BILL = row.cell(Header.DT_BILL).getText();
                        reqBody.add(new Bill(DT_BILL, CD_BILL));
                    }

                    // Asks the server which of these bills it actually received, for cases where a
                    // transmit got no response.
                    Response<List<Bill>> response = Rest.USUNG_FACT.deli_regist_transCheck(reqBody).execute();

                    if (response.isSuccessful()) {

                        for (Bill bill : response.body()) {

                            // A TEMP0 of "Y" means the server has the bill, so the local row is
                            // marked transmitted with the server's DT_TRANS and a fixed Korean
                            // remark.
                            if (StringUtils.equals(bill.TEMP0, "Y")) {

                                StaticQueryService.FACT_DELIVERY_REGIST.updateTrans(true,
                                        bill.DT_TRANS,
                                        "서버응답 없음으로 인한 전송완료",
                                        bill.CD_BILL
                                ).execute();
                            }
                        }
                        // Returns true for any successful response, so the success dialog appears
                        // even when no bill was updated.
                        return true;
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if (success) {
                        UsDlgSimple.build(context).setMsg(R.string.msg_trans_success).show();
                    }
                }
            });


        }
    }

    @Override
    public void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String criterionDate, Boolean isTrans) {

        // The LIKE pattern becomes "%" for null, matching any flag, then 'Y' for true and 'N' for
        // false. DT_BILL is compared as text, so the criterion date must use the same sortable
        // format, for example yyyyMMdd.
        db.execSQL("DELETE FROM FACT_DELIVERY_MST "
                + "       WHERE YN_TRANS LIKE '" + (isTrans == null ? "%" : isTrans ? "Y" : "N")
                + "'            AND DT_BILL <= ? ", new Object[]{criterionDate});
        // Records the purge with the criterion date; only the master table is purged here, and
        // detail rows stay.
        db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?, 'FACT_DELIVERY_MST', CURRENT_TIMESTAMP)",
                new Object[]{criterionDate});
    }

    @Override
    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {

        // The hidden DT_BILL column carries the work date that the send, delete and retry
        // callbacks read back.
        adapter.addHeader(Header.CHECK)
                .addHeader(Header.YN_TRANS)
                .addHeader(Header.DT_BILL, Properties.build().setVisible(false))
                .addHeader(Header.DS_DELIVERY)
                .addHeader(Header.CD_PROD_INFO)
                .addHeader(Header.QT)
                .addHeader(Header.CD_BOXNUM, Properties.build().setWidth(150))
                .addHeader(Header.DT_TRANS)
                .addHeader(Header.DS_TRANS)
                .isHaveFooter(true);
    }

    @Override
    public int getDeleteSuccessTextRes(Boolean isTrans) {

        // Only an explicit true picks the cancel message; null and false both give the delete
        // message.
        return (isTrans != null && isTrans) ? R.string.msg_trans_canceled : R.string.msg_deleted;
    }

    @Override
    public void onTransTypeChanged(Context context, Boolean isTrans, UsButton mBtnTransSend, UsButton mBtnTransAction) {

        // Transmitted bills cannot be sent again, so the send button is hidden and the action
        // button turns into a cancel.
        if (isTrans != null && isTrans) {
            mBtnTransSend.setVisibility(View.GONE);
            mBtnTransAction.setText(R.string.btn_trans_cancel);
        } else {
            mBtnTransSend.setVisibility(View.VISIBLE);
            mBtnTransAction.setText(R.string.btn_delete);
        }
    }

    @Override
    public View getContentView(LayoutInflater inflater) {

        // Asks for confirmation only when boxes are pending; both paths reset the date to today
        // and clear the screen.
        mBtnClear = setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, (v) -> {
            if (!mDeliRegistList.isEmpty()) {
                UsDlgSimple.build(root, () -> {
                    mDvBill.setToday();
                    onCustomerDepartChanged();
                }).setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
            } else {
                mDvBill.setToday();
                onCustomerDepartChanged();
            }
        });

        mBtnSave = setBtnTitle(R.id.submenu_btn2, R.string.btn_save, (v) -> {
            if (mDeliRegistList.isEmpty()) {
                UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
            } else {
                // save reads the database and the list, so it runs in the background; the screen
                // is cleared only after save returns true.
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        return save();
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        if (aBoolean != null && aBoolean) {
                            UsToast.show(root, R.string.msg_save_success);
                            onCustomerDepartChanged();
                        }
                    }
                });
            }
        });

        mBtnDelete = setBtnTitle(R.id.submenu_btn3, R.string.btn_delete, (v) -> {
            if (mDeliRegistList.isEmpty()) {
                UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
            } else {
                // delete is run only after the user confirms.
                UsDlgSimple.build(root, () -> delete())
                        .setMsg(R.string.msg_confim_delete)
                        .setNegativeButton().show();
            }
        });

        mEtClose = setBtnTitle(R.id.submenu_btn4, R.string.btn_close, (v) -> {
            // Passes the pending list and a save callback so closing can offer to keep unsaved
            // boxes.
            UsStaticDlg.showConfirmClose(root, mDeliRegistList, () -> save());
        });

        View view = inflater.inflate(R.layout.form_fact_delivery_regist, null, false);

        mClMst = view.findViewById(R.id.form_mst);
        mDvBill = view.findViewById(R.id.dv_bill);
        // The date is fixed to today and cannot be edited, so save always stores today's date as
        // DT_BILL.
        mDvBill.setEnabled(false);

        mDvBill.setDate(DefCommon.getTodayDate("yyyyMMdd"));

        mListView = view.findViewById(R.id.listView);
        mCountView = view.findViewById(R.id.countView);
        mEtBoxNum = view.findViewById(R.id.et_boxnum);
        mEtBoxNum.setAllCaps(true);

        mRgTpWork = view.findViewById(R.id.rg_tp_work);
        mRgTpWork.setOnCheckedChangeListener((group, checkedId) -> {

            // Any checked id other than the packing button means "M". mTpWork is set before the
            // clear prompt, so the new mode applies even if the user declines.
            mTpWork = (checkedId == R.id.rb_tp_packing ? "P" : "M");

            // Checks the drawn rows rather than mDeliRegistList; both are kept in step by
            // settingBill and onScannerBarcode.
            if (!mListView.rows().isEmpty()) {

                UsDlgSimple.build(root, this::onCustomerDepartChanged)
                        .setMsg(R.string.msg_working_data_exist_confirm_clear)
                        .setNegativeButton().show();

            } else {
                onCustomerDepartChanged();
            }
        });

        setScannerStatusView(mCountView);

        mListView = view.findViewById(R.id.listView);
        mCountView = view.findViewById(R.id.countView);
        mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<DeliveryRegist_Bill>(mDeliRegistList) {

            @Override
            public void onInitialize(UsListAdapter adapter) {

                adapter.addHeader(Header.CHECK)
                        .addHeader(Header.CD_PROD_INFO)
                        .addHeader(Header.QT)
                        .addHeader(Header.DS_DELIVERY)
                        .addHeader(Header.CD_BOXNUM, Properties.build().setWidth(150))
                        .isHaveFooter(true);
            }

            @Override
            public void displayObject(UsListAdapter adapter, DeliveryRegist_Bill src) {

                // Items already drawn are skipped, so displayObject can be called again for the
                // whole collection without creating duplicate rows.
                if (adapter.row(src) == null) {

                    // New rows go to the top. A row with a delivery date is already registered, so
                    // it is turned green and moved to the last position. For example, scanning
                    // unregistered A, registered B, then unregistered C shows C, A, B.
                    Row row = adapter.newRow(0);

                    row.setTag(src);
                    row.cell(Header.CD_PROD_INFO).setText(src.CD_STYLE);
                    row.cell(Header.QT).setIntText(src.QTY);
                    row.cell(Header.DS_DELIVERY).setText(src.DT_BILL);
                    row.cell(Header.CD_BOXNUM).setText(src.CD_BILL);

                    // 출고일자가 있는 데이터는 맨 아래로
                    if (!StringUtils.isBlank(src.DT_BILL)) {

                        row.setSuccessBackgroundColor();
                        adapter.move(row, adapter.getCount() - 1);
                    }
                }
            }

            @Override
            public void onDrawEnd() {
                // The count shows the collection size, not only the checked rows.
                mCountView.setTotal(mDeliRegistList.size());
            }
        });

        // Pressing Enter in the box field runs the same path as a hardware scan.
        mEtBoxNum.setOnKeyEnterDownListener(this::onScannerBarcode);

        mEtBoxNum.setOnButtonClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {

                    UsRadioGroup rgType;
                    UsDateView dv;
                    UsEditText et_style;
                    UsEditText et_boxnum;

                    @Override
                    public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {

                        rgType = dialog.addView(UsRadioGroup.class);
                        rgType.setPreDefine(UsRadioGroup.PreDefine.REGISTED);
                        // The search starts in unregistered mode, which controls both the query
                        // filter and how picked rows are added.
                        rgType.check(R.id.rb_registed_n);

                        dv = dialog.addView(UsDateView.class);
                        dv.setTitle(R.string.common_dt);
                        dv.setTitleWeight(0.3F);
                        dv.setSelectionMode(UsDateView.SELECTION_MODE_RANGE); // From To

                        listView.setAdapter(adapter -> {

                            adapter.addHeader(Header.CHECK)
                                    .addHeader(Header.DS_DELIVERY)
                                    .addHeader(Header.CD_PROD_INFO)
                                    .addHeader(Header.QT)
                                    .addHeader(Header.CD_BOXNUM, Properties.build().setWidth(150))
                                    .setOnRowLongClickListener((row) -> {
                                        dialog.dismiss();
                                        onScannerBarcode(row.cell(Header.CD_BOXNUM).getText());
                                        return true;
                                    })
                                    .isSelectRow(true);
                        });

                        et_style = dialog.addView(UsEditText.class);
                        et_style.setTitle(R.string.common_style);
                        et_style.setTitleWeight(0.3F);

                        et_boxnum = dialog.addView(UsEditText.class);
                        et_boxnum.setTitle(R.string.common_no_box);
                        et_boxnum.setTitleWeight(0.3F);
                        et_boxnum.useSideButton(true);
                        et_boxnum.setOnButtonClickListener((btn) -> {
                            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

                                @Override
                                protected void onPreExecute() {
                                    // Runs before the background query so the old results do not
                                    // mix with the new ones.
                                    listView.clear();
                                }


                                @Override
                                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {

                                    JsonArray result;
                                    // "M" mode uses the direct query, and packing or an unset mode
                                    // uses the standard one; both filter by date range, box, style
                                    // and registered state.
                                    if (StringUtils.equals(mTpWork, "M")) {

                                        result = StaticQueryService.FACT_DELIVERY_REGIST.getBillListForDirect(
                                                dv.getFromDateText(),
                                                dv.getToDateText(),
                                                et_boxnum.getText(),
                                                et_style.getText(),
                                                rgType.getCheckedId() == R.id.rb_registed_y
                                        ).execute();

                                    } else {

                                        result = StaticQueryService.FACT_DELIVERY_REGIST.getBillList(
                                                dv.getFromDateText(),
                                                dv.getToDateText(),
                                                et_boxnum.getText(),
                                                et_style.getText(),
                                                rgType.getCheckedId() == R.id.rb_registed_y
                                        ).execute();

                                    }
                                    // Returns false for an empty or missing result, so
                                    // onPostExecute skips the refresh.
                                    if (result == null || result.size() == 0) {
                                        UsToast.show(root, R.string.msg_empty_found);
                                        return false;
                                    }

                                    for (JsonElement src : result) {
                                        Row row = listView.newRow();

                                        row.cell(Header.DS_DELIVERY).setText(src, "DT_BILL");
                                        row.cell(Header.CD_PROD_INFO).setText(src, "CD_STYLE");
                                        row.cell(Header.QT).setText(src, "QTY");
                                        row.cell(Header.CD_BOXNUM).setText(src, "CD_BILL");
                                    }

                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean isSuccess) {
                                    if (isSuccess != null && isSuccess) {
                                        listView.notifyDataSetChanged();
                                    }
                                }
                            });
                        });
                    }

                    @Override
                    public void onShowingDailog(AlertDialog dialog, Button positive, Button negative) {
                        // Opens the date-range picker as soon as the dialog shows.
                        dv.performButtonClick();
                    }

                    @Override
                    public void onPositiveBtnClick(UsListView listView) {
                        RowList rows = listView.getCheckedRow();
                        if (rows == null || rows.isEmpty()) {
                            UsToast.show(root, R.string.msg_no_selected);

                        } else {
                            for (Row row : rows) {
                                String DT_BILL = row.cell(Header.DS_DELIVERY).getText();
                                String CD_BILL = row.cell(Header.CD_BOXNUM).getText();
                                String CD_STYLE = row.cell(Header.CD_PROD_INFO).getText();
                                int QTY = row.cell(Header.QT).getAsInt();

                                // In unregistered mode the date is dropped, so the box is treated
                                // as new and later saved by save. In registered mode the date is
                                // kept, so the row shows green at the bottom and save skips it.
                                if (rgType.getCheckedId() == R.id.rb_registed_n) {
                                    settingBill(new DeliveryRegist_Bill("", CD_BILL, CD_STYLE, QTY));
                                } else {
                                    settingBill(new DeliveryRegist_Bill(DT_BILL, CD_BILL, CD_STYLE, QTY));
                                }
                            }
                            // The beep and the mode lock happen after the loop even if every
                            // picked box was a duplicate.
                            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                            mRgTpWork.setEnabled(false);
                        }
                    }
                })
                        .setTitle(R.string.common_delivery_search)
                        .show();
            }
        });

        mRgTpWork.check(R.id.rb_tp_packing);

        onCustomerDepartChanged();

        return view;
    }

    final void settingBill(DeliveryRegist_Bill item) {

        // Duplicates are found by box number among the drawn rows; a repeated box only shows a
        // toast and is not added.
        if (mListView.row((row) -> row.cell(Header.CD_BOXNUM).getText().equals(item.CD_BILL)) != null) {
            UsToast.show(root, R.string.msg_already_boxnum, item.CD_BILL);

        } else {

            mDeliRegistList.add(item);
            mListView.displayObject(item);
        }
    }

    @Override
    protected void onCustomerDepartChanged() {

        // Clears the view, counter, collection and input together, and unlocks the mode radio so a
        // new mode can be chosen.
        mListView.clear();
        mCountView.setTotal(0);

        mDeliRegistList.clear();
        mEtBoxNum.clear();

        mDvBill.setEnabled(false);
        mRgTpWork.setEnabled(true);

        // Switches an RFID-mode scanner back to barcode, since this screen reads box barcodes.
        if (ScannerHelper.getMode() == MODE.RFID) {
            ScannerHelper.Stop();
            ScannerHelper.SetMode(MODE.BARCODE);
        }
    }

    final boolean save() {

        // The date view is locked to today, so every box saved in one pass gets the same DT_BILL.
        String DT_BILL = mDvBill.getDateText();

        RowList rows = mListView.getCheckedRow();
        if (rows.size() != 0) {

            for (Row row : rows) {

                // Only rows with no delivery date are written; rows that came in already
                // registered are left as they are.
                if (StringUtils.isBlank(row.cell(Header.DS_DELIVERY).getText())) {
                    String CD_BILL = row.cell(Header.CD_BOXNUM).getText();
                    String CD_STYLE = row.cell(Header.CD_PROD_INFO).getText();
                    int QTY = row.cell(Header.QT).getAsInt();

                    // Deleting by box number first makes saving replace any earlier local row for
                    // that box instead of breaking the master primary key.
                    StaticQueryService.FACT_DELIVERY_REGIST.delete(CD_BILL).execute();

                    StaticQueryService.FACT_DELIVERY_REGIST.insertMaster(sub_cmd ->
                            sub_cmd.newRow()
                                    .add("DT_BILL", DT_BILL)
                                    .add("CD_BILL", CD_BILL)
                                    .add("CD_STYLE", CD_STYLE)
                                    .add("QTY", QTY)
                                    .insert()
                    ).execute();
                }
            }

            // Returns true whenever at least one row is checked, even if every checked row was
            // already registered and nothing was written.
            return true;

        } else {
            UsToast.show(root, R.string.msg_no_selected);
        }

        return false;
    }

    private void delete() {

        RowList rows = mListView.getCheckedRow();
        if (rows == null || rows.isEmpty()) {
            UsToast.show(root, R.string.msg_no_selected);

        } else {
            for (Row row : rows) {

                String CD_BILL = row.cell(Header.CD_BOXNUM).getText();
                // Removes the local records for the checked box numbers only.
                StaticQueryService.FACT_DELIVERY_REGIST.delete(CD_BILL).execute();
            }
            UsToast.show(root, R.string.msg_deleted);
        }

        // Runs whether or not anything was selected, so unchecked pending boxes are dropped from
        // the screen too.
        onCustomerDepartChanged();
    }

    @Override
    public void onScannerBarcode(String barcode) {

        // Barcodes starting with "M" are accepted only in "M" mode, and all others only in "P"
        // mode; for example, "M1234" is rejected in packing mode and "B001" in "M" mode.
        if (StringUtils.equals(mTpWork, "M") && !barcode.startsWith("M")) {
            UsToast.show(root, R.string.msg_this_work_is_direct);
            return;
        }

        if (StringUtils.equals(mTpWork, "P") && barcode.startsWith("M")) {
            UsToast.show(root, R.string.msg_this_work_is_packing);
            return;
        }

        // Duplicates are rejected with a fail sound, and the input field is not cleared on this
        // path.
        if (mListView.row(r -> r.cell(Header.CD_BOXNUM).getText().equals(barcode)) != null) {
            UsToast.show(root, R.string.msg_already_boxnum, barcode);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);

        } else {

            UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>() {

                @Override
                public JsonObject doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                    // The same packing lookup runs in both modes; the prefix checks above are what
                    // separate them.
                    return StaticQueryService.FACT_DELIVERY_REGIST.getPackingBill(barcode).execute();
                }

                @Override
                protected void onPostExecute(JsonObject object) {

                    // A response with a blank CD_BILL counts as not found, the same as a null one.
                    if ((object == null) || StringUtils.isBlank(Rest.getString(object, "CD_BILL"))) {

                        UsToast.show(root, R.string.msg_empty_found);
                        ScannerHelper.playSound(SoundHelper.Type.FAIL);

                    } else {

                        DeliveryRegist_Bill item = new DeliveryRegist_Bill();

                        item.CD_BILL = Rest.getString(object, "CD_BILL");
                        item.CD_STYLE = Rest.getString(object, "CD_STYLE");
                        item.QTY = Rest.getInt(object, "QTY");
                        // A non-blank DT_BILL from the lookup marks the box as already registered,
                        // so displayObject puts it green at the bottom and save skips it.
                        item.DT_BILL = Rest.getString(object, "DT_BILL");

                        // Adds directly instead of through settingBill, because the duplicate
                        // check already ran before the lookup started.
                        mDeliRegistList.add(item);
                        mListView.displayObject(item);
                        mRgTpWork.setEnabled(false);
                        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                    }
                    // Clears the field after both a hit and a miss, ready for the next scan.
                    mEtBoxNum.clear();
                }
            });
        }
    }

    @Override
    public String getBusinessName() {
        // Used as the business name for the CheckOnlineWork built in onGetOnlineWorkCheckBills.
        return "K2_FACT_DELIVERY_REGIST";
    }

    @Override
    public int getWorkNameRes() {
        return R.string.sub_title_fact_delivery_regist;
    }

    @Override
    public boolean onTransRequestCancelOnline(Context context, UsList<Row> rows) throws IOException {
        // Does no server work and always reports success.
        return true;
    }

    @Override
    public boolean onTransRequestDeleteLocal(Context context, UsList<Row> rows) throws IOException {
        // Does no local work and always reports success.
        return true;
    }

    @Override
    protected boolean saveState(JsonObject settings) {
        // Nothing from this screen is stored, and restoreState below does nothing, so pending
        // boxes are not restored.
        return Boolean.FALSE;
    }

    @Override
    protected void restoreState(JsonObject businessData) {

    }

}
