/*
 * Registers shop returns: the user picks a return type, optionally an order, enters or scans a
 * return box number, and then scans product barcodes whose quantities build up in mProductList and
 * show in the list view. While the order field is visible, a scanned product is accepted only if
 * it matches an entry in mOrderTargetProductList by style, color and size, where "*" stands for
 * any color or any size. Saving replaces any earlier rows for the same box number in the local
 * return tables created in onCreateTable, and refuses a box that was already transmitted. Looking
 * up a saved box or order reloads its master and detail rows into the form and locks the work mode
 * and type through lockWorkingState, and saveState and restoreState carry the same data across a
 * fragment restore. The order fields DT_ORDER, CD_ORDER, DS_REMARK, DT_START and DT_END are filled
 * by display, read by save, saveState and delete, and reset by the two clear routines.
 */
package com.ixmenex.k2korea.form;

import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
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
import com.ixmenex.common.dialog.AbstListenDialog;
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
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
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

/**
 * The OrderWork methods of this class hand their work straight to
 * StaticQueryService.SHP_RETURN_REGIST, or to Rest.USUNG_EX for transmission, so the screen logic
 * stays in the button and scanner handlers below.
 */
public class Form_Shp_ReturnRegist extends AbstRestoreableSubMenuFragment implements OrderWork, MenuActivity.OnFoldingListener {

    /**
     * Order context of the loaded work. It is set only from a master object in display and reset
     * to null by the clear routines. save writes it to the master row only while the order field
     * is visible.
     */
    String DT_ORDER, CD_ORDER, DS_REMARK, DT_START, DT_END;

    /**
     * mSpnRead is hidden when the view is built, but the clear routines still enable it.
     */
    UsSpinner mSpnType, mSpnRead;
    UsEditText mEtOrder, mEtBill, mEtBarcode;
    UsRadioGroup mRgWork;
    UsDateView mDvBill;
    UsListView mListView;
    UsCountView mCountView;

    ConstraintLayout mClMst;

