/*
 * Supplies the shop-rotation-enter queries of DefStaticQueryService.SHOP_ROTATION_ENTER to the
 * generic shop-work form, so one pouch goes from lookup through local save to transfer. A pouch's
 * master is read by code, and its lines come either from the target detail or from the saved
 * detail, depending on the source and on whether the master is already saved. The LocalWork hooks
 * let the transfer screen create the tables, count, list, read and mark the saved bills. Each line
 * carries an Info_ListQty whose LIST collects the RFID codes of that product.
 */
package com.ixmenex.common.form;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.webservice.DefRest;

import java.util.List;

/**
 * RT입고: a shop receives a pouch (행랑번호 = the bill) another shop sent: the move waybill of info.db
 * (WAYBILL_MST TP_WAYBILL 2), whose lines give the delivered quantity and, in INFO.LIST, the codes
 * sent. Saved pouches (SHOP_RT_ENTER_MST / _DET) are sent from the data-transfer screen
 * (shp/rtEnter/trans).
 */
public abstract class Form_Def_Shop_Rt_Enter extends AbstForm_Def_Shop_Work<Info_ListQty<String>>
        implements LocalWork, DefaultForm<Form_Def_Shop_Rt_Enter.FormListener> {

    public interface FormListener extends DefaultFormListener {
        /**
         * True unless a listener registered for this form kind overrides it; canModifyWorkDate
         * reads it through onDefault().
         */
        default boolean canModifyWorkDate() {
            return true;
        }
    }

    /**
     * Same names and order as the column list onCreateTable gives to createTables, so the master
     * table and this array must change together.
     */
    private static final String[] MASTER_COLUMNS = {"DT_WORK", "DT_BILL", "CD_BILL", "CD_WAYBILL", "CD_TSHOP", "YN_RFID"};

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public FormListener getDefaultInstatnt() {
        // An empty listener, so every default applies, for example canModifyWorkDate returning
        // true.
        return new FormListener() {
        };
    }

    /** The codes sent go to their lines' INFO.LIST. */
    @Override
    protected void onSearchBillMasterExist(JsonObject master, boolean isSaved, JsonArray masters, TpWork tpWork, JsonArray lines) {
        // The base handling runs first, so the lines are looked up in mProductList as it stands
        // after it.
        super.onSearchBillMasterExist(master, isSaved, masters, tpWork, lines);
        // Each target-detail row holds one product code and one CD_UID, so a product delivered
        // with three codes yields three rows and three codes in its LIST.
        for (JsonElement row : DefStaticQueryService.SHOP_ROTATION_ENTER.getTargetDetail(DefRest.getString(master, "CD_BILL")).execute()) {
            Product<Info_ListQty<String>> line = mProductList.find(Product.Field.PRODUCT_CODE, Product.get(Product.Field.PRODUCT_CODE, row));
            // Rows whose product has no line are skipped; a code repeated across rows is added
            // again.
            if (line != null) line.INFO.LIST.add(DefRest.getString(row, "CD_UID"));
        }
    }

    @Override
    protected Info_ListQty<String> newInfo() {
        return new Info_ListQty<>();
    }

    @Override
    protected boolean canModifyWorkDate() {
        return onDefault().canModifyWorkDate();
    }

    @Override
    protected int getInputBillRes() {
        return R.string.msg_input_pouch_num;
    }

    @Override
    protected JsonObject getMaster(String code) {
        return DefStaticQueryService.SHOP_ROTATION_ENTER.getMaster(code).execute();
    }

    @Override
    protected JsonArray getLines(JsonObject master, boolean fromTarget) {
        String cdBill = DefRest.getString(master, "CD_BILL");
        // For example, a saved master read with fromTarget false gets its saved detail, while an
        // unsaved master, or any read with fromTarget true, gets the sent waybill's lines.
        return fromTarget || !isSaved(master) ? DefStaticQueryService.SHOP_ROTATION_ENTER.getTargetDetail(cdBill).execute()
                : DefStaticQueryService.SHOP_ROTATION_ENTER.getDetail(cdBill, true).execute();
    }

    @Override
    protected String[] getMasterColumns() {
        return MASTER_COLUMNS;
    }

    @Override
    protected InsertExecuter insertMaster(InsertExecuter.OnParamSetter setter) {
        return DefStaticQueryService.SHOP_ROTATION_ENTER.insertMaster(setter);
    }

    @Override
    protected InsertExecuter insertDetail(InsertExecuter.OnParamSetter setter) {
        return DefStaticQueryService.SHOP_ROTATION_ENTER.insertDetail(setter);
    }

    @Override
    protected void delete(String cdBill) {
        DefStaticQueryService.SHOP_ROTATION_ENTER.delete(cdBill).execute();
    }

    @Override
    protected SelectExecuter.RetArray checkIsUsedUids(String dtBill, String cdBill, List<String> uids) {
        return DefStaticQueryService.SHOP_ROTATION_ENTER.checkIsUsedUids(dtBill, cdBill, uids);
    }

    // region [ LocalWork ]

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // Columns match MASTER_COLUMNS one for one, in the same order.
        createTables(db, "SHOP_RT_ENTER", "DT_WORK TEXT, DT_BILL TEXT, CD_BILL TEXT, CD_WAYBILL TEXT, CD_TSHOP TEXT, YN_RFID TEXT");
    }

    @Override
    public String getBusinessName() {
        // Must equal the code the server knows this work by, since CheckOnlineWork and the version
        // table key on it.
        return "SHOP_RT_ENTER";
    }

    @Override
    public int getWorkNameRes() {
        return R.string.submenu_title_shp_rt_enter;
    }

    @Override
    public JsonObject getTransStatus(String from, String to) {
        return DefStaticQueryService.SHOP_ROTATION_ENTER.getTransStatus(from, to).execute();
    }

    @Override
    protected String getWorkPath() {
        return "rtEnter";
    }

    @Override
    protected JsonArray getTransList(String from, String to) {
        return DefStaticQueryService.SHOP_ROTATION_ENTER.getTransList(from, to, null, false, null).execute();
    }

    @Override
    protected JsonArray getTransDetail(String cdBill) {
        // The same saved-detail query that getLines uses for a saved master, so sent lines match
        // those shown.
        return DefStaticQueryService.SHOP_ROTATION_ENTER.getDetail(cdBill, true).execute();
    }

    @Override
    protected void updateTrans(boolean ynTrans, String dtTrans, String dsTrans, String cdBill) {
        DefStaticQueryService.SHOP_ROTATION_ENTER.updateTrans(ynTrans, dtTrans, dsTrans, cdBill).execute();
    }

    /** The sending shop (CD_CUSTOMER). */
    @Override
    protected void onTransBill(Bill<?> bill, JsonObject master) {
        bill.CD_CUSTOMER = DefRest.getStringIfNotNull(master, "CD_TSHOP");
    }
    // endregion
}
