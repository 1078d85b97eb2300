/*
 * Declares the Retrofit endpoints for the version check, login, plan and target queries, stock
 * lookup, and the inventory-confirm code query and transfer. Retrofit builds the implementation
 * from these annotations, so each method only returns a Call, and nothing is sent until a caller
 * executes or enqueues it once. Path arguments are URL-encoded into the relative paths, which
 * resolve against the base URL of the Retrofit instance that creates the service.
 */
package com.ixmenex.k2korea.webservice;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_CodeStatus;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.Info_WmsOrder;
import com.ixmenex.common.model.LoginRequest;
import com.ixmenex.common.model.LoginResponse;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.k2korea.webservice.model.Un_Sale;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UsungService {

    @GET("common/version")
    Call<ResponseBody> common_version();

    @POST("auth/login")
    Call<LoginResponse<Info_Null>> auth_login(@Body LoginRequest request);

    @GET("common/planSelect/{DT_FROM}/{DT_TO}/{TP_GUBUN}/{CD_SUPPLIER}")
    Call<List<Bill<Info_DsStyleQty>>> common_getPlanSelect(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to, @Path("TP_GUBUN") String tp_gubun, @Path("CD_SUPPLIER") String cd_supplier);

    @GET("common/getTargetScs/{TP_GUBUN}/{DT_BILL}/{CD_BILL}")
    Call<List<Info_WmsOrder>> common_getTargetScs(@Path("TP_GUBUN") String tp_gubun, @Path("DT_BILL") String dt_bill, @Path("CD_BILL") String cd_bill);

    @POST("common/Stock/{TP_GUBUN}")
    Call<Un_Sale> common_getStock(@Path("TP_GUBUN") String tp_gubun, @Body Scs scs);

    @GET("common/inventoryConfirm/getCodes")
    Call<List<Sdcs<Info_Codes>>> common_inventoryConfirm_getCodes(@Query("p_cd_style") String p_cd_style, @Query("p_cd_color") String p_cd_color, @Query("p_cd_size") String p_cd_size);

    @POST("common/inventoryConfirm/trans")
    Call<Info_Apply> common_inventoryConfirm_postTrans(@Body Bill<UsList<Scs<UsList<Info_CodeStatus>>>> bill);

}
