/*
 * Registers QC inspection bills on the device and sends them to a web service. The user picks a
 * supplier, a work type and an inspection mode, and can optionally pick target styles. Scanned
 * RFID UIDs are then grouped into products, as scanned codes in mode "1" or as error UIDs in
 * `INFO.CODES` in mode "2". Two list adapters show these products either as one row per style or
 * as one row per UID. `mTargetStyles` is shared by the style dialog, barcode scans, row colouring,
 * validation and saving. Saving writes master, target and detail rows into the local tables
 * created here, and the transmission popup later reads those rows back, posts them, and records
 * each bill's result.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstRegistForm_By_LocalSeq;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.CustomerType;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.OnlineCheckable;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.app.BarcodeSpec;
import com.ixmenex.k2korea.app.menu.Sub;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_QcCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * 업무명 : QC처리
 * <pre>
 *     이 업무는 QC검사를 위해 제품들을 스캔하고 검사를 통과여부를 입력합니다.
 *     검사 대상(Code)를 추가하여 검사 대상 스타일에 대한 검사 결과를 등록하기도 하며,
 *     단순히 검사된 결과만을 전송하기도 합니다.
 * </pre>
 */
@LayoutById(R.layout.mst_qc_qc_regist)
public class Form_Qc_QcRegist extends AbstRegistForm_By_LocalSeq<Info_Codes> implements OnlineCheckable {

    /**
     * Shows a summary of the target styles, and its side button opens the style selection dialog.
     * Whether that button is enabled also decides whether `onScannerBarcode` accepts scans:
     * `lockWorkingState` disables it and `clear` enables it again.
     */
    @ViewById(R.id.et_product)
    UsEditText mEtProduct;
    /**
     * Holds the selected supplier. The style search and saving both need it, and its code is saved
     * as `CD_SUPPLIER`.
     */
    @ViewById(R.id.et_customer)
    UsEditText mEtCustomer;
    /**
     * Inspection mode: code "1" for total inspection, "2" for error inspection. It decides where
     * scanned RFID UIDs are stored, how the total counter is computed, and what `onSaveValidate`
     * returns.
     */
    @ViewById(R.id.spn_qc)
    UsSpinner mSpnQc;
    /**
     * Work type, whose code is saved as `TP_BILL`.
     */
    @ViewById(R.id.spn_work)
    UsSpinner mSpnWork;
    /**
     * Style codes that scanned products must belong to. An empty list means no restriction. The
     * dialog replaces and sorts it, barcode scans append to it, and loading a bill's targets
     * refills it.
     */
    UsList<String> mTargetStyles = new UsList<>();
    /**
     * Chooses which registered list adapter is shown.
     */
    @ViewById(R.id.rg_tp_view)
    UsRadioGroup mRgTpView;

