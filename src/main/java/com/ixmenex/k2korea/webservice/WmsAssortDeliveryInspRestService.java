/*
 * Declares two Retrofit calls for assort delivery. A GET checks a CD_ASSORT and CD_WAYBILL pair
 * and returns an AssortWaybillDetail. A POST sends a UsList of AssortWaybill entries under a
 * DT_BILL segment and receives a UsList of AssortWaybill carrying Info_Apply.
 */
package com.ixmenex.k2korea.webservice;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.k2korea.webservice.model.AssortWaybill;
import com.ixmenex.k2korea.webservice.model.AssortWaybillDetail;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface WmsAssortDeliveryInspRestService {

    @GET("wms/assortDelivery/validate/{CD_ASSORT}/{CD_WAYBILL}")
    Call<AssortWaybillDetail> getValidate(@Path("CD_ASSORT") String cd_assort, @Path("CD_WAYBILL") String cd_waybill);

    @POST("wms/assortDelivery/bills/{DT_BILL}")
    Call<UsList<AssortWaybill<Info_Apply>>> postBills(@Path("DT_BILL") String dt_bill, @Body UsList<AssortWaybill> bills);

}
