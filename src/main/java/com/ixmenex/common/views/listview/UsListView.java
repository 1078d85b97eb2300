/*
 * Builds a table from three stacked rows (header, list and footer) inside a horizontal scroll, and
 * keeps several UsListAdapter pages in an id-keyed map, of which mAdapter is the one shown. Each
 * page's OnAdapterInitialize draws its rows. changeAdapter rebuilds the header from the page's
 * mHeaders, binds the adapter to the ListView and calls reDraw. reDraw clears the rows, calls
 * onReDrawAll and then onDrawEnd; displayObject adds one object the same way through onNewDisplay.
 * Row, check box and selection helpers act on the shown page, and displayObject, reDraw, clear and
 * setCheckedAll end in notifyDataSetChanged, which posts to the main looper when called from
 * another thread.
 */
package com.ixmenex.common.views.listview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.views.UsCountView;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A table: a header row of columns, the rows of the current adapter and an optional footer of
 * totals. Several adapters (pages) may be kept under ids and switched with changeAdapter.
 */
public class UsListView extends LinearLayout {

    /** Sets the columns of an adapter, and draws objects into it. */
    public interface OnAdapterInitialize<T> {
        void onInitialize(UsListAdapter adapter);

        /** Shows one object (displayObject). */
        default void onNewDisplay(UsListAdapter adapter, T object) {
        }

        /** Draws every row again after reDraw emptied the adapter. */
        default void onReDrawAll(UsListAdapter adapter) {
        }

        /** After each display or redraw. */
        default void onDrawEnd() {
        }
    }

    /** An adapter showing the objects of a collection; reDraw shows each of them again. */
    public abstract static class OnCollectionAdapterInitialize<T> implements OnAdapterInitialize<T> {
        /**
         * This holds the constructor's collection reference itself, so onReDrawAll also draws
         * objects added to that collection later.
         */
        private final Collection<T> mShownCollection;

        public OnCollectionAdapterInitialize(Collection<T> collection) {
            mShownCollection = collection;
        }

        public abstract void displayObject(UsListAdapter adapter, T object);

        @Override
        public void onNewDisplay(UsListAdapter adapter, T object) {
            displayObject(adapter, object);
        }

        @Override
        public void onReDrawAll(UsListAdapter adapter) {
            // Objects are drawn in the collection's iteration order. An empty collection leaves
            // the page empty, because reDraw has already cleared it.
            for (T object : mShownCollection) displayObject(adapter, object);
        }
    }

    /** An adapter showing the products of a list; the count view's total follows the counted quantity. */
    public abstract static class OnProductAdapterInitialize<T> extends OnCollectionAdapterInitialize<Product<T>> {
        /**
         * This is the same list as the superclass's collection, kept with its ProductList type so
         * onDrawEnd can read sizeOfQty.
         */
        private final ProductList<T> mShownProducts;
        /**
         * This is null when the one-argument constructor is used, and then onDrawEnd does nothing.
         */
        private final UsCountView mTotalCountView;

        public OnProductAdapterInitialize(ProductList<T> productList) {
            this(productList, null);
        }

        public OnProductAdapterInitialize(ProductList<T> productList, UsCountView countView) {
            super(productList);
            mShownProducts = productList;
            mTotalCountView = countView;
        }

        public abstract void displayProduct(UsListAdapter adapter, Product<T> product);

        @Override
        public void displayObject(UsListAdapter adapter, Product<T> product) {
            displayProduct(adapter, product);
        }

        @Override
        public void onDrawEnd() {
            // onDrawEnd runs after every displayObject and reDraw of this page, so the total is
            // refreshed after each draw.
            if (mTotalCountView != null) mTotalCountView.setTotal(mShownProducts.sizeOfQty());
        }
    }

    /**
     * This is the page id used by the one-argument setAdapter.
     */
    private static final int DEFAULT_ID = 0;

    /**
     * Pages keep insertion order. Adding under an existing id replaces that page.
     */
    private final Map<Integer, UsListAdapter> mAdapters = new LinkedHashMap<>();
    private final LinearLayout mHeaderRow;
    private final LinearLayout mFooterRow;
    private final ListView mList;
    /**
     * This is null until changeAdapter finds a page. newRow, removeRow, setSelectedRow,
     * getCheckedRow and setCheckedAll read it without a null check, so they need a page set first.
     */
    private UsListAdapter mAdapter;

    public UsListView(Context context) {
        this(context, null);
    }

