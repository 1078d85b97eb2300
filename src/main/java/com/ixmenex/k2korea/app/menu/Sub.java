/*
 * Defines every leaf entry of the navigation menu as an enum constant that bundles the fragment
 * class to open, a title string resource, an icon resource and, for most scanner-driven screens, a
 * scanner option. Menu code reads a constant through the getters of FormSub and AbstSubGroup.
 * Because each constant also acts as a group that holds only itself, a single screen can be placed
 * in the menu wherever a group is expected. SubGroup refers to these constants to build its
 * multi-entry groups.
 */
package com.ixmenex.k2korea.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.app.menu.MenuState;
import com.ixmenex.common.form.Form_Def_Cmn_BoxSearch;
import com.ixmenex.common.form.Form_Def_Cmn_Download;
import com.ixmenex.common.form.Form_Def_Cmn_ProductInsp;
import com.ixmenex.common.form.Form_Def_Cmn_ProductSearch;
import com.ixmenex.common.form.Form_Def_Cmn_RfiduidEncode;
import com.ixmenex.common.form.Form_Def_Fact_DeliveryInsp_By_Boxnum;
import com.ixmenex.common.form.Form_Def_Shop_Enter_Inspection_Multi;
import com.ixmenex.common.form.Form_Def_Shop_Return_Regist_By_Boxnum;
import com.ixmenex.common.form.Form_Def_Shop_Rt_Delivery;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.k2korea.form.Form_Cmn_Inventory_Confirmation;
import com.ixmenex.k2korea.form.Form_Cs_AsRegist;
import com.ixmenex.k2korea.form.Form_Cs_Claim_Regist;
import com.ixmenex.k2korea.form.Form_Ex_Cmn_Download;
import com.ixmenex.k2korea.form.Form_Fact_Collective_Cancel;
import com.ixmenex.k2korea.form.Form_Fact_Delivery_Regist;
import com.ixmenex.k2korea.form.Form_Fact_Direct_Delivery_Resister;
import com.ixmenex.k2korea.form.Form_Fact_Download;
import com.ixmenex.k2korea.form.Form_Fact_PreQcRegist;
import com.ixmenex.k2korea.form.Form_Fact_SampleFixtures_Delivery;
import com.ixmenex.k2korea.form.Form_New_Shop_Inquiry_Product;
import com.ixmenex.k2korea.form.Form_New_Shop_Inquiry_Stock;
import com.ixmenex.k2korea.form.Form_New_Shop_Invadjust;
import com.ixmenex.k2korea.form.Form_New_Shop_Inventory;
import com.ixmenex.k2korea.form.Form_New_Shop_Rt_Enter;
import com.ixmenex.k2korea.form.Form_New_Shop_Sale_Regist;
import com.ixmenex.k2korea.form.Form_Qc_Download;
import com.ixmenex.k2korea.form.Form_Qc_QcRegist;
import com.ixmenex.k2korea.form.Form_Shop_Enter_Inspection;
import com.ixmenex.k2korea.form.Form_Shp_EnterInsp;
import com.ixmenex.k2korea.form.Form_Shp_Inquiry_Stock;
import com.ixmenex.k2korea.form.Form_Shp_Inventory;
import com.ixmenex.k2korea.form.Form_Shp_MoveDeli;
import com.ixmenex.k2korea.form.Form_Shp_MoveEnter;
import com.ixmenex.k2korea.form.Form_Shp_ReturnRegist;
import com.ixmenex.k2korea.form.Form_Wms_AssortDeliInsp;
import com.ixmenex.k2korea.form.Form_Wms_BarcodeDeliInsp_Multi;
import com.ixmenex.k2korea.form.Form_Wms_DeliveryCheck;
import com.ixmenex.k2korea.form.Form_Wms_DeliveryInsp;
import com.ixmenex.k2korea.form.Form_Wms_EntReturnInsp;
import com.ixmenex.k2korea.form.Form_Wms_EnterInsp;
import com.ixmenex.k2korea.form.Form_Wms_EnterInsp_Multi;
import com.ixmenex.k2korea.form.Form_Wms_Inventory;
import com.ixmenex.k2korea.form.Form_Wms_Move;
import com.ixmenex.k2korea.form.Form_Wms_OnlineDelivery_Inspection;
import com.ixmenex.k2korea.form.Form_Wms_OnlineEnter_Inspection;
import com.ixmenex.k2korea.form.Form_Wms_OnlineEnter_Inspection_Multi;
import com.ixmenex.k2korea.form.Form_Wms_OtherDeliInsp;
import com.ixmenex.k2korea.form.Form_Wms_Reservation_Confirm;
import com.ixmenex.k2korea.form.Form_Wms_Reservation_Regist;
import com.ixmenex.k2korea.form.Form_Wms_ReturnInsp;
import com.ixmenex.k2korea.scanner.FormScannerOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing both FormSub and AbstSubGroup lets one constant act as a leaf entry and as a
 * one-item group; getSubs below supplies the group view.
 */
