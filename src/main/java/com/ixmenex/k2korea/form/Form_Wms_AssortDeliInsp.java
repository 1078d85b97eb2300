/*
 * Pairs an assort-box barcode with a waybill number, has the server validate each pair, collects
 * validated pairs in a list and sends the checked ones. A scan's length selects the field it
 * fills: 16 characters fill the assort field, and 12 or 14 fill the waybill field, which needs an
 * assort already entered. When both fields are filled the pair is validated, and the returned
 * detail is appended to mAssortWaybillList and shown. Transmitting copies each server result's
 * apply flag and message back into the matching list item and opens a result dialog if any item
 * failed.
 */
package com.ixmenex.k2korea.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.AssortWaybill;
import com.ixmenex.k2korea.webservice.model.AssortWaybillDetail;

import org.apache.commons.lang3.StringUtils;

@LayoutById(R.layout.form_wms_assort_deli_insp)
public class Form_Wms_AssortDeliInsp extends AbstAnnotationSubMenuFragment {

	@ViewById(R.id.dv_bill)
	UsDateView mDvBill;

	@ViewById(R.id.et_assort)
	UsEditText mEtAssort;

	@ViewById(R.id.et_waybill)
	UsEditText mEtWaybill;

	@ViewById(R.id.listview)
	UsListView mListView;

	/**
	 * Backs the list view: displayObject tags each row with its item, and the buttons read items
	 * back through row.getTag().
	 */
	UsList<AssortWaybillDetail> mAssortWaybillList = new UsList<>();

	/**
	 * False while the "scan assort first" dialog is open. onScannerBarcode then ignores scans, and
	 * confirming the dialog sets it back to true.
	 */
	private boolean isSound = true;

	@Override
	public final boolean initializeScanner(boolean isFirst) {
		super.initializeScanner(isFirst);
		ScannerHelper.Initialize(this, getManutype().getOption()
				, ProjectManager.onScannerSettingListener().getDefaultFilter()
		);
		ScannerHelper.SetContinousReading(true);
		return true;
	}

