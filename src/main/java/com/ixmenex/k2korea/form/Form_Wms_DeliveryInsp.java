/*
 * Runs the delivery inspection screen for a waybill. When the bill field is empty, a scanned
 * barcode is searched as a waybill number together with the shown date. A successful search fills
 * the bill, date and customer fields, sets the save and delete buttons by whether the waybill was
 * already used, and turns each line into a Product. Scanned RFID tags are then added to that
 * product list, and each row shows its target quantity against its inspected quantity. Saving
 * first validates the quantities, then sends RFID codes and barcode quantities; both a save and a
 * failed search reset the form.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Wms_Insp;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Barcode_Qty;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_Delivery_CodesQty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

/**
 * 출고검품화면 Delivery Inspection
 */
@LayoutById(value = R.layout.form_wms_planinfo_insp_mst)
public class Form_Wms_DeliveryInsp extends AbstForm_Def_Wms_Insp<Info_Delivery_CodesQty, Insp_Bill<List<Scs<Info_Delivery_CodesQty>>>> {
	/**
	 * Customer code of the loaded bill. It is set by a successful search, sent with the transfer
	 * request and cleared by the clear button.
	 */
	protected String CD_CUSTOMER;
	/**
	 * The plan field is hidden in onAfterViews, since this screen works from waybills alone.
	 */
	@ViewById(value = R.id.et_plan) protected UsEditText mEtPlan;


	@Override
	protected Product.Field getProductField() {
		return Product.Field.PRODUCT_CODE;
	}

	@Override
	protected String getTpGubun() {
		// No type code is supplied here, unlike the return entry screen, which returns "2".
		return null;
	}

	@Override
	protected int getCountViewTargetTitle() {
		return R.string.header_qt_delivery;
	}

	/***************************** Webservice ****************************/
	@Override
	protected void onBeforeSearchBill(Row row, String date) {
		// The date is copied into the date view before the search, because getCallSearchBill reads
		// it back through getDateText.
		mDvBill.setDate(date);
	}

	@Override
	protected Call<Insp_Bill<List<Scs<Info_Delivery_CodesQty>>>> getCallSearchBill(String billNo) throws IOException {
		return Rest.USUNG_WMS.searchBill(mDvBill.getDateText(), billNo);
	}

	@Override
	protected Call<String> getCallDelete() throws IOException {
		// The delete is keyed by the shown date and the waybill number in the bill field.
		return Rest.USUNG_WMS.deleteDeliveryBill(mDvBill.getDateText(), mEtBill.getText());
	}

