/*
 * Extends the shop return entry form with a base-delivery checkbox. While it is checked, RFID
 * scans are limited to tags already present in the product list. The checkbox starts checked, and
 * clear re-enables and rechecks it. lockWorkingState disables it once a tag is added, so the mode
 * cannot change mid-work.
 */
package com.ixmenex.k2korea.form;

import android.view.View;
import android.widget.CheckBox;

import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.Form_Def_Shop_Rt_Enter;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;

@LayoutById(R.layout.form_new_shop_rt_enter)
public class Form_New_Shop_Rt_Enter extends Form_Def_Shop_Rt_Enter {
	

	@ViewById(R.id.cb_base_delivery)
	private CheckBox mCbBaseDelivery;

	/**
	 * Mirrors the checkbox state. Only the checkbox's change listener writes it, and each RFID
	 * scan reads it.
	 */
	private boolean YN_BASE_DELI = false;

	@Override
	protected void onAfterViews(View userView) {
		super.onAfterViews(userView);
		mCbBaseDelivery.setOnCheckedChangeListener((buttonView, isChecked) -> {
			ScannerHelper.Clear();
			YN_BASE_DELI = isChecked;
		});
		// Called after the listener is attached, so a state change made here also updates
		// YN_BASE_DELI.
		mCbBaseDelivery.setChecked(true);
	}

	@Override
	protected void clear() {
		super.clear();
		mCbBaseDelivery.setEnabled(true);
		mCbBaseDelivery.setChecked(true);
	}

	@Override
	public boolean onScannerRfidcode(String value) {
		// Stays null when the scan passes the work-type checks; otherwise it holds the message
		// shown before the scan is rejected.
		Integer resId = null;

		if(mRgWork.getCheckedId() == R.id.rb_work_barcode) {
			resId = R.string.msg_rfid_cant_use_at_barcode_work;
		} else if(mEtBill.getCDS() == null) {
			resId = R.string.msg_input_pouch_num;
		}

		// Check work type
		if(resId != null) {
			UsToast.show(root, resId);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			ScannerHelper.Stop();
			return false;
		}

		//기본배송 출고작업인 경우 목록에 있는 RFID 만 허용
		if(YN_BASE_DELI){
			@SuppressWarnings("unchecked")
			Product<Info_ListQty<String>> p = (Product<Info_ListQty<String>>) mProductList.find(
					product -> (product.INFO).LIST.contains((Function.P1<String, Boolean>) s -> s.equals(value)));
			if (p == null) return false;
		}

		// A tag whose code already appears in the list is rejected without being added again.
		if(mProductList.contains(Product.Field.CODE, value)) {
			return false;
		}

		Product<Info_ListQty<String>> product = mProductList.add(Product.Type.RFID, Product.Field.SEQ_PRODUCT_CODE, value);
		if(product == null) return false;
		mListView.displayObject(product);
		
		lockWorkingState();

		return product != null;
	}
	
	@Override
	protected void lockWorkingState() {
		super.lockWorkingState();
		mCbBaseDelivery.setEnabled(false);
	}
}
