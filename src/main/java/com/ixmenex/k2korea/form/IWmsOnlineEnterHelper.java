/*
 * Provides a default method that opens a list dialog showing the result of sending bills, with one
 * row per bill holding its number and remark.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;

import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.views.listview.Row;

public interface IWmsOnlineEnterHelper {

    /**
     * 전송실패현황 팝업
     * @param context
     * @param bills 전표
     */
    default void showTransFailedPopup(Context context, UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>> bills) {

        // Every bill passed in gets a row, including applied ones. Applied bills get the success
        // color and the rest get the error color, and the bill number goes in the waybill column.
        // notifyDataSetChanged runs once after all rows are added, and the dialog is shown with a
        // fixed title and no negative button.
        UsDlgListView.build(context, (dialog, listView) -> {

            listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_WAYBILL)
                    .addHeader(DefHeader.DS_REMARK));

            for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : bills) {

                Row row = listView.newRow();
                row.cell(DefHeader.CD_WAYBILL).setText(bill.CD_BILL);
                row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_REMARK);
                if (bill.INFO.YN_APPLY) {
                    row.setSuccessBackgroundColor();
                } else {
                    row.setErrorBackgroundColor();
                }
            }

            listView.notifyDataSetChanged();

        }).setTitle("전송실패")
                .removeNegativeButton()
                .show();
    }
}
