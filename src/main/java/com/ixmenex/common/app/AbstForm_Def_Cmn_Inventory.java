/*
 * Abstract base for stock-taking screens. The base builds the bottom buttons, the product list and
 * the order popup, and it creates the local tables. The subclass supplies the data access, the
 * saving and the row cells. Control runs from the search button to searchBill, which loads the
 * orders off the UI thread through getInventoryList; the picked row goes to searchInventory. The
 * clear button, the close button, the list adapter and the long-press dialog all share
 * mProductList. Products added to it get their INFO from createProductInfoCls.
 */
package com.ixmenex.common.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_InventoryProducts;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.StyleColorSize;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Stock-taking against an inventory order (a location's expected stock): the order is picked from
 * a list, tags are counted against it, and the count is kept in data.db (CMN_INVENTORY_MST / _DET)
 * under a work number until the data-transfer screen sends it. The layout holds et_degree (work
 * number), btn_search (the order list) and listView.
 */
public abstract class AbstForm_Def_Cmn_Inventory<T> extends AbstAnnotationSubMenuFragment implements LocalWork {

    @ViewById(R.id.et_degree) protected UsEditText mEtDegree;
    @ViewById(R.id.btn_search) protected Button mBtnSearch;
    @ViewById(R.id.listView) protected UsListView mListView;

    /**
     * The working count: the clear button treats a non-empty list as work to confirm, the close
     * button receives it, and the list adapter and the long-press dialog read and change it.
     */
    protected ProductList<T> mProductList = new ProductList<>();
    /** The products the count is limited to, when the work type asks for chosen styles. */
    protected UsList<StyleColorSize> mTargetScsList = new UsList<>();

    /** Gives a product the list creates its INFO. */
    protected abstract void createProductInfoCls(Product<T> product);

    /** The columns of the order list. */
    protected abstract UsListAdapter onInitializePopupListAdapter(Context context, UsListAdapter adapter);

    /**
     * Fills one popup row from one order element; after this the base stores the element as the
     * row's tag, which onPositiveBtnClick reads back.
     */
    protected abstract void onPopupListDisplay(Context context, Row row, JsonElement element);

    /** Fills the subclass's cells of a product's row. */
    public abstract void onListDisplay(Context context, Row row, Product<T> product);

    /**
     * Passed per product to the long-press modify/delete dialog of the product list.
     */
    protected abstract Boolean getCanNotDelete(Product<T> product);

    /**
     * Runs after the clear button has reset the form through onCustomerDepartChanged, as its
     * afterClear step.
     */
    protected abstract void onClearButtonClick();

    /** The inventory orders (rows DT_TARGET, CD_TARGET, DS_LOCATION ...) of a zone type. */
    protected abstract JsonArray getInventoryList(String zoneType);

    protected abstract Response<List<Inventory_Bill>> getRestInventoryBills(String dateFrom, String dateTo) throws IOException;

    /** Opens the order of a date: zoneType is its code (CD_TARGET) and location (DS_LOCATION). */
    protected abstract void searchInventory(String date, CDS zoneType);

    /** Checks the work, then save()s it. */
    protected abstract void validateSave();

    /**
     * Reached from validateSave once the work passes its checks.
     */
    protected abstract void save();

    /**
     * Reached only from the delete button, after a work number is set and the user confirms.
     */
    protected abstract void delete();

    protected abstract void lockWorkingState();

    /**
     * Title of the order popup opened by searchBill.
     */
    protected abstract int getPopupBillTitleRes();

    /** The stored lines holding these tags in other counts, or null when not checked. */
    protected abstract JsonArray getQueryExistUid(List<String> uids);

    protected abstract Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> getRestInventoryTrans(
            List<Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>>> bills) throws IOException;

    protected abstract Response<List<Bill<Info_Apply>>> getTransDelete(List<Bill> bills) throws IOException;

    /** The zone type the order list is limited to, or null for all. */
    protected abstract String getZoneType();

    /**
     * Decides whether initializeScanner switches to RFID mode, and is passed to the long-press
     * dialog of the product list.
     */
    protected abstract boolean isRfid();

    @Override
    public boolean initializeScanner(boolean isFirst) {
        // The base setup runs before the scanner is initialized with the work type's option and
        // the project's default filter.
        super.initializeScanner(isFirst);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        // SetMode comes after Initialize; when isRfid is false the mode that Initialize leaves
        // stays in place. The method returns true whatever isFirst is.
        if (isRfid()) ScannerHelper.SetMode(MODE.RFID);
        return true;
    }

    @Override
    protected void onAfterViews(View view) {
        // Each setBottomButton call takes the next free slot, so this order puts clear, save,
        // delete and close in slots 1 to 4. Clear asks for confirmation only while the list holds
        // products.
        setBottomButtonToClear(() -> mProductList.size() > 0, this::onClearButtonClick);
        // Save always asks first; validateSave runs only on the positive answer.
        setBottomButton(R.string.btn_save, v -> UsDlgSimple.build(root, this::validateSave)
                .setMsg(R.string.msg_confirm_save).setNegativeButton().show());
        setBottomButton(R.string.btn_delete, v -> {
            // Delete needs a work number chosen in et_degree; without one it only shows a toast.
            if (mEtDegree.getCDS() == null) {
                UsToast.show(root, R.string.msg_plz_input_work_num);
                return;
            }
            UsDlgSimple.build(root, this::delete).setMsg(R.string.msg_confim_delete).setNegativeButton().show();
        });
        setBottomButtonToClose(mProductList);

        mBtnSearch.setOnClickListener(this::onBillButtonClick);
        // Registered before any product is added, so every product the list creates afterwards
        // gets its INFO from the subclass.
        mProductList.setOnProductInfoCreateListener(this::createProductInfoCls);
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<T>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                onListAdapterInitialize(root, adapter);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<T> product) {
                // The row is created once per product, tagged with it, and given its code text
                // then. Later displays of the same product only refresh the quantity and the
                // subclass cells.
                Row row = adapter.row(product);
                if (row == null) {
                    row = adapter.newRow();
                    row.setTag(product);
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                }
                row.cell(DefHeader.QTY).setIntText(product.qty);
                onListDisplay(root, row, product);
            }
        });
    }

    /** The columns of the product list: the subclass adds its own after these. */
    public void onListAdapterInitialize(Context context, UsListAdapter adapter) {
        // The long-press handler returns true so the press is consumed after the modify/delete
        // dialog opens. The footer row is switched on.
        adapter.addHeader(DefHeader.Index)
                .addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.QTY, R.string.header_qt_insp)
                .setOnRowLongClickListener(row -> {
                    DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, isRfid(), this::getCanNotDelete);
                    return true;
                })
                .isHaveFooter(true);
    }

    protected void onBillButtonClick(View view) {
        searchBill();
    }

    /** The inventory orders; the picked one is opened (searchInventory). */
    protected void searchBill() {
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                // Rows in the popup are selectable, which onPositiveBtnClick relies on through
                // getSelectedRow.
                listView.setAdapter(adapter -> onInitializePopupListAdapter(root, adapter).isSelectRow(true));
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
                    @Override
                    public JsonArray doInBackground() {
                        // Runs off the UI thread. getZoneType may return null, which the subclass
                        // treats as all zones.
                        return getInventoryList(getZoneType());
                    }

                    @Override
                    protected void onPostExecute(JsonArray result) {
                        // A null or empty result shows a toast and leaves the popup list empty.
                        if (result == null || result.size() == 0) {
                            UsToast.show(root, R.string.msg_empty_found);
                            return;
                        }
                        for (JsonElement element : result) {
                            Row row = listView.newRow();
                            onPopupListDisplay(root, row, element);
                            // The tag keeps the whole order element, so the date, code and
                            // location can be read back when the order is picked.
                            row.setTag(element);
                        }
                        listView.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row row = listView.getSelectedRow();
                // Pressing OK with no row selected only shows a toast, and no order is opened.
                if (row == null) {
                    UsToast.show(root, R.string.msg_no_selected);
                    return;
                }
                JsonElement order = (JsonElement) row.getTag();
                searchInventory(DefRest.getString(order, "DT_TARGET"),
                        new CDS(DefRest.getString(order, "CD_TARGET"), DefRest.getString(order, "DS_LOCATION")));
            }
        }).setTitle(getPopupBillTitleRes()).show();
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // Both tables start with the same key columns. The master row is keyed by company,
        // department, customer, bill date and bill code. Detail rows have no primary key. YN_TRANS
        // defaults to 'N', so a new count starts as unsent. IF NOT EXISTS leaves existing tables
        // and their rows untouched on repeated calls.
        String keys = "CD_COMPANY TEXT, CD_DEPART TEXT, CD_CUSTOMER TEXT, CD_USER TEXT, DS_MACHINE TEXT, DT_BILL TEXT NOT NULL, CD_BILL TEXT NOT NULL, ";
        db.execSQL("CREATE TABLE IF NOT EXISTS CMN_INVENTORY_MST (" + keys
                + "DT_TARGET TEXT, CD_TARGET TEXT, DS_TARGET TEXT, TP_STOCK TEXT, YN_RFID TEXT, YN_TRANS TEXT NOT NULL DEFAULT 'N', DT_TRANS TEXT, DS_TRANS TEXT,"
                + " PRIMARY KEY (CD_COMPANY, CD_DEPART, CD_CUSTOMER, DT_BILL, CD_BILL))");
        db.execSQL("CREATE TABLE IF NOT EXISTS CMN_INVENTORY_DET (" + keys
                + "NO_LINE INTEGER, CD_STYLE TEXT, CD_COLOR TEXT, CD_SIZE TEXT, CD_UID TEXT, QT_STOCK INTEGER, QTY INTEGER)");
    }

    @Override
    public int getWorkNameRes() {
        return R.string.sub_title_shp_inventory;
    }

    @Override
    public JsonObject getTransStatus(String from, String to) {
        // Sent and unsent counts of the date range, read through the CMN_INVENTORY query service.
        return DefStaticQueryService.CMN_INVENTORY.getTransStatus(from, to).execute();
    }
}
