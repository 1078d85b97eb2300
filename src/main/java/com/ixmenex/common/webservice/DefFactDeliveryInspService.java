/*
 * Declares the Retrofit calls for factory delivery inspection in two parallel sets, one under
 * fact/deliveryInsp and one for direct delivery under fact/deliveryInsp/direct. Each set has a
 * bill search, a send and a delete. The period's dates go into the path as DT_FROM and DT_TO. The
 * send calls post bills whose INFO is a list of strings and get back, per bill, the products sent
 * with their Uid and remark.
 */
package com.ixmenex.common.webservice;

import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Uid;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Delivery inspection of packed boxes, and direct delivery from the factory.
 */
public interface DefFactDeliveryInspService {
    /**
     * Returns the bills in the given period, each with Info_DsStyleQty.
     */
    @GET("fact/deliveryInsp/billList/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_DsStyleQty>>> getSearchBills(@Path("DT_FROM") String from, @Path("DT_TO") String to);

    /** Each bill's INFO holds its RFID codes. */
    @POST("fact/deliveryInsp/trans")
    Call<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> postTrans(@Body List<Bill<List<String>>> bills);

    /**
     * Returns bills of the same type as the request, with Info_Apply.
     */
    @POST("fact/deliveryInsp/deleteBillList")
    Call<List<Bill<Info_Apply>>> postDeleteBills(@Body List<Bill<Info_Apply>> bills);


    /**
     * Same as getSearchBills, but for direct delivery.
     */
    @GET("fact/deliveryInsp/direct/billList/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_DsStyleQty>>> getSearchBillsForDirect(@Path("DT_FROM") String from, @Path("DT_TO") String to);

    /** Each bill's INFO holds its RFID codes. */
    @POST("fact/deliveryInsp/direct/trans")
    Call<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> postTransForDirect(@Body List<Bill<List<String>>> bills);

    /**
     * Same as postDeleteBills, but for direct delivery.
     */
    @POST("fact/deliveryInsp/direct/deleteBillList")
    Call<List<Bill<Info_Apply>>> postDeleteBillsForDirect(@Body List<Bill<Info_Apply>> bills);
}
