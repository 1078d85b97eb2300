/*
 * Runs a shop stock-count screen. The user picks a date, a bill and, if wanted, an order, then
 * scans product barcodes into a list. The list is saved as master, detail and order rows through
 * StaticQueryService.SHP_INVENTORY. Changing the date loads that date's master rows into
 * mCurrentDateBills and opens the first one. searchBill resets the form with
 * onCustomerDepartChanged, fills it with display, then loads the saved detail and order targets.
 * In order mode the Validater admits only scans that match an order target, and lockWorkingState
 * freezes work mode, type and date once work exists.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstRestoreableSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.database.DeleteExecuter;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.database.UpdateExecuter;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.app.BarcodeSpec;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.utils.UsCommon;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_Barcode_Qty;
import com.ixmenex.k2korea.webservice.model.Info_Qt_Stock;
import com.ixmenex.k2korea.webservice.model.Info_Sub_Product;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class Form_Shp_Inventory extends AbstRestoreableSubMenuFragment implements OrderWork, MenuActivity.OnFoldingListener {

    ConstraintLayout mClMst;
    UsRadioGroup mRgType;
    UsEditText mEtOrder;
    UsRadioGroup mRgWork;
    UsRadioGroup mRgRange;
    UsDateView mDvBill;
    UsEditText mEtBill;
    UsEditText mEtZone;
    UsEditText mEtBarcode;
    UsButton mBtnSearchProduct;
    UsListView mListView;
    UsCountView mCountView;

    /**
     * Master values taken from the loaded row by display and written back by save and saveState.
     * TP_INVENTORY is "2" in order mode and "3" otherwise. The order fields stay null when the
     * bill has no order.
     */
    String
    TP_INVENTORY,
    DT_ORDER,
    CD_ORDER,
    DS_REMARK,
    DT_START,
    DT_END;

    /**
     * Master rows for the date shown in mDvBill, replaced on each date change. Entry 0 is the
     * default bill that the clear button and a failed search fall back to, so those paths need at
     * least one row here.
     */
    JsonArray mCurrentDateBills = new JsonArray();

    /**
     * Runs on every add to the work list. Outside order mode any product passes. In order mode a
     * target must have the same style, then a color of "*" or the same color, then a size of "*"
     * or the same size. For example, target (S1, *, -) admits every color and size of S1, and (S1,
     * RED, *) admits S1 red in any size. A color match with a size miss goes on to the next
     * target.
     */
    ProductList<Info_Qt_Stock> mProductList = new ProductList<>(new ProductList.Validater() {
        @Override
        public boolean validate(ProductList<?> list, Product.Type type, Product<?> product, boolean continuousRead) {
            if (mRgType.getCheckedId() != R.id.rb_type_order) {
                return true;
            } else {
                for (Product target : mOrderTargetProductList) {
                    if(target.style.equals(product.style)) {
                        if (target.color.equals("*")) {
                            return true;
                        } else if (target.color.equals(product.color)) {
                            if (StringUtils.equalsAny(target.size, "*", product.size)) {
                                return true;
                            }
                        }
                    }
                }

                // The toast is shown only for single reads, so a continuous read that hits a
                // non-order item is rejected without a message.
                if (!continuousRead) {
                    UsToast.show(root, R.string.msg_is_not_order_product, product.get(Product.Field.PRODUCT_CODE));
                }

                return false;
            }
        }
    });

    /**
     * Order targets by style, color and size, where "*" may stand for color or size. save writes
     * them as order rows, and searchBill may replace this reference with a copy. The Validater
     * reads the field each time, so it sees the new list.
     */
    ProductList<Info_Null> mOrderTargetProductList = new ProductList<>();

    @Override
    public boolean initializeScanner(boolean initialize) {
        super.initializeScanner(initialize);

        // Continuous reading with only new tags means each tag is reported once per session rather
        // than on every pass.
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);

        return true;
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        setBtnTitle(R.id.submenu_btn1, R.string.btn_check_stock, v -> UsCommon.getStock(root, mListView, mProductList));
        setBtnTitle(R.id.submenu_btn2, R.string.btn_clear, v -> {
            if (mProductList.sizeOfQty() != 0) {
                UsDlgSimple.build(root, () -> {
                    // Nulling the order keys first keeps searchBill out of its branch that keeps
                    // the order context, so the reload fully resets the form to the date's first
                    // bill.
                    CD_ORDER = DT_ORDER = null;

                    searchBillByBill(Rest.getString(mCurrentDateBills.get(0), "DT_BILL"),
                                     Rest.getString(mCurrentDateBills.get(0), "CD_BILL"));
                })
                    .setMsg(R.string.msg_confirm_clear)
                    .setNegativeButton()
                    .show();
            } else {
                CD_ORDER = DT_ORDER = null;

                searchBillByBill(Rest.getString(mCurrentDateBills.get(0), "DT_BILL"),
                                 Rest.getString(mCurrentDateBills.get(0), "CD_BILL"));
            }
        });

        setBtnTitle(R.id.submenu_btn3, R.string.btn_save, v -> {
            if (mProductList.sizeOfQty() == 0) {
                UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
            } else {
                // save runs in doInBackground and any ResponseException leaves the list as it is.
                // On true the date is reloaded, which re-reads the saved bill from the store.
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws UsRetrofit.ResponseException {
                        return save();
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        if (aBoolean != null && aBoolean) {
                            UsToast.show(root, R.string.msg_save_success);
                            onDateChange();
                        }
                    }
                });
            }
        });
        setBtnTitle(R.id.submenu_btn4, R.string.btn_delete, v -> {
            if (mProductList.sizeOfQty() == 0) {
                UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
            } else {
                delete();
            }
        });
        // The close dialog gets save as its callback, so unsaved work can be stored before the
        // screen closes.
        setBtnTitle(R.id.submenu_btn5, R.string.btn_close, v -> UsStaticDlg.showConfirmClose(root, mProductList, () -> save()));

        View view = inflater.inflate(R.layout.form_shp_inventory, null, false);
        mClMst = (ConstraintLayout) view.findViewById(R.id.form_mst);
        mRgType = (UsRadioGroup) view.findViewById(R.id.rg_type);
        mEtOrder = (UsEditText) view.findViewById(R.id.et_order);
        mRgWork = (UsRadioGroup) view.findViewById(R.id.rg_work);
        mRgRange = (UsRadioGroup) view.findViewById(R.id.rg_range);
        mDvBill = (UsDateView) view.findViewById(R.id.dt_bill);
        mEtBill = (UsEditText) view.findViewById(R.id.et_bill);
        mEtZone = (UsEditText) view.findViewById(R.id.et_zone);
        mEtBarcode = (UsEditText) view.findViewById(R.id.et_barcode);
        mBtnSearchProduct = (UsButton) view.findViewById(R.id.btn_search_product);
        mListView = (UsListView) view.findViewById(R.id.listView);
        mCountView = (UsCountView) view.findViewById(R.id.countView);

        // Order mode shows the order field and sets TP_INVENTORY to "2". Any other choice hides it
        // and sets "3".
        mRgType.setOnCheckedChangeListener((group, checkedId) -> {
            mEtOrder.setVisibility(checkedId == R.id.rb_type_order ? View.VISIBLE : View.GONE);
            TP_INVENTORY = checkedId == R.id.rb_type_order ?  "2":"3";
        });
        // Runs the listener once for the current choice, so TP_INVENTORY and the order field's
        // visibility are set before any scan or save.
        mRgType.performCurrentCheckedChange();

        // The manual barcode field only takes input in barcode work mode.
        mRgWork.setOnCheckedChangeListener((group, checkedId) -> mEtBarcode.setEnabled(checkedId == R.id.rb_work_barcode));

        mRgRange.setOnCheckedChangeListener((group, checkedId) -> {
            mBtnSearchProduct.setVisibility(checkedId == R.id.rb_range_special ? View.VISIBLE : View.INVISIBLE);
        });
        // The range group only decides whether the product search button shows, and it is disabled
        // right after its first run, so the initial choice stays fixed.
        mRgRange.performCurrentCheckedChange();
        mRgRange.setEnabled(false);

        setScannerStatusView(mCountView);

        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);

        // Same guards as a scan: order mode needs an order, and the bill field must already be
        // locked. After a product is chosen the work switches to barcode mode and the state is
        // locked.
        mEtBarcode.setOnButtonClickListener(v -> {
            if(mRgType.getCheckedId() == R.id.rb_type_order && mEtOrder.getText().isEmpty()) {
                UsToast.show(root, R.string.msg_input_order);
            } else if (mEtBill.isEditEnabled()) {
                UsToast.show(root, R.string.msg_input_waybill);
            } else {
                UsStaticDlg.searchBarcode(root, mListView, Product.Field.PRODUCT_CODE, mProductList, () -> {
                    mRgWork.check(R.id.rb_work_barcode);
                    lockWorkingState();
                });
            }
        });

        mEtOrder.setOnButtonClickListener(v -> UsStaticDlg.searchBills(
            root, R.string.dlg_title_search_order, R.string.common_ds_order, new UsStaticDlg.OnSearchBillListener() {
                @Override
                public void onInitialize(UsDlgListView dlg, UsListAdapter adapter) {
                    // The order keys sit in hidden columns so onPositiveBtnClick can read them
                    // back from the chosen row.
                    adapter
                        .addHeader(Header.DT_ORDER, Properties.build().setVisible(false))
                        .addHeader(Header.CD_ORDER, Properties.build().setVisible(false))
                        .addHeader(Header.TEMP0, Properties.build(R.string.common_ds_order, 200).setGravity(Gravity.START))
                        .addHeader(Header.TEMP1, Properties.build(R.string.common_product_info, 300).setGravity(Gravity.START));
                }

                @Override
                public JsonArray onSearchButtonClick(String strDateFrom, String strDateTo, String strSearch, String selectedStrSpn) {
                    // Only the search text is used. The date range and spinner value are ignored
                    // here.
                    return StaticQueryService.SHP_INVENTORY.getOrderList(strSearch).execute();
                }

                @Override
                public void onDrawRow(Row row, JsonObject object) {
                    row.cell(Header.DT_ORDER).setText(Rest.getString(object, "DT_ORDER"));
                    row.cell(Header.CD_ORDER).setText(Rest.getString(object, "CD_ORDER"));
                    row.cell(Header.TEMP0).setText(Rest.getString(object, "DS_ORDER"));

                    // QT_STYLE of 0 shows just the style. Otherwise the style is shown with the
                    // count of other styles, e.g. QT_STYLE 3 gives the "and others" text with 3.
                    int qt_style = Rest.getInt(object, "QT_STYLE");
                    String ds_style = Rest.getString(object, "DS_STYLE");
                    row.cell(Header.TEMP1).setText(qt_style == 0 ?
                        getString(R.string.msg_single, ds_style) : getString(R.string.msg_single_and_others3, ds_style, qt_style));
                }

                @Override
                public void onPositiveBtnClick(Row row) {
                    String dtOrder = row.cell(Header.DT_ORDER).getText();
                    String cdOrder = row.cell(Header.CD_ORDER).getText();

                    // Picking an order while items are counted first asks for confirmation,
                    // because searchBillByOrder reloads the form and drops the current list.
                    if (mProductList.sizeOfQty() > 0) {
                        UsDlgSimple.build(root, () -> searchBillByOrder(dtOrder, cdOrder))
                                   .setMsg(R.string.msg_working_data_exist_confirm_search_order, row.cell(Header.TEMP0).getText())
                                   .setNegativeButton()
                                   .show();
                    } else {
                        searchBillByOrder(dtOrder, cdOrder);
                    }
                }
            }));

        mDvBill.setOnDateSelectedListener((type, dateBefore, dateSelected) -> onDateChange(dateSelected));
        mEtBill.setOnButtonClickListener(v -> UsStaticDlg.searchBills(root, R.string.dlg_title_insp_box, R.string.common_no_waybill_num, new UsStaticDlg.OnSearchBillListener() {
            @Override
            public void onInitialize(UsDlgListView dlg, UsListAdapter adapter) {
                // DT_BILL is shown through the YYYY_MM_DD_E replace listener, and CD_BILL is
                // hidden but read back when a row is chosen.
                adapter
                    .addHeader(Header.DT_BILL, TextProperties.build(R.string.common_dt_stocktaking, 105).setReplace(new TextProperties.OnReplaceListener.YYYY_MM_DD_E()))
                    .addHeader(Header.TP)
                    .addHeader(Header.QT)
                    .addHeader(Header.DS_ZONE)
                    .addHeader(Header.CD_BILL, Properties.build().setVisible(false))
                    .addHeader(Header.TEMP2, Properties.build(R.string.common_work_num, 80))
                    .addHeader(Header.TEMP0, Properties.build(R.string.common_ds_order, 200).setGravity(Gravity.START))
                    .addHeader(Header.TEMP1, Properties.build(R.string.common_product_info, 300).setGravity(Gravity.START));
            }

            @Override
            public JsonArray onSearchButtonClick(String strDateFrom, String strDateTo, String strSearch, String selectedStrSpn) {
                // The list is always the date's cached masters from onDateChange, so the search
                // text and range do not filter it.
                return mCurrentDateBills;
            }

            @Override
            public void onDrawRow(Row row, JsonObject object) {
                row.cell(Header.TP).setText(Rest.getString(object, "TP"));
                row.cell(Header.DT_BILL).setText(Rest.getString(object, "DT_BILL"));
                row.cell(Header.CD_BILL).setText(Rest.getString(object, "CD_BILL"));
                row.cell(Header.DS_ZONE).setText(Rest.getString(object, "DS_ZONE"));
                row.cell(Header.TEMP2).setText(Rest.getString(object, "DS_BILL"));
                row.cell(Header.TEMP0).setText(Rest.getString(object, "DS_ORDER"));

                // Rows with no DS_STYLE leave the product info cell blank instead of showing a
                // style count.
                String ds_style = Rest.getString(object, "DS_STYLE");
                if (!ds_style.isEmpty()) {
                    int qt_style = Rest.getInt(object, "QT_STYLE");
                    row.cell(Header.TEMP1).setText(qt_style == 0 ?
                    getString(R.string.msg_single, ds_style) : getString(R.string.msg_single_and_others3, ds_style, qt_style));
                }
                row.cell(Header.QT).setIntText(Rest.getInt(object, "QTY"));
            }

            @Override
            public void onPositiveBtnClick(Row row) {
                String dtBill = row.cell(Header.DT_BILL).getText();
                String cdBill = row.cell(Header.CD_BILL).getText();

                if (mProductList.sizeOfQty() > 0) {
                    UsDlgSimple.build(root, () -> searchBillByBill(dtBill, cdBill))
                               .setMsg(R.string.msg_working_data_exist_confirm_search_waybill, cdBill)
                               .setNegativeButton()
                               .show();
                } else {
                    searchBillByBill(dtBill, cdBill);
                }
            }
        }));

        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Qt_Stock>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter
                    .addHeader(Header.NO_LINE)
                    .addHeader(Header.CD_PROD)
                    .addHeader(Header.QT_STOCK)
                    .addHeader(Header.QT, R.string.header_qt_inven)
                    .addHeader(Header.DS_BARCODE)
                    .setOnRowLongClickListener(row -> {

                        // In RFID work a long press is not handled, so quantities can only be
                        // edited by hand in barcode work.
                        if (mRgWork.getCheckedId() == R.id.rb_work_rfid)
                            return false;

                        UsStaticDlg.modifyRow(root, mProductList, Product.Field.PRODUCT_CODE, mListView, row, null, Header.QT);

                        return true;
                    }).isHaveFooter(true).isSelectRow(true);
            }

            // Rows are keyed by product code, and row.setTag stores that key for the scroll lookup
            // in onScannerBarcode. Code, stock and barcode are written only when the row is first
            // made, while the quantity is refreshed on every call. A product with no INFO shows an
            // empty stock cell.
            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_Qt_Stock> product) {
                String id = product.get(Product.Field.PRODUCT_CODE);
                Row row = adapter.row(id);

                if (row == null) {
                    row = adapter.newRow();
                    row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.cell(Header.QT_STOCK).setIntText(product.INFO == null ? null : product.INFO.QTY);
                    row.cell(Header.DS_BARCODE).setText(product.getCodes().get(0));
                    row.setTag(id);
                }

                row.cell(Header.QT).setIntText(product.qty);
            }
        });

        // Loads the masters for the date the view starts with, which in turn opens the first bill.
        onDateChange();

        return view;
    }

    /**
     * Lists each order target by product code in a dialog, and does nothing when there are no
     * targets.
     */
    private void showOrderTargetProducts(View view) {
        if (mOrderTargetProductList.size() != 0) {
            UsDlgListView.build(root, (dlg, v) -> {
                v.setAdapter(adapter -> adapter.addHeader(Header.CD_PROD));

                for (Product<Info_Null> product : mOrderTargetProductList) {
                    v.newRow().cell(Header.CD_PROD).setText(
                        ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                }
            }).show();
        }
    }

    final void onDateChange() {
        onDateChange(mDvBill.getDateText());
    }

    /**
     * A null result keeps the old mCurrentDateBills and the form unchanged. A non-null result
     * replaces the cache and opens entry 0, so the list returned for a date must not be empty.
     */
    private void onDateChange(String date) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
            @Override
            public JsonArray doInBackground() throws UsRetrofit.ResponseException {
                return StaticQueryService.SHP_INVENTORY.getInspectedMasterList(date).execute();
            }

            @Override
            protected void onPostExecute(JsonArray jsonArray) {
                if (jsonArray != null) {
                    mCurrentDateBills = jsonArray;
                    searchBillByBill(Rest.getString(mCurrentDateBills.get(0), "DT_BILL"),
                                     Rest.getString(mCurrentDateBills.get(0), "CD_BILL"));
                }
            }
        });
    }

    @Override
    protected void onCustomerDepartChanged() {
        mRgWork.setEnabled(true);
        mDvBill.setEnabled(true);
        mRgType.setEnabled(true);

        mEtZone.setText("");
        mEtOrder.setText("");
        mEtBill.setText("");

        mCountView.clear();
        mProductList.clear();
        mOrderTargetProductList.clear();
        mListView.reDraw();

        DT_START = DT_END = DS_REMARK = DT_ORDER = CD_ORDER = null;
    }

    /**
     * Runs in two steps: first it checks in the background that a master is saved for the date and
     * bill, then it confirms with the user and deletes. If nothing is saved, only a toast is
     * shown.
     */
    private void delete() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws UsRetrofit.ResponseException {
                return StaticQueryService.SHP_INVENTORY.existSavedMaster(mDvBill.getDateText(), mEtBill.getCDS().getCode()).execute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean != null) {
                    if (aBoolean) {
                        UsDlgSimple.build(root, () -> {
                            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                                @Override
                                public Boolean doInBackground() throws UsRetrofit.ResponseException {
                                    String cdBill = mEtBill.getCDS().getCode();
                                    StaticQueryService.SHP_INVENTORY.delete(mDvBill.getDateText(), cdBill).execute();

                                    // In order mode the order rows are removed only when
                                    // isUsingOrder reports the order as free. That check runs
                                    // after this bill's own delete, so the deleted bill is not
                                    // counted.
                                    if (mRgType.getCheckedId() == R.id.rb_type_order) {
                                        if (!isUsingOrder(DT_ORDER, CD_ORDER, null)) {
                                            StaticQueryService.SHP_INVENTORY.deleteOrder(DT_ORDER, CD_ORDER).execute();
                                        }
                                    }

                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {
                                    if (aBoolean != null && aBoolean) {
                                        UsToast.show(root, R.string.msg_deleted);
                                        onDateChange();
                                    }
                                }
                            });
                        }).setMsg(R.string.msg_confirm_delete)
                          .setNegativeButton()
                          .show();

                    } else {
                        UsToast.show(root, R.string.msg_not_saved_work);
                    }
                }
            }
        });
    }

    /**
     * Replaces rather than adds. The master for the date and bill is deleted first, then the
     * master and detail rows are written again. The order rows are likewise deleted and rewritten
     * from mOrderTargetProductList. The result is always true, and failures come out as exceptions
     * from the execute calls.
     */
    final Boolean save() {
        final String bill_date = mDvBill.getDateText();
        final String bill_code = mEtBill.getCDS().getCode();
        final boolean isUsingOrder = mRgType.getCheckedId() == R.id.rb_type_order;

        StaticQueryService.SHP_INVENTORY.delete(bill_date, bill_code).execute();
        StaticQueryService.SHP_INVENTORY.insertMaster(params ->{
            InsertExecuter.InsertRow insert = params.newRow()
                .add("DT_BILL", bill_date)
                .add("CD_BILL", bill_code)
                .add("TP_INVENTORY", TP_INVENTORY)
                .add("DS_ZONE", mEtZone.getText())
                .add("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid ? "Y" : "N");

            // The order columns go into the master only in order mode. In self mode they are left
            // off the row.
            if (isUsingOrder) {
                insert.add("DT_ORDER", DT_ORDER)
                    .add("CD_ORDER", CD_ORDER)
                    .add("DS_ORDER", mEtOrder.getText())
                    .add("DS_REMARK", DS_REMARK)
                    .add("DT_START", DT_START)
                    .add("DT_END", DT_END);
            }

            insert.insert();
        }).execute();

        StaticQueryService.SHP_INVENTORY.insertDetail(params -> {
            // Detail rows are written only in barcode work, so an RFID-mode save stores just the
            // master. CD_UID is the product's first code, matching what searchBill reads back into
            // addCode.
            if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                for (Product product : mProductList) {
                    params.newRow()
                        .add("DT_BILL", bill_date)
                        .add("CD_BILL", bill_code)
                        .add("TP_INVENTORY", TP_INVENTORY)
                        .add("CD_STYLE", product.style)
                        .add("CD_COLOR", product.color)
                        .add("CD_SIZE", product.size)
                        .add("CD_UID", product.getCodes().get(0))
                        .add("QTY", product.qty)
                        .insert();
                }
            }
        }).execute();

        if (isUsingOrder) {
            StaticQueryService.SHP_INVENTORY.deleteOrder(DT_ORDER, CD_ORDER).execute();
            StaticQueryService.SHP_INVENTORY.insertOrder((params) -> {
                for (Product product : mOrderTargetProductList) {
                    params.newRow()
                        .add("DT_ORDER", DT_ORDER)
                        .add("CD_ORDER", CD_ORDER)
                        .add("TP_INVENTORY", TP_INVENTORY)
                        .add("CD_STYLE", product.style)
                        .add("CD_COLOR", product.color)
                        .add("CD_SIZE", product.size)
                        .insert();
                }
            }).execute();
        }

        return true;
    }

    final void searchBillByBill(final String dt_bill, final String cd_bill) {
        searchBill(() -> StaticQueryService.SHP_INVENTORY.getMasterByBill(dt_bill, cd_bill).execute());
    }

    /**
     * The bill is looked up from the date in mDvBill together with the chosen order, so the same
     * order can give a different master on another date.
     */
    final void searchBillByOrder (final String dt_order, final String cd_order) {
        searchBill(() -> StaticQueryService.SHP_INVENTORY.getMasterByOrder(mDvBill.getDateText(), dt_order, cd_order).execute());
    }

    /**
     * Loads the master through the listener, then the work detail when it has both bill keys and
     * the order detail when it has both order keys. If the lookup finds no master, doInBackground
     * returns false and the form falls back to the date's first bill.
     */
    private void searchBill(final OnSearchMasterListener listener) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            JsonObject master;
            JsonArray workDetail, orderDetail;

            @Override
            public Boolean doInBackground() throws UsRetrofit.ResponseException {
                master = listener.searchMaster();

                if (master != null) {
                    String  dt_bill = Rest.getString(master, "DT_BILL"),
                        cd_bill = Rest.getString(master, "CD_BILL"),
                        dt_order = Rest.getString(master, "DT_ORDER"),
                        cd_order = Rest.getString(master, "CD_ORDER");

                    if(!StringUtils.isEmpty(dt_bill) && !StringUtils.isEmpty(cd_bill))
                        workDetail = StaticQueryService.SHP_INVENTORY.getWorkDetail(dt_bill, cd_bill).execute();
                    if(!StringUtils.isEmpty(dt_order) && !StringUtils.isEmpty(cd_order))
                        orderDetail = StaticQueryService.SHP_INVENTORY.getOrderDetail(dt_order, cd_order).execute();

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean != null) {
                    if (aBoolean) {
                        // Runs when a plain bill with no order keys is opened while an order is in
                        // use. The order fields, remark, dates, type, order text and a copy of the
                        // target list are saved first, because onCustomerDepartChanged clears them
                        // and display overwrites them. They are all put back afterward, so the new
                        // bill is counted against the same order.
                        if (mRgType.getCheckedId() == R.id.rb_type_order && StringUtils.isNoneEmpty(DT_ORDER, CD_ORDER)) {
                            // when select other waybill wile use order reference.
                            if (!Rest.isNoneNull(master, "DT_ORDER", "CD_ORDER")) {
                                String
                                    currentDtOrder = DT_ORDER,
                                    currentCdOrder = CD_ORDER,
                                    currentOrder = mEtOrder.getText(),
                                    currentRemark = DS_REMARK,
                                    currentStart = DT_START,
                                    currentEnd = DT_END,
                                    currentType = TP_INVENTORY;

                                ProductList etc = new ProductList(mOrderTargetProductList);

                                onCustomerDepartChanged();
                                display(master);

                                DT_ORDER = currentDtOrder;
                                CD_ORDER = currentCdOrder;
                                DS_REMARK = currentRemark;
                                DT_START = currentStart;
                                DT_END = currentEnd;
                                TP_INVENTORY = currentType;
                                mEtOrder.setText(currentOrder);

                                mOrderTargetProductList = new ProductList(etc);

                            } else {
                                onCustomerDepartChanged();
                                display(master);
                            }
                        } else {
                            onCustomerDepartChanged();
                            display(master);
                        }

                        // Saved lines are loaded only in barcode work. Each gets an empty stock
                        // record, its quantity only when QTY is present, and CD_UID as its code.
                        // Empty detail results leave the lists that onCustomerDepartChanged
                        // already cleared.
                        if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                            if (workDetail != null && workDetail.size() != 0) {
                                mProductList.clear();
                                for (JsonElement e : workDetail) {
                                    Product<Info_Qt_Stock> product = new Product<>(e);
                                    product.INFO = new Info_Qt_Stock();
                                    if (e.getAsJsonObject().has("QTY"))
                                        product.qty = Rest.getInt(e, "QTY");

                                    product.addCode(Rest.getString(e, "CD_UID"));
                                    mProductList.add(product);
                                }
                            }

                            if (orderDetail != null && orderDetail.size() != 0) {
                                mOrderTargetProductList.clear();
                                for (JsonElement element : orderDetail) {
                                    mOrderTargetProductList.add(new Product(element));
                                }
                            }
                        }
                        mListView.reDraw();

                        // A bill that already has saved lines locks work mode, type and date right
                        // away, so the stored rows cannot be reread under other settings.
                        if (workDetail != null && workDetail.size() != 0) {
                            lockWorkingState();
                        }
                    } else {
                        // No master exists for the requested keys, so the form is reset and the
                        // bill field is set to the date's first entry, ready for a new count.
                        JsonElement defaultBill = mCurrentDateBills.get(0);

                        onCustomerDepartChanged();

                        mEtBill.setCDS(
                            Rest.getString(defaultBill, "CD_BILL"),
                            Rest.getString(defaultBill, "DS_BILL"));
                    }
                }
            }
        });
    }

    interface OnSearchMasterListener {
        JsonObject searchMaster();
    }

    /**
     * Fills the fields and widgets from a master row. A missing TP_INVENTORY is taken from the
     * type radio. A stored "2" selects order mode and any other value selects self mode. The keys
     * DS_ORDER, DT_BILL, CD_BILL, DS_ZONE and YN_RFID must be present, since only JSON null is
     * checked for. A bill marked YN_TRANS keeps its date fixed.
     */
    private void display(JsonObject data) {
        DT_ORDER = Rest.getStringIfNotNull(data, "DT_ORDER");
        CD_ORDER = Rest.getStringIfNotNull(data, "CD_ORDER");
        DS_REMARK = Rest.getStringIfNotNull(data, "DS_REMARK");
        DT_START = Rest.getStringIfNotNull(data, "DT_START");
        DT_END = Rest.getStringIfNotNull(data, "DT_END");

        TP_INVENTORY = Rest.getStringIfNotNull(data, "TP_INVENTORY");

        if (TP_INVENTORY == null) {
            TP_INVENTORY = mRgType.getCheckedId() == R.id.rb_type_order ?  "2":"3";
        } else {
            mRgType.check(TP_INVENTORY.equals("2") ? R.id.rb_type_order : R.id.rb_type_self);
        }

        if (!data.get("DS_ORDER").isJsonNull())
            mEtOrder.setText(Rest.getString(data, "DS_ORDER"));
        if (!data.get("DT_BILL").isJsonNull())
            mDvBill.setDate(Rest.getString(data, "DT_BILL"));
        if (!data.get("CD_BILL").isJsonNull())
            mEtBill.setCDS(new CDS(Rest.getString(data, "CD_BILL"), Rest.getString(data, "DS_BILL")));
        if (!data.get("DS_ZONE").isJsonNull())
            mEtZone.setText(Rest.getString(data, "DS_ZONE"));
        if (!data.get("YN_RFID").isJsonNull())
            mRgWork.check(Rest.getBool(data, "YN_RFID") ? R.id.rb_work_rfid : R.id.rb_work_barcode);

        mDvBill.setEnabled(!Rest.getBool(data, "YN_TRANS"));
    }

    @Override
    protected boolean saveState(JsonObject to) {
        if (mProductList.sizeOfQty() == 0) return false;

        JsonObject master = new JsonObject();
        master.addProperty("DT_BILL", mDvBill.getDateText());
        master.addProperty("CD_BILL", mEtBill.getCDS().getCode());
        master.addProperty("DS_BILL", mEtBill.getCDS().getDisplay());
        master.addProperty("DS_ZONE", mEtZone.getText());
        master.addProperty("DT_ORDER", DT_ORDER);
        master.addProperty("CD_ORDER", CD_ORDER);
        master.addProperty("TP_INVENTORY", TP_INVENTORY);
        master.addProperty("DS_ORDER", mEtOrder.getText());
        master.addProperty("DS_REMARK", DS_REMARK);
        master.addProperty("DT_START", DT_START);
        master.addProperty("DT_END", DT_END);
        master.addProperty("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid);
        // The date is disabled either by lockWorkingState or by a transferred bill. Saving its
        // enabled state as YN_TRANS makes display disable it again on restore.
        master.addProperty("YN_TRANS", !mDvBill.isEnabled());

        to.add("RESTORE_MASTER", master);
        to.add("RESTORE_DETAIL", mProductList.toJsonArray());
        to.add("RESTORE_ETC", mOrderTargetProductList.toJsonArray());

        return true;
    }

    @Override
    protected void restoreState(JsonObject from) {
        mProductList.initialize(ProductList.fromJsonArray(from.getAsJsonArray("RESTORE_DETAIL"), Info_Qt_Stock.class));
        mOrderTargetProductList.initialize(ProductList.fromJsonArray(from.getAsJsonArray("RESTORE_ETC"), Info_Null.class));

        display(from.getAsJsonObject("RESTORE_MASTER"));
        mListView.reDraw();

        lockWorkingState();
    }

    @Override
    public void onScannerBarcode(String data) {
        // Only product barcodes are accepted. Any other data gives a fail sound and a prompt to
        // scan a product.
        BarcodeSpec barcodeSpec = BarcodeSpec.parse(data, BarcodeSpec.PRODUCT);

        if (barcodeSpec == null) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, R.string.msg_plz_scan_product);
        } else switch (barcodeSpec) {
            case PRODUCT:
                if(mRgType.getCheckedId() == R.id.rb_type_order && mEtOrder.getText().isEmpty()) {
                    UsToast.show(root, R.string.msg_input_order);
                } else if (mEtBill.isEditEnabled()) {
                    UsToast.show(root, R.string.msg_input_waybill);
                } else {
                    UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product>() {
                        @Override
                        public Product doInBackground() throws UsRetrofit.ResponseException {
                            // The add goes through the Validater, so an order-mode miss returns
                            // null and plays the fail sound. The barcode field is cleared in
                            // either case.
                            return mProductList.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, data);
                        }

                        @Override
                        protected void onPostExecute(Product product) {
                            ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                            mEtBarcode.setText("");

                            if (product != null) {
                                // Scanned products may have no stock record yet. An empty one is
                                // attached so displayProduct and the stock check have an object to
                                // read.
                                if (product.INFO == null)
                                    product.INFO = new Info_Qt_Stock();

                                mListView.displayObject(product);
                                mListView.setSelectedAndSmoothScrollTo(row ->
                                    Objects.equals(product.get(Product.Field.PRODUCT_CODE), row.getTag()));

                                lockWorkingState();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public boolean onScannerRfidcode(String data) {
        // Stops the scanner and rejects RFID reads on this screen. Returning false tells the
        // caller the tag was not taken.
        ScannerHelper.Stop();

        UsToast.show(root, R.string.msg_rfid_cant_use_at_barcode_work);

        return false;
    }

    @Override
    public String getBusinessName() {
        return null;
    }

    @Override
    public int getWorkNameRes() {
        return R.string.sub_title_shp_inventory;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {}

    @Override
    public JsonObject getTransStatus(String dtFrom, String dtTo) {
        return StaticQueryService.SHP_INVENTORY.getTransStatus(dtFrom, dtTo).execute();
    }

    @Override
    public boolean isCanNotTransSendedWork() {
        return false;
    }

    @Override
    public boolean useFoldingDet() {
        return false;
    }

    @Override
    public JsonArray getTransList(String dtFrom, String dtTo, Boolean ynTrans) {
        return StaticQueryService.SHP_INVENTORY.getTransList(dtFrom, dtTo, ynTrans).execute();
    }

    @Override
    public SelectExecuter.RetArray getWorkDetail(String dt, String cd) {
        return StaticQueryService.SHP_INVENTORY.getWorkDetail(dt, cd);
    }

    @Override
    public Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> onTrans(List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> trans) {
        return Rest.USUNG_EX.shop_trans_inventory(trans);
    }

    @Override
    public DeleteExecuter delete(String dt, String cd) {
        return StaticQueryService.SHP_INVENTORY.delete(dt, cd);
    }

    /**
     * The tp argument is ignored. Only the order date and code decide whether the order is
     * in use.
     */
    @Override
    public boolean isUsingOrder(String dt, String cd, String tp) {
        return StaticQueryService.SHP_INVENTORY.isUsingOrder(dt, cd).execute();
    }

    @Override
    public DeleteExecuter deleteOrder(String dt, String cd, String tp) {
        return StaticQueryService.SHP_INVENTORY.deleteOrder(dt, cd);
    }

    @Override
    public UpdateExecuter updateTrans(boolean isTrans, String dtTrans, String dsTrans, String dtBill, String cdBill, String tp) {
        return StaticQueryService.SHP_INVENTORY.updateTrans(isTrans, dtTrans, dsTrans, dtBill, cdBill, tp);
    }

    @Override
    public void onFoldingMst(boolean isFold) {
        mClMst.setVisibility(isFold ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTransAdditionalInitialize(Context context, UsListAdapter adapter) {
        // Adds a zone column to the transfer list. onAdditionalInfo reads this cell back into each
        // detail's TEMP0.
        adapter.addHeader(Header.DS_ZONE);
    }

    @Override
    public void onTransAdditionalNewDisplay(Row row, JsonElement source) {
        row.cell(Header.DS_ZONE).setText(Rest.getString(source, "DS_ZONE"));
    }

    @Override
    public void onAdditionalInfo(Info_Sub_Product detail, Row row) {
        // TP_SUB comes from the row's TP column, and TEMP0 from the zone column added in
        // onTransAdditionalInitialize.
        detail.TEMP0 = row.cell(Header.DS_ZONE).getText();
        detail.TP_SUB = row.cell(Header.TP).getText();
    }

    /**
     * Freezes work mode, type and date once counting has started. The bill and order fields stay
     * usable, and only onCustomerDepartChanged enables these controls again.
     */
    private void lockWorkingState() {
        mRgWork.setEnabled(false);
        mRgType.setEnabled(false);
        mDvBill.setEnabled(false);
    }
}
