package com.ixmenex.k2korea.form;

import static com.ixmenex.Forms.admin;
import static com.ixmenex.Forms.click;
import static com.ixmenex.Forms.column;
import static com.ixmenex.Forms.dialog;
import static com.ixmenex.Forms.dialogViews;
import static com.ixmenex.Forms.idle;
import static com.ixmenex.Forms.ok;
import static com.ixmenex.Forms.open;
import static com.ixmenex.Forms.read;
import static com.ixmenex.Forms.scan;
import static com.ixmenex.Forms.transList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.Form_Def_Fact_DeliveryInsp_By_Boxnum;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.k2korea.app.menu.Sub;
import com.ixmenex.k2korea.database.StaticQueryService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The factory jobs (Main.FACTORY, as the admin working for the factory F001) through the forms,
 * UsApp and the server replacement: one test per job, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FactFormsTest {
    /** Tags issued at F001 (stylies.db): K241JK101 BK 095 / BK 100, K241JK102 RD 090. */
    private static final String BK095_1 = "01014101101010950000000000000001", BK095_2 = "01014101101010950000000000000002",
            BK100_1 = "01014101101011000000000000000001", RD090_1 = "01014101102030900000000000000001", RD090_2 = "01014101102030900000000000000002";

    @Rule
    public final ServerRule mServer = new ServerRule();
    private MenuActivity mMenu;

    /** Login as admin, FACTORY, work for F001, download its databases. */
    @Before
    public void factory() throws Exception {
        mMenu = admin(0);
        DefSetting.CD_CUSTOMER = "F001";
        ProjectManager.dbHelper().findDbByDbName("master.db").downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
        ProjectManager.dbHelper().findDbByDbName("info.db").downlaod(DefRest.DEF_USUNG_COMMON.getInfoDb());
        RfidCodeUtils.initialize();
        ProjectManager.dbHelper().findDbByDbName("stylies.db").downlaod(DefRest.FACT_DOWNLOAD.getUidDbByStyles("[\"K241JK101\",\"K241JK102\"]"));
    }

    /** The data-transfer screen's send of today's unsent work of a form. */
    private boolean send(LocalWork work) throws Exception {
        boolean sent = work.onTransSendButtonClicked(mMenu, transList(mMenu, work, false).rows());
        idle();
        return sent;
    }

    private int serverCount(String sql) throws Exception {
        return mServer.store().row(sql).get("N").getAsInt();
    }

    /** Pre-QC: a style target, its tags, save and send; a tag outside the target is refused. */
    @Test
    public void preQcRegist() throws Exception {
        Form_Fact_PreQcRegist form = open(mMenu, Sub.FACT_PRE_QC_REGIST);
        scan(form, "8801234500012"); // K241JK101 BK 095
        read(form, BK095_1, BK095_2, BK100_1);
        form.getView().findViewById(R.id.submenu_btn2).performClick();
        ok();
        assertEquals(3, StaticQueryService.FACT_PRE_QC_REGIST.getDetail("001").execute().size());
        assertTrue(send(form));
        assertEquals(3, serverCount("SELECT COUNT(*) AS N FROM FACT_PRE_QC WHERE CD_CUSTOMER = 'F001' AND CD_BILL = '001'"));

        // the next bill's target is its own product only
        scan(form, "8801234500074"); // K241JK102 RD 090
        read(form, RD090_1);
        form.getView().findViewById(R.id.submenu_btn2).performClick();
        ok();
        assertEquals("K241JK102", StaticQueryService.FACT_PRE_QC_REGIST.getMaster(DefCommon.getTodayDate("yyyyMMdd"), "002").execute().get("CD_STYLE").getAsString());
        assertEquals(Arrays.asList("여성 경량 자켓"), column(transList(mMenu, form, false), DefHeader.CD_PROD)); // K241JK102

        scan(form, "8801234500012");
        read(form, RD090_2);
        form.getView().findViewById(R.id.submenu_btn2).performClick();
        ok();
        assertEquals(mMenu.getString(R.string.dlg_title_validate_fail), shadowOf(dialog()).getTitle().toString());
        assertEquals(0, StaticQueryService.FACT_PRE_QC_REGIST.getDetail("003").execute().size());
    }

    /** A size target takes its own sizes only, also when its saved bill is opened and saved again. */
    @Test
    public void preQcSizeTarget() throws Exception {
        Form_Fact_PreQcRegist form = open(mMenu, Sub.FACT_PRE_QC_REGIST);
        form.getView().findViewById(R.id.rb_product_productDegreeCode).performClick();
        scan(form, "8801234500012", "8801234500029"); // K241JK101 BK 095, BK 100
        read(form, BK095_1, BK100_1);
        form.getView().findViewById(R.id.submenu_btn2).performClick();
        ok();
        ((com.ixmenex.common.views.AbstView) form.getView().findViewById(R.id.et_bill)).performButtonClick();
        UsListView bills = dialogViews(UsListView.class).get(0);
        bills.setSelectedRow(bills.rows().get(0));
        ok();
        form.getView().findViewById(R.id.submenu_btn2).performClick();
        ok();
        assertEquals(0, ((UsListView) form.getView().findViewById(R.id.listView)).rows().size()); // saved, a new bill shown
        assertEquals(2, StaticQueryService.FACT_PRE_QC_REGIST.getDetail("001").execute().size());

        form.getView().findViewById(R.id.rb_product_productDegreeCode).performClick();
        scan(form, "8801234500012");
        read(form, BK095_2, "01014101101011000000000000000002"); // BK 100: same style, another size
        form.getView().findViewById(R.id.submenu_btn2).performClick();
        ok();
        assertEquals(mMenu.getString(R.string.dlg_title_validate_fail), shadowOf(dialog()).getTitle().toString());
        assertEquals(0, StaticQueryService.FACT_PRE_QC_REGIST.getDetail("002").execute().size());
    }

    /** 출고검수: a packed box for the style K241JK101, read and saved. */
    private Form_Def_Fact_DeliveryInsp_By_Boxnum inspectBox(String box, String... tags) throws Exception {
        Form_Def_Fact_DeliveryInsp_By_Boxnum form = open(mMenu, Sub.FACT_DELIVERY_INSP);
        scan(form, box);
        ((com.ixmenex.common.views.AbstView) form.getView().findViewById(R.id.et_product)).performButtonClick();
        idle();
        UsListView targets = dialogViews(UsListView.class).get(0);
        targets.setSelectedRow(targets.row(row -> row.cell(com.ixmenex.common.form.DefHeader.CD_PROD).getText().startsWith("K241JK101")));
        ok();
        read(form, tags);
        click(form, R.id.submenu_btn2);
        return form;
    }

    /** Delivery inspection by tag: a box number of the wrong length is refused; a box is saved and sent. */
    @Test
    public void deliveryInsp() throws Exception {
        Form_Def_Fact_DeliveryInsp_By_Boxnum form = open(mMenu, Sub.FACT_DELIVERY_INSP);
        form.onScannerBarcode("100000000000001");
        assertEquals(mMenu.getString(R.string.msg_default_input_length, 16), ShadowToast.getTextOfLatestToast());
        form.onScannerRfidcode(BK095_1);
        assertEquals(mMenu.getString(R.string.msg_box_no_select), ShadowToast.getTextOfLatestToast());

        form = inspectBox("1000000000000001", BK095_1, BK095_2, BK100_1);
        assertEquals(3, DefStaticQueryService.FACT_DELIVERY_INSP.getDetail("1000000000000001").execute().size());
        assertTrue(send(form));
        assertEquals(3, serverCount("SELECT COUNT(*) AS N FROM FACT_BOX_UID WHERE CD_CUSTOMER = 'F001' AND DS_BOX = '1000000000000001'"));
        assertEquals("Y", DefStaticQueryService.FACT_DELIVERY_INSP.getBoxNumberMaster("1000000000000001").execute().get("YN_TRANS").getAsString());
    }

    /** Direct delivery: a packing box is refused, a tag of another box is left out, the box is sent. */
    @Test
    public void directDelivery() throws Exception {
        inspectBox("1000000000000001", BK095_1);
        Form_Fact_Direct_Delivery_Resister form = open(mMenu, Sub.FACT_DIRECT_DELIVERY_REGISTER);
        form.onScannerBarcode("1000000000000002");
        assertEquals(mMenu.getString(R.string.msg_the_packing_box), ShadowToast.getTextOfLatestToast());
        scan(form, "M000000000000001");
        read(form, RD090_1, RD090_2, BK095_1);
        click(form, R.id.submenu_btn2);
        assertEquals(mMenu.getString(R.string.msg_already_used), shadowOf(dialog()).getTitle().toString());
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // except
        idle();
        click(form, R.id.submenu_btn2);
        assertEquals(2, DefStaticQueryService.FACT_DELIVERY_INSP.getDetail("M000000000000001").execute().size());
        assertTrue(send(form));
        assertEquals(2, serverCount("SELECT COUNT(*) AS N FROM FACT_BOX_UID WHERE DS_BOX = 'M000000000000001'"));
        // UsApp keeps a copy of the sent direct box for the delivery registration.
        assertEquals("K241JK102", StaticQueryService.FACT_DELIVERY_REGIST.getPackingBill("M000000000000001").execute().get("CD_STYLE").getAsString());
    }

    /** Delivery registration: boxes by number (a direct box refused in packing work), saved and sent. */
    @Test
    public void deliveryRegist() throws Exception {
        Form_Fact_Delivery_Regist form = open(mMenu, Sub.FACT_DELIVERY_REGIST);
        form.onScannerBarcode("M000000000000001");
        assertEquals(mMenu.getString(R.string.msg_this_work_is_packing), ShadowToast.getTextOfLatestToast());
        scan(form, "1000000000000001", "S000000000000001");
        for (com.ixmenex.common.views.listview.Row row : form.mListView.rows()) row.cell(Header.CHECK).setText("T");
        click(form, R.id.submenu_btn2);
        assertEquals(2, StaticQueryService.FACT_DELIVERY_REGIST.getTransList(null, null, false).execute().size());
        assertTrue(send(form));
        assertEquals(2, serverCount("SELECT COUNT(*) AS N FROM FACT_DELIVERY_REGIST WHERE CD_CUSTOMER = 'F001'"));
    }

    /** Collective cancel: sent boxes are listed by number (an unsent one refused) and cancelled together. */
    @Test
    public void collectiveCancel() throws Exception {
        send(inspectBox("1000000000000001", BK095_1, BK095_2));
        Form_Fact_Collective_Cancel form = open(mMenu, Sub.FACT_COLLECTIVE_CANCEL);
        scan(form, "S000000000000001");
        assertEquals("전송된 박스가 아닙니다: S000000000000001", ShadowToast.getTextOfLatestToast());
        scan(form, "1000000000000001");
        form.getView().findViewById(R.id.submenu_btn2).performClick();
        ok();
        assertEquals(mMenu.getString(R.string.msg_collective_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverCount("SELECT COUNT(*) AS N FROM FACT_BOX_UID"));
        assertEquals(null, DefStaticQueryService.FACT_DELIVERY_INSP.getBoxNumberMaster("1000000000000001").execute());
    }

    /** Samples and fixtures: tags saved under a type and sent (server bill no.); a sent bill cancelled online. */
    @Test
    public void sampleFixturesDelivery() throws Exception {
        Form_Fact_SampleFixtures_Delivery form = open(mMenu, Sub.FACT_SAMPLE_FIXTURES_DELIVERY);
        read(form, BK100_1, RD090_1);
        form.getView().findViewById(R.id.submenu_btn2).performClick();
        ok();
        assertTrue(send(form));
        JsonObject sent = mServer.store().row("SELECT CD_SERVERBILL, COUNT(*) AS N FROM FACT_SAMPLE GROUP BY CD_SERVERBILL");
        assertEquals(2, sent.get("N").getAsInt());
        String today = DefCommon.getTodayDate("yyyyMMdd");
        assertEquals(sent.get("CD_SERVERBILL").getAsString(), StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getLocalData(today, "001").execute().get(0).getAsJsonObject().get("CD_SERVERBILL").getAsString());

        // The data-transfer screen's delete of a sent bill cancels it online and leaves it unsent.
        assertTrue(form.onTransDeleteButtonClicked(mMenu, transList(mMenu, form, true).rows()));
        assertEquals(1, serverCount("SELECT COUNT(DISTINCT CD_SERVERBILL) AS N FROM FACT_SAMPLE WHERE YN_CANCEL = 'Y'"));
        assertEquals("N", StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getLocalData(today, "001").execute().get(0).getAsJsonObject().get("YN_TRANS").getAsString());
    }

    /** A local-seq bill: the bill list reopens a saved bill with its tags; once sent it is not saved again. */
    @Test
    public void sentBillIsNotSavedAgain() throws Exception {
        Form_Fact_PreQcRegist form = open(mMenu, Sub.FACT_PRE_QC_REGIST);
        scan(form, "8801234500012");
        read(form, BK095_1);
        form.getView().findViewById(R.id.submenu_btn2).performClick();
        ok();
        send(form);
        ((com.ixmenex.common.views.AbstView) form.getView().findViewById(R.id.et_bill)).performButtonClick();
        UsListView bills = dialogViews(UsListView.class).get(0);
        bills.setSelectedRow(bills.rows().get(0));
        ok();
        assertEquals(1, ((UsListView) form.getView().findViewById(R.id.listView)).rows().size());
        form.getView().findViewById(R.id.submenu_btn2).performClick();
        assertEquals(mMenu.getString(R.string.msg_can_not_save_transed_work), ShadowToast.getTextOfLatestToast());
    }
}
