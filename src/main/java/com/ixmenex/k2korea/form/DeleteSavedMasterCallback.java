/*
 * Runs after the user confirms deleting saved work. In the background it deletes the inventory
 * rows for the bill date and bill code, and for type "2" it may also delete the form's current
 * order. Afterwards it shows a toast and reloads the bill sequence for the date.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;

class DeleteSavedMasterCallback extends UsAsync.OnExecuteCallback<Boolean> {

    final SavedMasterCheckCallback parent;

    @Override
    public Boolean doInBackground() throws UsRetrofit.ResponseException {
        final String CD_BILL = parent.form.mEtBill.getCDS().getCode();
        StaticQueryService.NEWSHP_INVENTORY.delete(parent.form.mDvBill.getDateText(), CD_BILL).execute();

        // The order is deleted only when the selected type code is "2" and isUsingOrder returns
        // false for the form's DT_ORDER and CD_ORDER.
        if (parent.form.mSpnType.getSelectedCDS().getCode().equals("2"))
        {
            if (!parent.form.isUsingOrder(parent.form.DT_ORDER, parent.form.CD_ORDER, null))
            {
                StaticQueryService.NEWSHP_INVENTORY.deleteOrder(parent.form.DT_ORDER, parent.form.CD_ORDER).execute();
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(result != null && result)
        {
            UsToast.show(parent.form.root, R.string.msg_deleted);
            parent.form.searchBillNewLocalSeq(parent.form.mDvBill.getDateText());
        }
    }

    DeleteSavedMasterCallback(SavedMasterCheckCallback parent) {
        this.parent = parent;
    }
}
