package com.ixmenex.common.webservice;

import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Uid;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * RFID codes issued for printed labels.
 */
public interface DefRfiduidPublishService {
    /** The label's issued code as INFO, and DS_PRODUCT (for K2KOREA "product:status"). */
    @GET("rfiduid/publish/{DS_BARCODE}")
    Call<Ds_Product<Uid>> getRfidcodeByBarcode(@Path("DS_BARCODE") String barcode);

    /** Records that the issued code was written to a tag again. */
    @POST("rfiduid/encodeHistory/{CD_UID}")
    Call<String> postExistEncodeHistory(@Path("CD_UID") String uid);
}
