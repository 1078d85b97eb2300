// Stands in for the backend's shop calls, which can't be had: the SHOP and SHOP_DEPART menus'
// sales, stock-taking and stock adjustments (Rest.USUNG_SHOP), the stock of a style per shop
// (Rest.USUNG / USUNG_EX common/Stock), the stock of listed products (DefRest.DEF_USUNG_COMMON /
// Rest.USUNG_EX common/Stocks) and the product look-ups, answered from the seed and what the app
// sends.
package com.ixmenex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.server.db.DbFiles;

import java.sql.SQLException;
import java.util.List;

import static com.ixmenex.server.db.DbFiles.str;

/**
 * SHOP_SALE(_DET), SHOP_INVENTORY(_DET) and SHOP_INVADJUST(_DET) hold the bills sent, keyed by
 * the sending shop and, for the device-numbered sales and stock-takings, its machine. SHOP_PRODUCT is
 * the seed's products, SHOP_STOCK the seeded stock; SHOP_STOCK_NOW is that stock less the sales,
 * plus the returns and the adjustments (type 1 adds, 2 takes off). A tag is at the shop RFID_TAG
 * issued it to until a sale takes it out; a return brings it in at the returning shop.
 */
class ShopApi implements Api {

    private static final String KEYS = "CD_CUSTOMER = ? AND DS_MACHINE IS ? AND DT_BILL = ? AND CD_BILL = ?";

    @Override
    public void routes(Server server) {
        server.get("shp/sale/GetTransList/{DT_FROM}/{DT_TO}", req -> server.store().rows("SELECT DT_BILL, CD_BILL,"
                + " CASE TP_BILL WHEN '1' THEN '판매' ELSE '반품' END AS TP_SALE, YN_GROUP AS TP_GROUP, YN_RFID, DT_TRANS, QTY FROM SHOP_SALE"
                + " WHERE CD_CUSTOMER = ? AND DT_BILL BETWEEN ? AND ? ORDER BY DT_BILL, CD_BILL", shop(req), req.path("DT_FROM"), req.path("DT_TO")));
        server.post("shp/sale/transCheck", req -> check(server.store(), req, "SHOP_SALE", "TEMP1"));
        server.post("shp/sale/trans", req -> trans(server.store(), req, true));
        server.post("shp/sale/deleteBillList", req -> cancel(server.store(), req, "SHOP_SALE"));
        server.get("shp/inventory/InventoryBills/{DT_FROM}/{DT_TO}", req -> server.store().rows("SELECT 'Y' AS YN_TRANS, DT_BILL AS DT_INVENTORY,"
                + " CD_BILL AS CD_INVENTORY, TP_BILL AS TP_STOCK, DT_TARGET, CD_TARGET, QTY, DT_TRANS, DS_ZONE, DS_BILL, YN_RFID FROM SHOP_INVENTORY"
                + " WHERE CD_CUSTOMER = ? AND DT_BILL BETWEEN ? AND ? ORDER BY DT_BILL, CD_BILL", shop(req), req.path("DT_FROM"), req.path("DT_TO")));
        server.post("shp/inventory/CheckTrans", req -> check(server.store(), req, "SHOP_INVENTORY", "TEMP0"));
        server.post("shp/inventory/trans", req -> trans(server.store(), req, false));
        server.post("shp/inventory/deleteBillList", req -> cancel(server.store(), req, "SHOP_INVENTORY"));
        server.get("shp/invadjust/InvadjustBills/{DT_FROM}/{DT_TO}", req -> adjustBills(server.store(), req));
        server.get("shp/invadjust/getBill/{DT_BILL}/{CD_BILL}", req -> adjustBill(server.store(), req));
        server.post("shp/invadjust/trans", req -> adjust(server.store(), req));
        server.post("shp/invadjust/deleteBillList", req -> adjustDelete(server.store(), req));
        server.get("shp/inventoryInquiry/SearchProductByRfidCode/{DS_BARCODE}", req -> {
            JsonObject p = productOfCode(server.store(), req.path("DS_BARCODE"));
            return scs(p, url(p));
        });
        server.get("shp/inventoryInquiry/AllStyleColorSize/{DS_BARCODE}", req -> {
            JsonArray all = new JsonArray();
            for (JsonObject p : server.store().rows("SELECT * FROM SHOP_PRODUCT WHERE CD_STYLE = ? ORDER BY rowid",
                    str(productOfCode(server.store(), req.path("DS_BARCODE")), "CD_STYLE"))) all.add(scs(p, url(p)));
            return all;
        });
        server.post("shp/inventoryInquiry/SearchProduct", req -> {
            JsonObject scs = req.json().getAsJsonObject();
            JsonObject p = server.store().row("SELECT * FROM SHOP_PRODUCT WHERE CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ?",
                    str(scs, "CD_STYLE"), str(scs, "CD_COLOR"), str(scs, "CD_SIZE"));
            if (p == null) throw new Server.Fail(404, "없는 상품입니다.");
            return url(p);
        });
        server.post("common/Stock/{TP_GUBUN}", req -> stock(server.store(), req));
        server.post("ex/common/Stock/{TP_GUBUN}", req -> stock(server.store(), req));
        server.post("common/Stocks", req -> stocks(server.store(), req));
        server.post("ex/common/Stocks", req -> stocks(server.store(), req));
    }

