/*
 * Loads the year and season lists from the factory download service but keeps only the seasons.
 * They go into the listener's SEASON_CDS with an "all" entry, which has a null code, added at
 * index 0. On failure the error body is shown and false is returned.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.model.YearAndSeason;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

import retrofit2.Response;

class SeasonLoadCallback extends UsAsync.OnExecuteCallback<Boolean> {

	private final SearchDialogListener listener;
	
	SeasonLoadCallback(SearchDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
		Response<YearAndSeason> response = DefRest.FACT_DOWNLOAD.getYearAndSeason().execute();
    	if (response.isSuccessful()) {
    		// The list is replaced rather than appended to, so the "all" entry is added once per
    		// load.
    		listener.SEASON_CDS = response.body().seasons;
    		listener.SEASON_CDS.add(0, new CDS(null, listener.form.getString(R.string.common_all)));
    		return true;
    	} else {
    		UsToast.showErrorBody(listener.form.root, response);
    		return false;
    	}
	}

}
