// Part of the stand-in for the backend: its export of the databases the app downloads
// (master.db, info.db, stylies.db), built here from the seed in stubs/server/seed.
package com.ixmenex.server.db;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the plain SQLite files the app downloads from the seed. A seed value "@N" is the date N
 * days from today (yyyyMMdd).
 *
 * master.db: PRODUCT (one row per style, colour and size of seed STYLE), CODE_MST, CODE_OPTION and
 * CODE_MAPPING (the RFID layout), WORK_TYPE, CUSTOMER, AS_CUSTOMER, AS_TYPE, AS_CUSTOMER_TYPE.
 * info.db: the tables of info.json (work targets), rows of other customers left out.
 * stylies.db: RFIDCODE, the tags issued for the RFID products of some styles.
 */
public class DbFiles {

    public static final File SEED = new File("stubs/server/seed");

    /** Tags each RFID product has in stylies.db (serials 1..TAGS). */
    public static final int TAGS = 3;

    public static JsonObject seed(String name) throws IOException {
        String json = new String(Files.readAllBytes(new File(SEED, name).toPath()), StandardCharsets.UTF_8);
        return dates(JsonParser.parseString(json)).getAsJsonObject();
    }

    private static JsonElement dates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet())
                entry.setValue(dates(entry.getValue()));
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); ++i)
                e.getAsJsonArray().set(i, dates(e.getAsJsonArray().get(i)));
        } else if (e.isJsonPrimitive() && e.getAsString().matches("@-?\\d+")) {
            return new JsonPrimitive(LocalDate.now().plusDays(Integer.parseInt(e.getAsString().substring(1))).format(DateTimeFormatter.BASIC_ISO_DATE));
        }
        return e;
    }

    /** The products of the seed: each style in each of its colours and sizes, with an EAN-13 barcode. */
    public static List<JsonObject> products(JsonObject master) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement s : master.getAsJsonArray("STYLE")) {
            for (JsonElement color : s.getAsJsonObject().getAsJsonArray("COLORS")) {
                for (JsonElement size : s.getAsJsonObject().getAsJsonArray("SIZES")) {
                    JsonObject p = s.deepCopy().getAsJsonObject();
                    p.remove("COLORS");
                    p.remove("SIZES");
                    p.add("CD_COLOR", color);
                    p.addProperty("DS_COLOR", code(master, "CL", color.getAsString()));
                    p.add("CD_SIZE", size);
                    p.add("DS_SIZE", size);
                    p.addProperty("DS_BARCODE", ean13(String.format("88012345%04d", products.size() + 1)));
                    products.add(p);
                }
            }
        }
        return products;
    }

    /** The product of a style, colour and size among products. */
    public static JsonObject product(List<JsonObject> products, String style, String color, String size) {
        for (JsonObject p : products)
            if (style.equals(str(p, "CD_STYLE")) && color.equals(str(p, "CD_COLOR")) && size.equals(str(p, "CD_SIZE"))) return p;
        throw new IllegalArgumentException(style + color + size);
    }

    /** The name of a customer of the seed (master CUSTOMER), or its code when unknown. */
    public static String customer(JsonObject master, String code) {
        for (JsonElement c : master.getAsJsonArray("CUSTOMER"))
            if (code.equals(str(c, "CD_CUSTOMER"))) return str(c, "DS_CUSTOMER");
        return code;
    }

    private static String code(JsonObject master, String type, String code) {
        for (JsonElement c : master.getAsJsonArray("CODE_MST"))
            if (type.equals(str(c, "CD_CODETYPE")) && code.equals(str(c, "CD_CODE"))) return str(c, "DS_CODE");
        return code;
    }

    static String ean13(String first12) {
        int total = 0;
        for (int i = 0; i < 12; ++i) total += (first12.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return first12 + (10 - total % 10) % 10;
    }

    /**
    * The 32-hex EPC of a product's tag: the product's value of each CODE_OPTION column in NO_START
     * order (as its CODE_MAPPING row has it, if there is one), then the serial in hex filling the rest.
     */
    public static String epc(JsonObject master, JsonObject product, long serial) {
        StringBuilder epc = new StringBuilder();
        for (JsonElement option : master.getAsJsonArray("CODE_OPTION")) {
            String column = str(option, "DS_COLUMN");
            String value = str(product, column);
            for (JsonElement m : master.getAsJsonArray("CODE_MAPPING"))
                if (column.equals(str(m, "DS_COLUMN")) && value.equals(str(m, "CD_CODE"))) value = str(m, "CD_RFID");
            epc.append(value);
        }
        return epc + String.format("%0" + (32 - epc.length()) + "X", serial);
    }

    /** master.db; with styles, only the products of those styles (the QC download). */
    public static void master(File file, Collection<String> styles) throws IOException, SQLException {
        JsonObject master = seed("master.json");
        Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
        Map<String, List<JsonObject>> rows = new LinkedHashMap<>();
        tables.put("PRODUCT", products(master));
        for (String table : new String[]{"CODE_MST", "CODE_OPTION", "CODE_MAPPING", "WORK_TYPE", "CUSTOMER", "AS_CUSTOMER", "AS_TYPE", "AS_CUSTOMER_TYPE"})
            tables.put(table, rows(master, table));
        for (Map.Entry<String, List<JsonObject>> table : tables.entrySet()) {
            List<JsonObject> kept = new ArrayList<>();
            for (JsonObject row : table.getValue())
                if (styles == null || !row.has("CD_STYLE") || styles.contains(str(row, "CD_STYLE"))) kept.add(row);
            rows.put(table.getKey(), kept);
        }
        write(file, tables, rows);
    }

    /**
     * info.db of a customer: the info.json rows without CD_CUSTOMER or with this one; with days,
     * only the rows dated (DT_BILL, DT_ORDER or DT_TARGET) from that many days ago on; the
     * WAYBILL_DET lines of the kept waybills only.
     */
    public static void info(File file, String customer, Integer days) throws IOException, SQLException {
        JsonObject info = seed("info.json");
        String from = days == null ? "" : LocalDate.now().minusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
        Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
        Map<String, List<JsonObject>> rows = new LinkedHashMap<>();
        for (String table : info.keySet()) {
            tables.put(table, rows(info, table));
            List<JsonObject> kept = new ArrayList<>();
            for (JsonObject row : tables.get(table)) {
                String date = row.has("DT_BILL") ? str(row, "DT_BILL") : row.has("DT_ORDER") ? str(row, "DT_ORDER") : str(row, "DT_TARGET");
                if ((!row.has("CD_CUSTOMER") || str(row, "CD_CUSTOMER").equals(customer)) && (date == null || date.compareTo(from) >= 0)) kept.add(row);
            }
            rows.put(table, kept);
        }
        Set<String> waybills = new LinkedHashSet<>();
        for (JsonObject waybill : rows.get("WAYBILL_MST")) waybills.add(str(waybill, "CD_WAYBILL"));
        rows.get("WAYBILL_DET").removeIf(line -> !waybills.contains(str(line, "CD_WAYBILL")));
        write(file, tables, rows);
    }

    /** stylies.db: RFIDCODE, TAGS tags for each RFID product of the styles. */
    public static void stylies(File file, Collection<String> styles) throws IOException, SQLException {
        JsonObject master = seed("master.json");
        List<JsonObject> tags = new ArrayList<>();
        for (JsonObject p : products(master)) {
            if (!"Y".equals(str(p, "YN_RFID"))) continue;
            for (int serial = 1; serial <= TAGS; ++serial) {
                JsonObject tag = new JsonObject();
                tag.addProperty("CD_UID", epc(master, p, serial));
                for (String column : new String[]{"CD_STYLE", "CD_COLOR", "CD_SIZE", "DS_DEGREE", "CD_BRAND", "CD_YEAR", "CD_SEASON"})
                    tag.add(column, p.get(column));
                tags.add(tag);
            }
        }
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject tag : tags)
            if (styles.contains(str(tag, "CD_STYLE"))) kept.add(tag);
        write(file, Collections.singletonMap("RFIDCODE", tags), Collections.singletonMap("RFIDCODE", kept));
    }

    private static List<JsonObject> rows(JsonObject seed, String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : seed.getAsJsonArray(table)) rows.add(row.getAsJsonObject());
        return rows;
    }

    /**
     * Writes each table with the columns its seed rows name and the kept rows, the values keeping
     * their JSON type.
     */
    static void write(File file, Map<String, List<JsonObject>> tables, Map<String, List<JsonObject>> rows) throws SQLException {
        file.delete();
        file.getParentFile().mkdirs();
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file.getPath()); Statement st = db.createStatement()) {
            db.setAutoCommit(false);
            for (Map.Entry<String, List<JsonObject>> table : tables.entrySet()) {
                Set<String> columns = new LinkedHashSet<>();
                for (JsonObject row : table.getValue()) columns.addAll(row.keySet());
                st.execute("CREATE TABLE " + table.getKey() + " (" + String.join(", ", columns) + ")");
                String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
                try (PreparedStatement insert = db.prepareStatement("INSERT INTO " + table.getKey() + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")")) {
                    for (JsonObject row : rows.get(table.getKey())) {
                        int i = 0;
                        for (String column : columns) {
                            JsonElement v = row.get(column);
                            insert.setObject(++i, v == null || v.isJsonNull() ? null
                                    : v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsLong() : v.getAsString());
                        }
                        insert.executeUpdate();
                    }
                }
            }
            db.commit();
        }
    }

    public static String str(JsonElement row, String key) {
        JsonElement v = row.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }
}