public enum Sub implements FormSub, AbstSubGroup {
    /* Complete Document Setup For Each Sub Menus Appeared In NavigationView */

    /* 다운로드용 Sub Group */
    FACT_DOWNLOAD(Form_Fact_Download.class, R.string.submenu_title_download, R.drawable.sel_menu_down),
    /**
     * EX_SHP_DOWNLOAD and SHP_DOWNLOAD share the same title and icon but open different form
     * classes, so only the constant chosen by the caller tells them apart on screen.
     */
    EX_SHP_DOWNLOAD(Form_Ex_Cmn_Download.class, R.string.sub_title_download, R.drawable.sel_menu_down),
    SHP_DOWNLOAD(Form_Def_Cmn_Download.class, R.string.sub_title_download, R.drawable.sel_menu_down),

    /* 공통용 Sub Group */
    CMN_PRODUCT_INSP(Form_Def_Cmn_ProductInsp.class, R.string.submenu_title_product_insp,R.drawable.sel_menu_prod, FormScannerOption.CMN_PRODUCT_INSP),
    CMN_PRODUCT_SEARCH(Form_Def_Cmn_ProductSearch.class, R.string.submenu_title_product_search,R.drawable.sel_menu_prod_search, FormScannerOption.CMN_PRODUCT_SEARCH),
    CMN_BOX_SEARCH(Form_Def_Cmn_BoxSearch.class, R.string.submenu_title_box_search,R.drawable.sel_menu_prod_search, FormScannerOption.CMN_BOX_SEARCH),
    /**
     * CMN_RFIDUID_ENCODE and FACT_RFIDUID_ENCODE further down open the same form class under
     * different titles, and neither passes a scanner option.
     */
    CMN_RFIDUID_ENCODE(Form_Def_Cmn_RfiduidEncode.class, R.string.submenu_title_cmn_rfiduid_encode, R.drawable.sel_menu_tag_code),
    CMN_INVENTORY_CONFIRMATION(Form_Cmn_Inventory_Confirmation.class, R.string.sub_menu_title_shp_inventory_confirmation, R.drawable.sel_menu_stock, FormScannerOption.SHOP_INVENTORY_CONFIRMATION),

