/*
 * Before each test, loads master.db from the seeded files and initializes RfidCodeUtils from it.
 * The tests then check three things: reading fields out of a tag and mapping codes back to tag
 * digits, the default tag filter from the project's scanner settings, and DefBarcodeSpec's
 * matching of barcodes and bill numbers. The loop over the seeded products ties the parse rules to
 * the seed data, because each product's tag must read back as its own style and size.
 */
package com.ixmenex.common.utils.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.server.db.DbFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The tag code rules over the seeded master.db (parse, reverse, the project's default filter) and
 * the framework's barcode kinds.
 */
@RunWith(RobolectricTestRunner.class)
public class RfidCodeUtilsTest {
    // company 01, brand 01, year 4, season 1, item 01, styleno 012, color 01, size 095, serial
    private static final String TAG = "01014101012010950000000000000001";

    @Before
    public void setUp() throws Exception {
        UsSQLiteHelper master = ProjectManager.dbHelper().findDbByDbName("master.db");
        // The file is written before initialize, so the helper opens the seeded contents.
        DbFiles.master(new File(master.getPath()), null);
        master.initialize();
        // Fails in setup at once if the code tables could not be loaded, instead of every assert
        // failing later.
        assertTrue(RfidCodeUtils.initialize());
    }

    @Test
    public void parseAndReverse() throws Exception {
        assertEquals("K2KOREA", RfidCodeUtils.getRfidUidOption("CD_COMPANY", TAG));
        // brand, year, season, item and styleno joined; the project drops the styleno's leading 0
        assertEquals("K241JK12", RfidCodeUtils.getRfidUidOption("CD_STYLE", TAG));
        // Replacing 01012010 turns the styleno 012 into 112; with no leading 0 to drop, it stays
        // whole.
        assertEquals("K241JK112", RfidCodeUtils.getRfidUidOption("CD_STYLE", TAG.replace("01012010", "01112010")));
        assertEquals("BK", RfidCodeUtils.getRfidUidOption("CD_COLOR", TAG));
        assertEquals("095", RfidCodeUtils.getRfidUidOption("CD_SIZE", TAG));
        // A field the tag layout does not hold gives null.
        assertNull(RfidCodeUtils.getRfidUidOption("DS_DEGREE", TAG));
        // These 13 characters end before the size's three digits, which are characters 14 to 16,
        // so no size can be read.
        assertNull(RfidCodeUtils.getRfidUidOption("CD_SIZE", "0101410101201"));

        assertEquals("012", RfidCodeUtils.reverse("DS_STYLENO", "12"));
        // reverse maps a display code back to its tag digits: KG is brand 02, and styleno 12
        // regains its leading 0.
        assertEquals("02", RfidCodeUtils.reverse("CD_BRAND", "KG"));
        assertEquals("4", RfidCodeUtils.reverse("CD_YEAR", "4"));
        try {
            // A code with no mapping throws, where a parse miss would give null.
            RfidCodeUtils.reverse("CD_BRAND", "ABC");
            throw new AssertionError();
        } catch (DefConst.MappingListNotFoundException expected) {
        }

        // the seeded tags read back as their products
        JsonObject master = DbFiles.seed("master.json");
        for (JsonObject product : DbFiles.products(master)) {
            String epc = DbFiles.epc(master, product, 7);
            assertEquals(product.get("CD_STYLE").getAsString(), RfidCodeUtils.getRfidUidOption("CD_STYLE", epc));
            assertEquals(product.get("CD_SIZE").getAsString(), RfidCodeUtils.getRfidUidOption("CD_SIZE", epc));
        }
    }

    @Test
    public void defaultFilter() {
        // The filter compares tags with this company, so it is set first.
        DefSetting.CD_COMPANY = "K2KOREA";
        AbstScanner.Filter filter = ProjectManager.onScannerSettingListener().getDefaultFilter();
        assertTrue(filter.doFilter(TAG));
        // 0102 keeps company 01 and changes the brand to 02, a brand that the reverse test above
        // showed exists.
        assertTrue(filter.doFilter(TAG.replaceFirst("0101", "0102")));
        assertFalse(filter.doFilter(TAG.replaceFirst("0101", "0201")));   // another company
        assertFalse(filter.doFilter(TAG.replaceFirst("0101", "0109")));   // no such brand
        assertTrue(RfidCodeUtils.containsCodeMst("BR", CDS.Type.DISPLAY, "골프"));
    }

    @Test
    public void barcodeSpecs() {
        // the project tries PRODUCT first; a box number is anything else
        assertEquals(DefBarcodeSpec.PRODUCT, DefBarcodeSpec.parse("8801234567893", DefBarcodeSpec.BOX_NUMBER_ENTER, DefBarcodeSpec.PRODUCT));
        // The two numbers differ only in their last digit. 3 is the EAN-13 check digit of the
        // first twelve (8+24+0+3+2+9+4+15+6+21+8+27 = 127, and 10 − 7 = 3). Only that number is
        // taken as PRODUCT; the other falls through to BOX_NUMBER_ENTER.
        assertEquals(DefBarcodeSpec.BOX_NUMBER_ENTER, DefBarcodeSpec.parse("8801234567890", DefBarcodeSpec.BOX_NUMBER_ENTER, DefBarcodeSpec.PRODUCT));
        // With PRODUCT as the only choice, a failed match gives null.
        assertNull(DefBarcodeSpec.parse("8801234567890", DefBarcodeSpec.PRODUCT));
        assertTrue(DefBarcodeSpec.BILL_FACT_DELIVERY_INSP.is("1234567890123456"));
        // 16 digits pass and 15 do not, and the error toast names the required length of 16.
        assertFalse(DefBarcodeSpec.BILL_FACT_DELIVERY_INSP.is("123456789012345"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefBarcodeSpec.BILL_FACT_DELIVERY_INSP.showErrorToast(activity, "123");
        assertEquals(activity.getString(R.string.msg_default_input_length, 16), ShadowToast.getTextOfLatestToast());
    }
}
