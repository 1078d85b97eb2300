/*
 * Builds and drives the dialog that lists inspected records. On inflation it sets up the list
 * columns and adds a date view whose side button reloads the list. Showing the dialog presses that
 * button once, so the list loads for the date already in the view. The positive button loads the
 * selected record into the form.
 */
package com.ixmenex.k2korea.form;

import android.app.AlertDialog;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;

class InspectedListLayoutListener implements UsDlgListView.OnLayoutInflateListener {
    final Form_New_Shop_Inventory form;

    /**
     * Set in onLayoutInflated. onShowingDailog and the load callback both read it, so they rely on
     * inflation having happened first.
     */
    UsDateView dateView;

    InspectedListLayoutListener(Form_New_Shop_Inventory form) {
        this.form = form;
    }

    @Override
    public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
        // Initialize UsListView
        listView.setAdapter(new InspectedListAdapterInitializer(this));

        // Initialize UsDateView and add to DialogView
        dateView = dialog.addView(new UsDateView(form.getActivity()));
        dateView.setTitle(R.string.common_dt_work);
        dateView.useSideButton(true);

        // Set UsDateView's button event
        dateView.setOnButtonClickListener(new DateButtonClickListener(this, listView));
    }

    @Override
    public void onShowingDailog(AlertDialog dialog, Button positiveBtn, Button negativeBtn) {
        dateView.performButtonClick();
    }

    @Override
    public void onPositiveBtnClick(UsListView listView) {
        Row row = listView.getSelectedRow();
        if (row == null) {
            UsToast.show(form.root, R.string.msg_no_selected);
            return;
        }

        final String SEQ = row.cell(Header.DT_BILL).getText();
        final String CD_BILL = row.cell(Header.CD_BILL).getText();

        // When the form already holds quantities, the load runs only after the user confirms a
        // warning naming the bill code. Otherwise it runs at once.
        if (form.mProductList.sizeOfQty() > 0) {
            UsDlgSimple.build(form.root, () -> form.searchBillByBill(SEQ, CD_BILL))
                    .setMsg(R.string.msg_working_data_exist_confirm_search, CD_BILL)
                    .setNegativeButton()
                    .show();
        } else {
            form.searchBillByBill(SEQ, CD_BILL);
        }
    }
}
