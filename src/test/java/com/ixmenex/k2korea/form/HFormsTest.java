/*
 * Drives three screens through Robolectric against the server replacement held by the rule, then
 * checks the results in the device's SQLite files or in the server's store. Each test logs in,
 * opens a submenu form and works its dialogs through the Forms helpers. It calls idle() after
 * clicks so that queued work runs before the asserts. The rows helper reads local results, and
 * status reads the server's saved inventory status of a tag.
 */
package com.ixmenex.k2korea.form;

import static com.ixmenex.Forms.check;
import static com.ixmenex.Forms.click;
import static com.ixmenex.Forms.column;
import static com.ixmenex.Forms.dialogMessage;
import static com.ixmenex.Forms.dialogViews;
import static com.ixmenex.Forms.downloadAndOpen;
import static com.ixmenex.Forms.idle;
import static com.ixmenex.Forms.login;
import static com.ixmenex.Forms.ok;
import static com.ixmenex.Forms.open;
import static com.ixmenex.Forms.scan;
import static com.ixmenex.Forms.text;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixmenex.Forms;
import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.app.menu.Main;
import com.ixmenex.k2korea.app.menu.Sub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The factory and QC downloads of chosen styles, and the inventory confirmation, through the app
 * and the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HFormsTest {
    /**
     * JUnit applies this rule around every test; the tests reach the server's data through its
     * store().
     */
    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * Opens the named local database read-only and returns column 0 of each row as a string;
     * try-with-resources closes both the database and the cursor even when the query throws. An
     * empty result gives an empty list, so a caller's get(0) would then throw.
     */
    private static List<String> rows(String db, String sql) {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(Forms.dbPath(db), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery(sql, null)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        return rows;
    }

    /** The style dialog lists the styles and their tags; the download brings the tags of the ones checked. */
    @Test
    public void factoryDownload() throws Exception {
        Form_Fact_Download form = open(login("shop", Main.FACTORY), Sub.FACT_DOWNLOAD);
        form.mTvTotalCount.performButtonClick();
        idle();
        dialogViews(UsEditText.class).get(1).performButtonClick(); // the style field's search: every style
        idle();
        UsListView styles = dialogViews(UsListView.class).get(0);
        // The first style alone holds 18 tags.
        assertEquals("18", styles.row(DefHeader.CD_STYLE, "K241JK101").cell(DefHeader.QT).getText());
        check(styles, DefHeader.CD_STYLE, "K241JK101", "K242PT201");
        ok();
        // The total sums the checked styles' tags: 24 = 18 for K241JK101 plus 6 for K242PT201, and
        // the downloaded RFIDCODE row count below must match the same 24.
        assertEquals("24", text(form, R.id.et_qt_total));

        click(form, R.id.submenu_btn1);
        assertEquals("다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        // DISTINCT with ORDER BY makes the comparison independent of row order and of repeated
        // tags.
        assertEquals(Arrays.asList("K241JK101", "K242PT201"), rows("stylies.db", "SELECT DISTINCT CD_STYLE FROM RFIDCODE ORDER BY CD_STYLE"));
        assertEquals("24", rows("stylies.db", "SELECT COUNT(*) FROM RFIDCODE").get(0));
    }

    /** QC picks product codes found by the server; master.db then holds only those. */
    @Test
    public void qcDownload() throws Exception {
        Form_Qc_Download form = open(login("qc", null), Sub.QC_DOWNLOAD);
        form.mTvTotalCount.performButtonClick();
        idle();
        dialogViews(UsEditText.class).get(0).performButtonClick();
        idle();
        List<UsListView> lists = dialogViews(UsListView.class); // found codes, then the chosen ones
        check(lists.get(0), DefHeader.CD_PROD, "K241JK101", "K242PT201");
        // The add button copies the checked codes into the second list, the one the form's total
        // is taken from.
        dialogViews(UsButton.class).get(0).performClick(); // add
        assertEquals(Arrays.asList("K241JK101", "K242PT201"), column(lists.get(1), DefHeader.CD_PROD));
        ok();
        // Here the total counts chosen product codes (2), not tags.
        assertEquals("2", text(form, R.id.et_qt_total));

        click(form, R.id.submenu_btn1);
        assertEquals(Arrays.asList("K241JK101", "K242PT201"), rows("master.db", "SELECT DISTINCT CD_STYLE FROM PRODUCT ORDER BY CD_STYLE"));
    }

    /**
     * A product barcode sets the style, the search loads the shop's tags of it; the scans are
     * saved as matched (1), missing (2) or extra (3). Searching without a product is refused.
     */
    @Test
    public void inventoryConfirmation() throws Exception {
        // The work data is downloaded first, so master.db already holds the product barcodes
        // scanned below.
        Form_Cmn_Inventory_Confirmation form = downloadAndOpen(login("shop", null), Sub.CMN_INVENTORY_CONFIRMATION);
        // Searching before any product is scanned only raises a toast.
        click(form, R.id.submenu_btn2);
        assertEquals("바코드 또는 태그를 스캔해주세요.", ShadowToast.getTextOfLatestToast());

        List<String> held = new ArrayList<>();
        // held holds S001's tags of the style; extra is a tag of the same style held by another
        // customer; other is a tag of a different style.
        mServer.store().rows("SELECT CD_UID FROM RFID_TAG WHERE CD_CUSTOMER = 'S001' AND CD_STYLE = 'K241JK101'").forEach(r -> held.add(r.get("CD_UID").getAsString()));
        String extra = mServer.store().row("SELECT CD_UID FROM RFID_TAG WHERE CD_CUSTOMER <> 'S001' AND CD_STYLE = 'K241JK101'").get("CD_UID").getAsString();
        String other = mServer.store().row("SELECT CD_UID FROM RFID_TAG WHERE CD_STYLE <> 'K241JK101'").get("CD_UID").getAsString();
        scan(form, rows("master.db", "SELECT DS_BARCODE FROM PRODUCT WHERE CD_STYLE = 'K241JK101'").get(0));
        assertEquals("K241JK101", text(form, R.id.et_style));
        click(form, R.id.submenu_btn2);
        assertEquals(held.size(), ((UsListView) form.getView().findViewById(R.id.listView)).getCount());

        // Two held tags become matched, and extra becomes an excess tag.
        form.onScannerRfidcode(held.get(0));
        form.onScannerRfidcode(held.get(1));
        form.onScannerRfidcode(extra);
        form.onScannerRfidcode(other);
        idle();
        // Only the two held tags are counted in the on-screen total.
        assertEquals("2건", text(form, R.id.et_total));
        click(form, R.id.submenu_btn3);
        ok();
        // The missing count is held.size() - 2; with 5 held tags, for example, the message reads
        // 미확인 3건.
        assertEquals("저장되었습니다.\n일치 2건, 미확인 " + (held.size() - 2) + "건, 초과 1건", dialogMessage());
        assertEquals(Arrays.asList("1", "1", "3"), Arrays.asList(
                status(held.get(0)), status(held.get(1)), status(extra)));
        // A successful save clears the style for the next count.
        assertEquals("", text(form, R.id.et_style));
    }

    /**
     * Takes the status of the first INVENTORY_CONFIRM row for the tag, passing the tag as a bound
     * parameter.
     */
    private String status(String uid) throws Exception {
        return mServer.store().row("SELECT TP_STATUS FROM INVENTORY_CONFIRM WHERE CD_RFIDUID = ?", uid).get("TP_STATUS").getAsString();
    }
}
