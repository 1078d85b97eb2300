// Stand-in for the backend the app's REST clients call (k2korea.webservice.Rest,
// common.webservice.DefRest), which can't be had: a small HTTP server on this machine that stores
// what the app sends and answers from that and the seed (stubs/server/seed).
package com.ixmenex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The server replacement. Each service area is an Api in its own file, named in APIS. A reply is
 * the handler's result: a String or Number as plain text, a byte[] as a file, anything else as
 * JSON by Gson (nulls left out). A refusal is a Fail: its status with a short plain-text message,
 * which the app shows. A request whose DS_VERSION is older than the server's version gets 426 with
 * the address of the new app (UsRetrofit.NeedUpdateException).
 * <p>
 * Settings (system properties, read at each request): ixmenex.server.version, the version the
 * server hands out (default 1.0); ixmenex.server.date, the server's date yyyyMMdd (default today).
 */
public class Server {
    /** The service areas; a new area adds its file and one line here. */
    private static final Api[] APIS = {
            new StartApi(),
            new CmnApi(),
            new FactApi(),
            new ShopInspApi(),
            new WmsInspApi(),
            new ShopApi(),
            new WmsApi(),
            new QcCsApi(),
            new WorkApi(),
            new ExApi(),
    };

    public static final Gson GSON = new Gson();

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A refused request: the status and the message the app shows. */
    public static class Fail extends RuntimeException {
        final int mStatus;

        public Fail(int status, String message) {
            super(message);
            mStatus = status;
        }
    }

    private static class Route {
        final String mMethod;
        final String[] mParts;
        final Handler mHandler;

        Route(String method, String path, Handler handler) {
            mMethod = method;
            mParts = path.split("/");
            mHandler = handler;
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();
    private HttpServer mHttp;
    private volatile Store mStore;

    public Server() throws Exception {
        for (Api api : APIS) api.routes(this);
        reset();
    }

    public void get(String path, Handler handler) {
        mRoutes.add(new Route("GET", path, handler));
    }

    public void post(String path, Handler handler) {
        mRoutes.add(new Route("POST", path, handler));
    }

    public void delete(String path, Handler handler) {
        mRoutes.add(new Route("DELETE", path, handler));
    }

    public Store store() {
        return mStore;
    }

    /** Drops all data and starts again from the seed. */
    public synchronized void reset() throws Exception {
        if (mStore != null) mStore.close();
        Store store = new Store();
        for (Api api : APIS) api.tables(store);
        mStore = store;
    }

    /** Listens on this port of 127.0.0.1 (0: a free one); returns the port. */
    public int start(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server");
            t.setDaemon(true);
            return t;
        }));
        mHttp.createContext("/", this::exchange);
        mHttp.start();
        return mHttp.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    public static String version() {
        return System.getProperty("ixmenex.server.version", "1.0");
    }

    /** The server's date, yyyyMMdd. */
    public static String today() {
        return System.getProperty("ixmenex.server.date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    /** The time now, yyyy-MM-dd HH:mm:ss (a DT_TRANS). */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The INFO of a sent bill's reply (Info_TransProducts): applied when there is no remark; the
     * remark, or done when applied; the products or tags refused.
     */
    static JsonObject transInfo(String remark, String done, JsonArray products) {
        JsonObject info = new JsonObject();
        info.addProperty("YN_APPLY", remark == null);
        info.addProperty("DS_REMARK", remark == null ? done : remark);
        info.add("PRODUCTS", products);
        return info;
    }

    /** A product or tag refused, as Ds_Product<Info_Remark> (key DS_PRODUCT) or Uid<Info_Remark> (CD_UID). */
    static JsonObject refused(String key, String code, String remark) {
        JsonObject p = new JsonObject(), info = new JsonObject();
        p.addProperty(key, code);
        info.addProperty("DS_REMARK", remark);
        p.add("INFO", info);
        return p;
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            reply = answer(ex);
        } catch (Fail f) {
            status = f.mStatus;
            reply = f.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = e.toString();
        }
        boolean text = reply instanceof String || reply instanceof Number;
        byte[] body = reply == null ? new byte[0] : reply instanceof byte[] ? (byte[]) reply
                : (text ? reply.toString() : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream"
                : text ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object answer(HttpExchange ex) throws Exception {
        String appVersion = ex.getRequestHeaders().getFirst("DS_VERSION");
        if (appVersion != null && older(appVersion, version())) {
            throw new Fail(426, url() + "/apk/" + version());
        }
        String[] parts = ex.getRequestURI().getRawPath().substring(1).split("/");
        for (Route route : mRoutes) {
            Map<String, String> path = match(route, ex.getRequestMethod(), parts);
            if (path == null) continue;
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
            return route.mHandler.handle(new Req(ex.getRequestHeaders(), path, query, ex.getRequestBody().readAllBytes()));
        }
        throw new Fail(404, "없는 주소입니다: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
    }

    private static Map<String, String> match(Route route, String method, String[] parts) {
        if (!route.mMethod.equals(method) || route.mParts.length != parts.length) return null;
        Map<String, String> path = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String p = route.mParts[i];
            if (p.startsWith("{")) path.put(p.substring(1, p.length() - 1), decode(parts[i]));
            else if (!p.equals(parts[i])) return null;
        }
        return path;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** true when version a is below b, compared number by number (1.9 < 1.10). */
    static boolean older(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) return u < v;
        }
        return false;
    }
}
