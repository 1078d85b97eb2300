// Stands in for the backend's start calls (k2korea.webservice.UsungService common_version and
// auth_login), which can't be had: the version the server hands out, and the login of the users
// seeded in stubs/server/seed/users.json.
package com.ixmenex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.UUID;

class StartApi implements Api {

    private static class Login {
        String CD_USER, DS_PASSWORD;
    }

    @Override
    public void routes(Server server) {
        server.get("common/version", req -> Server.version());
        server.post("auth/login", req -> login(server.store(), req));
    }

    @Override
    public void tables(Store store) throws Exception {
        store.seed("users.json");
    }

    /**
     * The user's LoginResponse: the seeded user with a new token, the server's date and the
     * customer departs the user may work for. A wrong id or password is refused.
     */
    private static JsonObject login(Store store, Req req) throws SQLException {
        Login in = req.body(Login.class);
        JsonObject user = store.row("SELECT * FROM USERS WHERE CD_USER = ?", in.CD_USER);
        if (user == null || !user.get("DS_PASSWORD").getAsString().equals(in.DS_PASSWORD)) {
            throw new Server.Fail(401, "아이디 또는 비밀번호가 올바르지 않습니다.");
        }
        user.remove("DS_PASSWORD");
        user.addProperty("TOKEN", UUID.randomUUID().toString());
        user.addProperty("DM_SERVERTIME", Server.today());
        JsonArray departs = new JsonArray();
        for (JsonObject depart : store.rows("SELECT CD_DEPART, DS_DEPART, CD_CUSTOMER, DS_CUSTOMER FROM USER_DEPARTS WHERE CD_USER = ?", in.CD_USER)) {
            departs.add(depart);
        }
        user.add("ASSIGNED_CUSTOMER_DEPARTS", departs);
        return user;
    }
}
