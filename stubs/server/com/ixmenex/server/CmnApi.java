// Stands in for the backend's common calls, which can't be had: the database downloads
// (DefRest DEF_USUNG_COMMON, FACT_DOWNLOAD, Rest USUNG_EX_DOWNLOAD, USUNG_QC, USUNG_FACT searchStyle),
// the RFID codes issued for printed UID labels (RFIDUID_PUBLISH, getRfidcodeByBarcode), the box
// search and the inventory confirmation, answered from the seed and what the app sends.
package com.ixmenex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixmenex.server.db.DbFiles;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixmenex.server.db.DbFiles.str;

/**
 * RFID_TAG holds every tag issued: for each RFID product DbFiles.TAGS tags at its factory (the
 * ones stylies.db lists), then one tag for each piece of seeded shop stock at that shop. Each tag
 * has a 12-digit printed label (DS_BARCODE). ENCODE_HISTORY records each time a label's code was
 * written to a tag; FACT_BOX_UID the tags the factory packed into boxes (delivery inspection);
 * INVENTORY_CONFIRM the confirmed inventories.
 */
class CmnApi implements Api {

    @Override
    public void routes(Server server) {
        server.get("common/masterDb", req -> master(null));
        server.get("common/infoDb/{GAP}", req -> info(server.store(), req, Integer.parseInt(req.path("GAP"))));
        server.get("common/infoDb", req -> info(server.store(), req, null));
        server.get("ex/common/infoDb/{GAP}", req -> info(server.store(), req, Integer.parseInt(req.path("GAP"))));
        server.get("common/targetBoxQty", req -> targetBoxQty(req));
        server.get("fact/download/yearAndSeason", req -> yearAndSeason());
        server.get("fact/download/uidDb", req -> file(f -> DbFiles.stylies(f, Server.GSON.<List<String>>fromJson(req.query("CD_STYLES"), new TypeToken<List<String>>() {
        }.getType()))));
        server.get("fact/download/searchStyle", req -> factSearchStyle(server.store(), req));
        server.get("qc/common/searchStyle", req -> qcSearchStyle(req.query("search")));
        server.post("qc/common/masterDb", req -> master(req.<List<String>>body(new TypeToken<List<String>>() {
        }.getType())));
        server.get("common/rfidcode/{DS_BARCODE}", req -> tagByLabel(server.store(), req.path("DS_BARCODE")).get("CD_UID").getAsString());
        server.get("rfiduid/publish/{DS_BARCODE}", req -> publish(server.store(), req.path("DS_BARCODE")));
        server.post("rfiduid/encodeHistory/{CD_UID}", req -> encodeHistory(server.store(), req));
        server.get("common/box/{DS_BOX}", req -> box(server.store(), req.path("DS_BOX")));
        server.get("common/box/uid/{CD_UID}", req -> boxOfTag(server.store(), req.path("CD_UID")));
        server.get("common/inventoryConfirm/getCodes", req -> confirmCodes(server.store(), req));
        server.post("common/inventoryConfirm/trans", req -> confirmTrans(server.store(), req));
    }

    @Override
    public void tables(Store store) throws Exception {
        store.exec("CREATE TABLE RFID_TAG (CD_UID, DS_BARCODE, CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE, CD_CUSTOMER)");
        store.exec("CREATE TABLE ENCODE_HISTORY (CD_UID, CD_USER, DS_MACHINE, DT_ENCODE)");
        store.exec("CREATE TABLE IF NOT EXISTS FACT_BOX_UID (DS_BOX, DT_BILL, CD_CUSTOMER, CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE, CD_UID, DT_TRANS)");
        store.exec("CREATE TABLE INVENTORY_CONFIRM (DT_BILL, CD_CUSTOMER, CD_USER, CD_STYLE, CD_COLOR, CD_SIZE, CD_RFIDUID, TP_STATUS, DT_TRANS)");
        JsonObject master = DbFiles.seed("master.json");
        JsonArray stock = DbFiles.seed("info.json").getAsJsonArray("STOCK");
        int label = 0;
        for (JsonObject p : DbFiles.products(master)) {
            if (!"Y".equals(str(p, "YN_RFID"))) continue;
            int serial = 0;
            for (; serial < DbFiles.TAGS; ) addTag(store, master, p, ++serial, ++label, str(p, "CD_SUPPLIER"));
            for (JsonElement s : stock) {
                if (!sameProduct(s.getAsJsonObject(), p)) continue;
                for (int i = 0; i < s.getAsJsonObject().get("QT_STOCK").getAsInt(); i++)
                    addTag(store, master, p, ++serial, ++label, str(s, "CD_CUSTOMER"));
            }
        }
    }

