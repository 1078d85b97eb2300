/*
 * Drives the shop bill forms inside a real MenuActivity, with the ServerRule store answering the
 * rest calls. Each test logs in by setting static DefSetting fields, builds the activity for a
 * menu and downloads master.db and info.db. It then opens a form by Sub, scans (32-character codes
 * as RFID, others as barcodes) and saves with submenu_btn2. Sending goes through the data-transfer
 * methods the form implements. Checks cover the form's product list, the local masters read
 * through DefStaticQueryService, and the rows the store received. Because DefSetting is static, it
 * is cleared after every test.
 */
package com.ixmenex.common.form;

import static com.ixmenex.Forms.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.k2korea.app.menu.Main;
import com.ixmenex.k2korea.app.menu.Sub;
import com.ixmenex.k2korea.form.Form_New_Shop_Rt_Enter;
import com.ixmenex.k2korea.form.Form_Shop_Enter_Inspection;
import com.ixmenex.k2korea.utils.Setting;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The shop bill jobs (SHOP and SHOP_DEPART menus) through UsApp, MenuActivity and the server
 * replacement: inspect a box, register a return by box number, send and receive a shop-to-shop
 * move, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopWorkTest {
    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * 32-character tag codes, so scan routes them as RFID. The four BK100_ tags differ only in
     * their last digit, and RD090_4 differs in the middle.
     */
    private static final String BK100_4 = "01014101101011000000000000000004", BK100_5 = "01014101101011000000000000000005",
            BK100_6 = "01014101101011000000000000000006", BK100_7 = "01014101101011000000000000000007", RD090_4 = "01014101102030900000000000000004";

    private MenuActivity mActivity;

    @After
    public void logout() {
        // Keeps one test's login from leaking into the next through the static settings.
        DefSetting.clear();
    }

    /** Works as a user of the customer (shop S001 of the SHOP menu, or a depart S101 / S102) on today's downloads. */
    private void login(Main main, String customer) throws Exception {
        // The SHOP menu logs in with TP_CUSTOMER 5, and any other menu with A.
        DefSetting.TP_CUSTOMER = main == Main.SHOP ? "5" : "A";
        DefSetting.CD_COMPANY = "K2KOREA";
        DefSetting.CD_DEPART = "K2";
        DefSetting.CD_CUSTOMER = customer;
        DefSetting.CD_USER = "shop";
        DefSetting.EQUIP_NUM = "PDA1";
        // The MenuType extra carries the Main, so the activity builds that menu.
        mActivity = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra(MenuType.class.getName(), main)).setup().get();
        // The download depends on the settings above, so it comes after them.
        download();
    }

    /**
     * Fetches the master db and 7 days of info db, then initializes RfidCodeUtils and the shop
     * type from them. It is called again after CD_CUSTOMER changes, to load the new shop's data.
     */
    private static void download() throws Exception {
        ProjectManager.dbHelper().findDbByDbName("master.db").downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
        ProjectManager.dbHelper().findDbByDbName("info.db").downlaod(DefRest.DEF_USUNG_COMMON.getInfoDb(7));
        RfidCodeUtils.initialize();
        Setting.setShopType();
    }

    /**
     * The cast is unchecked: the caller's variable type chooses F, and a Sub of another form fails
     * at that assignment.
     */
    @SuppressWarnings("unchecked")
    private <F extends AbstForm_Def_Shop_Work<?>> F open(Sub sub) throws Exception {
        mActivity.replaceFragment(sub);
        idle();
        return (F) mActivity.getFragment();
    }

    /**
     * Codes of length 32 go to the RFID handler. Each code is idled before the next, because order
     * matters (the box number comes first).
     */
    private static void scan(AbstForm_Def_Shop_Work<?> form, String... codes) throws Exception {
        for (String code : codes) {
            if (code.length() == 32) form.onScannerRfidcode(code);
            else form.onScannerBarcode(code);
            idle();
        }
    }

    private void tap(int id) throws Exception {
        mActivity.findViewById(id).performClick();
        idle();
    }

    /** The unsent (or, with sent, the sent) bills of the work as the data-transfer screen lists them. */
    private UsListView transList(LocalWork work, boolean sent) throws Exception {
        UsListView listView = new UsListView(mActivity);
        listView.setAdapter(adapter -> work.onTransPopupListAdapterInitialize(mActivity, adapter));
        assertTrue(work.onTransPopupRequestReDraw(mActivity, listView, "20000101", "99991231", sent));
        return listView;
    }

    /**
     * Clicks the first visible button among positive, negative and neutral whose label matches,
     * and fails if none does.
     */
    private static void clickDialog(String text) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.isShown() && text.equals(button.getText().toString())) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** A box of its waybill: tags count on its lines, one over the target; saved, listed, sent and listed as sent. */
    @Test
    public void enterInspection() throws Exception {
        login(Main.SHOP, "S001");
        Form_Shop_Enter_Inspection form = open(Sub.SHOP_ENTER_INSPECTION);
        // BK100_4 is scanned twice but counts once: five pieces in all, with the four BK100 tags
        // on the first line.
        scan(form, "D0001", BK100_4, BK100_5, BK100_6, BK100_7, RD090_4, BK100_4);
        assertEquals(5, form.mProductList.sizeOfQty());
        assertEquals(4, form.mProductList.get(0).qty);
        tap(R.id.submenu_btn2);
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());

        UsListView unsent = transList(form, false);
        assertEquals(1, unsent.getCount());
        // The saved bill lists a target of 5 and a count of 5.
        assertEquals("5", unsent.rows().get(0).cell(DefHeader.QT_TARGET).getText());
        assertEquals("5", unsent.rows().get(0).cell(DefHeader.QT).getText());
        assertTrue(form.onTransSendButtonClicked(mActivity, unsent.rows()));
        // The store received five detail rows that have a UID.
        assertEquals(5, mServer.store().rows("SELECT * FROM SHOP_BILL_DET WHERE DS_WORK = 'enter' AND CD_BILL = 'D0001' AND CD_UID IS NOT NULL").size());
        // The local master is marked sent, leaves the unsent list and appears in the sent list.
        assertEquals("Y", DefStaticQueryService.SHOP_ENTER_INSPECTION.getMaster("D0001").execute().get("YN_TRANS").getAsString());
        assertEquals(0, transList(form, false).getCount());
        assertEquals("D0001", transList(form, true).rows().get(0).cell(DefHeader.CD_BILL).getText());
    }

    /**
     * A box worked before its delivery date is refused with that date; the collective date change
     * sends it again with it. A send that got no reply is settled by the server's check.
     */
    @Test
    public void enterInspectionRefusedAndChecked() throws Exception {
        login(Main.SHOP, "S001");
        Form_Shop_Enter_Inspection form = open(Sub.SHOP_ENTER_INSPECTION);
        scan(form, "D0001", BK100_4);
        ((UsDateView) form.getView().findViewById(R.id.dv_work)).setDate("20000101");
        tap(R.id.submenu_btn2);
        RowList unsent = new RowList(transList(form, false).rows());
        // The refused send returns false and stores the reason in DS_TRANS. The store keeps no
        // bill.
        assertFalse(form.onTransSendButtonClicked(mActivity, unsent));
        JsonObject master = DefStaticQueryService.SHOP_ENTER_INSPECTION.getMaster("D0001").execute();
        assertEquals("N", master.get("YN_TRANS").getAsString());
        assertTrue(master.get("DS_TRANS").getAsString().startsWith("작업일자가 출고일자"));
        assertTrue(mServer.store().rows("SELECT * FROM SHOP_BILL").isEmpty());

        // The date change, once confirmed, sends again with DT_WORK set to DT_BILL.
        clickDialog("일자변경");
        clickDialog("확인");
        master = DefStaticQueryService.SHOP_ENTER_INSPECTION.getMaster("D0001").execute();
        assertEquals("Y", master.get("YN_TRANS").getAsString());
        assertEquals(master.get("DT_BILL").getAsString(), master.get("DT_WORK").getAsString());

        // Settles the same rows as if the send had got no reply, and DS_TRANS takes that message.
        form.onExceptionAction(mActivity, unsent);
        idle();
        assertEquals("서버응답 없음으로 인한 전송완료", DefStaticQueryService.SHOP_ENTER_INSPECTION.getMaster("D0001").execute().get("DS_TRANS").getAsString());
    }

    /** Several boxes at once: each piece counts on the first line of its product still short, over the boxes; each box is saved. */
    @Test
    public void enterInspectionMulti() throws Exception {
        login(Main.SHOP, "S001");
        Form_Def_Shop_Enter_Inspection_Multi form = open(Sub.SHOP_ENTER_INSPECTION_MULTI);
        // The second D0001 is refused with a toast. The four lines come from both boxes.
        scan(form, "D0001", "D0002", "D0001", BK100_4, RD090_4);
        assertEquals("이미 추가된 박스입니다. (D0001)", ShadowToast.getTextOfLatestToast());
        assertEquals(4, form.mProductList.size());
        tap(R.id.submenu_btn2);
        // Each box is saved with two detail lines.
        assertEquals(2, DefStaticQueryService.SHOP_ENTER_INSPECTION.getDetail("D0001", true).execute().size());
        assertEquals(2, DefStaticQueryService.SHOP_ENTER_INSPECTION.getDetail("D0002", true).execute().size());
    }

    /** A return box: a product before the box is refused; a tag already in another box is taken out; the box is sent. */
    @Test
    public void returnByBoxNumber() throws Exception {
        login(Main.SHOP, "S001");
        Form_Def_Shop_Return_Regist_By_Boxnum form = open(Sub.SHOP_RETURN_REGIST);
        // A tag before any box number only asks for the box.
        scan(form, BK100_4);
        assertEquals("박스번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        // R2001 is saved with BK100_4. R2002 then scans BK100_4 again plus BK100_5, so saving
        // shows the already-used dialog.
        scan(form, "R2001", BK100_4);
        tap(R.id.submenu_btn2);
        scan(form, "R2002", BK100_4, BK100_5);
        tap(R.id.submenu_btn2);
        assertEquals(mActivity.getString(R.string.msg_already_used), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Excluding takes BK100_4 out, leaving BK100_5.
        clickDialog("제외");
        assertEquals(Arrays.asList(BK100_5), form.mProductList.codes());
        tap(R.id.submenu_btn2);

        UsListView unsent = transList(form, false);
        // Two unsent bills: R2001 and R2002.
        assertEquals(2, unsent.getCount());
        assertTrue(form.onTransSendButtonClicked(mActivity, unsent.rows()));
        assertEquals(BK100_5, mServer.store().row("SELECT CD_UID FROM SHOP_BILL_DET WHERE DS_WORK = 'return' AND CD_BILL = 'R2002'").get("CD_UID").getAsString());
    }

    /**
     * A depart sends a pouch to its other shop, which takes it in: with 기본배송 only the tags sent
     * count; a receiving shop must be chosen before saving.
     */
    @Test
    public void rtDeliveryThenEnter() throws Exception {
        // Depart S101 sends a pouch.
        login(Main.SHOP_DEPART, "S101");
        Form_Def_Shop_Rt_Delivery delivery = open(Sub.SHOP_RT_DELIVERY);
        scan(delivery, "P1001", BK100_4, BK100_5);
        tap(R.id.submenu_btn2);
        // Saving without a receiving shop is refused. Setting CD_TSHOP in the master then lets the
        // save go through.
        assertEquals("받는매장을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        delivery.mMaster.addProperty("CD_TSHOP", "S102");
        tap(R.id.submenu_btn2);
        assertTrue(delivery.onTransSendButtonClicked(mActivity, transList(delivery, false).rows()));
        assertEquals("S102", mServer.store().row("SELECT CD_PARTNER FROM SHOP_BILL WHERE DS_WORK = 'rtDelivery'").get("CD_PARTNER").getAsString());

        // Switches to S102 and downloads again, so the pouch sent by S101 can be received.
        DefSetting.CD_CUSTOMER = "S102";
        download();
        Form_New_Shop_Rt_Enter enter = open(Sub.SHOP_RT_ENTER);
        // BK100_6 was not sent in the pouch, so only BK100_4 is kept.
        scan(enter, "P1001", BK100_6, BK100_4);
        assertEquals(Arrays.asList(BK100_4), enter.mProductList.codes());
        tap(R.id.submenu_btn2);
        assertTrue(enter.onTransSendButtonClicked(mActivity, transList(enter, false).rows()));
        assertEquals(1, mServer.store().rows("SELECT * FROM SHOP_BILL WHERE DS_WORK = 'rtEnter' AND CD_CUSTOMER = 'S102'").size());

    }

    /** An order's pouch may not hold more than instructed, and a type-200 shop may not send gifts (UsApp's rules). */
    @Test
    public void rtDeliveryOrderQuantity() throws Exception {
        login(Main.SHOP, "S001");
        Form_Def_Shop_Rt_Delivery form = open(Sub.SHOP_RT_DELIVERY);
        ((UsSpinner) form.getView().findViewById(R.id.sp_work_type)).setByCode("2");
        scan(form, "P2001");
        // The first target of type T is copied into the master by these four keys, and its lines
        // are added to the form.
        JsonObject target = DefStaticQueryService.SHOP_RT_DELIVERY.getTargetList(null, null, "T", null).execute().get(0).getAsJsonObject();
        for (String key : new String[]{"DT_TARGET", "CD_TARGET", "TP_TARGET", "CD_TSHOP"}) form.mMaster.add(key, target.get(key));
        for (JsonElement line : form.getLines(form.mMaster, true)) form.addLine(line);
        // Two tags are scanned. Saving fails with the validation title, and nothing is saved
        // locally.
        scan(form, "01014202201010950000000000000004", "01014202201010950000000000000005");
        tap(R.id.submenu_btn2);
        assertEquals("검증실패", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(DefStaticQueryService.SHOP_RT_DELIVERY.getMaster("P2001").execute());

        // Logs in again as S003 with TP_CUSTOMER 6 and downloads its data.
        DefSetting.CD_CUSTOMER = "S003";
        DefSetting.TP_CUSTOMER = "6";
        download();
        Form_Def_Shop_Rt_Delivery gift = open(Sub.SHOP_RT_DELIVERY);
        ((UsRadioGroup) gift.getView().findViewById(R.id.rg_work)).check(R.id.rb_work_barcode);
        scan(gift, "P1002", "8801234500135");
        assertEquals("사은품은 등록할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gift.mProductList.sizeOfQty());
    }
}
