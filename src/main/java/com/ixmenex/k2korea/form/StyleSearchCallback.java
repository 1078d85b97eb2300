/*
 * The style search runs with the dialog's current year, season code, style text and brand. Each
 * returned JSON element is shown in the dialog's list, and the style field is disabled while the
 * request runs.
 */
package com.ixmenex.k2korea.form;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;

import retrofit2.Response;

/**
 * Searches styles by the selected year, season, style text and brand
 * */
class StyleSearchCallback extends UsAsync.OnExecuteCallback<JsonArray> {

	private final SearchDialogListener listener;
	private final UsListView listView;
	
	StyleSearchCallback(SearchDialogListener listener, UsListView listView) {
		this.listener = listener;
		this.listView = listView;
	}
	
    @Override
	public void onPreExecute() {
		listView.clear();
		listener.etStyle.setEnabled(false);
	}

	@Override
	public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
		// The arguments are, in order, the year code, the season code (null for "all"), the typed
		// style text and the brand code.
		Response<JsonArray> response = Rest.USUNG_FACT.getSearchStyle(
				listener.spnYear.getSelectedBy(CDS.Type.CODE), 
				listener.etSeason.getCDS().getCode(), 
				listener.etStyle.getText(),
				listener.spnBrand.getSelectedBy(CDS.Type.CODE)
				).execute();
		if(response.isSuccessful()) {
			return response.body();
		} else {
			// On failure the raw error body text is shown and null is returned, so the list stays
			// empty.
			UsToast.show(listener.form.root, response.errorBody().string());
			return null;
		}
	}

	@Override
	public void onPostExecute(JsonArray result) {
		if(result != null) {
			for(JsonElement e : result) {
				listView.displayObject(e);
	        }
		}
		// In both outcomes the style field is re-enabled and emptied, ready for the next search.
		listener.etStyle.setEnabled(true);
		listener.etStyle.setText("");
	}

}
