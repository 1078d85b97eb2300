/*
 * Takes one sale from the shop's sale form through the data-transfer menu. The list counts works
 * per kind, and selecting a work opens a popup whose bill list follows the sent/unsent radio
 * buttons. The popup's buttons send a bill, cancel it on the server or delete it on the device.
 * All steps share one popup and one bills list, so each step depends on the state the step before
 * left.
 */
package com.ixmenex.common.form;

import static com.ixmenex.Forms.dialog;
import static com.ixmenex.Forms.dialogViews;
import static com.ixmenex.Forms.downloadAndOpen;
import static com.ixmenex.Forms.idle;
import static com.ixmenex.Forms.ok;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.DefSub;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.app.menu.Sub;
import com.ixmenex.k2korea.form.Form_New_Shop_Sale_Regist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** DefSub.CMN_DATA_TRANS: the menu's works with their bills; a work's popup sends and cancels them. */
@RunWith(RobolectricTestRunner.class)
public class TransTest extends WorkTestBase {

    /** Nothing saved says so; a saved sale is listed unsent, sent to the server, cancelled there, then deleted. */
    @Test
    public void savedWorkIsListedSentCancelledAndDeleted() throws Exception {
        login("shop");
        mMenu.onNavigationDrawerItemSelected(DefSub.CMN_DATA_TRANS);
        idle();
        // Before anything is saved, the menu shows only this toast and opens no list.
        assertEquals("작업내역이 없습니다.", ShadowToast.getTextOfLatestToast());

        Form_New_Shop_Sale_Regist form = downloadAndOpen(mMenu, Sub.NEWSHP_SALE_REGIST);
        // One RFID read adds one item, which the count later shows as 1.
        form.onScannerRfidcode("01014101101011000000000000000004");
        mMenu.findViewById(R.id.submenu_btn2).performClick();
        // The save button is followed by two confirmations before the sale is stored.
        ok();
        ok();

        mMenu.onNavigationDrawerItemSelected(DefSub.CMN_DATA_TRANS);
        idle();
        UsListView works = mMenu.findViewById(R.id.listView);
        Row sale = works.row(DefHeader.DS_WORK, "판매등록");
        assertEquals("1", sale.cell(DefHeader.QT).getText());
        works.setSelectedRow(sale);
        idle();
        AlertDialog popup = dialog();
        UsListView bills = dialogViews(UsListView.class).get(0);
        // The popup opens on unsent bills, so the one saved bill is listed.
        assertEquals(1, bills.getCount());

        bills.setCheckedAll(true);
        popup.findViewById(R.id.btn_trans_send).performClick();
        ok();
        // A sent bill leaves the unsent list at once.
        assertEquals(0, bills.getCount());
        assertEquals("[{\"CD_CUSTOMER\":\"S001\",\"QTY\":1}]", mServer.store().rows("SELECT CD_CUSTOMER, QTY FROM SHOP_SALE").toString());

        // Switching to sent lists the bill again, so the delete that follows cancels it on the
        // server.
        popup.findViewById(R.id.rb_trans_y).performClick();
        idle();
        bills.setCheckedAll(true);
        popup.findViewById(R.id.btn_trans_delete).performClick();
        ok();
        assertEquals(0, mServer.store().rows("SELECT * FROM SHOP_SALE").size());

        popup.findViewById(R.id.rb_trans_n).performClick(); // unsent again: deleted on the device
        idle();
        bills.setCheckedAll(true);
        popup.findViewById(R.id.btn_trans_delete).performClick();
        ok();
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 닫기: counted again
        idle();
        // The work's count falls to 0 only after the popup closes and the list is counted again.
        assertEquals("0", works.row(DefHeader.DS_WORK, "판매등록").cell(DefHeader.QT).getText());
    }
}
