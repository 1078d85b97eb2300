/*
 * Sends locally saved shop entry inspection bills to a relay server, records each bill's result
 * locally, rebuilds the send popup list and routes scanned barcodes. For each selected bill,
 * onTransSendButtonClicked reads the detail rows from the local query service, merges them into
 * one entry per item and posts them; it then marks each returned bill as sent or failed and opens
 * a result dialog when any bill failed. That dialog can start onCollectiveChangeByTransFailure,
 * which resends the failed bills and then redraws using the list view and date range stored by
 * onTransPopupRequestReDraw. Scanner input either searches a bill by box number or, once a bill is
 * loaded, handles a product barcode.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.Form_Def_Shop_Enter_Inspection;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public class Form_Shop_Enter_Inspection extends Form_Def_Shop_Enter_Inspection {
	/**
	 * Set by onTransSendButtonClicked and used later by the dialogs and background task of
	 * onCollectiveChangeByTransFailure.
	 */
	Context mContext;
	/**
	 * Stored by onTransPopupRequestReDraw together with DT_FROM and DT_TO, so that the popup list
	 * can be redrawn with the same range after a collective resend.
	 */
	UsListView mTransListView;
	/**
	 * Both dialog fields are assigned inside the build callback, so that a neutral button can be
	 * attached after the dialog is built.
	 */
	private UsDlgListView mDlgListView;
	private UsListView mPopupListView;
	String DT_FROM, DT_TO;

	@Override
	protected void onAfterViews(View view) {
		super.onAfterViews(view);
	}

	/******************************************************************************/
	/****************** 중계서버 전송 *********************************************/
	/****************************************************************************/
	@Override
	public boolean onTransSendButtonClicked(final Context context, RowList trans_rows) throws IOException {
		mContext = context;
		// The request payload holds one Bill per selected row, and each Bill holds its merged item
		// entries.
		List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> listTarget = new ArrayList<>();
		for(Row row : trans_rows) {
			String DT_BILL = row.cell(DefHeader.DT_BILL).getText();
			String CD_BILL = row.cell(DefHeader.CD_BILL).getText();
			Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>> billTrans = new Bill<>(new UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>());
			billTrans.DT_BILL = DT_BILL;
			billTrans.CD_BILL = CD_BILL;
			billTrans.DT_WORK = row.cell(DefHeader.DT_WORK).getText();
			// Detail rows are merged by SEQ, CD_STYLE, CD_COLOR and CD_SIZE. For example, two rows
			// with the same key, QT_TARGET 3 and 2 and QTY 1 and 2, become one entry with target 5
			// and quantity 3. finalSscs exists because the lambda needs an effectively final
			// variable, while sscs may be reassigned.
			for (JsonElement json : DefStaticQueryService.SHOP_ENTER_INSPECTION.getDetail(CD_BILL, true).execute()) {
				Sscs<Info_ListQty<Uid<Info_QtyTarget>>> sscs = new Sscs<>(json);
				Sscs<Info_ListQty<Uid<Info_QtyTarget>>> finalSscs = sscs;
				Sscs<Info_ListQty<Uid<Info_QtyTarget>>> temp = billTrans.INFO.get(val -> StringUtils.equals(val.SEQ, finalSscs.SEQ)
					&& StringUtils.equals(val.CD_STYLE, finalSscs.CD_STYLE)
					&& StringUtils.equals(val.CD_COLOR, finalSscs.CD_COLOR) && StringUtils.equals(val.CD_SIZE, finalSscs.CD_SIZE));
				// The first row with a key gets a new Info_ListQty and is added to the bill. Later
				// rows with that key add their numbers to the entry that is already there.
				if (temp == null) {
					sscs.INFO = new Info_ListQty<>();
					billTrans.INFO.add(sscs);
				}
				else {
					sscs = temp;
				}

				int target_qty = DefRest.getInt(json, "QT_TARGET");
				int qty = DefRest.getInt(json, "QTY");
				sscs.INFO.QT_TARGET += target_qty;
				sscs.INFO.QTY += qty;

				// Quantities are summed for every row, but a Uid entry is added to LIST only when
				// the row has a non-empty CD_UID.
				if (!DefRest.getString(json, "CD_UID").isEmpty())
					sscs.INFO.LIST.add(new Uid<>(json, new Info_QtyTarget(json)));
			}
			listTarget.add(billTrans);
		}

		// execute() runs the Retrofit call synchronously on the calling thread.
		Response<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> response = DefRest.DEF_USUNG_SHOP.enter_postTrans(listTarget).execute();

		if (response.isSuccessful()) {
			boolean isFail = false;
			// A bill the server applied is marked sent with the server's DT_TRANS. Any other bill
			// gets an empty send date and the server's remark, and the failure flag is set.
			for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> t : response.body()) {
				if (t.INFO.YN_APPLY) {
					DefStaticQueryService.SHOP_ENTER_INSPECTION.updateTrans(true, t.DT_TRANS, t.INFO.DS_REMARK, t.CD_BILL).execute();
				}
				else {
					DefStaticQueryService.SHOP_ENTER_INSPECTION.updateTrans(false, "", t.INFO.DS_REMARK, t.CD_BILL).execute();
					isFail = true;
				}
			}

			// The result dialog lists every returned bill, successes included, and colours each
			// row by YN_APPLY. The method then returns false.
			if (isFail) {
				UsDlgListView.build(context, (dialog, listView) -> {
					mDlgListView = dialog;
					mPopupListView = listView;
					final UsListView lv = dialog.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
					// A height of 0 with weight 1 lets the bottom product list take the remaining
					// height of the dialog.
					lv.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)));
					lv.setAdapter(adapter -> adapter.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)).addHeader(DefHeader.CD_PROD));

					// Selecting a bill row refills the bottom list from the products of the Bill
					// stored in that row's tag.
					listView.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL, R.string.form_def_shop_enter_inspection_dt_bill)
						.addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill)
						.addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
						.addHeader(DefHeader.TEMP0, Properties.build().setVisible(false))//실패 일자
						.addHeader(DefHeader.TEMP1, Properties.build().setVisible(false))//작업 일자
						.setOnRowSelctedChangeListener((oldRow, newRow) -> {
							lv.clear();
							Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill = (Bill<Info_TransProducts<Ds_Product<Info_Remark>>>) newRow.getTag();
							for (Ds_Product products : bill.INFO.PRODUCTS) {
								Row row = lv.newRow();
								row.cell(DefHeader.DS_REMARK).setText(((Info_Remark) products.INFO).DS_REMARK);
								row.cell(DefHeader.CD_PROD).setText(products.DS_PRODUCT);
							}
							lv.notifyDataSetChanged();
						})
						.isSelectRow(true));

					for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> transProducts : response.body()) {
						Row row = listView.newRow();
						row.cell(DefHeader.DT_BILL).setText(transProducts.DT_BILL);
						row.cell(DefHeader.CD_BILL).setText(transProducts.CD_BILL);
						row.cell(DefHeader.DS_TRANS).setText(transProducts.INFO.DS_REMARK);
						// The hidden TEMP0 and TEMP1 cells keep the failure date and the work date
						// for the collective date change.
						row.cell(DefHeader.TEMP0).setText(transProducts.TEMP0);//실패 일자
						row.cell(DefHeader.TEMP1).setText(transProducts.DT_WORK);//작업 일자
						row.setTag(transProducts);
						if (transProducts.INFO.YN_APPLY)
							row.setSuccessBackgroundColor();
						else
							row.setErrorBackgroundColor();
					}
					listView.notifyDataSetChanged();
				}).setTitle(R.string.dlg_title_trans_result).removeNegativeButton();

				// mPopupListView is read here as it was assigned inside the build callback above.
				// Only rows with a non-empty failure date get the collective date change button.
				RowList failRows = mPopupListView.rows(row -> !StringUtils.isEmpty(row.cell(DefHeader.TEMP0).getText()));
				if (failRows.size() > 0) {
					mDlgListView.setNeutralButtonListener(R.string.btn_Collective_date_change,
						(dialog, which) -> onCollectiveChangeByTransFailure(failRows));
				}

				mDlgListView.show();

				return false;
			}
		}
		else {
			// When the HTTP call itself fails, the error body text is shown and no local rows are
			// updated.
			UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
			return false;
		}

		// The method returns true only when the call succeeded and every returned bill was
		// applied.
		return true;
	}

	@Override
	public void onExceptionAction(final Context context, final Object data) {
		// For a RowList, asks the server through transCheck which of these bills it already
		// received. Each bill marked TEMP0 "Y" is recorded locally as sent with a fixed remark,
		// because the server had not answered.
		if (data instanceof RowList) {
			UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
					@Override
					public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
						List<Bill> datas = new ArrayList<>();
						for (Row row : (RowList) data) {
							String CD_BILL = row.cell(DefHeader.CD_BILL).getText();
							String DT_BILL = row.cell(DefHeader.DT_BILL).getText();

							datas.add(new Bill(DT_BILL, CD_BILL));
						}

						Response<List<Bill>> response = DefRest.DEF_USUNG_SHOP.transCheck(datas).execute();
						if (response.isSuccessful()) {
							int cnt = 0;
							for (Bill trans_products : response.body()) {
								if (StringUtils.equals(trans_products.TEMP0, "Y")) {
									DefStaticQueryService.SHOP_ENTER_INSPECTION.updateTrans(true, trans_products.DT_TRANS, "서버응답 없음으로 인한 전송완료", trans_products.CD_BILL).execute();
									cnt++;
								}
							}
							// The success toast appears only when at least one bill was updated
							// locally. An unsuccessful response also yields false.
							if (cnt != 0)
								return true;
						}

						return false;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						if (result)
							UsToast.show(context, R.string.msg_trans_success);
					}
				});
		}

	}

	/**
	 * After the user confirms the notice, resends the failed rows in the background. Each row's
	 * failure date in TEMP0 is used as the work date. Applied bills update the master and detail
	 * records through the k2korea StaticQueryService instead of DefStaticQueryService.
	 */
	private void onCollectiveChangeByTransFailure(final RowList trans_rows) {
		UsDlgSimple.build(mContext, () -> UsAsync.execute(mContext, new UsAsync.OnExecuteCallback<Boolean>() {
			@Override
			public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> listTarget = new ArrayList<>();
				for (Row row : trans_rows) {
					String DT_BILL = row.cell(DefHeader.DT_BILL).getText();
					String CD_BILL = row.cell(DefHeader.CD_BILL).getText();
					Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>> billTrans = new Bill<>(new UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>());
					billTrans.DT_BILL = DT_BILL;
					billTrans.CD_BILL = CD_BILL;
					// TEMP0 replaces the row's DT_WORK here, and that is the date change this path
					// makes.
					billTrans.DT_WORK = row.cell(DefHeader.TEMP0).getText();
					for (JsonElement json : DefStaticQueryService.SHOP_ENTER_INSPECTION.getDetail(CD_BILL, true).execute()) {
						Sscs<Info_ListQty<Uid<Info_QtyTarget>>> sscs = new Sscs<>(json);
						Sscs<Info_ListQty<Uid<Info_QtyTarget>>> finalSscs = sscs;
						Sscs<Info_ListQty<Uid<Info_QtyTarget>>> temp = billTrans.INFO.get(val -> StringUtils.equals(val.SEQ, finalSscs.SEQ)
							&& StringUtils.equals(val.CD_STYLE, finalSscs.CD_STYLE)
							&& StringUtils.equals(val.CD_COLOR, finalSscs.CD_COLOR) && StringUtils.equals(val.CD_SIZE, finalSscs.CD_SIZE));
						if (temp == null) {
							sscs.INFO = new Info_ListQty<>();
							billTrans.INFO.add(sscs);
						}
						else {
							sscs = temp;
						}

						int target_qty = DefRest.getInt(json, "QT_TARGET");
						int qty = DefRest.getInt(json, "QTY");
						sscs.INFO.QT_TARGET += target_qty;
						sscs.INFO.QTY += qty;

						if (!DefRest.getString(json, "CD_UID").isEmpty())
							sscs.INFO.LIST.add(new Uid<>(json, new Info_QtyTarget(json)));
					}
					listTarget.add(billTrans);
				}

				Response<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> response = DefRest.DEF_USUNG_SHOP.enter_postTrans(listTarget).execute();

				if (response.isSuccessful()) {
					boolean isFail = false;
					for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> t : response.body()) {
						if (t.INFO.YN_APPLY) {
							// The master record is updated first with the server's DT_TRANS,
							// remark and DT_WORK, then the detail rows of the same DT_BILL and
							// CD_BILL.
							StaticQueryService.SHOP_ENTER_INSPECTION.updateTransMstByDtBill(true, t.DT_TRANS, t.INFO.DS_REMARK, t.DT_WORK, t.CD_BILL).execute();
							StaticQueryService.SHOP_ENTER_INSPECTION.updateTransDetByDtBill(t.DT_BILL, t.CD_BILL).execute();
						}
						else {
							DefStaticQueryService.SHOP_ENTER_INSPECTION.updateTrans(false, "", t.INFO.DS_REMARK, t.CD_BILL).execute();
							isFail = true;
						}
					}

					if (isFail) {
						// This dialog repeats the earlier result view but has no hidden date
						// columns and no neutral button, so it offers no further date change.
						UsDlgListView.build(mContext, (dialog, listView) -> {
							final UsListView lv = dialog.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
							lv.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)));
							lv.setAdapter(adapter -> adapter.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)).addHeader(DefHeader.CD_PROD));

							listView.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL, R.string.form_def_shop_enter_inspection_dt_bill)
								.addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill)
								.addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
								.setOnRowSelctedChangeListener((oldRow, newRow) -> {
									lv.clear();
									Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill = (Bill<Info_TransProducts<Ds_Product<Info_Remark>>>) newRow.getTag();
									for (Ds_Product products : bill.INFO.PRODUCTS) {
										Row row = lv.newRow();
										row.cell(DefHeader.DS_REMARK).setText(((Info_Remark) products.INFO).DS_REMARK);
										row.cell(DefHeader.CD_PROD).setText(products.DS_PRODUCT);
									}
									lv.notifyDataSetChanged();
								})
								.isSelectRow(true));

							for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> transProducts : response.body()) {
								Row row = listView.newRow();
								row.cell(DefHeader.DT_BILL).setText(transProducts.DT_BILL);
								row.cell(DefHeader.CD_BILL).setText(transProducts.CD_BILL);
								row.cell(DefHeader.DS_TRANS).setText(transProducts.INFO.DS_REMARK);
								row.setTag(transProducts);
								if (transProducts.INFO.YN_APPLY)
									row.setSuccessBackgroundColor();
								else
									row.setErrorBackgroundColor();
							}
							listView.notifyDataSetChanged();
						}).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();

						return false;
					}
				}
				else {
					UsDlgSimple.build(mContext).setMsg(response.errorBody().string()).show();
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The null check keeps a null result from failing when it is unboxed.
				if (result != null && result)
					UsDlgSimple.build(mContext).setMsg(R.string.msg_trans_success).show();

				try {
					// The popup is rebuilt from the local master, because isWas is false, using
					// the view and range last stored by onTransPopupRequestReDraw.
					if (onTransPopupRequestReDraw(mContext, mTransListView, DT_FROM, DT_TO, false))
						mTransListView.reDraw();
				}
				catch (IOException e) {
					// An IOException during the redraw shows a generic message and, if ACRA is
					// initialised, is reported silently.
					UsDlgSimple.build(mContext).setMsg("알 수 없는 에러가 발생했습니다.").show();
					if (ACRA.isInitialised())
						ACRA.getErrorReporter().handleSilentException(e);
				}
			}
		}))
			.setMsg("출고상태가 아닌 상품이 포함된 운송장에 대해서만 적용됩니다.")
			.setNegativeButton()
			.show();
	}

	/**
	 * 중계서버 전송 항목 구성
	 *
	 * @param mContext
	 * @param transListView 미전송 대상 리스트뷰
	 * @param from          대상 시작일자
	 * @param to            대상 끝일자
	 * @param isWas         true : WAS에서 가져옴, false : 저장된 마스터에서 가져옴
	 * @throws IOException
	 */
	@Override
	public boolean onTransPopupRequestReDraw(Context mContext, UsListView transListView, String from, String to, Boolean isWas) throws IOException {
		// These are kept so that onCollectiveChangeByTransFailure can redraw the same list later.
		this.mTransListView = transListView;
		this.DT_FROM = from;
		this.DT_TO = to;
		// The server branch marks every row as sent ("Y") and fills the columns from the bill
		// summaries. If the response is unsuccessful, it returns false without adding rows.
		if (isWas) {
			Response<List<Bill<Info_DsStyleQty>>> response = DefRest.DEF_USUNG_SHOP.enter_getBillList(from, to).execute();
			if (!response.isSuccessful())
				return false;
			for (Bill<Info_DsStyleQty> dsRemark : response.body()) {
				Row row = transListView.newRow();
				row.cell(DefHeader.YN_TRANS).setText("Y");
				row.cell(DefHeader.DT_BILL).setText(dsRemark.DT_BILL);
				row.cell(DefHeader.DT_WORK).setText(dsRemark.DT_WORK);
				row.cell(DefHeader.CD_BILL).setText(dsRemark.CD_BILL);
				row.cell(DefHeader.QT_TARGET).setIntText(dsRemark.INFO.QT_TARGET);
				row.cell(DefHeader.QT).setIntText(dsRemark.INFO.QTY);
				row.cell(DefHeader.DS_PROD_INFO).setText(dsRemark.INFO.DS_STYLE);
				row.cell(DefHeader.DT_TRANS).setText(dsRemark.DT_TRANS);
				row.cell(DefHeader.DS_TRANS).setText("");
			}
		}
		else {
			// The local branch lists unsent bills in the range, and onPopupDisplay fills the
			// columns between CD_BILL and DT_TRANS.
			for (JsonElement mst : DefStaticQueryService.SHOP_ENTER_INSPECTION.getNotTransList(from, to).execute()) {
				Row row = transListView.newRow();
				row.cell(DefHeader.YN_TRANS).setText(mst, "YN_TRANS");
				row.cell(DefHeader.DT_BILL).setText(mst, "DT_BILL");
				row.cell(DefHeader.CD_BILL).setText(mst, "CD_BILL");
				onPopupDisplay(mContext, row, mst);
				row.cell(DefHeader.DT_TRANS).setText(mst, "DT_TRANS");
				row.cell(DefHeader.DS_TRANS).setText(mst, "DS_TRANS");
			}
		}

		return true;
	}

	/******************************************************************************/
	/****************** 전표 조회 이벤트 *******************************************/
	/****************************************************************************/
	@Override
	protected void onSearchBillMasterExist(JsonObject bill_1st_row, boolean isSameList, JsonArray arrayMst, TpWork info_Work, JsonArray bill_rows) {
		super.onSearchBillMasterExist(bill_1st_row, isSameList, arrayMst, info_Work, bill_rows);
		// The parent handler runs first. A bill whose master exists but has no detail rows gets a
		// message naming its CD_BILL.
		if (bill_rows.size() == 0) {
			UsDlgSimple.build(root).setMsg(R.string.msg_plz_contact_the_logistics, DefRest.getString(bill_1st_row, "CD_BILL")).show();
		}
	}

	@Override
	protected void confirmSearchBill(final String cds_code, final String msg, boolean isWas) {
		// A non-null message from onConfirmSearchBill rejects the code with a toast and the fail
		// sound.
		String errMsg = onConfirmSearchBill(root, cds_code, msg);
		if (errMsg != null) {
			UsToast.show(root, errMsg);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
		}
		else {
			// When quantities have already been scanned, the user must confirm before the form is
			// cleared and the new bill searched. The beep sounds only if the loaded bill's CDS
			// code matches cds_code and the product list is not empty; otherwise the fail sound
			// plays.
			if (mProductList.sizeOfQty() != 0) {
				UsDlgSimple.build(root, () -> {
					clear();
					searchBill(cds_code, () -> ScannerHelper.playSound(mEtBill.getCDS() != null && StringUtils.equals(mEtBill.getCDS().getCode(), cds_code) && mProductList.size() > 0  ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL), isWas);
				}).setMsg(R.string.msg_working_data_exist_confirm_search, msg).setNegativeButton().show();
			}
			else {
				searchBill(cds_code, () -> ScannerHelper.playSound(mEtBill.getCDS() != null && StringUtils.equals(mEtBill.getCDS().getCode(), cds_code) && mProductList.size() > 0  ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL), isWas);
			}
		}
	}

	/******************************************************************************/
	/*********************** 스캐너 바코드 스캔 ************************************/
	/****************************************************************************/
	@Override
	public void onScannerBarcode(String data) {
		// 박스번호? , 상품바코드인지 체크
		DefBarcodeSpec spec = DefBarcodeSpec.parse(data, DefBarcodeSpec.BOX_NUMBER_ENTER, DefBarcodeSpec.PRODUCT);
		// rId picks an error message. Unknown barcodes are rejected, and a product barcode is
		// rejected while no bill is loaded.
		Integer rId = null;
		if (spec == null)
			rId = R.string.msg_plz_scan_product_or_box_number_barcode;
		else if (spec == DefBarcodeSpec.PRODUCT && mEtBill.getCDS() == null)
			rId = R.string.msg_input_box_num;

		if (rId != null) {
			UsToast.show(root, rId);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
		}
		else if (spec == DefBarcodeSpec.BOX_NUMBER_ENTER) {
			// A box number barcode starts a bill search through the two-argument
			// confirmSearchBill.
			confirmSearchBill(data, false);
		}
		else {
			// Only a product barcode with a loaded bill reaches this point.
			onScannerProductBarcode(data);
		}
	}
}
