package com.ixmenex.k2korea.webservice.model;

/**
 * 디스플레이 지시정보 모델
 */
public class WmsDisplayTarget extends AbstWmsTarget {
    public String CD_ASSORT; // 바코드
    public String DS_PRODUCT; // 품목명
    public int QT_BOX; // 소포장박스수
    /**
     * QT_BOX and QTY are ints and default to 0 when not set.
     */
    public int QTY; // 소포장수량
}
