/*
 * Downloads the master database, the info database when one is registered, and the style database
 * for the style codes in the list, then reinitialises RFID code data. Success records the download
 * in preferences. A false or null result deletes the local database files and removes that record.
 * A department change empties the style list and resets the total to "0". The total field's button
 * opens a code-product selection dialog.
 */
package com.ixmenex.common.form;

import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;

public class Form_Def_Fact_Download extends AbstSubMenuFragment {

	public UsListView mListView;
	public UsEditText mTvTotalCount;

	@Override
	public View getContentView(LayoutInflater inflater) {
		useTopbar(false);
		View view = inflater.inflate(R.layout.form_def_fact_download, null, false);

		setBtnTitle(R.id.submenu_btn1, R.string.btn_download, v -> download());
		setBtnTitle(R.id.submenu_btn2, R.string.btn_close, v -> root.replaceInitFragment());

		mListView = view.findViewById(R.id.lstList);
		mListView.setAdapter(adapter -> adapter
				.addHeader(DefHeader.CD_STYLE)
				.addHeader(DefHeader.QT)
		);
		mTvTotalCount = view.findViewById(R.id.et_qt_total);
		mTvTotalCount.setOnButtonClickListener(v -> popupShowSearchDp());
		return view;
	}

	@Override public void onCustomerDepartChanged() {
		mListView.clear();
		mTvTotalCount.setText("0");
	}

	/**
	 * Overridable so a subclass can supply another call for the style codes, which are sent as one
	 * JSON array string.
	 */
	protected Call<ResponseBody> getUidDbByStylesRestService(List<String> codes) {
		return DefRest.FACT_DOWNLOAD.getUidDbByStyles(new Gson().toJson(codes));
	}

	private void download() {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
			// Databases are looked up by file name when the task object is built on each click;
			// only the info database is checked for null before use.
			UsSQLiteHelper masterHelper = ProjectManager.dbHelper().findDbByDbName("master.db");
			UsSQLiteHelper infoHelper = ProjectManager.dbHelper().findDbByDbName("info.db");
			UsSQLiteHelper styliesHelper = ProjectManager.dbHelper().findDbByDbName("stylies.db");

			@Override
			public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				try {
					// Order matters: master and info databases are in place before
					// RfidCodeUtils.initialize() runs.
					masterHelper.downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
					if(infoHelper != null) infoHelper.downlaod(DefRest.DEF_USUNG_COMMON.getInfoDb());
					RfidCodeUtils.initialize();

					// The style database is fetched only when the list has rows, using each row's
					// CD_STYLE cell.
					if(mListView.rows().size() > 0) {
						List<String> codes = new ArrayList<>();
						for(Row row : mListView.rows()) codes.add(row.cell(DefHeader.CD_STYLE).getText());
						styliesHelper.downlaod(getUidDbByStylesRestService(codes));
					}

					return true;
				} catch(IllegalStateException e) {
					UsToast.show(root, e.getMessage());
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(result != null && result) {
					DefPref.setDownload();
					UsToast.show(root, R.string.msg_download_completed);
				} else {
					// Files are removed quietly, so a missing file does not raise an error during
					// cleanup.
					FileUtils.deleteQuietly(new File(masterHelper.getPath()));
					if(infoHelper != null) FileUtils.deleteQuietly(new File(infoHelper.getPath()));
					FileUtils.deleteQuietly(new File(styliesHelper.getPath()));
					DefPref.removeDownload();
				}
			}
		});
	}

	protected void popupShowSearchDp() {
		// The dialog's data listener supplies DefStaticInfo.TA as its department info.
		final UsDlgListView dlgListView = UsDlgListView.build(root,
				new UsDlgListView.OnDataGetListener<SelectExecuter.RetArray>() {
					@Override protected IM.Info<?, ?> getDepartInfo() {
						return DefStaticInfo.TA;
					}
				});
		dlgListView.setTitle(R.string.dlg_title_select_code_product);
		dlgListView.show();
	}

}
