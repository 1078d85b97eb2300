/*
 * A WMS target with an item code and a typed info payload.
 */
package com.ixmenex.k2korea.webservice.model;

public class WmsTarget<T> extends AbstWmsTarget {
    public String CD_ASSORT; // 개체
    public T INFO; // 기타정보
}
