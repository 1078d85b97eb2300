package com.ixmenex.k2korea.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.k2korea.app.menu.Sub;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sub.NEWSHP_SALE_REGIST: sales and returns by tag, saved on the device, then sent or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class NewShopSaleTest extends NewShopTestBase {
    static final String A = "01014101101011000000000000000004"; // K241JK101 BK 100, stock of S001
    static final String B = "01014101102030900000000000000004"; // K241JK102 RD 090, stock of S001

    private Form_New_Shop_Sale_Regist mForm;

    private void save(String... tags) throws Exception {
        for (String tag : tags) mForm.onScannerRfidcode(tag);
        press(R.id.submenu_btn2, true);
        ok(); // 저장되었습니다.
    }

    private String stock(String style) throws Exception {
        return mServer.store().row("SELECT QTY FROM SHOP_STOCK_NOW WHERE CD_CUSTOMER = 'S001' AND CD_STYLE = ?", style).get("QTY").getAsString();
    }

    /** The job: a sale of two tagged products and a return of one, saved, then sent; the server holds them. */
    @Test
    public void saleAndReturnSent() throws Exception {
        mForm = open("shop", Sub.NEWSHP_SALE_REGIST);
        assertTrue(mForm.onScannerRfidcode(A));
        assertFalse(mForm.onScannerRfidcode(A)); // read again: counted once
        ((UsEditText) mMenu.findViewById(R.id.et_customerPhone)).setText("1234");
        save(B);
        mMenu.findViewById(R.id.rb_type_return).performClick();
        save(A);

        RowList unsent = bills(mForm, Server.today(), false);
        assertEquals(2, unsent.size());
        assertTrue(mForm.onTransSendButtonClicked(mMenu, unsent));
        assertEquals("[{\"CD_BILL\":\"0001\",\"TP_BILL\":\"1\",\"QTY\":2,\"DS_PHONE\":\"1234\"}, {\"CD_BILL\":\"0002\",\"TP_BILL\":\"2\",\"QTY\":1,\"DS_PHONE\":\"\"}]",
                mServer.store().rows("SELECT CD_BILL, TP_BILL, QTY, DS_PHONE FROM SHOP_SALE ORDER BY CD_BILL").toString());
        assertEquals("5", stock("K241JK101")); // sold and returned
        assertEquals("2", stock("K241JK102"));
        assertEquals(0, bills(mForm, Server.today(), false).size());
        assertEquals("반품", bills(mForm, Server.today(), true).get(1).cell(Header.TP_SALE).getText());
    }

    /** A sold tag sold again refuses its bill; a cancel makes a bill unsent; transCheck marks a bill the server holds as sent. */
    @Test
    public void sendCancelAndCheckReplies() throws Exception {
        mForm = open("shop", Sub.NEWSHP_SALE_REGIST);
        save(A);
        save(A);
        RowList unsent = bills(mForm, Server.today(), false);
        assertFalse(mForm.onTransSendButtonClicked(mMenu, unsent));
        assertEquals("전송할 수 없는 상품이 있습니다.", unsent.get(1).cell(Header.DS_TRANS).getText());
        assertEquals(1, mServer.store().rows("SELECT * FROM SHOP_SALE").size());
        assertEquals("[{\"CD_UID\":\"" + A + "\"}]", mServer.store().rows("SELECT CD_UID FROM SHOP_SALE_DET").toString());

        assertTrue(mForm.onTransRequestCancelOnline(mMenu, bills(mForm, Server.today(), true)));
        assertEquals(0, mServer.store().rows("SELECT * FROM SHOP_SALE").size());
        assertEquals(2, bills(mForm, Server.today(), false).size());

        // The reply to a send was lost: the server holds 0001, the device has it unsent.
        mForm.onTransSendButtonClicked(mMenu, bills(mForm, Server.today(), false));
        StaticQueryService.NEWSHP_SALE_REGIST.updateTrans(false, "", "", Server.today(), "0001").execute();
        mForm.onExceptionAction(mMenu, bills(mForm, Server.today(), false));
        idle();
        JsonObject first = StaticQueryService.NEWSHP_SALE_REGIST.getTransList(Server.today(), Server.today(), null).execute().get(0).getAsJsonObject();
        assertEquals("Y", first.get("YN_TRANS").getAsString());
        assertEquals("서버응답 없음으로 인한 전송완료", first.get("DS_TRANS").getAsString());
    }
}