    public UsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        // fillViewport stretches a narrow table to the screen width, while the table's
        // WRAP_CONTENT width below lets a table with many columns grow wider and scroll sideways.
        scroll.setFillViewport(true);
        LinearLayout table = new LinearLayout(context);
        table.setOrientation(VERTICAL);
        mHeaderRow = new LinearLayout(context);
        mList = new ListView(context);
        mFooterRow = new LinearLayout(context);
        table.addView(mHeaderRow);
        // Weight 1 gives the list the height left over between the header and the footer.
        table.addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        table.addView(mFooterRow);
        scroll.addView(table, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Drops every page and shows this one. */
    public void setAdapter(OnAdapterInitialize<?> initializer) {
        setAdapter(DEFAULT_ID, initializer);
    }

    public void setAdapter(int id, OnAdapterInitialize<?> initializer) {
        // Other pages are dropped here, but mAdapter still points at the old page until
        // changeAdapter replaces it.
        mAdapters.clear();
        addAdapter(id, initializer);
        changeAdapter(id);
    }

    /** Keeps another page under id, shown by changeAdapter(id). */
    public void addAdapter(int id, OnAdapterInitialize<?> initializer) {
        // This only stores the page; the shown table changes only on changeAdapter(id).
        mAdapters.put(id, new UsListAdapter(this, initializer));
    }

    /** Shows the page kept under id, redrawn. */
    public void changeAdapter(int id) {
        UsListAdapter adapter = mAdapters.get(id);
        // An unknown id leaves the shown page and header as they were.
        if (adapter == null) return;
        mAdapter = adapter;
        // The header is drawn from the new page's columns before the list is bound and its rows
        // are redrawn.
        drawHeader();
        mList.setAdapter(adapter);
        reDraw();
    }

    /** Shows one object through the page's initializer. False when there is nothing to show. */
    @SuppressWarnings("unchecked")
    public boolean displayObject(Object object) {
        // Returns false and draws nothing for a null object or when no page is shown. The object
        // reaches the page's initializer without a type check.
        if (object == null || mAdapter == null) return false;
        mAdapter.mInitializer.onNewDisplay(mAdapter, object);
        mAdapter.mInitializer.onDrawEnd();
        notifyDataSetChanged();
        return true;
    }

    /** Empties the page and lets its initializer draw every row again. */
    public void reDraw() {
        if (mAdapter == null) return;
        // The page is cleared first; otherwise onReDrawAll would add every row a second time.
        mAdapter.clear();
        mAdapter.mInitializer.onReDrawAll(mAdapter);
        mAdapter.mInitializer.onDrawEnd();
        notifyDataSetChanged();
    }

    public void clear() {
        if (mAdapter == null) return;
        mAdapter.clear();
        notifyDataSetChanged();
    }

    /** Redraws the rows; from another thread, on the main thread (forms fill lists in UsAsync work). */
    public void notifyDataSetChanged() {
        if (mAdapter == null) return;
        // On the main thread the adapter is notified at once. From another thread the call is
        // posted and runs later, so the rows may not be redrawn yet when this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) mAdapter.notifyDataSetChanged();
        else new Handler(Looper.getMainLooper()).post(mAdapter::notifyDataSetChanged);
    }

    public Row newRow() {
        return mAdapter.newRow();
    }

    /** A new row with the cells and tag of another. */
    public Row newRow(Row source) {
        Row row = mAdapter.newRow();
        // Only cell text is copied, looked up on the new row by the same header keys the source
        // row uses.
        for (Map.Entry<AbstHeader, Cell> cell : source.cells().entrySet()) row.cell(cell.getKey()).setText(cell.getValue().getText());
        row.setTag(source.getTag());
        return row;
    }

    public RowList rows() {
        // Without a page this returns an empty RowList instead of null, so row, rows and getCount
        // work before any page is set.
        return mAdapter == null ? new RowList() : mAdapter.rows();
    }

    public RowList rows(Function.P1<Row, Boolean> condition) {
        return new RowList(rows().findAll(condition));
    }

    public Row row(Function.P1<Row, Boolean> condition) {
        return rows().find(condition);
    }

    /** The first row whose cell of header has text. */
    public Row row(AbstHeader header, String text) {
        return row(row -> Objects.equals(row.cell(header).getText(), text));
    }

    public void removeRow(Row row) {
        mAdapter.removeRow(row);
    }

    public int getCount() {
        return rows().size();
    }

    /** Rows whose first check box column is checked. */
    public RowList getCheckedRow() {
        // Only the first CHECKBOX column in header order is used. With no such column the result
        // is an empty list.
        for (Map.Entry<AbstHeader, Properties> column : mAdapter.mHeaders.entrySet()) {
            if (column.getValue().getHeaderType() == AbstHeader.Type.CHECKBOX) return getCheckedRow(column.getKey());
        }
        return new RowList();
    }

    public RowList getCheckedRow(AbstHeader header) {
        // A checked cell holds the text "T" (see setCheckedAll); any other text counts as
        // unchecked.
        return rows(row -> "T".equals(row.cell(header).getText()));
    }

    /** Checks or unchecks every enabled check box. */
    public void setCheckedAll(boolean checked) {
        for (Map.Entry<AbstHeader, Properties> column : mAdapter.mHeaders.entrySet()) {
            if (column.getValue().getHeaderType() != AbstHeader.Type.CHECKBOX) continue;
            for (Row row : rows()) {
                Cell cell = row.cell(column.getKey());
                // Disabled cells keep their state. Enabled cells get "T" when checking and "F"
                // when unchecking, in every CHECKBOX column.
                if (cell.getProperties().isEnable()) cell.setText(checked ? "T" : "F");
            }
        }
        notifyDataSetChanged();
    }

    public Row getSelectedRow() {
        return mAdapter == null ? null : mAdapter.getSelectedRow();
    }

    public void setSelectedRow(Row row) {
        mAdapter.setSelectedRow(row);
    }

    public void smoothScrollTo(Row row) {
        // A row not in the list gives indexOf -1, which max turns into 0, so the list scrolls to
        // the top.
        mList.smoothScrollToPosition(Math.max(0, rows().indexOf(row)));
    }

    public void setSelectedAndSmoothScrollTo(Row row) {
        // A null row, for example when no row matched the condition, changes nothing.
        if (row == null) return;
        setSelectedRow(row);
        smoothScrollTo(row);
        notifyDataSetChanged();
    }

    public void setSelectedAndSmoothScrollTo(Function.P1<Row, Boolean> condition) {
        setSelectedAndSmoothScrollTo(row(condition));
    }

    private void drawHeader() {
        // The header is rebuilt from scratch each time the page changes.
        mHeaderRow.removeAllViews();
        for (Map.Entry<AbstHeader, Properties> column : mAdapter.mHeaders.entrySet()) {
            Properties properties = column.getValue();
            // Hidden columns get no header view. drawFooter skips the same columns, so header and
            // footer cells stay aligned.
            if (!properties.isVisible()) continue;
            View view;
            if (properties.getHeaderType() == AbstHeader.Type.CHECKBOX) {
                CheckBox checkBox = new CheckBox(getContext());
                // Clicking the header box applies its new state to all rows through setCheckedAll.
                checkBox.setOnClickListener(v -> setCheckedAll(checkBox.isChecked()));
                view = checkBox;
            } else {
                TextView title = newCell(properties);
                // A title resource of 0 or less leaves the title empty.
                if (properties.getTitleRes() > 0) title.setText(properties.getTitleRes());
                if (properties.mHeaderClickListener != null) {
                    // The icon is placed at the right end of the title, and only for columns that
                    // have a click listener.
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, properties.mHeaderIconRes, 0);
                    title.setOnClickListener(v -> properties.mHeaderClickListener.onHeaderClick(getContext(), this));
                }
                view = title;
            }
            mHeaderRow.addView(view, cellParams(properties));
        }
    }

