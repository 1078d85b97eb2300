// Stands in for the backend's shop bill calls (common.webservice.DefRest.DEF_USUNG_SHOP), which
// can't be had: the shop entry inspection of boxes, the return by box number and the shop-to-shop
// (RT) delivery and entry of pouches, answered from what the app sends and the seeded waybills.
package com.ixmenex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.server.db.DbFiles;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import static com.ixmenex.server.db.DbFiles.str;

/**
 * SHOP_BILL holds each sent bill of a shop work (DS_WORK enter, return, rtDelivery, rtEnter) by
 * the shop that sent it; CD_PARTNER is the receiving shop of an RT delivery and the sending shop of
 * an RT entry. SHOP_BILL_DET holds its lines, one row per code (a tag, or a barcode with its
 * count) or per line without one. A bill sent again replaces the stored one.
 */
class ShopInspApi implements Api {

    private static final String[] WORKS = {"enter", "return", "rtDelivery", "rtEnter"};

    @Override
    public void routes(Server server) {
        for (String work : WORKS) {
            server.post("shp/" + work + "/trans", req -> trans(server.store(), req, work));
            server.get("shp/" + work + "/billList/{DT_FROM}/{DT_TO}", req -> billList(server.store(), req, work));
        }
        server.post("shp/enter/transCheck", req -> transCheck(server.store(), req));
    }

    @Override
    public void tables(Store store) throws Exception {
        store.exec("CREATE TABLE SHOP_BILL (DS_WORK, CD_CUSTOMER, DT_BILL, CD_BILL, DT_WORK, TP_BILL, DT_TARGET, CD_TARGET, CD_PARTNER, DT_TRANS)");
        store.exec("CREATE TABLE SHOP_BILL_DET (DS_WORK, CD_CUSTOMER, CD_BILL, SEQ, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID, QT_TARGET, QTY)");
    }

    /** A seeded waybill of the customer: a box (TP_WAYBILL 1) or a move pouch (2). */
    private static JsonObject waybill(String customer, String cdBill, String tpWaybill) throws Exception {
        for (JsonElement w : DbFiles.seed("info.json").getAsJsonArray("WAYBILL_MST")) {
            if (customer.equals(str(w, "CD_CUSTOMER")) && cdBill.equals(str(w, "CD_BILL")) && tpWaybill.equals(str(w, "TP_WAYBILL"))) return w.getAsJsonObject();
        }
        return null;
    }

    /** Why a bill is refused, or null. A refused box worked too early gets the bill's date in TEMP0. */
    private static String refusal(Store store, Req req, String work, JsonObject bill, JsonObject reply) throws Exception {
        int qty = 0;
        for (JsonElement line : bill.getAsJsonArray("INFO")) qty += line.getAsJsonObject().getAsJsonObject("INFO").get("QTY").getAsInt();
        if (qty == 0) return "검수한 상품이 없습니다.";
        String cdBill = str(bill, "CD_BILL");
        switch (work) {
            case "enter":
                JsonObject box = waybill(req.CD_CUSTOMER, cdBill, "1");
                if (box == null) return "입고 대상 박스가 아닙니다.";
                if (str(bill, "DT_WORK") != null && str(bill, "DT_WORK").compareTo(str(box, "DT_BILL")) < 0) {
                    reply.addProperty("TEMP0", str(box, "DT_BILL"));
                    return "작업일자가 출고일자(" + str(box, "DT_BILL") + ")보다 빠릅니다.";
                }
                return null;
            case "rtDelivery":
                String shop = str(bill, "CD_CUSTOMER");
                return shop == null || shop.equals(req.CD_CUSTOMER) ? "받는매장을 확인해주세요." : null;
            case "rtEnter":
                boolean sent = store.row("SELECT 1 FROM SHOP_BILL WHERE DS_WORK = 'rtDelivery' AND CD_PARTNER = ? AND CD_BILL = ?", req.CD_CUSTOMER, cdBill) != null;
                return sent || waybill(req.CD_CUSTOMER, cdBill, "2") != null ? null : "이 매장으로 보낸 행랑이 아닙니다.";
            default:
                return null;
        }
    }