    /* 구전용 Sub Group */
    SHP_INQUIRY_STOCK(Form_Shp_Inquiry_Stock.class, R.string.sub_title_shp_inquiry_stock, R.drawable.sel_menu_bujok),
    SHP_ENTER_INSP(Form_Shp_EnterInsp.class, R.string.sub_title_shp_enter_insp, R.drawable.menu_delivery_insp),
    SHP_MOVE_ENTER(Form_Shp_MoveEnter.class, R.string.sub_title_shp_move_enter, R.drawable.sel_menu_rt_in),
    SHP_MOVE_DELI(Form_Shp_MoveDeli.class, R.string.sub_title_shp_move_delivery, R.drawable.sel_menu_rt_out),
    SHP_INVENTORY(Form_Shp_Inventory.class, R.string.sub_title_shp_inventory, R.drawable.sel_menu_stock),
    SHP_RETURN_REGIST(Form_Shp_ReturnRegist.class, R.string.sub_title_shp_return_regist, R.drawable.sel_menu_return),
    /**
     * These three shop entries share the same return icon; only title, form class and scanner
     * option differ.
     */
    SHOP_ENTER_INSPECTION(Form_Shop_Enter_Inspection.class, R.string.submenu_title_shop_enter_inspection,R.drawable.sel_menu_return, FormScannerOption.SHOP_ENTER_INSPECTION),
    SHOP_ENTER_INSPECTION_MULTI(Form_Def_Shop_Enter_Inspection_Multi.class, R.string.submenu_title_shop_enter_inspection_multi,R.drawable.sel_menu_return, FormScannerOption.SHOP_ENTER_INSPECTION_MULTI),
    SHOP_RETURN_REGIST(Form_Def_Shop_Return_Regist_By_Boxnum.class, R.string.submenu_title_shop_return_regist, R.drawable.sel_menu_return, FormScannerOption.SHOP_RETURN_REGIST),
    SHOP_RT_DELIVERY(Form_Def_Shop_Rt_Delivery.class, R.string.submenu_title_shop_rt_delivery,R.drawable.sel_menu_rt_out, FormScannerOption.SHOP_RT_DELIVERY),
    SHOP_RT_ENTER(Form_New_Shop_Rt_Enter.class, R.string.submenu_title_shp_rt_enter,R.drawable.sel_menu_rt_in, FormScannerOption.SHOP_RT_ENTER),

    /* 판매 사원용 과*/
    NEWSHP_INQUIRY_STOCK(Form_New_Shop_Inquiry_Stock.class, R.string.sub_title_shp_inquiry_stock, R.drawable.sel_menu_bujok),
    NEWSHP_INQUIRY_PRODUCT(Form_New_Shop_Inquiry_Product.class, R.string.sub_title_shp_inquiry_product, R.drawable.sel_menu_bujok),
    NEWSHP_INVENTORY(Form_New_Shop_Inventory.class, R.string.sub_title_shp_inventory, R.drawable.sel_menu_stock, FormScannerOption.SHOP_INVENTORY_REGIST),
    NEWSHP_SALE_REGIST(Form_New_Shop_Sale_Regist.class, R.string.sub_title_shp_sale_regist, R.drawable.menu_delivery_insp, FormScannerOption.SHOP_SALE_REGIST),
    NEWSHP_INVADJUST(Form_New_Shop_Invadjust.class, R.string.sub_title_shp_invadjust, R.drawable.sel_menu_stock, FormScannerOption.SHOP_INVADJUST_REGIST),

    /* 공장용 과 */
    FACT_PRE_QC_REGIST(Form_Fact_PreQcRegist.class, R.string.submenu_title_fact_pre_qc_regist, R.drawable.menu_delivery_insp, FormScannerOption.FACT_PRE_QC_REGIST),
    FACT_DELIVERY_INSP(Form_Def_Fact_DeliveryInsp_By_Boxnum.class, R.string.submenu_title_fact_delivery_insp, R.drawable.menu_delivery_insp, FormScannerOption.FACT_DELIVERY_INSP),
    FACT_DELIVERY_REGIST(Form_Fact_Delivery_Regist.class, R.string.sub_title_fact_delivery_regist, R.drawable.menu_delivery_insp, FormScannerOption.FACT_DELIVERY_REGIST),
    FACT_DIRECT_DELIVERY_REGISTER(Form_Fact_Direct_Delivery_Resister.class, R.string.submenu_title_fact_direct_delivery_register, R.drawable.menu_delivery_insp, FormScannerOption.FACT_DIRECT_DELIVERY_REGISTER),
    FACT_COLLECTIVE_CANCEL(Form_Fact_Collective_Cancel.class, R.string.sub_title_fact_collective_cancel, R.drawable.sel_menu_return),
    FACT_RFIDUID_ENCODE(Form_Def_Cmn_RfiduidEncode.class, R.string.common_rfid_re_encoding, R.drawable.sel_menu_tag_code),
    FACT_SAMPLE_FIXTURES_DELIVERY(Form_Fact_SampleFixtures_Delivery.class, R.string.sub_title_fact_sample_fixtures_delivery, R.drawable.sel_menu_stock, FormScannerOption.FACT_SAMPLE_FIXTURES_DELIVERY),

