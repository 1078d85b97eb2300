package com.ixmenex.k2korea.webservice.model;

import java.util.List;

/**
 * AS-K2 수주 접수 요청 모델
 */
public class AsBill {
    public String CD_BILL;          // 수주번호 (AS접수인 경우 '00000000', AS등록인 경우 빈값으로 전송)
    public String DT_BILL;          // 수주일자 (AS접수인 경우 빈값, AS등록인 경우 현재 날짜로 전송)
    public String DS_BILL;          // 수주내역
    public String CD_ASCOMP;        // AS시점코드
    public String DS_ASCOMP;        // AS시점명
    public String DS_CUSTOMER;      // 거래처명
    public String DS_SHOP;          // 매장명
    public String CD_STYLE;         // 품목코드
    public String DS_STYLE;         // 품목명
    public String CD_BARCODE;       // 바코드
    public String DS_SUPPLIER;      // 제조처 (브랜드)
    public String TP_SALE;          // 판매구분 (판매/비판매)
    public String TP_STEP;          // 차수 (00: 출고,주문 선택시 반드시 빈값으로)
    public String CD_ITEM;          // 범위 (A: 제품상태, C: 세탁처리, R: 액세서리 상태)

    /**
     * The three YN_ flags are primitive booleans, so any flag never set reads as false, not null.
     */
    public boolean YN_COUPON;       // 쿠폰 발행여부
    public boolean YN_SAVEABLE;     // 쿠폰 사용여부
    public boolean YN_SEND;         // 접수여부
    public String DT_RECV;          // 출고일자

    /**
     * DET starts as null. It holds the AS detail rows and must be assigned before anyone iterates
     * over it.
     */
    public List<AsDet> DET;

}
