/*
 * Exercises the static dialogs of DefStaticDlg on a bare Robolectric Activity: the confirm prompt,
 * the per-row modify-or-delete prompt and the product search list. Each test drives a dialog by
 * clicking buttons of the latest AlertDialog and then draining the main looper, so any callbacks
 * the click posts have run before the asserts. Callbacks write into one shared log list, which is
 * compared as a whole at the end, so the order of the calls fixes the expected list.
 */
package com.ixmenex.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenex.Forms;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefStaticDlgTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up Activity and an
     * empty log.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> mLog = new ArrayList<>();

    /**
     * The supplier reports whether work is pending. The confirmed callback logs "confirm" with its
     * flag, and the cancel callback logs "cancel".
     */
    private void confirm(boolean working) {
        DefStaticDlg.confirm(mActivity, "작업중인 데이터가 있습니다. 조회하시겠습니까?", () -> working,
                (context, confirmed) -> mLog.add("confirm " + confirmed), context -> mLog.add("cancel"));
    }

    /**
     * Acts on whichever dialog was shown last, so callers must show the dialog first. The idle
     * afterwards runs anything the click posted to the main looper.
     */
    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No work to lose: the action runs at once; with work, only after OK, and cancel calls onCancel. */
    @Test
    public void confirmOnlyWithWork() {
        // No pending work: the log starts with "confirm false", so the action runs without a
        // dialog to answer.
        confirm(false);
        // With work pending, a dialog is shown, and the negative click below accepts it, giving
        // "confirm true".
        confirm(true);
        // The first commit's AbstDialog puts OK on the builder's negative button and cancel on the positive one.
        click(AlertDialog.BUTTON_NEGATIVE);
        // A third prompt is answered with the positive button, which ends in "cancel".
        confirm(true);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("confirm false", "confirm true", "cancel"), mLog);
    }

    /**
     * The row carries the product as its tag and is passed to the dialog together with the list
     * and the product list.
     */
    private Row row(UsListView listView, Product<Object> product) {
        Row row = listView.newRow();
        row.setTag(product);
        return row;
    }

    /** A barcode product's quantity is edited (0 asks to delete it); an RFID one is only deleted, unless refused. */
    @Test
    public void modifyOrDeleteRowProduct() {
        UsListView listView = new UsListView(mActivity);
        // An adapter with an empty initializer is set before newRow is called on the list.
        listView.setAdapter(adapter -> { });
        ProductList<Object> products = new ProductList<>();
        // Both products share style and colour and differ only in size. The barcode one starts at
        // qty 3, and the RFID one keeps its default.
        Product<Object> barcode = new Product<>("K241TS12", "BK", "095");
        barcode.qty = 3;
        Product<Object> rfid = new Product<>("K241TS12", "BK", "100");
        products.add(barcode);
        products.add(rfid);

        // false selects quantity editing. The dialog's view is the edit text, and typing 5 and
        // pressing OK replaces qty 3 with 5.
        DefStaticDlg.modifyOrDeleteRowProductTag(mActivity, listView, row(listView, barcode), products, false);
        ((UsEditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("5");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(5, barcode.qty);

        // A validater that returns true makes the deletion refused at once: there is only a toast,
        // the product stays listed and there is no dialog to click.
        DefStaticDlg.modifyOrDeleteRowProductTag(mActivity, listView, row(listView, rfid), products, true, product -> true);
        assertEquals("대상 상품은 삭제할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(products.contains(rfid));

        // Typing 0 brings up a second dialog asking to delete. The first negative click submits
        // the quantity, and the second confirms the removal.
        DefStaticDlg.modifyOrDeleteRowProductTag(mActivity, listView, row(listView, barcode), products, false);
        ((UsEditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("0");
        click(AlertDialog.BUTTON_NEGATIVE);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(products.contains(barcode));
    }

    /** A search given text runs when the dialog shows; OK hands on the selected row. */
    @Test
    public void searchHandsOnSelectedRow() throws Exception {
        // Because search text is given, onExecute runs when the dialog shows, without a click.
        DefStaticDlg.searchProduct(mActivity, "K241", null, false, new DefStaticDlg.OnSearchListener() {
            @Override
            public void onInitialize(UsDlgListView dialog, UsListAdapter adapter) {
                // This single header column is the one that onDrawRow fills for each result.
                adapter.addHeader(DefHeader.DS_STYLE);
            }

            @Override
            public void onDrawRow(Row row, JsonObject object) {
                row.cell(DefHeader.DS_STYLE).setText(object.get("DS_STYLE").getAsString());
            }

            @Override
            public JsonArray onExecute(Product.Field field, String search) {
                mLog.add("search " + search);
                // Two fixed objects, so the list holds exactly two rows.
                return JsonParser.parseString("[{\"DS_STYLE\":\"K241 티셔츠\"},{\"DS_STYLE\":\"K241 자켓\"}]").getAsJsonArray();
            }

            @Override
            public void onClick(JsonArray selected) {
                mLog.add("picked " + selected);
            }
        });
        // Runs the search started at showing before the list is read.
        Forms.idle();
        ViewGroup content = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The result list is the second child of the dialog's content view.
        UsListView listView = (UsListView) content.getChildAt(1);
        // Row index 1 is the second object, which OK hands to onClick as a one-element array.
        listView.setSelectedRow(listView.rows().get(1));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("search K241", "picked [{\"DS_STYLE\":\"K241 자켓\"}]"), mLog);
    }
}
