/*
 * Declares QC calls. They cover a style search, a streamed master DB download selected by a posted
 * list of strings, and the list, transmit and delete cycle for QC bills.
 */
package com.ixmenex.k2korea.webservice;

import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Uid;
import com.ixmenex.k2korea.webservice.model.Info_QcCodes;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface UsungQcService {
	@GET("qc/common/searchStyle")
	Call<List<String>> common_searchStyle(@Query("search") String search);

	@POST("qc/common/masterDb")
	@Streaming
	Call<ResponseBody> common_postMasterDb(@Body List<String> query);

	@GET("qc/qc/billList/{DT_FROM}/{DT_TO}")
	Call<List<Bill<Info_DsStyleQty>>> qc_getBillList(@Path("DT_FROM") String from, @Path("DT_TO") String to);

	/**
	 * The upload uses Info_QcCodes, and the reply has the same per-UID remark shape as
	 * preQc_postTrans.
	 */
	@POST("qc/qc/trans")
	Call<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> qc_postTrans(@Body List<Bill<Info_QcCodes>> bills);

	@POST("qc/qc/deleteBillList")
	Call<List<Bill<Info_Apply>>> qc_postDeleteBillList(@Body List<Bill> bills);
}
