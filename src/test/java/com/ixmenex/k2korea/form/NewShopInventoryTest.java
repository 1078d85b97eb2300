package com.ixmenex.k2korea.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixmenex.R;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.app.menu.Sub;
import com.ixmenex.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Sub.NEWSHP_INVENTORY: stock-taking by tag, by itself or against an order, saved, then sent or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class NewShopInventoryTest extends NewShopTestBase {
    static final String A = NewShopSaleTest.A, A2 = "01014101101011000000000000000005", A3 = "01014101101011000000000000000006", B = NewShopSaleTest.B;
    static final String OFF_ORDER = "01014101101020950000000000000001"; // K241JK101 NV 095, not in order IV0001

    private Form_New_Shop_Inventory mForm;

    /** RFID work (a new bill follows the reader's mode, and no reader is connected here). */
    private void rfidWork() throws Exception {
        mMenu.findViewById(R.id.rb_work_rfid).performClick();
    }

    private void save() throws Exception {
        press(R.id.submenu_btn3, false);
    }

    /** The job: a stock-taking by itself (stock shown beside the count), then one against order IV0001; both sent. */
    @Test
    public void selfAndOrderInventorySent() throws Exception {
        mForm = open("shop", Sub.NEWSHP_INVENTORY);
        rfidWork();
        for (String tag : new String[]{A, A2, B}) assertTrue(mForm.onScannerRfidcode(tag));
        press(R.id.submenu_btn2, false); // 재고확인
        RowList rows = ((UsListView) mMenu.findViewById(R.id.listView)).rows();
        assertEquals("K241JK101-BK-100 5 2", rows.get(1).cell(DefHeader.CD_PROD).getText() + " "
                + rows.get(1).cell(Header.QT_STOCK).getText() + " " + rows.get(1).cell(DefHeader.QTY).getText());
        save();

        mForm.searchBillByOrder(LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE), "IV0001", true);
        idle();
        assertEquals("2", mForm.mSpnType.getSelectedCDS().getCode());
        assertTrue(mForm.onScannerRfidcode(A3));
        assertFalse(mForm.onScannerRfidcode(OFF_ORDER));
        save();

        RowList unsent = bills(mForm, Server.today(), false);
        assertEquals(2, unsent.size());
        assertTrue(mForm.onTransSendButtonClicked(mMenu, unsent));
        assertEquals("[{\"CD_BILL\":\"001\",\"TP_BILL\":\"3\",\"CD_TARGET\":\"\",\"QTY\":3}, {\"CD_BILL\":\"002\",\"TP_BILL\":\"2\",\"CD_TARGET\":\"IV0001\",\"QTY\":1}]",
                mServer.store().rows("SELECT CD_BILL, TP_BILL, CD_TARGET, QTY FROM SHOP_INVENTORY ORDER BY CD_BILL").toString());
    }

    /** A tag counted in another stock-taking of the day refuses the bill; cancelling that one lets it through. */
    @Test
    public void duplicateTagRefusedUntilCancelled() throws Exception {
        mForm = open("shop", Sub.NEWSHP_INVENTORY);
        rfidWork();
        mForm.onScannerRfidcode(A);
        save();
        mForm.searchBillNewLocalSeq(Server.today());
        idle();
        rfidWork();
        mForm.onScannerRfidcode(A);
        mForm.onScannerRfidcode(B);
        save();

        RowList unsent = bills(mForm, Server.today(), false);
        assertFalse(mForm.onTransSendButtonClicked(mMenu, unsent));
        assertEquals("전송할 수 없는 상품이 있습니다.", unsent.get(1).cell(Header.DS_TRANS).getText());
        assertTrue(mForm.onTransDeleteButtonClicked(mMenu, bills(mForm, Server.today(), true)));
        assertEquals(0, mServer.store().rows("SELECT * FROM SHOP_INVENTORY").size());
        assertTrue(mForm.onTransSendButtonClicked(mMenu, new RowList(bills(mForm, Server.today(), false).findAll(r -> r.cell(Header.CD_BILL).getText().equals("002")))));
    }
}
