/*
 * Background task that fills the lookup dialog's list with the claim bills in the chosen date
 * range. onPreExecute empties the list. doInBackground asks the service for bills between the
 * picker's from and to dates and adds one row per bill, or shows the error body and returns false.
 * onPostExecute refreshes the list only when it gets true. The cell keys match the columns that
 * ClaimSearchDialogListener declares.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.ClaimBill;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

class ClaimSearchLoader extends UsAsync.OnExecuteCallback<Boolean> {
    final ClaimSearchDialogListener listener;
    final UsListView listView;
    ClaimSearchLoader(ClaimSearchDialogListener l, UsListView list) {
        this.listener = l;
        this.listView = list;
    }

    @Override
    protected void onPreExecute() {
        listView.clear();
    }

    @Override
    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
        // The from/to text is read when the task runs, not when it was created, so changing the
        // range and pressing again gives a new query.
        Response<List<ClaimBill>> response = Rest.USUNG_CS.claim_getBillList(listener.dateView.getFromDateText(), listener.dateView.getToDateText()).execute();
        if (response.isSuccessful()) {
            List<ClaimBill> list = response.body();
            // Each press starts with a cleared list, so rows from an earlier query never mix with
            // these.
            for (ClaimBill u : list) {
                Row row = listView.newRow();
                row.cell(Header.TEMP0).setText(u.DS_CLAIMBARCODE);
                row.cell(Header.TEMP1).setText(u.DT_COMMIT);
                row.cell(Header.TEMP2).setText(u.DT_CLAIM);
                row.cell(Header.TEMP3).setText(u.CD_BILL);
                row.cell(Header.TEMP4).setText(u.TP_STAT);
                row.cell(Header.CD_SHOP).setText(u.CD_CLIAMSHOP);
                row.cell(Header.DS_SHOP).setText(u.DS_SHOP);
                // The product column joins the nested style, colour and size codes with hyphens.
                // For example, style "A1", colour "BK" and size "95" show as "A1-BK-95".
                row.cell(Header.CD_PROD).setText(
                        u.INFO.CD_STYLE+"-"+u.INFO.CD_COLOR+"-"+u.INFO.CD_SIZE
                );
            }
            return true;
        } else {
            UsToast.showErrorBody(listener.form.root, response);
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean response) {
        // The list is redrawn only for Boolean.TRUE. A false or null result leaves it as
        // onPreExecute cleared it, with no refresh.
        if (response != null && response) {
            listView.notifyDataSetChanged();
        }
    }

}
