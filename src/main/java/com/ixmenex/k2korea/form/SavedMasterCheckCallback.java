/*
 * Begins deleting saved work. In the background it asks whether a saved master exists for the
 * form's bill date and bill code. It then either asks the user to confirm deletion, which starts
 * DeleteSavedMasterCallback, or shows a not-saved toast.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;

class SavedMasterCheckCallback extends UsAsync.OnExecuteCallback<Boolean> {

    final Form_New_Shop_Inventory form;

    @Override
    public Boolean doInBackground() throws UsRetrofit.ResponseException {
        final String SEQ = form.mDvBill.getDateText();
        // Expects a bill code already chosen in mEtBill, because getCDS() is used directly.
        final String CD_BILL = form.mEtBill.getCDS().getCode();
        return StaticQueryService.NEWSHP_INVENTORY.existSavedMaster(SEQ, CD_BILL).execute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null result leaves the screen unchanged: neither the dialog nor the toast appears.
        if(result != null) {
            if(result)
            {
                UsDlgSimple.build(form.root, () -> UsAsync.execute(form.root, new DeleteSavedMasterCallback(SavedMasterCheckCallback.this)))
                    .setMsg(R.string.msg_confirm_delete)
                    .setNegativeButton()
                    .show();
            }
            else
            {
                UsToast.show(form.root, R.string.msg_not_saved_work);
            }
        }
    }

    SavedMasterCheckCallback(Form_New_Shop_Inventory form) {
        this.form = form;
    }
}
