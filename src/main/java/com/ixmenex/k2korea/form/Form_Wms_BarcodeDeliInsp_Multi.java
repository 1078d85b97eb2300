/*
 * Lets an operator scan waybill codes for one delivery date, fetch each bill's product lines from
 * the WMS service, show them in a list and send them back as one inspection save. Each scan is
 * checked by scanCheck and looked up in the background. The bill is added to mBillList on the UI
 * thread only after a second check, and the list view draws from mBillList. Once a bill is loaded
 * the date field is disabled so every bill shares one date; onCustomerDepartChanged re-enables it.
 * Save posts every loaded bill and writes each returned YN_APPLY flag back into mBillList before
 * redrawing.
 */
package com.ixmenex.k2korea.form;

import android.view.Gravity;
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
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Barcode_Qty;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.ProductBill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_Delivery_CodesQty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@LayoutById(R.layout.form_wms_enter_insp_multi)
public class Form_Wms_BarcodeDeliInsp_Multi extends AbstAnnotationSubMenuFragment {

    @ViewById(R.id.listview)
    private UsListView mListView;

    @ViewById(R.id.dv_bill)
    private UsDateView mDvBill;

    @ViewById(R.id.countView)
    private UsCountView mCountView;

    /**
     * Loaded bills in scan order, kept unique by CD_BILL and capped at 20 by scanCheck. INFO is a
     * new Info_Apply when a bill is fetched, and its YN_APPLY is overwritten from the save
     * response.
     */
    private UsList<ProductBill<Info_Apply, Info_Delivery_CodesQty>> mBillList = new UsList<>();

    // -------------------------- Scanner ---------------------------------
    @Override
    public final boolean initializeScanner(boolean firstLoad) {
        super.initializeScanner(firstLoad);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        return true;
    }