    /* QC */
    QC_DOWNLOAD(Form_Qc_Download.class, R.string.sub_title_download, R.drawable.sel_menu_down),
    QC_QC_REGIST(Form_Qc_QcRegist.class, R.string.submenu_title_qc_qc_regist, R.drawable.menu_delivery_insp, FormScannerOption.QC_QC_REGIST),

    /*CS */
    CS_AS_REGIST(Form_Cs_AsRegist.class, R.string.submenu_title_cs_as_regist, R.drawable.menu_delivery_insp, FormScannerOption.CS_AS_REGIST),
    CS_CLAIM_REGIST(Form_Cs_Claim_Regist.class, R.string.submenu_title_cs_claim_regist, R.drawable.menu_stock, FormScannerOption.CS_CLAIM_REGIST),

    /* 창고용 */
    WMS_INVENTORY(Form_Wms_Inventory.class, R.string.sub_title_shp_inventory, R.drawable.sel_menu_stock, FormScannerOption.WMS_INVENTORY),
    WMS_ENTER_INSP(Form_Wms_EnterInsp.class, R.string.sub_title_wms_enter_insp, R.drawable.menu_delivery_insp, FormScannerOption.WMS_ENTER_INSP),
    WMS_ENTER_INSP_MULTI(Form_Wms_EnterInsp_Multi.class, R.string.sub_title_wms_enter_insp_multi, R.drawable.menu_delivery_insp, FormScannerOption.WMS_ENTER_INSP_MULTI),
    WMS_DELIVERY_INSP(Form_Wms_DeliveryInsp.class, R.string.sub_title_wms_deli_insp, R.drawable.menu_delivery_insp, FormScannerOption.WMS_DELIVERY_INSP),
    WMS_RETURN_INSP(Form_Wms_ReturnInsp.class, R.string.submenu_title_inspection_return, R.drawable.sel_menu_return, FormScannerOption.WMS_RETURN_INSP),
    WMS_PURCHASE_RETURN_INSP(Form_Wms_EntReturnInsp.class, R.string.submenu_title_purchase_inspection_return, R.drawable.sel_menu_return, FormScannerOption.WMS_PURCHASE_RETURN_INSP),
    WMS_OTHERDELI_INSP(Form_Wms_OtherDeliInsp.class, R.string.submenu_title_otherdeli_inspection, R.drawable.sel_menu_return, FormScannerOption.WMS_OTHERDELI_INSP),
    WMS_MOVE(Form_Wms_Move.class, R.string.submenu_title_center_move, R.drawable.sel_menu_return, FormScannerOption.WMS_MOVE),
    WMS_ASSORTDELI_INSP(Form_Wms_AssortDeliInsp.class, R.string.submenu_title_assortdeli_inspection, R.drawable.menu_delivery_insp, FormScannerOption.WMS_ASSORTDELI_INSP),
    WMS_BARCODEPRODUCT_INSP(Form_Wms_BarcodeDeliInsp_Multi.class, R.string.sub_title_wms_barcodeDeliInsp_multi, R.drawable.menu_delivery_insp, FormScannerOption.WMS_BARCODEDELI_INSP_MULTI),
    WMS_RESERVATION_REGIST(Form_Wms_Reservation_Regist.class, R.string.sub_title_wms_reservation_regist, R.drawable.menu_delivery_insp, FormScannerOption.WMS_RESERVATION_REGIST),
    /**
     * WMS_RESERVATION_CONFIRM and WMS_DELIVERY_CHECK take the three-argument constructor, so
     * getOption returns null for them.
     */
    WMS_RESERVATION_CONFIRM(Form_Wms_Reservation_Confirm.class, R.string.sub_title_wms_reservation_confirm, R.drawable.menu_delivery_insp),
    WMS_DELIVERY_CHECK(Form_Wms_DeliveryCheck.class, R.string.sub_title_wms_delivery_check, R.drawable.menu_delivery_insp),
    WMS_ONLINEENTER_INSP(Form_Wms_OnlineEnter_Inspection.class, R.string.sub_title_wms_online_enter_inspection, R.drawable.menu_delivery_insp, FormScannerOption.WMS_ONLINE_ENTER_INSP),
    WMS_ONLINEENTER_INSP_MULTI(Form_Wms_OnlineEnter_Inspection_Multi.class, R.string.sub_title_wms_online_enter_inspection_multi, R.drawable.menu_delivery_insp, FormScannerOption.WMS_ONLINE_ENTER_INSP_MULTI),
    /**
     * The semicolon closes the constant list; constant order is the order values() returns.
     */
    WMS_ONLINEDELIVERY_INSP(Form_Wms_OnlineDelivery_Inspection.class, R.string.sub_title_wms_online_delivery_inspection, R.drawable.menu_delivery_insp, FormScannerOption.WMS_ONLINE_DELIVERY_INSP);