    /**
     * Allowed style/color/size entries of the selected order, filled from the order detail in
     * searchBill or from RESTORE_ETC, and written back as order rows by save.
     */
    ProductList<Info_Null> mOrderTargetProductList = new ProductList<>();
    /**
     * Acceptance filter for scanned products. With the order field hidden, every product passes.
     * With it shown, a product passes if some order entry has the same style and either color "*",
     * or the same color with size "*" or the same size. For example, entry (A, BLK, *) accepts
     * A/BLK/95 but rejects A/WHT/95. If the order list is empty, every product is rejected.
     */
    ProductList<Info_Qt_Stock> mProductList = new ProductList<>(
            (list, type, product, isContinousRead) -> {
                if (mEtOrder.getVisibility() == View.VISIBLE) {
                    for (Product<Info_Null> p : mOrderTargetProductList) {
                        if (p.style.equals(product.style)) {
                            // A "*" color accepts the style in any color and any size, without
                            // checking size.
                            if (p.color.equals("*")) return true;
                            if (p.color.equals(product.color)) {
                                // equalsAny is true when the entry size is the "*" wildcard or
                                // equals the scanned size.
                                if (StringUtils.equalsAny(p.size, "*", product.size)) return true;
                            }
                        }
                    }
                    // During continuous reading the rejection is silent, so repeated reads do not
                    // stack up toasts, but the product is still refused.
                    if (!isContinousRead) UsToast.show(root, R.string.msg_is_not_order_product, product.get(Product.Field.PRODUCT_CODE));
                    return false;
                }
                return true;
            }
    );

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // One master row per company, department, shop, bill date and bill code. YN_TRANS starts
        // as 'N' until updateTrans marks the row as transmitted.
        db.execSQL("CREATE TABLE IF NOT EXISTS SHP_RETURN_MST (" +
                " CD_COMPANY 		TEXT, " +
                " CD_DEPART 		TEXT, " +
                " CD_SHOP 		TEXT, " +
                " DT_BILL 		TEXT, " +
                " CD_BILL 		TEXT, " +
                " DT_ORDER 		TEXT, " +
                " CD_ORDER 		TEXT, " +
                " TP_RETURN		TEXT, " +
                " DS_ORDER 		TEXT, " +
                " DS_REMARK		TEXT, " +
                " DT_START 		TEXT, " +
                " DT_END	 		TEXT, " +
                " YN_RFID 		TEXT, " +
                " YN_TRANS		TEXT DEFAULT 'N', " +
                " DS_TRANS 		TEXT, " +
                " DT_TRANS 		TEXT, " +
                "   CONSTRAINT SHP_RETURN_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_SHOP, DT_BILL, CD_BILL )" +
                ")");
        // The two indexes match the two lookup paths, by bill and by order, and both include
        // TP_RETURN.
        db.execSQL(
                "   CREATE INDEX IF NOT EXISTS IDX_SHP_RETURN_MST_01 ON SHP_RETURN_MST" +
                        " (CD_COMPANY, CD_DEPART, CD_SHOP, DT_BILL, CD_BILL, TP_RETURN);");
        db.execSQL(
                "   CREATE INDEX IF NOT EXISTS IDX_SHP_RETURN_MST_02 ON SHP_RETURN_MST" +
                        " (CD_COMPANY, CD_DEPART, CD_SHOP, DT_ORDER, CD_ORDER, TP_RETURN)");
        // Detail rows are keyed down to style, color and size, so a bill and return type hold at
        // most one row per SKU. CD_UID stores the product's first code.
        db.execSQL("CREATE TABLE IF NOT EXISTS SHP_RETURN_DET (" +
                " CD_COMPANY 		TEXT, " +
                " CD_DEPART 		TEXT, " +
                " CD_SHOP 		TEXT, " +
                " DT_BILL 		TEXT, " +
                " CD_BILL 		TEXT, " +
                " TP_RETURN		TEXT, " +
                " CD_STYLE 		TEXT, " +
                " CD_COLOR 		TEXT, " +
                " CD_SIZE 		TEXT, " +
                " CD_UID 			TEXT, " +
                " QTY				NUMERIC, " +
                "   CONSTRAINT SHP_RETURN_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_SHOP, " +
                "DT_BILL, CD_BILL, TP_RETURN, CD_STYLE, CD_COLOR, CD_SIZE )" +
                ")");
        // Order target entries, keyed per order and return type. save rewrites them whole each
        // time.
        db.execSQL("CREATE TABLE IF NOT EXISTS SHP_RETURN_ORDER (" +
                " CD_COMPANY 		TEXT, " +
                " CD_DEPART 		TEXT, " +
                " CD_SHOP 		TEXT, " +
                " DT_ORDER 		TEXT, " +
                " CD_ORDER 		TEXT, " +
                " TP_RETURN		TEXT, " +
                " CD_STYLE 		TEXT, " +
                " CD_COLOR 		TEXT, " +
                " CD_SIZE 		TEXT, " +
                "   CONSTRAINT SHP_RETURN_ORDER PRIMARY KEY " +
                "( CD_COMPANY, CD_DEPART, CD_SHOP, DT_ORDER, CD_ORDER, TP_RETURN, CD_STYLE, CD_COLOR, CD_SIZE)" +
                ")");
    }

    @Override
    public JsonObject getTransStatus(String dtFrom, String dtTo) {
        return StaticQueryService.SHP_RETURN_REGIST.getTransStatus(dtFrom, dtTo).execute();
    }

    @Override
    public JsonArray getTransList(String dtFrom, String dtTo, Boolean ynTrans) {
        return StaticQueryService.SHP_RETURN_REGIST.getTransList(dtFrom, dtTo, ynTrans).execute();
    }

    @Override
    public void onAdditionalInfo(Info_Sub_Product resultInfo, Row row) {
        // The return type shown in the row's TP cell is copied into the sub-product info sent to
        // the server.
        resultInfo.TP_SUB = row.cell(Header.TP).getText();
    }

    @Override
    public SelectExecuter.RetArray getWorkDetail(String DT_BILL, String CD_BILL) {
        return StaticQueryService.SHP_RETURN_REGIST.getWorkDetail(DT_BILL, CD_BILL);
    }

    @Override
    public Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> onTrans(List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> sendArray) {
        // Transmission goes to the remote return service. The local tables are only updated
        // through updateTrans.
        return Rest.USUNG_EX.shop_trans_return(sendArray);
    }

    @Override
    public boolean isUsingOrder(String orderDate, String orderCode, String returnType) {
        // booleanValue unboxes the query result, so the query result must be a Boolean for this to
        // return.
        return StaticQueryService.SHP_RETURN_REGIST.isUsingOrder(orderDate, orderCode, returnType).execute().booleanValue();
    }

    @Override
    public DeleteExecuter delete(String DT_BILL, String CD_BILL) {
        // Deletion is by bill code alone. The bill date argument is not passed on.
        return StaticQueryService.SHP_RETURN_REGIST.delete(CD_BILL);
    }

    @Override
    public DeleteExecuter deleteOrder(String orderDate, String orderCode, String returnType) {
        return StaticQueryService.SHP_RETURN_REGIST.deleteOrder(orderDate, orderCode, returnType);
    }

    @Override
    public UpdateExecuter updateTrans(boolean yn, String DT_TRANS, String DS_TRANS, String DT_BILL, String CD_BILL, String TP_RETURN) {
        return StaticQueryService.SHP_RETURN_REGIST.updateTrans(yn, DT_TRANS, DS_TRANS, DT_BILL, CD_BILL, TP_RETURN);
    }

    @Override
    public void onFoldingMst(boolean isFold) {
        // Folding hides the whole master header block, leaving more room for the list.
        mClMst.setVisibility(isFold ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        // The scanner gets this form's menu option and the project's default barcode filter.
        // Continuous reading with only new tags is then switched on.
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    /**
     * 폼의 레이아웃을 반환함
     */
    @Override
    public View getContentView(LayoutInflater inflater) {
        // The stock check fills stock quantities for the products currently in the list.
        setBtnTitle(R.id.submenu_btn1, R.string.btn_check_stock, view -> UsCommon.getStock(root, mListView, mProductList));
        // Clearing asks for confirmation only when scanned quantities exist. Either way it resets
        // the date to today and does the full reset, which also drops the order.
        setBtnTitle(R.id.submenu_btn2, R.string.btn_clear, view -> {
            if (mProductList.sizeOfQty() != 0) {
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
                            mDvBill.setToday();
                            onCustomerDepartChanged();
                        }).setMsg(R.string.msg_confirm_clear)
                        .setNegativeButton()
                        .show();
            } else {
                mDvBill.setToday();
                onCustomerDepartChanged();
            }
        });
        // An empty work is refused before starting the background save.
        setBtnTitle(R.id.submenu_btn3, R.string.btn_save, view -> {
            if (mProductList.sizeOfQty() == 0) {
                UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
                return;
            }
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws UsRetrofit.ResponseException {
                    // save runs off the UI thread because it issues several blocking database
                    // executes in sequence.
                    return save();
                }

                @Override
                protected void onPostExecute(Boolean ok) {
                    // A null or false result, such as a refused transmitted box, leaves the form
                    // unchanged. Success clears the products but keeps the order if its field is
                    // visible.
                    if (ok != null && ok) {
                        UsToast.show(root, R.string.msg_save_success);
                        clearWithoutOrder();
                    }
                }
            });
        });
        // Delete needs scanned quantities on screen, but the actual deletion targets the saved
        // rows of the box number in the field.
        setBtnTitle(R.id.submenu_btn4, R.string.btn_delete, view -> {
            if (mProductList.sizeOfQty() == 0) {
                UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
                return;
            }
            delete();
        });
        setBtnTitle(R.id.submenu_btn5, R.string.btn_close, view -> {
            Form_Shp_ReturnRegist fragment = this;
            // The close confirmation receives save as its save action, so closing can store the
            // work first.
            UsStaticDlg.showConfirmClose(root, mProductList, () -> fragment.save());
        });
        // The view is inflated without a parent and is not attached; the base fragment places it.
        View content = inflater.inflate(R.layout.form_shp_return_regist, null, false);

        mClMst = content.findViewById(R.id.form_mst);
        mSpnType = content.findViewById(R.id.spn_type);
        mSpnRead = content.findViewById(R.id.spn_read);
        mSpnRead.setVisibility(View.INVISIBLE);
        mEtOrder = content.findViewById(R.id.et_order);
        mRgWork = content.findViewById(R.id.rg_work);
        mDvBill = content.findViewById(R.id.dt_work);
        mEtBill = content.findViewById(R.id.et_waybill);
        mEtBarcode = content.findViewById(R.id.et_barcode);
        mListView = content.findViewById(R.id.listView);
        mCountView = content.findViewById(R.id.countView);

        // Typing barcodes is possible only in barcode work mode. Selecting RFID mode disables the
        // field.
        mRgWork.setOnCheckedChangeListener((group, checkedId) -> mEtBarcode.setEnabled(checkedId == R.id.rb_work_barcode));
        mEtBill.setAllCaps(true);
        mEtBill.setInputType(InputType.TYPE_CLASS_NUMBER);
        setScannerStatusView(mCountView);
        // Pressing Enter in the barcode field takes the same path as a hardware scan.
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);
        // A product search needs a valid return box number in the box field first. A chosen
        // product forces barcode mode and locks the work state, as a scan would.
        mEtBarcode.setOnButtonClickListener(view -> {
            if (!BarcodeSpec.BOX_NUMBER_RETURN.is(mEtBill.getText())) {
                BarcodeSpec.BOX_NUMBER_RETURN.showErrorToast(root, mEtBill.getText());
                return;
            }
            UsStaticDlg.searchBarcode(root, mListView, Product.Field.PRODUCT_CODE, mProductList,
                    () -> {
                        mRgWork.check(R.id.rb_work_barcode);
                        lockWorkingState();
                    });
        });
        // The typed box number is handled like a scanned one, and the field is cleared at once.
        // Because the lookup finishes later, searchBill sees an empty box field and can take the
        // typed value as a new box number when no master is found.
        mEtBill.setOnKeyEnterDownListener(CD_BILL -> {
            onScannerBarcode(CD_BILL);
            mEtBill.setText("");
        });
        mEtOrder.setOnButtonClickListener(view -> {
            // Order search depends on the return types loaded into mSpnType; an empty spinner
            // means the work data has not been downloaded.
            if (mSpnType.size() == 0) {
                UsToast.show(root, R.string.msg_plz_download_becuase_work_data_is_empty);
                return;
            }
            UsStaticDlg.searchBills(
                    root,
                    R.string.dlg_title_search_order,
                    R.string.common_ds_order,
                    new UsStaticDlg.OnSearchBillListener() {
                        @Override
                        public void onInitialize(UsDlgListView content, UsListAdapter adapter) {
                            // The order date, code and type columns are hidden but carry the keys
                            // read back in onPositiveBtnClick.
                            adapter.addHeader(Header.DT_ORDER, Properties.build().setVisible(false))
                                    .addHeader(Header.CD_ORDER, Properties.build().setVisible(false))
                                    .addHeader(Header.TP, Properties.build().setVisible(false))
                                    .addHeader(Header.TEMP0, Properties.build(R.string.common_ds_order, 200).setGravity(Gravity.START))
                                    .addHeader(Header.TEMP1, Properties.build(R.string.common_product_info, 300).setGravity(Gravity.START));
                        }

                        @Override
                        public JsonArray onSearchButtonClick(String strDateFrom, String strDateTo, String strSearch, String selectedStrSpn) {
                            // Orders are searched by the search text and the selected return type
                            // only; the dialog's date range is not used.
                            return StaticQueryService.SHP_RETURN_REGIST.getOrderList(strSearch, mSpnType.getSelectedCDS().getCode()).execute();
                        }

                        @Override
                        public void onDrawRow(Row row, JsonObject obj) {
                            row.cell(Header.DT_ORDER).setText(Rest.getString(obj, "DT_ORDER"));
                            row.cell(Header.CD_ORDER).setText(Rest.getString(obj, "CD_ORDER"));
                            row.cell(Header.TP).setText(Rest.getString(obj, "TP_RETURN"));
                            row.cell(Header.TEMP0).setText(Rest.getString(obj, "DS_ORDER"));
                            int qty = Rest.getInt(obj, "QT_STYLE");
                            String style = Rest.getString(obj, "DS_STYLE");
                            // With QT_STYLE 0 the cell shows just the style. With QT_STYLE 3 it
                            // uses the "style and others" text with the style and 3.
                            row.cell(Header.TEMP1).setText(qty == 0 ? getString(R.string.msg_single, style)
                                    : getString(R.string.msg_single_and_others3, style, qty));
                        }

                        @Override
                        public void onPositiveBtnClick(Row selectedRow) {
                            // The order description from TEMP0 is passed along as the label used
                            // in confirmation and not-found messages.
                            confirmSearchOrder(selectedRow.cell(Header.DT_ORDER).getText(), selectedRow.cell(Header.CD_ORDER).getText(),
                                    selectedRow.cell(Header.TP).getText(), selectedRow.cell(Header.TEMP0).getText());
                        }
                    });
        });
        mEtBill.setOnButtonClickListener(view -> {
            // This dialog lists inspected return masters in the chosen date range, each with its
            // type, quantity and order summary.
            UsStaticDlg.searchBills(
                    root,
                    R.string.dlg_title_insp_box,
                    R.string.common_no_waybill_num,
                    R.string.common_dt_return,
                    new UsStaticDlg.OnSearchBillListener() {
                        @Override
                        public void onInitialize(UsDlgListView content, UsListAdapter adapter) {
                            // The return date column is shown through the YYYY_MM_DD_E replace
                            // listener rather than as the raw stored text.
                            adapter.addHeader(Header.DT_BILL, TextProperties.build(R.string.header_dt_return, 105).setReplace(new TextProperties.OnReplaceListener.YYYY_MM_DD_E()))
                                    .addHeader(Header.TP)
                                    .addHeader(Header.QT)
                                    .addHeader(Header.CD_WAYBILL)
                                    .addHeader(Header.TEMP0, Properties.build(R.string.common_ds_order, 200).setGravity(Gravity.START))
                                    .addHeader(Header.TEMP1, Properties.build(R.string.common_product_info, 300).setGravity(Gravity.START));
                        }

                        @Override
                        public JsonArray onSearchButtonClick(String strDateFrom, String strDateTo, String strSearch, String selectedStrSpn) {
                            return StaticQueryService.SHP_RETURN_REGIST.getInspectedMasterList(strDateFrom, strDateTo, strSearch).execute();
                        }

                        @Override
                        public void onDrawRow(Row row, JsonObject obj) {
                            row.cell(Header.TP).setText(Rest.getString(obj, "TP"));
                            row.cell(Header.DT_BILL).setText(Rest.getString(obj, "DT_BILL"));
                            row.cell(Header.CD_WAYBILL).setText(Rest.getString(obj, "CD_BILL"));
                            row.cell(Header.TEMP0).setText(Rest.getString(obj, "DS_ORDER"));
                            int qty = Rest.getInt(obj, "QT_STYLE");
                            String style = Rest.getString(obj, "DS_STYLE");
                            row.cell(Header.TEMP1).setText(qty == 0 ? getString(R.string.msg_single, style)
                                    : getString(R.string.msg_single_and_others3, style, qty));
                            row.cell(Header.QT).setIntText(Rest.getInt(obj, "QTY"));
                        }

                        @Override
                        public void onPositiveBtnClick(Row selectedRow) {
                            // Choosing a box behaves like scanning its number, including the
                            // confirmation when unsaved quantities exist.
                            String CD_BILL = selectedRow.cell(Header.CD_WAYBILL).getText();
                            confirmSearchBoxNumer(CD_BILL);
                        }
                    });
        });
        // The product list view draws from mProductList and shares its counts with mCountView.
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Qt_Stock>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(Header.NO_LINE)
                        .addHeader(Header.CD_PROD)
                        .addHeader(Header.QT_STOCK)
                        .addHeader(Header.QT, R.string.header_qt_return)
                        .addHeader(Header.DS_BARCODE)
                        .setOnRowLongClickListener(row -> {
                            // In RFID mode the long press is not handled, so rows cannot be edited
                            // by hand.
                            if (mRgWork.getCheckedId() == R.id.rb_work_rfid) return false;
                            // Only the QT column is editable in the row edit dialog.
                            UsStaticDlg.modifyRow(root, mProductList, Product.Field.PRODUCT_CODE, mListView, row,
                                    null, Header.QT);
                            return true;
                        })
                        .isHaveFooter(true)
                        .isSelectRow(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_Qt_Stock> product) {
                // Rows are found by the product code stored as the row tag. A new row gets its
                // fixed cells once, and later calls only refresh the quantity.
                final String productCode = product.get(Product.Field.PRODUCT_CODE);
                Row row = adapter.row(productCode);
                if (row == null) {
                    row = adapter.newRow();
                    row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    // A product without INFO shows an empty stock cell.
                    row.cell(Header.QT_STOCK).setIntText(product.INFO != null ? product.INFO.QTY : null);
                    // The first code of the product is the one shown, and the same one save stores
                    // as CD_UID.
                    row.cell(Header.DS_BARCODE).setText(product.getCodes().get(0));
                    row.setTag(productCode);
                }
                row.cell(Header.QT).setIntText(product.qty);
            }
        });
        // Return types are loaded in the background when the view is built.
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
            @Override
            public JsonArray doInBackground() throws UsRetrofit.ResponseException {
                return StaticQueryService.SHP_RETURN_REGIST.getReturnTypes().execute();
            }

            @Override
            protected void onPostExecute(JsonArray array) {
                // With no types, the spinner stays empty, which later blocks the order search.
                if (array == null || array.size() == 0) {
                    UsToast.show(root, R.string.msg_plz_download_becuase_work_data_is_empty);
                    return;
                }
                for (JsonElement type : array) {
                    CDS item = new CDS(Rest.getString(type, "CD_CODE"), Rest.getString(type, "DS_CODE"));
                    mSpnType.add(item);
                    // For a type flagged by DS_REMARK1, the spinner listener hides the order field
                    // whenever that type's code is selected, and shows it for any other code.
                    if (Rest.getBool(type, "DS_REMARK1")) {
                        mSpnType.setOnSpinnerListener(selectedCDS ->
                                mEtOrder.setVisibility(selectedCDS.getCode().equals(item.getCode()) ? View.GONE : View.VISIBLE));
                    }
                }
                // The first return type is selected once the spinner is filled.
                mSpnType.set(0);
            }
        });
        return content;
    }

    /**
     * Shows the order target products in a simple list dialog. It does nothing when no order is
     * loaded.
     */
    private void showOrderTargetList(View view) {
        if (mOrderTargetProductList.size() == 0) return;
        UsDlgListView.build(root, (dialog, content) -> {
            content.setAdapter(adapter -> adapter.addHeader(Header.CD_PROD));
            for (Product<Info_Null> product : mOrderTargetProductList) {
                content.newRow().cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
            }
        }).show();
    }

    /**
     * 작업 정보를 초기화 함
     * - 주문 입력란이 보이는 경우 주문 정보는 유지함
     */
    final void clearWithoutOrder() {
        // Re-enables the controls that lockWorkingState and display disable, so a new box can be
        // started.
        mRgWork.setEnabled(true);
        mDvBill.setEnabled(true);
        mSpnRead.setEnabled(true);
        mSpnType.setEnabled(true);
        mEtBill.setText("");
        mCountView.clear();
        mProductList.clear();
        mListView.reDraw();
        // Order context survives only while the order field is shown, so several boxes can be
        // registered against one order in a row.
        if (mEtOrder.getVisibility() != View.VISIBLE) {
            mOrderTargetProductList.clear();
            mEtOrder.setText("");
            DT_ORDER = CD_ORDER = DS_REMARK = DT_START = DT_END = null;
        }
    }

    /**
     * 부서(거래처)가 변경되면 다시 초기화 함
     */
    @Override
    protected void onCustomerDepartChanged() {
        // Full reset. Unlike clearWithoutOrder, it always drops the order context. The date is
        // left as it is.
        mRgWork.setEnabled(true);
        mDvBill.setEnabled(true);
        mSpnRead.setEnabled(true);
        mSpnType.setEnabled(true);
        mEtBill.setText("");
        mCountView.clear();
        mProductList.clear();
        mListView.reDraw();
        mOrderTargetProductList.clear();
        mEtOrder.setText("");
        DT_ORDER = CD_ORDER = DS_REMARK = DT_START = DT_END = null;
    }

    private void delete() {
        // 이미 저장된 작업정보를 삭제한다.
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws UsRetrofit.ResponseException {
                // Existence is checked against the box number currently in the field, not the
                // scanned list.
                return StaticQueryService.SHP_RETURN_REGIST.existSavedMaster(mEtBill.getText()).execute();
            }

            @Override
            protected void onPostExecute(Boolean exist) {
                // A null result means the background check did not complete, so nothing is shown.
                if (exist == null) return;
                if (exist) {
                    UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                        @Override
                        public Boolean doInBackground() throws UsRetrofit.ResponseException {
                            String waybill = mEtBill.getText();
                            // Deletion runs by box number only, as in the delete override above.
                            StaticQueryService.SHP_RETURN_REGIST.delete(waybill).execute();
                            // Order target rows are deleted only while the order field is visible
                            // and isUsingOrder reports that the order and type are no longer used.
                            // By then the box's own rows are already removed.
                            if (mEtOrder.getVisibility() == View.VISIBLE && !isUsingOrder(DT_ORDER, CD_ORDER, mSpnType.getSelectedCDS().getCode())) {
                                StaticQueryService.SHP_RETURN_REGIST.deleteOrder(DT_ORDER, CD_ORDER, mSpnType.getSelectedCDS().getCode()).execute();
                            }
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean ok) {
                            if (ok == null || !ok) return;
                            UsToast.show(root, R.string.msg_deleted);
                            // After deleting, the form is fully reset, order included.
                            onCustomerDepartChanged();
                        }
                    })).setMsg(R.string.msg_confirm_delete)
                            .setNegativeButton()
                            .show();
                    return;
                }
                // A box with no saved master cannot be deleted, so only a message is shown.
                UsToast.show(root, R.string.msg_not_saved_work);
            }
        });
    }

    /**
     * Stores the current work and returns true, or false when the box was already transmitted. It
     * issues blocking database calls, so callers run it off the UI thread.
     */
    final boolean save() {
        String DT_BILL = mDvBill.getDateText();
        String CD_BILL = mEtBill.getText();
        String returnType = mSpnType.getSelectedCDS().getCode();

        // A transmitted box is never overwritten; the caller sees false and keeps the screen as
        // is.
        if (StaticQueryService.SHP_RETURN_REGIST.existTransedMaster(CD_BILL).execute()) {
            UsToast.show(root, R.string.msg_can_not_save_transed_work);
            return false;
        }

        // Removing the box's earlier rows first makes each save a full replacement, so re-saving
        // the same box number never duplicates rows.
        StaticQueryService.SHP_RETURN_REGIST.delete(CD_BILL).execute();
        // 마스터 작업정보 추가
        StaticQueryService.SHP_RETURN_REGIST.insertMaster(executer -> {
            InsertExecuter.InsertRow insert = executer.newRow()
                    .add("DT_BILL", DT_BILL)
                    .add("CD_BILL", CD_BILL)
                    .add("TP_RETURN", returnType)
                    .add("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid);
            // Order columns are filled only while the order field is visible; otherwise they are
            // left unset in the master row.
            if (mEtOrder.getVisibility() == View.VISIBLE) {
                insert.add("DT_ORDER", DT_ORDER)
                        .add("CD_ORDER", CD_ORDER)
                        .add("DS_ORDER", mEtOrder.getText())
                        .add("DS_REMARK", DS_REMARK)
                        .add("DT_START", DT_START)
                        .add("DT_END", DT_END);
            }
            insert.insert();
        }).execute();
        // 상세 작업정보 추가
        StaticQueryService.SHP_RETURN_REGIST.insertDetail(executer -> {
            // Detail rows are written only in barcode mode. An RFID-mode save stores just the
            // master row.
            if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                for (Product<Info_Qt_Stock> product : mProductList) {
                    executer.newRow()
                            .add("DT_BILL", DT_BILL)
                            .add("CD_BILL", CD_BILL)
                            .add("TP_RETURN", returnType)
                            .add("CD_STYLE", product.style)
                            .add("CD_COLOR", product.color)
                            .add("CD_SIZE", product.size)
                            .add("CD_UID", product.getCodes().get(0))
                            .add("QTY", product.qty)
                            .insert();
                }
            }
        }).execute();
        if (mEtOrder.getVisibility() == View.VISIBLE) {
            // Order target rows are replaced as a whole for this order and return type, so entries
            // removed from the list do not linger.
            StaticQueryService.SHP_RETURN_REGIST.deleteOrder(DT_ORDER, CD_ORDER, returnType).execute();
            StaticQueryService.SHP_RETURN_REGIST.insertOrder(executer -> {
                for (Product<Info_Null> product : mOrderTargetProductList) {
                    executer.newRow()
                            .add("DT_ORDER", DT_ORDER)
                            .add("CD_ORDER", CD_ORDER)
                            .add("TP_RETURN", returnType)
                            .add("CD_STYLE", product.style)
                            .add("CD_COLOR", product.color)
                            .add("CD_SIZE", product.size)
                            .insert();
                }
            }).execute();
        }
        return true;
    }

    /**
     * Loads a saved box by number. If unsaved quantities are on screen, the user must confirm
     * first, since loading resets the form.
     */
    final void confirmSearchBoxNumer(String CD_BILL) {
        if (mProductList.sizeOfQty() > 0) {
            UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> searchBill(R.string.msg_not_found_waybill, CD_BILL, () -> StaticQueryService.SHP_RETURN_REGIST.getMasterByBill(CD_BILL).execute()))
                    .setMsg(R.string.msg_working_data_exist_confirm_search_waybill, CD_BILL)
                    .setNegativeButton()
                    .show();
        } else {
            searchBill(R.string.msg_not_found_waybill, CD_BILL, () -> StaticQueryService.SHP_RETURN_REGIST.getMasterByBill(CD_BILL).execute());
        }
    }

    /**
     * Loads a saved work by order date, code and return type, with the same confirmation rule as
     * the box lookup.
     */
    final void confirmSearchOrder(String orderDate, String orderCode, String returnType, String dsOrder) {
        if (mProductList.sizeOfQty() > 0) {
            UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> searchBill(R.string.msg_not_found_order, dsOrder,
                    () -> StaticQueryService.SHP_RETURN_REGIST.getMasterByOrder(orderDate, orderCode, returnType).execute()))
                    .setMsg(R.string.msg_working_data_exist_confirm_search_order, dsOrder)
                    .setNegativeButton()
                    .show();
        } else {
            searchBill(R.string.msg_not_found_order, dsOrder,
                    () -> StaticQueryService.SHP_RETURN_REGIST.getMasterByOrder(orderDate, orderCode, returnType).execute());
        }
    }

    /**
     * Runs the given master lookup in the background, then loads the work detail and order detail
     * it points to. The results are kept in the callback's fields so onPostExecute can apply them
     * on the UI thread.
     */
    private void searchBill(int notFoundRes, String billField, OnSearchMasterListener listener) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            JsonObject master;
            JsonArray workDetail, orderDetail;

            @Override
            public Boolean doInBackground() throws UsRetrofit.ResponseException {
                master = listener.searchMaster();
                // No master found returns false, which leads to the new-box or not-found handling
                // below.
                if (master == null) return false;
                String DT_BILL = Rest.getString(master, "DT_BILL");
                String CD_BILL = Rest.getString(master, "CD_BILL");
                String DT_ORDER = Rest.getString(master, "DT_ORDER");
                String CD_ORDER = Rest.getString(master, "CD_ORDER");
                String TP_RETURN = Rest.getString(master, "TP_RETURN");

                // Work detail needs both bill keys and order detail needs all three order keys, so
                // a master that has only an order yields no scanned products.
                if (!StringUtils.isEmpty(DT_BILL) && !StringUtils.isEmpty(CD_BILL)) {
                    workDetail = StaticQueryService.SHP_RETURN_REGIST.getWorkDetail(DT_BILL, CD_BILL).execute();
                }
                if (!StringUtils.isEmpty(DT_ORDER) && !StringUtils.isEmpty(CD_ORDER) && !StringUtils.isEmpty(TP_RETURN)) {
                    orderDetail = StaticQueryService.SHP_RETURN_REGIST.getOrderDetail(DT_ORDER, CD_ORDER, TP_RETURN).execute();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // A null result means the background step did not finish; the form is left
                // untouched.
                if (ok == null) return;
                if (ok) {
                    // The form is reset before display so the loaded master fully replaces the
                    // current work, order context included.
                    onCustomerDepartChanged();
                    display(master);
                    // This check runs after display has set the radio from YN_RFID, so detail rows
                    // are added only for masters saved in barcode mode.
                    if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                        if (workDetail != null) {
                            for (JsonElement product : workDetail) {
                                Product<Info_Qt_Stock> p = new Product<>(product);
                                p.INFO = new Info_Qt_Stock();
                                // When QTY is absent, the product keeps its default quantity.
                                if (product.getAsJsonObject().has("QTY")) {
                                    p.qty = Rest.getInt(product, "QTY");
                                }
                                // CD_UID becomes the product's code, which is what the list's
                                // barcode column and a later save use.
                                p.addCode(Rest.getString(product, "CD_UID"));
                                mProductList.add(p);
                            }
                        }
                        if (orderDetail != null) {
                            for (JsonElement productJson : orderDetail) {
                                Product<Info_Null> product = new Product<>(productJson);
                                mOrderTargetProductList.add(product);
                            }
                        }
                    }
                    mListView.reDraw();
                    lockWorkingState();
                    // A box with saved detail rows keeps its date locked even if it is not
                    // transmitted.
                    if (workDetail != null && workDetail.size() != 0) {
                        mDvBill.setEnabled(false);
                    }
                    return;
                }
                // An empty box field means the number came from a scan or from Enter, which clears
                // the field first. A number not yet used as a waybill is then taken as a new box;
                // otherwise the already-used message is shown.
                if (mEtBill.getText().isEmpty()) {
                    if (StaticQueryService.SHP_RETURN_REGIST.isUsedWaybill(billField).execute()) {
                        UsToast.show(root, R.string.msg_error_already_used_bill, billField);
                    } else {
                        // While the order field is visible, only the box number is set, so the
                        // loaded order and any scanned products stay in place.
                        if (mEtOrder.getVisibility() == View.VISIBLE) {
                            mEtBill.setText(billField);
                            return;
                        }
                        onCustomerDepartChanged();
                        mEtBill.setText(billField);
                        mDvBill.setEnabled(true);
                    }
                } else {
                    // With a box number already in the field, a failed lookup just reports
                    // notFoundRes with the searched value.
                    UsToast.show(root, notFoundRes, billField);
                }
            }
        });
    }

    /**
     * Copies a master object, saved in the database or restored from state, into the order fields
     * and the header views.
     */
    private void display(JsonObject master) {
        DT_ORDER = Rest.getStringIfNotNull(master, "DT_ORDER");
        CD_ORDER = Rest.getStringIfNotNull(master, "CD_ORDER");

        DS_REMARK = Rest.getStringIfNotNull(master, "DS_REMARK");
        DT_START = Rest.getStringIfNotNull(master, "DT_START");
        DT_END = Rest.getStringIfNotNull(master, "DT_END");
        mSpnType.setBy(CDS.Type.CODE, Rest.getStringIfNotNull(master, "TP_RETURN"));
        // A JSON null leaves the corresponding view with its current value instead of clearing it.
        if (!master.get("DS_ORDER").isJsonNull())
            mEtOrder.setText(Rest.getString(master, "DS_ORDER"));
        if (!master.get("DT_BILL").isJsonNull())
            mDvBill.setDate(Rest.getString(master, "DT_BILL"));
        if (!master.get("CD_BILL").isJsonNull())
            mEtBill.setText(Rest.getString(master, "CD_BILL"));
        if (!master.get("YN_RFID").isJsonNull()) {
            mRgWork.check(Rest.getBool(master, "YN_RFID") ? R.id.rb_work_rfid : R.id.rb_work_barcode);
        }
        // The date stays editable only for an untransmitted master. saveState stores this lock as
        // YN_TRANS, so a restore brings back the same lock, even when the lock came from saved
        // details.
        mDvBill.setEnabled(!Rest.getBool(master, "YN_TRANS"));
    }

    /**
     * 현재 작업상태를 임시로 저장할 때 오버라이드 함
     *
     * @param stateParams 작업정보의 마스터, 디테일정보를 각각 RESTORE_MASTER, RESTORE_DETAIL의 키값으로 JsonArray로 저장한다.
     * @return 작업상태를 임시저장할 경우 true, 임시저장할 데이터가 없는 경우 false를 리턴한다.
     */
    @Override
    protected boolean saveState(JsonObject stateParams) {
        // With no scanned quantity nothing is stored, and false tells the base class there is no
        // state to keep.
        if (mProductList.sizeOfQty() == 0) return false;
        JsonObject master = new JsonObject();
        master.addProperty("DT_BILL", mDvBill.getDateText());
        master.addProperty("CD_BILL", mEtBill.getText());
        master.addProperty("DT_ORDER", DT_ORDER);
        master.addProperty("CD_ORDER", CD_ORDER);
        master.addProperty("DS_ORDER", mEtOrder.getText());
        master.addProperty("DS_REMARK", DS_REMARK);
        master.addProperty("DT_START", DT_START);
        master.addProperty("DT_END", DT_END);
        master.addProperty("TP_RETURN", mSpnType.getSelectedCDS().getCode());
        master.addProperty("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid);
        // YN_TRANS records whether the date field is locked, which display turns back into the
        // same enabled state.
        master.addProperty("YN_TRANS", !mDvBill.isEnabled());

        stateParams.add("RESTORE_MASTER", master);
        stateParams.add("RESTORE_DETAIL", mProductList.toJsonArray());
        // RESTORE_ETC holds the order target list, alongside the master and detail arrays named in
        // the doc comment.
        stateParams.add("RESTORE_ETC", mOrderTargetProductList.toJsonArray());
        return true;
    }

    /**
     * 임시저장된 작업상태를 불러올 때 오버라이드 함
     *
     * @param stateParams RESTORE_MASTER, RESTORE_DETAIL의 키값으로 저장된 JsonArray의 데이터를 리턴한다.
     */
    @Override
    protected void restoreState(JsonObject stateParams) {
        // Both lists are replaced before display applies the master. The form is always locked
        // afterwards, since state is only saved when quantities exist.
        mProductList.initialize(ProductList.fromJsonArray(stateParams.getAsJsonArray("RESTORE_DETAIL"), Info_Qt_Stock.class));
        mOrderTargetProductList.initialize(ProductList.fromJsonArray(stateParams.getAsJsonArray("RESTORE_ETC"), Info_Null.class));
        display(stateParams.getAsJsonObject("RESTORE_MASTER"));
        mListView.reDraw();
        lockWorkingState();
    }

    /*
     * 바코드 스캔 이벤트
     */
    @Override
    public void onScannerBarcode(String text) {
        // Scanned text is classified as a product barcode or a return box number. Anything else
        // fails with a sound and a message.
        BarcodeSpec spec = BarcodeSpec.parse(text, BarcodeSpec.PRODUCT, BarcodeSpec.BOX_NUMBER_RETURN);
        if (spec == null) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, R.string.msg_plz_scan_waybill_or_product);
            return;
        }
        switch (spec) {
            // A box number starts a lookup of that box, with confirmation if unsaved quantities
            // exist.
            case BOX_NUMBER_RETURN:
                ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                confirmSearchBoxNumer(text);
                break;
            case PRODUCT:
                // While the order field is visible, an order must be chosen before products can be
                // scanned.
                if (mEtOrder.getVisibility() == View.VISIBLE && mEtOrder.getText().isEmpty()) {
                    UsToast.show(root, R.string.msg_input_order);
                    break;
                }
                // Products need a valid box number in the box field. The error toast shows the
                // scanned text.
                if (!BarcodeSpec.BOX_NUMBER_RETURN.is(mEtBill.getText())) {
                    BarcodeSpec.BOX_NUMBER_RETURN.showErrorToast(root, text);
                    break;
                } else if (mRgWork.getCheckedId() == R.id.rb_work_rfid) {
                    UsToast.show(root, R.string.msg_rfid_cant_use_at_barcode_work);
                    break;
                }
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product<Info_Qt_Stock>>() {
                    @Override
                    public Product<Info_Qt_Stock> doInBackground() throws UsRetrofit.ResponseException {
                        // The product is resolved and added in the background. A null return is
                        // treated as a failed scan below.
                        return mProductList.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, text);
                    }

                    @Override
                    protected void onPostExecute(Product<Info_Qt_Stock> product) {
                        ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                        mEtBarcode.setText("");
                        if (product != null) {
                            // A missing INFO is replaced with an empty Info_Qt_Stock before the
                            // row is drawn.
                            if (product.INFO == null) product.INFO = new Info_Qt_Stock();
                            mListView.displayObject(product);
                            // The list scrolls to the row whose tag is this product code, as set
                            // in displayProduct.
                            mListView.setSelectedAndSmoothScrollTo(selectedRow -> Objects.equals(product.get(Product.Field.PRODUCT_CODE), selectedRow.getTag()));
                            lockWorkingState();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public boolean onScannerRfidcode(String uid) {
        // RFID reads are not supported here: the scanner is stopped and the tag is rejected.
        ScannerHelper.Stop();
        UsToast.show(root, R.string.msg_rfid_cant_use_at_barcode_work);
        return false;
    }

    /**
     * Once products are scanned or a work is loaded, the work mode and return type cannot change
     * until a clear routine enables them again.
     */
    private void lockWorkingState() {
        mRgWork.setEnabled(false);
        mSpnType.setEnabled(false);
    }

    /**
     * 폼의 메뉴명을 반환함
     */
    @Override
    public String getBusinessName() {
        // No business name is provided; the title comes from getWorkNameRes.
        return null;
    }

    /**
     * 작업명의 String 리소스 아이디를 반환함
     */
    @Override
    public int getWorkNameRes() {
        return R.string.sub_title_shp_return_regist;
    }

    @Override
    public boolean useFoldingDet() {
        // Only the master block folds; the detail area has no folding.
        return false;
    }

    /**
     * Supplies the master JsonObject for searchBill, or null when nothing matches. It is called on
     * the background thread.
     */
    interface OnSearchMasterListener {
        JsonObject searchMaster();
    }
}
