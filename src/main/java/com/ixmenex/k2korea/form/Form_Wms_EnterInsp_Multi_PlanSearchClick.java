/*
 * Handles the date view's side button in the plan dialog by running the plan search task through
 * UsAsync on the screen's root.
 */
package com.ixmenex.k2korea.form;

import android.view.View;

import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;

class Form_Wms_EnterInsp_Multi_PlanSearchClick implements View.OnClickListener {
    final Form_Wms_EnterInsp_Multi_PlanDialog parent;
    /**
     * The list that the search task clears and fills.
     */
    final UsListView planListView;

    Form_Wms_EnterInsp_Multi_PlanSearchClick(Form_Wms_EnterInsp_Multi_PlanDialog parent, UsListView planListView) {
        this.parent = parent;
        this.planListView = planListView;
    }

    @Override
    public void onClick(View v) {
        UsAsync.execute(this.parent.handler.multi.root,
                new Form_Wms_EnterInsp_Multi_PlanSearchTask(this));
    }
}
