package com.ixmenex.common.domain;

import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.views.listview.Row;

/**
 * Rows of a UsListView.
 */
public class RowList extends UsList<Row> {

    public RowList() {
    }

    public RowList(java.util.Collection<Row> rows) {
        super(rows);
    }

    /** The first row matching condition, or null. */
    public Row row(Function.P1<Row, Boolean> condition) {
        return find(condition);
    }
}
