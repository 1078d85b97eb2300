/*
 * Extends the shared settings holder with a shop-type value that is looked up per customer and
 * reset together with the inherited settings.
 */
package com.ixmenex.k2korea.utils;

import com.google.gson.JsonObject;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.k2korea.webservice.Rest;

public class Setting extends DefSetting {
	public static String TP_SHOPTYPE;

	public static void clear() {
		DefSetting.clear();
		TP_SHOPTYPE = null;
		YN_RFID_BRAND = false;
	}

	public static void setShopType() {
		// Only customer types "5" and "6" trigger the shop lookup. For any other type TP_SHOPTYPE
		// keeps its current value, which is null after clear().
		if ("5".equals(TP_CUSTOMER) || "6".equals(TP_CUSTOMER)) {
			JsonObject jo = DefStaticQueryService.CMN.getShop(CD_CUSTOMER).execute();
			if (jo != null)
				TP_SHOPTYPE = Rest.getString(jo, "TP_SHOPTYPE");
		}
	}
}
