/*
 * Runs an inspection screen for goods arriving at a shop: the user loads a waybill, scans product
 * barcodes against its delivered quantities, and saves, deletes or restores the result in two
 * local SQLite tables. A waybill lookup goes through confirmSearchBoxNumer and searchBoxNumer,
 * which reset the form, fetch the master and its target and saved rows in the background, then
 * fill mProductList and lock the work controls. Scanned products are added to mProductList in the
 * background and drawn by the adapter's displayProduct, which recomputes the totals over the whole
 * list. Save, delete and saveState read shared state (mDtBill, the waybill field's CDS value, the
 * work date and the radio mode) and rely on a waybill having been loaded. The WaybillWork methods
 * pass listing, deleting, transmission marking and upload on to StaticQueryService.SHP_ENTER_INSP
 * and Rest.
 */
package com.ixmenex.k2korea.form;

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
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.database.UpdateExecuter;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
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
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_Barcode_Qty;
import com.ixmenex.k2korea.webservice.model.Info_Sub_Product;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;

public class Form_Shp_EnterInsp extends AbstRestoreableSubMenuFragment implements WaybillWork, MenuActivity.OnFoldingListener {
    ConstraintLayout mClMst;
    UsRadioGroup mRgWork;
    UsDateView mDvWork;
    UsEditText mEtWaybill;
    UsEditText mEtBarcode;
    UsCountView mCountView;
    UsListView mListView;
    /**
     * Bill date of the loaded waybill master, set by display() and cleared to null by
     * onCustomerDepartChanged; save and delete use it as part of the record key.
     */
    String mDtBill;

    // Never accepts a product; warns when the product is not part of the delivery
    ProductList<Info_Qty> mProductList = new ProductList<>(new ProductList.Validater[] {
            (list, type, product, continuousRead) -> {
                // The warning appears only for a single read, so continuous scanning does not
                // raise one toast per rejected read.
                if(!continuousRead) {
                    UsToast.show(root, R.string.msg_is_not_deli_product, product.get(Product.Field.PRODUCT_CODE));
                }
                return false;
            }
    });



    @Override public void onCreateTable(SQLiteDatabase db) {
        // The master table holds one row per company, department, shop, work date, bill date, bill
        // and waybill; YN_TRANS starts as 'N' and is changed later through updateTrans.
        db.execSQL("CREATE TABLE  IF NOT EXISTS SHP_ENTER_INSP_MST (" +
                " CD_COMPANY\t\tTEXT, " +
                " CD_DEPART\t\tTEXT, " +
                " CD_SHOP\t\t\tTEXT, " +
                " DT_WORK\t\t\tTEXT, " +
                " DT_BILL\t\t\tTEXT, " +
                " CD_BILL\t\t\tTEXT, " +
                " CD_WAYBILL\t\tTEXT, " +
                " YN_RFID\t\t\tTEXT, " +
                " YN_TRANS\t\tTEXT DEFAULT 'N', " +
                " DS_TRANS \t\tTEXT, " +
                " DT_TRANS\t\tTEXT,   " +
                " CONSTRAINT SHP_ENTER_INSP_MST PRIMARY KEY (CD_COMPANY, CD_DEPART, CD_SHOP, DT_WORK, DT_BILL, CD_BILL, CD_WAYBILL))" );

        // Detail rows extend the master key with style, color and size, so each size of a product
        // appears at most once per inspected waybill, with its delivered target and its inspected
        // quantity.
        db.execSQL("CREATE TABLE  IF NOT EXISTS SHP_ENTER_INSP_DET (" +
                " CD_COMPANY \t\tTEXT, " +
                " CD_DEPART \t\tTEXT, " +
                " CD_SHOP \t\tTEXT, " +
                " DT_WORK\t\t\tTEXT, " +
                " DT_BILL \t\tTEXT, " +
                " CD_BILL \t\tTEXT, " +
                " CD_WAYBILL \t\tTEXT, " +
                " CD_STYLE \t\tTEXT, " +
                " CD_COLOR \t\tTEXT, " +
                " CD_SIZE \t\tTEXT, " +
                " CD_UID \t\t\tTEXT, " +
                " QT_TARGET \t\tNUMERIC, " +
                " QTY\t\t\t\tNUMERIC,   " +
                " CONSTRAINT SHP_ENTER_INSP_DET PRIMARY KEY (" +
                " CD_COMPANY, CD_DEPART, CD_SHOP, DT_WORK, DT_BILL, CD_BILL, CD_WAYBILL, CD_STYLE, CD_COLOR, CD_SIZE ))" );
    }

