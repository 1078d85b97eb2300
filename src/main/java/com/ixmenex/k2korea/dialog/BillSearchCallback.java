/*
 * Runs the bill search off the UI thread: it empties the list, reads the date range, search text
 * and status code from the layout listener's views, and passes them to the caller's
 * OnSearchBillListener, which fetches a JSON array and then draws one new row per element.
 */
package com.ixmenex.k2korea.dialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

class BillSearchCallback extends UsAsync.OnExecuteCallback<JsonArray> {

    final UsListView listView;
    final UsStaticDlg.OnSearchBillListener listener;
    final BillSearchLayoutListener outer;

    BillSearchCallback(BillSearchLayoutListener outer, UsListView listView, UsStaticDlg.OnSearchBillListener listener) {
        this.outer = outer;
        this.listView = listView;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Cleared before the fetch so rows from an earlier search never mix with the new results.
        listView.clear();
    }

    @Override
    public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
        // The date bounds or the status code are null when the dialog was built without a date
        // view or without a status spinner.
        return listener.onSearchButtonClick(outer.dateView != null ? outer.dateView.getFromDateText() : null,
                outer.dateView != null ? outer.dateView.getToDateText() : null,
                outer.etSearch.getText(),
                outer.spnStatus != null ? outer.spnStatus.getSelectedCDS().getCode() : null);
    }

    @Override
    protected void onPostExecute(JsonArray datas) {
        // A null result leaves the list empty; the adapter is notified once, after all rows are
        // added.
        if (datas != null) {
            for (JsonElement data : datas) {
                listener.onDrawRow(listView.newRow(), data.getAsJsonObject());
            }
            listView.notifyDataSetChanged();
        }
    }
}
