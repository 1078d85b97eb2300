/*
 * Defines the fixed set of list columns used by list views such as the transmission list in
 * OrderWork. Each constant wraps a Properties object built from a title string resource and a
 * width, and some also get a column Type such as CHECKBOX, SUM, INDEX or TEMP. The enum implements
 * AbstHeader by forwarding each getter to that Properties object, so an adapter can take a
 * constant and read its title, width, gravity, type and integer handling from it. Several
 * constants share a title resource and width and differ only in name, which lets a list keep
 * separate cells for values that look alike.
 */
package com.ixmenex.k2korea.form;

import static com.ixmenex.common.views.listview.Properties.build;

import android.view.Gravity;

import com.ixmenex.R;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;

public enum Header implements AbstHeader{

    /**
     * 체크박스
     */
    Check(build(-1, 30, AbstHeader.Type.CHECKBOX)),
    /**
     * 전송여부
     */
    YN_TRANS(build(R.string.header_yn_trans, 45)),
    /**
     * 전송결과
     */
    DS_TRANS(build(R.string.header_ds_trans_result, 400)),
    /**
     * 비고
     */
    DS_REMARK(build(R.string.header_ds_remark, 250)),
    /**
     * 자재
     */
    CD_PROD(build(R.string.header_cd_prod, 130).setGravity(Gravity.START)),
    /**
     * 위치
     */
    DS_BARCODE(build(R.string.header_ds_barcode_loc, 120).setGravity(Gravity.START)),
    /**
     * 납품일
     */
    DT_DELI(build(R.string.header_dt_delivery, 85)),
    /**
     * Uses the same delivery-date title and width as DT_DELI. It is a separate constant so the
     * order date gets its own cell, which OrderWork keeps as a hidden column next to DT_BILL.
     */
    DT_ORDER(build(R.string.header_dt_delivery, 85)),
    /**
     * 이동일
     */
    DT_MOVE(build(R.string.common_dt_move, 85)),
    /**
     * 전표유형
     */
    TP(build(R.string.common_tp, 45)),
    /**
     * 전표유형
     */
    DS_TP(build(R.string.common_tp, 45)),
    /**
     * 납품수량
     */
    QT_DELI(build(R.string.header_qt_delivery, 45, AbstHeader.Type.SUM)),
    /**
     * 반품수량
     */
    QT_RETURN(build(R.string.header_qt_return, 45, AbstHeader.Type.SUM)),
    /**
     * 주문번호
     */
    CD_ORDER(build(R.string.header_cd_order, 140)),
    /**
     * Shares CD_ORDER's title and width. OrderWork displays DS_ORDER and keeps CD_ORDER hidden,
     * because it reads CD_ORDER back as a key when sending or deleting.
     */
    DS_ORDER(build(R.string.header_cd_order, 140)),
    DS_ZONE(build(R.string.header_ds_zone, 140)),
    /**
     * 주문수량
     */
    QT_ORDER(build(R.string.header_qt_order, 45, AbstHeader.Type.SUM)),
    /**
     * 입고수량
     */
    QT_ENTER(build(R.string.header_qt_enter, 45, AbstHeader.Type.SUM)),
    /**
     * 검수수량
     */
    QT_INSP(build(R.string.header_insp, 60, AbstHeader.Type.SUM)),
    /**
     * 전표번호
     */
    D_MOVEBILL(build(R.string.header_cd_movebill, 100)),
    /**
     * 전표번호
     */
    CD_BILL(build(R.string.header_cd_bill, 145)),
    DT_BILL(build(R.string.header_dt, 85)),
    DT_WORK(build(R.string.header_dt_work, 85)),
    /**
     * Built exactly like Check, as are CHECK2 and CHECK3. Each is still a distinct constant, so a
     * list can address each checkbox as its own cell.
     */
    CHECK(build(-1, 30, AbstHeader.Type.CHECKBOX)),
    /**
     * Passes -1 in place of a title resource id, like the checkbox columns, but gives no Type
     * argument.
     */
    YN_UPDATE(build(-1, 30)),
   /**
     * 라인순번
     */
    NO_LINE(build(R.string.header_no, 40, AbstHeader.Type.INDEX)),
    /**
     * 수량
     */
    QT(build(R.string.header_qt, 45, Type.SUM)),
    /**
     * QT, QT_TARGET and QT_OLD are identical SUM columns under the same quantity title. They are
     * kept apart only so a row can hold each quantity in its own cell.
     */
    QT_TARGET(build(R.string.header_qt, 45, Type.SUM)),
    /**
     * 수량
     */
    QT_OLD(build(R.string.header_qt, 45, Type.SUM)),
    PR_BASE(build(R.string.common_pr_base, 90)),
    PR_UNIT(build(R.string.common_pr_unit, 90)),
    /**
     * 반품여부
     */
    YN_RETURN(build(R.string.common_yn_return, 10)),
    /**
     * 기프트여부
     */
    YN_GIFTS(build(R.string.common_yn_gifts, 10)),
    CD_PRODUCT(build(R.string.common_cd_product, 90)),

    /**
     * 자재
     */
    DS_PRODUCT(build(R.string.common_ds_product, 90)),
    /**
     * Mirrors QT_INSP's title, width and SUM type under a separate name.
     */
    QT_INSP_OLD(build(R.string.header_insp, 60, Type.SUM)),

