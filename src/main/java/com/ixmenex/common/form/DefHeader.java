/*
 * Declares the framework's list columns as enum constants, each built once from a Properties
 * object that carries a title string resource, a width and a column type. The constructor gives
 * any constant built without a type the type NONE, and every AbstHeader getter reads straight from
 * that object. Screens add these constants to a list adapter as headers and then address cells by
 * the same constant. A screen can also pass its own Properties next to a constant, as the transfer
 * screen does, to change the title and width in that one list.
 */
package com.ixmenex.common.form;

import static com.ixmenex.common.views.listview.Properties.build;

import android.view.Gravity;

import com.ixmenex.R;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;

/**
 * The framework's list columns: title, width and column type (check box, index, sum, hidden
 * temp). Each constant owns one Properties object.
 */
public enum DefHeader implements AbstHeader {
    /**
     * The check-box column and the TEMP columns pass -1 rather than a string resource as their
     * title.
     */
    Check(build(-1, 30, Type.CHECKBOX)),
    Index(build(R.string.header_no, 35, Type.INDEX)),
    /**
     * Constants built from only a title and a width carry no Type; the constructor fills in NONE
     * for them.
     */
    YN_TRANS(build(R.string.header_yn_trans, 45)),
    DT_TRANS(build(R.string.header_trans_dt, 160)),
    DS_TRANS(build(R.string.header_ds_trans_result, 400)),
    DT_BILL(build(R.string.header_dt, 85)),
    CD_BILL(build(R.string.header_cd_bill, 145)),
    DS_BILL(build(R.string.defheader_ds_bill, 120)),
    DT_WORK(build(R.string.header_dt_work, 85)),
    TP_WORK(build(R.string.defheader_tp_work, 60)),
    DS_WORK(build(R.string.defheader_ds_work, 100)),
    DT_TARGET(build(R.string.defheader_dt_target, 85)),
    CD_TARGET(build(R.string.defheader_cd_target, 120)),
    CD_WAYBILL(build(R.string.header_no_waybill_num, 160)),
    DS_BOXNUM(build(R.string.header_cd_boxno, 130)),
    CD_ASSORT(build(R.string.defheader_cd_assort, 130)),
    TP_ASSORT(build(R.string.defheader_tp_assort, 60)),
    DT_INVENTORY(build(R.string.defheader_dt_inventory, 85)),
    TP_INVENTORY(build(R.string.defheader_tp_inventory, 60)),
    TP_STOCK(build(R.string.defheader_tp_stock, 60)),
    TP_STATUS(build(R.string.header_tp_status, 60)),
    TP_PRODUCT(build(R.string.header_tp_product, 65)),
    TYPE(build(R.string.header_type, 60)),
    CD_CUSTOMER(build(R.string.defheader_cd_customer, 80)),
    /**
     * Only the constants that chain setGravity(Gravity.START) align their text to the start; the
     * others keep the Properties default.
     */
    DS_CUSTOMER(build(R.string.defheader_ds_customer, 150).setGravity(Gravity.START)),
    CD_SUPPLIER(build(R.string.defheader_cd_supplier, 80)),
    DS_SUPPLIER(build(R.string.defheader_ds_supplier, 150).setGravity(Gravity.START)),
    DS_LOCATION(build(R.string.defheader_ds_location, 120).setGravity(Gravity.START)),
    CD_PROD(build(R.string.header_cd_prod, 130).setGravity(Gravity.START)),
    DS_PROD_INFO(build(R.string.header_cd_prod_info, 150).setGravity(Gravity.START)),
    CD_STYLE(build(R.string.common_cd_style, 90).setGravity(Gravity.START)),
    DS_STYLE(build(R.string.common_ds_style, 120).setGravity(Gravity.START)),
    CD_COLOR(build(R.string.common_ds_color, 75)),
    CD_SIZE(build(R.string.common_ds_size, 55)),
    DS_BARCODE(build(R.string.defheader_ds_barcode, 130)),
    CD_RFIDUID(build(R.string.defheader_cd_rfiduid, 260)),
    /**
     * QT and QTY have the same title, width and SUM type, but as two constants they can be two
     * separate columns of one list; the transfer screen uses them for its unsent and sent counts.
     */
    QT(build(R.string.header_qt, 45, Type.SUM)),
    QTY(build(R.string.header_qt, 45, Type.SUM)),
    QT_TARGET(build(R.string.defheader_qt_target, 45, Type.SUM)),
    QT_INSP(build(R.string.header_insp, 60, Type.SUM)),
    QT_STOCK(build(R.string.header_qt_stock, 55, Type.SUM)),
    DS_ERROR(build(R.string.defheader_ds_error, 200)),
    DS_REMARK(build(R.string.header_ds_remark, 250)),
    /**
     * TEMP0 to TEMP2 pass -1 for both the title and the width.
     */
    TEMP0(build(-1, -1, Type.TEMP)),
    TEMP1(build(-1, -1, Type.TEMP)),
    TEMP2(build(-1, -1, Type.TEMP));

    /**
     * Each constant holds one Properties object for the whole process, so every list that uses the
     * constant reads the same object. The field is neither private nor final.
     */
    Properties mProperties;

    DefHeader(Properties properties) {
        // A build call without a Type leaves the header type null, so it is set to NONE here;
        // after that getType() never returns null.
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
        return mProperties.getintValueHandleType();
    }
}
