/*
 * Supplies default behavior for a popup that lists stored waybill work, sends the checked rows to
 * a server and records the outcome locally. The popup first builds its columns, then fills one row
 * per record from getTransList. On send, each checked row becomes a bill whose products come from
 * getWorkDetail, and all bills go out in one onTrans call. Each returned bill is matched back to
 * its row by work date and waybill code, and updateTrans then stores the result. Implementors
 * supply the abstract data methods, while the empty hooks let them add columns, cells and bill
 * fields.
 */
package com.ixmenex.k2korea.form;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.database.DeleteExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.database.UpdateExecuter;
import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.Info_Barcode_Qty;
import com.ixmenex.k2korea.webservice.model.Info_Sub_Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;

public interface WaybillWork extends LocalWork {

    /**
     * @return true if already transmitted work may not be sent again
     */
    default boolean isCanNotTransSendedWork() {
        return true;
    }

    @Override
    default void onTransTypeChanged(Context context, Boolean ynTrans, UsButton btnTransSend, UsButton btnTransDelete) {
        // Sending is enabled when the filter shows untransmitted rows (ynTrans is false), or when
        // resending is allowed. A null ynTrans, meaning no filter, therefore disables sending
        // unless isCanNotTransSendedWork is overridden to return false.
        boolean enable = (ynTrans != null && !ynTrans) || !isCanNotTransSendedWork();
        btnTransSend.setEnabled(enable);
        if (!enable) {
            UsToast.show(context, R.string.msg_is_can_trans_at_non_traned,
                    context.getString(getWorkNameRes()));
        }
    }

