/*
 * Runs an RFID stocktaking screen. The user loads an inventory order, and the form fills its
 * products from that order's expected style/color/size lines and from any work saved earlier under
 * it. Each RFID read is then counted against those lines, and the list shows expected minus
 * counted per product. Saving replaces the local bill through DefStaticQueryService.CMN_INVENTORY.
 * The transmission popup callbacks read local bills, post them to the WMS REST service in one
 * request, and record each bill's outcome. Which scans are accepted depends on the selected work
 * type and on three shared lists: mTargetSscsList, mTargetScsList and mCodeGroupList.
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
import com.ixmenex.common.app.AbstForm_Def_Cmn_Inventory;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.NoSuchTableException;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.CDSList;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.domain.WorkType;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.OnlineCheckable;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_InventoryProducts;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.StyleColorSize;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Code_Group;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * The Info_Qty type parameter carries each product's expected quantity in INFO.QTY, which
 * searchInventory fills from QT_STOCK. The counted amount is kept in product.qty.
 */
@LayoutById(R.layout.form_wms_inventory)
public class Form_Wms_Inventory extends AbstForm_Def_Cmn_Inventory<Info_Qty> implements OnlineCheckable {
    /**
     * The selected code decides how scans are checked. Code "1" matches against target lines, "3"
     * relies on the chosen code groups, and any other code needs a picked style list. Code "2"
     * also enables the style button, and choosing "3" opens the group popup.
     */
    @ViewById(R.id.spn_inventory) protected UsSpinner mSpnWorkType;
    @ViewById(R.id.btn_order) protected UsButton mBtnOrder;
    /**
     * searchInventory sets this from the master's DT_BILL. save() and delete() key the local bill
     * by this date together with mEtDegree's code.
     */
    @ViewById(R.id.dv_work) protected UsDateView mDvWork; // 조사일자
    @ViewById(R.id.et_barcode) protected UsEditText mEtBarcode; // 바코드
    /**
     * Holds DS_LOCATION of the loaded order and is locked after a load. RFID scans and
     * validateSave refuse to go on while it is empty.
     */
    @ViewById(R.id.et_location) protected UsEditText mEtLocation; // 지역
    /**
     * Holds CD_TARGET of the loaded order. An empty value means no order is loaded, and
     * onScannerRfidcode and validateSave test for that.
     */
    @ViewById(R.id.et_inventory_order) protected UsEditText mEtInventoryOrder;
    @ViewById(R.id.btn_style_select) protected UsButton mBtnSelectStyle;
    /**
     * searchInventory fills this from TARGET_DETAIL. getTargetSscs matches against it with "*"
     * wildcards for color and size, and the matching line's SEQ is copied onto the converted
     * product.
     */
    UsList<Sscs> mTargetSscsList = new UsList<>(); // 품번 지정 리스트
    /**
     * Year/season/item groups picked in openGroupChoicePopup. While the list is non-empty, the
     * convert listener accepts a product when any group holds its code, and target-line matching
     * is skipped.
     */
    UsList<Code_Group> mCodeGroupList = new UsList<>();
    /**
     * The background step of searchInventory writes this from the loaded master. save() uses it as
     * the master's DT_TARGET, and onCustomerDepartChanged resets it to null.
     */
    String DT_TARGET;

