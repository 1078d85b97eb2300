// Part of the stand-in for the backend the app's REST clients call (k2korea.webservice.Rest,
// common.webservice.DefRest), which can't be had: one request.
package com.ixmenex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One request: who sends it (the identity headers DefRest.onRequestBuid adds that the server
 * reads, null when not sent), the values of the path's {NAME}s, the query and the body.
 */
public class Req {
    public final String CD_CUSTOMER, CD_USER, DS_MACHINE;
    private final Map<String, String> mPath, mQuery;
    private final String mBody;
    private final byte[] mBytes;

    Req(Headers headers, Map<String, String> path, Map<String, String> query, byte[] body) {
        CD_CUSTOMER = headers.getFirst("CD_CUSTOMER");
        CD_USER = headers.getFirst("CD_USER");
        DS_MACHINE = headers.getFirst("DS_MACHINE");
        mPath = path;
        mQuery = query;
        mBody = new String(body, StandardCharsets.UTF_8);
        mBytes = body;
    }

    /** The value of {NAME} in the path. */
    public String path(String name) {
        return mPath.get(name);
    }

    /** A query parameter, null when not sent. */
    public String query(String name) {
        return mQuery.get(name);
    }

    /** The body as sent (a multipart upload). */
    public byte[] bytes() {
        return mBytes;
    }

    public JsonElement json() {
        return JsonParser.parseString(mBody);
    }

    /** The body read by Gson as this type (a class or a TypeToken's type). */
    public <T> T body(Type type) {
        return Server.GSON.fromJson(mBody, type);
    }
}
