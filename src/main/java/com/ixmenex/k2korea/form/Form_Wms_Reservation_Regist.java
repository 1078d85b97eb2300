/*
 * Runs an RFID registration screen that collects scanned product codes into a list, shows them in
 * one of two switchable list layouts, and posts the codes with the bill date and bill code to the
 * WMS reservation endpoint. The bill field holds "(NEW)" until an existing bill is picked from a
 * lookup dialog. Picking a bill copies its date and code into the header and disables saving.
 * onCustomerDepartChanged is the single reset path: it clears the scanner, bill text and list and
 * re-enables saving. A confirmed date change, a successful save and loading a bill over unsaved
 * work all go through it.
 */
package com.ixmenex.k2korea.form;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstRegistSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

@LayoutById(R.layout.form_wms_reservation_regist)
public class Form_Wms_Reservation_Regist extends AbstRegistSubMenuFragment<Info_Qty> {

    private Button mBtnSave;

    @ViewById(R.id.rg_tp_view)
    private UsRadioGroup mRgView;

    @Override
    protected void onAfterViews(View view) {
        // Registers the clear button with a check on whether any quantity has been collected, plus
        // a follow-up that puts the bill date back to today.
        setBottomButtonToClear(() -> mProductList.sizeOfQty() > 0, () -> mDvBill.setToday());

        mBtnSave = setBottomButton(R.string.btn_save, b -> {
            // Saving with an empty list only shows a toast. Otherwise a confirmation dialog runs
            // save() on its positive button.
            if (mProductList.size() == 0) {
				UsToast.show(root, R.string.msg_no_work);
			} else {
				UsDlgSimple.build(root, this::save)
						.setMsg(R.string.msg_confirm_save)
						.setNegativeButton()
						.show();
			}
        });
        setBottomButtonToClose(mProductList);

        mCountView.useDetailCount(false);
        mCountView.useValidateCount(false);

        // Gives every newly created product its own Info_Qty, so product.INFO is already set when
        // the adapters and save read the list.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_Qty());

        // The checked radio id selects the adapter registered under the same id: rb_display_style
        // for the per-product summary, or rb_display_rfid for one row per tag.
        mRgView.setOnCheckedChangeListener((group, checkedId) -> mListView.changeAdapter(checkedId));
        mListView.setAdapter(R.id.rb_display_style, new UsListView.OnProductAdapterInitialize<Info_Qty>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.QT, R.string.header_qt_insp)
                        .setOnRowLongClickListener(row -> {
                            // Returning true consumes the long click, so it is not also handled as
                            // a normal row click.
                            UsStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, true);
                            return true;
                        })
                        .isSelectRow(true)
                        .isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_Qty> product) {
                // Rows are keyed by the product, so each product gets one row, created on first
                // display. The quantity cell is rewritten on every call, so a repeated scan of the
                // same product refreshes its count instead of adding a row.
                Row row = adapter.row(product);
                if (row == null) {
                    row = adapter.newRow();

                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.setTag(product);
                }
                row.cell(DefHeader.QT).setIntText(product.qty);
            }
        });

        mListView.addAdapter(R.id.rb_display_rfid, new UsListView.OnProductAdapterInitialize<Info_Qty>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index, Properties.build().setWidth(35))
                        .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(190))
                        .addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()));
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_Qty> product) {
                // Rows are keyed by the RFID code itself, so each distinct code gets exactly one
                // row. Codes that are already shown are skipped, and existing rows are never
                // rewritten.
                for (String code : product.getCodes()) {
                    Row row = adapter.row(code);

                    if (row == null) {
                        row = adapter.newRow();
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, product));
                        row.cell(DefHeader.CD_RFIDUID).setText(code);
                        row.setTag(code);
                    }
                }
            }
        });

        // On a date change, the second lambda tells the dialog whether unsaved items exist.
        // Confirming resets the screen. Cancelling puts back the date that was shown before the
        // change.
        mDvBill.setOnDateSelectedListener((type, dateBefore, dateSelected) -> {
            DefStaticDlg.confirm(root,
                    getString(R.string.msg_working_data_exist_confirm_search, dateSelected),
                    () -> mProductList.size() != 0,
                    (context, confirmed) -> onCustomerDepartChanged(),
                    context -> mDvBill.setDate(dateBefore));
        });

        mEtBill.useSideButton(false);
        // The bill field's button opens a lookup dialog listing reservation bills, with a date
        // field whose side button starts the search.
        mEtBill.setOnButtonClickListener(b -> UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            UsDateView dateView;
            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                listView.setAdapter(new UsListView.OnAdapterInitialize() {
                    @Override
                    public void onInitialize(UsListAdapter adapter) {
                        adapter.addHeader(DefHeader.Index, Properties.build().setWidth(40))
                                .addHeader(DefHeader.DT_BILL, Properties.build().setTitleRes(R.string.header_dt_reservation).setWidth(100))
                                .addHeader(DefHeader.CD_BILL, Properties.build().setTitleRes(R.string.common_no_box))
                                .addHeader(DefHeader.QTY)
                                .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.header_yn_confirm).setWidth(65))
                                .isHaveFooter(true)
                                .isSelectRow(true);
                    }
                });

                dateView = dialog.addView(new UsDateView(getActivity()));
                dateView.setTitle(R.string.common_dt);
                dateView.useSideButton(true);
                // The result list is cleared before the background search starts and is redrawn
                // only when the task reports true.
                dateView.setOnButtonClickListener(dateButton -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

                    @Override
                    protected void onPreExecute() {
                        listView.clear();
                    }

                    @Override
                    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        if (success != null && success) {
                            listView.notifyDataSetChanged();
                        }
                    }
                }));
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                // A bill must be selected before the positive button does anything beyond showing
                // a toast.
                Row row = listView.getSelectedRow();
                if (row == null) {
                    UsToast.show(root, R.string.msg_no_selected);
                }
                else {
                    confirmSearchBill(row);
                }
            }
        }).setTitle("\uc218\uae30\uc785\uace0 \uc608\uc815\ub4f1\ub85d \uc870\ud68c").show());

        // "(NEW)" marks that no existing bill is loaded. The reset path writes the same marker,
        // and save() sends whatever text the field holds.
        mEtBill.setText("(NEW)");
    }

    @Override
    protected void onCustomerDepartChanged() {
        ScannerHelper.Clear();

        mEtBill.setText("(NEW)");
        mProductList.clear();
        mListView.reDraw();

        mBtnSave.setEnabled(true);
    }

    /**
     * If unsaved items exist, the user confirms before the selected bill replaces them. The
     * confirmed path must reset before calling searchBill. Reset re-enables saving and writes
     * "(NEW)", so running it afterwards would wipe the loaded bill code and leave save enabled.
     */
    final void confirmSearchBill(Row row) {
        if (mProductList.size() != 0) {
            UsDlgSimple.build(root, () -> { onCustomerDepartChanged(); searchBill(row); })
                    .setMsg(getString(R.string.msg_working_data_exist_confirm_search, row.cell(DefHeader.CD_BILL).getText()))
                    .show();
        } else {
            searchBill(row);
        }
    }

    private void searchBill(Row row) {
        // Loading an existing bill only copies its date and code from the selected row. Save stays
        // disabled until the next reset.
        mBtnSave.setEnabled(false);

        mDvBill.setDate(row.cell(DefHeader.DT_BILL).getText());
        mEtBill.setText(row.cell(DefHeader.CD_BILL).getText());
    }

    private void save() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            // Written on the background thread and read in onPostExecute. It stays null when the
            // response was unsuccessful.
            Bill<Info_Apply> bill;

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                // The request carries the date text and the bill text, which may be "(NEW)". INFO
                // is replaced with a flat list of every scanned code in the product list.
                Bill billSource = new Bill<>(mDvBill.getDateText(), mEtBill.getText());
                billSource.INFO = new UsList<>();
                ((UsList) billSource.INFO).addAll(mProductList.codes());

                // execute() is blocking, which is acceptable here only because this runs inside
                // the background callback. An unsuccessful response shows its error body and
                // returns false, leaving bill null.
                Call<Bill<Info_Apply>> call = Rest.USUNG_WMS.wms_reservation_postBill(billSource);
                Response<Bill<Info_Apply>> response = call.execute();
                if (response.isSuccessful()) {
                    bill = response.body();
                } else {
                    UsToast.showErrorBody(root, response);
                }

                return response.isSuccessful();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // A null result or a missing bill, which includes every unsuccessful response,
                // shows a fixed retry message and keeps the screen's data.
                if (success == null || bill == null) {
                    UsDlgSimple.build(root).setMsg("\uc804\uc1a1 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n\ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.").show();
                } else {
                    // The screen resets only when the call succeeded and the server set YN_APPLY.
                    // Otherwise the server's DS_MSG is shown in a one-row error list, with
                    // newlines doubled for spacing, and the scanned data is kept for another
                    // attempt.
                    if (success && bill.INFO.YN_APPLY) {
                        UsDlgSimple.build(root)
                                .setMsg(bill.INFO.DS_MSG)
                                .show();

                        onCustomerDepartChanged();

                    } else {
                        UsDlgListView.build(root, (dialog, listView) -> {
                            listView.setAdapter(adapter -> adapter
                                    .addHeader(DefHeader.DS_REMARK, Properties.build().setWidth(550)));

                            Row row = listView.newRow();
                            row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG.replaceAll("\n", "\n\n"));
                            row.setErrorBackgroundColor();
                            listView.notifyDataSetChanged();
                        })
                                .setTitle("\uc804\uc1a1\uc2e4\ud328")
                                .removeNegativeButton()
                                .show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onScannerRfidcode(String rfCode) {
        // Each RFID read is added as an RFID product keyed by product code. The scanner callback
        // receives whatever displayObject reports.
        return mListView.displayObject(mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, rfCode));
    }

    @Override
    protected boolean saveState(JsonObject state) {
        return false;
    }

    @Override
    protected void restoreState(JsonObject workState) {

    }
}
