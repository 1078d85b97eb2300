/*
 * Return registration by box number: the scanned box number is the bill, getMaster loads it from
 * local storage or makes a new master holding only CD_BILL, and getLines gives its saved detail or
 * the lines of a return order. The order button works only once a box is open, copies the order's
 * keys into mMaster and rebuilds the product list from that order. lockWorkingState then disables
 * the button so the order can't change mid-work, and clear enables it again. The local-work part
 * makes the tables, queries send status and lists, and copies the order into each bill sent.
 */
package com.ixmenex.common.form;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.webservice.DefRest;

import java.util.List;

/**
 * 반품등록 by box number: the return box's number is the bill; a return order (TARGET_MST of type
 * R) may be picked to give its lines. Saved boxes (SHOP_RETURN_REGIST_MST / _DET) are sent from the
 * data-transfer screen (shp/return/trans).
 */
@LayoutById(R.layout.form_def_shop_return_regist)
public class Form_Def_Shop_Return_Regist_By_Boxnum extends AbstForm_Def_Shop_Return_Regist implements LocalWork {

    /**
     * The master fields saved for a box, in the same order as the columns made in onCreateTable.
     */
    private static final String[] MASTER_COLUMNS = {"DT_BILL", "CD_BILL", "DT_TARGET", "CD_TARGET", "TP_TARGET", "TP_WORK", "YN_RFID"};

