package com.ixmenex.common.webservice;

import okhttp3.Request;

/**
 * What UsRetrofit needs to build one REST client.
 */
public interface AbstServiceSpec {
    String getServiceName();

    /** The base URL, ending with "/". */
    String getUrl();

    /** The Retrofit interface to build. */
    Class getServiceClass();

    /** Adds to every request of the client, before it is sent. */
    void requestBuild(Request.Builder requestBuilder);
}
