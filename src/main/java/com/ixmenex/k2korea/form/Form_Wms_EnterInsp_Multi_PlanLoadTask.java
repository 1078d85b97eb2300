/*
 * Loads the chosen plan's line items and installs them as the screen's mTarget. onPreExecute
 * clears the screen and blanks the bill dialog before the request, so the old plan and its bills
 * are gone even if the request fails. doInBackground fetches lines by plan date, code and
 * division. onPostExecute builds mTarget from the selected display row's header fields plus the
 * fetched lines.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_WmsOrderDetail;
import com.ixmenex.k2korea.webservice.model.WmsDisplayTarget;
import com.ixmenex.k2korea.webservice.model.WmsTarget;

import java.io.IOException;

import retrofit2.Response;

class Form_Wms_EnterInsp_Multi_PlanLoadTask extends UsAsync.OnExecuteCallback<UsList<Scs<Info_WmsOrderDetail>>> {
    final WmsDisplayTarget target;
    final Form_Wms_EnterInsp_Multi_PlanDialog parent;

    Form_Wms_EnterInsp_Multi_PlanLoadTask(Form_Wms_EnterInsp_Multi_PlanDialog parent, WmsDisplayTarget target) {
        this.parent = parent;
        this.target = target;
    }

    @Override
    protected void onPreExecute() {
        // clear() must run before notifyChangedTarget, so that the plan and customer fields read a
        // null mTarget and go blank.
        this.parent.handler.multi.clear();
        this.parent.handler.notifyChangedTarget();
        this.parent.handler.listView.reDraw();
    }

    @Override
    public UsList<Scs<Info_WmsOrderDetail>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
        Response<UsList<Scs<Info_WmsOrderDetail>>> response = Rest.WMS_ENTER_INSP_MULTI
                .getTarget(this.target.DT_WMSORDER,
                        this.target.CD_WMSORDER,
                        this.target.CD_DIVISION).execute();
        // A failed response shows its error body text and yields null, so onPostExecute leaves
        // mTarget null.
        if (response.isSuccessful()) {
            return response.body();
        }
        UsToast.show(this.parent.handler.multi.root, response.errorBody().string());
        return null;
    }

    @Override
    protected void onPostExecute(UsList<Scs<Info_WmsOrderDetail>> result) {
        if (result != null) {
            // CD_ASSORT copied here is what the bill dialog uses for its assortment check.
            // CD_CUSTOMER is what each bill's customer must equal.
            this.parent.handler.multi.mTarget = new WmsTarget<UsList<Scs<Info_WmsOrderDetail>>>();
            this.parent.handler.multi.mTarget.CD_ASSORT = this.target.CD_ASSORT;
            this.parent.handler.multi.mTarget.DT_WMSORDER = this.target.DT_WMSORDER;
            this.parent.handler.multi.mTarget.CD_WMSORDER = this.target.CD_WMSORDER;
            this.parent.handler.multi.mTarget.CD_CUSTOMER = this.target.CD_CUSTOMER;
            this.parent.handler.multi.mTarget.DS_CUSTOMER = this.target.DS_CUSTOMER;
            this.parent.handler.multi.mTarget.CD_DIVISION = this.target.CD_DIVISION;
            this.parent.handler.multi.mTarget.INFO = result;
            // The plan and customer fields are refreshed only after mTarget is complete.
            this.parent.handler.notifyChangedTarget();
        }
    }
}
