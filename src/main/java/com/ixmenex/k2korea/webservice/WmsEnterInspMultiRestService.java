/*
 * Declares the Retrofit calls for multi enter inspection. They cover a target list over a DT_FROM
 * to DT_TO range for one CD_SUPPLIER, one target's Scs items with Info_WmsOrderDetail, a saved
 * bill by CD_BILL, and a post of bills wrapped in a WmsTarget. getTarget reads
 * Info_WmsOrderDetail, the same type the posted bills carry, so rows fetched there fit the
 * postBillList body.
 */
package com.ixmenex.k2korea.webservice;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.k2korea.webservice.model.Info_WmsOrderDetail;
import com.ixmenex.k2korea.webservice.model.WmsDisplayTarget;
import com.ixmenex.k2korea.webservice.model.WmsTarget;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface WmsEnterInspMultiRestService {

    @GET("wms/enterMulti/targetList/{DT_FROM}/{DT_TO}/{CD_SUPPLIER}")
    Call<List<WmsDisplayTarget>> getTargetList(
            @Path("DT_FROM") String dt_from,
            @Path("DT_TO") String dt_to,
            @Path("CD_SUPPLIER") String cd_supplier
    );

    @GET("wms/enterMulti/target/{DT_TARGET}/{CD_TARGET}/{CD_DIVISION}")
    Call<UsList<Scs<Info_WmsOrderDetail>>> getTarget(
            @Path("DT_TARGET") String dt_target,
            @Path("CD_TARGET") String cd_target,
            @Path("CD_DIVISION") String cd_division
    );

    @GET("wms/enterMulti/bill/{CD_BILL}")
    Call<Bill<UsList<Sdcs<UsList<String>>>>> getBill(
            @Path("CD_BILL") String cd_bill
    );

    @POST("wms/enterMulti/bill/{DT_BILL}")
    Call<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> postBillList(
            @Path("DT_BILL") String dt_bill,
            @Body WmsTarget<UsList<Bill<UsList<Info_WmsOrderDetail>>>> target
    );

}
