package com.ixmenex.k2korea.form;

import static org.junit.Assert.assertEquals;

import com.ixmenex.R;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.k2korea.app.menu.Sub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sub.NEWSHP_INQUIRY_STOCK and NEWSHP_INQUIRY_PRODUCT: a product barcode or a tag's label looked up. */
@RunWith(RobolectricTestRunner.class)
public class NewShopInquiryTest extends NewShopTestBase {

    private String text(int id) {
        return ((UsEditText) mMenu.findViewById(id)).getText();
    }

    private String stockRows() {
        StringBuilder s = new StringBuilder();
        for (com.ixmenex.common.views.listview.Row r : ((UsListView) mMenu.findViewById(R.id.listView)).rows())
            s.append(r.cell(Header.CD_COLOR).getText()).append(r.cell(Header.CD_SIZE).getText()).append('=')
                    .append(r.cell(Header.QT_STOCK).getText()).append(' ').append(r.cell(Header.DS_SHOP).getText()).append(';');
        return s.toString();
    }

    /** The job: the own shop's stock of a scanned style, then other shops' stock of another style. */
    @Test
    public void stockOfStyle() throws Exception {
        Form_New_Shop_Inquiry_Stock form = open("shop", Sub.NEWSHP_INQUIRY_STOCK);
        form.onScannerBarcode("8801234500074"); // K241JK102 RD 090
        idle();
        assertEquals("K241JK102-RD-090 여성 경량 자켓 259,000 259,000", text(R.id.et_productCode) + " " + text(R.id.et_productName) + " "
                + text(R.id.et_unTag) + " " + text(R.id.et_unCurrent));
        assertEquals("RD090=3 K2 강남점;RD095=0 K2 강남점;", stockRows());

        mMenu.findViewById(R.id.rb_type_other).performClick();
        form.onScannerBarcode("8801234500098"); // K242PT201 BK 095
        idle();
        assertEquals("BK095=4 분당점;", stockRows());
    }

    /** The job: a product by its barcode and by a tag's printed label; an unknown label gets the server's message. */
    @Test
    public void productByBarcodeAndLabel() throws Exception {
        Form_New_Shop_Inquiry_Product form = open("shop", Sub.NEWSHP_INQUIRY_PRODUCT);
        form.onScannerBarcode("8801234500067"); // K241JK101 NV 105
        idle();
        assertEquals("K241JK101 NV/105 390,000 351,000 2024 봄 자켓", text(R.id.et_productCode) + " " + text(R.id.et_colorSize) + " "
                + text(R.id.et_unTag) + " " + text(R.id.et_unCurrent) + " " + text(R.id.et_sellingPoint));
        form.onScannerBarcode("100000000067"); // the label of a K241JK102 RD 090 tag
        idle();
        assertEquals("K241JK102 RD/090", text(R.id.et_productCode) + " " + text(R.id.et_colorSize));
        form.onScannerBarcode("999999999999");
        idle();
        assertEquals("조회된 상품이 없습니다: 999999999999", ShadowToast.getTextOfLatestToast());
    }
}
