/*
 * Runs the common forms end to end under Robolectric. Each test logs in through the Forms helpers,
 * downloads, opens a form in MenuActivity and feeds it scans or typed input. It then checks the
 * fields, toasts and dialogs, the downloaded SQLite files, and the rows in the ServerRule store.
 * Test data is looked up from master.db or the store rather than written into the test, so the
 * checks follow whatever the store holds.
 */
package com.ixmenex.common.form;

import static com.ixmenex.Forms.click;
import static com.ixmenex.Forms.column;
import static com.ixmenex.Forms.dialog;
import static com.ixmenex.Forms.dialogMessage;
import static com.ixmenex.Forms.dialogViews;
import static com.ixmenex.Forms.downloadAndOpen;
import static com.ixmenex.Forms.idle;
import static com.ixmenex.Forms.login;
import static com.ixmenex.Forms.ok;
import static com.ixmenex.Forms.open;
import static com.ixmenex.Forms.scan;
import static com.ixmenex.Forms.text;
import static com.ixmenex.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixmenex.Forms;
import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.DefSub;
import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.app.menu.Main;
import com.ixmenex.k2korea.app.menu.Sub;
import com.rscja.deviceapi.RFIDWithUHFUART;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The common screens through the app and the server replacement: the shop's download, product
 * inspection and search, box search and RFID encoding.
 */
@RunWith(RobolectricTestRunner.class)
public class HCmnFormsTest {
    /**
     * A JUnit rule, applied around each test.
     */
    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * Opens a downloaded database read-only and returns the first result row as strings. Callers
     * query for at least one row, and try-with-resources closes both cursor and database.
     */
    private static String[] row(String db, String sql) {
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(Forms.dbPath(db), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery(sql, null)) {
            c.moveToFirst();
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
            return row;
        }
    }

    /** A tag the shop S001 holds: CD_UID, DS_BARCODE (its label), CD_STYLE, CD_COLOR, CD_SIZE. */
    private JsonObject shopTag() throws Exception {
        // The lowest UID of shop S001, so other tags can be picked as the next UID after it.
        return mServer.store().row("SELECT * FROM RFID_TAG WHERE CD_CUSTOMER = 'S001' ORDER BY CD_UID");
    }

    /** The download: master.db and the shop's info.db of the chosen days, with today's boxes announced. */
    @Test
    public void shopDownload() throws Exception {
        MenuActivity menu = login("shop", null);
        Form_Def_Cmn_Download form = open(menu, DefSub.CMN_DOWNLOAD);
        click(form, R.id.tvDownloadBtn);
        assertEquals("다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        // Today's announced box count for the shop is 2.
        assertTrue(dialogMessage().startsWith("금일 입고 예정 박스 수량은 2개 입니다."));
        // master.db holds at least one product.
        assertTrue(Integer.parseInt(row("master.db", "SELECT COUNT(*) FROM PRODUCT")[0]) > 0);
        // 7 days: every waybill of S001 and none of other shops, nor their lines
        assertEquals("3", row("info.db", "SELECT COUNT(*) FROM WAYBILL_MST")[0]);
        // No waybill of another shop was downloaded.
        assertEquals("0", row("info.db", "SELECT COUNT(*) FROM WAYBILL_MST WHERE CD_CUSTOMER <> 'S001'")[0]);
        // Every downloaded line belongs to a downloaded waybill.
        assertEquals("0", row("info.db", "SELECT COUNT(*) FROM WAYBILL_DET WHERE CD_WAYBILL NOT IN (SELECT CD_WAYBILL FROM WAYBILL_MST)")[0]);
    }

    /** A barcode and a tag show their product; an unknown barcode is refused and clears it. */
    @Test
    public void productInspection() throws Exception {
        MenuActivity menu = login("shop", null);
        Form_Def_Cmn_ProductInsp form = downloadAndOpen(menu, Sub.CMN_PRODUCT_INSP);
        // A non-RFID product. p[1] joins style, colour and size with hyphens, as the product code
        // field shows it, and p[2] is its name.
        String[] p = row("master.db", "SELECT DS_BARCODE, CD_STYLE || '-' || CD_COLOR || '-' || CD_SIZE, DS_STYLE FROM PRODUCT WHERE YN_RFID = 'N'");
        scan(form, p[0]);
        menu.findViewById(R.id.top_title).performClick(); // the typed input: OK with nothing typed does nothing
        // Pressing OK on the empty input must leave the scanned product shown and the RFID field
        // empty.
        ok();
        assertEquals(Arrays.asList(p[1], p[2], ""), Arrays.asList(text(form, R.id.et_productCode), text(form, R.id.et_productName), text(form, R.id.et_rfid_code)));

        JsonObject tag = shopTag();
        menu.findViewById(R.id.top_title).performClick();
        // The typed input is switched to RFID, and the tag's UID is entered.
        dialog().findViewById(R.id.rb_work_rfid).performClick();
        dialogViews(EditText.class).get(0).setText(tag.get("CD_UID").getAsString());
        ok();
        assertEquals(tag.get("CD_STYLE").getAsString() + "-" + tag.get("CD_COLOR").getAsString() + "-" + tag.get("CD_SIZE").getAsString(), text(form, R.id.et_productCode));
        assertEquals(tag.get("CD_UID").getAsString(), text(form, R.id.et_rfid_code));

        // An unknown barcode is refused with a toast that names it, and the product code field is
        // cleared.
        type(form, R.id.et_barcode, "8809999999999");
        assertEquals("상품 바코드가 아닙니다. (8809999999999)", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.et_productCode));
    }

