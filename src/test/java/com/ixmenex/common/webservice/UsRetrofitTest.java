package com.ixmenex.common.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.k2korea.webservice.WmsMoveRestService;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

public class UsRetrofitTest {
    @After
    public void clear() {
        System.clearProperty(UsRetrofit.SERVER);
        DefSetting.clear();
        DefSetting.EQUIP_NUM = DefSetting.DS_VERSION = null;
    }

    private static WmsMoveRestService client() {
        return (WmsMoveRestService) UsRetrofit.build(new UsungServiceSpec(WmsMoveRestService.class, "ex/"), 10, 90);
    }

    @Test
    public void serverSettingReplacesSchemeHostAndPortOnly() {
        assertEquals("http://mob.server.example/ex/wms/move/billList/1/2", client().getBillList("1", "2").request().url().toString());
        System.setProperty(UsRetrofit.SERVER, "https://127.0.0.1:18080");
        assertEquals("https://127.0.0.1:18080/ex/wms/move/billList/1/2", client().getBillList("1", "2").request().url().toString());
    }

    @Test
    public void requestsCarryTheIdentityAndA426AsksForAnUpdate() throws Exception {
        Headers[] got = new Headers[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            got[0] = ex.getRequestHeaders();
            boolean old = "0.9".equals(got[0].getFirst("DS_VERSION"));
            byte[] body = (old ? "http://apk/new.apk" : "[]").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(old ? 426 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            System.setProperty(UsRetrofit.SERVER, "http://127.0.0.1:" + server.getAddress().getPort());
            DefSetting.CD_COMPANY = "K2KOREA";
            DefSetting.CD_CUSTOMER = "S01";
            DefSetting.CD_USER = "shop1";
            DefSetting.EQUIP_NUM = "M7";
            DefSetting.DS_VERSION = "1.0";
            DefSetting.TOKEN = "t1";
            assertEquals(0, client().getBillList("20240101", "20240102").execute().body().size());
            assertEquals("K2KOREA", got[0].getFirst("CD_COMPANY"));
            assertEquals("S01", got[0].getFirst("CD_CUSTOMER"));
            assertEquals("shop1", got[0].getFirst("CD_USER"));
            assertEquals("M7", got[0].getFirst("DS_MACHINE"));
            assertEquals("t1", got[0].getFirst("TOKEN"));
            assertNull(got[0].getFirst("CD_DEPART"));

            DefSetting.DS_VERSION = "0.9";
            try {
                client().getBillList("20240101", "20240102").execute();
                fail();
            } catch (UsRetrofit.NeedUpdateException e) {
                assertEquals("http://apk/new.apk", e.getUpdateUrl());
            }
        } finally {
            server.stop(0);
        }
    }
}
