/*
 * Declares Retrofit calls for wms move bills: a list over DT_FROM and DT_TO, a bill looked up by
 * waybill, and a post and a delete on the same DT_BILL and waybill path. The post and delete share
 * that path and their reply type, an Apply around Ds_Product entries with Info_Remark. They differ
 * only in HTTP method and in the post's UsList of Seq body.
 */
package com.ixmenex.k2korea.webservice;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.k2korea.webservice.model.Seq;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface WmsMoveRestService {

    @GET("wms/move/billList/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_QtyTarget>>> getBillList(@Path("DT_FROM") String dt_from, @Path("DT_TO") String DT_TO);

    @GET("wms/move/bill/{waybill}")
    Call<Bill<List<Sscs<Info_ListQty<String>>>>> getWaybill(@Path("waybill") String waybill);

    @POST("wms/move/bill/{DT_BILL}/{waybill}")
    Call<Apply<List<Ds_Product<Info_Remark>>>> postBill(@Path("DT_BILL") String dt_bill, @Path("waybill") String waybill, @Body UsList<Seq<String>> seq);

    @DELETE("wms/move/bill/{DT_BILL}/{waybill}")
    Call<Apply<List<Ds_Product<Info_Remark>>>> deleteBill(@Path("DT_BILL") String dt_bill, @Path("waybill") String waybill);

}
