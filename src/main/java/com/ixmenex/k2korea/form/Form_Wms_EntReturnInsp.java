/*
 * Runs the return entry inspection screen on top of the enter-inspection screen. A plan must be
 * entered before barcodes are accepted, and the bill field starts as the "(New)" placeholder.
 * Scanned barcodes search a return bill for the customer in the customer field. Saving matches
 * each product to a target order by style, color and size, rejects unmatched products, and sends
 * each matched order carrying that product's RFID codes.
 */
package com.ixmenex.k2korea.form;

import android.text.TextUtils;
import android.view.View;

import com.ixmenex.R;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Info_WmsOrder;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;

/**
 * 반품입고검품화면 Return Entry Inspection
 */
public class Form_Wms_EntReturnInsp extends Form_Wms_EnterInsp {
	/***************************** Event ****************************/
	@Override
	public void onScannerBarcode(String barcode) {
		/* Check Plan Order (예정정보 검증) */
		if (mEtPlan.getText().isEmpty()) {
			// A barcode scanned without a plan fails with a sound and a toast.
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			UsToast.show(root, R.string.msg_plz_input_plan_info);
			return;
		}

		/* Bill exists, barcode work is not allowed */
		if (!mEtBill.getText().isEmpty() && mProductList.size() != 0 && TextUtils.isDigitsOnly(barcode)) {
			// While a bill with products is loaded, digits-only barcodes are rejected.
			UsDlgSimple.build(root).setMsg("바코드작업은 사용할 수 없습니다.").show();
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			return;
		}
		/* Bill Exists, Scan another barcode  Alert */
		else if (!mEtBill.getText().isEmpty() && mProductList.size() != 0) {
			// For any other barcode, the user confirms first; the form is then reset, so the bill
			// shows "(New)", the barcode is searched and save is enabled.
			UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) ()-> {
				onCustomerDepartChanged();
				searchBill(barcode);
				mBtnSave.setEnabled(true);
			})
			.setMsg(R.string.msg_init_yn2)
			.setNegativeButton()
			.show();
		} else {
			// With nothing loaded, the barcode is searched at once. The beep that follows also
			// plays when the confirmation dialog is only shown.
			searchBill(barcode);
			mBtnSave.setEnabled(true);
		}

		/* Beep Sound, after scanner barcode */
		ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
	}

	@Override
	protected int getCountViewTargetTitle() {
		return R.string.header_qt_return;
	}

	/***************************** Webservice ****************************/
	@Override
	protected Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> getCallSearchBill(String billNo)  throws  IOException{
		// The search uses the code of the customer currently selected in the customer field.
		return Rest.USUNG_WMS.wms_entReturn_searchBill(billNo, mEtCustomer.getCDS().getCode());
	}

	@Override
	protected Call<String> getCallDelete() throws  IOException {
		return Rest.USUNG_WMS.deleteEntReturnBill(DT_WORK, mEtBill.getText(), CD_CUSTOMER);
	}

	@Override
	protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String query) throws  IOException {
		return Rest.USUNG_WMS.wms_entReturn_searchBillList(query);
	}

	@Override
	protected boolean onValidateSave() {
		for(Product product : mProductList) {
			// Products match orders on style, color and size through Objects.equals, so a null
			// value matches only null.
			Info_WmsOrder order = mTargetOrder.find(temp -> {
				if (Objects.equals(product.style, temp.TARGET.CD_STYLE) &&
						Objects.equals(product.color, temp.TARGET.CD_COLOR) &&
						Objects.equals(product.size, temp.TARGET.CD_SIZE))
					return true;
				return false;
			});
			// The first product with no matching target order stops the save, and the toast names
			// it by product code.
			if (order == null) {
				UsToast.show(root, "예정정보 대상이 아닌 상품(" + ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product) + ")이 포함되었습니다.");
				return false;
			}
		}
		return true;
	}

	@Override protected Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() throws IOException {
		Cmn_Insp_Bill requestVO = new Cmn_Insp_Bill<>(new ArrayList<>());
		requestVO.DT_RFID = mDvBill.getDateText();
		requestVO.YN_RFID = requestVO.YN_AUTO = true;
		requestVO.DT_WORK = DT_WORK;
		// The "(New)" placeholder is sent as a null bill code, while a real bill number is sent
		// unchanged.
		requestVO.CD_BILL = mEtBill.getText().equals("(New)") ? null : mEtBill.getText();
		requestVO.CD_CUSTOMER = mEtCustomer.getCDS().getCode();

		for (Product product : mProductList) {
			// The matched order is used without a null check, so every product needs a target
			// order, which onValidateSave checks.
			Info_WmsOrder orderVO = mTargetOrder.find(temp -> {
				if (Objects.equals(product.style, temp.TARGET.CD_STYLE) &&
						Objects.equals(product.color, temp.TARGET.CD_COLOR) &&
						Objects.equals(product.size, temp.TARGET.CD_SIZE))
					return true;
				return false;
			});
			// The product's codes replace the INFO of the shared target order object itself before
			// that order is added to the request.
			orderVO.INFO = product.getCodes();
			((List) requestVO.INFO).add(orderVO);
		}
		return Rest.USUNG_WMS.wms_entReturn_trans(requestVO);
	}

	/***************************** Initialize ****************************/
	@Override protected void onAfterViews(View view) {
		super.onAfterViews(view);
		// The screen starts in the reset state, with "(New)" shown and save enabled.
		onCustomerDepartChanged();
	}

	@Override protected void onCustomerDepartChanged() {
		super.onCustomerDepartChanged();
		// After the parent reset, the bill field gets the placeholder back and save is enabled
		// again.
		mEtBill.setText("(New)");
		mBtnSave.setEnabled(true);
	}

	/***************************** etc ****************************/
	@Override protected String getTpGubun() {
		return "2";
	}

	@Override protected int getDateViewTitleTextRes() {
		return R.string.common_dt_return;
	}

	@Override protected int getEditTextBillTextRes() {
		return R.string.common_return_barcode;
	}

	@Override protected int getPlanSelectTitleTextRes() {
		return R.string.common_choice_return;
	}

	@Override protected int getPlanPopupBillHeaderTitleTextRes() {
		return R.string.common_cd_entreturnbill;
	}

	@Override protected int getQtTargetHeaderColumnTitleRes() {
		return R.string.header_qt_return;
	}
}
