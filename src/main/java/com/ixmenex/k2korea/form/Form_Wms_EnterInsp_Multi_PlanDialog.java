/*
 * Builds the plan search dialog. A supplier spinner and a date-range view are added to the list
 * dialog, and the date view's side button runs the search. The positive button loads the selected
 * row's plan through the load task. A search runs as soon as the dialog shows, because
 * onShowingDailog clicks the date button.
 */
package com.ixmenex.k2korea.form;

import android.app.AlertDialog;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.k2korea.webservice.model.WmsDisplayTarget;

import java.util.List;

import retrofit2.Response;

class Form_Wms_EnterInsp_Multi_PlanDialog implements UsDlgListView.OnLayoutInflateListener {
    UsSpinner spnSupplier;
    UsDateView dateView;
    /**
     * The path back to the bill dialog and, through its multi field, to the screen.
     */
    final Form_Wms_EnterInsp_Multi_BillDialog handler;

    final Form_Wms_EnterInsp insp;

    Form_Wms_EnterInsp_Multi_PlanDialog(final Form_Wms_EnterInsp_Multi_BillDialog handler, Form_Wms_EnterInsp insp) {
        this.handler = handler;
        this.insp = insp;
    }

    @Override
    public void onLayoutInflated(UsDlgListView dialog, final UsListView planListView) {
        planListView.setAdapter(new Form_Wms_EnterInsp_Multi_PlanAdapter(this));


        this.spnSupplier = dialog.addView(UsSpinner.class);
        this.spnSupplier.setTitle(R.string.common_fact);
        this.spnSupplier.setTitleWeight(0.2F);


        // The spinner starts with one "ALL" entry, selected. The search task checks for this code.
        CDS supplier = new CDS("ALL", this.handler.multi.getString(R.string.common_all));
        this.spnSupplier.add(supplier);
        this.spnSupplier.set(0);


        this.spnSupplier.setDisplayType(1);
        this.spnSupplier.useSideButton(false);
        this.spnSupplier.setSpinnerIconStyle(1);
        // Factories are fetched on first touch with a blocking call. On success they are appended
        // and the listener is removed so they are not fetched again. On failure the error body is
        // shown and the listener stays, so the next touch retries.
        this.spnSupplier.setOnInitializeTouchListener((context, spinner) -> {
            Response<List<Customer>> factories = DefRest.DEF_USUNG_COMMON.getCustomers("FACTORY").execute();
            if (factories.isSuccessful()) {
                for(Customer obj : factories.body())
                    this.spnSupplier.add(new CDS(obj.CD_CUSTOMER, obj.DS_CUSTOMER));
                this.spnSupplier.setOnInitializeTouchListener(null);
                return true;
            } else {
                UsToast.showErrorBody(context, factories);
            }
            return false;
        });


        this.dateView = dialog.addView(new UsDateView(this.handler.multi.getActivity()));
        // Range mode supplies the from and to dates used by the search task.
        this.dateView.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
        this.dateView.setTitle(R.string.common_dt);
        this.dateView.useSideButton(true);
        this.dateView.setOnButtonClickListener(new Form_Wms_EnterInsp_Multi_PlanSearchClick(this, planListView));
    }
    @Override
    public void onShowingDailog(AlertDialog dialog, Button positive, Button negative) {
        this.dateView.performButtonClick();
    }

    @Override
    public void onPositiveBtnClick(UsListView listView) {
        // The row tag is the WmsDisplayTarget that the plan adapter stored.
        Row selected = listView.getSelectedRow();
        if (selected == null) {
            UsToast.show(this.handler.multi.root, R.string.msg_no_selected);
        } else {
            final WmsDisplayTarget target = (WmsDisplayTarget) selected.getTag();
            UsAsync.execute(this.handler.multi.root, new Form_Wms_EnterInsp_Multi_PlanLoadTask(this, target));
        }
    }
}
