package com.ixmenex.common.webservice;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Business;
import com.ixmenex.common.model.CheckOnlineWork;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface DefUsungCommonService {
    /** The master.db file. */
    @Streaming
    @GET("common/masterDb")
    Call<ResponseBody> getMasterDb();

    /** The info.db file with the work targets of the last GAP days. */
    @Streaming
    @GET("common/infoDb/{GAP}")
    Call<ResponseBody> getInfoDb(@Path("GAP") int gap);

    @Streaming
    @GET("common/infoDb")
    Call<ResponseBody> getInfoDb();

    /** The number of boxes due to arrive today. */
    @GET("common/targetBoxQty")
    Call<Integer> common_getTargetBoxQty();

    @GET("common/customers/{TP_CUSTOMER}")
    Call<List<Customer>> getCustomers(@Path("TP_CUSTOMER") String type);

    /** The RFID code printed on a label as a barcode. */
    @GET("common/rfidcode/{DS_BARCODE}")
    Call<String> getRfidcodeByBarcode(@Path("DS_BARCODE") String barcode);

    @POST("common/checkOnlineWorks/{DT_FROM}/{DT_TO}")
    Call<Apply<UsList<CheckOnlineWork>>> checkOnlineWorks(@Path("DT_FROM") String from, @Path("DT_TO") String to, @Body UsList<CheckOnlineWork> works);

    /** The bills sent per business; DS_BUSINESS is a JSON array of business names. */
    @GET("common/transedBusinessesCount/{DT_FROM}/{DT_TO}")
    Call<List<Business<Info_Qty>>> getTransedBusinessesCount(@Path("DT_FROM") String from, @Path("DT_TO") String to, @Query("DS_BUSINESS") String businesses);

    /** Sends the device's work database; the reply text is shown. */
    @Multipart
    @POST("common/uploadDb")
    Call<String> uploadDb(@Part MultipartBody.Part db);

    /** The stock quantity of each style, color and size. */
    @POST("common/Stocks")
    Call<List<Scs<Info_Qty>>> common_getStocks(@Body List<Scs> scsList);

    /** A box the factory packed: its packing bill and, per product, the tags packed into it. */
    @GET("common/box/{DS_BOX}")
    Call<Bill<UsList<Sdcs<Info_Codes>>>> getBox(@Path("DS_BOX") String box);

    /** The box a tag was packed into, as getBox. */
    @GET("common/box/uid/{CD_UID}")
    Call<Bill<UsList<Sdcs<Info_Codes>>>> getBoxByUid(@Path("CD_UID") String uid);
}
