/*
 * Fills the plan dialog's list with one selectable row per plan found. Each row shows supplier,
 * plan date, plan code, assortment, product text, quantity and box count. Quantity and box count
 * are summed in a footer.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.R;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.webservice.model.WmsDisplayTarget;

class Form_Wms_EnterInsp_Multi_PlanAdapter implements UsListView.OnAdapterInitialize<WmsDisplayTarget> {
    /**
     * Used to reach the plan code column title held by the dialog's Form_Wms_EnterInsp.
     */
    final Form_Wms_EnterInsp_Multi_PlanDialog parent;

    Form_Wms_EnterInsp_Multi_PlanAdapter(Form_Wms_EnterInsp_Multi_PlanDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onInitialize(UsListAdapter adapter) {
        // The TEMP0 and TEMP1 columns carry total quantity and box count with SUM headers.
        // isSelectRow enables the single selection that onPositiveBtnClick reads with
        // getSelectedRow.
        adapter.addHeader(DefHeader.DS_CUSTOMER, R.string.common_ds_supplier, 200)
                .addHeader(DefHeader.DT_TARGET, R.string.header_dt_plan)
                .addHeader(DefHeader.CD_TARGET, Properties.build().setTitleRes(this.parent.insp.getPlanPopupBillHeaderTitleTextRes()))
                .addHeader(DefHeader.CD_ASSORT, Properties.build().setWidth(120))
                .addHeader(DefHeader.DS_PROD_INFO, Properties.build().setWidth(170))
                .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.common_qt_total).setWidth(60).setHeaderType(AbstHeader.Type.SUM))
                .addHeader(DefHeader.TEMP1, Properties.build().setTitleRes(R.string.common_qt_box).setWidth(50).setHeaderType(AbstHeader.Type.SUM))
                .isHaveFooter(true)
                .isSelectRow(true);
    }

    @Override
    public void onNewDisplay(UsListAdapter adapter, WmsDisplayTarget dispObj) {
        // Rows are keyed by the display object. Text cells are set once, while quantity and box
        // count are rewritten on every display.
        Row row = adapter.row(dispObj);
        if (row == null) {
            row = adapter.newRow();
            row.setTag(dispObj);
            row.cell(DefHeader.DS_CUSTOMER).setText(dispObj.DS_CUSTOMER);
            row.cell(DefHeader.DT_TARGET).setText(dispObj.DT_WMSORDER);
            row.cell(DefHeader.CD_TARGET).setText(dispObj.CD_WMSORDER);
            row.cell(DefHeader.CD_ASSORT).setText(dispObj.CD_ASSORT);
            row.cell(DefHeader.DS_PROD_INFO).setText(dispObj.DS_PRODUCT);
        }
        row.cell(DefHeader.TEMP0).setIntText(dispObj.QTY);
        row.cell(DefHeader.TEMP1).setIntText(dispObj.QT_BOX);
    }
}
