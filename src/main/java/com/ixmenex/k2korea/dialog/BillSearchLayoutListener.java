/*
 * Builds the body of the bill search dialog and sends user actions to the caller's listener. When
 * the layout inflates, it adds an optional date range view, an optional status spinner and a
 * search box, and wires the search button to start a BillSearchCallback, which reads those views
 * back through this object's fields. Confirming passes the selected row to the listener, a long
 * press on a row dismisses the dialog and passes that row, and showing the dialog runs a first
 * search.
 */
package com.ixmenex.k2korea.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.UsListView;

final class BillSearchLayoutListener implements UsDlgListView.OnLayoutInflateListener {

    final Integer dateTitleRes;
    final boolean useStatusSpn;
    final Context context;
    final int searchTitleRes;
    final UsStaticDlg.OnSearchBillListener listener;
    UsEditText etSearch;
    UsDateView dateView;
    UsSpinner spnStatus;

    BillSearchLayoutListener(Integer dateTitleRes, boolean useStatusSpn, Context context, int searchTitleRes, UsStaticDlg.OnSearchBillListener listener) {
        this.dateTitleRes = dateTitleRes;
        this.useStatusSpn = useStatusSpn;
        this.context = context;
        this.searchTitleRes = searchTitleRes;
        this.listener = listener;
    }

    @Override
    public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
        // A null dateTitleRes means no date filter, so dateView stays null, and BillSearchCallback
        // checks for that.
        if (dateTitleRes != null) {
            dateView = dialog.addView(UsDateView.class);
            dateView.setTitle(dateTitleRes);
            dateView.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
        }

        if (useStatusSpn) {
            spnStatus = dialog.addView(UsSpinner.class);
            spnStatus.setTitle(R.string.common_tp_work);
            spnStatus.setDisplayType(1);
            spnStatus.setHeaderDisplayTitleRes(R.string.common_tp_work);
            spnStatus.setListViewHeight(UsDlgListView.ListViewHeight.WRAP_CONTENT);
            spnStatus.useSideButton(false);
            // The codes ALL, INSP and NONE are what onSearchButtonClick receives as its status
            // argument; set(0) makes ALL the default.
            spnStatus.add(new CDS("ALL", context.getString(R.string.common_all)));
            spnStatus.add(new CDS("INSP", context.getString(R.string.common_insped)));
            spnStatus.add(new CDS("NONE", context.getString(R.string.common_not_insped)));
            spnStatus.set(0);
        }

        etSearch = dialog.addView(UsEditText.class);
        etSearch.setTitle(searchTitleRes);
        etSearch.useSideButton(true);
        // Pressing Enter in the search box acts like the side button, so both start the same
        // search.
        etSearch.setOnKeyEnterDownListener((editText) -> etSearch.performButtonClick());
        etSearch.setOnButtonClickListener((view) -> UsAsync.execute(context, new BillSearchCallback(this, listView, listener)));
        listView.setAdapter((adapter) -> {
            listener.onInitialize(dialog, adapter);
            // A long press both closes the dialog and reports the row, without going through the
            // positive button.
            adapter.setOnRowLongClickListener((row) -> {
                dialog.dismiss();
                listener.onPositiveBtnClick(row);
                return true;
            });
            adapter.isSelectRow(true);
        });
    }

    @Override
    public void onPositiveBtnClick(UsListView listView) {
        // With no selected row, only a toast is shown and the listener is not called.
        if (listView.getSelectedRow() != null) {
            listener.onPositiveBtnClick(listView.getSelectedRow());
        } else {
            UsToast.show(context, R.string.msg_no_selected);
        }
    }

    @Override
    public void onShowingDailog(AlertDialog dialog, Button btnPositive, Button btnNeutral) {
        // This depends on onLayoutInflated having already created etSearch, and it fills the list
        // as soon as the dialog opens.
        etSearch.performButtonClick();
    }

}
