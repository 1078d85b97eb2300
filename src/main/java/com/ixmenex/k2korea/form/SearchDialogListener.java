/*
 * Builds the filter controls of the factory download search dialog: brand and year spinners, a
 * read-only season field filled by a picker dialog, and a style field whose button runs the style
 * search. The spinners, the season field, the style field and SEASON_CDS are shared through
 * package access with SeasonLoadCallback, SeasonPickerListener and StyleSearchCallback. Those
 * helpers read these fields, so onLayoutInflated must have run first. On confirm, the checked
 * style rows are copied into the form's list with a quantity total.
 */
package com.ixmenex.k2korea.form;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.YearAndSeason;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;

import java.util.List;

import retrofit2.Response;
import com.ixmenex.common.webservice.DefRest;

class SearchDialogListener implements UsDlgListView.OnLayoutInflateListener {

	/**
	 * The owning form supplies the root used for dialogs and toasts, string resources, the target
	 * list view and the total count view.
	 */
	final Form_Fact_Download form;
	/**
	 * Season list shown by SeasonPickerListener. Either loader replaces it and puts an "all" entry
	 * with a null code at index 0.
	 */
	UsList<CDS> SEASON_CDS;
	UsSpinner spnBrand,  spnYear;
	UsEditText etSeason, etStyle;
	
	SearchDialogListener(Form_Fact_Download form) {
		this.form = form;
		this.SEASON_CDS = new UsList<>();
	}
	
	/**
	 * Starts a season load when none are held yet, then seeds the spinner with a single "all"
	 * entry whose code is null and selects it. The real brand and year entries are fetched on the
	 * spinner's first touch.
	 */
	private void initSpinner(UsSpinner spn) {
		if(SEASON_CDS.size() == 0) {
			UsAsync.execute(form.root, new SeasonLoadCallback(this));
		}
		spn.add(new CDS(null, form.getString(R.string.common_all)));
		spn.set(0);
		spn.setDisplayType(1);
		spn.useSideButton(false);
		spn.setSpinnerIconStyle(1);
		// On success this fills both spinners and the seasons, then removes the touch loader from
		// both spinners so that touching the other spinner does not fetch again. On failure the
		// error is shown and false is returned, and the loader stays for another try.
		spn.setOnInitializeTouchListener((cxt, v) -> {
			Response<YearAndSeason> response = DefRest.FACT_DOWNLOAD.getYearAndSeason().execute();
	    	if (response.isSuccessful()) {
	    		YearAndSeason y = response.body();
	    		spnBrand.addAll(y.brand);
	    		spnYear.addAll(y.years);
	    		SEASON_CDS = y.seasons;
	    		SEASON_CDS.add(0, new CDS(null, form.getString(R.string.common_all)));
	    		spnBrand.setOnInitializeTouchListener(null);
	    		spnYear.setOnInitializeTouchListener(null);
	    		return true;
	    	} else {
	    		UsToast.showErrorBody(cxt, response);
	    		return false;
	    	}
		});
	}

	@Override
	public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
		spnBrand = dialog.addView(UsSpinner.class);
		spnBrand.setTitle(R.string.common_brand);
		initSpinner(spnBrand);
		spnYear = dialog.addView(UsSpinner.class);
		spnYear.setTitle(R.string.header_year);
		initSpinner(spnYear);
		
		etSeason = dialog.addView(UsEditText.class);
		etSeason.setTitle(R.string.header_season);
		// The season can only be set through the picker opened by the side button. It starts as
		// "all" with a null code.
		etSeason.setStyle(5);
		etSeason.useSideButton(true);
		etSeason.setEditEnable(false);
		etSeason.setCDS(new CDS(null, form.getString(R.string.common_all)));
		etSeason.setOnButtonClickListener(v -> UsDlgListView.build(form.root, new SeasonPickerListener(this)).show());
		
		etStyle = dialog.addView(UsEditText.class);
		etStyle.setTitle(R.string.common_style_loc);
		
		etStyle.useSideButton(true);
		// Typed style text is forced to upper case before it is sent as the style filter.
		InputFilter all = new InputFilter.AllCaps();
        InputFilter[] filters = new InputFilter[] {all};
        etStyle.setFilters(filters);
        etStyle.setOnButtonClickListener(v -> UsAsync.execute(form.root, new StyleSearchCallback(this, listView)));
		
		// The adapter defines the check, style and quantity columns and turns each search result
		// into a row.
		listView.setAdapter(new StyleListAdapterInit(this));
	}

	/**
	 * Clears the form, then adds one row to the form's list for each checked row, carrying over
	 * its style and quantity. The quantities are added up for the total, so checked quantities 3
	 * and 5 show 8. With nothing checked, only a "no selection" toast is shown.
	 */
	@Override
	public void onPositiveBtnClick(UsListView listView) {
		List<Row> checked = listView.getCheckedRow();
		if(checked.size() > 0) {
			form.onCustomerDepartChanged();
			int sumQty = 0;
			for( Row r : checked ) {
				Row n = form.mListView.newRow();
				n.cell(DefHeader.CD_STYLE).setText( r.cell(DefHeader.CD_STYLE).getText());
				int CD_QUA = r.cell(DefHeader.QT).getAsInt();
				n.cell(DefHeader.QT		 ).setIntText(CD_QUA);
				sumQty += CD_QUA;
			}
			form.mListView.notifyDataSetChanged();			
			form.mTvTotalCount.setText(DefCommon.formatDecimal(sumQty));
		} else {
			UsToast.show(form.root, R.string.msg_no_selected);			
		}
	}

	@Override
	public void onShowingDailog(AlertDialog dialog, Button posi, Button nega) { }
}
