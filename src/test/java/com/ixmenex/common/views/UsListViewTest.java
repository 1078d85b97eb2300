/*
 * Builds a UsListView and a UsCountView on a bare activity and drives them in two ways. One is a
 * product adapter that draws each product of a ProductList on the row tagged with it; the other is
 * a plain adapter whose rows are made by hand. The first test follows quantities into the count
 * view and the footer. The second follows check boxes, a disabled cell, selection and clearing.
 * The local enum H supplies the columns, and its types decide which column is a check box and
 * which is summed.
 */
package com.ixmenex.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The product list the forms draw, its counts and its rows' state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsListViewTest {
    /**
     * Three columns: a check box, plain text and a summed quantity. Title, width and gravity are
     * the same for all three and matter only for drawing.
     */
    enum H implements AbstHeader {
        CHECK(Type.CHECKBOX), CD_PROD(Type.NONE), QTY(Type.SUM);

        final Type mType;

        H(Type type) {
            mType = type;
        }

        @Override public Type getType() { return mType; }
        @Override public int getTitleRes() { return R.string.view_code; }
        @Override public int getWidth() { return 60; }
        @Override public int getGravity() { return Gravity.CENTER; }
        @Override public Properties.IntValueHandleType getIntValueHandleType() { return null; }
    }

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UsListView mListView = new UsListView(mActivity);
    private final UsCountView mCountView = new UsCountView(mActivity);
    private final ProductList<String> mProducts = new ProductList<>();

    /**
     * Collects the text of every TextView under a view, depth first, so that the footer total can
     * be found right after its label.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        return texts;
    }

    /**
     * Also adds the product to the shared list, so that the count view and reDraw see it.
     */
    private Product<String> product(String style, int qty) {
        Product<String> product = new Product<>(style, "BK", "95");
        product.qty = qty;
        mProducts.add(product);
        return product;
    }

    /** A product shows on one row however often it is displayed; the count view and footer total its quantity. */
    @Test
    public void productsShowOnceAndCountTheirQuantity() {
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<String>(mProducts, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(H.CD_PROD).addHeader(H.QTY).isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<String> product) {
                Row row = adapter.row(product);
                // Reusing the row already tagged with this product keeps a product that is shown
                // again on one row.
                if (row == null) (row = adapter.newRow()).setTag(product);
                row.cell(H.CD_PROD).setText(product.style);
                row.cell(H.QTY).setIntText(product.qty);
            }
        });
        Product<String> a = product("A", 2);
        assertTrue(mListView.displayObject(a));
        a.qty++;
        // The second display updates the same row, where A now has quantity 3.
        assertTrue(mListView.displayObject(a));
        mListView.displayObject(product("B", 1));
        assertFalse(mListView.displayObject(null));

        // Two rows, A with 3 and B with 1, give a total of 3 + 1 = 4.
        assertEquals(2, mListView.getCount());
        assertEquals("4", ((TextView) mCountView.findViewById(R.id.view_count_total)).getText().toString());
        List<String> shown = texts(mListView, new ArrayList<>());
        // The footer total is the text just after the total label.
        assertEquals("4", shown.get(shown.indexOf(mActivity.getString(R.string.view_total)) + 1));

        mProducts.remove(a);
        // reDraw rebuilds from the list, so once A is removed there is one row and the total is 1.
        mListView.reDraw();
        assertEquals(1, mListView.getCount());
        assertEquals("B", mListView.rows().get(0).cell(H.CD_PROD).getText());
        assertEquals("1", ((TextView) mCountView.findViewById(R.id.view_count_total)).getText().toString());
    }

    /** Check boxes (text "T"), locked cells and selection. */
    @Test
    public void rowStateFollowsChecksAndSelection() {
        List<Row> changes = new ArrayList<>();
        mListView.setAdapter(adapter -> adapter.addHeader(H.CHECK).addHeader(H.CD_PROD).isSelectRow(true)
                .setOnRowSelctedChangeListener((old, row) -> changes.add(row)));
        Row first = mListView.newRow();
        Row locked = mListView.newRow();
        // Disabling this row's check box keeps setCheckedAll from checking it.
        locked.cell(H.CHECK).getProperties().setEnable(false);
        locked.cell(H.CD_PROD).setText("L");

        mListView.setCheckedAll(true);
        // Only the enabled row is checked, so there is one.
        assertEquals(1, mListView.getCheckedRow().size());
        assertSame(first, mListView.getCheckedRow().get(0));

        mListView.setSelectedAndSmoothScrollTo(row -> "L".equals(row.cell(H.CD_PROD).getText()));
        assertSame(locked, mListView.getSelectedRow());
        // The listener ran once, for the single selection change.
        assertEquals(1, changes.size());

        mListView.clear();
        // clear drops the selection along with the rows.
        assertNull(mListView.getSelectedRow());
        assertEquals(0, mListView.getCount());
    }
}
