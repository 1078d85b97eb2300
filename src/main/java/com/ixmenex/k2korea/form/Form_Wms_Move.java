/*
 * Runs a warehouse move screen. Scanning a waybill barcode, or picking one from a date-range
 * search dialog, loads its products into mProductList with their target quantities and the codes
 * already registered. Each RFID scan is then matched to the first row of the same product still
 * short of its target. Save posts the date, move code and each product's seq with its codes, while
 * delete sends only the date and move code. Rows are colored by comparing target with scanned
 * quantity, and the totals refresh after each redraw. Save is disabled when a non-RFID waybill
 * loads and is re-enabled by onCustomerDepartChanged or by a barcode scan while nothing is
 * inspected.
 */
package com.ixmenex.k2korea.form;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstRegistSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Seq;

import java.util.List;

@LayoutById(R.layout.form_wms_move)
public class Form_Wms_Move extends AbstRegistSubMenuFragment<Info_Qty> {
    /**
     * Shows the DS_CUSTOMER of the loaded waybill and is emptied on every reset.
     */
    @ViewById(R.id.et_customer)
    UsEditText mEtCenter;
    /**
     * Kept as a field so searchBill, onScannerBarcode and onCustomerDepartChanged can toggle it;
     * the delete button is not stored.
     */
    private Button mBtnSave;

