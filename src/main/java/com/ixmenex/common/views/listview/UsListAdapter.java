/*
 * Holds the columns and rows of one UsListView and draws each row as a horizontal strip of cells.
 * The initializer runs inside the constructor, so columns and flags are in place before any row is
 * added. addHeader merges each column's properties with its header, and getView reads them in
 * insertion order. The selection is a single Row reference kept here. Every notifyDataSetChanged
 * also asks the list view to redraw its footer.
 */
package com.ixmenex.common.views.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.common.domain.RowList;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The columns and rows of one UsListView page. Columns come from addHeader, rows from newRow;
 * the list shows the visible columns of each row, plus a footer of the SUM columns when asked.
 */
public class UsListAdapter extends BaseAdapter {

    public interface OnRowLongClickListener {
        boolean onLongClick(Row row);
    }

    public interface OnRowSelctedChangeListener {
        void onChange(Row oldRow, Row newRow);
    }

    private final UsListView mListView;
    final UsListView.OnAdapterInitialize mInitializer;
    /**
     * Insertion order is column order; adding a header again replaces its properties but keeps its
     * place.
     */
    final Map<AbstHeader, Properties> mHeaders = new LinkedHashMap<>();
    private final RowList mRows = new RowList();
    private boolean mHaveFooter;
    private boolean mSelectRow;
    private Row mSelectedRow;
    private OnRowLongClickListener mOnRowLongClickListener;
    private OnRowSelctedChangeListener mOnRowSelctedChangeListener;

    UsListAdapter(UsListView listView, UsListView.OnAdapterInitialize initializer) {
        mListView = listView;
        mInitializer = initializer;
        // Runs the caller's setup before the constructor returns, so headers and flags exist
        // before the first newRow.
        initializer.onInitialize(this);
    }

    Context getContext() {
        return mListView.getContext();
    }

    public UsListAdapter addHeader(AbstHeader header) {
        return addHeader(header, Properties.build());
    }

    public UsListAdapter addHeader(AbstHeader header, int titleRes) {
        return addHeader(header, Properties.build().setTitleRes(titleRes));
    }

    public UsListAdapter addHeader(AbstHeader header, int titleRes, int width) {
        return addHeader(header, Properties.build(titleRes, width));
    }

    public UsListAdapter addHeader(AbstHeader header, Properties properties) {
        // merge fills only values left unset, e.g. build(titleRes, 250) keeps width 250 but takes
        // gravity and type from the header.
        mHeaders.put(header, properties.merge(header));
        return this;
    }

    /** The properties of a column: as added, or the header's own when it was not added. */
    Properties getProperties(AbstHeader header) {
        Properties properties = mHeaders.get(header);
        // A fresh merged copy for a header that was never added. It is not stored, so changes to
        // it are lost, but cells of such columns can still read values like their
        // IntValueHandleType.
        return properties != null ? properties : Properties.build().merge(header);
    }

    /** Adds a footer row with the totals of the SUM columns. */
    public UsListAdapter isHaveFooter(boolean haveFooter) {
        mHaveFooter = haveFooter;
        return this;
    }

    boolean haveFooter() {
        return mHaveFooter;
    }

    /** Lets a click select a row. */
    public UsListAdapter isSelectRow(boolean selectRow) {
        // Without this, clicks in getView leave the selection unchanged.
        mSelectRow = selectRow;
        return this;
    }

    public UsListAdapter setOnRowLongClickListener(OnRowLongClickListener listener) {
        mOnRowLongClickListener = listener;
        return this;
    }

    public UsListAdapter setOnRowSelctedChangeListener(OnRowSelctedChangeListener listener) {
        mOnRowSelctedChangeListener = listener;
        return this;
    }

    public Row newRow() {
        // Appends by using the current size as the insert position.
        return newRow(mRows.size());
    }

    public Row newRow(int position) {
        Row row = new Row(this);
        mRows.add(position, row);
        return row;
    }

    /** The row tagged with tag, or null. */
    public Row row(Object tag) {
        return mRows.find(row -> Objects.equals(row.getTag(), tag));
    }

    public RowList rows() {
        return mRows;
    }

    public void move(Row row, int position) {
        // The position counts after removal: with rows A, B, C, move(A, 2) gives B, C, A.
        mRows.remove(row);
        mRows.add(position, row);
    }

    void removeRow(Row row) {
        mRows.remove(row);
        // Drops the selection as well, so getSelectedRow does not return the row just removed.
        if (mSelectedRow == row) mSelectedRow = null;
    }

    void clear() {
        mRows.clear();
        mSelectedRow = null;
    }

    public Row getSelectedRow() {
        return mSelectedRow;
    }

    public void setSelectedRow(Row row) {
        Row old = mSelectedRow;
        mSelectedRow = row;
        // Reports only a change of row object, and null clears the selection. Nothing is redrawn
        // here, so callers follow with notifyDataSetChanged.
        if (old != row && mOnRowSelctedChangeListener != null) mOnRowSelctedChangeListener.onChange(old, row);
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Row getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or moved.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Each data change also redraws the list view's footer with the SUM column totals.
        mListView.drawFooter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = getItem(position);
        // A new layout is built on every call; convertView is not reused.
        LinearLayout layout = new LinearLayout(getContext());
        // The selected color takes precedence over the row's status color.
        layout.setBackgroundColor(row == mSelectedRow ? mListView.selectedColor() : row.getBackgroundColor());
        for (Map.Entry<AbstHeader, Properties> column : mHeaders.entrySet()) {
            Properties properties = column.getValue();
            // Hidden columns are skipped, but their cells keep their values.
            if (!properties.isVisible()) continue;
            AbstHeader header = column.getKey();
            // cell() creates an empty cell for a column the row never set.
            Cell cell = row.cell(header);
            View view;
            if (properties.getHeaderType() == AbstHeader.Type.CHECKBOX) {
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setChecked("T".equals(cell.getText()));
                // Locking comes from the cell's own properties, not the column's.
                checkBox.setEnabled(cell.getProperties().isEnable());
                // Ticking writes T or F back into the cell text, so getText reflects the user's
                // choice.
                checkBox.setOnCheckedChangeListener((button, checked) -> cell.setText(checked ? "T" : "F"));
                view = checkBox;
            } else {
                TextView text = mListView.newCell(properties);
                // INDEX columns show the 1-based position, e.g. position 0 shows 1. Other columns
                // go through display, which may apply a replace listener or affix.
                text.setText(properties.getHeaderType() == AbstHeader.Type.INDEX ? String.valueOf(position + 1) : properties.display(row, header));
                if (cell.getColor() != null) text.setTextColor(cell.getColor());
                view = text;
            }
            layout.addView(view, mListView.cellParams(properties));
        }
        layout.setOnClickListener(v -> {
            // Clicks select only after isSelectRow(true). The redraw repaints both the old and the
            // new selection colors.
            if (!mSelectRow) return;
            setSelectedRow(row);
            notifyDataSetChanged();
        });
        // Returns false when no listener is set, leaving the long click unconsumed.
        layout.setOnLongClickListener(v -> mOnRowLongClickListener != null && mOnRowLongClickListener.onLongClick(row));
        return layout;
    }
}