    /** The footer: the total of each SUM column, and a caption in the first other column. */
    void drawFooter(UsListAdapter adapter) {
        // A call for a page that is not the shown one is ignored.
        if (adapter != mAdapter) return;
        mFooterRow.removeAllViews();
        // The footer row is hidden with GONE when the page has no footer.
        mFooterRow.setVisibility(adapter.haveFooter() ? VISIBLE : GONE);
        if (!adapter.haveFooter()) return;
        boolean captioned = false;
        for (Map.Entry<AbstHeader, Properties> column : adapter.mHeaders.entrySet()) {
            Properties properties = column.getValue();
            if (!properties.isVisible()) continue;
            TextView text = newCell(properties);
            if (properties.getHeaderType() == AbstHeader.Type.SUM) {
                // The total is the sum of getAsInt over every row of the shown page; for example,
                // cells 2, 5 and 3 give "10".
                text.setText(String.valueOf(rows().sum(row -> row.cell(column.getKey()).getAsInt())));
            } else if (!captioned) {
                text.setText(R.string.view_total);
                captioned = true;
            }
            mFooterRow.addView(text, cellParams(properties));
        }
    }

    TextView newCell(Properties properties) {
        TextView text = new TextView(getContext());
        text.setGravity(properties.getGravity());
        return text;
    }

    LayoutParams cellParams(Properties properties) {
        // Converts the column width from dp to pixels, dropping the fraction; for example, 80 dp
        // at density 2.0 gives 160 px.
        return new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, properties.getWidth(),
                getResources().getDisplayMetrics()), LayoutParams.WRAP_CONTENT);
    }

    int selectedColor() {
        return Color.rgb(0xBB, 0xDE, 0xFB);
    }
}
