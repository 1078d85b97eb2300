/*
 * Builds one Retrofit client per service interface as static fields when the class loads, each
 * through UsRetrofit.build with a service spec and two numeric arguments. Most specs are anonymous
 * AbstServiceSpec classes that supply the interface, a service name and a base URL, and pass
 * request building to the inherited onRequestBuid. Three use UsungServiceSpec instead. Callers
 * reach the server only through these fields, e.g. Rest.USUNG_EX.common_getStocks(...).execute()
 * in UsCommon.
 */
package com.ixmenex.k2korea.webservice;

import com.ixmenex.common.webservice.AbstServiceSpec;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.common.webservice.UsungServiceSpec;

import okhttp3.Request;

public class Rest extends DefRest {
	/**
	 * WMS_ENTER_INSP_MULTI, WMS_ASSORT_DELI_INSP and WMS_MOVE take their interface through
	 * UsungServiceSpec, so their name and URL are not set in this file.
	 */
	public static WmsEnterInspMultiRestService WMS_ENTER_INSP_MULTI = (WmsEnterInspMultiRestService) UsRetrofit.build(new UsungServiceSpec(WmsEnterInspMultiRestService.class), 10, 30 * 60);
	public static WmsAssortDeliveryInspRestService WMS_ASSORT_DELI_INSP = (WmsAssortDeliveryInspRestService) UsRetrofit.build(new UsungServiceSpec(WmsAssortDeliveryInspRestService.class), 10, 30 * 60);
	/**
	 * Every anonymous spec repeats the same four overrides. Only the interface, the name, the base
	 * URL and the third build argument differ, and that argument is 30 * 60 for most clients.
	 */
	public static UsungService USUNG = (UsungService) UsRetrofit.build(new AbstServiceSpec() {
		@Override
		public Class getServiceClass() {
			return UsungService.class;
		}

		@Override
		public void requestBuild(Request.Builder requestBuilder) {
			// Every request built for this client passes through the shared onRequestBuid hook
			// from DefRest. Whatever that hook sets on the builder applies to all clients built
			// this way.
			onRequestBuid(requestBuilder);
		}

		@Override
		public String getServiceName() {
			// The service name string matches the field name, one name per client.
			return "USUNG";
		}

		@Override
		public String getUrl() {
			return "https://mob.shop.example/";
		}
	}, 10, 30 * 60);
	public static UsungFactService USUNG_FACT = (UsungFactService) UsRetrofit.build(new AbstServiceSpec() {
		@Override
		public Class getServiceClass() {
			return UsungFactService.class;
		}

		@Override
		public void requestBuild(Request.Builder requestBuilder) {
			onRequestBuid(requestBuilder);
		}

		@Override
		public String getServiceName() {
			return "USUNG_FACT";
		}

		@Override
		public String getUrl() {
			return "https://mob.shop.example/";
		}
	}, 10, 30 * 60);

	public static UsungQcService USUNG_QC = (UsungQcService) UsRetrofit.build(new AbstServiceSpec() {
		@Override
		public Class getServiceClass() {
			return UsungQcService.class;
		}

		@Override
		public void requestBuild(Request.Builder requestBuilder) {
			onRequestBuid(requestBuilder);
		}

		@Override
		public String getServiceName() {
			return "USUNG_QC";
		}

		@Override
		public String getUrl() {
			return "https://mob.shop.example/";
		}
	}, 10, 30 * 60);
	/**
	 * USUNG_EX and USUNG_EX_DOWNLOAD use a base URL ending in ex/, so relative paths such as
	 * common/Stocks resolve under that segment. The trailing slash is what lets Retrofit append
	 * them. This client passes 90 as the third argument.
	 */
	public static UsungExService USUNG_EX = (UsungExService) UsRetrofit.build(new AbstServiceSpec() {
		@Override
		public Class getServiceClass() {
			return UsungExService.class;
		}

		@Override
		public void requestBuild(Request.Builder requestBuilder) {
			onRequestBuid(requestBuilder);
		}

		@Override
		public String getServiceName() {
			return "USUNG_EX";
		}

		@Override
		public String getUrl() {
			return "https://mob.shop.example/ex/";
		}
	}, 10, 90);
	/**
	 * The download client passes 20 * 60 as its third argument, and its interface streams the
	 * response body.
	 */
	public static UsungExDownloadService USUNG_EX_DOWNLOAD = (UsungExDownloadService) UsRetrofit.build(new AbstServiceSpec() {
		@Override
		public Class getServiceClass() {
			return UsungExDownloadService.class;
		}

		@Override
		public void requestBuild(Request.Builder requestBuilder) {
			onRequestBuid(requestBuilder);
		}

		@Override
		public String getServiceName() {
			return "USUNG_EX_DOWNLOAD";
		}

		@Override
		public String getUrl() {
			return "https://mob.shop.example/ex/";
		}
	}, 10, 20 * 60);

	public static UsungWmsService USUNG_WMS = (UsungWmsService) UsRetrofit.build(new AbstServiceSpec() {
		@Override
		public Class getServiceClass() {
			return UsungWmsService.class;
		}

		@Override
		public void requestBuild(Request.Builder requestBuilder) {
			onRequestBuid(requestBuilder);
		}

		@Override
		public String getServiceName() {
			return "USUNG_WMS";
		}

		@Override
		public String getUrl() {
			return "https://mob.shop.example/";
		}
	}, 10, 30 * 60);

	public static UsungShpService USUNG_SHOP = (UsungShpService) UsRetrofit.build(new AbstServiceSpec() {
		@Override
		public Class getServiceClass() {
			return UsungShpService.class;
		}

		@Override
		public void requestBuild(Request.Builder requestBuilder) {
			onRequestBuid(requestBuilder);
		}

		@Override
		public String getServiceName() {
			return "USUNG_SHOP";
		}

		@Override
		public String getUrl() {
			return "https://mob.shop.example/";
		}
	}, 10, 30 * 60);

	/**
	 * WMS_MOVE passes 30 * 3, the same 90 that USUNG_EX uses.
	 */
	public static WmsMoveRestService WMS_MOVE = (WmsMoveRestService) UsRetrofit.build(new UsungServiceSpec(WmsMoveRestService.class), 10, 30 * 3);
	public static UsungCsServics USUNG_CS = (UsungCsServics) UsRetrofit.build(new AbstServiceSpec() {
		@Override
		public Class getServiceClass() {
			return UsungCsServics.class;
		}

		@Override
		public void requestBuild(Request.Builder requestBuilder) {
			onRequestBuid(requestBuilder);
		}

		@Override
		public String getServiceName() {
			return "USUNG_CS";
		}

		@Override
		public String getUrl() {
			return "https://mob.shop.example/";
		}
	}, 10, 30 * 60);
}