    /**
     * Stores each bill that is not refused; every reply echoes the bill's keys with DT_TRANS and
     * INFO {YN_APPLY, DS_REMARK, PRODUCTS}.
     */
    private static JsonArray trans(Store store, Req req, String work) throws Exception {
        JsonArray replies = new JsonArray();
        String now = Server.now();
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject bill = e.getAsJsonObject();
            JsonObject reply = new JsonObject();
            for (String key : new String[]{"DT_BILL", "CD_BILL", "DT_WORK"}) if (bill.has(key)) reply.add(key, bill.get(key));
            String refusal = refusal(store, req, work, bill, reply);
            if (refusal == null) {
                String cdBill = str(bill, "CD_BILL");
                store.exec("DELETE FROM SHOP_BILL WHERE DS_WORK = ? AND CD_CUSTOMER = ? AND CD_BILL = ?", work, req.CD_CUSTOMER, cdBill);
                store.exec("DELETE FROM SHOP_BILL_DET WHERE DS_WORK = ? AND CD_CUSTOMER = ? AND CD_BILL = ?", work, req.CD_CUSTOMER, cdBill);
                store.exec("INSERT INTO SHOP_BILL VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", work, req.CD_CUSTOMER, str(bill, "DT_BILL"), cdBill,
                        str(bill, "DT_WORK"), str(bill, "TP_BILL"), str(bill, "DT_TARGET"), str(bill, "CD_TARGET"), str(bill, "CD_CUSTOMER"), now);
                for (JsonElement l : bill.getAsJsonArray("INFO")) {
                    JsonObject line = l.getAsJsonObject(), info = line.getAsJsonObject("INFO");
                    Object[] key = {work, req.CD_CUSTOMER, cdBill, str(line, "SEQ"), str(line, "CD_STYLE"), str(line, "CD_COLOR"), str(line, "CD_SIZE")};
                    int target = info.get("QT_TARGET").getAsInt();
                    if (info.getAsJsonArray("LIST").size() == 0) {
                        store.exec("INSERT INTO SHOP_BILL_DET VALUES (?, ?, ?, ?, ?, ?, ?, NULL, ?, ?)", key[0], key[1], key[2], key[3], key[4], key[5], key[6], target, info.get("QTY").getAsInt());
                    }
                    for (JsonElement uid : info.getAsJsonArray("LIST")) {
                        store.exec("INSERT INTO SHOP_BILL_DET VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", key[0], key[1], key[2], key[3], key[4], key[5], key[6],
                                str(uid, "CD_UID"), target, uid.getAsJsonObject().getAsJsonObject("INFO").get("QTY").getAsInt());
                        target = 0;
                    }
                }
                reply.addProperty("DT_TRANS", now);
            }
            reply.add("INFO", Server.transInfo(refusal, "전송완료", new JsonArray()));
            replies.add(reply);
        }
        return replies;
    }

    /** The caller's sent bills of the date range with INFO {DS_STYLE, QTY, QT_TARGET}. */
    private static JsonArray billList(Store store, Req req, String work) throws SQLException {
        JsonArray bills = new JsonArray();
        for (JsonObject row : store.rows("SELECT B.DT_BILL, B.CD_BILL, B.DT_WORK, B.DT_TRANS, MIN(D.CD_STYLE) AS DS_STYLE, SUM(D.QTY) AS QTY, SUM(D.QT_TARGET) AS QT_TARGET"
                + " FROM SHOP_BILL B JOIN SHOP_BILL_DET D ON D.DS_WORK = B.DS_WORK AND D.CD_CUSTOMER = B.CD_CUSTOMER AND D.CD_BILL = B.CD_BILL"
                + " WHERE B.DS_WORK = ? AND B.CD_CUSTOMER = ? AND B.DT_BILL BETWEEN ? AND ? GROUP BY B.CD_BILL ORDER BY B.DT_BILL, B.CD_BILL",
                work, req.CD_CUSTOMER, req.path("DT_FROM"), req.path("DT_TO"))) {
            JsonObject info = new JsonObject();
            for (String key : new String[]{"DS_STYLE", "QTY", "QT_TARGET"}) info.add(key, row.remove(key));
            row.add("INFO", info);
            bills.add(row);
        }
        return bills;
    }

    /** Echoes the boxes; TEMP0 "Y" and DT_TRANS for the ones already received. */
    private static JsonArray transCheck(Store store, Req req) throws SQLException {
        JsonArray bills = req.json().getAsJsonArray();
        for (JsonElement e : bills) {
            JsonObject sent = store.row("SELECT DT_TRANS FROM SHOP_BILL WHERE DS_WORK = 'enter' AND CD_CUSTOMER = ? AND CD_BILL = ?", req.CD_CUSTOMER, str(e, "CD_BILL"));
            e.getAsJsonObject().addProperty("TEMP0", sent == null ? "N" : "Y");
            if (sent != null) e.getAsJsonObject().add("DT_TRANS", sent.get("DT_TRANS"));
        }
        return bills;
    }

    /**
     * Adds to a customer's info.db the RT deliveries sent to it as move waybills (TP_WAYBILL 2,
     * CD_WAYBILL = CD_BILL = the pouch), one WAYBILL_DET row per code sent (CD_UID), QT_TARGET its
     * count (CmnApi's info.db download calls this).
     */
    static void addMoves(Store store, String customer, File infoDb) throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + infoDb.getPath())) {
            for (JsonObject bill : store.rows("SELECT * FROM SHOP_BILL WHERE DS_WORK = 'rtDelivery' AND CD_PARTNER = ?", customer)) {
                String cdBill = str(bill, "CD_BILL"), sender = str(bill, "CD_CUSTOMER"), name = DbFiles.customer(DbFiles.seed("master.json"), sender);
                exec(db, "INSERT INTO WAYBILL_MST (TP_WAYBILL, CD_CUSTOMER, DT_BILL, CD_BILL, CD_WAYBILL, CD_SHOP_DELI, DS_SHOP_DELI, YN_RFID) VALUES ('2', ?, ?, ?, ?, ?, ?, 'Y')",
                        customer, str(bill, "DT_BILL"), cdBill, cdBill, sender, name);
                for (JsonObject line : store.rows("SELECT * FROM SHOP_BILL_DET WHERE DS_WORK = 'rtDelivery' AND CD_CUSTOMER = ? AND CD_BILL = ? AND QTY > 0", sender, cdBill)) {
                    exec(db, "INSERT INTO WAYBILL_DET (CD_WAYBILL, NO_LINE, CD_STYLE, CD_COLOR, CD_SIZE, QT_TARGET, CD_UID) VALUES (?, ?, ?, ?, ?, ?, ?)", cdBill,
                            str(line, "SEQ"), str(line, "CD_STYLE"), str(line, "CD_COLOR"), str(line, "CD_SIZE"), line.get("QTY").getAsInt(), str(line, "CD_UID"));
                }
            }
        }
    }

    private static void exec(Connection db, String sql, Object... args) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            st.executeUpdate();
        }
    }
}