    /** Issues the tag of a product's serial, with the label's number, to a customer; returns its code. */
    static String addTag(Store store, JsonObject master, JsonObject p, int serial, int label, String customer) throws SQLException {
        String tag = DbFiles.epc(master, p, serial);
        store.exec("INSERT INTO RFID_TAG VALUES (?, ?, ?, ?, ?, ?, ?)", tag, String.format("1%011d", label),
                str(p, "CD_STYLE"), str(p, "CD_COLOR"), str(p, "CD_SIZE"), str(p, "DS_DEGREE"), customer);
        return tag;
    }

    private static boolean sameProduct(JsonObject a, JsonObject b) {
        return str(a, "CD_STYLE").equals(str(b, "CD_STYLE")) && str(a, "CD_COLOR").equals(str(b, "CD_COLOR")) && str(a, "CD_SIZE").equals(str(b, "CD_SIZE"));
    }

    /* ---- database files ---- */

    private interface FileWriter {
        void write(File file) throws Exception;
    }

    /** The bytes of a database file written by writer. */
    private static byte[] file(FileWriter writer) throws Exception {
        File file = File.createTempFile("download", ".db");
        try {
            writer.write(file);
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }

    private static byte[] master(List<String> styles) throws Exception {
        return file(f -> DbFiles.master(f, styles));
    }

    /**
     * info.db of the caller's customer, with the shop moves sent to it; with gap, only the work of
     * the last gap days.
     */
    private static byte[] info(Store store, Req req, Integer gap) throws Exception {
        if (req.CD_CUSTOMER == null) throw new Server.Fail(401, "로그인 정보가 없습니다.");
        return file(f -> {
            DbFiles.info(f, req.CD_CUSTOMER, gap);
            ShopInspApi.addMoves(store, req.CD_CUSTOMER, f);
        });
    }

    /** Boxes (waybills) due at the caller's shop today. */
    private static int targetBoxQty(Req req) throws Exception {
        int qty = 0;
        for (JsonElement w : DbFiles.seed("info.json").getAsJsonArray("WAYBILL_MST"))
            if (Server.today().equals(str(w, "DT_BILL")) && str(w, "CD_CUSTOMER").equals(req.CD_CUSTOMER)) qty++;
        return qty;
    }

    /* ---- style lists for the factory and QC downloads ---- */

    private static JsonArray codes(JsonObject master, String type) {
        JsonArray codes = new JsonArray();
        for (JsonElement c : master.getAsJsonArray("CODE_MST")) {
            if (!type.equals(str(c, "CD_CODETYPE"))) continue;
            JsonObject cds = new JsonObject();
            cds.addProperty("mCode", str(c, "CD_CODE"));
            cds.addProperty("mDisplay", str(c, "DS_CODE"));
            codes.add(cds);
        }
        return codes;
    }

    private static JsonObject yearAndSeason() throws Exception {
        JsonObject master = DbFiles.seed("master.json");
        JsonObject y = new JsonObject();
        y.add("brand", codes(master, "BR"));
        y.add("years", codes(master, "YE"));
        y.add("seasons", codes(master, "SN"));
        return y;
    }

    /**
     * Styles by year, seasons (comma-separated), brand and text (each may be absent), with the
     * number of tags issued for them.
     */
    private static JsonArray factSearchStyle(Store store, Req req) throws Exception {
        JsonArray rows = new JsonArray();
        String seasons = req.query("CD_SEASON"), search = req.query("DS_SEARCH");
        for (JsonElement s : DbFiles.seed("master.json").getAsJsonArray("STYLE")) {
            if (!matches(req.query("CD_YEAR"), str(s, "CD_YEAR")) || !matches(req.query("CD_BRAND"), str(s, "CD_BRAND"))
                    || seasons != null && !seasons.isEmpty() && !Arrays.asList(seasons.split(",")).contains(str(s, "CD_SEASON"))
                    || search != null && !str(s, "CD_STYLE").contains(search.toUpperCase())) continue;
            JsonObject row = new JsonObject();
            row.addProperty("CD_STYLE", str(s, "CD_STYLE"));
            row.add("QTY", store.row("SELECT COUNT(*) AS QTY FROM RFID_TAG WHERE CD_STYLE = ? AND CD_CUSTOMER = ?", str(s, "CD_STYLE"), str(s, "CD_SUPPLIER")).get("QTY"));
            rows.add(row);
        }
        return rows;
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    private static List<String> qcSearchStyle(String search) throws Exception {
        List<String> styles = new ArrayList<>();
        for (JsonElement s : DbFiles.seed("master.json").getAsJsonArray("STYLE"))
            if (search == null || str(s, "CD_STYLE").contains(search.toUpperCase())) styles.add(str(s, "CD_STYLE"));
        return styles;
    }

    /* ---- issued tags ---- */

    private static JsonObject tagByLabel(Store store, String label) throws SQLException {
        JsonObject tag = store.row("SELECT * FROM RFID_TAG WHERE DS_BARCODE = ?", label);
        if (tag == null) throw new Server.Fail(404, "발행되지 않은 UID 바코드입니다: " + label);
        return tag;
    }

    /** The label's code and "product:status", the status telling whether it was encoded before. */
    private static JsonObject publish(Store store, String label) throws Exception {
        JsonObject tag = tagByLabel(store, label);
        String style = "";
        for (JsonElement s : DbFiles.seed("master.json").getAsJsonArray("STYLE"))
            if (str(s, "CD_STYLE").equals(str(tag, "CD_STYLE"))) style = str(s, "DS_STYLE");
        int encoded = store.row("SELECT COUNT(*) AS N FROM ENCODE_HISTORY WHERE CD_UID = ?", str(tag, "CD_UID")).get("N").getAsInt();
        JsonObject uid = new JsonObject();
        uid.add("CD_UID", tag.get("CD_UID"));
        JsonObject reply = new JsonObject();
        reply.addProperty("DS_PRODUCT", str(tag, "CD_STYLE") + "-" + str(tag, "CD_COLOR") + "-" + str(tag, "CD_SIZE") + " " + style
                + ":" + (encoded == 0 ? "신규" : "재발행(" + encoded + ")"));
        reply.add("INFO", uid);
        return reply;
    }

    private static String encodeHistory(Store store, Req req) throws SQLException {
        if (store.row("SELECT 1 FROM RFID_TAG WHERE CD_UID = ?", req.path("CD_UID")) == null)
            throw new Server.Fail(404, "발행되지 않은 RFID 코드입니다: " + req.path("CD_UID"));
        store.exec("INSERT INTO ENCODE_HISTORY VALUES (?, ?, ?, ?)", req.path("CD_UID"), req.CD_USER, req.DS_MACHINE, Server.now());
        return "OK";
    }

    /* ---- boxes ---- */

    /**
     * A box: its packing bill (DT_BILL, TOTAL_QTY the pieces planned, TEMP0 the style) and, per
     * product, the tags the factory packed into it (INFO[].INFO.CODES; DT_TRANS when sent).
     */
    private static JsonObject box(Store store, String box) throws Exception {
        JsonObject bill = new JsonObject();
        bill.addProperty("CD_BILL", box);
        for (JsonElement p : DbFiles.seed("info.json").getAsJsonArray("PACKING_BILL")) {
            if (!box.equals(str(p, "CD_BILL"))) continue;
            bill.add("DT_BILL", p.getAsJsonObject().get("DT_BILL"));
            bill.add("CD_CUSTOMER", p.getAsJsonObject().get("CD_CUSTOMER"));
            bill.add("TEMP0", p.getAsJsonObject().get("CD_STYLE"));
            bill.add("TOTAL_QTY", p.getAsJsonObject().get("QTY"));
        }
        List<JsonObject> tags = store.rows("SELECT * FROM FACT_BOX_UID WHERE DS_BOX = ? ORDER BY CD_STYLE, CD_COLOR, CD_SIZE, CD_UID", box);
        for (JsonObject t : tags) {
            bill.add("DT_TRANS", t.get("DT_TRANS"));
            if (!bill.has("DT_BILL")) bill.add("DT_BILL", t.get("DT_BILL"));
        }
        if (!bill.has("DT_BILL")) throw new Server.Fail(404, "없는 박스번호입니다: " + box);
        bill.add("INFO", byProduct(tags));
        return bill;
    }

    /** Tags (rows in product order) per product, as Sdcs with INFO.CODES. */
    private static JsonArray byProduct(List<JsonObject> tags) {
        JsonArray products = new JsonArray();
        JsonObject last = null;
        for (JsonObject t : tags) {
            if (last == null || !sameProduct(last, t)) {
                last = new JsonObject();
                for (String c : new String[]{"CD_STYLE", "CD_COLOR", "CD_SIZE", "DS_DEGREE"}) last.add(c, t.get(c));
                JsonObject codes = new JsonObject();
                codes.add("CODES", new JsonArray());
                last.add("INFO", codes);
                products.add(last);
            }
            last.getAsJsonObject("INFO").getAsJsonArray("CODES").add(t.get("CD_UID"));
        }
        return products;
    }

    private static JsonObject boxOfTag(Store store, String uid) throws Exception {
        JsonObject row = store.row("SELECT DS_BOX FROM FACT_BOX_UID WHERE CD_UID = ?", uid);
        if (row == null) throw new Server.Fail(404, "박스에 담긴 태그가 아닙니다.");
        return box(store, str(row, "DS_BOX"));
    }

    /* ---- inventory confirmation ---- */

    /** The tags the caller's shop holds of a style (and colour, size when given), per product. */
    private static JsonArray confirmCodes(Store store, Req req) throws SQLException {
        JsonArray reply = byProduct(store.rows("SELECT * FROM RFID_TAG WHERE CD_CUSTOMER = ? AND CD_STYLE = ?"
                        + " AND CD_COLOR = COALESCE(NULLIF(?, ''), CD_COLOR) AND CD_SIZE = COALESCE(NULLIF(?, ''), CD_SIZE) ORDER BY CD_COLOR, CD_SIZE, CD_UID",
                req.CD_CUSTOMER, req.query("p_cd_style"), req.query("p_cd_color"), req.query("p_cd_size")));
        if (reply.size() == 0) throw new Server.Fail(404, "조회된 재고 태그가 없습니다.");
        return reply;
    }

    /** Stores each code's status (1 matched, 2 missing, 3 extra); replies with the counts. */
    private static JsonObject confirmTrans(Store store, Req req) throws SQLException {
        JsonObject bill = req.json().getAsJsonObject();
        int[] counts = new int[4];
        String now = Server.now();
        for (JsonElement scs : bill.getAsJsonArray("INFO")) {
            for (JsonElement code : scs.getAsJsonObject().getAsJsonArray("INFO")) {
                String status = str(code, "TP_STATUS");
                store.exec("INSERT INTO INVENTORY_CONFIRM VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", str(bill, "DT_BILL"), req.CD_CUSTOMER, req.CD_USER,
                        str(scs, "CD_STYLE"), str(scs, "CD_COLOR"), str(scs, "CD_SIZE"), str(code, "CD_RFIDUID"), status, now);
                counts[Integer.parseInt(status)]++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("YN_APPLY", true);
        reply.addProperty("DS_MSG", String.format("저장되었습니다.\n일치 %d건, 미확인 %d건, 초과 %d건", counts[1], counts[2], counts[3]));
        return reply;
    }
}
