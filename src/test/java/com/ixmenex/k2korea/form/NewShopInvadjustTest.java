package com.ixmenex.k2korea.form;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.ixmenex.R;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.app.menu.Sub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sub.NEWSHP_INVADJUST (SHOP_DEPART): a stock adjustment saved on the server, loaded back and deleted. */
@RunWith(RobolectricTestRunner.class)
public class NewShopInvadjustTest extends NewShopTestBase {
    static final String SH301_BK_250 = "8801234500111", PT201_BK_100 = "8801234500104";

    private static UsListView list(View v) {
        if (v instanceof UsListView) return (UsListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            UsListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private String stock() throws Exception {
        return mServer.store().row("SELECT COALESCE(SUM(QTY), 0) AS QTY FROM SHOP_STOCK_NOW WHERE CD_CUSTOMER = 'S101' AND CD_STYLE = 'K243SH301' AND CD_SIZE = '250'").get("QTY").getAsString();
    }

    /** The job: three pieces counted by barcode (an RFID product's barcode refused), saved as an increase (not without a type), loaded back, deleted. */
    @Test
    public void adjustmentSavedLoadedDeleted() throws Exception {
        Form_New_Shop_Invadjust form = open("depart", Sub.NEWSHP_INVADJUST);
        mMenu.findViewById(R.id.rb_work_barcode).performClick();
        for (int i = 0; i < 3; i++) {
            form.onScannerBarcode(SH301_BK_250);
            idle();
        }
        form.onScannerBarcode(PT201_BK_100); // an RFID product: its tags count, not its barcode
        idle();
        assertEquals(mMenu.getString(R.string.msg_rfid_product_cant_regist_at_barcode_work), message());
        ok();
        press(R.id.submenu_btn3, true);
        assertEquals(mMenu.getString(R.string.msg_input_work_type), ShadowToast.getTextOfLatestToast());

        ((UsSpinner) mMenu.findViewById(R.id.spn_invadjust)).performButtonClick();
        idle();
        ok(); // the first type, 재고 증가
        press(R.id.submenu_btn3, true);
        assertEquals(mMenu.getString(R.string.msg_trans_success), message());
        ok();
        assertEquals("3", stock());

        ((UsEditText) mMenu.findViewById(R.id.et_bill)).performButtonClick();
        idle();
        UsListView bills = list(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        bills.setSelectedRow(bills.rows().get(0));
        ok();
        UsListView products = (UsListView) mMenu.findViewById(R.id.listView);
        assertEquals("K243SH301-BK-250 3", products.rows().get(0).cell(DefHeader.CD_PROD).getText() + " " + products.rows().get(0).cell(DefHeader.QTY).getText());

        press(R.id.submenu_btn4, false);
        assertEquals("적정화 전표 IA" + com.ixmenex.server.Server.today() + "001을(를) 삭제했습니다.", message());
        assertEquals("0", stock());
    }
}
