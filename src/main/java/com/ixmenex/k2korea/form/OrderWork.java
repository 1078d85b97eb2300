/*
 * Supplies default behavior for the transmission popup of a locally stored work: it sets up the
 * columns, fills rows from getTransList, sends the selected bills to the server and deletes
 * selected bills. Implementers supply the data-access members and can override the hooks to add
 * columns, cells or bill info. Sending and deleting read the bill and order keys back from the row
 * cells, including the hidden TP, DT_ORDER and CD_ORDER columns, so those cells must be filled
 * when rows are drawn. Each bill the server returns is written back to local storage through
 * updateTrans.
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

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;

public interface OrderWork extends LocalWork{

    @Override
    default void onTransTypeChanged(Context context, Boolean type, UsButton btnSend, UsButton btnDelete){

        // Sending is enabled when type is Boolean.FALSE, or when isCanNotTransSendedWork returns
        // false. With the default hook returning true, type true or null disables the button and
        // shows a toast naming this work.
        boolean isSend = (type != null && !type) || !isCanNotTransSendedWork();
        btnSend.setEnabled(isSend);

        if(!isSend){
            UsToast.show(context, R.string.msg_is_can_trans_at_non_traned, context.getString(getWorkNameRes()));
        }
    }

    @Override
    default void onTransPopupListAdapterInitialize(Context context, UsListAdapter transListAdapter) {

        // TP, DT_ORDER and CD_ORDER are added but hidden, because onTransSendButtonClicked and
        // onTransDeleteButtonClicked read their cell text. DT_BILL overrides its width to 105 and
        // reformats the date for display.
        transListAdapter
                .addHeader(Header.Check)
                .addHeader(Header.YN_TRANS)
                .addHeader(Header.DT_BILL, TextProperties.build().setWidth(105)
                        .setReplace(new TextProperties.OnReplaceListener.YYYY_MM_DD_E()))
                .addHeader(Header.CD_BILL)
                .addHeader(Header.QT)
                .addHeader(Header.TP, Properties.build().setVisible(false))
                .addHeader(Header.DT_ORDER, Properties.build().setVisible(false))
                .addHeader(Header.CD_ORDER, Properties.build().setVisible(false))
                .addHeader(Header.DS_ORDER)
        ;

        // The hook runs between DS_ORDER and DT_TRANS, so columns added by an implementer appear
        // in the middle. DT_TRANS and DS_TRANS always come last, followed by a footer.
        onTransAdditionalInitialize(context, transListAdapter);
        transListAdapter.addHeader(Header.DT_TRANS)
                .addHeader(Header.DS_TRANS)
                .isHaveFooter(true);
    }

    @Override
    default boolean onTransPopupRequestReDraw(Context context, UsListView transListView, String searchStart, String searchEnd, Boolean doneTrans) throws IOException {


        // Each JSON element becomes one row, with values read by key. The TP cell takes the
        // TP_BILL key and the QT cell takes QTY. The hook then fills any extra cells, and the
        // method returns true whatever the result count.
        for (JsonElement dataset : getTransList(searchStart, searchEnd, doneTrans)) {

            Row row = transListView.newRow();

            row.cell(Header.YN_TRANS).setText(Rest.getString(dataset, "YN_TRANS"));
            row.cell(Header.DT_BILL).setText(Rest.getString(dataset, "DT_BILL"));
            row.cell(Header.CD_BILL).setText(Rest.getString(dataset, "CD_BILL"));

            row.cell(Header.TP).setText(Rest.getString(dataset, "TP_BILL"));

            row.cell(Header.DT_ORDER).setText(Rest.getString(dataset, "DT_ORDER"));
            row.cell(Header.CD_ORDER).setText(Rest.getString(dataset, "CD_ORDER"));
            row.cell(Header.DS_ORDER).setText(Rest.getString(dataset, "DS_ORDER"));
            row.cell(Header.QT).setText(Rest.getString(dataset, "QTY"));
            row.cell(Header.DT_TRANS).setText(Rest.getString(dataset, "DT_TRANS"));
            row.cell(Header.DS_TRANS).setText(Rest.getString(dataset, "DS_TRANS"));

            onTransAdditionalNewDisplay(row, dataset);
        }

        return true;
    }

    @Override
    default boolean onTransSendButtonClicked(Context context, RowList selected) throws IOException {

        // Collects one request bill per selected row, so all selected bills go out in a single
        // onTrans call.
        List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> bills = new ArrayList<>();

        for(Row row : selected){

            String dt_bill = row.cell(Header.DT_BILL).getText();
            String cd_bill = row.cell(Header.CD_BILL).getText();

            Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>> _bill = new Bill<>(new Info_Sub_Product<>());

            _bill.DT_BILL = dt_bill;
            _bill.CD_BILL = cd_bill;

            // The order keys come from the hidden cells and travel as the sub reference of the
            // bill. onAdditionalInfo can then add implementer-specific fields before the products
            // are attached.
            _bill.INFO.DT_SUB = row.cell(Header.DT_ORDER).getText();
            _bill.INFO.CD_SUB = row.cell(Header.CD_ORDER).getText();
            _bill.INFO.TP_SUB = row.cell(Header.TP).getText();

            onAdditionalInfo(_bill.INFO, row);

            ProductList<Info_Barcode_Qty> productList = new ProductList<>();

            // Loads the bill's detail lines synchronously, once per selected row. Each line's seq
            // is copied into INFO.SEQ, its CD_UID value becomes DS_BARCODE, and its QTY and
            // QT_TARGET become integer quantities.
            for (JsonElement dataset : getWorkDetail(dt_bill, cd_bill).execute()) {

                Product<Info_Barcode_Qty> product = new Product<>(dataset);

                product.INFO = new Info_Barcode_Qty();
                product.INFO.SEQ = product.seq;
                product.INFO.QTY = Rest.getInt(dataset, "QTY");
                product.INFO.QT_TARGET = Rest.getInt(dataset, "QT_TARGET");
                product.INFO.DS_BARCODE = Rest.getString(dataset, "CD_UID");

                productList.add(product);
            }

            // Converts each product into an Scs holding its style, color and size codes. The Scs
            // reuses the same Info_Barcode_Qty object as the product rather than a copy.
            for(Product<Info_Barcode_Qty> product : productList){
                Scs<Info_Barcode_Qty> scs = new Scs<>(new Info_Barcode_Qty());
                scs.CD_STYLE = product.get(Product.Field.STYLE);
                scs.CD_COLOR = product.get(Product.Field.COLOR);
                scs.CD_SIZE = product.get(Product.Field.SIZE);
                scs.INFO = product.INFO;

                _bill.INFO.PRODUCTS.add(scs);
            }

            bills.add(_bill);

        }

        // Retrofit's execute blocks until the server answers. The reply carries one bill per
        // result, with per-product apply details.
        Response<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> response = onTrans(bills).execute();

        if(response.isSuccessful()){

            boolean isCanTrans = true;

            for(Bill<Info_TransProducts<Scs<Info_Apply>>> bill : response.body()){

                // Finds the selected row whose DT_BILL and CD_BILL cells match the returned bill,
                // so results may come back in any order.
                Row row = selected.row(r -> bill.DT_BILL.equals(r.cell(Header.DT_BILL).getText())
                        && bill.CD_BILL.equals(r.cell(Header.CD_BILL).getText()));

                // A bill that was applied is turned green, unchecked with F, and has its checkbox
                // disabled so it cannot be sent again. It is also marked Y and stored as sent with
                // its transmission time. A bill that failed is stored with YN_TRANS false and an
                // empty DT_TRANS. Either way the server remark is shown in DS_TRANS.
                if(bill.INFO.YN_APPLY){
                    row.setSuccessBackgroundColor();
                    row.cell(Header.Check).setText("F");
                    row.cell(Header.Check).getProperties().setEnable(false);
                    row.cell(Header.YN_TRANS).setText("Y");
                    row.cell(Header.DT_TRANS).setText(bill.DT_TRANS);

                    updateTrans(true, bill.DT_TRANS, bill.INFO.DS_REMARK, bill.DT_BILL, bill.CD_BILL, row.cell(Header.TP).getText()).execute();
                }else{
                    row.setErrorBackgroundColor();
                    updateTrans(false, "", bill.INFO.DS_REMARK, bill.DT_BILL, bill.CD_BILL, row.cell(Header.TP).getText()).execute();
                    isCanTrans = false;
                }

                row.cell(Header.DS_TRANS).setText(bill.INFO.DS_REMARK);
            }

            // If any bill failed, a result dialog lists every returned bill. For example, with
            // three bills sent and one failing, two rows turn green, the dialog shows all three,
            // and the method returns false.
            if(!isCanTrans){

                UsDlgListView.build(context, (dialog, resultListView) -> {

                            UsListView productListView = dialog.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);

                            // A height of 0 with weight 1 makes the product list fill the space
                            // left below the bill list.
                            productListView.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f)));
                            productListView.setAdapter(productListViewAdapter -> productListViewAdapter
                                    .addHeader(Header.DS_REMARK, Properties.build().setGravity(Gravity.START))
                                    .addHeader(Header.CD_PROD));

                            resultListView.setAdapter(adapter -> adapter
                                    .addHeader(Header.DT_BILL, TextProperties.build().setWidth(105)
                                            .setReplace(new TextProperties.OnReplaceListener.YYYY_MM_DD_E()))
                                    .addHeader(Header.DS_TRANS, Properties.build().setGravity(Gravity.START))
                                    .addHeader(Header.CD_BILL)
                                    .setOnRowSelctedChangeListener((preSelectedRow, selectedRow) -> {

                                        productListView.clear();

                                        // The tag was set to the bill's PRODUCTS list when its
                                        // result row was created. Selecting a bill row therefore
                                        // refills the lower list with each product's DS_MSG and
                                        // display code.
                                        List<Scs<Info_Apply>> details = (List<Scs<Info_Apply>>) selectedRow.getTag();

                                        for(Scs<Info_Apply> detail : details){

                                            Row productRow = productListView.newRow();

                                            productRow.cell(Header.DS_REMARK).setText(detail.INFO.DS_MSG);
                                            productRow.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, new Product<>(detail)));
                                        }

                                        productListView.notifyDataSetChanged();

                                    })
                                    .isSelectRow(true));

                            for(Bill<Info_TransProducts<Scs<Info_Apply>>> bill : response.body()){

                                Row resultRow = resultListView.newRow();

                                resultRow.cell(Header.DT_BILL).setText(bill.DT_BILL);
                                resultRow.cell(Header.CD_BILL).setText(bill.CD_BILL);
                                resultRow.cell(Header.DS_TRANS).setText(bill.INFO.DS_REMARK);

                                resultRow.setTag(bill.INFO.PRODUCTS);

                                if(bill.INFO.YN_APPLY){
                                    resultRow.setSuccessBackgroundColor();
                                }else{
                                    resultRow.setErrorBackgroundColor();
                                }
                            }

                            resultListView.notifyDataSetChanged();

                        })
                        .setTitle(R.string.dlg_title_trans_result)
                        .removeNegativeButton()
                        .show();

                // Returns false when any bill failed, and true only when every returned bill was
                // applied.
                return false;
            }
            return true;

        }else{
            // For an unsuccessful HTTP response, the error body text is shown in a simple dialog
            // and nothing is updated locally.
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
            return false;
        }
    }

    @Override
    default boolean onTransDeleteButtonClicked(Context context, RowList selected) throws IOException {

        // Each selected bill is deleted locally first. Its order is deleted too only when both
        // order keys are non-empty, since isNoneEmpty needs every argument non-empty, and
        // isUsingOrder returns false. A row with an empty CD_ORDER therefore keeps its order.
        for(Row row : selected){

            String dt_bill = row.cell(Header.DT_BILL).getText();
            String cd_bill = row.cell(Header.CD_BILL).getText();
            String dt_sub = row.cell(Header.DT_ORDER).getText();
            String cd_sub = row.cell(Header.CD_ORDER).getText();
            String tp = row.cell(Header.TP).getText();

            delete(dt_bill, cd_bill).execute();

            if(StringUtils.isNoneEmpty(dt_sub, cd_sub) && !isUsingOrder(dt_sub, cd_sub, tp)){
                deleteOrder(dt_sub, cd_sub, tp).execute();
            }
        }

        return true;
    }

    /**
     * Returns the rows for the popup list. Each element must provide the keys read in
     * onTransPopupRequestReDraw.
     */
    JsonArray getTransList(String searchStart, String searchEnd, Boolean doneTrans);

    SelectExecuter.RetArray getWorkDetail(@Where("DT_BILL") String dt_bill, @Where("CD_BILL") String cd_bill);

    /**
     * The default of true means already-sent work cannot be sent again unless an implementer
     * overrides this.
     */
    default boolean isCanNotTransSendedWork(){
        return true;
    }

    Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> onTrans(@Body List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> bills);

    /**
     * tp carries no column annotation, unlike the other parameters.
     */
    UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans, @Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill, String tp);

    DeleteExecuter delete(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

    DeleteExecuter deleteOrder(@Where("DT_ORDER") String dt_sub, @Where("CD_ORDER") String cd_sub, String tp);

    /**
     * The three hooks below are empty by default. They let an implementer add popup columns, fill
     * those cells for each row, and add fields to each outgoing bill.
     */
    default void onTransAdditionalInitialize(Context context, UsListAdapter resultListViewAdapter){

    }

    default void onTransAdditionalNewDisplay(Row row, JsonElement dataset){

    }

    default void onAdditionalInfo(Info_Sub_Product additionalInfo, Row row){
    }

    //주문서가 삭제 안되야 조건 정의
    default boolean isUsingOrder(@Where("DT_ORDER") String dt_sub, @Where("CD_ORDER") String cd_sub, String tp){
        // By default no order is treated as in use, so deleting a bill also removes its order
        // whenever both order keys are present.
        return false;
    }
}