    @Override
    default void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        // DT_BILL and CD_BILL are hidden but must stay as headers, because send and delete read
        // them from each row to find the stored record.
        adapter.addHeader(Header.Check)
                .addHeader(Header.YN_TRANS)
                .addHeader(Header.DT_BILL, Properties.build().setVisible(false))
                .addHeader(Header.CD_BILL, Properties.build().setVisible(false))
                .addHeader(Header.DT_WORK, TextProperties.build().setWidth(105).setReplace(new TextProperties.OnReplaceListener.YYYY_MM_DD_E()))
                .addHeader(Header.CD_WAYBILL, Properties.build().setWidth(130))
                .addHeader(Header.QT_TARGET, R.string.common_qt_target)
                .addHeader(Header.QT, R.string.common_qt_insp);
        // Subclass columns go between the quantity columns and the transmission columns, and the
        // cells filled in onTransAdditionalNewDisplay must use headers added here.
        onTransAdditionalInitialize(adapter);
        adapter.addHeader(Header.DT_TRANS)
                .addHeader(Header.DS_TRANS)
                .isHaveFooter(true);
    }

    default void onTransAdditionalInitialize(UsListAdapter adapter) {

    }

    @Override
    default boolean onTransPopupRequestReDraw(Context context, UsListView usListView, String searchDateFrom, String searchDateTo, Boolean switchYynTrans) throws IOException {
        JsonArray data = getTransList(searchDateFrom, searchDateTo, switchYynTrans);

        // Each JSON record becomes one row, and its QTY field fills the QT (inspected quantity)
        // column.
        for (JsonElement excuted : data) {
            Row row = usListView.newRow();
            row.cell(Header.YN_TRANS)
                    .setText(Rest.getString(excuted, "YN_TRANS"));
            row.cell(Header.DT_BILL)
                    .setText(Rest.getString(excuted, "DT_BILL"));
            row.cell(Header.CD_BILL)
                    .setText(Rest.getString(excuted, "CD_BILL"));
            row.cell(Header.DT_WORK)
                    .setText(Rest.getString(excuted, "DT_WORK"));
            row.cell(Header.CD_WAYBILL)
                    .setText(Rest.getString(excuted, "CD_WAYBILL"));
            row.cell(Header.QT_TARGET)
                    .setText(Rest.getString(excuted, "QT_TARGET"));
            row.cell(Header.QT)
                    .setText(Rest.getString(excuted, "QTY"));
            row.cell(Header.DT_TRANS)
                    .setText(Rest.getString(excuted, "DT_TRANS"));
            row.cell(Header.DS_TRANS)
                    .setText(Rest.getString(excuted, "DS_TRANS"));
            onTransAdditionalNewDisplay(row, excuted);
        }
        // Always returns true once the list is drawn; an IOException from getTransList propagates
        // to the caller.
        return true;
    }

    default void onTransAdditionalNewDisplay(Row row, JsonElement excuted2) {

    }

    @Override
    default boolean onTransSendButtonClicked(Context context, RowList rowsChked) throws IOException {
        List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> bills = new ArrayList<>();
        for (Row row : rowsChked) {
            // The hidden DT_BILL and CD_BILL become the sub-document date and code, while the work
            // date and waybill code become the bill's own DT_BILL and CD_BILL. The response is
            // matched back to rows using that same pair.
            String DT_BILL = row.cell(Header.DT_BILL).getText();
            String cdSub = row.cell(Header.CD_BILL).getText();
            String cdWaybill = row.cell(Header.CD_WAYBILL).getText();

            Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>> bill = new Bill<>(new Info_Sub_Product<>());
            bill.DT_BILL = row.cell(Header.DT_WORK).getText();
            bill.CD_BILL = cdWaybill;
            bill.INFO.CD_SUB = cdSub;
            bill.INFO.DT_SUB = DT_BILL;
            onAdditionalInfo(bill.INFO, row);

            ProductList products = new ProductList();
            for (JsonElement productElement : getWorkDetail(DT_BILL, cdSub, cdWaybill).execute()) {
                Product tmp = new Product(productElement);
                // SEQ is filled only when the record has NO_LINE, otherwise it is null, and CD_UID
                // is sent as DS_BARCODE.
                tmp.INFO = new Info_Barcode_Qty();
                ((Info_Barcode_Qty) tmp.INFO).SEQ = productElement.getAsJsonObject().has("NO_LINE")
                        ? Rest.getString(productElement, "NO_LINE")
                        : null;
                ((Info_Barcode_Qty) tmp.INFO).QTY = Rest.getInt(productElement, "QTY");
                ((Info_Barcode_Qty) tmp.INFO).QT_TARGET = Rest.getInt(productElement, "QT_TARGET");
                ((Info_Barcode_Qty) tmp.INFO).DS_BARCODE = Rest.getString(productElement, "CD_UID");
                products.add(tmp);
            }

            // Each product becomes an Scs that carries its style, color and size, and it reuses
            // the Info_Barcode_Qty object built above.
            for (Product product : (Iterable<Product>) products) {
                Scs scs = new Scs(new Info_Barcode_Qty());
                scs.CD_STYLE = product.get(Product.Field.STYLE);
                scs.CD_COLOR = product.get(Product.Field.COLOR);
                scs.CD_SIZE = product.get(Product.Field.SIZE);
                scs.INFO = product.INFO;
                bill.INFO.PRODUCTS.add(scs);
            }
            bills.add(bill);
        }

        // One synchronous Retrofit call carries every checked row, so this method blocks until the
        // server answers.
        Response<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> response = onTrans(bills).execute();
        if (response.isSuccessful()) {
            boolean isSuccess = true;
            for (Bill<Info_TransProducts<Scs<Info_Apply>>> bill : response.body()) {
                // The row is found by the work date and waybill code that the request put into the
                // bill's DT_BILL and CD_BILL.
                Row row = rowsChked.row(r -> bill.DT_BILL.equals(r.cell(Header.DT_WORK).getText())
                        && bill.CD_BILL.equals(r.cell(Header.CD_WAYBILL).getText()));
                if (bill.INFO.YN_APPLY) {
                    row.setSuccessBackgroundColor();
                    // An applied row is unchecked ("F") and its check cell is disabled, so it
                    // cannot be selected for sending again.
                    row.cell(Header.Check).setText("F");
                    row.cell(Header.Check).getProperties().setEnable(false);
                    row.cell(Header.YN_TRANS).setText("Y");
                    row.cell(Header.DT_TRANS).setText(bill.DT_TRANS);
                    // Stored with DT_WORK set to the returned work date, CD_BILL set to the row's
                    // hidden bill code and CD_WAYBILL set to the returned bill code.
                    updateTrans(true, bill.DT_TRANS, bill.INFO.DS_REMARK, bill.DT_BILL, row.cell(Header.CD_BILL).getText(), bill.CD_BILL).execute();
                } else {
                    row.setErrorBackgroundColor();
                    // A rejected row is stored with YN_TRANS false and an empty transmission date,
                    // but it keeps the server's remark.
                    updateTrans(false, "", bill.INFO.DS_REMARK, bill.DT_BILL, row.cell(Header.CD_BILL).getText(), bill.CD_BILL).execute();
                    isSuccess = false;
                }
                row.cell(Header.DS_TRANS).setText(bill.INFO.DS_REMARK);
            }
            // If every returned bill was applied, the method returns true without a dialog.
            // Otherwise the result dialog is shown and the method falls through to return false.
            if (isSuccess) return true;

            // The dialog lists every returned bill, whether applied or rejected. Selecting one
            // fills the bottom list with that bill's per-product messages.
            UsDlgListView.build(context, (dlg, dlgListView) -> {
                UsListView productListView = dlg.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
                // A height of 0 with weight 1 lets the product list take the space left below the
                // bill list.
                productListView.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1)));
                productListView.setAdapter(adapter -> adapter
                        .addHeader(Header.DS_REMARK, Properties.build().setGravity(Gravity.START))
                        .addHeader(Header.CD_PROD));

                dlgListView.setAdapter(adapter2 -> adapter2
                        .addHeader(Header.DT_BILL, TextProperties.build().setWidth(105).setReplace(new TextProperties.OnReplaceListener.YYYY_MM_DD_E()))
                        .addHeader(Header.DS_TRANS, Properties.build().setGravity(Gravity.START))
                        .addHeader(Header.CD_BILL)
                        .setOnRowSelctedChangeListener((oldRow, newRow) -> {
                            productListView.clear();
                            // The tag holds the bill's product list, which is set when the dialog
                            // rows are built below.
                            for (Scs<Info_Apply> scs : ((List<Scs<Info_Apply>>) newRow.getTag())) {
                                Row row = productListView.newRow();
                                row.cell(Header.DS_REMARK).setText(scs.INFO.DS_MSG);
                                row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, new Product<>(scs)));
                            }
                            productListView.notifyDataSetChanged();
                        })
                        .isSelectRow(true)
                );

                for (Bill<Info_TransProducts<Scs<Info_Apply>>> b : response.body()) {
                    Row newRow = dlgListView.newRow();
                    newRow.cell(Header.DT_BILL).setText(b.DT_BILL);
                    newRow.cell(Header.CD_BILL).setText(b.CD_BILL);
                    newRow.cell(Header.DS_TRANS).setText(b.INFO.DS_REMARK);
                    // The product list is kept on the row so the selection listener can show it
                    // without another lookup.
                    newRow.setTag(b.INFO.PRODUCTS);
                    if (b.INFO.YN_APPLY) newRow.setSuccessBackgroundColor();
                    else newRow.setErrorBackgroundColor();
                }
                dlgListView.notifyDataSetChanged();
            })
                    .setTitle(R.string.dlg_title_trans_result)
                    .removeNegativeButton()
                    .show();
        } else {
            // For a non-2xx response, the error body text is shown and no row or stored record is
            // changed.
            UsDlgSimple.build(context)
                    .setMsg(response.errorBody().string())
                    .show();
            return false;
        }

        return false;
    }

    @Override
    default boolean onTransDeleteButtonClicked(Context context, RowList rowsChked) {
        // Each checked row is deleted using its hidden date and code plus its waybill code, and
        // the method returns true without checking the results.
        for (Row row : rowsChked) {
            delete(row.cell(Header.DT_BILL).getText(), row.cell(Header.CD_BILL).getText(), row.cell(Header.CD_WAYBILL).getText()).execute();
        }
        return true;
    }

    DeleteExecuter delete(@Where("DT_BILL") String dtBill,
                          @Where("CD_BILL") String cdBill,
                          String cdWaybill);

    /**
     * Records the outcome of a send: the flag, the transmission date and the server remark.
     */
    UpdateExecuter updateTrans(@Set("YN_TRANS") boolean state,
                               @Set("DT_TRANS") String dtTrans,
                               @Set("DS_TRANS") String dsTrans,
                               @Where("DT_WORK") String dtWork,
                               @Where("CD_BILL") String cdBill,
                               @Where("CD_WAYBILL") String cdWaybill);

    default void onAdditionalInfo(Info_Sub_Product info, Row row) {

    }

    JsonArray getTransList(String dtFrom, String dtTo, Boolean ynTrans);

    /**
     * Retrofit serializes the list as the request body; the response holds one bill per sent bill,
     * each with YN_APPLY, DS_REMARK and per-product messages.
     */
    Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> onTrans(@Body List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> waybillData);

    /**
     * Each returned element must provide the product fields read by Product, plus QTY, QT_TARGET,
     * CD_UID and an optional NO_LINE.
     */
    SelectExecuter.RetArray getWorkDetail(@Where("DT_BILL") String dtBill,
                                          @Where("CD_BILL") String cdBill,
                                          String cdWaybill);
}