    @Override
    public void tables(Store store) throws Exception {
        store.exec("CREATE TABLE SHOP_PRODUCT (CD_STYLE, DS_STYLE, CD_COLOR, CD_SIZE, DS_SIZE, DS_DEGREE, DS_BARCODE, CD_YEAR, CD_SEASON, CD_ITEM, YN_RFID, UN_TAG, UN_SALE)");
        for (JsonObject p : DbFiles.products(DbFiles.seed("master.json"))) {
            store.exec("INSERT INTO SHOP_PRODUCT VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", str(p, "CD_STYLE"), str(p, "DS_STYLE"), str(p, "CD_COLOR"), str(p, "CD_SIZE"),
                    str(p, "DS_SIZE"), str(p, "DS_DEGREE"), str(p, "DS_BARCODE"), str(p, "CD_YEAR"), str(p, "CD_SEASON"), str(p, "CD_ITEM"), str(p, "YN_RFID"),
                    p.get("UN_TAG").getAsInt(), p.get("UN_SALE").getAsInt());
        }
        JsonObject info = DbFiles.seed("info.json");
        store.exec("CREATE TABLE SHOP_STOCK (CD_CUSTOMER, CD_STYLE, CD_COLOR, CD_SIZE, QTY)");
        for (JsonElement s : info.getAsJsonArray("STOCK"))
            store.exec("INSERT INTO SHOP_STOCK VALUES (?, ?, ?, ?, ?)", str(s, "CD_CUSTOMER"), str(s, "CD_STYLE"), str(s, "CD_COLOR"), str(s, "CD_SIZE"),
                    s.getAsJsonObject().get("QT_STOCK").getAsInt());
        store.exec("CREATE TABLE SHOP_CUSTOMER (CD_CUSTOMER, DS_CUSTOMER, NO_PHONE)");
        for (JsonElement c : DbFiles.seed("master.json").getAsJsonArray("CUSTOMER"))
            if ("56A".contains(str(c, "TP_CUSTOMER"))) store.exec("INSERT INTO SHOP_CUSTOMER VALUES (?, ?, ?)", str(c, "CD_CUSTOMER"), str(c, "DS_CUSTOMER"), str(c, "NO_PHONE"));
        store.exec("CREATE TABLE SHOP_ORDER_TARGET (CD_CUSTOMER, DT_ORDER, CD_ORDER, CD_STYLE, CD_COLOR, CD_SIZE)");
        for (JsonElement o : info.getAsJsonArray("ORDER_MST"))
            for (JsonElement d : info.getAsJsonArray("ORDER_DET"))
                if ("INVENTORY".equals(str(o, "TP_ORDER")) && "INVENTORY".equals(str(d, "TP_ORDER")) && str(o, "CD_ORDER").equals(str(d, "CD_ORDER")) && str(o, "DT_ORDER").equals(str(d, "DT_ORDER")))
                    store.exec("INSERT INTO SHOP_ORDER_TARGET VALUES (?, ?, ?, ?, ?, ?)", str(o, "CD_CUSTOMER"), str(d, "DT_ORDER"), str(d, "CD_ORDER"), str(d, "CD_STYLE"), str(d, "CD_COLOR"), str(d, "CD_SIZE"));
        store.exec("CREATE TABLE SHOP_SALE (CD_CUSTOMER, DS_MACHINE, CD_USER, DT_BILL, CD_BILL, TP_BILL, YN_RFID, YN_GROUP, DS_NOTE, DS_PHONE, QTY, DT_TRANS)");
        store.exec("CREATE TABLE SHOP_SALE_DET (CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, TP_BILL, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID, QTY)");
        store.exec("CREATE TABLE SHOP_INVENTORY (CD_CUSTOMER, DS_MACHINE, CD_USER, DT_BILL, CD_BILL, TP_BILL, DS_BILL, YN_RFID, DT_TARGET, CD_TARGET, DS_TARGET, DS_ZONE, QTY, DT_TRANS)");
        store.exec("CREATE TABLE SHOP_INVENTORY_DET (CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, TP_BILL, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID, QTY)");
        store.exec("CREATE TABLE SHOP_INVADJUST (CD_CUSTOMER, CD_USER, DT_BILL, CD_BILL, TP_BILL, YN_RFID, QTY, BODY, DT_TRANS)");
        store.exec("CREATE TABLE SHOP_INVADJUST_DET (CD_CUSTOMER, DT_BILL, CD_BILL, TP_BILL, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID, QTY)");
        store.exec("CREATE VIEW SHOP_STOCK_NOW AS SELECT CD_CUSTOMER, CD_STYLE, CD_COLOR, CD_SIZE, SUM(QTY) AS QTY FROM ("
                + " SELECT CD_CUSTOMER, CD_STYLE, CD_COLOR, CD_SIZE, QTY FROM SHOP_STOCK"
                + " UNION ALL SELECT CD_CUSTOMER, CD_STYLE, CD_COLOR, CD_SIZE, CASE TP_BILL WHEN '1' THEN -QTY ELSE QTY END FROM SHOP_SALE_DET"
                + " UNION ALL SELECT CD_CUSTOMER, CD_STYLE, CD_COLOR, CD_SIZE, CASE TP_BILL WHEN '2' THEN -QTY ELSE QTY END FROM SHOP_INVADJUST_DET)"
                + " GROUP BY CD_CUSTOMER, CD_STYLE, CD_COLOR, CD_SIZE");
    }

