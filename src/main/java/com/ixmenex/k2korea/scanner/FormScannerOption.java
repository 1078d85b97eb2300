/*
 * Enumerates the scanner option screens, each carrying the string resource used as its title.
 */
package com.ixmenex.k2korea.scanner;

import com.ixmenex.R;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;

public enum FormScannerOption implements AbstFormScannerOption {
    CMN_PRODUCT_INSP(R.string.scanner_option_title_product_insp),
    /**
     * Shares its title resource with WMS_ENTER_INSP_MULTI, so the two show the same title.
     */
    CMN_PRODUCT_INSP_MULTI(R.string.sub_title_wms_enter_insp_multi),
    CMN_PRODUCT_SEARCH(R.string.scanner_option_title_product_search),
    CMN_BOX_SEARCH(R.string.submenu_title_box_search),
    FACT_PRE_QC_REGIST(R.string.submenu_title_fact_pre_qc_regist),
    QC_QC_REGIST(R.string.submenu_title_qc_qc_regist),

    CS_AS_REGIST(R.string.submenu_title_cs_as_regist),
    CS_CLAIM_REGIST(R.string.submenu_title_cs_claim_regist),

    FACT_DELIVERY_INSP(R.string.submenu_title_fact_delivery_insp),
    FACT_DIRECT_DELIVERY_REGISTER(R.string.submenu_title_fact_direct_delivery_register),
    FACT_DELIVERY_REGIST(R.string.sub_title_fact_delivery_regist),
    FACT_SAMPLE_FIXTURES_DELIVERY(R.string.sub_title_fact_sample_fixtures_delivery),

    SHOP_ENTER_INSPECTION(R.string.submenu_title_shop_enter_inspection),
    SHOP_ENTER_INSPECTION_MULTI(R.string.submenu_title_shop_enter_inspection_multi),
    SHOP_RETURN_REGIST(R.string.submenu_title_shop_return_regist),
    SHOP_RT_DELIVERY(R.string.submenu_title_shop_rt_delivery),
    SHOP_RT_ENTER(R.string.submenu_title_shp_rt_enter),
    SHOP_SALE_REGIST(R.string.sub_title_shp_sale_regist),

    SHOP_INVENTORY_REGIST(R.string.sub_title_shp_inventory),    //재고관리
    SHOP_INVADJUST_REGIST(R.string.sub_title_shp_invadjust),    // 재고적정화
    SHOP_INVENTORY_CONFIRMATION(R.string.sub_menu_title_shp_inventory_confirmation),

    /**
     * Uses the same title resource as SHOP_INVENTORY_REGIST, so titles do not identify a constant
     * uniquely.
     */
    WMS_INVENTORY(R.string.sub_title_shp_inventory),
    WMS_ENTER_INSP(R.string.sub_title_wms_enter_insp),
    WMS_ENTER_INSP_MULTI(R.string.sub_title_wms_enter_insp_multi),
    WMS_DELIVERY_INSP(R.string.sub_title_wms_deli_insp),
    WMS_RETURN_INSP(R.string.submenu_title_inspection_return), //복귀입검
    WMS_PURCHASE_RETURN_INSP(R.string.submenu_title_purchase_inspection_return), //매입반품입검
    WMS_OTHERDELI_INSP(R.string.submenu_title_otherdeli_inspection), // 타센터출고입검
    WMS_ASSORTDELI_INSP(R.string.submenu_title_assortdeli_inspection) ,// 분류/출고검수
    WMS_MOVE(R.string.submenu_title_center_move), //센터대이동
    WMS_BARCODEDELI_INSP_MULTI(R.string.sub_title_wms_barcodeDeliInsp_multi),
    WMS_RESERVATION_REGIST(R.string.sub_title_wms_reservation_regist),
    WMS_ONLINE_ENTER_INSP(R.string.sub_title_wms_online_enter_inspection),
    WMS_ONLINE_ENTER_INSP_MULTI(R.string.sub_title_wms_online_enter_inspection_multi),
    /**
     * The semicolon closes the constant list; a new constant goes before it and must pass a title
     * resource id.
     */
    WMS_ONLINE_DELIVERY_INSP(R.string.sub_title_wms_online_delivery_inspection)      ;

    public int titleRes;

    /**
     * Each constant's resource id is stored once here and is read back through titleRes().
     */
    FormScannerOption(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public int titleRes() {
        return titleRes;
    }
}
