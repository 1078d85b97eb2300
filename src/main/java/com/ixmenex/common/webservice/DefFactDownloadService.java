package com.ixmenex.common.webservice;

import com.ixmenex.common.model.YearAndSeason;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface DefFactDownloadService {
    @GET("fact/download/yearAndSeason")
    Call<YearAndSeason> getYearAndSeason();

    /** The stylies.db file with the UIDs of the styles, given as a JSON array. */
    @Streaming
    @GET("fact/download/uidDb")
    Call<ResponseBody> getUidDbByStyles(@Query("CD_STYLES") String styles);
}
