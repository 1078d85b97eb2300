/*
 * The single-box shop-entry inspection form, seen from its local-work side: it keeps box masters
 * under the SHOP_ENTER_INSPECTION business name with work date, bill date, box number, waybill and
 * RFID flag, and asks the local query service for their send status. It also fills the send popup,
 * and its FormListener lets a project lock the work date. The class is abstract, so each project
 * supplies the rest of the work in a subclass.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.webservice.DefRest;

/**
 * 매장입고검수: scan a box number (a waybill's bill of info.db), then its products by RFID or
 * barcode against the waybill lines; saved boxes (SHOP_ENTER_INSPECTION_MST / _DET) are sent from
 * the data-transfer screen, which the project's form does.
 */
public abstract class Form_Def_Shop_Enter_Inspection extends AbstForm_Def_Shop_Enter_Inspection<Info_QtyTarget>
        implements LocalWork, ExceptionHandleable, DefaultForm<Form_Def_Shop_Enter_Inspection.FormListener> {

    /**
     * Each listener method has a default, so a project overrides only what it needs;
     * canModifyWorkDate defaults to true, so the work date can be edited.
     */
    public interface FormListener extends DefaultFormListener {
        default boolean canModifyWorkDate() {
            return true;
        }
    }

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public FormListener getDefaultInstatnt() {
        // An empty anonymous listener, so every default applies.
        return new FormListener() {
        };
    }

    @Override
    protected Info_QtyTarget newInfo() {
        return new Info_QtyTarget();
    }

    @Override
    protected boolean canModifyWorkDate() {
        // Asks the listener rather than fixing the answer here, so a project can freeze the date.
        return onDefault().canModifyWorkDate();
    }

    // region [ LocalWork ]

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The extra master columns for createTables: work and bill dates, box number, waybill and
        // whether the box was read by RFID.
        createTables(db, "SHOP_ENTER_INSPECTION", "DT_WORK TEXT, DT_BILL TEXT, CD_BILL TEXT, CD_WAYBILL TEXT, YN_RFID TEXT");
    }

    @Override
    public String getBusinessName() {
        return "SHOP_ENTER_INSPECTION";
    }

    @Override
    public int getWorkNameRes() {
        return R.string.submenu_title_shop_enter_inspection;
    }

    @Override
    public JsonObject getTransStatus(String from, String to) {
        // execute() runs the local query at once and returns its JsonObject.
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.getTransStatus(from, to).execute();
    }

    @Override
    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        // The header order is the popup's column order; onPopupDisplay fills only DT_WORK,
        // QT_TARGET, QT and DS_PROD_INFO.
        adapter.addHeader(DefHeader.Check)
                .addHeader(DefHeader.YN_TRANS)
                .addHeader(DefHeader.DT_BILL)
                .addHeader(DefHeader.DT_WORK)
                .addHeader(DefHeader.CD_BILL)
                .addHeader(DefHeader.QT_TARGET)
                .addHeader(DefHeader.QT)
                .addHeader(DefHeader.DS_PROD_INFO)
                .addHeader(DefHeader.DT_TRANS)
                .addHeader(DefHeader.DS_TRANS)
                .isHaveFooter(true);
    }

    /** The columns of an unsent box between its bill and its send state. */
    protected void onPopupDisplay(Context context, Row row, JsonElement mst) {
        row.cell(DefHeader.DT_WORK).setText(mst, "DT_WORK");
        row.cell(DefHeader.QT_TARGET).setIntText(DefRest.getInt(mst, "QT_TARGET"));
        // The QT column reads the key "QTY", not "QT".
        row.cell(DefHeader.QT).setIntText(DefRest.getInt(mst, "QTY"));
        // The product info column shows the style text DS_STYLE.
        row.cell(DefHeader.DS_PROD_INFO).setText(mst, "DS_STYLE");
    }

    // endregion
}
