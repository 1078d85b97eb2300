package com.ixmenex.k2korea.form;

import static com.ixmenex.Forms.dialogMessage;
import static com.ixmenex.Forms.dialogViews;
import static com.ixmenex.Forms.downloadAndOpen;
import static com.ixmenex.Forms.idle;
import static com.ixmenex.Forms.login;
import static com.ixmenex.Forms.ok;
import static com.ixmenex.Forms.scan;
import static com.ixmenex.Forms.text;
import static com.ixmenex.Forms.transList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.app.menu.Sub;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.server.Server;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The NEWSHP menu entries through UsApp against the server replacement: a login, the download, the
 * entry opened as the drawer opens it, and the data-transfer popup's part (a LocalWork's bills of a
 * day, sent or cancelled). Sale (NEWSHP_SALE_REGIST), stock-taking (NEWSHP_INVENTORY), stock
 * adjustment (NEWSHP_INVADJUST, SHOP_DEPART) and the stock and product look-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class NewShopTest {
    static final String A = "01014101101011000000000000000004", A2 = "01014101101011000000000000000005",
            A3 = "01014101101011000000000000000006"; // K241JK101 BK 100, stock of S001
    static final String B = "01014101102030900000000000000004"; // K241JK102 RD 090, stock of S001
    static final String OFF_ORDER = "01014101101020950000000000000001"; // K241JK101 NV 095, not in order IV0001
    @Rule public final ServerRule mServer = new ServerRule();
    MenuActivity mMenu;

    /** Logs the user in, downloads the work data and opens the menu entry; returns its form. */
    <T extends Fragment> T open(String user, BaseSub sub) throws Exception {
        mMenu = login(user, null);
        return downloadAndOpen(mMenu, sub);
    }

    /** Taps a bottom button (submenu_btnN) and, when it asks, the dialog's OK. */
    void press(int button, boolean confirm) throws Exception {
        mMenu.findViewById(button).performClick();
        idle();
        if (confirm) ok();
    }

    /** The data-transfer popup's list of the work's bills of today, sent (true) or not. */
    RowList bills(LocalWork work, boolean sent) throws Exception {
        return transList(mMenu, work, sent).rows();
    }

    // ---- sale

    private Form_New_Shop_Sale_Regist mSale;

    private void saveSale(String... tags) throws Exception {
        for (String tag : tags) mSale.onScannerRfidcode(tag);
        press(R.id.submenu_btn2, true);
        ok(); // 저장되었습니다.
    }

    private String stock(String style) throws Exception {
        return mServer.store().row("SELECT QTY FROM SHOP_STOCK_NOW WHERE CD_CUSTOMER = 'S001' AND CD_STYLE = ?", style).get("QTY").getAsString();
    }

    /** The job: a sale of two tagged products and a return of one, saved, then sent; the server holds them. */
    @Test
    public void saleAndReturnSent() throws Exception {
        mSale = open("shop", Sub.NEWSHP_SALE_REGIST);
        assertTrue(mSale.onScannerRfidcode(A));
        assertFalse(mSale.onScannerRfidcode(A)); // read again: counted once
        ((UsEditText) mMenu.findViewById(R.id.et_customerPhone)).setText("1234");
        saveSale(B);
        mMenu.findViewById(R.id.rb_type_return).performClick();
        saveSale(A);

        RowList unsent = bills(mSale, false);
        assertEquals(2, unsent.size());
        assertTrue(mSale.onTransSendButtonClicked(mMenu, unsent));
        assertEquals("[{\"CD_BILL\":\"0001\",\"TP_BILL\":\"1\",\"QTY\":2,\"DS_PHONE\":\"1234\"}, {\"CD_BILL\":\"0002\",\"TP_BILL\":\"2\",\"QTY\":1,\"DS_PHONE\":\"\"}]",
                mServer.store().rows("SELECT CD_BILL, TP_BILL, QTY, DS_PHONE FROM SHOP_SALE ORDER BY CD_BILL").toString());
        assertEquals("5", stock("K241JK101")); // sold and returned
        assertEquals("2", stock("K241JK102"));
        assertEquals(0, bills(mSale, false).size());
        assertEquals("반품", bills(mSale, true).get(1).cell(Header.TP_SALE).getText());
    }

    /** A sold tag sold again refuses its bill; a cancel makes a bill unsent; transCheck marks a bill the server holds as sent. */
    @Test
    public void sendCancelAndCheckReplies() throws Exception {
        mSale = open("shop", Sub.NEWSHP_SALE_REGIST);
        saveSale(A);
        saveSale(A);
        RowList unsent = bills(mSale, false);
        assertFalse(mSale.onTransSendButtonClicked(mMenu, unsent));
        assertEquals("전송할 수 없는 상품이 있습니다.", unsent.get(1).cell(Header.DS_TRANS).getText());
        assertEquals(1, mServer.store().rows("SELECT * FROM SHOP_SALE").size());
        assertEquals("[{\"CD_UID\":\"" + A + "\"}]", mServer.store().rows("SELECT CD_UID FROM SHOP_SALE_DET").toString());

        assertTrue(mSale.onTransRequestCancelOnline(mMenu, bills(mSale, true)));
        assertEquals(0, mServer.store().rows("SELECT * FROM SHOP_SALE").size());
        assertEquals(2, bills(mSale, false).size());

        // The reply to a send was lost: the server holds 0001, the device has it unsent.
        mSale.onTransSendButtonClicked(mMenu, bills(mSale, false));
        StaticQueryService.NEWSHP_SALE_REGIST.updateTrans(false, "", "", Server.today(), "0001").execute();
        mSale.onExceptionAction(mMenu, bills(mSale, false));
        idle();
        JsonObject first = StaticQueryService.NEWSHP_SALE_REGIST.getTransList(Server.today(), Server.today(), null).execute().get(0).getAsJsonObject();
        assertEquals("Y", first.get("YN_TRANS").getAsString());
        assertEquals("서버응답 없음으로 인한 전송완료", first.get("DS_TRANS").getAsString());
    }

    // ---- stock-taking

    private Form_New_Shop_Inventory mInventory;

    /** RFID work (a new bill follows the reader's mode, and no reader is connected here). */
    private void rfidWork() throws Exception {
        mMenu.findViewById(R.id.rb_work_rfid).performClick();
    }

    private void saveInventory() throws Exception {
        press(R.id.submenu_btn3, false);
    }

    /** The job: a stock-taking by itself (stock shown beside the count), then one against order IV0001; both sent. */
    @Test
    public void selfAndOrderInventorySent() throws Exception {
        mInventory = open("shop", Sub.NEWSHP_INVENTORY);
        rfidWork();
        for (String tag : new String[]{A, A2, B}) assertTrue(mInventory.onScannerRfidcode(tag));
        press(R.id.submenu_btn2, false); // 재고확인
        RowList rows = ((UsListView) mMenu.findViewById(R.id.listView)).rows();
        assertEquals("K241JK101-BK-100 5 2", rows.get(1).cell(DefHeader.CD_PROD).getText() + " "
                + rows.get(1).cell(Header.QT_STOCK).getText() + " " + rows.get(1).cell(DefHeader.QTY).getText());
        saveInventory();

        mInventory.searchBillByOrder(LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE), "IV0001", true);
        idle();
        assertEquals("2", mInventory.mSpnType.getSelectedCDS().getCode());
        assertEquals("자켓 부분실사", text(mInventory, R.id.et_order));
        assertTrue(mInventory.onScannerRfidcode(A3));
        assertFalse(mInventory.onScannerRfidcode(OFF_ORDER));
        saveInventory();

        RowList unsent = bills(mInventory, false);
        assertEquals(2, unsent.size());
        assertTrue(mInventory.onTransSendButtonClicked(mMenu, unsent));
        assertEquals("[{\"CD_BILL\":\"001\",\"TP_BILL\":\"3\",\"CD_TARGET\":\"\",\"QTY\":3}, {\"CD_BILL\":\"002\",\"TP_BILL\":\"2\",\"CD_TARGET\":\"IV0001\",\"QTY\":1}]",
                mServer.store().rows("SELECT CD_BILL, TP_BILL, CD_TARGET, QTY FROM SHOP_INVENTORY ORDER BY CD_BILL").toString());
    }

    /** A tag counted in another stock-taking of the day refuses the bill; cancelling that one lets it through. */
    @Test
    public void duplicateTagRefusedUntilCancelled() throws Exception {
        mInventory = open("shop", Sub.NEWSHP_INVENTORY);
        rfidWork();
        mInventory.onScannerRfidcode(A);
        saveInventory();
        mInventory.searchBillNewLocalSeq(Server.today());
        idle();
        rfidWork();
        mInventory.onScannerRfidcode(A);
        mInventory.onScannerRfidcode(B);
        saveInventory();

        RowList unsent = bills(mInventory, false);
        assertFalse(mInventory.onTransSendButtonClicked(mMenu, unsent));
        assertEquals("전송할 수 없는 상품이 있습니다.", unsent.get(1).cell(Header.DS_TRANS).getText());
        assertTrue(mInventory.onTransDeleteButtonClicked(mMenu, bills(mInventory, true)));
        assertEquals(0, mServer.store().rows("SELECT * FROM SHOP_INVENTORY").size());
        assertTrue(mInventory.onTransSendButtonClicked(mMenu, new RowList(bills(mInventory, false).findAll(r -> r.cell(Header.CD_BILL).getText().equals("002")))));
    }

    // ---- stock adjustment

    static final String SH301_BK_250 = "8801234500111", PT201_BK_100 = "8801234500104";

    private String adjustedStock() throws Exception {
        return mServer.store().row("SELECT COALESCE(SUM(QTY), 0) AS QTY FROM SHOP_STOCK_NOW WHERE CD_CUSTOMER = 'S101' AND CD_STYLE = 'K243SH301' AND CD_SIZE = '250'").get("QTY").getAsString();
    }

    /** The job: three pieces counted by barcode (an RFID product's barcode refused), saved as an increase (not without a type), loaded back, deleted. */
    @Test
    public void adjustmentSavedLoadedDeleted() throws Exception {
        Form_New_Shop_Invadjust form = open("depart", Sub.NEWSHP_INVADJUST);
        mMenu.findViewById(R.id.rb_work_barcode).performClick();
        scan(form, SH301_BK_250, SH301_BK_250, SH301_BK_250);
        scan(form, PT201_BK_100); // an RFID product: its tags count, not its barcode
        assertEquals(mMenu.getString(R.string.msg_rfid_product_cant_regist_at_barcode_work), dialogMessage());
        ok();
        press(R.id.submenu_btn3, true);
        assertEquals(mMenu.getString(R.string.msg_input_work_type), ShadowToast.getTextOfLatestToast());

        ((UsSpinner) mMenu.findViewById(R.id.spn_invadjust)).performButtonClick();
        idle();
        ok(); // the first type, 재고 증가
        press(R.id.submenu_btn3, true);
        assertEquals(mMenu.getString(R.string.msg_trans_success), dialogMessage());
        ok();
        assertEquals("3", adjustedStock());

        ((UsEditText) mMenu.findViewById(R.id.et_bill)).performButtonClick();
        idle();
        UsListView bills = dialogViews(UsListView.class).get(0);
        bills.setSelectedRow(bills.rows().get(0));
        ok();
        UsListView products = (UsListView) mMenu.findViewById(R.id.listView);
        assertEquals("K243SH301-BK-250 3", products.rows().get(0).cell(DefHeader.CD_PROD).getText() + " " + products.rows().get(0).cell(DefHeader.QTY).getText());

        press(R.id.submenu_btn4, false);
        assertEquals("적정화 전표 IA" + Server.today() + "001을(를) 삭제했습니다.", dialogMessage());
        assertEquals("0", adjustedStock());
    }

    // ---- look-ups

    private String stockRows() {
        StringBuilder s = new StringBuilder();
        for (com.ixmenex.common.views.listview.Row r : ((UsListView) mMenu.findViewById(R.id.listView)).rows())
            s.append(r.cell(Header.CD_COLOR).getText()).append(r.cell(Header.CD_SIZE).getText()).append('=')
                    .append(r.cell(Header.QT_STOCK).getText()).append(' ').append(r.cell(Header.DS_SHOP).getText()).append(';');
        return s.toString();
    }

    /** The job: the own shop's stock of a scanned style, then other shops' stock of another style. */
    @Test
    public void stockOfStyle() throws Exception {
        Form_New_Shop_Inquiry_Stock form = open("shop", Sub.NEWSHP_INQUIRY_STOCK);
        scan(form, "8801234500074"); // K241JK102 RD 090
        assertEquals("K241JK102-RD-090 여성 경량 자켓 259,000 259,000", text(form, R.id.et_productCode) + " " + text(form, R.id.et_productName) + " "
                + text(form, R.id.et_unTag) + " " + text(form, R.id.et_unCurrent));
        assertEquals("RD090=3 K2 강남점;RD095=0 K2 강남점;", stockRows());

        mMenu.findViewById(R.id.rb_type_other).performClick();
        scan(form, "8801234500098"); // K242PT201 BK 095
        assertEquals("BK095=4 분당점;", stockRows());
    }

    /** The job: a product by its barcode and by a tag's printed label; an unknown label gets the server's message. */
    @Test
    public void productByBarcodeAndLabel() throws Exception {
        Form_New_Shop_Inquiry_Product form = open("shop", Sub.NEWSHP_INQUIRY_PRODUCT);
        scan(form, "8801234500067"); // K241JK101 NV 105
        assertEquals("K241JK101 NV/105 390,000 351,000 2024 봄 자켓", text(form, R.id.et_productCode) + " " + text(form, R.id.et_colorSize) + " "
                + text(form, R.id.et_unTag) + " " + text(form, R.id.et_unCurrent) + " " + text(form, R.id.et_sellingPoint));
        scan(form, "100000000067"); // the label of a K241JK102 RD 090 tag
        assertEquals("K241JK102 RD/090", text(form, R.id.et_productCode) + " " + text(form, R.id.et_colorSize));
        scan(form, "999999999999");
        assertEquals("조회된 상품이 없습니다: 999999999999", ShadowToast.getTextOfLatestToast());
    }
}