    private static String shop(Req req) {
        if (req.CD_CUSTOMER == null) throw new Server.Fail(401, "로그인 정보가 없습니다.");
        return req.CD_CUSTOMER;
    }

    private static JsonObject bill(JsonElement b) {
        JsonObject reply = new JsonObject();
        reply.add("DT_BILL", b.getAsJsonObject().get("DT_BILL"));
        reply.add("CD_BILL", b.getAsJsonObject().get("CD_BILL"));
        return reply;
    }

    /** The bills the caller sent before get flag "Y" and their DT_TRANS. */
    private static JsonArray check(Store store, Req req, String table, String flag) throws SQLException {
        JsonArray reply = new JsonArray();
        for (JsonElement b : req.json().getAsJsonArray()) {
            JsonObject row = store.row("SELECT DT_TRANS FROM " + table + " WHERE " + KEYS, shop(req), req.DS_MACHINE, str(b, "DT_BILL"), str(b, "CD_BILL"));
            JsonObject r = bill(b);
            r.addProperty(flag, row == null ? "N" : "Y");
            if (row != null) r.add("DT_TRANS", row.get("DT_TRANS"));
            reply.add(r);
        }
        return reply;
    }

    /** Cancels the caller's bills; a bill the server does not hold is refused. */
    private static JsonArray cancel(Store store, Req req, String table) throws SQLException {
        JsonArray reply = new JsonArray();
        for (JsonElement b : req.json().getAsJsonArray()) {
            Object[] keys = {shop(req), req.DS_MACHINE, str(b, "DT_BILL"), str(b, "CD_BILL")};
            boolean held = store.exec("DELETE FROM " + table + " WHERE " + KEYS, keys) > 0;
            store.exec("DELETE FROM " + table + "_DET WHERE " + KEYS, keys);
            JsonObject info = new JsonObject();
            info.addProperty("YN_APPLY", held);
            info.addProperty("DS_MSG", held ? "전송이 취소되었습니다." : "서버에 없는 전표입니다.");
            JsonObject r = bill(b);
            r.add("INFO", info);
            reply.add(r);
        }
        return reply;
    }

