/*
 * Declares Retrofit calls for as bills and claim bills. Both can be fetched by barcode and
 * transmitted; claims can also be listed by a date range and deleted in bulk.
 */
package com.ixmenex.k2korea.webservice;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Apply;
import com.ixmenex.k2korea.webservice.model.AsBill;
import com.ixmenex.k2korea.webservice.model.ClaimBill;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UsungCsServics {
	@GET("cs/as/search/{DS_ASBARCODE}")
	Call<AsBill> as_getBill(@Path("DS_ASBARCODE") String code);

	/**
	 * Sends a single AsBill and reads the reply as a plain String.
	 */
	@POST("cs/as/trans")
	Call<String> as_postTrans(@Body AsBill bill);

/////////// claim//////////////////////////////////////////////////////////////////////////

	@GET("cs/claim/searchList/{DT_FROM}/{DT_TO}")
	Call<List<ClaimBill>> claim_getBillList(@Path("DT_FROM") String from, @Path("DT_TO") String to);

	@GET("cs/claim/search/{DS_CLAIMBARCODE}")
	Call<ClaimBill> claim_getBill(@Path("DS_CLAIMBARCODE") String code);

	/**
	 * Claim transmit and delete both take a list and return a UsList of Apply wrappers, which
	 * carry results per claim bill.
	 */
	@POST("cs/claim/trans")
	Call<UsList<Apply<ClaimBill>>> claim_postTrans(@Body List<ClaimBill> bills);

	@POST("cs/claim/deleteBillList")
	Call<UsList<Apply<ClaimBill>>> claim_postDeleteBillList(@Body List<ClaimBill> bills);
}