    @Override
    protected void onAfterViews(View view) {
        // The first lambda reports whether any bill is loaded; the second resets the delivery date
        // to today.
        setBottomButtonToClear(() -> mBillList.size() > 0, () -> {
            mDvBill.setToday();
        });

        // save is passed as the dialog's listener, so it runs from the confirmation dialog rather
        // than directly from the button.
        setBottomButton(R.string.btn_save, (v) -> UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) ()-> save())
                .setMsg(R.string.msg_confirm_save)
                .setNegativeButton().show());

        setBottomButtonToClose(mBillList);

        mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<ProductBill<Info_Apply, Info_Delivery_CodesQty>>(mBillList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill, 100)
                        .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(140))
                        .addHeader(DefHeader.QT_TARGET, R.string.header_qt_delivery)
                        .addHeader(DefHeader.QTY, R.string.common_qt_insp)
                        .isHaveFooter(true);
            }

            @Override
            public void displayObject(UsListAdapter adapter, ProductBill<Info_Apply, Info_Delivery_CodesQty> obj) {
                // Each product gets its own row, tagged with the Product object, so a bill with
                // three products fills three rows that share one CD_BILL. adapter.row finds the
                // existing row on redraw, and bill and product code are written only when the row
                // is first created.
                for (Product<Info_Delivery_CodesQty> product : obj.PRODUCTS) {
                    Row row = adapter.row(product);
                    if (row == null) {
                        row = adapter.newRow();
                        row.setTag(product);

                        row.cell(DefHeader.CD_BILL).setText(obj.CD_BILL);
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                        row.setTag(product);
                    }
                    // Both quantity cells show QT_ASSORT + QT_SOLID; with QT_ASSORT 4 and QT_SOLID
                    // 2, each cell shows 6.
                    row.cell(DefHeader.QT_TARGET).setIntText(product.INFO.QT_ASSORT + product.INFO.QT_SOLID);
                    row.cell(DefHeader.QTY).setIntText(product.INFO.QT_ASSORT + product.INFO.QT_SOLID);

                   // A bill the server has applied gets the success color whatever the counts.
                   // Otherwise the row is normal when the two quantity cells match and shows the
                   // error color when they differ.
                   if(obj.INFO.YN_APPLY) {
                       row.setSuccessBackgroundColor();
                   }else if (row.cell(DefHeader.QT_TARGET).getAsInt() == row.cell(DefHeader.QTY).getAsInt()) {
                       row.setNormalBackgroundColor();
                   } else {
                       row.setErrorBackgroundColor();
                   }
                }
            }
        });

        mDvBill.setTitle(R.string.common_dt_delivery);
        mDvBill.useSideButton(false);
        mCountView.setVisibility(View.GONE);
    }

    /**
     * @function : 사업자가 변경될경우도 초기화
     * */
    @Override
    protected void onCustomerDepartChanged(){
        // Clears both the data and the rows and re-enables the date field, which onPostExecute
        // disables after a bill is added.
        mBillList.clear();
        mListView.clear();
        mDvBill.setEnabled(true);
    }

    /**
     * @function : 저장
     * */
    private void save() {
        // Saving is allowed when at least one bill is not yet applied and has products; an empty
        // list, or one where every bill is applied, shows the toast instead.
        boolean canSave = mBillList.contains((obj) -> !obj.INFO.YN_APPLY && obj.PRODUCTS.size() > 0);

        if (!canSave) {
            UsToast.show(root, R.string.msg_not_exist_can_save_bill);
        } else {
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<UsList<Bill<Info_Apply>>>() {

                @Override
                public UsList<Bill<Info_Apply>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    // One Cmn_Insp_Bill per loaded bill, all stamped with the current date text.
                    // Each product becomes a barcode and quantity pair, using the same QT_ASSORT +
                    // QT_SOLID sum that the list displays.
                    List<Cmn_Insp_Bill<String>> params = new ArrayList<>();

                    for (ProductBill<Info_Apply, Info_Delivery_CodesQty> b : mBillList) {
                        Cmn_Insp_Bill<String> bill = new Cmn_Insp_Bill<>("");
                        bill.DT_WORK = mDvBill.getDateText();
                        bill.CD_BILL = b.CD_BILL;
                        bill.INFO_BARCODE = new ArrayList<>();
                        for (Product<Info_Delivery_CodesQty> p : b.PRODUCTS) {
                            Barcode_Qty barcode_qty = new Barcode_Qty();
                            barcode_qty.DS_BARCODE = p.INFO.DS_BARCODE;
                            barcode_qty.QTY = p.INFO.QT_ASSORT + p.INFO.QT_SOLID;

                            bill.INFO_BARCODE.add(barcode_qty);
                        }
                        params.add(bill);
                    }

                    // Runs synchronously on the background thread; a failed response shows its
                    // error body and returns null, so onPostExecute does nothing.
                    retrofit2.Response<UsList<Bill<Info_Apply>>> response = Rest.USUNG_WMS.wms_barcodeDeli_trans(mDvBill.getDateText(), params).execute();

                    if (response.isSuccessful()) {
                        return response.body();
                    } else {
                        UsToast.showErrorBody(root, response);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(UsList<Bill<Info_Apply>> list) {
                    if (list != null) {
                        for (Bill<Info_Apply> b : list) {
                            // Copies each returned apply flag onto the local bill with the same
                            // CD_BILL; matching by code means the response order does not matter.
                            mBillList.find((obj) -> obj.CD_BILL.equals(b.CD_BILL)).INFO.YN_APPLY = b.INFO.YN_APPLY;
                        }

                        // Redrawing makes displayObject recolor the rows from the updated YN_APPLY
                        // flags.
                        mListView.reDraw();

                        // When no returned bill has YN_APPLY false, a success toast is enough.
                        // Otherwise a dialog lists every returned bill with its date, code and
                        // server message, colored by its result.
                        if (list.containsNot((obj) -> !obj.INFO.YN_APPLY)) {
                            UsToast.show(root, R.string.msg_save_success);
                        } else {
                            UsDlgListView.build(root, (dlg, listview) -> {
                                listview.setAdapter((adapter) -> {
                                    adapter.addHeader(DefHeader.DT_BILL, R.string.header_delivery_dt)
                                            .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.form_def_shop_enter_inspection_cd_bill))
                                            .addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START));
                                });

                                for (Bill<Info_Apply> obj : list) {
                                    Row row = listview.newRow();
                                    row.cell(DefHeader.DT_BILL).setText(obj.DT_BILL);
                                    row.cell(DefHeader.CD_BILL).setText(obj.CD_BILL);
                                    row.cell(DefHeader.DS_TRANS).setText(obj.INFO.DS_MSG);
                                    row.setTag(obj);

                                    if (obj.INFO.YN_APPLY) {
                                        row.setSuccessBackgroundColor();
                                    } else {
                                        row.setErrorBackgroundColor();
                                    }
                                }

                                listview.notifyDataSetChanged();
                            }).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();
                        }
                    }
                }
            });

        }
    }

    /**
     * Rejects a code already in mBillList, or a 21st bill, with a toast; returns true when the
     * code may be fetched or added.
     */
    private boolean scanCheck(String cdBill) {
        if (mBillList.contains((obj) -> obj.CD_BILL.equals(cdBill))) {
            UsToast.show(root, "운송장번호 [ " + cdBill + " ] 는 이미 입력받았습니다.");
            return false;
        }

        if (mBillList.size() >= 20) {
            UsToast.show(root, "최대 20개의 운송장을 작업할 수 있습니다.");
            return false;
        }

        return true;
    }

    @Override
    public void onScannerBarcode(String cdBill) {
        // The check runs before the request to skip a needless lookup, and again in onPostExecute
        // because the list may have changed while the request was running.
        if (scanCheck(cdBill)) {
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                // Holds the bill built in doInBackground for onPostExecute; it is set only on a
                // successful response.
                private ProductBill<Info_Apply, Info_Delivery_CodesQty> mBill;

                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                    // Looks the code up for the date currently shown; that date cannot change
                    // after the first bill is added, because the date view is then disabled.
                    retrofit2.Response<Bill<List<Scs<Info_Delivery_CodesQty>>>> response = Rest.USUNG_WMS.wms_barcodeDeli_searchBill(mDvBill.getDateText(), cdBill).execute();

                    if (response.isSuccessful()) {
                        ProductBill<Info_Apply, Info_Delivery_CodesQty> billInfo = new ProductBill<>();
                        Bill<List<Scs<Info_Delivery_CodesQty>>> r = response.body();

                        billInfo.DT_BILL = r.DT_BILL;
                        billInfo.CD_BILL = r.CD_BILL;
                        billInfo.INFO = new Info_Apply();
                        // Each Scs entry in the response becomes one Product whose INFO carries
                        // its delivery codes and quantities.
                        for (Scs<Info_Delivery_CodesQty> s : r.INFO) {
                            Product<Info_Delivery_CodesQty> p = new Product<>(s);
                            p.INFO = s.INFO;
                            billInfo.PRODUCTS.add(p);
                        }

                        // The bill is kept here and added on the UI thread in onPostExecute,
                        // where the list is also redrawn.
                        mBill = billInfo;
                        return true;
                    } else {
                        UsToast.showErrorBody(root, response);
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // result is checked for null before unboxing. On success the bill is added,
                    // the date is locked and the list is redrawn; any failure, including a
                    // duplicate or the 20-bill limit found now, plays the fail sound.
                    if (result != null && result && scanCheck(cdBill)) {
                        mBillList.add(mBill);
                        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                        mDvBill.setEnabled(false);
                        mListView.reDraw();
                    } else {
                        ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    }
                }
            });
        } else {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        }
    }

    /**
     * Neither state hook reads or writes the JSON object, so loaded bills are not carried through
     * them.
     */
    @Override
    protected void restoreState(JsonObject jsonObject) {

    }

    @Override
    protected boolean saveState(JsonObject jsonObject) {
        return false;
    }
}
