package com.ixmenex.common.views.listview;

import android.graphics.Color;

import com.ixmenex.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One row of a UsListView: a cell per column, a tag (usually the object it shows) and a state
 * shown as its background color.
 */
public class Row {

    public enum Status {
        NORMAL, SUCCESS, ERROR
    }

    static final int ERROR_COLOR = Color.rgb(0xFF, 0xCD, 0xD2);

    private final UsListAdapter mAdapter;
    private final Map<AbstHeader, Cell> mCells = new LinkedHashMap<>();
    private Object mTag;
    private Status mStatus = Status.NORMAL;

    Row(UsListAdapter adapter) {
        mAdapter = adapter;
    }

    /** The cell of a column; any header may hold a value, shown or not. */
    public Cell cell(AbstHeader header) {
        Cell cell = mCells.get(header);
        if (cell == null) mCells.put(header, cell = new Cell(this, header));
        return cell;
    }

    Map<AbstHeader, Cell> cells() {
        return mCells;
    }

    Properties properties(AbstHeader header) {
        return mAdapter.getProperties(header);
    }

    /** The first cell whose text equals text, or null. */
    public Cell searchCell(String text) {
        for (Cell cell : mCells.values()) {
            if (Objects.equals(cell.getText(), text)) return cell;
        }
        return null;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setNormalBackgroundColor() {
        mStatus = Status.NORMAL;
    }

    public void setSuccessBackgroundColor() {
        mStatus = Status.SUCCESS;
    }

    public void setErrorBackgroundColor() {
        mStatus = Status.ERROR;
    }

    public Status getRowStatus() {
        return mStatus;
    }

    public int getBackgroundColor() {
        switch (mStatus) {
            case SUCCESS: return mAdapter.getContext().getResources().getColor(R.color.listview_row_success_color);
            case ERROR: return ERROR_COLOR;
            default: return Color.TRANSPARENT;
        }
    }
}