    @Override public JsonObject getTransStatus(String dtFrom, String dtTo) {
        return StaticQueryService.SHP_ENTER_INSP.getTransStatus(dtFrom, dtTo).execute();
    }
    @Override public JsonArray getTransList(String workFr, String workTo, Boolean transed) {
        return StaticQueryService.SHP_ENTER_INSP.getTransList(workFr, workTo, transed).execute();
    }
    @Override public SelectExecuter.RetArray getWorkDetail(String dtBill, String cdBill, String cdWaybill) {
        return StaticQueryService.SHP_ENTER_INSP.getSavedDetail(dtBill, cdBill, cdWaybill);
    }
    /**
     * Uploads the given bills through the REST service and returns the pending call; the caller
     * runs it and reads the per-product results.
     */
    @Override public Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> onTrans(List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> listBill) {
        return Rest.USUNG_EX.shop_trans_enterInsp(listBill);
    }

    @Override public DeleteExecuter delete(String dtBill, String cdBill, String cdWaybill) {
        return StaticQueryService.SHP_ENTER_INSP.delete(dtBill, cdBill, cdWaybill);
    }
    @Override public UpdateExecuter updateTrans(boolean ynTrans, String dtTrans, String dsTrans, String dtWork, String cdBill, String cdWaybill) {
        return StaticQueryService.SHP_ENTER_INSP.updateTrans(ynTrans, dtTrans, dsTrans, dtWork, cdBill, cdWaybill);
    }

    @Override public String getBusinessName() { return null; }
    @Override public int getWorkNameRes() {
        return R.string.sub_title_shp_enter_insp;
    }
    @Override public boolean useFoldingDet() {
        return false;
    }
    /**
     * Folding hides only the master area (work mode, date and waybill) so the scanned list gets
     * more room.
     */
    @Override public void onFoldingMst(boolean isFolding) {
        mClMst.setVisibility(isFolding ? View.GONE : View.VISIBLE);
    }

