/*
 * Collects string constants that name database tables plus one business code, and computes
 * nothing. Each value equals its constant's name with any TABLE_ prefix removed. Shop-side table
 * names sit directly on Const. Table and Bussines extend the nested classes of the same names in
 * DefConst, so reads through Const.Table and Const.Bussines find both the inherited names and the
 * factory and QC names added here.
 */
package com.ixmenex.k2korea.utils;

import com.ixmenex.common.utils.DefConst;

public class Const extends DefConst {
	/**
	 * Shop tables live at the top level, not in Table, so callers read them as Const.TABLE_...
	 * rather than through Const.Table.
	 */
	public static final String TABLE_SHOP_SALE_REGIST_MST = "SHOP_SALE_REGIST_MST";
	public static final String TABLE_SHOP_SALE_REGIST_DET = "SHOP_SALE_REGIST_DET";
	public static final String TABLE_SHP_MOVE_ENTER_MST = "SHP_MOVE_ENTER_MST";
	public static final String TABLE_SHP_MOVE_ENTER_DET = "SHP_MOVE_ENTER_DET";
	public static final String TABLE_SHP_MOVE_DELI_MST = "SHP_MOVE_DELI_MST";
	public static final String TABLE_SHP_MOVE_DELI_DET = "SHP_MOVE_DELI_DET";
	public static final String TABLE_SHP_MOVE_DELI_ORDER = "SHP_MOVE_DELI_ORDER";
	public static final String TABLE_SHP_RETURN_MST = "SHP_RETURN_MST";
	public static final String TABLE_SHP_RETURN_DET = "SHP_RETURN_DET";
	public static final String TABLE_SHP_RETURN_ORDER = "SHP_RETURN_ORDER";
	public static final String TABLE_SHP_INVENTORY_MST = "SHP_INVENTORY_MST";
	public static final String TABLE_SHP_INVENTORY_DET = "SHP_INVENTORY_DET";
	public static final String TABLE_SHP_INVENTORY_ORDER = "SHP_INVENTORY_ORDER";
	public static final String TABLE_SHP_ENTER_INSP_MST = "SHP_ENTER_INSP_MST";
	public static final String TABLE_SHP_ENTER_INSP_DET = "SHP_ENTER_INSP_DET";

	/**
	 * This is an inner, non-static class, but its constant is still reachable as
	 * Const.Bussines.FACT_SAMPLE_DELIVERY. Java allows compile-time constants in inner classes.
	 */
	public class Bussines extends DefConst.Bussines {
		public static final String FACT_SAMPLE_DELIVERY = "FACT_SAMPLE_DELIVERY";
	}

	/**
	 * A static nested subclass of DefConst.Table, so public names declared there are also readable
	 * through Const.Table.
	 */
	public static class Table extends DefConst.Table {
		public static final String FACT_PREENTER_BILL = "FACT_PREENTER_BILL";
		public static final String FACT_PRE_QC_MST = "FACT_PRE_QC_MST";
		public static final String FACT_PRE_QC_DET = "FACT_PRE_QC_DET";
		public static final String FACT_SAMPLE_DELIVERY_MST = "FACT_SAMPLE_DELIVERY_MST";
		public static final String FACT_SAMPLE_DELIVERY_DET = "FACT_SAMPLE_DELIVERY_DET";
		public static final String FACT_DELIVERY_MST = "FACT_DELIVERY_MST";
		public static final String FACT_DELIVERY_DET = "FACT_DELIVERY_DET";
		public static final String QC_QC_MST = "QC_QC_MST";
		public static final String QC_QC_DET = "QC_QC_DET";
		public static final String QC_QC_TARGET_DET = "QC_QC_TARGET_DET";
	}
}
