package com.ixmenex.k2korea.form;

import static com.ixmenex.Forms.all;
import static com.ixmenex.Forms.button;
import static com.ixmenex.Forms.dialog;
import static com.ixmenex.Forms.dialogMessage;
import static com.ixmenex.Forms.dialogViews;
import static com.ixmenex.Forms.idle;
import static com.ixmenex.Forms.ok;
import static com.ixmenex.Forms.open;
import static com.ixmenex.Forms.pick;
import static com.ixmenex.Forms.read;
import static com.ixmenex.Forms.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ixmenex.Forms;
import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.app.menu.Sub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The WMS inspection jobs (Main.WMS, as the admin) through the forms, UsApp and the server
 * replacement (WmsInspApi's seeded bills): one test per job, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WmsInspTest {
    /** Issued tags: K241JK101 BK 095 / BK 100 and K241JK102 RD 090 / RD 095 by serial (1-3 at F001, BK 095 4- at W001, BK 100 4- at S001). */
    private static String tag(String sku, int serial) {
        return "01014101" + sku + String.format("%016X", serial);
    }

    private static final String BK095 = "10101095", BK100 = "10101100", RD090 = "10203090", RD095 = "10203095";

    @Rule
    public final ServerRule mServer = new ServerRule();
    private MenuActivity mMenu;

    /** Login as admin, WMS, master.db downloaded (tags decode). */
    @Before
    public void wms() throws Exception {
        mMenu = Forms.wms();
    }

    /** The plan popup: today's plans searched, one picked. */
    private static void plan(Form_Wms_EnterInsp form, String plan) throws Exception {
        form.mEtPlan.performButtonClick();
        dialogViews(UsDateView.class).get(0).performButtonClick();
        idle();
        pick(DefHeader.CD_BILL, plan);
    }

    private String server(String sql) throws Exception {
        return String.valueOf(mServer.store().row(sql).entrySet().iterator().next().getValue()).replace("\"", "");
    }

    /** Entry against a plan: a box of the plan's supplier, its tags; a missing tag blocks the send. */
    @Test
    public void enterInsp() throws Exception {
        Form_Wms_EnterInsp form = open(mMenu, Sub.WMS_ENTER_INSP);
        scan(form, "P000000000000101");
        assertEquals(mMenu.getString(R.string.msg_plz_input_plan_info), ShadowToast.getTextOfLatestToast());
        plan(form, "EP0001");
        scan(form, "P000000000000101");
        read(form, tag(BK095, 1), tag(BK095, 2));
        button(form, R.id.submenu_btn2);
        assertEquals("입고수량과 검수수량이 맞지않는 상품이 있습니다.", ShadowToast.getTextOfLatestToast());
        read(form, tag(BK100, 1));
        button(form, R.id.submenu_btn2);
        assertEquals(mMenu.getString(R.string.msg_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("3", server("SELECT SUM(QTY) FROM WMS_BILL_UID WHERE CD_BILL = 'P000000000000101'"));
    }

    /** A return short of a tag is refused, then sent as force-confirmed. */
    @Test
    public void returnInsp() throws Exception {
        Form_Wms_ReturnInsp form = open(mMenu, Sub.WMS_RETURN_INSP);
        scan(form, "R000000000000001");
        read(form, tag(BK100, 4), tag(RD090, 4));
        button(form, R.id.submenu_btn2);
        ShadowAlertDialog failed = shadowOf(dialog());
        assertEquals("전송실패", failed.getTitle().toString());
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 강제확정
        idle();
        ok();
        assertEquals("Y", server("SELECT YN_AUTO FROM WMS_BILL WHERE CD_BILL = 'R000000000000001' AND DT_RFID IS NOT NULL"));
    }

    /** A purchase return: tags of the return plan become a new bill; a tag outside the plan is refused. */
    @Test
    public void purchaseReturnInsp() throws Exception {
        Form_Wms_EntReturnInsp form = open(mMenu, Sub.WMS_PURCHASE_RETURN_INSP);
        plan(form, "RP0001");
        read(form, tag(BK095, 4), tag(BK095, 5), tag(BK100, 1));
        assertEquals(mMenu.getString(R.string.msg_is_not_target_product, "K241JK101BK100"), dialogMessage());
        button(form, R.id.submenu_btn2);
        assertEquals("2", server("SELECT COUNT(*) FROM WMS_BILL_UID WHERE TP_INSP = 'ENTRETURN' AND CD_BILL LIKE 'ER%001'"));
        assertEquals("(New)", ((UsEditText) form.getView().findViewById(R.id.et_bill)).getText());
    }

    /** A delivery box: RFID lines must be read in full, barcode lines count as read. */
    @Test
    public void deliveryInsp() throws Exception {
        Form_Wms_DeliveryInsp form = open(mMenu, Sub.WMS_DELIVERY_INSP);
        scan(form, "D000000000000001");
        read(form, tag(BK095, 6));
        button(form, R.id.submenu_btn2);
        assertEquals("출고수량과 검수수량이 맞지않는 상품이 있습니다.", dialogMessage());
        read(form, tag(BK095, 7));
        button(form, R.id.submenu_btn2);
        assertEquals("2", server("SELECT COUNT(*) FROM WMS_BILL_UID WHERE CD_BILL = 'D000000000000001'"));
        assertEquals("1", server("SELECT QTY FROM WMS_BILL_LINE WHERE CD_BILL = 'D000000000000001' AND YN_RFID = 'N'"));
    }

    /** An other delivery picked from its list: only its products' tags, in exact quantities. */
    @Test
    public void otherDeliInsp() throws Exception {
        Form_Wms_OtherDeliInsp form = open(mMenu, Sub.WMS_OTHERDELI_INSP);
        form.getView().findViewById(R.id.btn_otherdeli).performClick();
        idle();
        pick(DefHeader.DS_BOXNUM, "OD0000000001");
        read(form, tag(BK095, 8), tag(BK100, 1));
        assertEquals(mMenu.getString(R.string.msg_is_not_target_product, "K241JK101-BK-100"), ShadowToast.getTextOfLatestToast());
        button(form, R.id.submenu_btn2);
        assertEquals(mMenu.getString(R.string.msg_wrong_qt), dialogMessage());
        read(form, tag(BK095, 9), tag(RD095, 1));
        button(form, R.id.submenu_btn2);
        assertEquals("3", server("SELECT COUNT(*) FROM WMS_BILL_UID WHERE CD_BILL = 'OD0000000001'"));
    }

    /** Several packing bills against one plan: another supplier's bill is refused; all sent in one call. */
    @Test
    public void enterInspMulti() throws Exception {
        Form_Wms_EnterInsp_Multi form = open(mMenu, Sub.WMS_ENTER_INSP_MULTI);
        form.mDvBill.performButtonClick();
        AlertDialog bills = dialog();
        dialogViews(UsEditText.class).get(0).performButtonClick();
        idle();
        pick(DefHeader.CD_TARGET, "EP0001");
        UsEditText bill = all(bills.getWindow().getDecorView(), UsEditText.class).get(2);
        for (String b : new String[]{"P000000000000101", "P000000000000201", "P000000000000102", "P000000000000103"}) {
            bill.setText(b);
            bill.performButtonClick();
            idle();
            if (b.endsWith("201")) assertEquals("예정정보 생산처와 패킹전표 생산처(대성산업)가 다릅니다.", ShadowToast.getTextOfLatestToast());
        }
        bills.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        read(form, tag(BK095, 1), tag(BK095, 2), tag(BK100, 1), tag(BK100, 2), tag(BK100, 3), tag(RD090, 1), tag(RD090, 2));
        button(form, R.id.submenu_btn2);
        assertEquals(mMenu.getString(R.string.msg_error_not_inspected_product), ShadowToast.getTextOfLatestToast());
        read(form, tag(BK095, 3));
        button(form, R.id.submenu_btn2);
        assertEquals(mMenu.getString(R.string.msg_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("3", server("SELECT COUNT(*) FROM WMS_BILL WHERE TP_INSP = 'ENTER' AND DT_RFID IS NOT NULL"));
    }

    /** Assort boxes with their waybills: a pair of two shops is refused; the checked pairs are sent. */
    @Test
    public void assortDeliInsp() throws Exception {
        Form_Wms_AssortDeliInsp form = open(mMenu, Sub.WMS_ASSORTDELI_INSP);
        scan(form, "2024000000000001", "600300000001", "2024000000000002", "60030000000003");
        assertEquals("아소트박스와 운송장의 매장이 다릅니다. (S002 / S003)", dialogMessage());
        scan(form, "2024000000000002", "600300000002");
        form.mListView.setCheckedAll(true);
        button(form, R.id.submenu_btn2);
        assertEquals(mMenu.getString(R.string.msg_trans_success), ShadowToast.getTextOfLatestToast());
        assertEquals("2", server("SELECT COUNT(*) FROM ASSORT_BOX WHERE CD_WAYBILL IS NOT NULL"));
    }

    /** Barcode deliveries over several waybills: one with RFID products is refused; the rest sent. */
    @Test
    public void barcodeDeliInspMulti() throws Exception {
        Form_Wms_BarcodeDeliInsp_Multi form = open(mMenu, Sub.WMS_BARCODEPRODUCT_INSP);
        scan(form, "600200000001", "600200000003");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("RFID 상품이 있는 운송장입니다."));
        scan(form, "600200000002");
        button(form, R.id.submenu_btn2);
        assertEquals(mMenu.getString(R.string.msg_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("3", server("SELECT SUM(QTY) FROM WMS_BILL_LINE WHERE CD_BILL = '600200000002'"));
    }

    /** A tag not on the bill is refused by the server, named, and no force is offered. */
    @Test
    public void tagNotOnBillIsRefused() throws Exception {
        Form_Wms_ReturnInsp form = open(mMenu, Sub.WMS_RETURN_INSP);
        scan(form, "R000000000000001");
        read(form, tag(BK100, 4), tag(BK100, 5), tag(RD090, 4), tag(BK095, 4));
        button(form, R.id.submenu_btn2);
        assertEquals(tag(BK095, 4) + " : 전표에 없는 태그입니다.", dialogViews(UsListView.class).get(0).rows().get(0).cell(DefHeader.DS_REMARK).getText().split("\n\n")[1]);
        assertFalse(dialog().getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
        assertEquals("null", server("SELECT DT_RFID FROM WMS_BILL WHERE CD_BILL = 'R000000000000001'"));
    }

    /** A sent bill picked from the inspected list opens only to be deleted; deleting makes it new again. */
    @Test
    public void sentBillIsDeleted() throws Exception {
        Form_Wms_DeliveryInsp form = open(mMenu, Sub.WMS_DELIVERY_INSP);
        scan(form, "D000000000000002");
        read(form, tag(BK095, 6), tag(RD095, 1));
        button(form, R.id.submenu_btn2);
        ((AbstView) form.getView().findViewById(R.id.et_bill)).performButtonClick();
        idle();
        pick(DefHeader.CD_BILL, "D000000000000002");
        assertFalse(form.getView().findViewById(R.id.submenu_btn2).isEnabled());
        assertEquals(2, ((UsListView) form.getView().findViewById(R.id.listview)).rows(r -> r.cell(DefHeader.QTY).getAsInt() == 1).size());
        button(form, R.id.submenu_btn3);
        assertEquals(mMenu.getString(R.string.msg_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("0", server("SELECT COUNT(*) FROM WMS_BILL_UID WHERE CD_BILL = 'D000000000000002'"));
        scan(form, "D000000000000002");
        assertTrue(form.getView().findViewById(R.id.submenu_btn2).isEnabled());
    }

    /** A packing slip is searched under the plan's supplier, and must be of the plan's assort type. */
    @Test
    public void slipOfOtherSupplierOrAssortTypeIsRefused() throws Exception {
        Form_Wms_EnterInsp form = open(mMenu, Sub.WMS_ENTER_INSP);
        plan(form, "EP0001");
        scan(form, "P000000000000201");
        assertEquals("거래처 F001의 전표가 아닙니다: P000000000000201", dialogMessage());
        scan(form, "P000000000000104");
        assertEquals("예정정보와 다른 패킹전표입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((UsListView) form.getView().findViewById(R.id.listview)).rows().size());
    }
}
