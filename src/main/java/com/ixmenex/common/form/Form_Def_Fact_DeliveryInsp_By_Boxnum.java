/*
 * Delivery inspection form that loads a master by scanned box number, with a master-list popup
 * that selects a date range. Only barcodes matching the delivery inspection bill spec are
 * searched; those beginning with "M" are turned away with a direct-box notice. A successful save
 * or delete clears the form, and the clear button adds no behavior of its own.
 */
package com.ixmenex.common.form;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Fact_DeliveryInsp;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsDateView;

import org.apache.commons.lang3.StringUtils;

public class Form_Def_Fact_DeliveryInsp_By_Boxnum extends AbstForm_Def_Fact_DeliveryInsp<Info_Null> {
	@Override protected void onPopupMasterList(UsDateView dateView) {
		// Range mode, matching getMasterList, which reads both the from and to dates.
		dateView.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
	}
	@Override protected SelectExecuter.RetObject getMaster(String barcode) {
		return DefStaticQueryService.FACT_DELIVERY_INSP.getBoxNumberMaster(barcode);
	}
	@Override
	protected SelectExecuter.RetArray getMasterList(UsDateView dateView) {
		return DefStaticQueryService.FACT_DELIVERY_INSP.getBoxNumberMasterList(dateView.getFromDateText(), dateView.getToDateText());
	}
	@Override protected void onClearButtonClick() {}
	@Override protected void onSaveSuccess() {clear();}
	@Override protected void onDeleteSuccess() {clear();}

	@Override
	public void onScannerBarcode(String barcode) {
		// Checked in order: spec match, then the "M" prefix, which returns with a toast and no
		// sound; only a searched barcode gets the beep.
		if(DefBarcodeSpec.BILL_FACT_DELIVERY_INSP.is(barcode)) {
			if(StringUtils.startsWith(barcode, "M")) {
				UsToast.show(root, R.string.msg_the_direct_box);
				return;
			}

			searchBill(barcode);
			ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
		} else {
			// Non-matching barcodes get the spec's error toast and a fail sound.
			DefBarcodeSpec.BILL_FACT_DELIVERY_INSP.showErrorToast(root, barcode);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
		}
	}

	@Override protected void restoreState(JsonObject state) {}
	@Override protected boolean saveState(JsonObject state) {return false;}
}
