package com.ixmenex.k2korea.database;

import com.ixmenex.common.database.DefCol;

/**
 * Column-name keys for this app, added to the shared keys inherited from DefCol. Each constant
 * holds the literal key string that is used to read or write that column.
 */
@SuppressWarnings("ALL")
public class Col extends DefCol {

    /**
     * TP_ and CD_ keys carry type and category codes rather than free text.
     */
    public static final String TP_WORK = "TP_WORK";
    public static final String TP_SHOP = "TP_SHOP";
    public static final String TP_SHOPTYPE = "TP_SHOPTYPE";
    public static final String TP_STATUS = "TP_STATUS";
    public static final String TP_INVENTORY = "TP_INVENTORY";
    public static final String TP_SALE = "TP_SALE";
    public static final String TP_DEPLOYMENT = "TP_DEPLOYMENT";
    public static final String TP_STOCKTAKING = "TP_STOCKTAKING";
    public static final String TP_PRODUCTTYPE = "TP_PRODUCTTYPE";
    public static final String CD_INDUSTRY = "CD_INDUSTRY";
    public static final String CD_SECTORS = "CD_SECTORS";

    /**
     * YN_ keys are yes/no flags. YN_GIFT and YN_GIFTS are separate keys, so each one reads its own
     * column.
     */
    public static final String YN_GIFT = "YN_GIFT";
    public static final String YN_GIFTS = "YN_GIFTS";
    public static final String YN_PASS = "YN_PASS";
    public static final String YN_RETURN = "YN_RETURN";
    public static final String YN_RFID = "YN_RFID";

    public static final String CD_SHOP_RECV = "CD_SHOP_RECV"; // 매출 거래처
    public static final String CD_SHOP_DELI = "CD_SHOP_DELI"; // 납품 거래처
    public static final String CD_ZONE = "CD_ZONE"; // 매출, 재고실사, 반납승인, 물류출고요청 : 구역코드
    public static final String DS_SHOP_DELI = "DS_SHOP_DELI"; // 거래처+납기처명
    public static final String DS_ADDRESS = "DS_ADDRESS"; // 거래처 주소
    public static final String DS_REPRESENTATION = "DS_REPRESENTATION"; // 매출처 명
    public static final String DS_SHOP_RECV = "DS_SHOP_RECV"; // 매출처 명
    public static final String DS_ZONE = "DS_ZONE"; // 매출 : 구역명


    public static final String NO_PHONE = "NO_PHONE"; // 매출, 재고실사: 대표전화번호
    public static final String NO_FAX = "NO_FAX"; // 매출 : 대표Fax 번호
    public static final String NO_BUSINESS = "NO_BUSINESS"; // 매출 : 사업자번호
    /**
     * The constant name and its value differ: NO_WAYBILL resolves to the key "CD_WAYBILL". Lookups
     * through this constant therefore hit CD_WAYBILL, not NO_WAYBILL.
     */
    public static final String NO_WAYBILL = "CD_WAYBILL"; //입고전표/매출/재고실사번호


    public static final String STYLE_SEQ = "STYLE_SEQ"; // 품번차수
    public static final String BILL_SEQ = "BILL_SEQ"; // 매출 명세서 번호
    public static final String CD_BARCODE1 = "CD_BARCODE1"; // 매출: 바코드구분 1
    public static final String CD_BARCODE2 = "CD_BARCODE2"; // 매출: 바코드구분 2
    public static final String DS_BILL_REMARK = "DS_BILL_REMARK"; // 매출 : title 비고 ("입력시만 보여줌")
    public static final String DS_BILL_TITLE = "DS_BILL_TITLE"; // 매출: title명
    public static final String DS_REMARK1 = "DS_REMARK1"; // 매출 : 비고란
    public static final String DS_STYLE = "DS_STYLE"; // 품명
    public static final String GAP = "GAP"; // 납품 변경 : 차수별 차이

    public static final String DT_REQUEST = "DT_REQUEST"; // 요청일자
    public static final String DT_DELIVERY = "DT_DELIVERY"; // 납기 일자
    public static final String DT_START = "DT_START"; // 재고실사 시작 일시
    public static final String DT_CONFIRMT = "DT_CONFIRMT"; // 반납승인, 물류출고요청 : 확정일자
    public static final String DT_STOCKTAKING = "DT_STOCKTAKING"; // 재고실사 일자
    public static final String DT_END = "DT_END"; // 재고실사 종료 일시
    public static final String DT_RETURN = "DT_RETURN";

    public static final String QT_CONFIRMT = "QT_CONFIRMT"; // 반납승인, 물류출고요청 : 확정수량
    public static final String QT_ERROR = "QT_ERROR"; // 오류수량
    public static final String QT_BASE = "QT_BASE"; // 매출: 기본수량 (미승인/미달건 구분)

    public static final String NO_BILL = "NO_BILL"; // 발주번호

    public static final String DT_ENTER = "DT_ENTER"; // 입고 일자

    public static final String QT_ENTER = "QT_ENTER"; // 입고 수량
    public static final String QT_DELIVERY = "QT_DELIVERY"; // 납품 수량

    public static final String PR_UNIT = "PR_UNIT"; // 반납/매출/재고실사 : 원가 단가
    public static final String PR_BASE = "PR_BASE"; // 기본 단가

    public static final String DS_ASBARCODE = "DS_ASBARCODE";
    public static final String DS_CLAIMBARCODE = "DS_CLAIMBARCODE";

}