    /**
     * Read-only; the order is set only through its button.
     */
    @ViewById(R.id.et_target) UsEditText mEtTarget;

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        mEtTarget.setEditEnable(false);
        mEtTarget.setOnButtonClickListener(v -> {
            // The picked order's keys go into mMaster, so a box must be open first.
            if (mMaster == null) {
                UsToast.show(root, R.string.msg_input_box_num);
                return;
            }
            // Return orders of type "R" for today's date as yyyyMMdd.
            selectTarget(DefStaticQueryService.SHOP_RETURN_REGIST.getTargetList(DefCommon.getTodayDate("yyyyMMdd"), "R", null).execute(), target -> {
                // Gson's add stores a missing key as JsonNull, so each of the four keys is
                // replaced even when the order lacks it.
                for (String key : new String[]{"DT_TARGET", "CD_TARGET", "TP_TARGET", "TP_WORK"}) mMaster.add(key, target.get(key));
                // Lines already in the list are dropped: getLines with fromTarget true skips the
                // box's saved detail and gives the order's lines.
                mProductList.clear();
                for (JsonElement line : getLines(mMaster, true)) addLine(line);
                mListView.reDraw();
                // Read back from mMaster, which now holds the picked order.
                mEtTarget.setText(DefRest.getString(mMaster, "CD_TARGET"));
            });
        });
    }

    @Override
    protected void onSearchBillMasterExist(JsonObject master, boolean isSaved, JsonArray masters, TpWork tpWork, JsonArray lines) {
        super.onSearchBillMasterExist(master, isSaved, masters, tpWork, lines);
        // A box with no order shows an empty field.
        mEtTarget.setText(DefRest.getString(master, "CD_TARGET"));
    }

    @Override
    protected void clear() {
        super.clear();
        mEtTarget.setText("");
        // Re-enables the button that lockWorkingState disabled.
        mEtTarget.setButtonEnabled(true);
    }

    @Override
    protected void lockWorkingState() {
        super.lockWorkingState();
        // Once work is locked the order can't be repicked, so the lines stay those of the order
        // scanned against.
        mEtTarget.setButtonEnabled(false);
    }

    @Override
    protected Info_QtyTarget newInfo() {
        return new Info_QtyTarget();
    }

    @Override
    protected boolean canModifyWorkDate() {
        return onDefault().canModifyWorkDate();
    }

    @Override
    protected int getInputBillRes() {
        return R.string.msg_input_box_num;
    }

    /** The saved box, else a new one. */
    @Override
    protected JsonObject getMaster(String code) {
        // Null means this box has not been saved locally yet.
        JsonObject master = DefStaticQueryService.SHOP_RETURN_REGIST.getMaster(code).execute();
        if (master == null) {
            master = new JsonObject();
            master.addProperty("CD_BILL", code);
        }
        return master;
    }

    @Override
    protected JsonArray getLines(JsonObject master, boolean fromTarget) {
        // A reopened saved box gets its saved lines; picking an order on it passes fromTarget true
        // and gets the order's lines instead.
        if (!fromTarget && isSaved(master)) return DefStaticQueryService.SHOP_RETURN_REGIST.getDetail(DefRest.getString(master, "CD_BILL")).execute();
        // A box with no order has no lines, so its pieces are scanned freely.
        if (!DefRest.isNotNull(master, "CD_TARGET")) return new JsonArray();
        // Order lines are found by the order's date, number and type.
        return DefStaticQueryService.SHOP_RETURN_REGIST.getTargetDetail(DefRest.getString(master, "DT_TARGET"), DefRest.getString(master, "CD_TARGET"),
                DefRest.getString(master, "TP_TARGET")).execute();
    }

    @Override
    protected String[] getMasterColumns() {
        return MASTER_COLUMNS;
    }

    @Override
    protected InsertExecuter insertMaster(InsertExecuter.OnParamSetter setter) {
        return DefStaticQueryService.SHOP_RETURN_REGIST.insertMaster(setter);
    }

    @Override
    protected InsertExecuter insertDetail(InsertExecuter.OnParamSetter setter) {
        return DefStaticQueryService.SHOP_RETURN_REGIST.insertDetail(setter);
    }

    @Override
    protected void delete(String cdBill) {
        DefStaticQueryService.SHOP_RETURN_REGIST.delete(cdBill).execute();
    }

    @Override
    protected SelectExecuter.RetArray checkIsUsedUids(String dtBill, String cdBill, List<String> uids) {
        return DefStaticQueryService.SHOP_RETURN_REGIST.checkIsUsedUids(dtBill, cdBill, uids);
    }

    // region [ LocalWork ]

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        createTables(db, "SHOP_RETURN_REGIST", "DT_BILL TEXT, CD_BILL TEXT, DT_TARGET TEXT, CD_TARGET TEXT, TP_TARGET TEXT, TP_WORK TEXT, YN_RFID TEXT");
        // A second table of bill rows; IF NOT EXISTS makes a repeat call harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS SHOP_RETURN_REGIST_BILL (CD_COMPANY TEXT, CD_DEPART TEXT, CD_CUSTOMER TEXT, CD_USER TEXT, DS_MACHINE TEXT, DT_BILL TEXT, CD_BILL TEXT, CD_WAYBILL TEXT)");
    }

    @Override
    public String getBusinessName() {
        return "SHOP_RETURN_REGIST";
    }

    @Override
    public int getWorkNameRes() {
        return R.string.submenu_title_shop_return_regist;
    }

    @Override
    public JsonObject getTransStatus(String from, String to) {
        return DefStaticQueryService.SHOP_RETURN_REGIST.getTransStatus(from, to).execute();
    }

    @Override
    protected String getWorkPath() {
        // The path segment for this work; getBusinessName names its tables.
        return "return";
    }

    @Override
    protected JsonArray getTransList(String from, String to) {
        return DefStaticQueryService.SHOP_RETURN_REGIST.getTransList(from, to, false).execute();
    }

    @Override
    protected JsonArray getTransDetail(String cdBill) {
        // The same detail query as a saved box's lines.
        return DefStaticQueryService.SHOP_RETURN_REGIST.getDetail(cdBill).execute();
    }

    @Override
    protected void updateTrans(boolean ynTrans, String dtTrans, String dsTrans, String cdBill) {
        DefStaticQueryService.SHOP_RETURN_REGIST.updateTrans(ynTrans, dtTrans, dsTrans, cdBill).execute();
    }

    @Override
    protected void onTransBill(Bill<?> bill, JsonObject master) {
        // The order's type goes to the bill's TP_BILL.
        bill.DT_TARGET = DefRest.getStringIfNotNull(master, "DT_TARGET");
        bill.CD_TARGET = DefRest.getStringIfNotNull(master, "CD_TARGET");
        bill.TP_BILL = DefRest.getStringIfNotNull(master, "TP_TARGET");
    }
    // endregion
}
