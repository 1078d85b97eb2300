/*
 * Drives four entries of the admin drawer menu through the run helper, which selects the entry on
 * the menu activity and then idles so that dialogs and toasts exist before the asserts. Each test
 * logs in first, because only login sets mMenu. It then confirms any prompt with ok() and checks
 * the result in the local data.db, in the server replacement's store or in the latest dialog.
 */
package com.ixmenex.common.form;

import static com.ixmenex.Forms.dialogMessage;
import static com.ixmenex.Forms.idle;
import static com.ixmenex.Forms.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;

import com.ixmenex.common.app.menu.DefaultActionSub;
import com.ixmenex.common.utils.DefSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The system group's actions, each run from the drawer as the admin in FACTORY. */
@RunWith(RobolectricTestRunner.class)
public class SystemActionsTest extends WorkTestBase {

    /**
     * Must come after login, which sets mMenu; with mMenu unset the selection fails on null.
     */
    private void run(DefaultActionSub action) throws Exception {
        mMenu.onNavigationDrawerItemSelected(action);
        idle();
    }

    /** CMN_UploadDb: after asking, data.db reaches the server whole. */
    @Test
    public void uploadDb() throws Exception {
        login("admin");
        run(DefaultActionSub.CMN_UploadDb);
        ok();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("업로드되었습니다."));
        // The server keeps the uploaded file as a blob. Its first 15 bytes are the SQLite file
        // header text, so a match shows a real database arrived, filed under the admin user.
        assertEquals("[{\"CD_USER\":\"admin\",\"HEAD\":\"SQLite format 3\"}]",
                mServer.store().rows("SELECT CD_USER, CAST(SUBSTR(DB, 1, 15) AS TEXT) AS HEAD FROM UPLOADED_DB").toString());
    }

    /** CMN_DELETE_OLD_DATA: only sent work older than 30 days goes. */
    @Test
    public void deleteOldData() throws Exception {
        login("admin");
        // The 40L keeps the product in long: 40 × 24 × 3600 × 1000 is 3,456,000,000 ms, past the
        // int maximum of 2,147,483,647. Forty days is well past the 30-day cutoff.
        String old = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // P1 is old and sent, P2 is old but unsent, and P3 is sent today, so only P1 meets both
        // conditions for deletion.
        for (Object[] bill : new Object[][]{{old, "P1", "Y"}, {old, "P2", "N"}, {today, "P3", "Y"}}) {
            dataDb().execSQL("INSERT INTO FACT_DELIVERY_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE, YN_TRANS)"
                    + " VALUES (?, ?, ?, 'admin', 'PDA', ?, ?, 'K241JK101', ?)", new Object[]{DefSetting.CD_COMPANY, DefSetting.CD_DEPART, DefSetting.CD_CUSTOMER, bill[0], bill[1], bill[2]});
        }
        run(DefaultActionSub.CMN_DELETE_OLD_DATA);
        assertEquals("전송 완료된 30일 이전 작업 데이터를 삭제하시겠습니까?", dialogMessage());
        ok();
        // Sorting in the subquery fixes the order GROUP_CONCAT joins in, so the surviving bills
        // read exactly P2,P3.
        assertEquals("P2,P3", DatabaseUtils.stringForQuery(dataDb(), "SELECT GROUP_CONCAT(CD_BILL) FROM (SELECT CD_BILL FROM FACT_DELIVERY_MST ORDER BY CD_BILL)", null));
    }

    /** CMN_NOTICE_UPDATE: the update notes open even with nothing new. */
    @Test
    public void noticeUpdate() throws Exception {
        login("admin");
        run(DefaultActionSub.CMN_NOTICE_UPDATE);
        assertEquals("업데이트 알림", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** CMN_PDA_OPERATION_TIME: the time since the device started, in hours and minutes. */
    @Test
    public void operationTime() throws Exception {
        login("admin");
        // 125 minutes on the shadow clock is 2 hours and 5 minutes, which the dialog must show.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(125));
        run(DefaultActionSub.CMN_PDA_OPERATION_TIME);
        assertEquals("PDA 가동 시간 : 2시간 5분", dialogMessage());
    }
}
