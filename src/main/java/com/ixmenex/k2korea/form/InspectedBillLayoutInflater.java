/*
 * Fills the inspected-bill history dialog for the inspection form. A date view at the top has a
 * side button that loads the bills inspected on that date into the list. The positive button hands
 * the selected row's waybill to the form's onScannerBarcode. The form reference supplies the root
 * view for toasts and the activity for the date view.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;

import retrofit2.Response;

import static com.ixmenex.common.form.DefHeader.CD_WAYBILL;
import static com.ixmenex.common.form.DefHeader.DT_TARGET;
import static com.ixmenex.common.form.DefHeader.DT_WORK;
import static com.ixmenex.common.form.DefHeader.QTY;
import static com.ixmenex.common.form.DefHeader.QT_TARGET;

class InspectedBillLayoutInflater implements UsDlgListView.OnLayoutInflateListener {

    /**
     * Created in onLayoutInflated; its date is read again at each load.
     */
    UsDateView dateView;
    final Form_Wms_OnlineEnter_Inspection form;

    InspectedBillLayoutInflater(Form_Wms_OnlineEnter_Inspection form) {
        this.form = form;
    }

    @Override
    public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {

        // Columns are work date, waybill, ship date, target count and inspected count; a single
        // selected row is what the positive button uses.
        listView.setAdapter(adapter -> adapter
                .addHeader(DT_WORK, Properties.build().setTitleRes(R.string.common_dt_enter))
                .addHeader(CD_WAYBILL)
                .addHeader(DT_TARGET, Properties.build().setTitleRes(R.string.header_dt_ship))
                .addHeader(QT_TARGET, Properties.build().setTitleRes(R.string.header_qt_delivery))
                .addHeader(QTY, Properties.build().setTitleRes(R.string.header_qt_insp))
                .isHaveFooter(true)
                .isSelectRow(true));

        dateView = dialog.addView(UsDlgListView.ContentLayoutType.TOP, new UsDateView(form.getActivity()));
        dateView.setTitle(R.string.common_dt_insp);
        dateView.useSideButton(true);
        dateView.setOnButtonClickListener(v -> UsAsync.execute(form.root, new UsAsync.OnExecuteCallback<Boolean>() {

            @Override
            protected void onPreExecute() {
                // Old rows are cleared before each load, so a failed load leaves the list empty.
                listView.clear();
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                Response<Apply<UsList<Bill<Info_QtyTarget>>>> response =  Rest.USUNG_WMS.wms_onlineEnter_inspectedBillList(dateView.getDateText()).execute();

                if(response.isSuccessful()) {
                    Apply<UsList<Bill<Info_QtyTarget>>> apply = response.body();

                    if(apply.YN_APPLY) {

                        // One row per returned bill; rows are added in the background step and
                        // shown by the notify in onPostExecute.
                        for(Bill<Info_QtyTarget> bill : apply.INFO) {

                            Row row = listView.newRow();

                            row.cell(DT_WORK).setText(bill.DT_WORK);
                            row.cell(CD_WAYBILL).setText(bill.CD_BILL);
                            row.cell(DT_TARGET).setText(bill.DT_TARGET);
                            row.cell(QT_TARGET).setIntText(bill.INFO.QT_TARGET);
                            row.cell(QTY).setIntText(bill.INFO.QTY);
                        }

                    }else {
                        // A rejected request shows the server's message as a toast and leaves the
                        // list empty.
                        UsToast.show(form.root, apply.DS_MSG);
                    }

                    return apply.YN_APPLY;

                }else {
                    UsToast.showErrorBody(form.root, response);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if(success != null && success) {
                    listView.notifyDataSetChanged();
                }
            }
        }));
    }

    @Override
    public void onPositiveBtnClick(UsListView listView) {

        // With no selection a toast asks for one. Otherwise the waybill goes through the form's
        // barcode routing: it is searched when the form's waybill field is blank, and otherwise
        // follows the same confirm-or-refuse rules as a scanned code.
        Row row = listView.getSelectedRow();

        if(row == null){
            UsToast.show(form.root, R.string.msg_no_selected);
        }else {
            form.onScannerBarcode(row.cell(CD_WAYBILL).getText());
        }
    }
}