    @Override
    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter listAdapter) {
        listAdapter
                .addHeader(DefHeader.Check)
                .addHeader(DefHeader.YN_TRANS)
                .addHeader(DefHeader.DT_BILL, R.string.common_dt_stocktaking)
                .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_work_num).setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                .addHeader(DefHeader.DT_TARGET)
                .addHeader(DefHeader.CD_TARGET, TextProperties.build().setTitleRes(R.string.header_cd_orderbill))
                .addHeader(DefHeader.DS_LOCATION)
                .addHeader(DefHeader.TP_STOCK, Properties.build().setWidth(70))
                .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setWidth(65).setReplace(value -> context.getString(StringUtils.equals(value, "Y") ? R.string.common_rfid : R.string.common_barcode_loc)))
                .addHeader(DefHeader.QT_STOCK)
                .addHeader(DefHeader.QT, R.string.common_qt)
                .addHeader(DefHeader.DS_TRANS)
                .isHaveFooter(true);
    }

    @Override
    public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String date_from, String date_to, Boolean yn_trans) throws IOException {
        if (yn_trans) {
            Response<List<Inventory_Bill>> response = getRestInventoryBills(date_from, date_to);

            if (!response.isSuccessful())
                return false;

            for (Inventory_Bill bill : response.body()) {
                Row row = listView.newRow();
                row.cell(DefHeader.YN_TRANS).setText(bill.YN_TRANS);
                row.cell(DefHeader.DT_BILL).setText(bill.DT_INVENTORY);
                row.cell(DefHeader.CD_BILL).setText(bill.CD_INVENTORY);
                row.cell(DefHeader.DT_TARGET).setText(bill.DT_TARGET);
                row.cell(DefHeader.CD_TARGET).setText(bill.CD_TARGET);
                row.cell(DefHeader.DS_LOCATION).setText(bill.DS_BILL);
                row.cell(DefHeader.TP_STOCK).setText(bill.TP_STOCK);
                // YN_RFID goes into TP_PRODUCT so that the header's replace listener turns it into
                // a label.
                row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID);
                row.cell(DefHeader.QT_STOCK).setIntText(bill.QT_STOCK);
                row.cell(DefHeader.QT).setIntText(bill.QTY);
                // Server rows carry no transmission remark, so the column is blanked.
                row.cell(DefHeader.DS_TRANS).setText("");
            }
        } else {
            // Local rows fill the same columns from JSON keys. Here QT_STOCK and QTY are copied as
            // text instead of through setIntText.
            JsonArray array = StaticQueryService.WMS_INVENTORY.getTransList(date_from, date_to, yn_trans).execute();

            for (JsonElement element : array) {
                Row row = listView.newRow();
                row.cell(DefHeader.YN_TRANS).setText(element, "YN_TRANS");
                row.cell(DefHeader.DT_BILL).setText(element, "DT_BILL");
                row.cell(DefHeader.CD_BILL).setText(element, "CD_BILL");
                row.cell(DefHeader.DT_TARGET).setText(element, "DT_TARGET");
                row.cell(DefHeader.CD_TARGET).setText(element, "CD_TARGET");
                row.cell(DefHeader.DS_LOCATION).setText(element, "DS_LOCATION");
                row.cell(DefHeader.TP_STOCK).setText(element, "TP_STOCK");
                row.cell(DefHeader.TP_PRODUCT).setText(element, "YN_RFID");
                row.cell(DefHeader.QT_STOCK).setText(element, "QT_STOCK");
                row.cell(DefHeader.QT).setText(element, "QTY");
                row.cell(DefHeader.DS_TRANS).setText(element, "DS_TRANS");
            }
        }

        return true;
    }

    @Override
    public boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException {
        List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> bills = new ArrayList<>();

        for (Row row : rows) {
            String dt_bill = row.cell(DefHeader.DT_BILL).getText();
            String cd_bill = row.cell(DefHeader.CD_BILL).getText();
            String dt_target = row.cell(DefHeader.DT_TARGET).getText();
            String cd_target = row.cell(DefHeader.CD_TARGET).getText();
            String ds_location = row.cell(DefHeader.DS_LOCATION).getText();

            Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>> tbill = new Bill<>(new UsList<>());
            tbill.DT_BILL = dt_bill;
            tbill.CD_BILL = cd_bill;
            tbill.DT_TARGET = dt_target;
            tbill.CD_TARGET = cd_target;
            tbill.DS_BILL = ds_location;
            tbill.TP_BILL = row.cell(DefHeader.TP_STOCK).getText();
            // TP_PRODUCT still holds the raw YN_RFID text, so it is read back as a boolean.
            tbill.YN_RFID = row.cell(DefHeader.TP_PRODUCT).getAsBool();

            // Detail lines are read from the local store per bill, keyed by DT_BILL and CD_BILL.
            JsonArray array = StaticQueryService.WMS_INVENTORY.getDetail(dt_bill, cd_bill).execute();

            for (JsonElement element : array) {
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> sscs = new Sscs<>(element);
                // The lambda below needs an effectively final reference, and sscs is reassigned
                // further down, so the freshly parsed row is captured as scanned.
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> scanned = sscs;
                // save() writes one detail row per UID, so rows sharing SEQ, style, color and size
                // are merged into one entry. For example, three rows of the same line with QTY 1
                // each become one entry with QTY 3, plus three Uid entries when the bill is RFID.
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> detail = tbill.INFO.get(v -> StringUtils.equals(v.SEQ, scanned.SEQ)
                        && StringUtils.equals(v.CD_STYLE, scanned.CD_STYLE)
                        && StringUtils.equals(v.CD_COLOR, scanned.CD_COLOR)
                        && StringUtils.equals(v.CD_SIZE, scanned.CD_SIZE));

                if (detail == null) {
                    sscs.INFO = new Info_ListQty<>();
                    tbill.INFO.add(sscs);
                } else {
                    sscs = detail;
                }

                int QTY = DefRest.getInt(element, "QTY");
                int QT_STOCK = DefRest.getInt(element, "QT_STOCK");

                sscs.INFO.QTY += QTY;
                // save() writes the product's expected QT_STOCK on every UID row of a line, so
                // keeping the last value yields that line's target rather than a sum.
                sscs.INFO.QT_TARGET = QT_STOCK;

                // Per-UID entries are attached only for RFID bills. Other bills send just the
                // summed quantities.
                if (tbill.YN_RFID)
                    sscs.INFO.LIST.add(new Uid(element, new Info_QtyTarget(element)));
            }

            bills.add(tbill);
        }

        // The reply is a list of bills whose INFO is read as Info_TransProducts with an apply
        // flag, a remark and per-product remarks.
        Response response = Rest.USUNG_WMS.wms_inventory_postTrans(bills).execute();

        if (response.isSuccessful()) {
            boolean failExists = false;

            // Each returned bill updates the local rows by CD_BILL. An accepted bill is marked
            // transmitted with the server's DT_TRANS. A refused bill is marked not transmitted
            // with an empty date. Both keep the server remark.
            for (Bill bill : (List<Bill>) response.body()) {
                if (((Info_TransProducts) bill.INFO).YN_APPLY) {
                    DefStaticQueryService.CMN_INVENTORY.updateTrans(true, bill.DT_TRANS, ((Info_TransProducts) bill.INFO).DS_REMARK, bill.CD_BILL).execute();
                } else {
                    failExists = true;
                    DefStaticQueryService.CMN_INVENTORY.updateTrans(false, "", ((Info_TransProducts) bill.INFO).DS_REMARK, bill.CD_BILL).execute();
                }
            }

            if (!failExists)
                return true;

            // The result dialog shows every returned bill coloured by outcome in the upper list.
            // Selecting a bill fills the lower list with that bill's per-product remarks.
            UsDlgListView.build(context, (dialog, listView) ->
            {
                UsListView productListView = dialog.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
                // A height of 0 with weight 1 makes the product list take whatever space the
                // dialog leaves below the bill list.
                productListView.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)));
                productListView.setAdapter(productListAdapter -> productListAdapter
                        .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                        .addHeader(DefHeader.CD_PROD));

                listView.setAdapter(listAdapter -> listAdapter
                        .addHeader(DefHeader.DT_BILL, R.string.common_dt_stocktaking)
                        .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_work_num))
                        .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(context)))
                        .addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
                        .setOnRowSelctedChangeListener((oldRow, newRow) ->
                        {
                            productListView.clear();

                            // The row tag is the returned Bill set further down, so the product
                            // list is rebuilt from its PRODUCTS without another request.
                            Bill bill = (Bill) newRow.getTag();

                            for (Object item : ((Info_TransProducts) bill.INFO).PRODUCTS)
                            {
                                Ds_Product product = (Ds_Product) item;
                                Row row = productListView.newRow();
                                row.cell(DefHeader.DS_REMARK).setText(((Info_Remark) product.INFO).DS_REMARK);
                                row.cell(DefHeader.CD_PROD).setText(product.DS_PRODUCT);
                            }

                            productListView.notifyDataSetChanged();
                        })
                        .isSelectRow(true));

                for (Bill bill : (List<Bill>) response.body()) {
                    // 리스트에 정보를 파싱 바인딩해서 보여준다.
                    Row row = listView.newRow();
                    row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                    row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                    row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID);
                    row.cell(DefHeader.DS_TRANS).setText(((Info_TransProducts) bill.INFO).DS_REMARK);
                    row.setTag(bill);

                    if (((Info_TransProducts) bill.INFO).YN_APPLY) {
                        row.setSuccessBackgroundColor();
                    } else {
                        row.setErrorBackgroundColor();
                    }
                }

                listView.notifyDataSetChanged();
            })
                    .setTitle(R.string.dlg_title_trans_result)
                    .removeNegativeButton()
                    .show();

            // A partial failure returns false even though the request went through, the same as
            // the unsuccessful case.
            return false;
        } else {
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
        }

        return false;
    }

    @Override
    public boolean onTransDeleteButtonClicked(Context context, RowList rows) throws IOException {
        List<Bill> deletes = new ArrayList<>();

        for (Row row : rows) {
            if (Objects.equals(row.cell(DefHeader.YN_TRANS).getText(), "Y")) {
                Bill bill = new Bill<>(
                        row.cell(DefHeader.DT_BILL).getText(),
                        row.cell(DefHeader.CD_BILL).getText(),
                        row.cell(DefHeader.DT_TARGET).getText(),
                        row.cell(DefHeader.CD_TARGET).getText());

                // TEMP0 sends the location text to the server along with the four bill keys.
                bill.TEMP0 = row.cell(DefHeader.DS_LOCATION).getText();
                deletes.add(bill);
            } else {
                // CD_BILL comes first and DT_BILL second, the same order save() and delete() use.
                DefStaticQueryService.CMN_INVENTORY.delete(row.cell(DefHeader.CD_BILL).getText(), row.cell(DefHeader.DT_BILL).getText()).execute();
            }
        }

        if (deletes.size() != 0) {
            Response response = Rest.USUNG_WMS.wms_inventory_postDeleteBillList(deletes).execute();

            if (!response.isSuccessful()) {
                UsToast.showErrorBody(context, response);
                return false;
            }

            boolean fail = false;
            for (Bill apply : (List<Bill>) response.body()) {
                // A bill removed on the server is marked not transmitted locally with the server
                // message. A refused bill keeps its local state and only sets the failure flag.
                if (((Info_Apply) apply.INFO).YN_APPLY) {
                    DefStaticQueryService.CMN_INVENTORY.updateTrans(false, "", ((Info_Apply) apply.INFO).DS_MSG, apply.CD_BILL).execute();
                } else {
                    fail = true;
                }
            }

            if (fail == false)
                return true;

            UsDlgListView.build(context, (dialog, listView) -> {
                listView.setAdapter(listAdapter -> listAdapter
                        .addHeader(DefHeader.DT_BILL, R.string.common_dt_stocktaking)
                        .addHeader(DefHeader.CD_BILL, R.string.common_work_num)
                        .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)));

                for (Bill bill : (List<Bill>) response.body()) {
                    Row row = listView.newRow();
                    row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                    row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                    row.cell(DefHeader.DS_REMARK).setText(((Info_Apply) bill.INFO).DS_MSG);

                    if (((Info_Apply) bill.INFO).YN_APPLY) {
                        row.setSuccessBackgroundColor();
                    } else {
                        row.setErrorBackgroundColor();
                    }
                }
            })
                    .setTitle(R.string.dlg_title_delete_result)
                    .removeNegativeButton()
                    .show();

            return false;
        }

        return true;
    }

    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);

        mBtnSearch.setVisibility(View.GONE);
        // Dropping the base validators makes the work-type rule below the only check a scanned
        // product must pass before it is added.
        mProductList.clearValidaterList();
        mProductList.addValidater((list, type, product, continuousRead) -> {
            boolean isContain = true;

            // Work type "1": a product passes only when some target line has exactly the same
            // style, color and size. There is no "*" wildcard here, unlike getTargetSscs.
            if (mSpnWorkType.getSelectedCDS().getCode().equals("1")) {
                isContain = mTargetSscsList.find(v -> Objects.equals(product.style, v.CD_STYLE)
                        && Objects.equals(product.color, v.CD_COLOR)
                        && Objects.equals(product.size, v.CD_SIZE)) != null;
            } else if (!mSpnWorkType.getSelectedCDS().getCode().equals("3")) {

                // Work types other than "1" and "3" need at least one style chosen in the style
                // popup. Otherwise every product is refused and the user is told to enter a style.
                if(mTargetScsList.size() == 0)
                {
                    UsDlgSimple.build(root).setMsg(R.string.msg_input_style).show();
                    return false;
                }

                // Linear scan of the picked styles. The first exact style, color and size match
                // accepts the product.
                isContain = false;
                for (StyleColorSize temp : mTargetScsList) {
                    if (Objects.equals(product.style, temp.CD_STYLE)
                            && Objects.equals(product.color, temp.CD_COLOR)
                            && Objects.equals(product.size, temp.CD_SIZE)) {
                        isContain = true;
                        break;
                    }
                }
            }

            return isContain;
        });

        mProductList.setOnConvertListener(new OnConvertListener<Info_Qty>() {
            @Override
            public Product<Info_Qty> onConvertBarcode(String barcode, JsonObject object, Product<Info_Qty> product) {
                boolean is_valid = true;

                if (mCodeGroupList.size() != 0) {
                    is_valid = false;

                    for (Code_Group group : mCodeGroupList) {
                        is_valid = group.containsCdsCode(Rest.getString(object, group.CD_CODETYPE));

                        if (is_valid)
                            break;
                    }
                } else {
                    Sscs sscs = getTargetSscs(product);

                    if (sscs != null) {
                        product.seq = sscs.SEQ;
                    } else {
                        // The refused product is named in the toast using the project's scanner
                        // display setting for its product code.
                        UsToast.show(root, R.string.msg_is_not_target_product, ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                        is_valid = false;
                    }
                }

                return is_valid ? product : null;
            }

            @Override
            public Product<Info_Qty> onConvertRfid(String uid, Product<Info_Qty> product) {
                boolean is_valid = true;

                if (mCodeGroupList.size() != 0) {
                    is_valid = false;

                    for (Code_Group group : mCodeGroupList) {
                        is_valid = group.containsCdsCode(RfidCodeUtils.getRfidUidOption(group.CD_CODETYPE, uid));

                        if (is_valid)
                            break;
                    }
                } else {
                    Sscs sscs = getTargetSscs(product);

                    if (sscs != null) {
                        product.seq = sscs.SEQ;
                    }
                }

                return is_valid ? product : null;
            }
        });

        // The style button is enabled only for code "2". Choosing "3" opens the group popup at
        // once. Switching to another code leaves mCodeGroupList as it was.
        mSpnWorkType.setOnSpinnerListener(cds -> {
            if (cds.getCode().equals("2")) {
                mBtnSelectStyle.setEnabled(true);
            } else {
                mBtnSelectStyle.setEnabled(false);
            }

            if (cds.getCode().equals("3")) {
                openGroupChoicePopup();
            }
        });

        mBtnOrder.setOnClickListener(this::onBillButtonClick);

        // The work-number button opens a dialog listing the local inventory bills of a chosen
        // date. Confirming a row reloads the form through searchInventory with that row's target
        // date and a CDS built from its order code and location.
        mEtDegree.setOnButtonClickListener(v -> UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            UsDateView dateView;

            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                // TEMP0 to TEMP2 hold DT_TARGET, CD_TARGET and DS_TARGET, so onPositiveBtnClick
                // can rebuild the search key from the selected row. A blank TP_PRODUCT shows
                // nothing instead of a label.
                listView.setAdapter(listAdapter -> listAdapter
                        .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.header_cd_workbill).setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                        .addHeader(DefHeader.CD_WAYBILL, TextProperties.build().setTitleRes(R.string.header_cd_bill).setWidth(120))
                        .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.header_dt_indc).setWidth(80))
                        .addHeader(DefHeader.TEMP1, Properties.build().setTitleRes(R.string.header_cd_orderbill).setWidth(80))
                        .addHeader(DefHeader.TEMP2, Properties.build().setTitleRes(R.string.header_location_num).setWidth(110))
                        .addHeader(DefHeader.TP_INVENTORY, Properties.build().setWidth(70))
                        .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setWidth(65).setReplace(value -> StringUtils.isBlank(value) ? null : (root.getString(StringUtils.equals(value, "Y") ? R.string.common_rfid : R.string.common_barcode_loc))))
                        .addHeader(DefHeader.QT)
                        .isHaveFooter(true)
                        .isSelectRow(true));
                dateView = dialog.addView(new UsDateView(getActivity()));

                dateView.setTitle(R.string.common_dt);
                dateView.useSideButton(true);
                // The dialog's date starts at the form's current work date.
                dateView.setDate(mDvWork.getDateText());
                // The date's side button runs the local query in the background. Clearing first
                // means an empty or failed search leaves the list empty instead of showing stale
                // rows.
                dateView.setOnButtonClickListener(v -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {

                    @Override
                    protected void onPreExecute() {
                        listView.clear();
                    }

                    @Override
                    public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException {
                        return DefStaticQueryService.CMN_INVENTORY.InventoryList(dateView.getDateText()).execute();
                    }

                    @Override
                    protected void onPostExecute(JsonArray result) {
                        if (result == null || result.size() == 0) {
                            UsToast.show(root, R.string.msg_empty_found);
                            return;
                        }

                        for (JsonElement element : result) {
                            Row row = listView.newRow();
                            row.cell(DefHeader.CD_BILL).setText(element, "CD_BILL");
                            row.cell(DefHeader.CD_WAYBILL).setText(element, "DS_BILL");
                            row.cell(DefHeader.TEMP0).setText(element, "DT_TARGET");
                            row.cell(DefHeader.TEMP1).setText(element, "CD_TARGET");
                            row.cell(DefHeader.TEMP2).setText(element, "DS_TARGET");
                            row.cell(DefHeader.TP_INVENTORY).setText(element, "TP_STOCK");
                            row.cell(DefHeader.TP_PRODUCT).setText(element, "YN_RFID");
                            row.cell(DefHeader.QT).setText(element, "QTY");
                        }

                        listView.notifyDataSetChanged();
                    }
                }));
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row row = listView.getSelectedRow();
                if (row == null) {
                    UsToast.show(root, R.string.msg_no_selected);
                    return;
                }

                // TEMP1 and TEMP2 become the code and display of the CDS, which searchInventory
                // passes to getMaster as its second and third arguments.
                searchInventory(
                        row.cell(DefHeader.TEMP0).getText(),
                        new CDS(row.cell(DefHeader.TEMP1).getText(), row.cell(DefHeader.TEMP2).getText()));
            }
        }).setTitle(R.string.dlg_title_select_inventory).show());

        // The style button opens a two-list picker. The upper list shows search results or the
        // current picks, and the lower dialog list mirrors mTargetScsList. Apply copies the
        // checked upper rows down, which adds new ones to mTargetScsList; Delete removes the
        // checked lower rows from both.
        mBtnSelectStyle.setOnClickListener(v -> UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            UsListView popListviewUpper;
            UsButton popBtnApply;
            UsButton popBtnDelete;
            private LinearLayout.LayoutParams listviewParams;
            private LinearLayout.LayoutParams btnParams;
            UsEditText popEtStyle;
            float density;

            {
                // The instance initializer builds the upper list's fixed 300 px height before
                // onLayoutInflated applies it.
                listviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
            }

            // While the dialog listens to the scanner, a scanned barcode is looked up locally. Its
            // style code is put in the search box and the search runs as if its button were
            // pressed. Returns true whatever the lookup finds.
            @Override
            public boolean onScanBarcode(String barcode) {
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>() {
                    @Override
                    protected void onPreExecute() {
                        popEtStyle.setText("");
                    }

                    @Override
                    public JsonObject doInBackground() throws UsRetrofit.ResponseException {
                        return DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
                    }

                    @Override
                    protected void onPostExecute(JsonObject result) {
                        // The fail sound plays when the barcode is unknown, and the barcode beep
                        // plays otherwise.
                        SoundHelper.Type soundType = result == null ? SoundHelper.Type.FAIL : SoundHelper.Type.BEEP_BARCODE;
                        ScannerHelper.playSound(soundType);

                        if(result == null) {
                            UsToast.show(root, getString(R.string.msg_empty_found));
                            return;
                        }

                        popEtStyle.setText(DefRest.getString(result, "CD_STYLE"));
                        popEtStyle.performButtonClick();
                    }
                });

                return true;
            }

            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                density = root.getResources().getDisplayMetrics().density; // 사용자 핸드폰 해상도

                popEtStyle = dialog.addView(new UsEditText(getActivity()));
                popEtStyle.setTitle(R.string.common_style_and_name);
                popEtStyle.useSideButton(true);

                popListviewUpper = dialog.addView(new UsListView(getActivity()));
                popListviewUpper.setLayoutParams(listviewParams);
                popEtStyle.setValidater(AbstView.Validater.DefaultLength);
                popEtStyle.setAllCaps(true);

                popEtStyle.setOnKeyEnterDownListener(v -> popEtStyle.performButtonClick());
                popEtStyle.setOnButtonClickListener(v -> {
                    // With no styles picked, the button searches the local product table by the
                    // typed text. Once any are picked, it lists the picks instead, so searching
                    // works again only after Delete empties the list.
                    if (mTargetScsList.size() == 0) {
                        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                            @Override
                            protected void onPreExecute() {
                                popListviewUpper.clear();
                            }

                            @Override
                            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                JsonArray array = DefStaticQueryService.CMN.searchProductCode(popEtStyle.getText()).execute();

                                for (JsonElement element : array) {
                                    // Each result goes through the upper adapter's onNewDisplay
                                    // below, which reuses rows for styles that are already picked.
                                    popListviewUpper.displayObject(element);
                                }

                                return true;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                // A null result comes from a failed background step, so the list
                                // is not refreshed.
                                if (result == null)
                                    return;

                                popListviewUpper.notifyDataSetChanged();
                            }

                            @Override
                            public boolean onException(Context context, Exception e) {
                                // NoSuchTableException means the product table has not been
                                // downloaded yet. A specific toast replaces the default error
                                // handling.
                                if (e instanceof NoSuchTableException) {
                                    UsToast.show(context, R.string.msg_plz_download_becuase_product_data_is_empty);
                                    return true;
                                }

                                return super.onException(context, e);
                            }
                        });
                    } else {
                        popListviewUpper.clear();

                        for (StyleColorSize scs : mTargetScsList) {
                            Row row = popListviewUpper.newRow();
                            row.cell(DefHeader.CD_STYLE).setText(scs.CD_STYLE);
                            row.cell(DefHeader.CD_COLOR).setText(scs.CD_COLOR);
                            row.cell(DefHeader.CD_SIZE).setText(scs.CD_SIZE);
                            row.setTag(scs);
                        }

                        popListviewUpper.notifyDataSetChanged();
                    }
                });

                popBtnApply = new UsButton(getActivity());
                popBtnApply.setText(R.string.common_apply);
                // Both buttons share these params, so each takes half the bar width with 5 px side
                // margins.
                btnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                btnParams.setMargins(5, 0, 5, 0);
                popBtnApply.setLayoutParams(btnParams);
                popBtnApply.setOnClickListener(v -> {
                    List<Row> rows = popListviewUpper.getCheckedRow();

                    if (rows.size() == 0) {
                        UsToast.show(root, R.string.msg_no_selected);
                        return;
                    }

                    for (Row row : rows) {
                        // displayObject on the lower list runs its onNewDisplay, which skips a row
                        // whose style, color and size are already shown.
                        listView.displayObject(row);
                    }

                    // Unchecking after apply lets the next selection start clean.
                    popListviewUpper.setCheckedAll(false);
                });

                popBtnDelete = new UsButton(getActivity());
                popBtnDelete.setText(R.string.common_delete);
                popBtnDelete.setLayoutParams(btnParams);
                popBtnDelete.setOnClickListener(v -> {
                    List<Row> rows = listView.getCheckedRow();

                    if (rows.size() == 0) {
                        UsToast.show(root, R.string.msg_no_selected);
                        return;
                    }

                    for (Row row : rows) {
                        listView.removeRow(row);
                        // The tag is the StyleColorSize that setScs or onReDrawAll put into
                        // mTargetScsList, so the pick is removed by that same object.
                        mTargetScsList.remove(row.getTag());
                    }

                    listView.setCheckedAll(false);
                });

                LinearLayout ll = dialog.addView(new LinearLayout(getActivity()));
                ll.addView(popBtnApply);
                ll.addView(popBtnDelete);

                // The bar height is 30 dp converted with the screen density; for example, density
                // 2.0 gives 60 px. The 8 px vertical margins are not scaled.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (density * 30));
                layoutParams.setMargins(0, 8, 0, 8);
                ll.setLayoutParams(layoutParams);

                popListviewUpper.setAdapter(new UsListView.OnAdapterInitialize<JsonElement>() {
                    @Override
                    public void onInitialize(UsListAdapter listAdapter) {
                        listAdapter
                                .addHeader(DefHeader.Check)
                                .addHeader(DefHeader.CD_STYLE)
                                .addHeader(DefHeader.CD_COLOR)
                                .addHeader(DefHeader.CD_SIZE);
                    }

                    @Override
                    public void onNewDisplay(UsListAdapter listAdapter, JsonElement element) {
                        String CD_STYLE = DefRest.getString(element, "CD_STYLE");
                        String CD_COLOR = DefRest.getString(element, "CD_COLOR");
                        String CD_SIZE = DefRest.getString(element, "CD_SIZE");
                        Row row = null;

                        for (StyleColorSize scs : mTargetScsList) {
                            if (Objects.equals(scs.CD_STYLE, CD_STYLE) &&
                                    Objects.equals(scs.CD_COLOR, CD_COLOR) &&
                                    Objects.equals(scs.CD_SIZE, CD_SIZE)) {
                                row = listAdapter.row(scs);
                            }
                        }

                        if (row == null) {
                            row = listAdapter.newRow();
                            row.cell(DefHeader.CD_STYLE).setText(CD_STYLE);
                            row.cell(DefHeader.CD_COLOR).setText(CD_COLOR);
                            row.cell(DefHeader.CD_SIZE).setText(CD_SIZE);
                            row.setTag(new StyleColorSize(CD_STYLE, CD_COLOR, CD_SIZE));
                        }
                    }
                });

                // 검색해서 추가할 때, 확인버튼 누르고 나서 확인되는 list view popList Lower
                listView.setAdapter(new UsListView.OnAdapterInitialize<Row>() {
                    @Override
                    public void onInitialize(UsListAdapter listAdapter) {
                        listAdapter
                                .addHeader(DefHeader.Check)
                                .addHeader(DefHeader.CD_STYLE)
                                .addHeader(DefHeader.CD_COLOR)
                                .addHeader(DefHeader.CD_SIZE);
                    }

                    @Override
                    public void onReDrawAll(UsListAdapter listAdapter) {
                        for (StyleColorSize scs : mTargetScsList) {
                            Row row = listAdapter.newRow();
                            row.cell(DefHeader.CD_STYLE).setText(scs.CD_STYLE);
                            row.cell(DefHeader.CD_COLOR).setText(scs.CD_COLOR);
                            row.cell(DefHeader.CD_SIZE).setText(scs.CD_SIZE);
                            row.setTag(scs);
                        }
                    }

                    @Override
                    public void onNewDisplay(UsListAdapter listAdapter, Row src) {
                        String CD_STYLE = src.cell(DefHeader.CD_STYLE).getText();
                        String CD_COLOR = src.cell(DefHeader.CD_COLOR).getText();
                        String CD_SIZE = src.cell(DefHeader.CD_SIZE).getText();
                        Row row = null;

                        for (Row temp : listAdapter.rows()) {
                            if (Objects.equals(CD_STYLE, temp.cell(DefHeader.CD_STYLE).getText())
                                    && Objects.equals(CD_COLOR, temp.cell(DefHeader.CD_COLOR).getText())
                                    && Objects.equals(CD_SIZE, temp.cell(DefHeader.CD_SIZE).getText())) {
                                row = temp;
                            }
                        }

                        if (row == null) {
                            row = listAdapter.newRow();
                            row.cell(DefHeader.CD_STYLE).setText(CD_STYLE);
                            row.cell(DefHeader.CD_COLOR).setText(CD_COLOR);
                            row.cell(DefHeader.CD_SIZE).setText(CD_SIZE);
                            row.setTag(new StyleColorSize(CD_STYLE, CD_COLOR, CD_SIZE));
                            setScs(row);
                        }
                    }

                    // Adding a pick also resets the scanner through ScannerHelper.Clear, as
                    // onCustomerDepartChanged does.
                    final void setScs(Row row) {
                        mTargetScsList.add((StyleColorSize) row.getTag());
                        ScannerHelper.Clear();
                    }
                });

                listView.reDraw();
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                if (mTargetScsList.size() == 0) {
                    UsToast.show(root, R.string.msg_no_selected);
                }
            }
        }).setNeutralButton(R.string.dlg_title_stock_select).removeNegativeButton().listenScanner().show());

        // Work types for the business name "WMS_INVENTORY" load in the background, and the first
        // one is selected. An empty result shows a download-needed toast and leaves the spinner
        // empty.
        UsAsync.execute(this.root, new UsAsync.OnExecuteCallback<JsonArray>() {

            @Override
            public JsonArray doInBackground() {

                return DefStaticQueryService.CMN.getWorkTypeList(getBusinessName()).execute();
            }

            @Override
            protected void onPostExecute(JsonArray result) {
                if (result == null || result.size() == 0) {
                    UsToast.show(root, R.string.msg_plz_download_becuase_work_data_is_empty);
                    return;
                }


                for (JsonElement element : result) {
                    mSpnWorkType.add(new WorkType(element));
                }

                mSpnWorkType.set(0);
            }
        });

        // The spinner is disabled right away, before the load finishes. searchInventory later sets
        // its value from the master's TP_TARGET.
        mSpnWorkType.setEnabled(false);
    }

    @Override
    protected void createProductInfoCls(Product<Info_Qty> product) {
        if (product.INFO == null)
            product.INFO = new Info_Qty();
    }

    @Override
    protected UsListAdapter onInitializePopupListAdapter(Context context, UsListAdapter adapter) {
        return adapter
                .addHeader(DefHeader.DT_INVENTORY)
                .addHeader(DefHeader.CD_BILL, Properties.build().setTitleRes(R.string.header_cd_orderbill).setWidth(120))
                .addHeader(DefHeader.CD_WAYBILL, Properties.build().setTitleRes(R.string.header_location_num).setWidth(110))
                .addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.QT, Properties.build().setWidth(55).setTitleRes(R.string.header_qt_stock));
    }

    @Override
    protected void onPopupListDisplay(Context context, Row row, JsonElement element) {
        row.cell(DefHeader.DT_INVENTORY).setText(element, "DT_BILL");
        row.cell(DefHeader.CD_BILL).setText(element, "CD_TARGET");
        row.cell(DefHeader.CD_WAYBILL).setText(element, "DS_LOCATION");
        row.cell(DefHeader.CD_PROD).setText(element, "CD_PROD");
        row.cell(DefHeader.QT).setText(element, "QTY");
    }

    @Override
    public void onListAdapterInitialize(Context context, UsListAdapter adapter) {
        super.onListAdapterInitialize(context, adapter);
        adapter.addHeader(DefHeader.QT, Properties.build().setTitleRes(R.string.c_header_qt_diff));
    }

    @Override
    protected Boolean getCanNotDelete(Product<Info_Qty> product) {
        return product.INFO.QTY != 0;
    }

    @Override
    public void onListDisplay(Context context, Row row, Product<Info_Qty> product) {
        row.cell(DefHeader.QT).setIntText(product.INFO.QTY - product.qty);
    }

    private Sscs getTargetSscs(Product product) {
        return mTargetSscsList.get(v -> v.CD_STYLE.equals(product.style)
                && (v.CD_COLOR.equals("*") || v.CD_COLOR.equals(product.color))
                && (v.CD_SIZE.equals("*") || v.CD_SIZE.equals(product.size)));
    }

    /**
     * Shows year, season and item codes side by side in three checkable columns, with codes
     * already in the current groups pre-checked. Confirming replaces mCodeGroupList with one
     * Code_Group for each column that has checks, typed "CD_YEAR", "CD_SEASON" or "CD_ITEM".
     */
    protected void openGroupChoicePopup() {
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            // Code-to-display lookups are filled in the background. The column replace listeners
            // use them to show names instead of codes.
            CDSList yearList = new CDSList();
            CDSList seasonList = new CDSList();
            CDSList itemList = new CDSList();

            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                listView.setAdapter(listAdapter -> listAdapter
                        .addHeader(Header.CHECK)
                        .addHeader(Header.YEAR, TextProperties.build()
                                .setReplace(value -> StringUtils.isBlank(value) ? "" : yearList.get(CDS.Type.CODE, value).getDisplay()))
                        .addHeader(Header.CHECK2)
                        .addHeader(Header.SEASON, TextProperties.build()
                                .setReplace(value -> StringUtils.isBlank(value) ? "" : seasonList.get(CDS.Type.CODE, value).getDisplay()))
                        .addHeader(Header.CHECK3)
                        .addHeader(Header.ITEM, TextProperties.build()
                                .setReplace(value -> StringUtils.isBlank(value) ? "" : itemList.get(CDS.Type.CODE, value).getDisplay())));

                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                    int y_size = 0;
                    int s_size = 0;
                    int i_size = 0;
                    int MAXROW_SIZE;
                    JsonArray YEAR;
                    JsonArray SEASON;
                    JsonArray ITEM;

                    @Override
                    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        // Code master types "YE", "SN" and "IT" supply the three columns.
                        YEAR = DefStaticQueryService.CMN.getCodeMstByType("YE").execute();
                        SEASON = DefStaticQueryService.CMN.getCodeMstByType("SN").execute();
                        ITEM = DefStaticQueryService.CMN.getCodeMstByType("IT").execute();

                        for (JsonElement element : YEAR) {
                            yearList.add(new CDS(Rest.getString(element, "CD_CODE"), Rest.getString(element, "DS_CODE")));
                        }

                        for (JsonElement element : SEASON) {
                            seasonList.add(new CDS(Rest.getString(element, "CD_CODE"), Rest.getString(element, "DS_CODE")));
                        }

                        for (JsonElement element : ITEM) {
                            itemList.add(new CDS(Rest.getString(element, "CD_CODE"), Rest.getString(element, "DS_CODE")));
                        }

                        y_size = YEAR.size();
                        s_size = SEASON.size();
                        i_size = ITEM.size();

                        // When all three lists are empty, the result is false and onPostExecute
                        // shows an empty-found toast.
                        if (y_size == 0 && s_size == 0 && i_size == 0)
                            return false;

                        // The row count is the longest of the three lists. For example, 4 years, 2
                        // seasons and 7 items give 7 rows, and shorter columns get null cells in
                        // the extra rows.
                        if (y_size >= s_size && y_size >= i_size)

                        {
                            MAXROW_SIZE = y_size;
                        } else if (s_size >= y_size && s_size >= i_size) {
                            MAXROW_SIZE = s_size;
                        } else {
                            MAXROW_SIZE = i_size;
                        }

                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result == null || !result) {
                            UsToast.show(root, R.string.msg_empty_found);
                            return;
                        }

                        for (int i = 0; i < MAXROW_SIZE; i++) {
                            Row row = listView.newRow();

                            row.cell(Header.YEAR).setText(i >= YEAR.size() ? null : Rest.getString(YEAR.get(i), "CD_CODE"));
                            row.cell(Header.SEASON).setText(i >= SEASON.size() ? null : Rest.getString(SEASON.get(i), "CD_CODE"));
                            row.cell(Header.ITEM).setText(i >= ITEM.size() ? null : Rest.getString(ITEM.get(i), "CD_CODE"));

                            // "T" pre-checks a cell when an existing group already holds that
                            // code.
                            if (mCodeGroupList.contains(group -> group.containsCds(yearList, row.cell(Header.YEAR).getText())))
                                row.cell(Header.CHECK).setText("T");

                            if (mCodeGroupList.contains(group -> group.containsCds(seasonList, row.cell(Header.SEASON).getText())))
                                row.cell(Header.CHECK2).setText("T");

                            if (mCodeGroupList.contains(group -> group.containsCds(itemList, row.cell(Header.ITEM).getText())))
                                row.cell(Header.CHECK3).setText("T");
                        }

                        // Check cells next to empty code cells are disabled, so only real codes
                        // can be picked.
                        for (Row row : listView.rows()) {
                            if (StringUtils.isBlank(row.cell(Header.YEAR).getText())) {
                                row.cell(Header.CHECK).getProperties().setEnable(false);
                            }

                            if (StringUtils.isBlank(row.cell(Header.SEASON).getText())) {
                                row.cell(Header.CHECK2).getProperties().setEnable(false);
                            }

                            if (StringUtils.isBlank(row.cell(Header.ITEM).getText())) {
                                row.cell(Header.CHECK3).getProperties().setEnable(false);
                            }
                        }

                        listView.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                // Groups are rebuilt from scratch. Confirming with nothing checked leaves the list
                // empty, which turns group filtering off in the convert listener.
                mCodeGroupList.clear();

                RowList year_checks = listView.getCheckedRow(Header.CHECK);
                RowList season_checks = listView.getCheckedRow(Header.CHECK2);
                RowList item_checks = listView.getCheckedRow(Header.CHECK3);

                if (year_checks.size() != 0) {
                    Code_Group cds = new Code_Group("CD_YEAR");

                    for (Row row : year_checks) {
                        cds.Cdss.add(yearList.get(CDS.Type.CODE, row.cell(Header.YEAR).getText()));
                    }

                    mCodeGroupList.add(cds);
                }

                if (season_checks.size() != 0) {
                    Code_Group cds = new Code_Group("CD_SEASON");

                    for (Row row : season_checks) {
                        cds.Cdss.add(seasonList.get(CDS.Type.CODE, row.cell(Header.SEASON).getText()));
                    }

                    mCodeGroupList.add(cds);
                }

                if (item_checks.size() != 0) {
                    Code_Group cds = new Code_Group("CD_ITEM");

                    for (Row row : item_checks) {
                        cds.Cdss.add(itemList.get(CDS.Type.CODE, row.cell(Header.ITEM).getText()));
                    }

                    mCodeGroupList.add(cds);
                }
            }
        }).setTitle(R.string.common_choice_group).show();
    }

    @Override
    public void onCustomerDepartChanged() {
        ScannerHelper.Clear();
        mListView.clear();
        mProductList.clear();
        mTargetScsList.clear();
        mSpnWorkType.setEnabled(false);
        mBtnOrder.setEnabled(true);
        mTargetSscsList.clear();
        mEtLocation.setText("");
        mEtInventoryOrder.setText("");

        if (mSpnWorkType.getCdsList().size() != 0)
            mSpnWorkType.set(0);

        DT_TARGET = null;
    }

    @Override
    protected void onClearButtonClick() {
        mCodeGroupList.clear();
        searchBill();
    }

    @Override
    protected JsonArray getInventoryList(String zoneType) {
        return StaticQueryService.WMS_INVENTORY.getOrderList(zoneType).execute();
    }

    @Override
    protected Response<List<Inventory_Bill>> getRestInventoryBills(String date_from, String date_to) throws IOException {
        return Rest.USUNG_WMS.wms_InventoryBills(date_from, date_to).execute();
    }

    /**
     * Looks up the target bill for a zone type on the calling thread. It forwards the bill's
     * DT_TARGET, CD_TARGET and DS_LOCATION to the two-argument searchInventory. Returns false with
     * an empty-found toast when there is no bill.
     */
    private boolean searchInventory(String zoneType) {
        JsonObject billbody = StaticQueryService.WMS_INVENTORY.getTargetBill(zoneType).execute();

        if (billbody != null) {
            searchInventory(
                    Rest.getString(billbody, "DT_TARGET"),
                    new CDS(Rest.getString(billbody, "CD_TARGET"), Rest.getString(billbody, "DS_LOCATION")));

            return true;
        } else {
            UsToast.show(root, R.string.msg_empty_found);
            return false;
        }
    }

    @Override
    protected void searchInventory(String date, CDS zoneType) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            boolean yn_rfid;
            String dt_bill;
            String cd_bill;
            String dt_target;
            String cd_target;
            String ds_location;
            String tp_target;
            JsonObject MASTER;
            JsonArray WORK_DETAIL;
            JsonArray TARGET_DETAIL;

            @Override
            protected void onPreExecute() {
                // Clearing before the load means nothing from the previous order remains,
                // including the DT_TARGET field.
                onCustomerDepartChanged();
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                MASTER = StaticQueryService.WMS_INVENTORY.getMaster(date, zoneType.getCode(), zoneType.getDisplay()).execute();

                if (MASTER == null) {
                    return false;
                }

                dt_bill = Rest.getString(MASTER, "DT_BILL");
                cd_bill = Rest.getString(MASTER, "CD_BILL");
                // DT_TARGET is assigned on the background thread. save() reads it later.
                dt_target = DT_TARGET = Rest.getString(MASTER, "DT_TARGET");
                cd_target = Rest.getString(MASTER, "CD_TARGET");
                ds_location = Rest.getString(MASTER, "DS_LOCATION");
                tp_target = Rest.getString(MASTER, "TP_TARGET");
                yn_rfid = true;

                // Work detail is fetched only when the master has both DT_BILL and CD_BILL.
                // Otherwise WORK_DETAIL stays null and the merge step is skipped.
                if (!StringUtils.isAnyBlank(dt_bill, cd_bill))
                    WORK_DETAIL = StaticQueryService.WMS_INVENTORY.getWorkDetail(dt_target, cd_target, dt_bill, cd_bill).execute();

                TARGET_DETAIL = StaticQueryService.WMS_INVENTORY.getTargetDetail(dt_target, cd_target, ds_location).execute();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result == null)
                    return;

                // False means no master was found, so the form falls back to the bill search.
                if (result == false) {
                    searchBill();
                    return;
                }

                mSpnWorkType.setByCode(tp_target);

                // Date and work number are restored only when the master names a work bill. The
                // CDS uses CD_BILL as both code and display.
                if (!StringUtils.isBlank(dt_bill) && !StringUtils.isBlank(cd_bill)) {
                    mDvWork.setDate(dt_bill);
                    mEtDegree.setCDS(new CDS(cd_bill, cd_bill));
                }

                mEtLocation.setText(ds_location);
                mEtInventoryOrder.setText(cd_target);

                // Each target line becomes a matching entry in mTargetSscsList and a product whose
                // INFO.QTY holds the expected QT_STOCK.
                for (JsonElement element : TARGET_DETAIL) {
                    mTargetSscsList.add(new Sscs(element));

                    Product product = new Product(element);
                    if (product.INFO == null)
                        product.INFO = new Info_Qty();

                    ((Info_Qty) product.INFO).QTY = Rest.getInt(element, "QT_STOCK");
                    mProductList.add(product);
                }

                // Saved work rows merge into products by style, color and size. A row with a
                // CD_UID adds that UID and raises qty by 1. A row without one sets qty to its QTY
                // outright. For example, two UID rows of one target line add two codes and raise
                // qty by 2. Rows with no matching product become new products with expected 0.
                if (WORK_DETAIL != null) {
                    for (JsonElement element : WORK_DETAIL) {
                        String cd_uid = Rest.getString(element, "CD_UID");
                        String CD_STYLE = Rest.getString(element, "CD_STYLE");
                        String CD_COLOR = Rest.getString(element, "CD_COLOR");
                        String CD_SIZE = Rest.getString(element, "CD_SIZE");
                        Product product = new Product(element);
                        Product temp = mProductList.find(v -> Objects.equals(v.style, CD_STYLE)
                                && Objects.equals(v.color, CD_COLOR)
                                && Objects.equals(v.size, CD_SIZE));

                        if (!StringUtils.isBlank(cd_uid)) {
                            if (temp == null) {
                                product.INFO = new Info_Qty();
                                product.addCode(cd_uid);
                                product.qty++;
                            } else {
                                temp.addCode(cd_uid);
                                temp.qty++;
                            }
                        } else {
                            if (temp == null) {
                                product.INFO = new Info_Qty();
                                product.qty = Rest.getInt(element, "QTY");
                            } else {
                                temp.qty = Rest.getInt(element, "QTY");
                            }
                        }

                        if (temp == null) {
                            mProductList.add(product);
                        }
                    }

                    // Once saved work exists for the order, the work type stays locked.
                    mSpnWorkType.setEnabled(false);
                }

                // Location and order cannot be edited once an order is loaded; only a reload
                // changes them.
                mEtLocation.setEditEnable(false);
                mEtInventoryOrder.setEditEnable(false);
                mListView.reDraw();
            }
        });
    }

    @Override
    protected void validateSave() {
        int error_msg = -1;

        if (mSpnWorkType.getSelectedCDS() == null) {
            error_msg = R.string.msg_plz_input_inventory_type;
        } else if (mProductList.size() == 0) {
            error_msg = R.string.msg_no_work;
        } else if (mEtDegree.getCDS() == null) {
            error_msg = R.string.msg_plz_input_work_num;
        } else if (StringUtils.isEmpty(mEtLocation.getText()) || StringUtils.isEmpty(mEtInventoryOrder.getText())) {
            error_msg = R.string.msg_plz_choice_inventory_order;
        }

        if (error_msg != -1) {
            UsToast.show(root, error_msg);
            return;
        }

        save();
    }

    @Override
    protected void save() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                final String tp_stock = mSpnWorkType.getSelectedCDS().getCode();
                final String dt_bill = mDvWork.getDateText();
                final String cd_bill = mEtDegree.getCDS().getCode();
                final String cd_target = mEtInventoryOrder.getText();
                final String ds_location = mEtLocation.getText();
                List<String> uids = new ArrayList<>();

                for (Product product : mProductList) {
                    uids.addAll(product.getCodes());
                }

                // Deleting first means saving the same work number and date again replaces the
                // rows instead of adding to them.
                DefStaticQueryService.CMN_INVENTORY.delete(cd_bill, dt_bill).execute();

                //master
                DefStaticQueryService.CMN_INVENTORY.insertMaster(param -> {
                    param.newRow()
                            .add("DT_BILL", dt_bill)
                            .add("CD_BILL", cd_bill)
                            .add("DT_TARGET", DT_TARGET)
                            .add("CD_TARGET", cd_target)
                            .add("DS_TARGET", ds_location)
                            .add("TP_STOCK", tp_stock)
                            .add("YN_RFID", true)
                            .add("CD_USER", DefSetting.CD_USER)
                            .insert();
                }).execute();

                //detail
                DefStaticQueryService.CMN_INVENTORY.insertDetail(param -> {
                    int NO_LINE = 1;

                    for (Product product : mProductList) {
                        for (String uid : (List<String>) product.getCodes()) {
                            param.newRow()
                                    .add("DT_BILL", dt_bill)
                                    .add("CD_BILL", cd_bill)
                                    .add("CD_STYLE", product.style)
                                    .add("CD_COLOR", product.color)
                                    .add("CD_SIZE", product.size)
                                    .add("CD_UID", uid)
                                    .add("QT_STOCK", ((Info_Qty) product.INFO).QTY)
                                    .add("QTY", 1)
                                    .add("NO_LINE", NO_LINE++)
                                    .add("CD_USER", DefSetting.CD_USER)
                                    .insert();
                        }
                    }
                }).execute();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The form is reset and the bill search reopens whether or not the save succeeded.
                if (result != null && result) {
                    UsDlgSimple.build(root).setMsg(R.string.msg_save_success).show();
                }

                onCustomerDepartChanged();
                onClearButtonClick();
            }
        });
    }

    @Override
    protected void delete() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                final String cd_bill = mEtDegree.getCDS().getCode();
                final String dt_bill = mDvWork.getDateText();

                DefStaticQueryService.CMN_INVENTORY.delete(cd_bill, dt_bill).execute();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result == null || result == false)
                    return;

                UsDlgSimple.build(root).setMsg(R.string.msg_deleted).show();
                onCustomerDepartChanged();
                onClearButtonClick();
            }
        });
    }

    @Override
    public void onScannerBarcode(String barcode) {
        UsToast.show(root, R.string.msg_barcode_product_cant_scan_at_rfid_work);
        ScannerHelper.playSound(SoundHelper.Type.FAIL);
    }

    @Override
    public boolean onScannerRfidcode(String uid) {
        if (StringUtils.isEmpty(mEtLocation.getText()) || StringUtils.isEmpty(mEtInventoryOrder.getText())) {
            UsToast.show(root, R.string.msg_plz_choice_inventory_order);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            ScannerHelper.Stop();
            return false;
        }

        Product product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, uid);

        if (product == null)
            return false;

        if (product.INFO == null)
            product.INFO = new Info_Qty();

        mListView.displayObject(product);
        // The first accepted read locks the work type so the filter cannot change in the middle of
        // a count.
        lockWorkingState();

        return true;
    }

    @Override
    protected void lockWorkingState() {
        mSpnWorkType.setEnabled(false);
    }

    @Override
    public String getBusinessName() {
        return "WMS_INVENTORY";
    }

    @Override
    protected void restoreState(JsonObject object) {

    }

    @Override
    protected int getPopupBillTitleRes() {
        return R.string.common_btn_inventory_order;
    }

    @Override
    protected JsonArray getQueryExistUid(List<String> uids) {
        return null;
    }

    @Override
    protected Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> getRestInventoryTrans(List<Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>>> param) throws IOException {
        return null;
    }

    @Override
    protected Response<List<Bill<Info_Apply>>> getTransDelete(List<Bill> param) throws IOException {
        return null;
    }

    @Override
    protected String getZoneType() {
        return null;
    }

    @Override
    protected boolean saveState(JsonObject object) {
        return false;
    }

    @Override
    protected boolean isRfid() {
        return true;
    }
}
