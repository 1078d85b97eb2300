/*
 * Season picker dialog for the factory download search. It lists SEASON_CDS, keeps each season's
 * code in a hidden column, and writes the checked seasons back into the listener's season field as
 * one comma-joined code and display pair.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;

import org.apache.commons.lang3.StringUtils;

class SeasonPickerListener implements UsDlgListView.OnLayoutInflateListener {
	
	private final SearchDialogListener listener;
	
	SeasonPickerListener(SearchDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
		listView.setAdapter(adapter -> adapter
				.addHeader(Header.CHECK)
				.addHeader(Header.SEASON)
				.addHeader(Header.TEMP0, Properties.build().setVisible(false))
		);
		// Each season becomes a row whose visible cell is its display text and whose hidden TEMP0
		// cell is its code. The code is read back on confirm.
		for(CDS cds : listener.SEASON_CDS) {
			Row r = listView.newRow();
			r.cell(Header.SEASON).setText(cds.getDisplay());
			r.cell(Header.TEMP0).setText(cds.getCode());
		}	
		listView.notifyDataSetChanged();
	}
	
	@Override
	public void onPositiveBtnClick(UsListView list) {
		StringBuilder code = new StringBuilder();
		StringBuilder display = new StringBuilder();
		RowList l = list.getCheckedRow();
		// Nothing checked shows a toast. "All" checked together with any other season is rejected,
		// because "all" cannot be combined with specific seasons.
		if(l.size() == 0) {
			UsToast.show(listener.form.root, R.string.msg_no_selected);
		} else {
			if(l.size() > 1 && l.contains(row -> StringUtils.equals(row.cell(Header.SEASON).getText(), listener.form.getString(R.string.common_all)))) {
				UsToast.show(listener.form.root, R.string.msg_wrong_select_season);
			} else {
				// Joins the checked rows in list order. Seasons "SS" and "FW" with codes "S1" and
				// "F1" give the code "S1,F1" and the display "SS,FW".
				for(Row r : l) {
					if(code.toString().isEmpty()) {
						code.append(r.cell(Header.TEMP0).getText());
						display.append(r.cell(Header.SEASON).getText());
					} else {
						code.append(",");
						code.append(r.cell(Header.TEMP0).getText());
						display.append(",");
						display.append(r.cell(Header.SEASON).getText());
					}
				}
				// When the display is exactly the "all" text, the code is stored as null, which
				// matches the default set in onLayoutInflated.
				listener.etSeason.setCDS(new CDS((display.toString().equals(listener.form.getString(R.string.common_all)) ? null : code.toString()), display.toString()));
			}
		}
	}

}