    @Override public boolean initializeScanner(boolean isFirst) {
        super.initializeScanner(isFirst);
        // The scanner uses the menu's option and the project's default filter; continuous reading
        // with only-new-tags lets repeated reads of the same tag be ignored.
        ScannerHelper.Initialize(this,
                getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    @Override public View getContentView(LayoutInflater inflater) {
        setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, clickView -> {
            // Clearing resets the date to today and empties the form, but asks for confirmation
            // only when scanned quantity would be lost.
            if(mProductList.sizeOfQty() != 0) {
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener)() -> {
                    mDvWork.setToday();
                    onCustomerDepartChanged();
                }).setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
            } else {
                mDvWork.setToday();
                onCustomerDepartChanged();
            }
        });
        setBtnTitle(R.id.submenu_btn2, R.string.btn_save, clickView -> {
            if(mProductList.sizeOfQty() == 0) {
                UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
            } else {
                // Saving runs off the UI thread; the form is cleared only when save() returns
                // true, so a refused save keeps the work on screen.
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                    @Override public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        return save();
                    }

                    @Override
                    protected void onPostExecute(Boolean isSuccess) {
                        if(isSuccess != null && isSuccess) {
                            UsToast.show(root, R.string.msg_save_success);
                            onCustomerDepartChanged();
                        }
                    }
                });
            }
        });
        setBtnTitle(R.id.submenu_btn3, R.string.btn_delete, clickView -> {
            if(mProductList.sizeOfQty() == 0) {
                UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
            } else {
                delete();
            }
        });
        // The close dialog is given save so the current work can be stored before leaving.
        setBtnTitle(R.id.submenu_btn4, R.string.btn_close, view -> UsStaticDlg.showConfirmClose(root, mProductList, this::save));

        View v = inflater.inflate(R.layout.form_shp_enter_insp, null, false);
        mClMst = v.findViewById(R.id.form_mst);
        mRgWork = v.findViewById(R.id.rg_work);
        mDvWork = v.findViewById(R.id.dt_work);
        mEtWaybill = v.findViewById(R.id.et_waybill);
        mEtBarcode = v.findViewById(R.id.et_barcode);
        mListView = v.findViewById(R.id.listView);
        mCountView = v.findViewById(R.id.countView);
        // The barcode entry field is usable only in barcode mode; in RFID mode products are not
        // entered by barcode.
        mRgWork.setOnCheckedChangeListener((radioGroup, id) -> {
            mEtBarcode.setEnabled(id == R.id.rb_work_barcode);
        });
        // Waybill numbers are forced to upper case so typed and scanned values match the stored
        // ones.
        mEtWaybill.setAllCaps(true);
        setScannerStatusView(mCountView);
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);
        mEtBarcode.setOnButtonClickListener(clickView ->
        {
            // Searching products needs a loaded waybill, because the results are matched against
            // that waybill's product list.
            if (mEtWaybill.getCDS() == null) {
                UsToast.show(root, R.string.msg_input_waybill);
            }
            else {
                UsStaticDlg.searchBarcode(root, mListView,
                        Product.Field.PRODUCT_CODE, mProductList,
                        () -> {
                            // Picking a product from the search switches to barcode mode and locks
                            // the form, the same state a scanned product leads to.
                            mRgWork.check(R.id.rb_work_barcode);
                            lockWorkingState();
                        });
            }
        });

        // The typed text is cleared right away; once the lookup succeeds, the field is filled
        // again through setCDS in display().
        mEtWaybill.setOnKeyEnterDownListener(value -> {
            String tmp = mEtWaybill.getText();
            if(!tmp.isEmpty()) {
                confirmSearchBoxNumer(tmp);
            }
            mEtWaybill.setText("");
        });
        mEtWaybill.setOnButtonClickListener(clickView -> {
            UsStaticDlg.searchBills(root, R.string.dlg_title_waybill, R.string.common_no_waybill_num, R.string.common_dt_enter,true, new UsStaticDlg.OnSearchBillListener() {
                @Override public void onInitialize(UsDlgListView dialogView, UsListAdapter adapter) {
                    // The hidden CD_BILL column keeps the bill code in each row, while CD_WAYBILL
                    // carries the number that is passed on to confirmSearchBoxNumer.
                    adapter.addHeader(Header.DT_BILL, TextProperties.build(R.string.header_dt_delivery, 105).setReplace(new TextProperties.OnReplaceListener.YYYY_MM_DD_E()))
                            .addHeader(Header.CD_BILL, Properties.build().setVisible(false))
                            .addHeader(Header.QT_TARGET, R.string.header_qt_delivery)
                            .addHeader(Header.QT, R.string.header_qt_insp)
                            .addHeader(Header.CD_WAYBILL, Properties.build().setWidth(130))
                            .addHeader(Header.TEMP1, Properties.build(R.string.common_product_info, 300).setGravity(Gravity.START))
                            .setOnRowLongClickListener(row -> {
                                // A long press closes the dialog first, so the confirmation or
                                // lookup that follows is shown on the main screen.
                                dialogView.dismiss();
                                confirmSearchBoxNumer(row.cell(Header.CD_WAYBILL).getText());
                                return true;
                            })
                            .isSelectRow(true)
                            .isHaveFooter(true);
                }

                @Override public JsonArray onSearchButtonClick(String strDateFrom, String strDateTo, String strSearch, String selectedStrSpn) {
                    return StaticQueryService.SHP_ENTER_INSP.getMasterList(selectedStrSpn, strDateFrom, strDateTo, strSearch).execute();
                }

                @Override public void onDrawRow(Row row, JsonObject data) {
                    row.cell(Header.DT_BILL).setText(Rest.getString(data, "DT_BILL"));
                    row.cell(Header.CD_BILL).setText(Rest.getString(data, "CD_BILL"));
                    row.cell(Header.CD_WAYBILL).setText(Rest.getString(data, "CD_WAYBILL"));
                    int qtyOfStyle = Rest.getInt(data, "QT_STYLE");
                    String dsStyle = Rest.getString(data, "DS_STYLE");
                    // QT_STYLE counts the other styles on the waybill: 0 shows only DS_STYLE,
                    // while 2 shows DS_STYLE plus a note of two others.
                    row.cell(Header.TEMP1).setText(qtyOfStyle == 0 ? getString(R.string.msg_single, dsStyle) : getString(R.string.msg_single_and_others3, dsStyle, qtyOfStyle));
                    row.cell(Header.QT_TARGET).setText(Rest.getString(data, "QT_TARGET"));
                    row.cell(Header.QT).setText(Rest.getString(data, "QTY"));
                }

                @Override public void onPositiveBtnClick(Row row) {
                    confirmSearchBoxNumer(row.cell(Header.CD_WAYBILL).getText());
                }
            });
        });
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Qty>(mProductList, mCountView) {
            @Override public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(Header.NO_LINE)
                        .addHeader(Header.CD_PROD)
                        .addHeader(Header.QT_DELI)
                        .addHeader(Header.QT_INSP)
                        .addHeader(Header.DS_BARCODE)

                        .setOnRowLongClickListener((row) -> {
                            // Returning false in RFID mode leaves the long press unhandled, so
                            // quantities read by RFID cannot be edited by hand.
                            if(mRgWork.getCheckedId() == R.id.rb_work_rfid) return false;
                            UsStaticDlg.modifyRow(root, mProductList,
                                    Product.Field.PRODUCT_CODE, mListView, row,
                                    Header.QT_DELI, Header.QT_INSP);
                            return true;
                        })
                        .isHaveFooter(true)
                        .isSelectRow(true);
            }

            // Called for each product shown; an existing row is found by its product code tag and
            // only its inspected quantity is updated, while a new row gets code, delivered
            // quantity and first barcode once.
            @Override public void displayProduct(UsListAdapter adapter, Product<Info_Qty> product) {
                String productCode = product.get(Product.Field.PRODUCT_CODE);
                Row row = adapter.row(productCode);
                if(row == null) {
                    row = adapter.newRow();
                    row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.cell(Header.QT_DELI).setIntText(product.INFO != null ? product.INFO.QTY: null);
                    row.cell(Header.DS_BARCODE).setText(product.getCodes().get(0));
                    row.setTag(productCode);
                }
                row.cell(Header.QT_INSP).setIntText(product.qty);

                // Total inspected quantity and quantity exceeding the delivered amount
                int success = 0, error = 0;
                for(Product<Info_Qty> p : mProductList) {
                    success += p.qty;
                    if(p.qty > p.INFO.QTY) {
                        error += p.qty - p.INFO.QTY;
                    }
                }
                mCountView.setSuccess(success);
                mCountView.setError(error);
            }
        });
        return v;
    }

    /**
     * Returns the form to its unlocked, empty state; it is also the reset step before every
     * waybill lookup and after a successful save or delete.
     */
    @Override protected void onCustomerDepartChanged() {
        mRgWork.setEnabled(true);
        mEtWaybill.setEditEnable(true);
        mDvWork.setEnabled(true);
        mEtWaybill.clear();
        mCountView.clear();
        mProductList.clear();
        mListView.reDraw();
        // Nulling mDtBill ties the bill date to the waybill loaded next.
        mDtBill = null;
    }

    /**
     * Deletion checks first, in the background, whether a saved master exists for the current bill
     * date and waybill, then asks for confirmation and deletes in a second background task.
     */
    private void delete() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                return StaticQueryService.SHP_ENTER_INSP.existSavedMaster(mDtBill, mEtWaybill.getCDS().getCode(), mEtWaybill.getCDS().getDisplay()).execute();
            }

            @Override
            protected void onPostExecute(Boolean isExist) {
                // A null result means the background check did not finish normally, so nothing
                // further is shown.
                if (isExist == null) return;
                if (isExist) {
                    UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                        @Override
                        public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                            StaticQueryService.SHP_ENTER_INSP.delete(mDtBill, mEtWaybill.getCDS().getCode(), mEtWaybill.getCDS().getDisplay()).execute();
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean isSuccess) {
                            if (isSuccess != null && isSuccess) {
                                UsToast.show(root, R.string.msg_deleted);
                                // After deletion the form is emptied, since the on-screen work no
                                // longer matches anything stored.
                                onCustomerDepartChanged();
                            }
                        }
                    })).setMsg(R.string.msg_confirm_delete).setNegativeButton().show();
                } else {
                    UsToast.show(root, R.string.msg_not_saved_work);
                }
            }
        });
    }


    /**
     * Runs off the UI thread from the save button and is also passed to the close dialog; it
     * returns false only when the waybill was already transmitted.
     */
    @SuppressWarnings("UnusedReturnValue")
    final boolean save() {
        final String dtWork = mDvWork.getDateText();
        // The CDS code is written as CD_BILL and its display value as CD_WAYBILL, the same pairing
        // display() uses when it reads a master back.
        final String cdWaybill = mEtWaybill.getCDS().getCode();
        final String noWaybill = mEtWaybill.getCDS().getDisplay();
        if(StaticQueryService.SHP_ENTER_INSP.existTransedMaster(mDtBill, cdWaybill, noWaybill).execute()) {
            UsToast.show(root, R.string.msg_can_not_save_transed_work);
            return false;
        }

        // Any earlier save for this bill date and waybill is deleted before the insert, so saving
        // again replaces the rows instead of adding to them.
        StaticQueryService.SHP_ENTER_INSP.delete(mDtBill, cdWaybill, noWaybill).execute();
        StaticQueryService.SHP_ENTER_INSP.insertMaster((executer) -> executer
                .newRow()
                .add("DT_WORK", dtWork)
                .add("DT_BILL", mDtBill)
                .add("CD_BILL", cdWaybill)
                .add("CD_WAYBILL", noWaybill)
                .add("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid)
                .insert()).execute();

        StaticQueryService.SHP_ENTER_INSP.insertDetail((executer) -> {
            // Detail rows are written only in barcode mode; in RFID mode only the master row is
            // saved.
            if(mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                for(Product product : mProductList) {
                    executer.newRow()
                            .add("DT_WORK", dtWork)
                            .add("DT_BILL", mDtBill)
                            .add("CD_BILL", cdWaybill)
                            .add("CD_WAYBILL", noWaybill)
                            .add("CD_STYLE", product.style)
                            .add("CD_COLOR", product.color)
                            .add("CD_SIZE", product.size)
                            .add("CD_UID", product.getCodes().get(0))
                            .add("QT_TARGET", ((Info_Qty) product.INFO).QTY)
                            .add("QTY", product.qty)
                            .insert();
                }
            }
        }).execute();
        return true;
    }
    /**
     * Asks before replacing scanned work with another waybill; with no quantity yet, the lookup
     * starts at once.
     */
    final void confirmSearchBoxNumer(String cdWaybill) {
        if(mProductList.sizeOfQty() > 0) {
            UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener)() -> searchBoxNumer(cdWaybill))
                    .setMsg(R.string.msg_working_data_exist_confirm_search_waybill, cdWaybill)
                    .setNegativeButton()
                    .show();
        } else {
            searchBoxNumer(cdWaybill);
        }
    }
    private void searchBoxNumer(String cdWaybill) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            JsonObject jsonObject;
            JsonArray jsonArrayTarget;
            JsonArray jsonArraySaved;

            // The form is reset on the UI thread before the query, so a waybill that is not found
            // leaves an empty, unlocked form.
            @Override protected void onPreExecute() {
                onCustomerDepartChanged();
            }

            @Override public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // The master row gives the bill date, bill code and waybill number, which then key
                // both the delivered-target query and the saved-detail query.
                jsonObject = StaticQueryService.SHP_ENTER_INSP.getMaster(cdWaybill).execute();
                if (jsonObject != null) {
                    String workWk = Rest.getString(jsonObject, "DT_BILL");
                    String dtTrans = Rest.getString(jsonObject, "CD_BILL");
                    String style = Rest.getString(jsonObject, "CD_WAYBILL");

                    jsonArrayTarget = StaticQueryService.SHP_ENTER_INSP.getTargetDetail(workWk, dtTrans, style).execute();
                    jsonArraySaved = StaticQueryService.SHP_ENTER_INSP.getSavedDetail(workWk, dtTrans, style).execute();
                    return true;
                }
                return false;
            }

            @Override protected void onPostExecute(Boolean isExist) {
                if(isExist == null) return;
                if(!isExist) {
                    UsToast.show(root, R.string.msg_not_found_waybill, cdWaybill);
                    return;
                }
                // display() runs before the mode check, so a saved master's YN_RFID decides below
                // whether its rows are loaded in barcode mode.
                display(jsonObject);

                if(mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                    for (JsonElement jsonElement : jsonArraySaved) {
                        mProductList.add(parseJson(jsonElement));
                    }

                    // With saved rows present, the delivery list stays the reference: every saved
                    // target is first set to 0, then refreshed from the target rows. For example,
                    // saved A (target 5, qty 3) and targets A=4, B=2 give A target 4 qty 3 and a
                    // new row B target 2; a saved product missing from the targets keeps target 0,
                    // so all of its quantity counts as error.
                    if(!mProductList.isEmpty()) {
                        // If the target query returned no rows, the saved targets are kept
                        // unchanged instead of being set to 0.
                        if (jsonArrayTarget.size() != 0) {
                            for (Product<Info_Qty> product : mProductList) {
                                product.INFO.QTY = 0;
                            }
                            for (JsonElement jsonElement : jsonArrayTarget) {
                                String prodCode = Product.get(Product.Field.PRODUCT_CODE, jsonElement);
                                Product<Info_Qty> product = mProductList.find(Product.Field.PRODUCT_CODE, prodCode);
                                if (product != null) {
                                    product.INFO.QTY = Rest.getInt(jsonElement, "QT_TARGET");
                                } else {
                                    mProductList.add(parseJson(jsonElement));
                                }
                            }
                        }
                    } else {
                        // With nothing saved yet, the list is built from the delivered targets
                        // alone, ready for scanning.
                        for (JsonElement jsonElement : jsonArrayTarget) {
                            mProductList.add(parseJson(jsonElement));
                        }
                    }
                }
                mListView.reDraw();
                // Locking after loading keeps mode, date and waybill fixed, so later saves use the
                // same key as the loaded data.
                lockWorkingState();
            }

            // Builds a list entry from a target or saved row: QT_TARGET becomes the delivered
            // quantity, QTY becomes the inspected count only when the row has that field, and
            // CD_UID becomes the product's barcode.
            private Product<Info_Qty> parseJson(JsonElement jsonElement) {
                Product<Info_Qty> product = new Product<>(jsonElement);
                product.INFO = new Info_Qty();
                product.INFO.QTY = Rest.getInt(jsonElement, "QT_TARGET");
                if(jsonElement.getAsJsonObject().has("QTY")) {
                    product.qty = Rest.getInt(jsonElement, "QTY");
                }
                product.addCode(Rest.getString(jsonElement, "CD_UID"));
                return product;
            }
        });
    }

    private void display(JsonObject jsonObject) {
        mDtBill = Rest.getString(jsonObject, "DT_BILL");
        // DT_WORK and YN_RFID are JSON null for a master that has not been saved yet; the date and
        // mode then keep their current values.
        if (!jsonObject.get("DT_WORK").isJsonNull()) {
            mDvWork.setDate(Rest.getString(jsonObject, "DT_WORK"));
        }
        mEtWaybill.setCDS(Rest.getString(jsonObject, "CD_BILL"), Rest.getString(jsonObject, "CD_WAYBILL"));
        if (!jsonObject.get("YN_RFID").isJsonNull()) {
            mRgWork.check(Rest.getBool(jsonObject, "YN_RFID") ? R.id.rb_work_rfid : R.id.rb_work_barcode);
        }
    }

    /**
     * Nothing is stored when no quantity was scanned, so there is nothing to restore; the master
     * keys match those display() reads back.
     */
    @Override protected boolean saveState(JsonObject bundle) {
        if(mProductList.sizeOfQty() == 0) return false;
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("DT_WORK", mDvWork.getDateText());
        jsonObject.addProperty("DT_BILL", mDtBill);

        jsonObject.addProperty("CD_BILL", mEtWaybill.getCDS().getCode());
        jsonObject.addProperty("CD_WAYBILL", mEtWaybill.getCDS().getDisplay());
        jsonObject.addProperty("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid);

        bundle.add("RESTORE_MASTER", jsonObject);
        bundle.add("RESTORE_DETAIL", mProductList.toJsonArray());
        return true;
    }

    @Override protected void restoreState(JsonObject bundle) {
        // The restored products are copied into the field object, then display() sets the master
        // fields and work mode before the list is redrawn.
        mProductList.initialize(ProductList.fromJsonArray(bundle.getAsJsonArray("RESTORE_DETAIL"), Info_Qty.class));
        display(bundle.getAsJsonObject("RESTORE_MASTER"));
        mListView.reDraw();

        lockWorkingState();
    }

    /**
     * A barcode that does not parse as a product is treated as a waybill number and starts a
     * lookup instead.
     */
    @Override public void onScannerBarcode(String barcode) {
        BarcodeSpec bs = BarcodeSpec.parse(barcode, BarcodeSpec.PRODUCT);
        if (bs == null) {
            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            confirmSearchBoxNumer(barcode);
            return;
        }

        switch(bs) {
            case PRODUCT:
                // An editable waybill field means no waybill has been loaded or locked yet, so
                // product scans are refused until one is.
                if(mEtWaybill.isEditEnabled()) {
                    UsToast.show(root, R.string.msg_input_waybill);
                    return;
                }
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product>() {
                    @Override protected void onPreExecute() {
                        // The entry field is cleared before the lookup so the next scan starts
                        // with an empty field.
                        mEtBarcode.setText("");
                    }
                    @Override public Product doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        // The list's validator decides whether the code is accepted; a null result
                        // plays the failure sound and leaves the screen as it is.
                        return mProductList.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, barcode);
                    }

                    @Override protected void onPostExecute(Product product) {
                        ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                        if (product != null) {
                            // A product without quantity info gets an empty Info_Qty before
                            // display, because displayProduct and save both read INFO.QTY.
                            if (product.INFO == null) {
                                product.INFO = new Info_Qty();
                            }
                            mListView.displayObject(product);
                            // The row is found through the product code tag set in displayProduct,
                            // so the scanned product's row is selected and scrolled into view.
                            mListView.setSelectedAndSmoothScrollTo(row -> Objects.equals(product.get(Product.Field.PRODUCT_CODE), row.getTag()));
                            lockWorkingState();
                        }
                    }
                });
                break;
        }
    }

    /**
     * RFID reads are not handled on this screen: the scanner is stopped and false is returned
     * after the warning.
     */
    @Override public boolean onScannerRfidcode(String rfidCode) {
        ScannerHelper.Stop();
        UsToast.show(root, R.string.msg_rfid_cant_use_at_barcode_work);
        return false;
    }

    /**
     * Called once a waybill is loaded, a product is scanned or picked, or state is restored; only
     * onCustomerDepartChanged unlocks these controls again.
     */
    private void lockWorkingState() {
        mRgWork.setEnabled(false);
        mEtWaybill.setEditEnable(false);
        mDvWork.setEnabled(false);
    }
}
