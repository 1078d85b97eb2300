/*
 * Runs the form's save in the background. Only on a true result does it show a success toast and
 * reload the bill sequence for the bill date; a false or null result shows nothing here.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;

class SaveCallback extends UsAsync.OnExecuteCallback<Boolean> {
    final Form_New_Shop_Inventory form;

    @Override
    public Boolean doInBackground() throws UsRetrofit.ResponseException {
        return form.save();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(result != null && result) {
            UsToast.show(form.root, R.string.msg_save_success);
            form.searchBillNewLocalSeq(form.mDvBill.getDateText());
        }
    }

    SaveCallback(Form_New_Shop_Inventory form) {
        this.form = form;
    }
}
