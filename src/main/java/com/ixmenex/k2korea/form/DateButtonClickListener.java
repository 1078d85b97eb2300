/*
 * Handles the side button of the inspected-list dialog's date view by starting an asynchronous
 * reload of that list, passing itself so the load callback can reach the list view and form.
 */
package com.ixmenex.k2korea.form;

import android.view.View;

import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;

class DateButtonClickListener implements View.OnClickListener {
    final InspectedListLayoutListener parent;
    final UsListView listView;

    DateButtonClickListener(InspectedListLayoutListener parent, UsListView listView) {
        this.parent = parent;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        UsAsync.execute(parent.form.root, new InspectedListLoadCallback(DateButtonClickListener.this));
    }
}
