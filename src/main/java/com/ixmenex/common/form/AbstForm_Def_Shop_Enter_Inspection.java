/*
 * Supplies the shop entry inspection queries that the shared shop work form calls: the master
 * found for an entered box number, its lines, inserts of master and detail rows, deletion, the
 * check of tags already used, and the transfer list, detail and update. Each method hands its
 * arguments to the SHOP_ENTER_INSPECTION query service and, except the two inserts and the
 * used-tag check, runs the query at once.
 */
package com.ixmenex.common.form;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.webservice.DefRest;

import java.util.List;

/**
 * What the single and the multi-box shop entry inspections share: a box number is a waybill's
 * bill of info.db, worked into SHOP_ENTER_INSPECTION_MST / _DET.
 */
@LayoutById(R.layout.form_def_shop_enter_inspection)
public abstract class AbstForm_Def_Shop_Enter_Inspection<T extends Info_QtyTarget> extends AbstForm_Def_Shop_Work<T> {

    /**
     * One static array shared by every instance; getMasterColumns hands out this same array, so a
     * caller that changes it changes it for every form.
     */
    private static final String[] MASTER_COLUMNS = {"DT_WORK", "DT_BILL", "CD_BILL", "CD_WAYBILL", "YN_RFID"};

    @Override
    protected int getInputBillRes() {
        return R.string.msg_input_box_num;
    }

    @Override
    protected JsonObject getMaster(String code) {
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.getMaster(code).execute();
    }

    @Override
    protected JsonArray getLines(JsonObject master, boolean fromTarget) {
        String cdBill = DefRest.getString(master, "CD_BILL");
        // A master not saved yet, or a call with fromTarget true, gets the target detail lines;
        // only a saved master with fromTarget false reads its stored detail, the same query
        // getTransDetail runs.
        return fromTarget || !isSaved(master) ? DefStaticQueryService.SHOP_ENTER_INSPECTION.getTargetDetail(cdBill).execute()
                : DefStaticQueryService.SHOP_ENTER_INSPECTION.getDetail(cdBill, true).execute();
    }

    @Override
    protected String[] getMasterColumns() {
        return MASTER_COLUMNS;
    }

    @Override
    protected InsertExecuter insertMaster(InsertExecuter.OnParamSetter setter) {
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.insertMaster(setter);
    }

    @Override
    protected InsertExecuter insertDetail(InsertExecuter.OnParamSetter setter) {
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.insertDetail(setter);
    }

    @Override
    protected void delete(String cdBill) {
        DefStaticQueryService.SHOP_ENTER_INSPECTION.delete(cdBill).execute();
    }

    @Override
    protected SelectExecuter.RetArray checkIsUsedUids(String dtBill, String cdBill, List<String> uids) {
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.checkIsUsedUids(dtBill, cdBill, uids);
    }

    @Override
    protected String getWorkPath() {
        return "enter";
    }

    @Override
    protected JsonArray getTransList(String from, String to) {
        // Runs the not-transferred list query over the from and to range given.
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.getNotTransList(from, to).execute();
    }

    @Override
    protected JsonArray getTransDetail(String cdBill) {
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.getDetail(cdBill, true).execute();
    }

    @Override
    protected void updateTrans(boolean ynTrans, String dtTrans, String dsTrans, String cdBill) {
        DefStaticQueryService.SHOP_ENTER_INSPECTION.updateTrans(ynTrans, dtTrans, dsTrans, cdBill).execute();
    }
}
