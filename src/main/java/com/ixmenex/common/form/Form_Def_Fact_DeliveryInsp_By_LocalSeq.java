/*
 * Delivery inspection form keyed by the bill date plus a local sequence instead of a scan, so
 * scanner input is ignored. It loads a master with no code right after setup and again after a
 * clear, save or delete. Changing the bill date asks for confirmation while products are loaded,
 * and restores the previous date if the user declines.
 */
package com.ixmenex.common.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Fact_DeliveryInsp;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.TextProperties;

import org.apache.commons.lang3.StringUtils;

public class Form_Def_Fact_DeliveryInsp_By_LocalSeq extends AbstForm_Def_Fact_DeliveryInsp<Info_Null> {
	@Override protected void onAfterViews(View view) {
		super.onAfterViews(view);
		// The condition passed to confirm is whether mProductList has entries. Accepting clears
		// the form and target, then reloads through onClearButtonClick; declining puts the date
		// view back to dateBefore.
		mDvBill.setOnDateSelectedListener((type, dateBefore, dateSelected)->
			DefStaticDlg.confirm(root,
					getString(R.string.msg_working_data_exist_confirm_search, dateSelected),
					()-> mProductList.size() != 0,
					(context, isConfirm)-> {
						clear(); clearTarget();
						onClearButtonClick();
					}, context -> {
						mDvBill.setDate(dateBefore);
					})
		);
		// The range is initialised before the first searchBill(null).
		onCustomerDepartChanged();
		searchBill(null);
	}


	@Override protected void onPopupMasterList(UsDateView dateView) {
		// Single-date mode, since both master queries take one bill date.
		dateView.setSelectionMode(UsDateView.SELECTION_MODE_SINGLE);
	}
	@Override protected SelectExecuter.RetObject getMaster(String localSeq) {
		// The sequence alone is not a key; it is combined with the date currently shown in
		// mDvBill.
		return DefStaticQueryService.FACT_DELIVERY_INSP.getLocalSeqMaster(mDvBill.getDateText(), localSeq);
	}
	@Override protected SelectExecuter.RetArray getMasterList(UsDateView dateView) {
		return DefStaticQueryService.FACT_DELIVERY_INSP.getLocalSeqMasterList(dateView.getDateText());
	}

	@Override protected void onClearButtonClick() {searchBill(null);}
	@Override protected void onSaveSuccess() {clear(); searchBill(null);}
	@Override protected void onDeleteSuccess() {clear(); searchBill(null);}
	@Override protected TextProperties.OnReplaceListener getDsBillReplaceListener() {
		// The bill text shows only its last 8 characters, e.g. "XY123456789" becomes "23456789";
		// shorter text is unchanged.
		return v -> StringUtils.right(v, 8);
	}

	@Override public void onScannerBarcode(String barcode) {}
	@Override protected void restoreState(JsonObject state) {}
	@Override protected boolean saveState(JsonObject state) {return false;}
}