    /**
     * These fields are non-final and package-private, so code in this package can reassign them.
     * Since each enum constant is a single shared instance, such a change is seen everywhere that
     * constant is used.
     */
    Class<? extends AbstSubMenuFragment> mFormCls;
    int mTitleRes;
    int mIconRes = R.drawable.sel_menu_down;
    AbstFormScannerOption mOption;
    MenuState state;
    String mCd_submenu;


    /**
     * The parameter mOption has the same name as the field, which is why the assignment needs
     * this. to reach the field.
     */
    Sub(Class<? extends AbstSubMenuFragment> formCls, int titleRes, int iconRes, AbstFormScannerOption mOption) {
            this.mFormCls = formCls;
            this.mTitleRes = titleRes;
            this.mIconRes = iconRes;
            this.mOption = mOption;
    }

    /**
     * The scanner option is not set here, so mOption keeps its default null for every constant
     * built through this constructor.
     */
    Sub(Class<? extends AbstSubMenuFragment> formCls, int titleRes, int mIconRes) {
        this.mFormCls = formCls;
        this.mTitleRes = titleRes;
        this.mIconRes = mIconRes;
    }

    /**
     * Returns the raw Class so callers can create the fragment for this entry; the declared bound
     * guarantees it extends AbstSubMenuFragment.
     */
    @Override
    public Class getFragmentClass() {
        return mFormCls;
    }

    /**
     * Builds a fresh one-element list on every call, using an anonymous ArrayList subclass whose
     * initializer adds Sub.this, the constant itself. Callers may change the returned list without
     * affecting the enum or later calls. For example, SHP_INVENTORY.getSubs() yields a list
     * containing only SHP_INVENTORY.
     */
    @Override
    public List<BaseSub> getSubs() {
        return new ArrayList<BaseSub>() {{
            add(Sub.this);
        }};
    }

    @Override
    public int getTitleRes() {
        return mTitleRes;
    }

    @Override
    public int getIconRes() {
        return mIconRes;
    }

    @Override
    public AbstFormScannerOption getOption() {
        return mOption;
    }


    /**
     * Returns mCd_submenu exactly as it is currently stored on this constant.
     */
    @Override
    public String getSubmenu() {
        return mCd_submenu;
    }

    /**
     * Returns the state field of this shared constant as it currently stands.
     */
    @Override
    public MenuState state() {
        return state;
    }
}
