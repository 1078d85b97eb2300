package com.ixmenex.common.webservice;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the REST clients. Replies of type String are the plain text body, ResponseBody the raw
 * body, and anything else JSON read by Gson.
 */
public class UsRetrofit {
    /** The system property that points every client at another server, e.g. http://127.0.0.1:18080. */
    public static final String SERVER = "ixmenex.server";

    /**
     * The server asked for a newer app (HTTP 426); the body is the address of the new app.
     */
    public static class NeedUpdateException extends IOException {
        private final String mUpdateUrl;

        public NeedUpdateException(String updateUrl) {
            super(updateUrl);
            mUpdateUrl = updateUrl;
        }

        public String getUpdateUrl() {
            return mUpdateUrl;
        }
    }

    /**
     * A reply that was not successful; the message is the server's error text.
     */
    public static class ResponseException extends Exception {
        public ResponseException(Response<?> response) {
            super(errorText(response));
        }

        private static String errorText(Response<?> response) {
            try {
                return response.errorBody().string();
            } catch (Exception e) {
                return response.code() + " " + response.message();
            }
        }
    }

    /**
     * @param connectTimeout seconds to connect
     * @param readTimeout    seconds to wait for the reply
     * @return the client implementing spec.getServiceClass()
     */
    public static Object build(AbstServiceSpec spec, int connectTimeout, int readTimeout) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    spec.requestBuild(builder);
                    okhttp3.Response response = chain.proceed(builder.build());
                    if (response.code() == 426) throw new NeedUpdateException(response.body().string());
                    return response;
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl(spec.getUrl()))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(spec.getServiceClass());
    }

    /** The URL with the scheme, host and port of the server property when it is set. */
    static String baseUrl(String url) {
        String server = System.getProperty(SERVER);
        if (server == null) return url;
        HttpUrl s = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build().toString();
    }

    /** Logs a reply that could not be read. */
    public static void handleException(Exception e) {
        Log.e("UsRetrofit", "server response", e);
    }
}