    /** The searched product's stock, then only its tags are found; in tag search only the one tag. */
    @Test
    public void productSearch() throws Exception {
        MenuActivity menu = login("shop", null);
        Form_Def_Cmn_ProductSearch form = downloadAndOpen(menu, Sub.CMN_PRODUCT_SEARCH);
        JsonObject tag = shopTag();
        // The barcode of the tag's product in master.db.
        String[] p = row("master.db", "SELECT DS_BARCODE FROM PRODUCT WHERE CD_STYLE = '" + tag.get("CD_STYLE").getAsString()
                + "' AND CD_COLOR = '" + tag.get("CD_COLOR").getAsString() + "' AND CD_SIZE = '" + tag.get("CD_SIZE").getAsString() + "'");
        // A tag of another size, so it does not belong to the searched product.
        String other = mServer.store().row("SELECT CD_UID FROM RFID_TAG WHERE CD_SIZE <> ?", tag.get("CD_SIZE").getAsString()).get("CD_UID").getAsString();
        // mine2 is the next S001 tag after mine by UID.
        String mine = tag.get("CD_UID").getAsString(), mine2 = mServer.store().row("SELECT CD_UID FROM RFID_TAG WHERE CD_CUSTOMER = 'S001' AND CD_UID > ? ORDER BY CD_UID", mine).get("CD_UID").getAsString();

        scan(form, p[0]);
        // The searched product shows a stock total of 5.
        assertEquals("5", text(form, R.id.et_total));
        // Tags of the product are accepted and the other one is refused. The list then shows mine
        // and mine2 in scan order.
        assertTrue(form.onScannerRfidcode(mine));
        assertTrue(!form.onScannerRfidcode(other));
        assertTrue(form.onScannerRfidcode(mine2));
        UsListView list = form.getView().findViewById(R.id.listView);
        assertEquals(Arrays.asList(mine, mine2), column(list, DefHeader.CD_RFIDUID));

        // Tag search starts with an empty list. The first tag scanned becomes the one searched,
        // and after that only it is accepted.
        click(form, R.id.rb_search_tag);
        assertEquals(0, list.getCount());
        form.onScannerRfidcode(mine2);   // the tag searched
        assertTrue(!form.onScannerRfidcode(mine));
        assertTrue(form.onScannerRfidcode(mine2));
        assertEquals(Arrays.asList(mine2), column(list, DefHeader.CD_RFIDUID));
    }

