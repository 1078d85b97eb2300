/*
 * Seeds one delivery bill locally, left unsent, and the same bill in the server replacement's
 * table. It then opens the work-check screen and checks that the delivery work's row counts the
 * bill as both unsent and sent. The update button, with its two confirmations, marks the local
 * bill sent, and a second layout rebinds the row so that it shows nothing unsent.
 */
package com.ixmenex.common.form;

import static com.ixmenex.Forms.idle;
import static com.ixmenex.Forms.ok;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.DefSub;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DefSub.CMN_WORK_CHECK: the admin compares the factory's local works with what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class WorkCheckTest extends WorkTestBase {

    /** A box registered on the device as unsent, which the server holds, is counted and updated to sent. */
    @Test
    public void unsentBillTheServerHoldsIsUpdated() throws Exception {
        login("admin");
        String today = Server.today();
        // YN_TRANS is not set in this insert, and the screen counts the bill as unsent.
        dataDb().execSQL("INSERT INTO FACT_DELIVERY_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE, QTY)"
                + " VALUES (?, ?, ?, ?, ?, ?, 'P0001', 'K241JK101', 5)", new Object[]{DefSetting.CD_COMPANY, DefSetting.CD_DEPART, DefSetting.CD_CUSTOMER, DefSetting.CD_USER, "PDA", today});
        mServer.store().exec("INSERT INTO FACT_DELIVERY_REGIST VALUES (?, ?, 'P0001', 'K241JK101', 5, '')", DefSetting.CD_CUSTOMER, today);

        mMenu.onNavigationDrawerItemSelected(DefSub.CMN_WORK_CHECK);
        idle();
        RecyclerView items = mMenu.findViewById(R.id.recyclerView);
        // Robolectric does not draw by itself. The explicit measure and layout make the
        // RecyclerView bind its children, so that getChildAt can return them.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        // The asserts treat child 1 as the delivery work's row.
        TextView notSent = items.getChildAt(1).findViewById(R.id.tv_not_trans);
        assertEquals("출고등록", ((TextView) items.getChildAt(1).findViewById(R.id.tv_work_name)).getText().toString());
        assertEquals("1", notSent.getText().toString());
        assertEquals("1", ((TextView) items.getChildAt(1).findViewById(R.id.tv_trans)).getText().toString());

        mMenu.findViewById(R.id.submenu_btn2).performClick(); // 업데이트
        ok();
        ok(); // 상세 작업항목을 확인해주세요.
        assertEquals("Y", android.database.DatabaseUtils.stringForQuery(dataDb(), "SELECT YN_TRANS FROM FACT_DELIVERY_MST", null));
        // Laying out again makes the bound row show the changed count.
        items.layout(0, 0, 1000, 2000);
        assertEquals("0", ((TextView) items.getChildAt(1).findViewById(R.id.tv_not_trans)).getText().toString());
    }
}
