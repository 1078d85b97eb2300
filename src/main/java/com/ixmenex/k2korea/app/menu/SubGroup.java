/*
 * Arranges menu entries into the groups shown in the navigation menu. Each constant supplies a
 * title string resource, an icon resource and an ordered list of children. The children are either
 * Sub constants, which are screen entries, or DefaultActionSub constants, which are system
 * actions. Menu code reads a group through AbstSubGroup's getSubs, getTitleRes and getIconRes.
 */
package com.ixmenex.k2korea.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.DefaultActionSub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum SubGroup implements AbstSubGroup {
    /* CMN SubGroup */
    CMN_PRODUCT_INSP(R.string.submenu_title_product_insp, R.drawable.ico_product, Sub.CMN_PRODUCT_INSP),
    CMN_PRODUCT_SEARCH(R.string.submenu_title_product_search, R.drawable.sel_menu_prod_search, Sub.CMN_PRODUCT_SEARCH),
    CMN_RFID_ENCODE(R.string.submenu_title_cmn_rfiduid_encode, R.drawable.sel_menu_tag_code, Sub.CMN_RFIDUID_ENCODE),
    CMN_INVENTORY_CONFIRMATION(R.string.sub_menu_title_shp_inventory_confirmation, R.drawable.ico_sell, Sub.CMN_INVENTORY_CONFIRMATION),

    /* Download */
    EX_SHP_DOWNLOAD(R.string.sub_title_download, R.drawable.vector_file_download,  Sub.EX_SHP_DOWNLOAD),
    SHP_DOWNLOAD(R.string.sub_title_download, R.drawable.vector_file_download, Sub.SHP_DOWNLOAD),
    SHP_INQUIRY_STOCK(R.string.sub_title_shp_inquiry_stock, R.drawable.ico_sell, Sub.SHP_INQUIRY_STOCK),
    NEWSHP_INQUIRY_STOCK(R.string.sub_title_shp_inquiry_stock, R.drawable.ico_sell, Sub.NEWSHP_INQUIRY_STOCK),
    NEWSHP_INQUIRY_PRODUCT(R.string.sub_title_shp_inquiry_product, R.drawable.ico_sell, Sub.NEWSHP_INQUIRY_PRODUCT),

    /* Form Settings */
    SHP_SYSTEM(R.string.subgroup_title_shp_system, R.drawable.ico_system,
            DefaultActionSub.CMN_SCANNER_CONNECT,
            DefaultActionSub.CMN_OPTIONS,
            DefaultActionSub.CMN_UploadDb,
            DefaultActionSub.CMN_NOTICE_UPDATE,
            DefaultActionSub.CMN_DELETE_OLD_DATA,
            DefaultActionSub.CMN_PDA_OPERATION_TIME,
            DefaultActionSub.CMN_READER_STATUS_REPORT),
    /**
     * WMS_SYSTEM has the same settings actions as SHP_SYSTEM except CMN_READER_STATUS_REPORT,
     * which is absent here.
     */
    WMS_SYSTEM(R.string.subgroup_title_shp_system, R.drawable.ico_system,
            DefaultActionSub.CMN_SCANNER_CONNECT,
            DefaultActionSub.CMN_OPTIONS,
            DefaultActionSub.CMN_UploadDb,
            DefaultActionSub.CMN_NOTICE_UPDATE,
            DefaultActionSub.CMN_DELETE_OLD_DATA,
            DefaultActionSub.CMN_PDA_OPERATION_TIME),

    /**
     * This group reuses the system settings title string while holding only the delivery check
     * screen.
     */
    WMS_DELIVERY_CHECK(R.string.subgroup_title_shp_system, R.drawable.ico_sell, Sub.WMS_DELIVERY_CHECK),

    /* Info-Regist */
    FACT_INSP(R.string.subgroup_title_data_enter, R.drawable.ico_import, Sub.FACT_PRE_QC_REGIST, Sub.FACT_DELIVERY_INSP, Sub.FACT_DELIVERY_REGIST,  Sub.FACT_DIRECT_DELIVERY_REGISTER, Sub.FACT_SAMPLE_FIXTURES_DELIVERY),
    FACT_COLLECTIVE_CANCEL(R.string.sub_title_fact_collective_cancel, R.drawable.ico_import, Sub.FACT_COLLECTIVE_CANCEL),
    FACT_NEW_ENCODE(R.string.common_encode_new, R.drawable.sel_menu_tag_code, Sub.FACT_RFIDUID_ENCODE),
    QC(R.string.subgroup_title_data_enter, R.drawable.ico_import, Sub.QC_QC_REGIST),
    SHP_INSP(R.string.subgroup_title_data_enter, R.drawable.ico_import, Sub.SHP_ENTER_INSP, Sub.SHP_RETURN_REGIST, Sub.SHP_MOVE_DELI, Sub.SHP_MOVE_ENTER, Sub.SHP_INVENTORY),
    SHP_RT(R.string.header_qt_move, R.drawable.ico_return, Sub.SHOP_RT_DELIVERY, Sub.SHOP_RT_ENTER),
    WMS_INSP(R.string.subgroup_title_wms_inspection, R.drawable.ico_return,  Sub.WMS_ENTER_INSP, Sub.WMS_ENTER_INSP_MULTI, Sub.WMS_DELIVERY_INSP, Sub.WMS_ASSORTDELI_INSP, Sub.WMS_BARCODEPRODUCT_INSP, Sub.WMS_RETURN_INSP, Sub.WMS_PURCHASE_RETURN_INSP, Sub.WMS_OTHERDELI_INSP, Sub.WMS_MOVE, Sub.WMS_RESERVATION_REGIST, Sub.WMS_RESERVATION_CONFIRM),
    WMS_ONLINE(R.string.subgroup_title_wms_online, R.drawable.ico_sell, Sub.WMS_ONLINEENTER_INSP, Sub.WMS_ONLINEENTER_INSP_MULTI, Sub.WMS_ONLINEDELIVERY_INSP),
    WMS_INVENTORY(R.string.sub_title_shp_inventory, R.drawable.sel_menu_stock, Sub.WMS_INVENTORY),
    CS_AS_REGIST(R.string.submenu_title_cs_as_regist, R.drawable.menu_delivery_insp, Sub.CS_AS_REGIST),
    CS_CLAIM_REGIST(R.string.submenu_title_cs_claim_regist, R.drawable.menu_stock, Sub.CS_CLAIM_REGIST), ;

    int titleRes, iconRes;
    /**
     * The constructor replaces this initial empty list, so every group ends up with the list built
     * there.
     */
    List<BaseSub> mChilds = new ArrayList<>();

    /**
     * Arrays.asList gives a fixed-size view backed by the varargs array, and copying it into an
     * ArrayList makes the children resizable and separate from that array. A group declared with
     * no children gets an empty list.
     */
    SubGroup(int titleRes, int iconRes, BaseSub... subs) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        mChilds = new ArrayList<>(Arrays.asList(subs));
    }

    /**
     * Returns the stored list itself, not a copy, so any change a caller makes alters this group
     * for every user of the constant.
     */
    @Override
    public List<BaseSub> getSubs() {
        return mChilds;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }
}
