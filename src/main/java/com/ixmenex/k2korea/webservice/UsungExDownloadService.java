/*
 * Declares one streamed download of the info database, chosen by an integer placed in the path.
 * @Streaming leaves the body unbuffered for the caller to read and close.
 */
package com.ixmenex.k2korea.webservice;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface UsungExDownloadService {
	@Streaming
	@GET("common/infoDb/{GAP}")
	Call<ResponseBody> common_getInfoDb(@Path("GAP") int gap);
}
