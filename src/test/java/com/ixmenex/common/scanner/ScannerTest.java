package com.ixmenex.common.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.bluebird.sled.SledManager;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.k2korea.app.menu.Main;
import com.ixmenex.k2korea.scanner.FormScannerOption;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.RFIDWithUHFUART;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each reader's path through its stand-in: connect, the form's power, tags on the trigger (each
 * once, wrong lengths dropped), a tag write (Bluebird), a barcode in barcode mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private static final String TAG = "010141010120B0950100000000000001", TAG2 = "010141010120B0950100000000000002";
    private final List<String> mRead = new ArrayList<>();
    private final OnScannerListener mForm = new OnScannerListener() {
        @Override public void onScannerBarcode(String barcode) { mRead.add("B " + barcode); }
        // Returns the result of add, which for an ArrayList is always true.
        @Override public boolean onScannerRfidcode(String code) { return mRead.add("R " + code); }
        @Override public void onScannerWrite(boolean success, String msg) { mRead.add("W " + success); }
    };
    private MenuActivity mActivity;

    @Before
    public void setUp() {
        DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS = true;
        Application app = RuntimeEnvironment.getApplication();
        // The sled manager is looked up under this name, so it must be registered before the
        // activity starts.
        shadowOf(app).setSystemService("sled", new SledManager());
        Intent intent = new Intent(app, MenuActivity.class).putExtra(MenuType.class.getName(), Main.SHOP);
        mActivity = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        ScannerHelper.Release(true);
        SledManager.reset();
    }

    /** Runs the main looper until n reads came (or 3 s passed). */
    private void waitFor(int n) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about 3 seconds, before giving up and letting the assert
        // report what did arrive.
        for (int i = 0; i < 300 && mRead.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void trigger(boolean down) {
        // Sends key code 293 to the activity, then drains the looper so that the key's handling
        // has run.
        mActivity.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, 293));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void c72() throws Exception {
        ScannerHelper.connect(EQUIPMENT.C72);
        ScannerHelper.Initialize(mForm, FormScannerOption.SHOP_SALE_REGIST, null);
        // With only new tags on, the repeated TAG among the queued reads is dropped, so TAG is
        // recorded once.
        ScannerHelper.SetOnlyNewTag(true);
        assertTrue(ScannerHelper.IsConnected());
        // Initializing for the shop sale form sets the reader power this assert expects.
        assertEquals(30, RFIDWithUHFUART.getInstance().getPower());

        // The four-character 0101 is the wrong length and must not reach the form.
        RFIDWithUHFUART.read(TAG, "0101", TAG, TAG2);
        trigger(true);
        waitFor(2);
        trigger(false);

        ScannerHelper.SetMode(MODE.BARCODE);
        // Idles so that the mode switch is applied before the barcode is queued.
        shadowOf(Looper.getMainLooper()).idle();
        BarcodeDecoder.scan("8801234567893");
        trigger(true);
        waitFor(3);
        trigger(false);
        assertEquals(Arrays.asList("R " + TAG, "R " + TAG2, "B 8801234567893"), mRead);
    }

    @Test
    public void bluebird() throws Exception {
        ScannerHelper.connect(EQUIPMENT.BLUEBIRD);
        ScannerHelper.Initialize(mForm, FormScannerOption.SHOP_SALE_REGIST, null);
        assertTrue(ScannerHelper.IsConnected());

        SledManager.queueTags(TAG, TAG2);
        SledManager.trigger(true);
        waitFor(2);
        SledManager.trigger(false);

        // The write's result arrives as the third entry, W true.
        ScannerHelper.WriteTag("00000000", "4000" + TAG2);
        waitFor(3);

        ScannerHelper.SetMode(MODE.BARCODE);
        SledManager.queueBarcode("8801234567893");
        SledManager.trigger(true);
        waitFor(4);
        assertEquals(Arrays.asList("R " + TAG, "R " + TAG2, "W true", "B 8801234567893"), mRead);
    }
}