    /** Where a tag is now: a shop's code, "" when sold, null when never issued. */
    private static String tagAt(Store store, String uid) throws SQLException {
        JsonObject last = store.row("SELECT CD_CUSTOMER, TP_BILL FROM SHOP_SALE_DET WHERE CD_UID = ? ORDER BY rowid DESC", uid);
        if (last != null) return "1".equals(str(last, "TP_BILL")) ? "" : str(last, "CD_CUSTOMER");
        JsonObject tag = store.row("SELECT CD_CUSTOMER FROM RFID_TAG WHERE CD_UID = ?", uid);
        return tag == null ? null : str(tag, "CD_CUSTOMER");
    }

    private static void refuse(JsonArray refused, JsonObject line, String uid, String remark) {
        refused.add(Server.refused("DS_PRODUCT", str(line, "CD_STYLE") + "-" + str(line, "CD_COLOR") + "-" + str(line, "CD_SIZE") + (uid == null ? "" : " " + uid), remark));
    }

    /**
     * Stores sales (sale = true) or stock-takings, bill by bill in order. A bill is refused whole
     * when the server holds it already or a line fails: an unknown product or tag; for a sale, a
     * tag not at the shop (type 1) or not sold (type 2, a return); for a stock-taking, a tag
     * counted in another stock-taking of the day, or a product its order does not name.
     */
    private static JsonArray trans(Store store, Req req, boolean sale) throws SQLException {
        String shop = shop(req), table = sale ? "SHOP_SALE" : "SHOP_INVENTORY", now = Server.now();
        JsonArray reply = new JsonArray();
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject b = e.getAsJsonObject();
            String dt = str(b, "DT_BILL"), cd = str(b, "CD_BILL"), tp = str(b, "TP_BILL");
            JsonArray refused = new JsonArray();
            String remark = null;
            int qty = 0;
            if (store.row("SELECT 1 FROM " + table + " WHERE " + KEYS, shop, req.DS_MACHINE, dt, cd) != null) remark = "이미 전송된 전표입니다.";
            for (JsonElement l : b.getAsJsonArray("INFO")) {
                JsonObject line = l.getAsJsonObject();
                if (store.row("SELECT 1 FROM SHOP_PRODUCT WHERE CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ?", str(line, "CD_STYLE"), str(line, "CD_COLOR"), str(line, "CD_SIZE")) == null)
                    refuse(refused, line, null, "없는 상품입니다.");
                else if (!sale && !isEmpty(str(b, "CD_TARGET")) && store.row("SELECT 1 FROM SHOP_ORDER_TARGET WHERE CD_CUSTOMER = ? AND DT_ORDER = ? AND CD_ORDER = ?"
                        + " AND CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ?", shop, str(b, "DT_TARGET"), str(b, "CD_TARGET"), str(line, "CD_STYLE"), str(line, "CD_COLOR"), str(line, "CD_SIZE")) == null)
                    refuse(refused, line, null, "재고조사 지시 대상이 아닌 상품입니다.");
                qty += line.getAsJsonObject("INFO").get("QTY").getAsInt();
                for (JsonElement u : list(line)) {
                    String uid = str(u, "CD_UID"), at = tagAt(store, uid);
                    if (at == null) refuse(refused, line, uid, "발행되지 않은 태그입니다.");
                    else if (sale && "1".equals(tp) && !at.equals(shop)) refuse(refused, line, uid, at.isEmpty() ? "이미 판매된 태그입니다." : "매장 재고가 아닌 태그입니다.");
                    else if (sale && !"1".equals(tp) && !at.isEmpty()) refuse(refused, line, uid, "판매되지 않은 태그입니다.");
                    else if (!sale) {
                        JsonObject other = store.row("SELECT CD_BILL FROM SHOP_INVENTORY_DET WHERE CD_CUSTOMER = ? AND DT_BILL = ? AND CD_UID = ?", shop, dt, uid);
                        if (other != null) refuse(refused, line, uid, "재고조사 " + str(other, "CD_BILL") + "에서 이미 조사된 태그입니다.");
                    }
                }
            }
            if (remark == null && refused.size() > 0) remark = "전송할 수 없는 상품이 있습니다.";
            if (remark == null) {
                if (sale) store.exec("INSERT INTO SHOP_SALE VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", shop, req.DS_MACHINE, req.CD_USER, dt, cd, tp,
                        Boolean.TRUE.equals(bool(b, "YN_RFID")) ? "Y" : "N", str(b, "TEMP2"), str(b, "TEMP0"), str(b, "TEMP1"), qty, now);
                else store.exec("INSERT INTO SHOP_INVENTORY VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", shop, req.DS_MACHINE, req.CD_USER, dt, cd, tp, str(b, "DS_BILL"),
                        Boolean.TRUE.equals(bool(b, "YN_RFID")) ? "Y" : "N", str(b, "DT_TARGET"), str(b, "CD_TARGET"), str(b, "DS_TARGET"), str(b, "DS_CUSTOMER"), qty, now);
                for (JsonElement l : b.getAsJsonArray("INFO")) {
                    JsonObject line = l.getAsJsonObject();
                    JsonArray uids = list(line);
                    if (uids.size() == 0) insertLine(store, table, shop, req.DS_MACHINE, b, line, null, line.getAsJsonObject("INFO").get("QTY").getAsInt());
                    for (JsonElement u : uids) insertLine(store, table, shop, req.DS_MACHINE, b, line, str(u, "CD_UID"), 1);
                }
            }
            JsonObject r = bill(b);
            r.add("YN_RFID", b.get("YN_RFID"));
            if (remark == null) r.addProperty("DT_TRANS", now);
            r.add("INFO", Server.transInfo(remark, "전송되었습니다.", refused));
            reply.add(r);
        }
        return reply;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The tags of a line (none for barcode work). */
    private static JsonArray list(JsonObject line) {
        JsonElement l = line.getAsJsonObject("INFO").get("LIST");
        return l == null || l.isJsonNull() ? new JsonArray() : l.getAsJsonArray();
    }

