/*
 * Draws one row per bill in the bill dialog's list. Each row has a check column used for deletion,
 * the expected and scanned counts, and a background colour for the bill's state.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.R;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.ProductBill;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;

import java.util.Collection;
import java.util.List;

class Form_Wms_EnterInsp_Multi_BillAdapter extends UsListView.OnCollectionAdapterInitialize<ProductBill<Info_Apply, List<String>>> {
    final Form_Wms_EnterInsp_Multi_BillDialog handler;

    Form_Wms_EnterInsp_Multi_BillAdapter(Form_Wms_EnterInsp_Multi_BillDialog handler, Collection collection) {
        super(collection);
        this.handler = handler;
    }

    @Override
    public void onInitialize(UsListAdapter adapter) {
        // DS_CUSTOMER is hidden but still filled. The Check column feeds getCheckedRow in the
        // dialog's deleteSelection.
        adapter.addHeader(DefHeader.Check)
                .addHeader(DefHeader.DT_BILL)
                .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill, 180)
                .addHeader(DefHeader.DS_CUSTOMER, Properties.build().setVisible(false))
                .addHeader(DefHeader.QT_TARGET)
                .addHeader(DefHeader.QT);
    }

    @Override
    public void displayObject(UsListAdapter adapter, ProductBill<Info_Apply, List<String>> obj) {
        // Rows are keyed by the bill object, and date, code and customer are written only when the
        // row is created.
        Row row = adapter.row(obj);
        if (row == null) {
            row = adapter.newRow();
            row.setTag(obj);
            row.cell(DefHeader.DT_BILL).setText(obj.DT_BILL);
            row.cell(DefHeader.CD_BILL).setText(obj.CD_BILL);
            row.cell(DefHeader.DS_CUSTOMER).setText(obj.DS_CUSTOMER);
        }
        // qtTarget comes from PRODUCTS.size over each product's expected-code count, and qt from
        // sizeOfQty, the scanned quantity.
        int qtTarget = obj.PRODUCTS.size(p -> p.INFO.size());
        int qt = obj.PRODUCTS.sizeOfQty();
        row.cell(DefHeader.QT_TARGET).setIntText(qtTarget);
        row.cell(DefHeader.QT).setIntText(qt);
        // Applied bills show success, equal counts show normal, and any mismatch shows error.
        if (obj.INFO.YN_APPLY) {

            row.setSuccessBackgroundColor();
        } else if (qtTarget == qt) {

            row.setNormalBackgroundColor();
        } else {

            row.setErrorBackgroundColor();
        }
    }
}
