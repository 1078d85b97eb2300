/*
 * Supplies the order-search dialog's behavior. It defines the columns, fetches orders for the
 * given date range and search text, and draws each JSON item into a row. On confirmation it loads
 * the chosen order into the form. Orders whose end date is before today are refused. When the form
 * already holds quantities, the load waits for the user to confirm.
 */
package com.ixmenex.k2korea.form;

import android.view.Gravity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.dialog.UsStaticDlg;
import com.ixmenex.k2korea.webservice.Rest;

import java.text.SimpleDateFormat;
import java.util.Date;

class SearchBillListener implements UsStaticDlg.OnSearchBillListener {
    final Form_New_Shop_Inventory form;

    SearchBillListener(Form_New_Shop_Inventory form) {
        this.form = form;
    }

    @Override
    public void onInitialize(UsDlgListView dialog, UsListAdapter listAdapter) {
        // TEMP2 holds the order end date and TEMP0 the order description. onPositiveBtnClick reads
        // both back, so these keys must match those used in onDrawRow.
        listAdapter.addHeader(Header.DT_ORDER, Properties.build().setTitleRes(R.string.header_dt_indc))
                .addHeader(Header.TEMP2, Properties.build(R.string.header_dt_order_end,85))
                .addHeader(Header.CD_ORDER, Properties.build().setTitleRes(R.string.header_cd_orderbill))
                .addHeader(Header.TEMP0, Properties.build(R.string.common_ds_order, 200).setGravity(Gravity.START))
                .addHeader(Header.TEMP1, Properties.build(R.string.common_product_info, 300).setGravity(Gravity.START))
                .addHeader(Header.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(form.root)));
    }

    @Override
    public JsonArray onSearchButtonClick(String fromDate, String toDate, String strSearch, String selectedStrSpn) {
        // The date range and search text go to the order-list query. The dialog passes each item
        // of the returned JSON array to onDrawRow.
        return StaticQueryService.NEWSHP_INVENTORY.getOrderList(fromDate, toDate, strSearch).execute();
    }

    @Override
    public void onDrawRow(Row row, JsonObject item) {
        row.cell(Header.DT_ORDER).setText(Rest.getString(item, "DT_ORDER"));
        row.cell(Header.TEMP2).setText(Rest.getString(item, "DT_END"));
        row.cell(Header.CD_ORDER).setText(Rest.getString(item, "CD_ORDER"));
        row.cell(Header.TEMP0).setText(Rest.getString(item, "DS_ORDER"));

        final int QT_STYLE = Rest.getInt(item, "QT_STYLE");
        final String DS_STYLE = Rest.getString(item, "DS_STYLE");
        // QT_STYLE 0 shows the msg_single text; any other count fills msg_single_and_others3 with
        // the style name and count. Unlike the inspected list, an empty style name is not skipped
        // here.
        row.cell(Header.TEMP1).setText(QT_STYLE == 0 ?
                form.getString(R.string.msg_single, DS_STYLE) :
                form.getString(R.string.msg_single_and_others3, DS_STYLE, QT_STYLE));
        // The YN_RFID value is read back later as a boolean and passed on to decide the RFID mode
        // for the order.
        row.cell(Header.TP_PRODUCT).setText(item, "YN_RFID");
    }

    @Override
    public void onPositiveBtnClick(Row row) {
        final String DT_ORDER = row.cell(Header.DT_ORDER).getText();
        final String CD_ORDER = row.cell(Header.CD_ORDER).getText();

        final Boolean RFID = row.cell(Header.TP_PRODUCT).getAsBool();

        final String DT_END = row.cell(Header.TEMP2).getText(); // 지시 종료일
        // Today is formatted as yyyyMMdd and parsed to an int, so an end date in the same form
        // compares in calendar order, where a smaller number means an earlier day.
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
        final int currDate = Integer.parseInt(sdfNow.format(date));

        //종료된 주문서를 선택하면 작업을 할 수 없도록 처리
        if (Integer.parseInt(DT_END) < currDate) {
            UsDlgSimple.build(form.root)
                    .setTitle("알림")
                    .setMsg("종료된 지시는 작업할 수 없습니다.\n지시 종료일을 확인하세요.")
                    .show();
            return;
        }

        // If quantities already exist, a confirmation naming the order description must be
        // accepted before searchBillByOrder runs. With none, the order loads at once.
        if (form.mProductList.sizeOfQty() > 0)
            UsDlgSimple.build(form.root, () -> form.searchBillByOrder(DT_ORDER, CD_ORDER, RFID))
                    .setMsg(R.string.msg_working_data_exist_confirm_search_order, row.cell(Header.TEMP0).getText())
                    .setNegativeButton()
                    .show();
        else
            form.searchBillByOrder(DT_ORDER, CD_ORDER, RFID);
    }
}