    private static Boolean bool(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsBoolean();
    }

    private static void insertLine(Store store, String table, String shop, String machine, JsonObject b, JsonObject line, String uid, int qty) throws SQLException {
        store.exec("INSERT INTO " + table + "_DET VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", shop, machine, str(b, "DT_BILL"), str(b, "CD_BILL"), str(b, "TP_BILL"),
                str(line, "CD_STYLE"), str(line, "CD_COLOR"), str(line, "CD_SIZE"), uid, qty);
    }

    /* ---- stock adjustments ---- */

    private static String adjustName(String type) throws Exception {
        for (JsonElement c : DbFiles.seed("master.json").getAsJsonArray("CODE_MST"))
            if ("AC".equals(str(c, "CD_CODETYPE")) && str(c, "CD_CODE").equals(type)) return str(c, "DS_CODE");
        return null;
    }

    private static JsonArray adjustBills(Store store, Req req) throws Exception {
        JsonArray reply = new JsonArray();
        for (JsonObject b : store.rows("SELECT DT_BILL, CD_BILL, TP_BILL, YN_RFID, QTY FROM SHOP_INVADJUST WHERE CD_CUSTOMER = ? AND DT_BILL BETWEEN ? AND ?"
                + " ORDER BY DT_BILL, CD_BILL", shop(req), req.path("DT_FROM"), req.path("DT_TO"))) {
            JsonObject info = new JsonObject();
            info.add("QTY", b.remove("QTY"));
            b.addProperty("DS_BILL", adjustName(str(b, "TP_BILL")));
            b.addProperty("YN_RFID", "Y".equals(str(b, "YN_RFID")));
            b.add("INFO", info);
            reply.add(b);
        }
        return reply;
    }

    private static JsonElement adjustBill(Store store, Req req) throws SQLException {
        JsonObject row = store.row("SELECT BODY FROM SHOP_INVADJUST WHERE CD_CUSTOMER = ? AND DT_BILL = ? AND CD_BILL = ?", shop(req), req.path("DT_BILL"), req.path("CD_BILL"));
        if (row == null) throw new Server.Fail(404, "없는 적정화 전표입니다.");
        return com.google.gson.JsonParser.parseString(str(row, "BODY"));
    }

