package com.ixmenex.k2korea.form;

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

import com.ixmenex.Forms;
import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.app.menu.Main;
import com.ixmenex.k2korea.app.menu.Sub;
import com.ixmenex.server.Server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The old shop menu (Main.EX_SHOP, as ./run --menu EX_SHOP opens it) as the shop user: its entries
 * opened as the drawer opens them after the EX download, barcode work saved, then sent as the
 * data-transfer popup sends it (the LocalWork's unsent bills of today) to the server replacement
 * (ExApi); then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShpExTest {
    static final String SH250 = "8801234500111", SH260 = "8801234500128", POUCH = "8801234500135", PANTS = "8801234500098"; // PANTS: an RFID product
    @Rule public final ServerRule mServer = new ServerRule();
    MenuActivity mMenu;

    <T extends AbstSubMenuFragment> T open(Sub sub) throws Exception {
        mMenu = login("shop", Main.EX_SHOP);
        Forms.open(mMenu, Sub.EX_SHP_DOWNLOAD);
        click(R.id.tvDownloadBtn);
        return Forms.open(mMenu, sub);
    }

    void click(int id) throws Exception {
        mMenu.findViewById(id).performClick();
        idle();
    }

    RowList rows() {
        return ((UsListView) mMenu.findViewById(R.id.listView)).rows();
    }

    /** Product code and the column's text of each list row. */
    String column(Header h) {
        StringBuilder sb = new StringBuilder();
        for (Row r : rows()) sb.append(r.cell(Header.CD_PROD).getText()).append('=').append(r.cell(h).getText()).append(' ');
        return sb.toString().trim();
    }

    RowList unsent(LocalWork work) throws Exception {
        return transList(mMenu, work, false).rows();
    }

    /** All unsent bills of today sent; true when every bill was applied. */
    boolean send(LocalWork work) throws Exception {
        return work.onTransSendButtonClicked(mMenu, unsent(work));
    }

    String server(String sql) throws Exception {
        return mServer.store().rows(sql).toString();
    }

    static String daysAgo(int days) {
        return LocalDate.parse(Server.today(), DateTimeFormatter.BASIC_ISO_DATE).minusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** The job: the warehouse waybill 600100010002 inspected by barcode (a product not on it refused), saved and sent. */
    @Test
    public void enterInspection() throws Exception {
        Form_Shp_EnterInsp form = open(Sub.SHP_ENTER_INSP);
        form.confirmSearchBoxNumer("600100010002");
        idle();
        scan(form, SH250, SH250, POUCH, SH260);
        assertEquals("출고 상품이 아닙니다. (K243SH301BK260)", ShadowToast.getTextOfLatestToast());
        // the unsaved work comes back, under its rules, when the form is opened again
        Forms.open(mMenu, Sub.SHP_MOVE_ENTER);
        form = Forms.open(mMenu, Sub.SHP_ENTER_INSP);
        scan(form, SH260);
        assertEquals("K243SH301-BK-250=2 KG44AC401-NV-100=1", column(Header.QT_INSP));
        click(R.id.submenu_btn2);
        assertTrue(send(form));
        assertEquals("[{\"CD_BILL\":\"600100010002\",\"CD_SUB\":\"D0002\",\"QTY\":3}]", server("SELECT CD_BILL, CD_SUB, QTY FROM EX_BILL WHERE DS_WORK = 'enterInsp'"));
    }

    /** The job: the move 600200020001 from 분당점 received line by line (no more than sent, no RFID product by barcode), saved and sent. */
    @Test
    public void moveEnter() throws Exception {
        Form_Shp_MoveEnter form = open(Sub.SHP_MOVE_ENTER);
        form.confirmSearchBoxNumer("600200020001");
        idle();
        scan(form, SH250, SH250, POUCH, POUCH, PANTS);
        assertEquals("RFID상품은 바코드작업에서 등록할 수 없습니다.", dialogMessage());
        ok();
        Forms.open(mMenu, Sub.SHP_ENTER_INSP);
        form = Forms.open(mMenu, Sub.SHP_MOVE_ENTER);
        assertEquals("K242PT201-BK-095=0 K243SH301-BK-250=1 KG44AC401-NV-100=2", column(Header.QT_ENTER));
        click(R.id.submenu_btn2);
        assertTrue(send(form));
        assertEquals("[{\"SEQ\":\"1\",\"QTY\":0}, {\"SEQ\":\"2\",\"QTY\":1}, {\"SEQ\":\"3\",\"QTY\":2}]",
                server("SELECT SEQ, QTY FROM EX_BILL_DET WHERE DS_WORK = 'moveEnter' ORDER BY SEQ"));
    }

    /** The job: a move to 분당점 on a new waybill (not before the waybill nor without the shop), its stock checked, saved and sent. */
    @Test
    public void moveDelivery() throws Exception {
        Form_Shp_MoveDeli form = open(Sub.SHP_MOVE_DELI);
        click(R.id.rb_work_barcode);
        scan(form, SH250);
        assertEquals("운송장번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        scan(form, "3000000000000001", SH250, SH250, POUCH);
        // reopened, the unsaved work still takes a receiving shop
        Forms.open(mMenu, Sub.SHP_INVENTORY);
        form = Forms.open(mMenu, Sub.SHP_MOVE_DELI);
        assertTrue(((UsEditText) mMenu.findViewById(R.id.et_shop)).isButtonEnabled());
        click(R.id.submenu_btn1); // 재고확인
        assertEquals("K243SH301-BK-250=2 KG44AC401-NV-100=0", column(Header.QT_STOCK));
        click(R.id.submenu_btn3);
        assertEquals("받는매장을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        ((UsEditText) mMenu.findViewById(R.id.et_shop)).setCDS("S002", "분당점");
        click(R.id.submenu_btn3);
        assertTrue(send(form));
        assertEquals("[{\"CD_BILL\":\"3000000000000001\",\"TEMP0\":\"S002\",\"QTY\":3}]", server("SELECT CD_BILL, TEMP0, QTY FROM EX_BILL WHERE DS_WORK = 'moveDeli'"));
    }

    /** The job: a stock-taking by itself (an order-type one wants its order first), saved, a new work number next; then one against order IV0002 (a product not on it refused); sent. */
    @Test
    public void inventory() throws Exception {
        Form_Shp_Inventory form = open(Sub.SHP_INVENTORY);
        click(R.id.rb_work_barcode);
        scan(form, SH250);
        assertEquals("오더를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        click(R.id.rb_type_self);
        scan(form, SH250, SH250, POUCH);
        click(R.id.submenu_btn3);
        assertEquals("002", ((UsEditText) mMenu.findViewById(R.id.et_bill)).getText());
        assertEquals(0, rows().size());
        click(R.id.rb_type_order);
        form.searchBillByOrder(Server.today(), "IV0002");
        idle();
        click(R.id.rb_work_barcode);
        scan(form, SH250, SH250, SH260, POUCH);
        assertEquals("오더 상품이 아닙니다. (KG44AC401NV100)", ShadowToast.getTextOfLatestToast());
        click(R.id.submenu_btn3);
        assertTrue(send(form));
        assertEquals("[{\"CD_BILL\":\"001\",\"TP_SUB\":\"3\",\"CD_SUB\":\"\",\"QTY\":3}, {\"CD_BILL\":\"002\",\"TP_SUB\":\"2\",\"CD_SUB\":\"IV0002\",\"QTY\":3}]",
                server("SELECT CD_BILL, TP_SUB, CD_SUB, QTY FROM EX_BILL WHERE DS_WORK = 'inventory' ORDER BY CD_BILL"));
    }

    /** The job: a return without an order, then one of order RT0001 (only its products), both sent. */
    @Test
    public void returns() throws Exception {
        Form_Shp_ReturnRegist form = open(Sub.SHP_RETURN_REGIST);
        click(R.id.rb_work_barcode);
        scan(form, SH250);
        assertEquals("운송장번호는 숫자 16자리로 입력해주세요.", ShadowToast.getTextOfLatestToast());
        scan(form, "4000000000000001", SH250, POUCH);
        click(R.id.submenu_btn3);
        ((UsSpinner) mMenu.findViewById(R.id.spn_type)).setByCode("2");
        form.confirmSearchOrder(daysAgo(3), "RT0001", "2", "시즌오프 반품");
        idle();
        click(R.id.rb_work_barcode);
        scan(form, "4000000000000002", SH250, POUCH);
        assertEquals("오더 상품이 아닙니다. (K243SH301BK250)", ShadowToast.getTextOfLatestToast());
        click(R.id.submenu_btn3);
        assertTrue(send(form));
        assertEquals("[{\"CD_BILL\":\"4000000000000001\",\"TP_SUB\":\"1\",\"CD_SUB\":\"\",\"QTY\":2}, {\"CD_BILL\":\"4000000000000002\",\"TP_SUB\":\"2\",\"CD_SUB\":\"RT0001\",\"QTY\":1}]",
                server("SELECT CD_BILL, TP_SUB, CD_SUB, QTY FROM EX_BILL WHERE DS_WORK = 'return' ORDER BY CD_BILL"));
    }

    /** The job: a style's stock at this shop by color and size, then at the other shops. */
    @Test
    public void stockInquiry() throws Exception {
        Form_Shp_Inquiry_Stock form = open(Sub.SHP_INQUIRY_STOCK);
        scan(form, "8801234599999");
        assertEquals("상품 바코드가 아닙니다. (8801234599999)", ShadowToast.getTextOfLatestToast());
        scan(form, PANTS);
        assertEquals("095=0 100=0", sizes());
        ((UsSpinner) mMenu.findViewById(R.id.spn_color)).setByCode("BK");
        ((UsSpinner) mMenu.findViewById(R.id.spn_size)).setByCode("095");
        click(R.id.rb_type_other);
        click(R.id.submenu_btn2);
        assertEquals("095=4 분당점", sizes() + " " + rows().get(0).cell(Header.DS_SHOP).getText());
    }

    String sizes() {
        StringBuilder sb = new StringBuilder();
        for (Row r : rows()) sb.append(r.cell(Header.CD_SIZE).getText()).append('=').append(r.cell(Header.QT_STOCK).getText()).append(' ');
        return sb.toString().trim();
    }

    /** The product messages of the trans-result dialog. */
    @SuppressWarnings("unchecked")
    static String productMessages() {
        String msgs = "";
        for (UsListView l : dialogViews(UsListView.class))
            for (Row r : l.rows()) if (r.getTag() instanceof List) for (Object p : (List<Object>) r.getTag()) msgs += ((Scs<Info_Apply>) p).INFO.DS_MSG;
        return msgs;
    }

    /** The save refuses a line above what the waybill sent (named per product) and a move to the shop itself; refused bills stay unsent. */
    @Test
    public void refusedBills() throws Exception {
        Form_Shp_EnterInsp form = open(Sub.SHP_ENTER_INSP);
        form.confirmSearchBoxNumer("600100010002");
        idle();
        scan(form, SH250, SH250, SH250);
        click(R.id.submenu_btn2);
        assertFalse(send(form));
        assertEquals("출고수량(2)보다 많습니다.", productMessages());
        assertEquals("확인할 상품이 있습니다.", unsent(form).get(0).cell(Header.DS_TRANS).getText());
        Form_Shp_MoveDeli deli = Forms.open(mMenu, Sub.SHP_MOVE_DELI);
        click(R.id.rb_work_barcode);
        scan(deli, "3000000000000002", POUCH);
        ((UsEditText) mMenu.findViewById(R.id.et_shop)).setCDS("S001", "K2 강남점");
        click(R.id.submenu_btn3);
        assertFalse(send(deli));
        assertEquals("받는매장을 확인해주세요.", unsent(deli).get(0).cell(Header.DS_TRANS).getText());
        assertEquals("[]", server("SELECT * FROM EX_BILL"));
    }
}