    @Override
    protected void onAfterViews(View view) {
        // The base class is set up first, so `mListView`, `mProductList` and `mCountView` are
        // usable in the wiring below.
        super.onAfterViews(view);

        // The checked radio id is the key under which each adapter is registered below:
        // `rb_display_style` or `rb_display_rfid`.
        mRgTpView.setOnCheckedChangeListener((group, checkedId) -> mListView.changeAdapter(checkedId));

        // Every product the list creates gets an empty `Info_Codes`, so display, counting and
        // saving can read `INFO.CODES` directly. Products built with `Product.convert` set `INFO`
        // themselves further down.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_Codes());

        mCountView.useValidateCount(false);

        // Codes 1, 2 and 3 match the `TP_BILL` labels used by the bill popup's replace function,
        // so a saved work type shows the same text there.
        mSpnWork.add(new CDS(1, getString(R.string.common_produce_complete_pre)));
        mSpnWork.add(new CDS(2, getString(R.string.common_produce_complete_after)));
        mSpnWork.add(new CDS(3, getString(R.string.common_wms_enter_pre)));
        mSpnWork.set(0);

        // The total counter depends on the mode, so changing the mode recomputes the total and
        // clears the scanner buffer.
        mSpnQc.setOnSpinnerListener(cds -> {
            onListViewAdapterDrawEnd();
            ScannerHelper.Clear();
        });
        mSpnQc.add(new CDS(1, getString(R.string.common_inspection_tatal)));
        mSpnQc.add(new CDS(2, getString(R.string.common_inspection_error)));
        mSpnQc.set(0);

        // Supplier search. Each candidate is labelled as its `CD_USER` value followed by its
        // display text, and the choice is stored through `setCDS`.
        mEtCustomer.setOnButtonClickListener(view1 -> UsStaticDlg.searchCustomer(root, CustomerType.SUPPLIER,
                pair -> Rest.getString(pair.second, "CD_USER") + " : " + pair.first.getDisplay(),
                mEtCustomer::setCDS));

        mEtProduct.setOnButtonClickListener(view1 -> {
            // The style search query below reads the supplier code, so the dialog is refused with
            // a fail sound until a supplier is chosen.
            if (mEtCustomer.getCDS() == null) {
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
                UsToast.show(root, R.string.msg_plz_input_supplier);
                return;
            }

            // The dialog's top list holds the chosen styles and `mRightList` holds search results.
            // The positive button copies the top list into `mTargetStyles`.
            UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
                        UsListView mRightList;

                        @Override
                        public void onLayoutInflated(UsDlgListView dlg, UsListView topList) {


                            UsEditText et = dlg.addView(UsEditText.class);
                            et.setTitle(R.string.cmn_style_code);
                            et.setTitleWeight(0.2f);
                            et.useSideButton(true);
                            // Pressing Enter runs the same search as the side button.
                            et.setOnKeyEnterDownListener(s -> et.performButtonClick());
                            et.setAllCaps(true);

                            mRightList = dlg.addView(UsListView.class);

                            mRightList.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)));

                            LinearLayout buttons = dlg.addView(LinearLayout.class);
                            UsButton btnRightMove = new UsButton(root);
                            btnRightMove.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                            // Copies the checked search rows into the top list, skipping any whose
                            // tag (the style code) is already there. For example, if the top list
                            // holds A and rows A and B are checked, only B is added. Both lists
                            // are unchecked afterwards.
                            btnRightMove.setOnClickListener(view -> {
                                RowList rowList = mRightList.getCheckedRow();
                                if (rowList.size() == 0) {
                                    UsToast.show(root, R.string.msg_no_selected);
                                } else {
                                    for (Row row : rowList) {
                                        if (topList.rows().row(row1 -> row1.getTag().equals(row.getTag())) == null)
                                            topList.newRow(row);
                                    }
                                    mRightList.setCheckedAll(false);
                                    topList.setCheckedAll(false);
                                }
                            });
                            btnRightMove.setText(R.string.cmn_add);
                            UsButton btnLeftMove = new UsButton(root);
                            btnLeftMove.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                            // Removes the checked rows from the top list only; the search results
                            // stay as they are.
                            btnLeftMove.setOnClickListener(view -> {
                                RowList rowList = topList.getCheckedRow();
                                if (rowList.size() == 0) {
                                    UsToast.show(root, R.string.msg_no_selected);
                                } else {
                                    for (Row row : rowList) {
                                        topList.removeRow(row);
                                    }
                                    mRightList.setCheckedAll(false);
                                    topList.setCheckedAll(false);
                                }
                            });
                            btnLeftMove.setText(R.string.cmn_delete);

                            buttons.addView(btnRightMove);
                            buttons.addView(btnLeftMove);

                            et.setOnButtonClickListener(view -> {
                                String search = et.getText();
                                // Searches shorter than five characters are rejected before any
                                // query runs. "ABCD" shows a toast, while "ABCDE" searches.
                                if (search.length() < 5) {
                                    UsToast.show(root, R.string.msg_default_input_upper_length, 5);
                                } else {
                                    UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
                                        @Override
                                        protected void onPreExecute() {
                                            // Old results are removed before the query starts so
                                            // they do not mix with the new ones.
                                            mRightList.clear();
                                        }

                                        @Override
                                        public JsonArray doInBackground() throws UsRetrofit.ResponseException {
                                            // Runs off the UI thread and searches styles matching
                                            // the text for the selected supplier's code.
                                            return StaticQueryService.CMN.searchStyleBySupplier(
                                                    search, mEtCustomer.getCDS().getCode())
                                                    .execute();
                                        }

                                        @Override
                                        protected void onPostExecute(JsonArray array) {
                                            // A null or empty result leaves the list empty. Each
                                            // `CD_STYLE` becomes a row whose tag is the style
                                            // code, and the add button compares that tag to find
                                            // duplicates.
                                            if (array != null && array.size() > 0) {
                                                for (JsonElement element : array) {
                                                    String cdProd = Rest.getString(element, "CD_STYLE");
                                                    Row row = mRightList.newRow();
                                                    row.cell(DefHeader.CD_PROD).setText(cdProd);
                                                    row.setTag(cdProd);
                                                }
                                                mRightList.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            });

                            mRightList.setAdapter(adapter -> adapter.addHeader(DefHeader.Check)
                                    .addHeader(DefHeader.CD_PROD));
                            topList.setAdapter(adapter -> adapter.addHeader(DefHeader.Check)
                                    .addHeader(DefHeader.CD_PROD));


                            // The top list is seeded with the current targets, so the dialog edits
                            // the existing selection instead of starting empty.
                            for (String style : mTargetStyles) {
                                Row row = topList.newRow();
                                row.cell(DefHeader.CD_PROD).setText(style);
                                row.setTag(style);
                            }
                            topList.notifyDataSetChanged();
                        }

                        @Override
                        public void onPositiveBtnClick(UsListView topView) {
                            // Replaces the whole target list with the top list's tags, then sorts
                            // them. After sorting, the first name `setTargetText` shows is the
                            // lowest style code.
                            mTargetStyles.clear();
                            for (Row row : topView.rows()) mTargetStyles.add((String) row.getTag());
                            Collections.sort(mTargetStyles);
                            setTargetText();
                        }
                    }).setTitle(R.string.dlg_title_select_product)
                    .removeNegativeButton()
                    .show();
        });

        // Style view: one row per product, showing counts of scanned codes and error UIDs.
        mListView.setAdapter(R.id.rb_display_style,
                new UsListView.OnProductAdapterInitialize<Info_Codes>(mProductList, mCountView) {
                    @Override
                    public void onInitialize(UsListAdapter adpt) {
                        adpt.addHeader(DefHeader.Index)
                                .addHeader(DefHeader.CD_PROD, Properties.build().setGravity(Gravity.START).setWidth(150))
                                .addHeader(DefHeader.QTY, R.string.common_qt_success, 50)
                                .addHeader(DefHeader.QT_INSP, R.string.common_qt_fail, 60)
                                .setOnRowLongClickListener(row -> {
                                    // A long press opens the modify-or-delete dialog for that
                                    // row's product; returning true consumes the press.
                                    DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, true);
                                    return true;
                                })
                                .isHaveFooter(true);
                    }

                    @Override
                    public void displayProduct(UsListAdapter adpt, Product<Info_Codes> product) {

                        // The row is found by its product. It is created once with the display
                        // code and the product as tag, and its counts are refreshed on every call.
                        Row row = adpt.row(product);

                        if (row == null) {
                            row = adpt.newRow();
                            row.cell(DefHeader.CD_PROD).setText
                                    (ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                            row.setTag(product);
                        }
                        // `QTY` (titled success) shows the number of scanned codes and `QT_INSP`
                        // (titled fail) shows the number of error UIDs. A product with 4 scanned
                        // codes and 1 error UID shows 4 and 1.
                        row.cell(DefHeader.QTY).setIntText(product.sizeCodes());
                        row.cell(DefHeader.QT_INSP).setIntText(product.INFO.CODES.size());

                        // The row colour is recomputed on every display, so a redraw after the
                        // targets change recolours rows outside the target styles.
                        if (isNotTargetProduct(product))
                            row.setErrorBackgroundColor();
                        else
                            row.setNormalBackgroundColor();
                    }

                    @Override
                    public void onDrawEnd() {
                        onListViewAdapterDrawEnd();
                    }
                });

        // RFID view: one row per UID, tagged with the UID, with separate columns for
        // total-inspection and error-inspection codes.
        mListView.addAdapter(R.id.rb_display_rfid,
                new UsListView.OnProductAdapterInitialize<Info_Codes>(mProductList, mCountView) {
                    @Override
                    public void onInitialize(UsListAdapter adpt) {
                        adpt.addHeader(DefHeader.Index, Properties.build().setWidth(35))
                                .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(190))
                                .addHeader(DefHeader.TEMP0, TextProperties.build(R.string.header_cd_rfiduid_total_insp, 150)
                                        .setReplace(new OnRfidUidReplaceListener()))
                                .addHeader(DefHeader.TEMP1, TextProperties.build(R.string.header_cd_rfiduid_error_insp, 150)
                                        .setReplace(new OnRfidUidReplaceListener()));
                    }

                    @Override
                    public void displayProduct(UsListAdapter adpt, Product<Info_Codes> product) {

                        // First pass over the scanned codes. `TEMP0` shows the UID, and `TEMP1`
                        // also shows it when the same UID is an error UID. Rows that already exist
                        // are skipped, so their colour is only set when they are created.
                        for (String code : product.getCodes()) {
                            if (adpt.row(code) == null) {
                                Row row = adpt.newRow();
                                row.cell(DefHeader.CD_PROD).setText
                                        (ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                                row.cell(DefHeader.TEMP0).setText(code);

                                if (product.INFO.CODES.contains(code))
                                    row.cell(DefHeader.TEMP1).setText(code);

                                row.setTag(code);

                                if (isNotTargetProduct(product))
                                    row.setErrorBackgroundColor();
                                else
                                    row.setNormalBackgroundColor();
                            }
                        }
                        // Second pass adds error UIDs that have no row yet, filling only `TEMP1`.
                        // For example, codes {u1,u2} with error UIDs {u2,u3} give rows u1
                        // (`TEMP0`), u2 (both columns) and u3 (`TEMP1` only).
                        for (String code : product.INFO.CODES) {
                            if (adpt.row(code) == null) {
                                Row row = adpt.newRow();
                                row.cell(DefHeader.CD_PROD).setText
                                        (ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));

                                row.cell(DefHeader.TEMP1).setText(code);

                                row.setTag(code);

                                if (isNotTargetProduct(product))
                                    row.setErrorBackgroundColor();
                                else
                                    row.setNormalBackgroundColor();
                            }
                        }
                    }

                    @Override
                    public void onDrawEnd() {
                        onListViewAdapterDrawEnd();
                    }
                });
    }


    /**
     * Called from both adapters' `onDrawEnd` and on a mode change. Mode "1" uses the list's
     * `sizeOfQty`. Otherwise the error UIDs of all products are summed, so products with 3 and 2
     * error UIDs give a total of 5.
     */
    private void onListViewAdapterDrawEnd() {
        if (StringUtils.equals(mSpnQc.getSelectedBy(CDS.Type.CODE), "1")) {
            mCountView.setTotal(mProductList.sizeOfQty());
        } else {
            int cnt = 0;
            for (Product<Info_Codes> product : mProductList) cnt += product.INFO.CODES.size();
            mCountView.setTotal(cnt);
        }
    }


    @Override
    public void onScannerBarcode(final String barcode) {

        // A product barcode is only used to add a target style; no product or UID is added to the
        // list.
        BarcodeSpec bs = BarcodeSpec.parse(barcode, BarcodeSpec.PRODUCT);

        Integer msg = null;

        // The lock is checked first, so a locked form shows the can't-modify message even when the
        // barcode would not parse.
        if (!mEtProduct.isButtonEnabled()) {
            msg = R.string.msg_cant_modify_product_info;
        } else if (bs == null) {
            msg = R.string.msg_plz_scan_product_or_uid_barcode;
        }

        if (msg != null) {
            UsToast.show(root, msg);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else {
            // Looks up products by the scanned code, lets the user pick one, and appends its
            // `CD_STYLE` unless it is already a target. This path adds the style at the end
            // without sorting.
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
                @Override
                public JsonArray doInBackground() {
                    return DefStaticQueryService.FACT_DELIVERY_INSP
                            .getProductByProductCode(barcode).execute();
                }

                @Override
                protected void onPostExecute(JsonArray result) {
                    if (result != null) {
                        UsStaticDlg.selectProduct(root, Product.Field.PRODUCT_DEGREE_CODE, result,
                                element -> {
                                    String cdStyle = Rest.getString(element, "CD_STYLE");
                                    if (!mTargetStyles.contains(cdStyle)) {
                                        mTargetStyles.add(cdStyle);
                                        setTargetText();
                                    }
                                });
                    }
                }
            });
        }
    }

    @Override
    public boolean onScannerRfidcode(final String rfidCode) {

        // Total inspection: the UID is added to the list as a scanned code of its product.
        if (StringUtils.equals(mSpnQc.getSelectedBy(CDS.Type.CODE), "1")) {
            Product<Info_Codes> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, rfidCode);
            mListView.displayObject(product);

            // A null product means the UID was not recognised, and the caller gets false.
            return product != null;
        } else {
            // Error inspection: the UID is converted on its own to learn its style, colour and
            // size. If it cannot be converted, nothing is stored and false is returned.
            Product<Info_Codes> uidConvertProduct = Product.convert(Product.Type.RFID, rfidCode);
            if (uidConvertProduct == null) return false;
            final Product<Info_Codes> convertedProduct = uidConvertProduct;

            //스캔한 UID를 저장할 대상 제품이 레이아웃에 있다면 "ProductInList"안에 해당 제품이 있으며, 없다면 "ProductInList"는 null이다
            Product<Info_Codes> ProductInList = mProductList
                    .find(p -> StringUtils.equals(p.style, convertedProduct.style)
                            && StringUtils.equals(p.color, convertedProduct.color)
                            && StringUtils.equals(p.size, convertedProduct.size));

            //레이아웃에 이미 대상 제품이 있다면 UID를 Add, 대상 제품이 없다면 UID를 담고있는 새 제품 객체를 생성하고 Add
            if (ProductInList != null) {
                // A repeated error UID for the same product is ignored, but the method still
                // redisplays the product and returns true.
                if (!ProductInList.INFO.CODES.contains(rfidCode))
                    ProductInList.INFO.CODES.add(rfidCode);
                uidConvertProduct = ProductInList;
            } else {
                // With no matching product, the new product carries only this error UID and has no
                // scanned codes of its own.
                uidConvertProduct.INFO = new Info_Codes();
                uidConvertProduct.INFO.CODES.add(rfidCode);
                mProductList.add(uidConvertProduct);
            }

            mListView.displayObject(uidConvertProduct);
            return true;
        }
    }


    protected void setTargetText() {
        // Clears the scanner buffer, then rewrites the summary text.
        ScannerHelper.Clear();
        if (mTargetStyles.size() == 0) {
            mEtProduct.setText("");
        } else {
            // For ["A1","B2","C3"], the message gets "A1" and 2 (the count minus one). A single
            // style is shown as its own code.
            mEtProduct.setText(mTargetStyles.size() > 1
                    ? getString(R.string.msg_single_and_others, mTargetStyles.get(0), mTargetStyles.size() - 1)
                    : mTargetStyles.get(0));
        }
        // Redraws so row colours follow the new targets.
        mListView.reDraw();
    }

    @Override
    protected SelectExecuter.RetArray getMasterList(UsDlgListView dlg, UsDateView dv, Boolean isTrans) {
        // Lists the bills for the date chosen in the popup's date view.
        return StaticQueryService.QC_QC_REGIST.getMasterList(dv.getDateText());
    }

    @Override
    protected SelectExecuter.RetObject getMaster(String seq) {
        return StaticQueryService.QC_QC_REGIST.getMaster(mDvBill.getDateText(), seq);
    }

    @Override
    protected SelectExecuter.RetArray getDetail(String seq) {
        return StaticQueryService.QC_QC_REGIST.getDetail(seq);
    }

    @Override
    protected SelectExecuter.RetArray getTargetDetail(JsonObject master, String cdProd, String cdColor, String cdSize) {
        // Targets are looked up by the master's `CD_BILL` alone.
        return StaticQueryService.QC_QC_REGIST.getTargetDetail(Rest.getString(master, "CD_BILL"));
    }

    @Override
    protected void onSearchBillTargetExist(JsonObject master, JsonArray target) {
        // Loaded targets replace the current list in the order returned, without sorting.
        mTargetStyles.clear();
        for (JsonElement targetStyle : target) {
            mTargetStyles.add(Rest.getString(targetStyle, "CD_STYLE"));
        }
        setTargetText();
    }

    @Override
    protected void onSearchBillMasterExist(JsonObject master, boolean isTrans, JsonArray detail, TpWork tpWork, JsonArray transHeader) {
        // Bill date and code are always restored; the supplier, work type and products are
        // restored only when `isTrans` is true.
        mDvBill.setDate(DefRest.getString(master, "DT_BILL"));
        mEtBill.setCDS(DefRest.getString(master, "CD_BILL"),
                DefRest.getString(master, "DS_BILL"));

        if (isTrans) {
            // The work type and supplier are restored and then locked, so a loaded bill keeps them
            // until `clear` re-enables the inputs.
            mSpnWork.setBy(CDS.Type.CODE, Rest.getString(master, "TP_BILL"));
            mSpnWork.setEnabled(false);

            mEtCustomer.setCDS(Rest.getString(master, "CD_SUPPLIER"),
                    Rest.getString(master, "DS_SUPPLIER"));
            mEtCustomer.setButtonEnabled(false);

            for (JsonElement element : detail) {
                // Each detail UID is converted into a product. If the list already has one with
                // the same product code, the UID is merged into that product and the fresh
                // `Info_Codes` is dropped; otherwise the new product is added.
                Product<Info_Codes> product = Product.convert(Product.Type.RFID, DefRest.getString(element, "CD_UID"));
                product.INFO = new Info_Codes();
                final Product<Info_Codes> productInList = mProductList.find(Product.Field.PRODUCT_CODE, product.get(Product.Field.PRODUCT_CODE));
                if (productInList == null) {
                    mProductList.add(product);
                } else {
                    product = productInList;
                }

                // A `YN_PASS` true row goes into `INFO.CODES`, the same flag the save writes as
                // "Y" for error UIDs. Any other row becomes a scanned code and raises `qty`. Rows
                // u1 N and u2 Y give codes {u1}, `qty` + 1 and `INFO.CODES` {u2}.
                if (DefRest.getBool(element, "YN_PASS")) {
                    product.INFO.CODES.add(Product.get(Product.Field.CODE, element));
                } else {
                    product.addCode(Product.get(Product.Field.CODE, element));
                    ++product.qty;
                }
            }
        }
    }

    @Override
    protected void onBillPopupAdapterInitialize(final Context context, UsListAdapter adapter) {
        // Bill popup columns: error count, a hidden supplier code, supplier name, work type and
        // styles. The transmission list reuses these columns.
        adapter.addHeader(Header.QT_OLD, Properties.build().setWidth(55).setTitleRes(R.string.common_qt_fail))
                .addHeader(DefHeader.CD_CUSTOMER, Properties.build().setVisible(false))
                .addHeader(DefHeader.DS_CUSTOMER, R.string.header_ds_supplier)
                .addHeader(Header.TP, TextProperties.build().setWidth(80).setTitleRes(R.string.common_tp_work).setReplace(value -> {
                            // Maps work-type codes to the same labels as the work spinner; any
                            // other value is shown unchanged.
                            switch (value) {
                                case "1":
                                    return context.getString(R.string.common_produce_complete_pre);
                                case "2":
                                    return context.getString(R.string.common_produce_complete_after);
                                case "3":
                                    return context.getString(R.string.common_wms_enter_pre);
                                default:
                                    return value;
                            }
                        }))
                .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(200));
    }

    @Override
    protected void onBillPopupDisplay(Context context, Row row, JsonElement object) {
        // `QT_OLD` shows the bill's error count under the fail title.
        row.cell(Header.QT_OLD).setIntText(Rest.getInt(object, "QT_ERROR"));
        row.cell(Header.TP).setText(Rest.getString(object, "TP_BILL"));
        row.cell(DefHeader.DS_CUSTOMER).setText(Rest.getString(object, "DS_SUPPLIER"));
        row.cell(DefHeader.CD_PROD).setTextOfStyleInfo(object);
    }

    @Override
    protected boolean onDelete() {
        // Deletes the local rows of the current bill code and reports success without checking the
        // result.
        StaticQueryService.QC_QC_REGIST.delete(mEtBill.getCDS().getCode()).execute();
        return true;
    }

    private boolean isNotTargetProduct(Product product) {
        // With no targets this gives false for every product. With targets [A,B], a product of
        // style C gives true and one of style A gives false.
        return mTargetStyles.size() != 0 && !mTargetStyles.contains(style -> product.style.equals(style));
    }

    private boolean isOverlapInspUid() {

        // Keyed by UID, so a UID found twice is reported once.
        Map<String, String> errMap = new HashMap<>();
        for (Product product : mProductList) {
            for (String uid : ((Info_Codes) product.INFO).CODES) {
                // A UID that is both a scanned code and an error UID of the same product is a
                // conflict; lists of different products are not compared.
                if (product.getCodes().contains(uid))
                    errMap.put(uid, root.getString(R.string.msg_overlap_uid));
            }
        }

        if (errMap.size() != 0) {
            // Lists each conflict as the product display text followed by the short UID, on an
            // error background.
            UsDlgListView.build(root, (dlg, list) -> {
                list.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.DS_ERROR));

                for (String uid : errMap.keySet()) {
                    Row row = list.newRow();
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct
                            (Product.Field.PRODUCT_CODE, Product.convert(Product.Type.RFID, uid))
                            + "(" + OnRfidUidReplaceListener.replaceShortUid(uid) + ")");
                    row.cell(DefHeader.DS_ERROR).setText(errMap.get(uid));
                    row.setErrorBackgroundColor();
                }
                list.notifyDataSetChanged();
            })
                    .setTitle(R.string.dlg_title_validate_fail)
                    .removeNegativeButton()
                    .show();
        }

        // Any conflict returns true, and `onSave` stops before writing.
        return errMap.size() != 0;
    }

    @Override
    protected boolean onSaveValidate() {
        // Returns true for every mode except error inspection ("2").
        return !mSpnQc.getSelectedBy(CDS.Type.CODE).equals("2");
    }

    @Override
    protected boolean onSave() {
        String billDate = mDvBill.getDateText();
        // The current bill code becomes `CD_BILL` for the master, target and detail rows alike.
        String seq = mEtBill.getCDS().getCode();

        Integer msg = null;

        // A supplier is required because the master row stores its code.
        if (mEtCustomer.getCDS() == null) {
            msg = R.string.msg_input_supplier;
        }

        if (msg != null) {
            UsToast.show(root, msg);
            return false;
        }

        // Each product outside the target styles is reported with the no-specified-product
        // message, then the parsing check runs. Either failure stops the save before any database
        // write.
        if (!mProductList.validate(root, mCountView, Product.Field.PRODUCT_CODE,
                (context, obj) -> isNotTargetProduct(obj) ? context.getString(R.string.msg_there_is_no_specified_product) : null) ||
                !mProductList.validateParsing(root, mCountView)) {
            return false;
        }

        // The overlap check runs last before the writes begin.
        if (isOverlapInspUid()) {
            return false;
        }

        // Existing rows for this bill are deleted first, so saving the same bill again replaces
        // its rows instead of hitting the primary keys.
        StaticQueryService.QC_QC_REGIST.delete(seq).execute();

        // One master row with the date, bill code, supplier code and work type.
        StaticQueryService.QC_QC_REGIST.insertMaster(param -> param
                .newRow()
                .add("DT_BILL", billDate)
                .add("CD_BILL", seq)
                .add("CD_SUPPLIER", mEtCustomer.getCDS().getCode())
                .add("TP_BILL", mSpnWork.getSelectedBy(CDS.Type.CODE))
                .insert()).execute();

        // Target rows are written only when there are targets.
        if (mTargetStyles.size() > 0) {
            StaticQueryService.QC_QC_REGIST.insertTarget(params -> {
                for (String style : mTargetStyles) {
                    params.newRow()
                            .add("DT_BILL", billDate)
                            .add("CD_BILL", seq)
                            .add("CD_STYLE", style)
                            .insert();
                }
            }).execute();
        }

        // Detail rows: one per UID, carrying the product's style, colour and size.
        StaticQueryService.QC_QC_REGIST.insertDetail(params -> {
            for (Product<Info_Codes> product : mProductList) {
                // Scanned codes come first. Because the overlap check passed, no scanned code is
                // also an error UID of the same product, so `YN_PASS` here is false for each row.
                for (String uid : product.getCodes()) {
                    params.newRow()
                            .add("DT_BILL", billDate)
                            .add("CD_BILL", seq)
                            .add("CD_STYLE", product.style)
                            .add("CD_COLOR", product.color)
                            .add("CD_SIZE", product.size)
                            .add("CD_UID", uid)
                            .add("YN_PASS", product.INFO.CODES.contains(uid))
                            .insert();
                }
            }
            // Then each error UID is written with `YN_PASS` "Y", the flag that loading and
            // transmission read as an error UID.
            for (Product<Info_Codes> product : mProductList) {
                for (String uid : product.INFO.CODES) {
                    params.newRow()
                            .add("DT_BILL", billDate)
                            .add("CD_BILL", seq)
                            .add("CD_STYLE", product.style)
                            .add("CD_COLOR", product.color)
                            .add("CD_SIZE", product.size)
                            .add("CD_UID", uid)
                            .add("YN_PASS", "Y")
                            .insert();
                }
            }
        }).execute();
        return true;
    }

    @Override
    protected void lockWorkingState() {
        super.lockWorkingState();
        // Disabling the style button also makes `onScannerBarcode` reject further barcodes.
        mEtProduct.setButtonEnabled(false);
    }

    @Override
    protected void clear() {
        super.clear();
        // Re-enables the inputs that loading a bill or `lockWorkingState` disabled, and empties
        // the targets without redrawing the list.
        mEtCustomer.setButtonEnabled(true);
        mSpnWork.setEnabled(true);
        mEtProduct.setButtonEnabled(true);

        clearTarget();
    }

    @Override
    protected void onClearButtonClick() {
        super.onClearButtonClick();
        // After the base clear, the supplier field's text is also emptied.
        mEtCustomer.setText("");
    }

    private void clearTarget() {
        mEtProduct.setText("");
        mTargetStyles.clear();
    }

    @Override
    public int getWorkNameRes() {
        return Sub.QC_QC_REGIST.getTitleRes();
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only table versions 0 and 1 are upgraded. The master table is rebuilt by renaming it,
        // recreating it, copying the rows across and dropping the old copy.
        if (oldVersion == 0 || oldVersion == 1) {
            String tempTable = "EX_QC_QT_MST";
            // Renaming keeps the old rows in a temporary table while the new table takes the
            // original name.
            db.execSQL("ALTER TABLE QC_QC_MST RENAME TO EX_QC_QT_MST");

    /* QC_QC_MST 재생성 */
            db.execSQL("CREATE TABLE  IF NOT EXISTS QC_QC_MST (" +
                    "  CD_COMPANY \t\tTEXT NOT NULL," +
                    "  CD_DEPART \t\tTEXT NOT NULL," +
                    "  CD_CUSTOMER \tTEXT NOT NULL," +
                    "  CD_USER         TEXT NOT NULL," +
                    "  DS_MACHINE   \tTEXT NOT NULL," +

                    "  DT_BILL \t\tTEXT NOT NULL," +
                    "  CD_BILL \t\tTEXT NOT NULL," +
                    "  TP_BILL \t\tTEXT NOT NULL," +
                    "  CD_SUPPLIER \tTEXT NOT NULL," +
                    "  DT_TRANS \t\tTEXT," +
                    "  YN_TRANS \t\tTEXT NOT NULL DEFAULT 'N'," +
                    "  DS_TRANS        TEXT," +

                    "    CONSTRAINT QC_QC_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL )" +
                    "\t)");


            // `SELECT *` maps the old columns by position onto the twelve listed, so the old table
            // must have the same columns in that order.
            db.execSQL("INSERT INTO QC_QC_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, " +
                    "CD_BILL, TP_BILL, CD_SUPPLIER, DT_TRANS, YN_TRANS, DS_TRANS) SELECT * FROM " + tempTable);
            // The temporary table is dropped only after its rows are copied.
            db.execSQL("DROP TABLE " + tempTable + " ");
        }
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // One master per bill, keyed by company, department, customer, user, machine, date and
        // bill code; `YN_TRANS` starts as 'N'.
        db.execSQL("CREATE TABLE  IF NOT EXISTS QC_QC_MST (" +
                "  CD_COMPANY \t\tTEXT NOT NULL," +
                "  CD_DEPART \t\tTEXT NOT NULL," +
                "  CD_CUSTOMER \tTEXT NOT NULL," +
                "  CD_USER         TEXT NOT NULL," +
                "  DS_MACHINE   \tTEXT NOT NULL," +

                "  DT_BILL \t\tTEXT NOT NULL," +
                "  CD_BILL \t\tTEXT NOT NULL," +
                "  TP_BILL \t\tTEXT NOT NULL," +
                "  CD_SUPPLIER \tTEXT NOT NULL," +
                "  DT_TRANS \t\tTEXT," +
                "  YN_TRANS \t\tTEXT NOT NULL DEFAULT 'N'," +
                "  DS_TRANS        TEXT," +

                "    CONSTRAINT QC_QC_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL )" +
                "\t)");

        // One detail row per UID per bill, with `YN_PASS` defaulting to 'N'.
        db.execSQL("CREATE TABLE  IF NOT EXISTS QC_QC_DET (" +
                "  CD_COMPANY  \tTEXT NOT NULL," +
                "  CD_DEPART  \t\tTEXT NOT NULL," +
                "  CD_CUSTOMER  \tTEXT NOT NULL," +
                "  CD_USER         TEXT NOT NULL," +
                "  DS_MACHINE   \tTEXT NOT NULL," +

                "  DT_BILL  \t\tTEXT NOT NULL," +
                "  CD_BILL  \t\tTEXT NOT NULL," +
                "  CD_UID\t \t\tTEXT NOT NULL," +
                "  YN_PASS \t\tTEXT NOT NULL DEFAULT 'N'," +
                "  CD_STYLE \t\tTEXT NOT NULL," +
                "  CD_COLOR \t\tTEXT NOT NULL," +
                "  CD_SIZE \t\tTEXT NOT NULL," +

                "    CONSTRAINT QC_QC_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_UID )" +
                "\t)\t");

        // One target row per style per bill.
        db.execSQL("CREATE TABLE  IF NOT EXISTS QC_QC_TARGET_DET (" +
                "  CD_COMPANY \t\tTEXT NOT NULL," +
                "  CD_DEPART \t\tTEXT NOT NULL," +
                "  CD_CUSTOMER \tTEXT NOT NULL," +
                "  CD_USER         TEXT NOT NULL," +
                "  DS_MACHINE   \tTEXT NOT NULL," +

                "  DT_BILL \t\tTEXT NOT NULL," +
                "  CD_BILL \t\tTEXT NOT NULL," +
                "  CD_STYLE \t\tTEXT," +
                "    CONSTRAINT QC_QC_TARGET_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE)" +
                "\t)");
    }

    @Override
    public void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String date, Boolean isTrans) {
        // A null `isTrans` gives '%', which `LIKE` matches for any value; true gives 'Y' and false
        // gives 'N'.
        String flag = isTrans == null ? "%" : isTrans ? "Y" : "N";
        // Detail and target rows are removed before the masters because their subqueries read the
        // master rows that the last statement deletes. Dates are compared as text with `<=`.
        db.execSQL(
                "DELETE FROM QC_QC_DET" +
                        "        WHERE CD_BILL IN (" +
                        "                          SELECT CD_BILL" +
                        "                             FROM QC_QC_MST" +
                        "                           WHERE YN_TRANS LIKE '" + flag + "'" +
                        "                              AND DT_BILL <= '" + date + "'" +
                        "                           )" +
                        "           AND DT_BILL <= '" + date + "' ");

        db.execSQL(
                "DELETE FROM QC_QC_TARGET_DET" +
                        "        WHERE CD_BILL IN (" +
                        "                          SELECT CD_BILL" +
                        "                             FROM QC_QC_MST" +
                        "                           WHERE YN_TRANS LIKE '" + flag + "'" +
                        "                              AND DT_BILL <= '" + date + "'" +
                        "                           )" +
                        "           AND DT_BILL <= '" + date + "' ");


        // Masters matching the flag and dated on or before the given date are removed last.
        db.execSQL(
                "DELETE FROM QC_QC_MST" +
                        "        WHERE YN_TRANS LIKE '" + flag + "' " +
                        "           AND DT_BILL <= '" + date + "' ");

        // Logs the date, the three table names and the current timestamp.
        db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES ('" + date + "', '" +
                "QC_QC_MST | " +
                "QC_QC_DET|" +
                "QC_QC_TARGET_DET" +
                "', CURRENT_TIMESTAMP)");
    }

    @Override
    public JsonObject getTransStatus(String beginDate, String endDate) {
        // Counts by transmission state for the date range come from the service query.
        return StaticQueryService.QC_QC_REGIST.getTransStatus(beginDate, endDate).execute();
    }

    @Override
    public boolean onTransPopupRequestReDraw(Context context, UsListView list, String beginDate, String endDate, Boolean isTrans) throws IOException {
        // Transferred bills are listed from the server and the rest from the local database.
        // A null isTrans lists every bill from the local database.
        if (isTrans != null && isTrans) {
            // Transmitted bills are listed from the web service's QC bill list for the range.
            Response<List<Bill<Info_DsStyleQty>>> response = Rest.USUNG_QC.qc_getBillList(beginDate, endDate).execute();
            // An unsuccessful response returns false without adding rows.
            if (!response.isSuccessful()) {
                return false;
            }

            for (Bill<Info_DsStyleQty> bill : response.body()) {
                Row row = list.newRow();
                // Rows from the service are marked "Y". The customer code goes into the name
                // column and `DS_TRANS` is left blank.
                row.cell(DefHeader.YN_TRANS).setText("Y");
                row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                row.cell(DefHeader.QT).setIntText(bill.INFO.QTY);
                row.cell(DefHeader.DS_CUSTOMER).setText(bill.CD_CUSTOMER);
                row.cell(Header.QT_OLD).setIntText(bill.INFO.QT_TARGET);
                row.cell(Header.TP).setText(bill.TP_BILL);
                row.cell(DefHeader.CD_PROD).setText(bill.INFO.DS_STYLE);
                row.cell(DefHeader.DT_TRANS).setText(bill.DT_TRANS);
                row.cell(DefHeader.DS_TRANS).setText("");
            }

        } else {
            // Local rows come from `getTransList` filtered by `isTrans`, each cell filled from the
            // field of the same name.
            for (JsonElement element : StaticQueryService.QC_QC_REGIST.getTransList(beginDate, endDate, isTrans).execute()) {
                Row row = list.newRow();
                row.cell(DefHeader.YN_TRANS).setText(element, "YN_TRANS");
                row.cell(DefHeader.DT_BILL).setText(element, "DT_BILL");
                row.cell(DefHeader.CD_BILL).setText(element, "CD_BILL");
                row.cell(DefHeader.QT).setText(element, "QTY");
                row.cell(DefHeader.CD_CUSTOMER).setText(element, "CD_SUPPLIER");
                row.cell(DefHeader.DS_CUSTOMER).setText(element, "DS_SUPPLIER");
                row.cell(Header.QT_OLD).setText(element, "QT_ERROR");
                row.cell(Header.TP).setText(element, "TP_BILL");
                row.cell(DefHeader.CD_PROD).setText(element, "DS_STYLE");
                row.cell(DefHeader.DT_TRANS).setText(element, "DT_TRANS");
                row.cell(DefHeader.DS_TRANS).setText(element, "DS_TRANS");
            }
        }
        return true;
    }

    @Override
    public void onTransTypeChanged(Context context, Boolean isTrans, UsButton btnDelte, UsButton btnHistory) {
        // In the transmitted view, the delete button is hidden and the history button is labelled
        // as a transmission cancel; otherwise delete is shown and labelled delete.
        if (isTrans != null && isTrans) {
            btnDelte.setVisibility(View.GONE);
            btnHistory.setText(R.string.btn_trans_cancel);
        } else {
            btnDelte.setVisibility(View.VISIBLE);
            btnHistory.setText(R.string.btn_delete);
        }
    }

    @Override
    public int getDeleteSuccessTextRes(Boolean isTrans) {
        // A null `isTrans` counts as not transmitted.
        return isTrans != null && isTrans ? R.string.msg_trans_canceled : R.string.msg_deleted;
    }

    @Override
    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adpt) {
        // The bill popup columns are included here, so the `TP` and hidden `CD_CUSTOMER` cells
        // that `onTransSendButtonClicked` reads exist in this list.
        adpt.addHeader(DefHeader.Check)
                .addHeader(DefHeader.YN_TRANS)
                .addHeader(DefHeader.DT_BILL, R.string.common_dt_produce)
                .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_work_num).setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                .addHeader(DefHeader.QT, R.string.common_qt_success);
        onBillPopupAdapterInitialize(context, adpt);
        adpt.addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.DT_TRANS)
                .addHeader(DefHeader.DS_TRANS)
                .isHaveFooter(true);

    }

    @Override
    public boolean onTransSendButtonClicked(Context context, RowList selectedRows) throws IOException {

        List<Bill<Info_QcCodes>> userCheckedList = new ArrayList<>();

        // Builds one `Bill` per selected row from its date, bill code, work type and customer
        // cells.
        for (Row row : selectedRows) {

            String dtBill = row.cell(DefHeader.DT_BILL).getText();
            String cdBill = row.cell(DefHeader.CD_BILL).getText();


            //실제 전송할 Bill객체
            Bill<Info_QcCodes> bill = new Bill<>(new Info_QcCodes());
            bill.DT_BILL = dtBill;
            bill.CD_BILL = cdBill;
            bill.TP_BILL = row.cell(Header.TP).getText();
            bill.CD_CUSTOMER = row.cell(DefHeader.CD_CUSTOMER).getText();

            // Local detail rows for the bill feed the payload. Every UID goes into `TOTAL_CODES`,
            // and those with `YN_PASS` also go into `ERROR_CODES`: u1 N and u2 Y give total
            // {u1,u2} and error {u2}.
            JsonArray detail = StaticQueryService.QC_QC_REGIST.getDetail(cdBill).execute();
            for (JsonElement element : detail) {
                bill.INFO.TOTAL_CODES.add(DefRest.getString(element, "CD_UID"));
                if (Rest.getBool(element, "YN_PASS")) {
                    bill.INFO.ERROR_CODES.add(DefRest.getString(element, "CD_UID"));
                }
            }

            userCheckedList.add(bill);
        }

        // All selected bills are posted in one request.
        Response response = Rest.USUNG_QC.qc_postTrans(userCheckedList).execute();
        if (response.isSuccessful()) {
            boolean isNotSuccess = false;
            // Each returned bill updates local state. An applied bill is marked transmitted with
            // its date and remark; a refused one is marked untransmitted with an empty date,
            // keeping its remark.
            for (Bill<Info_TransProducts> resBill : (List<Bill>) response.body()) {
                if (resBill.INFO.YN_APPLY) {
                    StaticQueryService.QC_QC_REGIST.updateTrans(true, resBill.DT_TRANS, resBill.INFO.DS_REMARK, resBill.CD_BILL).execute();
                } else {
                    isNotSuccess = true;
                    StaticQueryService.QC_QC_REGIST.updateTrans(false, "", resBill.INFO.DS_REMARK, resBill.CD_BILL).execute();
                }
            }
            // When every bill was applied, the method returns true; otherwise a result dialog
            // opens and it returns false.
            if (!isNotSuccess) return true;

            //실패시 거절 결과를 표시
            UsDlgListView.build(context, (dlg, topList) -> {
                // The result dialog's bottom list shows the per-UID remarks of whichever bill is
                // selected in the top list.
                UsListView rightList = dlg.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
                rightList.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)));

                rightList.setAdapter(adpt -> adpt.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                        .addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener())));

                topList.setAdapter(adpt -> adpt.addHeader(DefHeader.DT_BILL, R.string.common_dt_produce)
                        .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_work_num).setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                        .addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
                        .setOnRowSelctedChangeListener((before, next) -> {
                            rightList.clear();
                            // The tag is the `PRODUCTS` list stored on each top row below.
                            for (Uid uid : (List<Uid>) next.getTag()) {
                                Row newRow = rightList.newRow();
                                newRow.cell(DefHeader.DS_REMARK).setText(((Info_Remark) uid.INFO).DS_REMARK);
                                newRow.cell(DefHeader.CD_RFIDUID).setText(uid.CD_UID);
                            }
                            rightList.notifyDataSetChanged();
                        })
                        .isSelectRow(true));

                for (Bill<Info_TransProducts> resBill : (List<Bill>) response.body()) {
                    Row newRow = topList.newRow();
                    newRow.cell(DefHeader.DT_BILL).setText(resBill.DT_BILL);
                    newRow.cell(DefHeader.CD_BILL).setText(resBill.CD_BILL);
                    newRow.cell(DefHeader.DS_TRANS).setText(resBill.INFO.DS_REMARK);
                    // Applied bills get a success background and refused ones an error background.
                    newRow.setTag(resBill.INFO.PRODUCTS);

                    if (resBill.INFO.YN_APPLY) {
                        newRow.setSuccessBackgroundColor();
                    } else {
                        newRow.setErrorBackgroundColor();
                    }
                }
                topList.notifyDataSetChanged();
            })
                    .setTitle(R.string.dlg_title_trans_result)
                    .removeNegativeButton()
                    .show();
        } else {
            // For a failed HTTP response, the error body text is shown and the method returns
            // false.
            UsDlgSimple.build(context)
                    .setMsg(response.errorBody().string())
                    .show();
        }


        return false;
    }

    @Override
    public boolean onTransDeleteButtonClicked(Context context, RowList selectedRows) throws IOException {

        List<Bill> userCheckedList = new ArrayList<>();
        for (Row row : selectedRows) {
            // Selected rows marked "Y" are collected for the service. All other selected rows are
            // deleted locally at once, before and regardless of the service request.
            if (Objects.equals(row.cell(DefHeader.YN_TRANS).getText(), "Y")) {
                userCheckedList.add(new Bill
                        (
                                row.cell(DefHeader.DT_BILL).getText(),
                                row.cell(DefHeader.CD_BILL).getText()
                        ));
            } else {
                StaticQueryService.QC_QC_REGIST.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
            }
        }

        // With no transmitted rows selected, the local deletes are the whole job and the method
        // returns true.
        if (userCheckedList.size() != 0) {
            Response response = Rest.USUNG_QC.qc_postDeleteBillList(userCheckedList).execute();
            if (!response.isSuccessful()) {
                // A failed request shows its error body and returns false.
                UsToast.showErrorBody(context, response);
            } else {
                boolean isErr = false;
                for (Bill<Info_Apply> resBill : (List<Bill>) response.body()) {
                    // An accepted cancel marks the local bill untransmitted and stores the service
                    // message; a refused bill's local state is left as it was.
                    if (resBill.INFO.YN_APPLY) {
                        StaticQueryService.QC_QC_REGIST.updateTrans(false, "", resBill.INFO.DS_MSG, resBill.CD_BILL).execute();
                    } else {
                        isErr = true;
                    }
                }
                // Any refusal opens a result dialog listing every returned bill and returns false;
                // otherwise the method returns true.
                if (isErr) {
                    //실패시 거절 결과를 표시
                    UsDlgListView.build(context, (dlg, topList) -> {
                        topList.setAdapter(adpt -> adpt.addHeader(DefHeader.DT_BILL, R.string.common_dt_produce)
                                .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_work_num).setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                                .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)));
                        for (Bill<Info_Apply> resBill : (List<Bill>) response.body()) {
                            Row newRow = topList.newRow();
                            newRow.cell(DefHeader.DT_BILL).setText(resBill.DT_BILL);
                            newRow.cell(DefHeader.CD_BILL).setText(resBill.CD_BILL);
                            newRow.cell(DefHeader.DS_REMARK).setText(resBill.INFO.DS_MSG);

                            if (resBill.INFO.YN_APPLY) {
                                newRow.setSuccessBackgroundColor();
                            } else {
                                newRow.setErrorBackgroundColor();
                            }
                        }
                    })
                            .setTitle(R.string.dlg_title_delete_result)
                            .removeNegativeButton()
                            .show();
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }


    @Override
    public String getBusinessName() {
        // Fixed business name of this work.
        return "K2_QC_QC";
    }

    @Override
    protected void restoreState(JsonObject json) {

    }

    @Override
    protected boolean saveState(JsonObject obj) {
        // No form state is saved; false is returned.
        return false;
    }

    @Override
    protected int getPopupQtInspRes() {
        // The popup quantity column uses the success title.
        return R.string.common_qt_success;
    }

    @Override
    public int getTableVersion() {
        // Version 2 is the version `onUpgradeTable` rebuilds older tables (0 or 1) toward.
        return 2;
    }
}