    /**
     * Stores an adjustment, under a new number unless it names one the shop holds (which it then
     * replaces). Refused: an unknown type or nothing to adjust (a remark), unknown products or
     * tags (a list).
     */
    private static JsonObject adjust(Store store, Req req) throws Exception {
        String shop = shop(req);
        JsonObject b = req.json().getAsJsonObject();
        String dt = str(b, "DT_BILL"), cd = str(b, "CD_BILL"), tp = str(b, "TP_BILL");
        JsonArray refused = new JsonArray();
        String remark = null;
        int qty = 0;
        if (adjustName(tp) == null) remark = "적정화 유형을 선택하세요.";
        else if (b.getAsJsonArray("INFO").size() == 0) remark = "조정할 상품이 없습니다.";
        for (JsonElement l : b.getAsJsonArray("INFO")) {
            JsonObject line = l.getAsJsonObject();
            if (store.row("SELECT 1 FROM SHOP_PRODUCT WHERE CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ?", str(line, "CD_STYLE"), str(line, "CD_COLOR"), str(line, "CD_SIZE")) == null)
                refuse(refused, line, null, "없는 상품입니다.");
            for (JsonElement u : line.getAsJsonArray("INFO")) {
                qty += u.getAsJsonObject().getAsJsonObject("INFO").get("QTY").getAsInt();
                if (str(u, "CD_UID") != null && tagAt(store, str(u, "CD_UID")) == null) refuse(refused, line, str(u, "CD_UID"), "발행되지 않은 태그입니다.");
            }
        }
        if (remark == null && refused.size() > 0) remark = "저장할 수 없는 상품이 있습니다.";
        if (remark == null) {
            if (store.exec("DELETE FROM SHOP_INVADJUST WHERE CD_CUSTOMER = ? AND DT_BILL = ? AND CD_BILL = ?", shop, dt, cd) == 0) {
                cd = String.format("IA%s%03d", dt, store.row("SELECT COUNT(*) + 1 AS N FROM SHOP_INVADJUST WHERE CD_CUSTOMER = ? AND DT_BILL = ?", shop, dt).get("N").getAsInt());
                b.addProperty("CD_BILL", cd);
            }
            store.exec("DELETE FROM SHOP_INVADJUST_DET WHERE CD_CUSTOMER = ? AND DT_BILL = ? AND CD_BILL = ?", shop, dt, cd);
            String now = Server.now();
            store.exec("INSERT INTO SHOP_INVADJUST VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", shop, req.CD_USER, dt, cd, tp,
                    Boolean.TRUE.equals(bool(b, "YN_RFID")) ? "Y" : "N", qty, b.toString(), now);
            for (JsonElement l : b.getAsJsonArray("INFO"))
                for (JsonElement u : l.getAsJsonObject().getAsJsonArray("INFO"))
                    store.exec("INSERT INTO SHOP_INVADJUST_DET VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", shop, dt, cd, tp, str(l, "CD_STYLE"), str(l, "CD_COLOR"), str(l, "CD_SIZE"),
                            str(u, "CD_UID"), u.getAsJsonObject().getAsJsonObject("INFO").get("QTY").getAsInt());
        }
        JsonObject reply = bill(b);
        reply.addProperty("CD_BILL", cd);
        reply.add("INFO", Server.transInfo(remark, "저장되었습니다.", refused));
        return reply;
    }

    private static String adjustDelete(Store store, Req req) throws SQLException {
        JsonObject b = req.json().getAsJsonObject();
        Object[] keys = {shop(req), str(b, "DT_BILL"), str(b, "CD_BILL")};
        if (store.exec("DELETE FROM SHOP_INVADJUST WHERE CD_CUSTOMER = ? AND DT_BILL = ? AND CD_BILL = ?", keys) == 0)
            throw new Server.Fail(404, "없는 적정화 전표입니다.");
        store.exec("DELETE FROM SHOP_INVADJUST_DET WHERE CD_CUSTOMER = ? AND DT_BILL = ? AND CD_BILL = ?", keys);
        return "적정화 전표 " + keys[2] + "을(를) 삭제했습니다.";
    }

    /* ---- look-ups ---- */

    /** The product of a tag (32-hex code or 12-digit printed label) or of a product barcode. */
    private static JsonObject productOfCode(Store store, String code) throws SQLException {
        JsonObject p = store.row("SELECT P.* FROM RFID_TAG T JOIN SHOP_PRODUCT P ON P.CD_STYLE = T.CD_STYLE AND P.CD_COLOR = T.CD_COLOR AND P.CD_SIZE = T.CD_SIZE"
                + " WHERE T.CD_UID = ? OR T.DS_BARCODE = ?", code, code);
        if (p == null) p = store.row("SELECT * FROM SHOP_PRODUCT WHERE DS_BARCODE = ?", code);
        if (p == null) throw new Server.Fail(404, "조회된 상품이 없습니다: " + code);
        return p;
    }