    /**
     * 지시번호
     */
    NO_WORK(build(R.string.header_cd_workbill, 90)),
    CD_WAYBILL(build(R.string.header_no_waybill_num, 160)),
    DT_CONFIRMT(build(R.string.header_dt_delivery, 85)),
    DT_ENTER(build(R.string.header_dt_enter, 85)), //입고일자
    CD_SHOP_RECV(build(R.string.header_cd_receive_shop, 55)),
    DS_SHOP_RECV(build(R.string.header_cd_receive_shop, 180)),
    CD_STYLE(build(R.string.common_cd_style, 90).setGravity(Gravity.START)),
    DS_STYLE(build(R.string.common_ds_style, 90)),
    CD_COLOR(build(R.string.common_ds_color, 75)),
    DS_COLOR(build(R.string.common_ds_color, 75)),
    CD_SIZE(build(R.string.common_ds_size, 55)),
    DS_SIZE(build(R.string.common_ds_size, 55)),
    /**
     * 박스번호
     */
    CD_BOXNUM(build(R.string.header_cd_boxno, 90)),

    DT_REQUEST(build(R.string.header_request_dt, 85)),
    /**
     * 전표번호
     */
    CD_BILLNO(build(R.string.header_no_bill, 55)),
    /**
     * 제    목
     */
    DS_BILL_TITLE(build(R.string.header_title_bill, 150)),
    /**
     * 비    고
     */
    DS_BILL_REMARK(build(R.string.header_remarks_bill, 150)),
    /**
     * 종    류
     */
    DS_TYPE(build(R.string.header_type, 60)),
    /**
     * 작성일자
     */
    DT_DATE(build(R.string.header_dt, 85)),
    CD_WORK_BILL(build(R.string.header_cd_workbill, 100)),
    CD_SHOP_DELI(build(R.string.header_trans_num, 100)),
    DS_SHOP_DELI(build(R.string.header_send_shop, 100)),
    DS_RECEIVE_SHOP(build(R.string.header_receive_shop, 100)),
    QT_TOTAL(build(R.string.header_qt_total, 55, AbstHeader.Type.SUM)),
    QT_INSP_TOTAL(build(R.string.header_qt_insp_total, 75, AbstHeader.Type.SUM)),
    DT_TRANS(build(R.string.header_trans_dt, 160)),
    DS_SHOP(build(R.string.header_ds_shop, 150).setGravity(Gravity.START)),
    /**
     * This is the only constant here that changes the integer value handling, setting
     * EMPTY_TO_EMPTY on top of the SUM type.
     */
    QT_STOCK(build(R.string.header_qt_stock, 55, AbstHeader.Type.SUM)
            .setIntValueHandleType(Properties.IntValueHandleType.EMPTY_TO_EMPTY)),
    NO_SHOP_TELEPHONE(build(R.string.header_shop_telephone_num, 95)),
    DS_DELIVERY(build(R.string.header_delivery_dt, 85)),
    NO_WAYBILL_NUM(build(R.string.header_no_waybill_num, 130)), //운송장번호
    CD_SHOP(build(R.string.header_cd_shop, 30).setGravity(Gravity.START)),
    CD_PROD_INFO(build(R.string.header_cd_prod_info, 90)), //상품정보
    CHECK2(build(-1, 30, AbstHeader.Type.CHECKBOX)),
    CHECK3(build(-1, 30, AbstHeader.Type.CHECKBOX)),
    SEASON(build(R.string.header_season, 80)), //시즌
    YEAR(build(R.string.header_year, 80)), //연도
    ITEM(build(R.string.header_item, 80)), //아이템
    TP_SALE(build(R.string.common_type, 60)), //구분
    TP_GROUP(build(R.string.header_tp_group, 45)), //전표구분
    TP_PRODUCT(build(R.string.header_tp_product, 65)), //상품구분
    TP_STATUS(build(R.string.header_tp_status, 60)), //상태
    /**
     * Ten placeholder columns follow, each passing -1 for both the title resource and the width,
     * with the TEMP type.
     */
    TEMP0(build(-1, -1, Type.TEMP)),
    TEMP1(build(-1, -1, Type.TEMP)),
    TEMP2(build(-1, -1, Type.TEMP)),
    TEMP3(build(-1, -1, Type.TEMP)),
    TEMP4(build(-1, -1, Type.TEMP)),
    TEMP5(build(-1, -1, Type.TEMP)),
    TEMP6(build(-1, -1, Type.TEMP)),
    TEMP7(build(-1, -1, Type.TEMP)),
    TEMP8(build(-1, -1, Type.TEMP)),
    TEMP9(build(-1, -1, Type.TEMP));

    /**
     * Holds the Properties object that every getter reads. It is filled once in the constructor,
     * and no code here reassigns it.
     */
    Properties mProperties;

    Header(Properties properties) {
        // Writes Type.NONE into the passed Properties object itself when no header type was set.
        // As a result getType returns NONE for such constants instead of null.
        if (properties.getHeaderType() == null) properties.setHeaderType(Type.NONE);
        mProperties = properties;
    }

    @Override
    public Type getType() {
        return mProperties.getHeaderType();
    }

    @Override
    public int getTitleRes() {
        return mProperties.getTitleRes();
    }

    @Override
    public int getWidth() {
        return mProperties.getWidth();
    }

    @Override
    public int getGravity() {
        return mProperties.getGravity();
    }

    @Override
    public Properties.IntValueHandleType getIntValueHandleType() {
        // Forwards to the lower-case getintValueHandleType accessor of Properties.
        return mProperties.getintValueHandleType();
    }
}
