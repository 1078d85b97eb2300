/*
 * Drives each WMS job form of the menu under Robolectric against the server rule. Each test opens
 * a form, feeds it scans and tag reads, and presses its buttons. It then checks the dialogs,
 * toasts, list rows, or the values the server's store holds afterwards. Tag lists are taken from
 * that store by SQL, so every read matches what the server seeded. The server helper reads a
 * single value back to show what a send, save or delete wrote.
 */
package com.ixmenex.k2korea.form;

import static com.ixmenex.Forms.button;
import static com.ixmenex.Forms.column;
import static com.ixmenex.Forms.dialog;
import static com.ixmenex.Forms.dialogMessage;
import static com.ixmenex.Forms.dialogViews;
import static com.ixmenex.Forms.idle;
import static com.ixmenex.Forms.ok;
import static com.ixmenex.Forms.open;
import static com.ixmenex.Forms.pick;
import static com.ixmenex.Forms.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.ixmenex.Forms;
import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.k2korea.app.menu.Sub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The other WMS jobs (Main.WMS, as the admin) through the forms, their bases, UsApp and the server
 * replacement (WmsApi's seeded boxes, moves and targets): one test per job, with the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WmsMTest {
    /**
     * JUnit needs a rule field to be public and applies the rule around each test; the tags and
     * server helpers below query its store().
     */
    @Rule
    public final ServerRule mServer = new ServerRule();
    private MenuActivity mMenu;

    /**
     * Runs before every test, so each test works on the menu activity that Forms.wms returns at
     * that point.
     */
    @Before
    public void wms() throws Exception {
        mMenu = Forms.wms();
    }

    /**
     * Turns a tag list into the varargs Forms.read takes; an empty list passes an empty array.
     */
    private static void read(AbstSubMenuFragment form, List<String> tags) throws Exception {
        Forms.read(form, tags.toArray(new String[0]));
    }

    /**
     * Collects the CD_UID of every row the query returns, in the store's order. A query with no
     * rows gives an empty list, and then the tests' subList calls would throw, so they rely on the
     * seeded counts.
     */
    private List<String> tags(String sql, Object... args) throws Exception {
        List<String> tags = new ArrayList<>();
        for (JsonObject row : mServer.store().rows(sql, args)) tags.add(row.get("CD_UID").getAsString());
        return tags;
    }

    /**
     * Gives the first column of the first matching row as a string, or null when no row matches.
     * The value is found by the row's first key, so a query should select only the value wanted.
     */
    private String server(String sql, Object... args) throws Exception {
        JsonObject row = mServer.store().row(sql, args);
        return row == null ? null : DefRest.getStringIfNotNull(row, row.keySet().iterator().next());
    }

    /** A box inspected tag by tag: a short count is refused, the full one sent; the inspected list reopens it to delete. */
    @Test
    public void onlineEnter() throws Exception {
        Form_Wms_OnlineEnter_Inspection form = open(mMenu, Sub.WMS_ONLINEENTER_INSP);
        List<String> uids = tags("SELECT CD_UID FROM ONLINE_ENT_UID WHERE DS_BOX = '400100000001'");
        scan(form, "400100000001");
        // Only two of the box's tags are read, so the send finds a mismatch; the box must hold at
        // least three tags for the later subList(2, 3).
        read(form, uids.subList(0, 2));
        form.getView().findViewById(R.id.submenu_btn2).performClick();
        ok();
        // The refusal says some product's shipped and inspected quantities differ.
        assertEquals("출고수량과 검수수량이 맞지않은 상품이 있습니다.", dialogMessage());
        // The third tag completes the count, so this send is accepted and the box's DT_WORK
        // becomes the server time.
        read(form, uids.subList(2, 3));
        button(form, R.id.submenu_btn2);
        assertEquals(DefSetting.DM_SERVERTIME, server("SELECT DT_WORK FROM ONLINE_ENT WHERE DS_BOX = '400100000001'"));

        ((UsEditText) form.getView().findViewById(R.id.et_bill)).performButtonClick();
        // The waybill field's dialog offers a date view; pressing it lists the inspected boxes,
        // from which this box is picked and reopened.
        dialogViews(UsDateView.class).get(0).performButtonClick();
        idle();
        pick(DefHeader.CD_WAYBILL, "400100000001");
        idle();
        // Button 3 deletes the inspection, which leaves no DT_WORK for the box.
        button(form, R.id.submenu_btn3);
        assertNull(server("SELECT DT_WORK FROM ONLINE_ENT WHERE DS_BOX = '400100000001'"));

        // Box 400100000009 is refused with a message that non-RFID products are mixed in it.
        scan(form, "400100000009");
        assertTrue(dialogMessage().startsWith("비RFID 상품이 혼재되어 있는"));
    }

    /** Several boxes at once: the complete one is entered, the short one stays until read in full. */
    @Test
    public void onlineEnterMulti() throws Exception {
        Form_Wms_OnlineEnter_Inspection_Multi form = open(mMenu, Sub.WMS_ONLINEENTER_INSP_MULTI);
        ((UsDateView) form.getView().findViewById(R.id.dv_enter)).performButtonClick();
        // Box 400100000002 is scanned twice; the second scan only gives the "waybill already
        // added" toast, so the form holds two boxes.
        for (String box : new String[]{"400100000001", "400100000002", "400100000002"}) {
            ScannerHelper.listenDlg(MODE.BARCODE, box);
            idle();
        }
        assertEquals("이미 추가된 운송장번호 입니다.", ShadowToast.getTextOfLatestToast());
        ok();
        List<String> second = tags("SELECT CD_UID FROM ONLINE_ENT_UID WHERE DS_BOX = '400100000002'");
        // Box 1 is read in full but box 2 only by its first tag, so the send reports a failure and
        // box 2 keeps a null DT_WORK, read as N.
        read(form, tags("SELECT CD_UID FROM ONLINE_ENT_UID WHERE DS_BOX = '400100000001'"));
        read(form, second.subList(0, 1));
        button(form, R.id.submenu_btn2);
        assertEquals("전송실패", shadowOf(dialog()).getTitle().toString());
        ok();
        assertEquals("N", server("SELECT CASE WHEN DT_WORK IS NULL THEN 'N' ELSE 'Y' END FROM ONLINE_ENT WHERE DS_BOX = '400100000002'"));
        // The second tag completes box 2; after this send the store counts two boxes with a
        // DT_WORK.
        read(form, second.subList(1, 2));
        button(form, R.id.submenu_btn2);
        assertEquals("2", server("SELECT COUNT(*) FROM ONLINE_ENT WHERE DT_WORK IS NOT NULL"));
    }

    /** A delivery box is saved only when every RFID line is read exactly. */
    @Test
    public void onlineDelivery() throws Exception {
        Form_Wms_OnlineDelivery_Inspection form = open(mMenu, Sub.WMS_ONLINEDELIVERY_INSP);
        // Reading every tag of this style and size is refused for box 500100000002, while reading
        // only the first two is accepted, so the list must hold more than two tags.
        List<String> tags = tags("SELECT CD_UID FROM RFID_TAG WHERE CD_CUSTOMER = 'C1' AND CD_STYLE = 'K242PT201' AND CD_SIZE = '100'");
        scan(form, "500100000002");
        read(form, tags);
        button(form, R.id.submenu_btn2);
        assertEquals("출고수량과 검수수량이 맞지않는 상품이 있습니다.", dialogMessage());
        ok();
        button(form, R.id.submenu_btn1);
        scan(form, "500100000002");
        read(form, tags.subList(0, 2));
        button(form, R.id.submenu_btn2);
        // Exactly the two read tags are stored under the box, and the box's DT_RFID takes the
        // server time.
        assertEquals("2", server("SELECT COUNT(*) FROM ONLINE_DELI_UID WHERE DS_BOX = '500100000002'"));
        assertEquals(DefSetting.DM_SERVERTIME, server("SELECT DT_RFID FROM ONLINE_DELI WHERE DS_BOX = '500100000002'"));
    }

    /** Stock-taking of a location, kept under a work number, then sent as the data-transfer screen does. */
    @Test
    public void inventory() throws Exception {
        // Sets customer W001 and loads info.db from the common service before the form is opened.
        DefSetting.CD_CUSTOMER = "W001";
        ProjectManager.dbHelper().findDbByDbName("info.db").downlaod(DefRest.DEF_USUNG_COMMON.getInfoDb(7));
        Form_Wms_Inventory form = open(mMenu, Sub.WMS_INVENTORY);
        // The location list comes from btn_order; A01 picked here is checked later as the row's
        // CD_TARGET.
        form.getView().findViewById(R.id.btn_order).performClick();
        idle();
        pick(DefHeader.CD_BILL, "A01");
        idle();
        read(form, tags("SELECT CD_UID FROM RFID_TAG WHERE CD_CUSTOMER = 'W001' AND CD_STYLE = 'K241JK102' LIMIT 2"));
        button(form, R.id.submenu_btn2);
        // With no work number the save only shows this toast; setting et_degree to 1 lets the next
        // save keep the reads, stored on the server as CD_BILL '1'.
        assertEquals(mMenu.getString(R.string.msg_plz_input_work_num), ShadowToast.getTextOfLatestToast());
        ((UsEditText) form.getView().findViewById(R.id.et_degree)).setCDS(new CDS("1", "1"));
        button(form, R.id.submenu_btn2);

        // A list built here stands in for the data-transfer popup; the form's adapter setup and
        // redraw fill it with the unsent rows dated between 20000101 and 99991231.
        UsListView unsent = new UsListView(mMenu);
        unsent.setAdapter(adapter -> form.onTransPopupListAdapterInitialize(mMenu, adapter));
        assertTrue(form.onTransPopupRequestReDraw(mMenu, unsent, "20000101", "99991231", false));
        assertEquals("A01", unsent.rows().get(0).cell(DefHeader.CD_TARGET).getText());
        // Sending stores QTY 2, one per tag read; sending the same rows again returns false.
        assertTrue(form.onTransSendButtonClicked(mMenu, unsent.rows()));
        assertEquals("2", server("SELECT QTY FROM INVENTORY WHERE CD_CUSTOMER = 'W001' AND CD_BILL = '1' AND CD_TARGET = 'A01'"));
        assertFalse(form.onTransSendButtonClicked(mMenu, unsent.rows()));
    }

    /** A move by waybill: a tag off the waybill is refused; the tags saved pass to the receiving centre, and back when deleted. */
    @Test
    public void move() throws Exception {
        Form_Wms_Move form = open(mMenu, Sub.WMS_MOVE);
        // Saving with no waybill only shows the toast asking for the move target.
        button(form, R.id.submenu_btn2);
        assertEquals(mMenu.getString(R.string.msg_plz_input_custom, mMenu.getString(R.string.common_cd_move)), ShadowToast.getTextOfLatestToast());
        scan(form, "700100000001");
        List<String> tags = tags("SELECT CD_UID FROM RFID_TAG WHERE CD_CUSTOMER = 'W001' AND CD_STYLE = 'K241JK101' AND CD_COLOR = 'BK' AND CD_SIZE = '100' LIMIT 2");
        // When the first query gives two tags, tags.get(3) is the second tag of this query, the
        // one the waybill refuses.
        tags.addAll(tags("SELECT CD_UID FROM RFID_TAG WHERE CD_CUSTOMER = 'W001' AND CD_STYLE = 'K242PT201' AND CD_SIZE = '095'"));
        read(form, tags);
        button(form, R.id.submenu_btn2);
        assertTrue(dialogMessage().contains(tags.get(3) + " : 운송장에 없는 상품입니다."));
        ok();
        scan(form, "700100000001");
        ok();
        // The first three tags fit the waybill; once saved, the store puts them under customer C1,
        // found through MOVE_UID.
        read(form, tags.subList(0, 3));
        button(form, R.id.submenu_btn2);
        assertEquals("3", server("SELECT COUNT(*) FROM RFID_TAG WHERE CD_CUSTOMER = 'C1' AND CD_UID IN (SELECT CD_UID FROM MOVE_UID)"));
        ok();
        scan(form, "700100000001");
        // Button 3 deletes the move, and the first tag is back under W001.
        button(form, R.id.submenu_btn3);
        assertEquals("W001", server("SELECT CD_CUSTOMER FROM RFID_TAG WHERE CD_UID = ?", tags.get(0)));

        // Waybill 700100000003 leaves the save button disabled; rescanning 700100000001 enables it
        // again.
        scan(form, "700100000003");
        assertFalse(form.getView().findViewById(R.id.submenu_btn2).isEnabled());
        ok();
        scan(form, "700100000001");
        assertTrue(form.getView().findViewById(R.id.submenu_btn2).isEnabled());
    }

    /** A reservation registered, confirmed and its confirmation cancelled; a tag entered by another confirmed one blocks the confirm. */
    @Test
    public void reservation() throws Exception {
        Form_Wms_Reservation_Regist regist = open(mMenu, Sub.WMS_RESERVATION_REGIST);
        // Tags with no customer are free to reserve. The first registration takes indexes 0–2 as
        // R0001 and the second indexes 2–3, so both reservations hold tag index 2.
        List<String> tags = tags("SELECT CD_UID FROM RFID_TAG WHERE CD_CUSTOMER IS NULL");
        read(regist, tags.subList(0, 3));
        button(regist, R.id.submenu_btn2);
        assertEquals("예약전표 R0001 로 3개 등록되었습니다.", dialogMessage());
        ok();
        read(regist, tags.subList(2, 4));
        button(regist, R.id.submenu_btn2);
        ok();

        Form_Wms_Reservation_Confirm confirm = open(mMenu, Sub.WMS_RESERVATION_CONFIRM);
        choose(confirm, "R0001");
        // R0001's DS_BILL column is kept to compare after it is chosen again.
        List<String> r0001 = column(confirm.getView().findViewById(R.id.listView), DefHeader.DS_BILL);
        // Cancelling a confirmation is disabled while R0001 is not yet confirmed.
        assertFalse(confirm.getView().findViewById(R.id.submenu_btn3).isEnabled());
        button(confirm, R.id.submenu_btn2);
        assertEquals(DefSetting.DM_SERVERTIME + " 입고로 확정되었습니다.", dialogMessage());
        ok();
        choose(confirm, "R0002");
        button(confirm, R.id.submenu_btn2);
        // R0002 cannot be confirmed because its shared tag was already entered by the confirmed
        // R0001.
        assertEquals("확정할 수 없는 상품이 있습니다.", ShadowToast.getTextOfLatestToast());
        choose(confirm, "R0001"); // asks first, then shows R0001 alone
        ok();
        assertEquals(r0001, column(confirm.getView().findViewById(R.id.listView), DefHeader.DS_BILL));
        // Cancelling the confirmation leaves no DT_ENTER for R0001.
        button(confirm, R.id.submenu_btn3);
        assertNull(server("SELECT DT_ENTER FROM RESERVATION WHERE CD_BILL = 'R0001'"));
    }

    /**
     * Chooses a reservation by opening the dv_bill date view and picking its CD_BILL in the list
     * shown.
     */
    private static void choose(Form_Wms_Reservation_Confirm form, String bill) throws Exception {
        ((UsDateView) form.getView().findViewById(R.id.dv_bill)).performButtonClick();
        idle();
        pick(DefHeader.CD_BILL, bill);
        idle();
    }

    /** Boxes checked one after another; a box scanned twice or unknown adds no row. */
    @Test
    public void deliveryCheck() throws Exception {
        Form_Wms_DeliveryCheck form = open(mMenu, Sub.WMS_DELIVERY_CHECK);
        // The repeated 600200000001 gives the already-scanned toast, and 699999999999 has no
        // shipment record. Only two rows stay, and the first has a QT of 3.
        scan(form, "600200000001", "D000000000000002", "600200000001");
        assertEquals(mMenu.getString(R.string.msg_already_scanned), ShadowToast.getTextOfLatestToast());
        scan(form, "699999999999");
        assertEquals("출고 내역이 없습니다: 699999999999", ShadowToast.getTextOfLatestToast());
        UsListView list = form.getView().findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        assertEquals("3", list.rows().get(0).cell(DefHeader.QT).getText());
    }
}