    private static JsonObject scs(JsonObject p, JsonObject info) {
        JsonObject scs = new JsonObject();
        for (String c : new String[]{"CD_STYLE", "CD_COLOR", "CD_SIZE"}) scs.add(c, p.get(c));
        scs.add("INFO", info);
        return scs;
    }

    /** Price, tag price and selling point (year, season and item of the style) of a product. */
    private static JsonObject url(JsonObject p) throws Exception {
        JsonObject master = DbFiles.seed("master.json");
        StringBuilder selling = new StringBuilder();
        for (String[] t : new String[][]{{"YE", "CD_YEAR"}, {"SN", "CD_SEASON"}, {"IT", "CD_ITEM"}})
            for (JsonElement c : master.getAsJsonArray("CODE_MST"))
                if (t[0].equals(str(c, "CD_CODETYPE")) && str(c, "CD_CODE").equals(str(p, t[1]))) selling.append(selling.length() == 0 ? "" : " ").append(str(c, "DS_CODE"));
        JsonObject info = new JsonObject();
        info.add("DS_STYLE", p.get("DS_STYLE"));
        info.add("UN_TAG", p.get("UN_TAG"));
        info.addProperty("UN_SALE", str(p, "UN_SALE"));
        info.addProperty("DS_SELLING", selling.toString());
        return info;
    }

    /**
     * Stock of a style (colour and size when given) now: at the caller's shop (OWN: every product,
     * 0 included) or at each other shop holding some (OTHER). UN_SALE is the style's price.
     */
    private static JsonObject stock(Store store, Req req) throws SQLException {
        JsonObject scs = req.json().getAsJsonObject();
        boolean own = "OWN".equals(req.path("TP_GUBUN"));
        List<JsonObject> rows = store.rows("SELECT P.CD_STYLE, P.CD_COLOR, P.CD_SIZE, P.DS_SIZE, P.UN_SALE, C.DS_CUSTOMER AS DS_SHOP, C.NO_PHONE AS DS_TELL,"
                        + " COALESCE(S.QTY, 0) AS QTY FROM SHOP_PRODUCT P JOIN SHOP_CUSTOMER C ON (C.CD_CUSTOMER = ?) = ?"
                        + " LEFT JOIN SHOP_STOCK_NOW S ON S.CD_CUSTOMER = C.CD_CUSTOMER AND S.CD_STYLE = P.CD_STYLE AND S.CD_COLOR = P.CD_COLOR AND S.CD_SIZE = P.CD_SIZE"
                        + " WHERE P.CD_STYLE = ? AND P.CD_COLOR = COALESCE(?, P.CD_COLOR) AND P.CD_SIZE = COALESCE(?, P.CD_SIZE) AND (? OR COALESCE(S.QTY, 0) <> 0)"
                        + " ORDER BY C.CD_CUSTOMER, P.rowid",
                shop(req), own, str(scs, "CD_STYLE"), str(scs, "CD_COLOR"), str(scs, "CD_SIZE"), own);
        JsonObject reply = new JsonObject(), price = store.row("SELECT UN_SALE FROM SHOP_PRODUCT WHERE CD_STYLE = ?", str(scs, "CD_STYLE"));
        if (price != null) reply.addProperty("UN_SALE", str(price, "UN_SALE"));
        JsonArray products = new JsonArray();
        for (JsonObject r : rows) {
            JsonObject info = new JsonObject();
            for (String c : new String[]{"QTY", "DS_SHOP", "DS_TELL", "DS_SIZE", "UN_SALE"}) info.add(c, r.get(c));
            products.add(scs(r, info));
        }
        reply.add("PRODUCTS", products);
        return reply;
    }

    /** The stock now of each product listed at the caller's shop (0 when it holds none). */
    private static JsonArray stocks(Store store, Req req) throws SQLException {
        JsonArray reply = new JsonArray();
        for (JsonElement p : req.json().getAsJsonArray()) {
            JsonObject scs = p.getAsJsonObject().deepCopy(), info = new JsonObject();
            JsonObject s = store.row("SELECT QTY FROM SHOP_STOCK_NOW WHERE CD_CUSTOMER = ? AND CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ?",
                    req.CD_CUSTOMER, str(scs, "CD_STYLE"), str(scs, "CD_COLOR"), str(scs, "CD_SIZE"));
            info.addProperty("QTY", s == null ? 0 : s.get("QTY").getAsInt());
            scs.add("INFO", info);
            reply.add(scs);
        }
        return reply;
    }
}
