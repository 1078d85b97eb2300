/*
 * Declares the Retrofit calls for shop works. Entry inspection has its own list and send under
 * shp/enter, while getBillList and postTrans put the work name in the WORK path segment. The send
 * bodies carry, per bill, a UsList of Sscs entries holding Info_ListQty of Uid with
 * Info_QtyTarget. The replies return, per bill, the products sent as Ds_Product with a remark.
 */
package com.ixmenex.common.webservice;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Uid;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Shop entry inspection; the other shop works (return, rtDelivery, rtEnter) send the same way
 * under their own path.
 */
public interface DefUsungShopService {
    @GET("shp/enter/billList/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_DsStyleQty>>> enter_getBillList(@Path("DT_FROM") String from, @Path("DT_TO") String to);

    @POST("shp/enter/trans")
    Call<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> enter_postTrans(@Body List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> bills);

    /**
     * WORK fills the path; for example, "return" gives shp/return/billList/{DT_FROM}/{DT_TO}.
     */
    @GET("shp/{WORK}/billList/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_DsStyleQty>>> getBillList(@Path("WORK") String work, @Path("DT_FROM") String from, @Path("DT_TO") String to);

    @POST("shp/{WORK}/trans")
    Call<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> postTrans(@Path("WORK") String work, @Body List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> bills);

    /**
     * Posts bills to shp/enter/transCheck. Both the request and the reply use the raw Bill type,
     * with no INFO type given.
     */
    @POST("shp/enter/transCheck")
    Call<List<Bill>> transCheck(@Body List<Bill> bills);
}
