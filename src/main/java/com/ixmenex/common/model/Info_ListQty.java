package com.ixmenex.common.model;

import com.ixmenex.common.domain.UsList;

/**
 * Quantities with the list of codes or lines behind them.
 */
public class Info_ListQty<T> extends Info_QtyTarget {
    public UsList<T> LIST = new UsList<>();
}
