package com.ixmenex.common.form;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.webservice.DefRest;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 매장입고검수(다중): several boxes at once. Each scanned box adds its waybill lines; a piece counts on
 * the first line of its product still short of its target, over all boxes. Saving writes each box
 * as the single-box form does (SHOP_ENTER_INSPECTION_MST / _DET), so that form sends them. A line's
 * seq is its box and line number; INFO.INFO is its box.
 */
public class Form_Def_Shop_Enter_Inspection_Multi extends AbstForm_Def_Shop_Enter_Inspection<Info_InventoryQty<String>>
        implements DefaultForm<Form_Def_Shop_Enter_Inspection_Multi.FormListener> {

    public interface FormListener extends DefaultFormListener {
        default boolean canModifyWorkDate() {
            return true;
        }
    }

    private final List<JsonObject> mMasters = new ArrayList<>();

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public FormListener getDefaultInstatnt() {
        return new FormListener() {
        };
    }

    /** A piece of no line belongs to the last box. */
    @Override
    protected Info_InventoryQty<String> newInfo() {
        Info_InventoryQty<String> info = new Info_InventoryQty<>();
        info.INFO = mMaster == null ? null : DefRest.getString(mMaster, "CD_BILL");
        return info;
    }

    @Override
    protected boolean canModifyWorkDate() {
        return onDefault().canModifyWorkDate();
    }

    @Override
    protected String onConfirmSearchBill(Context context, String code, String msg) {
        for (JsonObject master : mMasters) {
            if (code.equals(DefRest.getString(master, "CD_BILL"))) return context.getString(R.string.msg_already_added_box_it, msg);
        }
        return null;
    }

    /** Scanned pieces stay: the box is added to the ones worked. */
    @Override
    protected void confirmSearchBill(String code, String msg, boolean isWas) {
        String errMsg = onConfirmSearchBill(root, code, msg);
        if (errMsg != null) UsToast.show(root, errMsg);
        else searchBill(code, null, isWas);
    }

    @Override
    protected void onSearchBillMasterExist(JsonObject master, boolean isSaved, JsonArray masters, TpWork tpWork, JsonArray lines) {
        if ("Y".equals(DefRest.getString(master, "YN_TRANS"))) {
            UsToast.show(root, R.string.msg_can_not_save_transed_work);
            return;
        }
        if (mMasters.isEmpty()) {
            super.onSearchBillMasterExist(master, isSaved, masters, tpWork, new JsonArray());
        }
        mMaster = master;
        mMasters.add(master);
        for (JsonElement line : lines) addLine(line);
        mListView.reDraw();
        if (mProductList.sizeOfQty() > 0) lockWorkingState();
        List<String> boxes = new ArrayList<>();
        for (JsonObject m : mMasters) boxes.add(DefRest.getString(m, "CD_BILL"));
        mEtBill.setCDS(DefRest.getString(master, "CD_BILL"), StringUtils.join(boxes, ", "));
    }

    /** Lines are kept per box: a line's seq is its box and line number. */
    @Override
    protected String getLineSeq(JsonElement row) {
        return DefRest.getString(mMaster, "CD_BILL") + "/" + DefRest.getString(row, "NO_LINE");
    }

    @Override
    protected void clear() {
        mMasters.clear();
        super.clear();
    }

    @Override
    protected void save() {
        for (JsonObject master : mMasters) {
            master.addProperty("DT_WORK", mDvWork.getDateText());
            master.addProperty("YN_RFID", isRfid() ? "Y" : "N");
        }
        super.save();
    }

    @Override
    protected List<JsonObject> getBills() {
        return mMasters;
    }

    @Override
    protected boolean isOfBill(Product<Info_InventoryQty<String>> product, JsonObject bill) {
        return DefRest.getString(bill, "CD_BILL").equals(product.INFO.INFO);
    }

    @Override
    protected String getLineNo(Product<Info_InventoryQty<String>> product) {
        return product.seq == null ? null : product.seq.substring(product.seq.indexOf('/') + 1);
    }
}
