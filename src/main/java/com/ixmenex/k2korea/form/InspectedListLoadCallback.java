/*
 * Reloads the inspected-record list for the date shown in the dialog's date view. The list is
 * cleared before the work starts. Rows are then built in the background from the server's JSON
 * array. The list is told to redraw only when the work returns true.
 */
package com.ixmenex.k2korea.form;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;

class InspectedListLoadCallback extends UsAsync.OnExecuteCallback<Boolean> {
    final DateButtonClickListener listener;

    InspectedListLoadCallback(DateButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.listView.clear();
    }

    @Override
    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
        JsonArray jaMaster = StaticQueryService.NEWSHP_INVENTORY.getInspectedMasterList(listener.parent.dateView.getDateText()).execute();
        // Each JSON item becomes one row. DS_BILL goes into the TEMP2 column and DS_ORDER into
        // TEMP0, matching the headers set by InspectedListAdapterInitializer.
        for (JsonElement item : jaMaster) {
            Row row = listener.listView.newRow();
            row.cell(Header.TP).setText(Rest.getString(item, "TP"));
            row.cell(Header.DT_BILL).setText(Rest.getString(item, "DT_BILL"));
            row.cell(Header.CD_BILL).setText(Rest.getString(item, "CD_BILL"));
            row.cell(Header.DS_ZONE).setText(Rest.getString(item, "DS_ZONE"));
            row.cell(Header.TEMP2).setText(Rest.getString(item, "DS_BILL"));
            row.cell(Header.TEMP0).setText(Rest.getString(item, "DS_ORDER"));

            String DS_STYLE = Rest.getString(item, "DS_STYLE");
            // With an empty style name, the product-info cell stays blank. Otherwise, QT_STYLE 0
            // gives the msg_single text. Any other count is passed with the style name to
            // msg_single_and_others3; for example, QT_STYLE 3 fills that format with DS_STYLE and
            // 3.
            if (!DS_STYLE.isEmpty()) {
                int QT_STYLE = Rest.getInt(item, "QT_STYLE");
                row.cell(Header.TEMP1).setText(QT_STYLE == 0 ?
                        listener.parent.form.getString(R.string.msg_single, DS_STYLE) :
                        listener.parent.form.getString(R.string.msg_single_and_others3, DS_STYLE, QT_STYLE));
            }

            row.cell(Header.QT).setIntText(Rest.getInt(item, "QTY"));
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null && result) {
            listener.listView.notifyDataSetChanged();
        }
    }
}
