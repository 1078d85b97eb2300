package com.ixmenex.common.webservice;

import okhttp3.Request;

public class UsungServiceSpec implements AbstServiceSpec {

    Class mServiceCls;

    String mRoutePrefix;

    /**
     * @param serviceCls API 클래스. 기본 주소로 요청한다.
     */
    public UsungServiceSpec(Class serviceCls) {
        mServiceCls = serviceCls;
    }

    /**
     * @param serviceCls  API 클래스
     * @param routePrefix Api요청 시 기본 주소에 routePrefix 를 붙인(Default 없음) 주소로 요청한다.
     */
    public UsungServiceSpec(Class serviceCls, String routePrefix) {
        mServiceCls = serviceCls;
        mRoutePrefix = routePrefix;
    }

    @Override
    public String getServiceName() {
        // The service is named after the API class's simple name, without its package.
        return mServiceCls.getSimpleName();
    }

    @Override
    public String getUrl() {
        // The prefix is appended as is, with no separator added. A null prefix gives the bare base
        // address, and a prefix "api/" gives the base address followed by "api/".
        return "http://mob.server.example/" + (mRoutePrefix == null ? "" : mRoutePrefix);
    }

    @Override
    public Class getServiceClass() {
        return mServiceCls;
    }

    @Override
    public void requestBuild(Request.Builder requestBuilder) {
        DefRest.onRequestBuid(requestBuilder);
    }
}
