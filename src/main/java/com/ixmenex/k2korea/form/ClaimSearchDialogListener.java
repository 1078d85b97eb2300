/*
 * Supplies the content of the claim lookup dialog: it sets up the result columns, adds a
 * date-range picker whose side button starts a ClaimSearchLoader, and runs that search as soon as
 * the dialog shows. It passes the selected row's claim barcode to the form's search. The loader
 * reads the picker through the dateView field, so onLayoutInflated must run before either the
 * showing callback or a button press.
 */
package com.ixmenex.k2korea.form;

import android.app.AlertDialog;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;

class ClaimSearchDialogListener implements UsDlgListView.OnLayoutInflateListener {
    final Form_Cs_Claim_Regist form;
    /**
     * Left package-visible so ClaimSearchLoader can read the chosen from/to dates. It is null
     * until onLayoutInflated creates it.
     */
    UsDateView dateView;
    ClaimSearchDialogListener(Form_Cs_Claim_Regist f) {
        this.form = f;
    }

    @Override
    public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
        listView.setAdapter(a -> a.addHeader(Header.TEMP0, Properties.build().setWidth(120).setTitleRes(R.string.form_cs_claim_regist_claim_barcode))
                .addHeader(Header.TEMP1, Properties.build().setWidth(95).setTitleRes(R.string.form_cs_claim_regist_claim_regist_hq_date))
                .addHeader(Header.TEMP2, Properties.build().setWidth(85).setTitleRes(R.string.form_cs_claim_regist_claim_regist_date))
                .addHeader(Header.TEMP3, Properties.build().setWidth(90).setTitleRes(R.string.form_cs_claim_regist_claim_regist_number))
                .addHeader(Header.TEMP4, Properties.build().setWidth(100).setTitleRes(R.string.header_tp_status))
                .addHeader(Header.CD_SHOP, Properties.build().setWidth(85))
                .addHeader(Header.DS_SHOP)
                .addHeader(Header.CD_PROD)
                .isHaveFooter(true)
                .isSelectRow(true));

        dateView = dialog.addView(new UsDateView(form.getActivity()));
        dateView.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
        dateView.setTitle(R.string.common_dt);
        dateView.useSideButton(true);
        // Passes this listener rather than the dates, so each press reads the range as it is at
        // that moment, and the loader can reach the form's root for error toasts.
        dateView.setOnButtonClickListener(view -> UsAsync.execute(form.root, new ClaimSearchLoader(ClaimSearchDialogListener.this, listView)));
    }

    @Override
    public void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton) {
        // Runs the same search as the side button, so the dialog opens already filled with bills
        // for the picker's starting range.
        dateView.performButtonClick();
    }

    @Override
    public void onPositiveBtnClick(UsListView listView) {
        // Nothing is chosen until a row is tapped, so pressing the positive button with no
        // selection only shows a toast and does not search.
        Row row = listView.getSelectedRow();
        if (row == null) {
            UsToast.show(form.root, R.string.msg_no_selected);
        } else {
            // TEMP0 holds the claim barcode that ClaimSearchLoader wrote. The form looks that bill
            // up again and adds it just as it would a scanned barcode.
            form.search(row.cell(Header.TEMP0).getText());
        }
    }

}
