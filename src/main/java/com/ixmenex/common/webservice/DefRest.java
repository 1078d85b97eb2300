package com.ixmenex.common.webservice;

import com.google.gson.JsonElement;
import com.ixmenex.common.utils.DefSetting;

import okhttp3.Request;

/**
 * The common REST clients, the request identity every client sends, and readers of JSON rows.
 */
public class DefRest {
    public static DefUsungCommonService DEF_USUNG_COMMON = (DefUsungCommonService) UsRetrofit.build(new Spec(DefUsungCommonService.class, "DEF_USUNG_COMMON"), 10, 20 * 60);
    public static DefUsungShopService DEF_USUNG_SHOP = (DefUsungShopService) UsRetrofit.build(new Spec(DefUsungShopService.class, "DEF_USUNG_SHOP"), 10, 30 * 60);
    public static DefFactDownloadService FACT_DOWNLOAD = (DefFactDownloadService) UsRetrofit.build(new Spec(DefFactDownloadService.class, "FACT_DOWNLOAD"), 10, 20 * 60);
    public static DefFactDeliveryInspService FACT_DELIVERY_INSP = (DefFactDeliveryInspService) UsRetrofit.build(new Spec(DefFactDeliveryInspService.class, "FACT_DELIVERY_INSP"), 10, 30 * 60);
    public static DefRfiduidPublishService RFIDUID_PUBLISH = (DefRfiduidPublishService) UsRetrofit.build(new Spec(DefRfiduidPublishService.class, "RFIDUID_PUBLISH"), 10, 90);

    private static class Spec implements AbstServiceSpec {
        final Class mServiceCls;
        final String mName;

        Spec(Class serviceCls, String name) {
            mServiceCls = serviceCls;
            mName = name;
        }

        @Override
        public String getServiceName() {
            return mName;
        }

        @Override
        public String getUrl() {
            return "https://mob.shop.example/";
        }

        @Override
        public Class getServiceClass() {
            return mServiceCls;
        }

        @Override
        public void requestBuild(Request.Builder requestBuilder) {
            onRequestBuid(requestBuilder);
        }
    }

    /**
     * Every request says who sends it: the server keeps no session, and the user may switch
     * customer or menu without a call. A value not yet known (before login) is left out.
     */
    public static void onRequestBuid(Request.Builder requestBuilder) {
        header(requestBuilder, "CD_COMPANY", DefSetting.CD_COMPANY);
        header(requestBuilder, "CD_DEPART", DefSetting.CD_DEPART);
        header(requestBuilder, "CD_CUSTOMER", DefSetting.CD_CUSTOMER);
        header(requestBuilder, "CD_USER", DefSetting.CD_USER);
        header(requestBuilder, "DS_MACHINE", DefSetting.EQUIP_NUM);
        header(requestBuilder, "DS_VERSION", DefSetting.DS_VERSION);
        header(requestBuilder, "TOKEN", DefSetting.TOKEN);
    }

    private static void header(Request.Builder requestBuilder, String name, String value) {
        if (value != null) requestBuilder.header(name, value);
    }

    private static JsonElement get(JsonElement json, String key) {
        JsonElement e = json.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    /** The value as text; when missing or null the first default, else "". */
    public static String getString(JsonElement json, String key, String... defValue) {
        JsonElement e = get(json, key);
        return e != null ? e.getAsString() : defValue.length > 0 ? defValue[0] : "";
    }

    public static boolean isNotNull(JsonElement json, String key) {
        return get(json, key) != null;
    }

    /** true when none of the keys is missing or null. */
    public static boolean isNoneNull(JsonElement json, String... keys) {
        for (String key : keys) if (get(json, key) == null) return false;
        return true;
    }

    /** The value as text, null when missing or null. */
    public static String getStringIfNotNull(JsonElement json, String key) {
        JsonElement e = get(json, key);
        return e == null ? null : e.getAsString();
    }

    /** The value as a number, 0 when missing or null. */
    public static int getInt(JsonElement json, String key) {
        JsonElement e = get(json, key);
        return e == null ? 0 : e.getAsInt();
    }

    /** true for "Y" and for true (a JSON boolean or the text). */
    public static boolean getBool(JsonElement json, String key) {
        String s = getString(json, key);
        return s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("true");
    }
}
