/*
 * RT delivery: a shop sends pieces to another shop in a pouch whose number is the bill. The
 * work-type spinner, filled from the local work-type list, decides the mode: an order pouch shows
 * the order field and takes its receiving shop from the picked order, while a free pouch hides
 * that field and lets the user pick the shop. Picking an order rebuilds the lines with each line's
 * QTY set to its target, and scanned barcodes and RFID tags are turned into lines through the
 * listener and toLine. Saving needs a work type, an order when the type is ORDER, and a receiving
 * shop, then checks products and, for orders, the listener's cross-pouch check. The local-work
 * part makes the tables and fills each bill sent with the work type, order and shop.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.NoSuchTableException;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.CustomerType;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.WorkType;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.util.List;

/**
 * RT출고: a shop sends pieces to another shop in a pouch (행랑번호 = the bill). The work type
 * (WORK_TYPE of SHOP_RT_DELIVERY) says whether it follows an order (a TARGET_MST instruction
 * giving the receiving shop and the instructed quantity, INFO.QTY) or goes freely to a shop picked
 * here. Saved pouches (SHOP_RT_DELIVERY_MST / _DET) are sent from the data-transfer screen
 * (shp/rtDelivery/trans).
 */
@LayoutById(R.layout.form_def_shop_rt_delivery)
@SuppressWarnings("rawtypes")
public class Form_Def_Shop_Rt_Delivery extends AbstForm_Def_Shop_Work<Info_InventoryQty>
        implements LocalWork, DefaultForm<Form_Def_Shop_Rt_Delivery.FormListener> {

    /**
     * Each hook has a default, so a project overrides only the checks it needs.
     */
    public interface FormListener extends DefaultFormListener {
        /** The product of a scanned barcode, or null to refuse it. */
        default Product<Info_InventoryQty> onConvertBarcode(Context context, String barcode, JsonObject json, Product<Info_InventoryQty> product) {
            // By default the scanned product goes on unchanged to toLine.
            return product;
        }

        /** Why a product can't be saved, or null. */
        default String onSaveValidate(Context context, boolean YN_TRANS, WorkType workType, Product<Info_InventoryQty> product) {
            // Null means no objection, so by default every product passes.
            return null;
        }

        /** Checks an order's pouch against the other pouches of the order (DT_BILL, CD_BILL, TP_TARGET, DT_TARGET, CD_TARGET, CD_TSHOP). */
        default boolean onOrderSaveValidate(Context context, UsListView listView, ProductList<Info_InventoryQty> products,
                                            String dtBill, String cdBill, String tpTarget, String dtTarget, String cdTarget, String cdTshop) {
            // True by default, so no pouch is refused for the order's other pouches.
            return true;
        }

        default boolean canModifyWorkDate() {
            return true;
        }
    }

    /**
     * The master fields saved for a pouch, matching the columns made in onCreateTable.
     */
    private static final String[] MASTER_COLUMNS = {"DT_BILL", "CD_BILL", "DT_TARGET", "CD_TARGET", "TP_TARGET", "TP_WORK", "CD_TSHOP", "YN_RFID"};

    @ViewById(R.id.sp_work_type) UsSpinner mSpWorkType;
    @ViewById(R.id.et_target) UsEditText mEtTarget;
    /**
     * Read-only like the order field; the shop is set by its button or by the picked order.
     */
    @ViewById(R.id.et_shop) UsEditText mEtShop;

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public FormListener getDefaultInstatnt() {
        return new FormListener() {
        };
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        try {
            // One spinner entry for each work type the local table lists for SHOP_RT_DELIVERY.
            for (JsonElement type : DefStaticQueryService.CMN.getWorkTypeList(getBusinessName()).execute()) mSpWorkType.add(new WorkType(type));
            // The form still opens; the toast only warns that there is no type to choose.
            if (mSpWorkType.size() == 0) UsToast.show(root, R.string.msg_not_found_workable_work_types);
        } catch (NoSuchTableException e) {
            // A missing table means the work data has not been downloaded yet.
            UsToast.show(root, R.string.msg_plz_download_becuase_work_data_is_empty);
        }
        mSpWorkType.setOnSpinnerListener(cds -> showWorkType());
        // Runs once here so the fields match the first selected type before any change.
        showWorkType();
        mEtTarget.setEditEnable(false);
        mEtShop.setEditEnable(false);
        mEtTarget.setOnButtonClickListener(v -> {
            // Both buttons write into mMaster, so a pouch must be open first.
            if (mMaster == null) {
                UsToast.show(root, R.string.msg_input_pouch_num);
                return;
            }
            // Today's orders, as yyyyMMdd, with the other filters left null.
            selectTarget(DefStaticQueryService.SHOP_RT_DELIVERY.getTargetList(null, DefCommon.getTodayDate("yyyyMMdd"), null, null).execute(), target -> {
                // The order brings its receiving shop, so CD_TSHOP is copied with the order keys.
                for (String key : new String[]{"DT_TARGET", "CD_TARGET", "TP_TARGET", "CD_TSHOP"}) mMaster.add(key, target.get(key));
                // Lines already in the list are dropped and rebuilt from the order through
                // getLines with fromTarget true.
                mProductList.clear();
                for (JsonElement line : getLines(mMaster, true)) addLine(line);
                mListView.reDraw();
                mEtTarget.setText(DefRest.getString(target, "CD_TARGET"));
                // DS_TSHOP is shown but not stored in mMaster.
                mEtShop.setCDS(DefRest.getString(target, "CD_TSHOP"), DefRest.getString(target, "DS_TSHOP"));
            });
        });
        mEtShop.setOnButtonClickListener(v -> {
            if (mMaster == null) {
                UsToast.show(root, R.string.msg_input_pouch_num);
                return;
            }
            DefStaticDlg.searchCustomer(root, CustomerType.SHOP, shop -> {
                // Only the shop's code is stored in the master.
                mMaster.addProperty("CD_TSHOP", shop.getCode());
                mEtShop.setCDS(shop);
            });
        });
        mProductList.setOnConvertListener(new OnConvertListener<Info_InventoryQty>() {
            @Override
            public Product<Info_InventoryQty> onConvertBarcode(String barcode, JsonObject json, Product<Info_InventoryQty> product) {
                // The listener may swap the product or refuse it by returning null; a refused
                // barcode stays null and never reaches toLine.
                product = onDefault().onConvertBarcode(root, barcode, json, product);
                return product == null ? null : toLine(product);
            }

            @Override
            public Product<Info_InventoryQty> onConvertRfid(String rfid, Product<Info_InventoryQty> product) {
                // RFID reads skip the listener and always go through toLine.
                return toLine(product);
            }
        });
    }

    private WorkType getWorkType() {
        // The spinner holds WorkType entries, so the cast matches what onAfterViews added.
        return (WorkType) mSpWorkType.getSelectedCDS();
    }

    /** An order's pouch takes its receiving shop from the order; a free one picks it. */
    private void showWorkType() {
        // No selected type counts as free work, so the order field is hidden.
        boolean order = getWorkType() != null && getWorkType().TP_WORK == TpWork.ORDER;
        mEtTarget.setVisibility(order ? View.VISIBLE : View.GONE);
        // Free pouches enable the shop button; order pouches take the shop from the order.
        mEtShop.setButtonEnabled(!order);
    }

    @Override
    protected void onSearchBillMasterExist(JsonObject master, boolean isSaved, JsonArray masters, TpWork tpWork, JsonArray lines) {
        super.onSearchBillMasterExist(master, isSaved, masters, tpWork, lines);
        // A master without TP_WORK keeps the spinner's current type.
        if (DefRest.isNotNull(master, "TP_WORK")) mSpWorkType.setByCode(DefRest.getString(master, "TP_WORK"));
        mEtTarget.setText(DefRest.getString(master, "CD_TARGET"));
        mEtShop.setText(DefRest.getString(master, "CD_TSHOP"));
        // A saved pouch's work type is fixed; clear enables the spinner again.
        mSpWorkType.setEnabled(!isSaved);
    }

    @Override
    protected void clear() {
        super.clear();
        mEtTarget.setText("");
        mEtShop.setText("");
        mSpWorkType.setEnabled(true);
        mEtTarget.setButtonEnabled(true);
        // The fields are set again for whatever type the spinner now shows.
        showWorkType();
    }

    @Override
    protected void lockWorkingState() {
        super.lockWorkingState();
        // After work is locked neither the type nor the order can change.
        mSpWorkType.setEnabled(false);
        mEtTarget.setButtonEnabled(false);
    }

    /** The instructed quantity of an order line is its target. */
    @Override
    protected Product<Info_InventoryQty> addLine(JsonElement row) {
        Product<Info_InventoryQty> product = super.addLine(row);
        // Whatever QTY the base set is replaced by QT_TARGET, for order lines and saved lines
        // alike.
        product.INFO.QTY = product.INFO.QT_TARGET;
        return product;
    }

    @Override
    protected boolean onSaveValidate() {
        WorkType workType = getWorkType();
        // Checked in order: a missing type gives msg_input_work_type; an ORDER type without
        // CD_TARGET gives msg_input_order; otherwise a missing CD_TSHOP gives msg_input_shop_recv.
        // A free pouch with a shop picked gives null and save goes on.
        Integer msg = workType == null ? Integer.valueOf(R.string.msg_input_work_type)
                : workType.TP_WORK == TpWork.ORDER && !DefRest.isNotNull(mMaster, "CD_TARGET") ? Integer.valueOf(R.string.msg_input_order)
                : !DefRest.isNotNull(mMaster, "CD_TSHOP") ? Integer.valueOf(R.string.msg_input_shop_recv) : null;
        if (msg != null) {
            UsToast.show(root, msg);
            return false;
        }
        // Stored only after the checks pass, so the saved master records the type chosen at save
        // time.
        mMaster.addProperty("TP_WORK", workType.getCode());
        // Each product is checked with YN_TRANS false, and the listener's message, if any, refuses
        // it.
        if (!mProductList.validate(root, mCountView, Product.Field.PRODUCT_CODE, (context, product) -> onDefault().onSaveValidate(context, false, workType, product))) {
            return false;
        }
        // Free pouches skip the order check, which gets the pouch's bill, order and shop keys.
        return workType.TP_WORK != TpWork.ORDER || onDefault().onOrderSaveValidate(root, mListView, mProductList, DefRest.getString(mMaster, "DT_BILL"),
                DefRest.getString(mMaster, "CD_BILL"), DefRest.getString(mMaster, "TP_TARGET"), DefRest.getString(mMaster, "DT_TARGET"),
                DefRest.getString(mMaster, "CD_TARGET"), DefRest.getString(mMaster, "CD_TSHOP"));
    }

    @Override
    protected Info_InventoryQty newInfo() {
        return new Info_InventoryQty();
    }

    @Override
    protected boolean canModifyWorkDate() {
        return onDefault().canModifyWorkDate();
    }

    @Override
    protected int getInputBillRes() {
        return R.string.msg_input_pouch_num;
    }

    /** The saved pouch, else a new one. */
    @Override
    protected JsonObject getMaster(String code) {
        // Null means this pouch has not been saved locally yet.
        JsonObject master = DefStaticQueryService.SHOP_RT_DELIVERY.getMaster(code).execute();
        if (master == null) {
            master = new JsonObject();
            master.addProperty("CD_BILL", code);
        }
        return master;
    }

    @Override
    protected JsonArray getLines(JsonObject master, boolean fromTarget) {
        // A reopened saved pouch gets its saved lines; a picked order passes fromTarget true and
        // gets the order's lines instead.
        if (!fromTarget && isSaved(master)) return DefStaticQueryService.SHOP_RT_DELIVERY.getDetail(DefRest.getString(master, "CD_BILL"), true).execute();
        // A pouch with no order, such as a free one, starts with no lines.
        if (!DefRest.isNotNull(master, "CD_TARGET")) return new JsonArray();
        // Order lines are found by the order's date, number, type and receiving shop.
        return DefStaticQueryService.SHOP_RT_DELIVERY.getTargetDetail(DefRest.getString(master, "DT_TARGET"), DefRest.getString(master, "CD_TARGET"),
                DefRest.getString(master, "TP_TARGET"), DefRest.getString(master, "CD_TSHOP")).execute();
    }

    @Override
    protected String[] getMasterColumns() {
        return MASTER_COLUMNS;
    }

    @Override
    protected InsertExecuter insertMaster(InsertExecuter.OnParamSetter setter) {
        return DefStaticQueryService.SHOP_RT_DELIVERY.insertMaster(setter);
    }

    @Override
    protected InsertExecuter insertDetail(InsertExecuter.OnParamSetter setter) {
        return DefStaticQueryService.SHOP_RT_DELIVERY.insertDetail(setter);
    }

    @Override
    protected void delete(String cdBill) {
        DefStaticQueryService.SHOP_RT_DELIVERY.delete(cdBill).execute();
    }

    @Override
    protected SelectExecuter.RetArray checkIsUsedUids(String dtBill, String cdBill, List<String> uids) {
        return DefStaticQueryService.SHOP_RT_DELIVERY.checkIsUsedUids(dtBill, cdBill, uids);
    }

    // region [ LocalWork ]

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The same master fields as MASTER_COLUMNS, including the receiving shop CD_TSHOP.
        createTables(db, "SHOP_RT_DELIVERY", "DT_BILL TEXT, CD_BILL TEXT, DT_TARGET TEXT, CD_TARGET TEXT, TP_TARGET TEXT, TP_WORK TEXT, CD_TSHOP TEXT, YN_RFID TEXT");
    }

    @Override
    public String getBusinessName() {
        return "SHOP_RT_DELIVERY";
    }

    @Override
    public int getWorkNameRes() {
        return R.string.submenu_title_shop_rt_delivery;
    }

    @Override
    public JsonObject getTransStatus(String from, String to) {
        return DefStaticQueryService.SHOP_RT_DELIVERY.getTransStatus(from, to).execute();
    }

    @Override
    protected String getWorkPath() {
        // The path segment for this work; getBusinessName names its tables and its work-type list.
        return "rtDelivery";
    }

    @Override
    protected JsonArray getTransList(String from, String to) {
        return DefStaticQueryService.SHOP_RT_DELIVERY.getTransList(from, to, false, null).execute();
    }

    @Override
    protected JsonArray getTransDetail(String cdBill) {
        // The same detail query as a saved pouch's lines.
        return DefStaticQueryService.SHOP_RT_DELIVERY.getDetail(cdBill, true).execute();
    }

    @Override
    protected void updateTrans(boolean ynTrans, String dtTrans, String dsTrans, String cdBill) {
        DefStaticQueryService.SHOP_RT_DELIVERY.updateTrans(ynTrans, dtTrans, dsTrans, cdBill).execute();
    }

    /** The work type, the order and the receiving shop (CD_CUSTOMER). */
    @Override
    protected void onTransBill(Bill<?> bill, JsonObject master) {
        // The bill's type is the work type, not the order type as in return registration.
        bill.TP_BILL = DefRest.getStringIfNotNull(master, "TP_WORK");
        bill.DT_TARGET = DefRest.getStringIfNotNull(master, "DT_TARGET");
        bill.CD_TARGET = DefRest.getStringIfNotNull(master, "CD_TARGET");
        // The receiving shop goes out as the bill's customer.
        bill.CD_CUSTOMER = DefRest.getStringIfNotNull(master, "CD_TSHOP");
    }
    // endregion
}
