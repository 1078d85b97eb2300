// Part of the stand-in for the backend the app's REST clients call (k2korea.webservice.Rest,
// common.webservice.DefRest), which can't be had: the server's data.
package com.ixmenex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixmenex.server.db.DbFiles;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's data: an SQLite database in memory, new for each run, holding the seed and what the
 * app sends. Rows come back as JSON objects named by their columns, ready to be sent.
 */
public class Store {
    private final Connection mDb;

    Store() throws SQLException {
        mDb = DriverManager.getConnection("jdbc:sqlite::memory:");
    }

    /** The rows of a query; values are bound to its ?s in order. */
    public synchronized List<JsonObject> rows(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<JsonObject> rows = new ArrayList<>();
            while (rs.next()) {
                JsonObject row = new JsonObject();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    row.add(md.getColumnLabel(i), v instanceof Number ? new JsonPrimitive((Number) v)
                            : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    /** The first row, or null. */
    public JsonObject row(String sql, Object... args) throws SQLException {
        List<JsonObject> rows = rows(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Runs a change; returns the number of rows changed. */
    public synchronized int exec(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args)) {
            return st.executeUpdate();
        }
    }

    /** Rows of a query that may change nothing (./run's server command). */
    public synchronized List<JsonObject> query(String sql) throws SQLException {
        exec("PRAGMA query_only = 1");
        try {
            return rows(sql);
        } finally {
            exec("PRAGMA query_only = 0");
        }
    }

    /**
     * Loads a seed file ({"TABLE": [{"COLUMN": value, ...}, ...], ...}, read by DbFiles.seed): each
     * table is created with the columns its rows name and filled; an object or array value is kept
     * as JSON text.
     */
    public synchronized void seed(String name) throws Exception {
        JsonObject tables = DbFiles.seed(name);
        for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
            JsonArray rows = table.getValue().getAsJsonArray();
            Set<String> cols = new LinkedHashSet<>();
            for (JsonElement row : rows) cols.addAll(row.getAsJsonObject().keySet());
            exec("CREATE TABLE IF NOT EXISTS " + table.getKey() + " (" + String.join(", ", cols) + ")");
            String marks = String.join(", ", Collections.nCopies(cols.size(), "?"));
            for (JsonElement row : rows) {
                List<Object> values = new ArrayList<>();
                for (String col : cols) values.add(value(row.getAsJsonObject().get(col)));
                exec("INSERT INTO " + table.getKey() + " (" + String.join(", ", cols) + ") VALUES (" + marks + ")", values.toArray());
            }
        }
    }

    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) return e.toString();
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (!p.isNumber()) return p.getAsString();
        double d = p.getAsDouble();
        return d == Math.rint(d) ? (Object) p.getAsLong() : d;
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement st = mDb.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
        return st;
    }

    void close() throws SQLException {
        mDb.close();
    }
}
