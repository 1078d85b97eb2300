/*
 * Defines the app's top-level menus, each pairing a title string resource with an ordered list of
 * sub-groups and an ordered quick-menu list. Each constant passes two array literals to the
 * constructor, which copies them into its own ArrayLists. The getters hand out those same lists,
 * so the enum constants hold this menu state for the whole app.
 */
package com.ixmenex.k2korea.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.DefSub;
import com.ixmenex.common.app.menu.DefaultActionSub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum Main implements AbstMain {

	/**
	 * Though deprecated, EX_SHOP is still a constant: it appears in values() and holds ordinal 0,
	 * so removing it would shift the ordinals of every later constant.
	 */
	@Deprecated
	EX_SHOP(R.string.menu_main,
			new AbstSubGroup[] {
					SubGroup.EX_SHP_DOWNLOAD, SubGroup.SHP_INQUIRY_STOCK,
					SubGroup.SHP_INSP, DefSub.CMN_DATA_TRANS, SubGroup.SHP_SYSTEM},
			
			new BaseSub[] {
					Sub.EX_SHP_DOWNLOAD, Sub.SHP_ENTER_INSP, Sub.SHP_RETURN_REGIST,
					Sub.SHP_MOVE_DELI, Sub.SHP_MOVE_ENTER, Sub.SHP_INVENTORY,
					DefSub.CMN_DATA_TRANS, Sub.SHP_INQUIRY_STOCK, DefaultActionSub.CMN_OPTIONS,
					DefaultActionSub.CMN_SCANNER_CONNECT}
			),
	/**
	 * SHOP has 9 groups and 12 quick-menu entries. DefSub.CMN_DOWNLOAD heads both arrays, so one
	 * value can serve as a group and as a quick item. The trailing comma after the last quick
	 * entry is legal and adds no element.
	 */
	SHOP(R.string.menu_shop,
			new AbstSubGroup[] {
					DefSub.CMN_DOWNLOAD,
					SubGroup.NEWSHP_INQUIRY_STOCK,
					SubGroup.NEWSHP_INQUIRY_PRODUCT,
					SubGroup.CMN_INVENTORY_CONFIRMATION,
					SubGroup.SHP_RT,
					DefSub.CMN_DATA_TRANS,
					SubGroup.CMN_PRODUCT_INSP,
					SubGroup.CMN_PRODUCT_SEARCH,
					SubGroup.SHP_SYSTEM},

			new BaseSub[] {
					DefSub.CMN_DOWNLOAD,
					Sub.SHOP_ENTER_INSPECTION_MULTI,
					Sub.SHOP_ENTER_INSPECTION,
					Sub.SHOP_RT_DELIVERY,
					Sub.SHOP_RT_ENTER,
					Sub.SHOP_RETURN_REGIST,
					Sub.NEWSHP_SALE_REGIST,
					Sub.NEWSHP_INVENTORY,
					Sub.NEWSHP_INQUIRY_STOCK,
					Sub.NEWSHP_INQUIRY_PRODUCT,
					DefSub.CMN_DATA_TRANS,
					Sub.CMN_PRODUCT_SEARCH,
					}
			
			),
	/**
	 * SHOP_DEPART reuses R.string.menu_shop, so getTitleRes alone cannot tell it apart from SHOP.
	 */
	SHOP_DEPART(R.string.menu_shop,
			new AbstSubGroup[] {
					DefSub.CMN_DOWNLOAD,
					DefSub.CMN_DATA_TRANS,
					SubGroup.CMN_PRODUCT_INSP,
					SubGroup.CMN_PRODUCT_SEARCH,
					SubGroup.SHP_SYSTEM},

			new BaseSub[] {
					DefSub.CMN_DOWNLOAD,
					Sub.NEWSHP_INVADJUST,
					DefSub.CMN_DATA_TRANS,
					Sub.SHOP_RT_DELIVERY,
					Sub.SHOP_RT_ENTER,
					Sub.SHOP_RETURN_REGIST,
					Sub.CMN_PRODUCT_INSP,
					Sub.CMN_PRODUCT_SEARCH,
					DefaultActionSub.CMN_SCANNER_CONNECT,
					DefaultActionSub.CMN_OPTIONS}
				
			),

	/**
	 * Sub.FACT_DOWNLOAD sits in the group array, so Sub values are accepted as AbstSubGroup as
	 * well as BaseSub.
	 */
	FACTORY(R.string.menu_factory,
			new AbstSubGroup[] {
					Sub.FACT_DOWNLOAD,
					DefSub.CMN_DATA_TRANS,
					SubGroup.FACT_INSP,			//QC검수
					SubGroup.FACT_COLLECTIVE_CANCEL, //일괄해제
					SubGroup.CMN_PRODUCT_INSP,
					SubGroup.SHP_SYSTEM},

			new BaseSub[] {
					Sub.FACT_DOWNLOAD,
					Sub.FACT_PRE_QC_REGIST,				//QC검수저장
					Sub.FACT_DELIVERY_INSP,				//선출고검수
					Sub.FACT_DELIVERY_REGIST,			//선출고등록
					Sub.FACT_COLLECTIVE_CANCEL,			//일괄해제
					Sub.FACT_SAMPLE_FIXTURES_DELIVERY,	//금형샘플치공구출고등록
					DefSub.CMN_DATA_TRANS,
					Sub.CMN_PRODUCT_INSP,
					Sub.CMN_PRODUCT_SEARCH,
					Sub.CMN_BOX_SEARCH,
					Sub.FACT_RFIDUID_ENCODE,
					DefaultActionSub.CMN_SCANNER_CONNECT, DefaultActionSub.CMN_OPTIONS}

	),
	/**
	 * FACTORY_S repeats FACTORY's title and both arrays entry for entry, yet its constructor call
	 * builds its own lists, so its lists are separate objects from FACTORY's.
	 */
	FACTORY_S(R.string.menu_factory,
			new AbstSubGroup[] {
					Sub.FACT_DOWNLOAD,
					DefSub.CMN_DATA_TRANS,
					SubGroup.FACT_INSP,			//QC검수
					SubGroup.FACT_COLLECTIVE_CANCEL, //일괄해제
					SubGroup.CMN_PRODUCT_INSP,
					SubGroup.SHP_SYSTEM},

			new BaseSub[] {
					Sub.FACT_DOWNLOAD,
					Sub.FACT_PRE_QC_REGIST,				//QC검수저장
					Sub.FACT_DELIVERY_INSP,				//선출고검수
					Sub.FACT_DELIVERY_REGIST,			//선출고등록
					Sub.FACT_COLLECTIVE_CANCEL,			//일괄해제
					Sub.FACT_SAMPLE_FIXTURES_DELIVERY,	//금형샘플치공구출고등록
					DefSub.CMN_DATA_TRANS,
					Sub.CMN_PRODUCT_INSP,
					Sub.CMN_PRODUCT_SEARCH,
					Sub.CMN_BOX_SEARCH,
					Sub.FACT_RFIDUID_ENCODE,
					DefaultActionSub.CMN_SCANNER_CONNECT, DefaultActionSub.CMN_OPTIONS}

	),
	QC(R.string.menu_qc,
			new AbstSubGroup[] {
					Sub.QC_DOWNLOAD,
					DefSub.CMN_DATA_TRANS,
					SubGroup.QC,
					SubGroup.CMN_PRODUCT_INSP,
					SubGroup.SHP_SYSTEM
			},
			new BaseSub[] {
					Sub.QC_DOWNLOAD,
					Sub.QC_QC_REGIST,
					DefSub.CMN_DATA_TRANS,
					Sub.CMN_PRODUCT_INSP,
					Sub.CMN_PRODUCT_SEARCH,
					DefaultActionSub.CMN_SCANNER_CONNECT,
					DefaultActionSub.CMN_OPTIONS
			}

	),
	CS(R.string.menu_cs,
			new AbstSubGroup[] {
					DefSub.CMN_DOWNLOAD,
					DefSub.CMN_DATA_TRANS,
					SubGroup.CS_AS_REGIST,
					SubGroup.CS_CLAIM_REGIST,
					SubGroup.CMN_PRODUCT_INSP,
					SubGroup.CMN_PRODUCT_SEARCH,
					SubGroup.SHP_SYSTEM},

			new BaseSub[] {
					DefSub.CMN_DOWNLOAD,
					Sub.CS_AS_REGIST,
					Sub.CS_CLAIM_REGIST,
					Sub.CMN_PRODUCT_INSP,
					Sub.CMN_PRODUCT_SEARCH,
					Sub.CMN_RFIDUID_ENCODE,
					DefaultActionSub.CMN_SCANNER_CONNECT, DefaultActionSub.CMN_OPTIONS}

			),
	LABEL(R.string.menu_label,
			new AbstSubGroup[] {
					DefSub.CMN_DOWNLOAD,
					SubGroup.CMN_PRODUCT_INSP,
					DefSub.CMN_PRODUCT_SEARCH,
					SubGroup.SHP_SYSTEM},

			new BaseSub[] {
					DefSub.CMN_DOWNLOAD,
					Sub.CMN_PRODUCT_INSP,
					Sub.CMN_PRODUCT_SEARCH,
					DefaultActionSub.CMN_SCANNER_CONNECT, DefaultActionSub.CMN_OPTIONS}

			),
	WMS(R.string.menu_wms,
			new AbstSubGroup[] {
					DefSub.CMN_DOWNLOAD,
					DefSub.CMN_DATA_TRANS,
					SubGroup.CMN_PRODUCT_INSP,
					SubGroup.CMN_PRODUCT_SEARCH,
					SubGroup.WMS_INSP,
					SubGroup.WMS_ONLINE,
					SubGroup.WMS_INVENTORY,
					SubGroup.CMN_INVENTORY_CONFIRMATION,
					SubGroup.CMN_RFID_ENCODE,
					SubGroup.WMS_DELIVERY_CHECK,
					SubGroup.WMS_SYSTEM},

			new BaseSub[] {
					DefSub.CMN_DOWNLOAD,
					Sub.WMS_ENTER_INSP_MULTI,	//MASTERLABEL보유단가혼용
					Sub.WMS_ENTER_INSP,
					Sub.WMS_DELIVERY_INSP,          //출고검수
					Sub.WMS_ASSORTDELI_INSP,        //혼합출고검수
					Sub.WMS_RETURN_INSP,        //반품입고검수
					Sub.WMS_OTHERDELI_INSP,     //이동출고검수
					Sub.WMS_INVENTORY,								//재고조사입력
					Sub.WMS_PURCHASE_RETURN_INSP,
					Sub.CMN_RFIDUID_ENCODE,
					DefSub.CMN_DATA_TRANS,
					Sub.CMN_PRODUCT_INSP,
					DefaultActionSub.CMN_SCANNER_CONNECT,
					
					DefaultActionSub.CMN_OPTIONS}
			
			),
	/**
	 * KILL_TAG takes its title from a submenu string resource and is the only menu whose quick
	 * list includes DefaultActionSub.CMN_KILL_TAG.
	 */
	KILL_TAG(R.string.submenu_title_cmn_kill_tag,
			new AbstSubGroup[] {
					DefSub.CMN_DOWNLOAD,
					SubGroup.CMN_PRODUCT_INSP,
					SubGroup.WMS_SYSTEM},
					
			new BaseSub[] {DefSub.CMN_DOWNLOAD, Sub.CMN_PRODUCT_INSP, Sub.CMN_PRODUCT_SEARCH,
							DefaultActionSub.CMN_KILL_TAG,
							DefaultActionSub.CMN_SCANNER_CONNECT, DefaultActionSub.CMN_OPTIONS} ),
	/**
	 * This semicolon ends the constant list and must stay before the fields and methods below.
	 */
	;
	
	/**
	 * The fields are package-private and not final, so any class in this package can replace them
	 * after construction.
	 */
	int titleRes;
	ArrayList<AbstSubGroup> mAryGroup;
	ArrayList<BaseSub> mAryQuickMenu;
	
	/**
	 * Enum constructors run once per constant when the enum class initialises, so each menu's
	 * lists are built exactly once.
	 */
	private Main(int titleRes, AbstSubGroup[] group, BaseSub[] subs) {
		this.titleRes = titleRes;
		// Arrays.asList only wraps the array in a fixed-size view, so copying it into a new
		// ArrayList gives a list that can grow or shrink while keeping the literal's order.
		mAryGroup = new ArrayList<AbstSubGroup>(Arrays.asList(group));
		mAryQuickMenu = new ArrayList<BaseSub>(Arrays.asList(subs));
	}
	
	@Override
	public int getTitleRes() {
		return titleRes;
	}
	
	@Override
	public List<AbstSubGroup> getGroups() {
		// Returns the stored list itself rather than a copy, so a change made through it is seen
		// by every later caller of this constant.
		return mAryGroup;
	}
	
	@Override
	public List<BaseSub> getQuickMenus() {
		// Like getGroups, this returns the live list, so a caller that edits it alters this
		// constant's quick menu for the rest of the process.
		return mAryQuickMenu;
	}
	
}