    @Override
    protected void onAfterViews(View view) {
        // The first lambda reports whether any quantity has been inspected, and the second puts
        // the date view back to today.
        setBottomButtonToClear(() -> mProductList.sizeOfQty() > 0, () -> mDvBill.setToday());
        // The validator returns an error message, or null to let the request run: a missing move
        // code is checked before an empty list.
        mBtnSave = setBottomButtonWithApplyProductCall(R.string.btn_save, context -> {
            if (mEtBill.getText().isEmpty()) {
                return context.getString(R.string.msg_plz_input_custom, context.getString(R.string.common_cd_move));
            } else if (mProductList.sizeOfQty() == 0) {
                return context.getString(R.string.msg_no_work);
            } else {
                return null;
            }
        }, () -> Rest.WMS_MOVE.postBill(mDvBill.getDateText(), mEtBill.getText(), mProductList.select(product -> {
            return new Seq<>(product.seq, product.getCodes());
        })).execute());
        // Uses the same checks as save, so deleting needs at least one inspected item even though
        // the request carries only the date and move code.
        setBottomButtonWithApplyProductCall(R.string.btn_delete, context -> {
            if (mEtBill.getText().isEmpty()) {
                return context.getString(R.string.msg_plz_input_custom, context.getString(R.string.common_cd_move));
            } else if (mProductList.sizeOfQty() == 0) {
                return context.getString(R.string.msg_no_work);
            } else {
                return null;
            }
        }, () -> Rest.WMS_MOVE.deleteBill(mDvBill.getDateText(), mEtBill.getText()).execute());
        setBottomButtonToClose(mProductList);
        mCountView.setTargetTitle(R.string.common_delivery);

        // Gives every product the list creates its own Info_Qty, which displayProduct, onDrawEnd
        // and the RFID matcher read.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_Qty());
        mProductList.setOnConvertListener(new OnConvertListener<Info_Qty>() {
            @Override
            public Product<Info_Qty> onConvertRfid(String rfid, Product<Info_Qty> product) {
                // Assign the scanned tag to the first row of the same product that still needs quantity
                Product<Info_Qty> find = mProductList.find(product3 -> product3.get(Product.Field.PRODUCT_CODE).equals(product.get(Product.Field.PRODUCT_CODE)), product2 -> product2.qty < product2.INFO.QTY);
                // Example: two rows with the same code, the first at 3 of 3 and the second at 1 of
                // 5, make the tag take the second row's seq. With no match, the product keeps the
                // seq it already had.
                if (find != null) {
                    product.seq = find.seq;
                }
                return product;
            }

            @Override
            public Product<Info_Qty> onConvertBarcode(String barcode, JsonObject codes, Product<Info_Qty> product) {
                // Barcodes pass through unchanged.
                return product;
            }
        });

        // The bill field's button opens a dialog that searches moves by date range.
        mEtBill.setOnButtonClickListener(v -> {
            UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
                UsDateView dv;

                @Override
                public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                    dv = dialog.addView(UsDateView.class);
                    dv.useSideButton(true);
                    dv.setTitle(R.string.common_dt);
                    dv.setTitleWeight(0.2f);
                    dv.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
                    dv.setOnButtonClickListener(v -> {
                        // onPreExecute empties the list first, so repeated searches replace rows
                        // instead of stacking them.
                        UsAsync.executeRest(root, Rest.WMS_MOVE.getBillList(dv.getFromDateText(), dv.getToDateText()), new UsAsync.OnPrePostExecute<List<Bill<Info_QtyTarget>>>() {
                            @Override
                            public void onPreExecute() {
                                listView.clear();
                            }

                            @Override
                            public void onPostSuccessExecute(List<Bill<Info_QtyTarget>> list) {
                                for (Bill<Info_QtyTarget> item : list) {
                                    Row row = listView.newRow();
                                    row.cell(DefHeader.DT_BILL).setText(item.DT_BILL);
                                    row.cell(DefHeader.CD_BILL).setText(item.CD_BILL);
                                    // This column carries TEMP0, and that text is what a confirmed
                                    // selection loads.
                                    row.cell(DefHeader.CD_WAYBILL).setText(item.TEMP0);
                                    row.cell(DefHeader.DS_CUSTOMER).setText(item.DS_CUSTOMER);
                                    row.cell(DefHeader.QT_TARGET).setIntText(item.INFO.QT_TARGET);
                                    row.cell(DefHeader.QT).setIntText(item.INFO.QTY);
                                    row.setTag(item);
                                }
                                // Notified once, after all rows are added.
                                listView.notifyDataSetChanged();
                            }
                        });
                    });
                    listView.setAdapter(adapter -> {
                        adapter.addHeader(DefHeader.DT_BILL, R.string.common_dt_move).addHeader(DefHeader.CD_BILL, R.string.common_cd_move).addHeader(DefHeader.CD_WAYBILL).addHeader(DefHeader.DS_CUSTOMER, R.string.common_center_from);
                        adapter.addHeader(DefHeader.QT_TARGET, R.string.header_qt).addHeader(DefHeader.QT, R.string.header_qt_insp).isSelectRow(true);
                    });
                }

                @Override
                public void onPositiveBtnClick(UsListView listView) {
                    Row row = listView.getSelectedRow();
                    if (row == null) {
                        UsToast.show(root, R.string.msg_no_selected);
                    } else {
                        // Routing the selection through onScannerBarcode applies the same
                        // overwrite confirmation as a physical scan.
                        onScannerBarcode(row.cell(DefHeader.CD_WAYBILL).getText());
                    }
                }

            }).setTitle(R.string.dialog_title_center_move_search).show();

        });

        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Qty>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index).addHeader(DefHeader.CD_PROD);
                adapter.addHeader(DefHeader.QT_TARGET, R.string.header_qt);
                adapter.addHeader(DefHeader.QT, R.string.header_qt_insp);
                // Returning true consumes the long press after the tag edit/delete dialog opens.
                adapter.setOnRowLongClickListener(row -> {
                    UsStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, true);
                    return true;
                });
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_Qty> product) {
                // An existing row is reused, so code and tag are set only once, while quantities
                // and color refresh on every call.
                Row row = adapter.row(product);
                if (row == null) {
                    row = adapter.newRow();
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.setTag(product);
                }
                row.cell(DefHeader.QT_TARGET).setIntText(product.INFO.QTY);
                row.cell(DefHeader.QT).setIntText(product.qty);
                // Example: 5 expected with 0 scanned is normal, 5 of 5 or 0 of 0 is success, and 3
                // of 5 or 6 of 5 is error.
                if (product.INFO.QTY != 0 && product.qty == 0) {
                    row.setNormalBackgroundColor();
                } else if (product.INFO.QTY == product.qty) {
                    row.setSuccessBackgroundColor();
                } else {
                    row.setErrorBackgroundColor();
                }
            }

            @Override
            public void onDrawEnd() {
                // Desired is the sum of targets, while inspected and total both use the count of
                // scanned items.
                mCountView.setDesired(mProductList.sum(product -> product.INFO.QTY));
                mCountView.setInsp(mProductList.sizeOfQty());
                mCountView.setTotal(mProductList.sizeOfQty());
            }
        });
    }

    /**
     * Loads a waybill and rebuilds the list from it. A non-RFID waybill is still loaded for
     * viewing.
     */
    protected void searchBill(String cdBill) {
        UsAsync.executeRest(root, Rest.WMS_MOVE.getWaybill(cdBill), bill -> {
            if (!bill.YN_RFID) {
                UsDlgSimple.build(root).setMsg("운송장번호 : " + bill.CD_BILL + "\n비RFID 상품은 작업할 수 없습니다.").removeNegativeButton().show();
                // Save is turned off here and turned back on before the next waybill loads.
                // Delete is left enabled.
                mBtnSave.setEnabled(false);
            }
            mDvBill.setDate(bill.DT_BILL);
            mEtBill.setText(bill.CD_BILL);
            mEtCenter.setText(bill.DS_CUSTOMER);
            // Cleared before rebuilding so rows from the previous waybill do not mix with the new
            // ones.
            mProductList.clear();
            for (Sscs sscs : bill.INFO) {
                Product<Info_Qty> product = new Product<>(sscs);
                product.INFO = new Info_Qty();
                // Starts from a fresh Info_Qty, so the target is the waybill's QT_TARGET.
                product.INFO.QTY += ((Info_ListQty) sscs.INFO).QT_TARGET;
                // Codes already registered on the waybill count as inspected
                for (String code : ((Info_ListQty<String>) sscs.INFO).LIST) {
                    product.addCode(code);
                    // Example: a target of 5 with two listed codes shows 2 of 5 in the error color
                    // until three more tags arrive.
                    product.qty++;
                }
                mProductList.add(product);
            }
            ScannerHelper.Clear();
            mListView.reDraw();
        });
    }

    @Override
    protected void onCustomerDepartChanged() {
        ScannerHelper.Clear();
        mEtBill.setText("");
        mEtCenter.setText("");
        mProductList.clear();
        mListView.reDraw();
        mBtnSave.setEnabled(true);
    }

    /**
     * Nothing is restored, matching saveState, which stores nothing and returns false.
     */
    @Override
    protected void restoreState(JsonObject json) {

    }

    @Override
    protected boolean saveState(JsonObject json) {
        return false;
    }

    @Override
    protected void clear() {
        onCustomerDepartChanged();
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // When items are already inspected, loading another waybill asks first; confirming resets
        // the screen, then loads.
        if (mProductList.sizeOfQty() != 0) {
            UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
                onCustomerDepartChanged();
                searchBill(barcode);
            }).setMsg(R.string.msg_working_data_exist_confirm_search, barcode).setNegativeButton().show();

        } else {
            // With nothing inspected, the load runs without a reset, but save is re-enabled first
            // in case an earlier non-RFID waybill disabled it.
            mBtnSave.setEnabled(true);
            searchBill(barcode);
        }

    }

    @Override
    public boolean onScannerRfidcode(String rfidcode) {
        return UsToast.showIfError(root, context -> {
            // RFID reads are rejected with a prompt until a waybill has filled the list.
            if (mProductList.size() == 0) {
                return context.getString(R.string.msg_plz_input_custom, context.getString(R.string.common_cd_move));
            }
            return null;
        }, context -> {
            // The tag is added under SEQ_PRODUCT_CODE, and onConvertRfid may move it to an
            // unfinished row's seq. The result of displaying it is returned to the scanner.
            return mListView.displayObject(mProductList.add(Product.Type.RFID, Product.Field.SEQ_PRODUCT_CODE, rfidcode));
        });
    }
}