	@Override
	protected void onAfterViews(View _view) {
		setBottomButtonToClear(() -> mAssortWaybillList.size() > 0);
		setBottomButton(R.string.btn_trans_selection, v -> {
			final RowList checkedRow = mListView.getCheckedRow();
			// With no rows checked, only a toast is shown and nothing is sent.
			if (checkedRow.size() == 0) {
				UsToast.show(root, R.string.msg_no_selected);
			} else {
				UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> UsAsync.executeRest(root, () -> {
					UsList<AssortWaybill> assortList = new UsList<>();
					for (Row row : checkedRow) {
						// Row tags are the AssortWaybillDetail items set in displayObject, sent as
						// AssortWaybill.
						assortList.add((AssortWaybillDetail) row.getTag());
					}

					// Posts the checked pairs with the date from the bill date view, then handles
					// the returned list.
					return Rest.WMS_ASSORT_DELI_INSP.postBills(mDvBill.getDateText(), assortList).execute();
				}, assortList -> {

					for (AssortWaybill assortWaybill : assortList) {
						// Finds the local item with the same assort and waybill, so its row can be
						// redrawn with the server's result.
						AssortWaybillDetail detail = mAssortWaybillList.find(item -> item.CD_ASSORT.equals(assortWaybill.CD_ASSORT) && item.CD_WAYBILL.equals(assortWaybill.CD_WAYBILL));
						detail.INFO.YN_APPLY = ((Info_Apply) assortWaybill.INFO).YN_APPLY;
						detail.INFO.DS_MSG = ((Info_Apply) assortWaybill.INFO).DS_MSG;
					}

					mListView.reDraw();

					// If any result was not applied, a dialog lists every result with a success or
					// error background. Otherwise a success toast is shown.
					if (assortList.contains(assortWaybill -> !((Info_Apply) assortWaybill.INFO).YN_APPLY)) {
						UsDlgListView.build(root, (view, listView) -> {
							listView.setAdapter(adapter -> adapter
									.addHeader(DefHeader.CD_ASSORT)
									.addHeader(DefHeader.CD_WAYBILL)
									.addHeader(DefHeader.DS_TRANS)
							);

							for (AssortWaybill assortWaybill : assortList) {
								Row row = listView.newRow();
								row.cell(DefHeader.CD_ASSORT).setText(assortWaybill.CD_ASSORT);
								row.cell(DefHeader.CD_WAYBILL).setText(assortWaybill.CD_WAYBILL);
								row.cell(DefHeader.DS_TRANS).setText(((Info_Apply) assortWaybill.INFO).DS_MSG);

								if (((Info_Apply) assortWaybill.INFO).YN_APPLY) {
									row.setSuccessBackgroundColor();
								} else {
									row.setErrorBackgroundColor();
								}
							}

							listView.notifyDataSetChanged();
						}).setTitle(R.string.dlg_title_trans_result).show();
					} else {
						UsToast.show(root, R.string.msg_trans_success);
					}
				})).setMsg(R.string.msg_confirm_trans_selected).setNegativeButton().show();
			}
		});
		setBottomButton(R.string.btn_delete_selection, v -> {
			final RowList checkedRow = mListView.getCheckedRow();
			if (checkedRow.size() == 0) {
				UsToast.show(root, R.string.msg_no_selected);
			} else {
				UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
					for (Row row : checkedRow) {
						// Removes the checked items from the backing list, then redraws to drop
						// their rows.
						mAssortWaybillList.remove(row.getTag());
					}
					mListView.reDraw();
					UsToast.show(root, R.string.msg_deleted);
				}).setMsg("선택한 항목들을 목록에서 지우시겠습니까?").setNegativeButton().show();
			}
		});
		setBottomButtonToClose(mAssortWaybillList);

		mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<AssortWaybillDetail>(mAssortWaybillList) {
			@Override
			public void onInitialize(UsListAdapter adapter) {
				adapter
						.addHeader(DefHeader.Check)
						.addHeader(DefHeader.Index)
						.addHeader(DefHeader.CD_ASSORT, Properties.build().setWidth(120))
						.addHeader(DefHeader.CD_WAYBILL)
						.addHeader(DefHeader.DS_CUSTOMER)
						.addHeader(DefHeader.DS_PROD_INFO, Properties.build().setWidth(90))
						.addHeader(DefHeader.QT)
						.setOnRowLongClickListener(row -> {
							// A long press removes one item after a confirmation that shows its
							// assort and waybill.
							final AssortWaybillDetail deleteItem = (AssortWaybillDetail) row.getTag();
							UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
								mAssortWaybillList.remove(deleteItem);
								mListView.reDraw();
							}).setMsg("아소트 : " + deleteItem.CD_ASSORT + "\n운송장 : " + deleteItem.CD_WAYBILL + "\n지우시겠습니까?").setNegativeButton().show();
							return true;
						})
						.isHaveFooter(true)
						.isSelectRow(true);
			}

			@Override
			public void displayObject(UsListAdapter _adapter, AssortWaybillDetail _item) {
				// An existing row for the item is reused and only its background is updated, so a
				// redraw after transmission turns applied items to the success color.
				Row row = _adapter.row(_item);
				if (row == null) {
					row = _adapter.newRow();
					row.setTag(_item);
					row.cell(DefHeader.CD_ASSORT).setText(_item.CD_ASSORT);
					row.cell(DefHeader.CD_WAYBILL).setText(_item.CD_WAYBILL);
					row.cell(DefHeader.DS_CUSTOMER).setText(_item.DS_SHOP);
					row.cell(DefHeader.DS_PROD_INFO).setText(_item.DS_PRODUCT);
					row.cell(DefHeader.QT).setIntText(_item.QT);
				}
				if (_item.INFO.YN_APPLY) {
					row.setSuccessBackgroundColor();
				} else {
					// Items not applied use the normal background here, not the error color.
					row.setNormalBackgroundColor();
				}
			}
		});
	}

	@Override
	protected void onCustomerDepartChanged() {
		// Changing customer or department discards all scanned pairs.
		clear();
	}

	@Override
	protected void restoreState(JsonObject _jObject) {

	}

	@Override
	protected boolean saveState(JsonObject _jObject) {
		// Nothing is saved, and restoreState is empty, so the list is not restored.
		return false;
	}

	@Override
	protected void clear() {
		mEtAssort.setText("");
		mEtWaybill.setText("");
		mAssortWaybillList.clear();
		mListView.reDraw();
	}

	@Override
	public void onScannerBarcode(final String barcode) {
		// Drops scans while the "scan assort first" dialog is open.
		if (!isSound) return;
		UsToast.showIfError(root, _root -> {
					// Returns an error message for a length other than 16, 14 or 12, or for a
					// barcode equal to any listed item's assort or waybill. A non-null message
					// leads to the final branch, which plays the fail sound.
					if (barcode.length() != 16 && barcode.length() != 14 && barcode.length() != 12) {
						return "아소트박스(16자리) 또는 운송장번호(12자리/14자리)를 스캔해주세요.";
					} else if (mAssortWaybillList.contains(value -> StringUtils.equalsAny(barcode, value.CD_ASSORT, value.CD_WAYBILL))) {
						return _root.getString(R.string.msg_already_added_box_it, barcode);
					}
					return null;
				}, _root -> {
					// A new 16-character scan replaces any assort already entered.
					if (barcode.length() == 16) {
						mEtAssort.setText(barcode);
					} else {
						if (StringUtils.isEmpty(mEtAssort.getText())) {
							// A waybill scanned before any assort is not stored. The dialog opens
							// and isSound is set to false, so the code below plays the fail sound.
							UsDlgSimple.build(_root, (AbstListenDialog.OnListenDialogListener) () -> isSound = true).setMsg("아소트박스 바코드를 스캔해주세요.").removeNegativeButton().show();
							isSound = false;
						} else {
							mEtWaybill.setText(barcode);
						}
					}
					// If a field is still empty, only a sound plays. For example, an assort scan
					// alone beeps and waits for the waybill.
					if (mEtAssort.isEmpty() || mEtWaybill.isEmpty()) {
						ScannerHelper.playSound(isSound ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
					} else {
						// On valid input the detail is added, shown and both fields are cleared
						// for the next pair. On failure both fields are cleared as well, so the
						// pair must be scanned again from the assort.
						UsAsync.executeRest(_root, Rest.WMS_ASSORT_DELI_INSP.getValidate(mEtAssort.getText(), mEtWaybill.getText()), assortWaybillDetail -> {
							ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
							mAssortWaybillList.add(assortWaybillDetail);
							mListView.displayObject(assortWaybillDetail);
							mEtAssort.setText("");
							mEtWaybill.setText("");
						}, () -> {
							mEtAssort.setText("");
							mEtWaybill.setText("");
							ScannerHelper.playSound(SoundHelper.Type.FAIL);
						});
					}
					return true;
				}, () -> ScannerHelper.playSound(SoundHelper.Type.FAIL)
		);
	}
}
