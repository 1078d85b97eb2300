/*
 * Declares factory-side calls for style search, delivery inspection bills, delivery registration,
 * pre-QC and sample fixtures. Most groups follow the same cycle. Bills are listed for a
 * DT_FROM/DT_TO path range, then transmitted as a list, and checked or deleted as lists. Replies
 * carry Info_Apply results or transmitted products per bill.
 */
package com.ixmenex.k2korea.webservice;

import com.google.gson.JsonArray;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Products;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.k2korea.webservice.model.DeliveryRegist_Bill;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UsungFactService {

	/**
	 * All four filters travel as query parameters, and Retrofit leaves out any that is null.
	 */
	@GET("fact/download/searchStyle")
	Call<JsonArray> getSearchStyle(@Query("CD_YEAR") String year, @Query("CD_SEASON") String season, @Query("DS_SEARCH") String search, @Query("CD_BRAND") String brand);

	/**
	 * The bill code goes in the path. Bills come back with Info_Qty items, the same type
	 * postCancelBills sends.
	 */
	@GET("fact/deliveryInsp/getBill/{CD_BILL}")
	Call<Bill<Info_Qty>> getBill(@Path("CD_BILL") String billCode);

	@POST("fact/deliveryInsp/cancelBills")
	Call<UsList<Bill<Info_Apply>>> postCancelBills(@Body List<Bill<Info_Qty>> bills);

	/**
	 * Listing and upload use the raw DeliveryRegist_Bill type, while the reply of trans is typed
	 * with Info_Apply.
	 */
	@GET("fact/deliveryRegist/billList/{DT_FROM}/{DT_TO}")
	Call<List<DeliveryRegist_Bill>> deli_regist_getBillList(@Path("DT_FROM") String from, @Path("DT_TO") String to);

	@POST("fact/deliveryRegist/trans")
	Call<List<DeliveryRegist_Bill<Info_Apply>>> deli_regist_postTrans(@Body List<DeliveryRegist_Bill> bills);

	@POST("fact/deliveryRegist/deleteBillList")
	Call<List<Bill<Info_Apply>>> deli_regist_postDeleteBillList(@Body List<Bill> bills);

	/**
	 * transCheck sends bills and gets bills back, with no item type on either side.
	 */
	@POST("fact/deliveryRegist/transCheck")
	Call<List<Bill>> deli_regist_transCheck(@Body List<Bill> bills);

	@GET("fact/preQc/billList/{DT_FROM}/{DT_TO}")
	Call<List<Bill<Info_DsStyleQty>>> preQc_getBillList(@Path("DT_FROM") String from, @Path("DT_TO") String to);

	/**
	 * The pre-QC upload nests codes under Sdcs products, and the reply returns remarks per UID.
	 */
	@POST("fact/preQc/trans")
	Call<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> preQc_postTrans(@Body List<Bill<Info_Products<Sdcs<Info_Codes>>>> bills);

	@POST("fact/preQc/deleteBillList")
	Call<List<Bill<Info_Apply>>> preQc_postDeleteBillList(@Body List<Bill> bills);

	/**
	 * CD_STYLE is a query parameter on top of the date-range path and is dropped when null. The
	 * reply is untyped JSON.
	 */
	@GET("fact/sampleFixtures/transedList/{DT_FROM}/{DT_TO}")
	Call<JsonArray> sampleFixtures_getTransedList(@Path("DT_FROM") String from, @Path("DT_TO") String to, @Query("CD_STYLE") String style);

	/**
	 * The sample fixtures calls wrap both request and reply in UsList rather than List.
	 */
	@POST("fact/sampleFixtures/trans")
	Call<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> sampleFixtures_postTrans(@Body UsList<Bill<UsList<Scs<Info_Codes>>>> bills);

	@POST("fact/sampleFixtures/transCheck")
	Call<UsList<Bill>> sampleFixtures_transCheck(@Body UsList<Bill> bills);

	@POST("fact/sampleFixtures/deleteBills")
	Call<UsList<Bill<Info_Apply>>> sampleFixtures_deleteBills(@Body UsList<Bill<Info_Apply>> bills);
}
