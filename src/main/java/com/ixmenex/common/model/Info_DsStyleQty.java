/*
 * A quantity and its target, with the style name added.
 */
package com.ixmenex.common.model;

public class Info_DsStyleQty extends Info_QtyTarget {
    public String DS_STYLE; // 품번명
}
