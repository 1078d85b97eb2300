/*
 * Searches plans for the chosen date range and supplier and fills the plan list. The list is
 * cleared before the request. Each returned plan is displayed during doInBackground.
 * notifyDataSetChanged runs only after a successful response.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.WmsDisplayTarget;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

class Form_Wms_EnterInsp_Multi_PlanSearchTask extends UsAsync.OnExecuteCallback<Boolean> {
    final Form_Wms_EnterInsp_Multi_PlanSearchClick parent;

    Form_Wms_EnterInsp_Multi_PlanSearchTask(Form_Wms_EnterInsp_Multi_PlanSearchClick parent) {
        this.parent = parent;
    }

    @Override
    protected void onPreExecute() {
        this.parent.planListView.clear();
    }

    @Override
    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
        // The spinner's "ALL" entry is sent as the text "null", and any other entry as its
        // customer code.
        Response<List<WmsDisplayTarget>> response = Rest.WMS_ENTER_INSP_MULTI
                .getTargetList(this.parent.parent.dateView.getFromDateText(),
                        this.parent.parent.dateView.getToDateText(),
                        this.parent.parent.spnSupplier.getSelectedCDS().getCode().equals("ALL") ? "null" : this.parent.parent.spnSupplier.getSelectedCDS().getCode()).execute();
        if (response.isSuccessful()) {
            for (WmsDisplayTarget obj : response.body()) {
                this.parent.planListView.displayObject(obj);
            }
            return true;
        }
        // On failure the error body is shown and false is returned, leaving the list empty.
        UsToast.showErrorBody(this.parent.parent.handler.multi.root, response);
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Only a true result refreshes the list.
        if (result != null && result) {
            this.parent.planListView.notifyDataSetChanged();
        }
    }
}
