/*
 * Declares stock queries and shop transmit calls made through the USUNG_EX client. The five
 * common/trans calls share one shape. A list of bills carrying per-item barcode quantities goes
 * up, and a list of bills with per-item apply results comes back.
 */
package com.ixmenex.k2korea.webservice;

import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Scs;
import com.ixmenex.k2korea.webservice.model.Info_Barcode_Qty;
import com.ixmenex.k2korea.webservice.model.Info_Sub_Product;
import com.ixmenex.k2korea.webservice.model.Un_Sale;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

@SuppressWarnings("unused")
public interface UsungExService {
	/**
	 * Single stock lookup: TP_GUBUN goes in the path and the Scs in the body.
	 */
	@POST("common/Stock/{TP_GUBUN}")
	Call<Un_Sale> common_getStock(@Path("TP_GUBUN") String gubun, @Body Scs bill);

	/**
	 * Batch lookup used by UsCommon.getStock. Each reply row is an Scs with an Info_Qty, matched
	 * back to products by style, color and size.
	 */
	@POST("common/Stocks")
	Call<List<Scs<Info_Qty>>> common_getStocks(@Body List<Scs> bill);

	@POST("common/trans/return")
	Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> shop_trans_return(@Body List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> apply);


	@POST("common/trans/enterInsp")
	Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> shop_trans_enterInsp(@Body List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> apply);


	@POST("common/trans/inventory")
	Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> shop_trans_inventory(@Body List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> apply);


	@POST("common/trans/moveDeli")
	Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> shop_trans_moveDeli(@Body List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> apply);


	@POST("common/trans/moveEnter")
	Call<List<Bill<Info_TransProducts<Scs<Info_Apply>>>>> shop_trans_moveEnter(@Body List<Bill<Info_Sub_Product<Scs<Info_Barcode_Qty>>>> apply);
}