    /** A box shows its packing and the tags packed into it, also found by one of its tags. */
    @Test
    public void boxSearch() throws Exception {
        MenuActivity menu = login("shop", Main.FACTORY);
        Form_Def_Cmn_BoxSearch form = downloadAndOpen(menu, Sub.CMN_BOX_SEARCH);
        JsonObject tag = shopTag();
        // Packs the shop's tag into box 1000000000000001 in the store.
        mServer.store().exec("INSERT INTO FACT_BOX_UID VALUES ('1000000000000001', '20240101', 'F001', ?, ?, ?, '0001', ?, '2024-01-01 10:00:00')",
                tag.get("CD_STYLE").getAsString(), tag.get("CD_COLOR").getAsString(), tag.get("CD_SIZE").getAsString(), tag.get("CD_UID").getAsString());

        // Scanning the tag finds its box, showing 1 / 10 and one line of quantity 1.
        form.onScannerRfidcode(tag.get("CD_UID").getAsString());
        idle();
        assertEquals("1000000000000001", text(form, R.id.et_boxnum));
        assertEquals("1 / 10", text(form, R.id.et_total));
        assertEquals(Arrays.asList("1"), column(form.getView().findViewById(R.id.listView), DefHeader.QT));

        // Fewer than 16 digits gets a length toast. An unknown 16-digit box gets a dialog naming
        // it.
        type(form, R.id.et_boxnum, "123");
        assertEquals("16자리를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_boxnum, "9999999999999999");
        assertEquals("없는 박스번호입니다: 9999999999999999", dialogMessage());
    }

    /** A label's code is written onto the tag in the field (its access password is refused: see below); an encoded label counts as re-encoded. */
    @Test
    public void rfidEncode() throws Exception {
        MenuActivity menu = login("shop", Main.FACTORY);
        // Connects the C72 reader. The idle lets the connection finish before the form opens.
        ScannerHelper.connect(EQUIPMENT.C72);
        idle();
        Form_Def_Cmn_RfiduidEncode form = downloadAndOpen(menu, Sub.FACT_RFIDUID_ENCODE);
        idle();
        JsonObject tag = shopTag();
        String label = tag.get("DS_BARCODE").getAsString(), uid = tag.get("CD_UID").getAsString();
        UsListView list = form.getView().findViewById(R.id.us_listView);

        // A five-digit code is refused, because labels must be 12 characters.
        form.onScannerBarcode("12345");
        assertEquals("12자리로 입력해주세요.", ShadowToast.getTextOfLatestToast());
        // A label with no encoding history is listed with the new status.
        scan(form, label);
        assertEquals(Arrays.asList("신규"), column(list, DefHeader.TP_STATUS));

        // The reader is given a tag to read before the encoding starts.
        RFIDWithUHFUART.read("E2801160600002000000000000000001");
        list.setSelectedRow(list.rows().get(0));
        click(form, R.id.submenu_btn2);
        AlertDialog dialog = Forms.dialog();
        // The neutral button of the encode dialog starts writing.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // The first field entry is the UID, so the label's code was written onto the tag.
        assertEquals(uid, RFIDWithUHFUART.field().get(0));
        // UsApp's access password is a placeholder, not 8 hex chars: the tag refuses it, and the encoding stops there.
        assertTrue(dialogViews(TextView.class).stream().anyMatch(v -> "WriteAccessPw : Failed".contentEquals(v.getText())));
        // No history row is sent, because writing stopped.
        assertEquals(0, mServer.store().rows("SELECT * FROM ENCODE_HISTORY WHERE CD_UID = ?", uid).size());
        dialog.dismiss();
        // Gives the UID one history row, so the next scan of the label shows it as re-encoded
        // once.
        mServer.store().exec("INSERT INTO ENCODE_HISTORY VALUES (?, 'shop', 'PDA', '20261217')", uid);

        click(form, R.id.submenu_btn1);
        scan(form, label);
        assertEquals(Arrays.asList("재발행(1)"), column(list, DefHeader.TP_STATUS));
    }
}
