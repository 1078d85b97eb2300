/*
 * These tests drive the QC registration form and the CS A/S and claim registration forms under
 * Robolectric, against the per-test server store that ServerRule provides. Each test first calls
 * open(), which logs in as "qc", downloads a master database, resets RfidCodeUtils and opens the
 * chosen sub-menu form; mMenu is kept for later helper calls and string lookups. Work is fed in
 * through scans, tag reads and button clicks, and each click's dialog is answered with ok(). QC
 * bills are checked in the local detail query before transList rows are sent or deleted. The A/S
 * and claim tests check the server tables and the toasts or dialogs directly after a save or send.
 */
package com.ixmenex.k2korea.form;

import static com.ixmenex.Forms.all;
import static com.ixmenex.Forms.click;
import static com.ixmenex.Forms.dialog;
import static com.ixmenex.Forms.dialogMessage;
import static com.ixmenex.Forms.dialogViews;
import static com.ixmenex.Forms.idle;
import static com.ixmenex.Forms.login;
import static com.ixmenex.Forms.ok;
import static com.ixmenex.Forms.scan;
import static com.ixmenex.Forms.transList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.Forms;
import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.k2korea.app.menu.Main;
import com.ixmenex.k2korea.app.menu.Sub;
import com.ixmenex.k2korea.database.StaticQueryService;
import com.ixmenex.k2korea.webservice.Rest;
import com.ixmenex.k2korea.webservice.model.AsType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The QC user's QC registration and the CS menu's A/S and claim registration through the forms,
 * UsApp and the server replacement: one test per job, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class QcCsFormsTest {
    /** Tags issued at F001: K241JK101 BK 095 (two), BK 100. */
    private static final String BK095_1 = "01014101101010950000000000000001", BK095_2 = "01014101101010950000000000000002",
            BK100_1 = "01014101101011000000000000000001";

    /**
     * JUnit makes a new test-class instance for each test, so every test method gets its own
     * ServerRule and its own server store to query.
     */
    @Rule
    public final ServerRule mServer = new ServerRule();
    /**
     * Set by open() and used afterwards by transList, getString and the send and delete calls, so
     * every test has to call open() before those.
     */
    private MenuActivity mMenu;

    /**
     * Reads the title of the dialog that is showing now; the rules tests use it to tell the
     * validation-failure dialog apart from the others.
     */
    private static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    /** Logs the qc user in; main (CS) is the start menu ./run --menu gives, null the login's (QC). */
    private <F extends AbstSubMenuFragment> F open(Main main, Sub sub) throws Exception {
        mMenu = login("qc", main);
        if (main == null) {
            // The QC branch downloads a master database limited to styles K241JK101 and K241JK102;
            // qcRules depends on K241JK102 being known here but not being a target.
            ProjectManager.dbHelper().findDbByDbName("master.db").downlaod(Rest.USUNG_QC.common_postMasterDb(Arrays.asList("K241JK101", "K241JK102")));
        } else {
            ProjectManager.dbHelper().findDbByDbName("master.db").downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
        }
        // Called after the download in both branches and before the form opens, so the form starts
        // from the database just loaded.
        RfidCodeUtils.initialize();
        return Forms.open(mMenu, sub);
    }

    /** A QC bill of F001's K241JK101: two tags pass, one fails. */
    private Form_Qc_QcRegist qcBill(String... failed) throws Exception {
        Form_Qc_QcRegist form = open(null, Sub.QC_QC_REGIST);
        form.mEtCustomer.setCDS("F001", "한국봉제");
        scan(form, "8801234500012"); // K241JK101 BK 095 -> target style
        form.onScannerRfidcode(BK095_1);
        form.onScannerRfidcode(BK095_2);
        // The order matters: BK095_1 and BK095_2 are read before this switch, and the tags in
        // failed are read after it. Passing BK095_1 as failed therefore records it under both
        // states.
        form.mSpnQc.set(1); // 검수오류
        for (String tag : failed) form.onScannerRfidcode(tag);
        click(form, R.id.submenu_btn2);
        // This ok() only answers the save's confirmation; any dialog the save itself raises stays
        // open for the caller, as qcRules checks.
        ok();
        return form;
    }

    @Test
    public void qcRegist() throws Exception {
        Form_Qc_QcRegist form = qcBill(BK100_1);
        // Bill "001" is the first bill saved in the test; with BK100_1 as the failed tag its
        // detail holds three rows in read order, so index 2 is BK100.
        JsonArray detail = StaticQueryService.QC_QC_REGIST.getDetail("001").execute();
        assertEquals(3, detail.size());
        assertEquals("Y", detail.get(2).getAsJsonObject().get("YN_PASS").getAsString()); // BK 100, the failed one

        assertTrue(form.onTransSendButtonClicked(mMenu, transList(mMenu, form, false).rows()));
        // Lets the queued send work finish before the server store is queried.
        idle();
        assertEquals(1, mServer.store().rows("SELECT * FROM QC_QC WHERE CD_SUPPLIER = 'F001' AND YN_ERROR = 'Y'").size());
        // All three tags reach QC_QC, and only the BK100 row carries YN_ERROR = 'Y'.
        assertEquals(3, mServer.store().rows("SELECT * FROM QC_QC").size());
    }

    /** Saving needs a supplier, targets only and no tag both passed and failed; sends are checked per supplier and can be cancelled. */
    @Test
    public void qcRules() throws Exception {
        Form_Qc_QcRegist form = qcBill(BK095_1);
        assertEquals(mMenu.getString(R.string.dlg_title_validate_fail), dialogTitle()); // BK095_1 passed and failed
        ok();
        // The tag is added after the first validation dialog is dismissed. The save then fails
        // again, this time because the style is not a target.
        form.onScannerRfidcode("01014101102030900000000000000001"); // K241JK102: not a target
        click(form, R.id.submenu_btn2);
        ok();
        assertEquals(mMenu.getString(R.string.dlg_title_validate_fail), dialogTitle());
        form.mEtCustomer.setCDS(null);
        click(form, R.id.submenu_btn2);
        ok();
        assertEquals(mMenu.getString(R.string.msg_input_supplier), ShadowToast.getTextOfLatestToast());
        // None of the three refused saves wrote a bill locally.
        assertEquals(0, StaticQueryService.QC_QC_REGIST.getDetail("001").execute().size());

        click(form, R.id.submenu_btn1); // clear
        ok();
        // The local save accepts this pairing; only the server refuses it. That is why the send
        // returns false and the refusal text appears in the unsent row's DS_TRANS cell.
        form.mEtCustomer.setCDS("F002", "대성산업"); // F001's product under F002
        form.onScannerRfidcode(BK100_1);
        click(form, R.id.submenu_btn2);
        ok();
        assertFalse(form.onTransSendButtonClicked(mMenu, transList(mMenu, form, false).rows()));
        idle();
        assertEquals("등록할 수 없는 UID가 있습니다.", transList(mMenu, form, false).rows().get(0).cell(com.ixmenex.common.form.DefHeader.DS_TRANS).getText());

        form.mEtCustomer.setCDS("F001", "한국봉제"); // sent, then cancelled
        form.onScannerRfidcode(BK095_2);
        click(form, R.id.submenu_btn2);
        ok();
        form.onTransSendButtonClicked(mMenu, transList(mMenu, form, false).rows());
        // The true flag lists the sent bills. Deleting them empties QC_QC on the server and puts
        // the bill back among the unsent ones, so that list then holds two bills: the refused F002
        // bill and this one.
        assertTrue(form.onTransDeleteButtonClicked(mMenu, transList(mMenu, form, true).rows()));
        assertEquals(0, mServer.store().rows("SELECT * FROM QC_QC").size());
        assertEquals(2, transList(mMenu, form, false).rows().size());
    }

    private static AsType asType(String company, String item) {
        // Takes the first row of the HQ A/S type search for the company and item code. An empty
        // result makes get(0) throw.
        return new AsType(StaticQueryService.CS_AS_REGIST.searchHqAsTypeByAsCust(company, "1", item, "", null).execute().get(0));
    }

    @Test
    public void asRegist() throws Exception {
        Form_Cs_AsRegist form = open(Main.CS, Sub.CS_AS_REGIST);
        scan(form, "AS2404000001");
        assertEquals("남성 방수 자켓", form.mEtStyleName.getText());
        form.mEtAsCustomer.setCDS("R001", "서울수선");
        form.mAsDetViewHolderList.get(0).setAsType(asType("R001", "JK")); // A01 지퍼 교체 15000
        form.mAsDetViewHolderList.get(0).mEtQtAs.setText("2");
        // Saving here writes straight to the server tables, with no separate send step before the
        // AS_DET and AS_BILL checks.
        click(form, R.id.submenu_btn2);
        ok();
        JsonObject det = mServer.store().row("SELECT * FROM AS_DET WHERE CD_BARCODE = 'AS2404000001'");
        assertEquals("A01", det.get("CD_ASTYPE").getAsString());
        assertEquals(2, det.get("QT_AS").getAsInt());
        assertEquals("R001", mServer.store().row("SELECT CD_ASCOMP FROM AS_BILL WHERE CD_BARCODE = 'AS2404000001'").get("CD_ASCOMP").getAsString());
        assertEquals("지퍼 교체", form.mAsDetViewHolderList.get(0).mEtTpAs.getText()); // reloaded from the server
    }

    /** With a coupon types fill from the front and the first two are free; closed orders can't be sent; the server checks the company's types. */
    @Test
    public void asRules() throws Exception {
        Form_Cs_AsRegist form = open(Main.CS, Sub.CS_AS_REGIST);
        scan(form, "AS2404000003");
        // Loading this barcode leaves the save button disabled.
        assertFalse(form.getView().findViewById(R.id.submenu_btn2).isEnabled());

        scan(form, "AS2404000002"); // coupon; slot 1 holds A03 of R002
        // Only the third type slot is filled, so the coupon rule refuses the save with a toast
        // before anything is sent.
        form.mAsDetViewHolderList.get(2).setAsType(asType("R002", "SH"));
        click(form, R.id.submenu_btn2);
        ok();
        assertEquals("무상쿠폰이 적용되어 있을때 수선유형3을 입력했으면\n수선유형1,2번도 입력해야 합니다.", ShadowToast.getTextOfLatestToast());
        form.mAsDetViewHolderList.get(2).setBill(null);
        form.mAsDetViewHolderList.get(1).setAsType(asType("R001", "JK")); // A01: not R002's
        // Under the coupon, the second slot is made free: pay type "Y" and amount "0".
        assertEquals("Y", form.mAsDetViewHolderList.get(1).mSpnTpAsPay.getSelectedBy(com.ixmenex.common.domain.CDS.Type.CODE));
        assertEquals("0", form.mAsDetViewHolderList.get(1).mEtAmAs.getText());
        click(form, R.id.submenu_btn2);
        ok();
        // This refusal comes from the server, because A01 was taken from R001's types while the
        // bill's repair company is R002.
        assertEquals("지퍼 교체 은 수선업체가 처리하지 않는 수선유형입니다.", dialogMessage());
    }

    private static void claimButton(AbstSubMenuFragment form, int id) throws Exception {
        click(form, id);
        // Answers the confirmation the button raises; the send's result then shows as a toast or a
        // dialog.
        ok(); // confirm
    }

    @Test
    public void claimRegist() throws Exception {
        Form_Cs_Claim_Regist form = open(Main.CS, Sub.CS_CLAIM_REGIST);
        scan(form, "CL2404000001", "CL2404000002");
        claimButton(form, R.id.submenu_btn3); // send
        assertEquals(mMenu.getString(R.string.msg_trans_success), ShadowToast.getTextOfLatestToast());
        // Both scanned claims move to status '02', with DT_COMMIT set to today in yyyyMMdd form.
        assertEquals(2, mServer.store().rows("SELECT * FROM CLAIM WHERE CD_STAT = '02' AND DT_COMMIT = ?", DefCommon.getTodayDate("yyyyMMdd")).size());

        click(form, R.id.submenu_btn2); // registered list
        UsListView registered = dialogViews(UsListView.class).get(0);
        assertEquals(2, registered.rows().size());
        // Picking the second registered row and confirming loads it into the form's list.
        registered.setSelectedRow(registered.rows().get(1));
        ok();
        UsListView list = form.getView().findViewById(R.id.listView);
        assertEquals("본사접수", list.rows().get(0).cell(Header.TEMP1).getText());
        ListView rows = all(list, ListView.class).get(0);
        rows.getAdapter().getView(0, null, rows).performLongClick(); // "CL2404000002 삭제"
        // The long-click opens an item menu; clicking item 0 deletes the row, which empties the
        // list.
        shadowOf(dialog()).clickOnItem(0);
        idle();
        assertEquals(0, list.rows().size());
    }

    /** A claim is taken once; unknown barcodes and commit dates before the claim are refused, the refused left out on request. */
    @Test
    public void claimRules() throws Exception {
        Form_Cs_Claim_Regist form = open(Main.CS, Sub.CS_CLAIM_REGIST);
        scan(form, "CL9999");
        assertEquals("클레임바코드를 찾을 수 없습니다: CL9999", ShadowToast.getTextOfLatestToast());
        // The second scan of the same barcode is refused, so the claim is listed only once.
        scan(form, "CL2404000001", "CL2404000001");
        assertEquals("이미 스캔한 클레임바코드 입니다.", ShadowToast.getTextOfLatestToast());
        ((UsDateView) form.getView().findViewById(R.id.dt_success)).setDate("20240401");
        claimButton(form, R.id.submenu_btn3);
        assertEquals("전송실패", dialogTitle());
        // The neutral button leaves the refused claims out: the list empties and the claim's
        // server status stays '01'.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // except
        idle();
        assertEquals(0, ((UsListView) form.getView().findViewById(R.id.listView)).rows().size());
        assertEquals("01", mServer.store().row("SELECT CD_STAT FROM CLAIM WHERE DS_CLAIMBARCODE = 'CL2404000001'").get("CD_STAT").getAsString());
    }

}
