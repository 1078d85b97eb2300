/*
 * Defines the columns of the inspected-list dialog. The date column is shown as year-month-day
 * with weekday. The bill code column is hidden but kept so the positive button can read it back.
 * The order description column is hidden for managers. Rows are selectable so one can be picked.
 * InspectedListLoadCallback fills the cells using these same Header keys, so the keys must match.
 */
package com.ixmenex.k2korea.form;

import android.view.Gravity;

import com.ixmenex.R;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;

class InspectedListAdapterInitializer implements UsListView.OnAdapterInitialize {
    final InspectedListLayoutListener parent;

    InspectedListAdapterInitializer(InspectedListLayoutListener parent) {
        this.parent = parent;
    }

    @Override
    public void onInitialize(UsListAdapter listAdapter) {
        listAdapter.addHeader(Header.DT_BILL, TextProperties.build(R.string.common_dt_stocktaking, 105)
                .setReplace(new TextProperties.OnReplaceListener.YYYY_MM_DD_E()))
                .addHeader(Header.TP)
                .addHeader(Header.QT)
                .addHeader(Header.DS_ZONE)
                .addHeader(Header.CD_BILL, Properties.build().setVisible(false))
                .addHeader(Header.TEMP2, Properties.build(R.string.common_work_num, 80))
                .addHeader(Header.TEMP0, Properties.build(R.string.common_ds_order, 200).setGravity(Gravity.START).setVisible(!DefSetting.IS_MANAGER))
                .addHeader(Header.TEMP1, Properties.build(R.string.common_product_info, 300).setGravity(Gravity.START))
                .isSelectRow(true);
    }
}
