/*
 * Stock lookup info holding a style name and a quantity that may be null.
 */
package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.model.Info;

/**
 * 재고조회 - K2
 */
public class Info_Qt_Stock implements Info {
    public String DS_STYLE;
    public Integer QTY;
}
