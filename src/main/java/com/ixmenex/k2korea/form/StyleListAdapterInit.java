/*
 * Defines the style result list as check, style and quantity columns with a footer. Each JSON
 * object from the style search becomes one row holding its CD_STYLE and QTY values.
 */
package com.ixmenex.k2korea.form;

import com.google.gson.JsonObject;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

class StyleListAdapterInit implements UsListView.OnAdapterInitialize<JsonObject> {

	private final SearchDialogListener listener;
	
	StyleListAdapterInit(SearchDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onInitialize(UsListAdapter adapter) {
		adapter
			.addHeader(DefHeader.Check)
			.addHeader(DefHeader.CD_STYLE)
			.addHeader(DefHeader.QT)
			.isHaveFooter(true);
	}

	@Override
	public void onNewDisplay(UsListAdapter adapter, JsonObject json) {
		Row r = adapter.newRow();
		r.cell(DefHeader.CD_STYLE).setText(DefRest.getString (json, "CD_STYLE"));
		// The QTY value is stored as an integer, which onPositiveBtnClick later reads to build the
		// total.
		r.cell(DefHeader.QT		 ).setIntText(DefRest.getInt	(json, "QTY"));
	}

	
}
