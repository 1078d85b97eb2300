package com.ixmenex.common.form;

import com.ixmenex.common.views.listview.AbstHeader;

/**
 * Lists a dialog shows (UsDlgListView.OnDataGetListener): where its rows come from and the
 * columns they are shown in, each column reading the row value named like the header.
 */
public class IM {

    /**
     * @param <E> the query executer giving the rows
     * @param <H> the columns
     */
    public interface Info<E, H extends AbstHeader> {
        E getData();

        H[] getHeaders();
    }
}