	@Override
	protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String query) throws  IOException {
		return Rest.USUNG_WMS.wms_delivery_searchBillList(query);
	}

	@Override
	protected boolean onValidateSave() {
		// A product with no target (assort and solid both 0) but a nonzero inspected count blocks
		// the save; for example, assort 0, solid 0, qty 1.
		if (mProductList.contains(product -> product.INFO.QT_ASSORT == 0 && product.INFO.QT_SOLID == 0 && product.qty != 0)) {
			UsDlgSimple.build(root).setMsg("출고대상이 아닌 상품이 포함되어 있습니다.").removeNegativeButton().show();
			return false;
		}
		// RFID products must be inspected exactly to target; for example, assort 2, solid 3, qty 4
		// blocks the save. Non-RFID products skip this check because setProductList presets their
		// qty to the target.
		if (mProductList.contains(product -> product.INFO.QT_ASSORT + product.INFO.QT_SOLID != product.qty && product.INFO.YN_RFID)) {
			UsDlgSimple.build(root).setMsg("출고수량과 검수수량이 맞지않는 상품이 있습니다.").removeNegativeButton().show();
			return false;
		}
		return true;
	}

	@Override protected void onAfterSave() {
		onCustomerDepartChanged();
	}

	@Override protected boolean isRfid(Row row) {
		return ((Product<Info_Delivery_CodesQty>)row.getTag()).INFO.YN_RFID;
	}

	@Override protected boolean canNotDelete(Product<Info_Delivery_CodesQty> product) {
		// A product stays undeletable while it has any target or any inspected quantity; only 0
		// target with 0 qty may be removed.
		return product.INFO.QT_ASSORT + product.INFO.QT_SOLID != 0 || product.qty != 0;
	}

	@Override protected Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() throws IOException {
		// Raw types let INFO, which starts as an empty list, take RFID code lists directly.
		Cmn_Insp_Bill requestVO = new Cmn_Insp_Bill<>(new ArrayList<>());
		requestVO.DT_RFID = mDvBill.getDateText();
		requestVO.YN_AUTO = true;
		requestVO.CD_BILL = mEtBill.getText();
		requestVO.CD_CUSTOMER = CD_CUSTOMER;

		for (Product<Info_Delivery_CodesQty> product : mProductList) {
			// RFID products add their individual codes to INFO. Other products add one
			// barcode-and-quantity pair to INFO_BARCODE, which is created lazily and stays null
			// when every product is RFID.
			if (product.INFO.YN_RFID) {
				((List) requestVO.INFO).addAll(product.getCodes());
			}
			else {
				if (requestVO.INFO_BARCODE == null) requestVO.INFO_BARCODE = new ArrayList<>();

				Barcode_Qty data = new Barcode_Qty();
				data.DS_BARCODE = product.INFO.DS_BARCODE;
				data.QTY = product.qty;
				requestVO.INFO_BARCODE.add(data);
			}
		}
		return Rest.USUNG_WMS.wms_delivery_trans(requestVO);
	}

	/***************************** Initialize ****************************/
	@Override protected void onAfterViews(View view) {
		super.onAfterViews(view);
		mEtPlan.setVisibility(View.GONE);
		mEtCustomer.setEditEnable(false);
		mEtBill.setEditEnable(false);

		// Products the list creates itself, such as those from RFID scans, get an empty info
		// object, so validation and counting have INFO fields to read.
		mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_Delivery_CodesQty());
	}

	@Override protected void onSearchBillFailed() {
		onClearButtonClick();
		onCustomerDepartChanged();
	}

	@Override protected void onSearchBillRequestSuccess(Insp_Bill<List<Scs<Info_Delivery_CodesQty>>> bill) {
		mEtBill.setText(bill.CD_BILL);
		mDvBill.setDate(bill.DT_WORK);
		mEtCustomer.setText(bill.CD_CUSTOMER + " : " + bill.DS_CUSTOMER);
		CD_CUSTOMER = bill.CD_CUSTOMER;

		// For a waybill already used, save is disabled and delete is enabled; otherwise the
		// reverse.
		if (bill.YN_WAYBILL_USED.equals("Y"))
			onSetExistBill(bill.CD_BILL, bill);
		else
			setBill(bill.CD_BILL, bill);

		setProductList(bill);
	}

	@Override protected void onSetExistBill(String billNo, Insp_Bill<List<Scs<Info_Delivery_CodesQty>>> bill) {
		// The bill's RFID date is kept as the target date of the existing bill.
		DT_TARGET = bill.DT_RFID;
		mBtnSave.setEnabled(false);
		mBtnDelete.setEnabled(true);
	}

	@Override protected void setBill(String billNo, Insp_Bill<List<Scs<Info_Delivery_CodesQty>>> bill) {
		mBtnSave.setEnabled(true);
		mBtnDelete.setEnabled(false);
	}

	@Override protected void setProductList(Insp_Bill<List<Scs<Info_Delivery_CodesQty>>> bill) {
		for (Scs<Info_Delivery_CodesQty> product : bill.INFO) {
			Product<Info_Delivery_CodesQty> productVO = new Product<>(product.CD_STYLE, product.CD_COLOR, product.CD_SIZE);
			productVO.INFO = new Info_Delivery_CodesQty();
			productVO.INFO.DS_BARCODE = product.INFO.DS_BARCODE;
			productVO.INFO.QT_ASSORT = product.INFO.QT_ASSORT;
			productVO.INFO.QT_SOLID = product.INFO.QT_SOLID;
			productVO.INFO.QTY = product.INFO.QTY;
			productVO.INFO.YN_RFID = product.INFO.YN_RFID;

			// Non-RFID items are not scanned, so their inspected qty starts at the full target;
			// for example, assort 2 plus solid 1 gives qty 3.
			if (!product.INFO.YN_RFID) {
				productVO.qty = product.INFO.QT_ASSORT + product.INFO.QT_SOLID;
			}

			for (String code : product.INFO.CODES) {
				// A code is added only when no product already in the list holds it, and each
				// added code raises qty by one; for example, two new codes give qty 2.
				if (mProductList.find(Product.Field.CODE, code) == null) {
					productVO.addCode(code);
					productVO.qty++;
				}
			}

			mProductList.add(productVO);
		}
		// The list is redrawn once, after all lines are added.
		mListView.reDraw();
	}

	@Override protected int getQtHeaderColumnTitleRes() {
		return R.string.header_qt_insp;
	}

	@Override protected int getQtTargetHeaderColumnTitleRes() {
		return R.string.header_qt_delivery;
	}

	@Override protected void onAfterDisplayProduct(Context context, Row row, Product<Info_Delivery_CodesQty> productVO) {
		// The target column is assort plus solid. The row is marked as an error whenever it
		// differs from the inspected qty.
		row.cell(DefHeader.QT_TARGET).setIntText(productVO.INFO.QT_ASSORT + productVO.INFO.QT_SOLID);
		row.cell(DefHeader.QTY).setIntText(productVO.qty);

		if (row.cell(DefHeader.QT_TARGET).getAsInt() == row.cell(DefHeader.QTY).getAsInt())
			row.setNormalBackgroundColor();
		else
			row.setErrorBackgroundColor();
	}

	@Override protected int getEditTextBillTextRes() {
		return R.string.common_waybill_num;
	}

	@Override protected int getEditTextCustomerTextRes() {
		return R.string.common_shop;
	}


	@Override protected void notifyCountChange() {
		int qtAssort = 0;
		int qtSolid = 0;
		// The desired count is the sum of every product's target. Inspected and total both show
		// the list's quantity total, and success and error are reset to 0.
		for (Product<Info_Delivery_CodesQty> product : mProductList) {
			qtAssort += product.INFO.QT_ASSORT;
			qtSolid += product.INFO.QT_SOLID;
			if (product.INFO.QT_ASSORT != 0 || product.INFO.QT_SOLID != 0) {
				int qty = product.qty;
			}
		}

		mCountView.setDesired(qtAssort + qtSolid);
		mCountView.setInsp(mProductList.sizeOfQty());
		mCountView.setTotal(mProductList.sizeOfQty());
		mCountView.setSuccess(0);
		mCountView.setError(0);
	}

	/**
	 * This screen keeps no saved state, and saveState reports that nothing was stored.
	 */
	@Override protected void restoreState(JsonObject savedState) {}

	@Override protected boolean saveState(JsonObject object) {
		return false;
	}

	@Override protected void onCustomerDepartChanged() {
		// The bill field is emptied and left enabled but not hand-editable, so the next scanned
		// barcode is again taken as a waybill number.
		mEtBill.setText("");
		mEtBill.setEnabled(true);
		mEtBill.setEditEnable(false);
		mCountView.clear();
		mListView.clear();
		mProductList.clear();
		ScannerHelper.Clear();
		mBtnSave.setEnabled(false);
		mBtnDelete.setEnabled(false);
	}

	@Override protected void onClearButtonClick() {
		super.onClearButtonClick();
		// After the parent clears the form, the customer code of the old bill is dropped too.
		CD_CUSTOMER = null;
	}

	@Override public void onScannerBarcode(String barcode) {
		// An empty bill field means nothing is loaded, so the barcode is searched as a waybill.
		if (mEtBill.isEmpty()) {
			searchBill(barcode);
		}
		/* Scan another waybill Alert*/
		else if (!mEtBill.isEmpty() && mProductList.size() != 0 && !DefBarcodeSpec.PRODUCT.is(barcode)) {
			// With a bill and products loaded, a non-product barcode is searched as a new waybill
			// only after the user confirms.
			UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> searchBill(barcode))
							.setMsg(R.string.msg_working_data_exist_confirm_search_waybill, barcode)
							.setNegativeButton()
							.show();
		}
		else {
			// Reached for product barcodes, or for any barcode when a bill is loaded with no
			// products.
			UsDlgSimple.build(root).setMsg("바코드작업은 사용할 수 없습니다.").show();
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
		}
	}

	@Override public boolean onScannerRfidcode(String rfid) {
		/* if the user doesn't scan pouch barcode first */
		if (StringUtils.isEmpty(mEtBill.getText())) {
			// RFID scanning before a waybill is loaded shows a message, stops the scanner and
			// reports failure.
			UsDlgSimple.build(root).setMsg(R.string.msg_input_pouch_num).show();
			ScannerHelper.Stop();
			return false;
		}

		// The tag is added under the product-code field, and the return value reports whether a
		// product came back.
		Product<Info_Delivery_CodesQty> productVO = mProductList.add(Product.Type.RFID, getProductField(), rfid);
		mListView.displayObject(productVO);

		return productVO != null;
	}
}
