// Stands in for the backend's factory calls (k2korea.webservice.UsungFactService and
// common.webservice.DefRest.FACT_DELIVERY_INSP), which can't be had: pre-QC bills, the delivery
// inspection of packed and direct boxes, delivery registration, the collective cancel and the
// sample / fixture deliveries, answered from what the app sends, the seeded packing bills and the
// issued tags (CmnApi's RFID_TAG).
package com.ixmenex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.server.db.DbFiles;

import java.sql.SQLException;

import static com.ixmenex.server.db.DbFiles.str;

/**
 * Sent work of the caller's customer: FACT_PRE_QC (one row per tag of a pre-QC bill of a machine),
 * FACT_BOX_UID (the tags of each sent box; a box starting with "M" is a direct delivery),
 * FACT_DELIVERY_REGIST (the boxes registered for delivery) and FACT_SAMPLE (one row per tag of a
 * sample / fixture delivery, under the server's bill number CD_SERVERBILL).
 */
class FactApi implements Api {

    @Override
    public void routes(Server server) {
        server.get("fact/preQc/billList/{DT_FROM}/{DT_TO}", req -> preQcList(server.store(), req));
        server.post("fact/preQc/trans", req -> preQcTrans(server.store(), req));
        server.post("fact/preQc/deleteBillList", req -> preQcDelete(server.store(), req));
        server.get("fact/deliveryInsp/billList/{DT_FROM}/{DT_TO}", req -> boxList(server.store(), req, false));
        server.get("fact/deliveryInsp/direct/billList/{DT_FROM}/{DT_TO}", req -> boxList(server.store(), req, true));
        server.post("fact/deliveryInsp/trans", req -> boxTrans(server.store(), req, false));
        server.post("fact/deliveryInsp/direct/trans", req -> boxTrans(server.store(), req, true));
        server.post("fact/deliveryInsp/deleteBillList", req -> boxDelete(server.store(), req, false));
        server.post("fact/deliveryInsp/direct/deleteBillList", req -> boxDelete(server.store(), req, false));
        server.get("fact/deliveryInsp/getBill/{CD_BILL}", req -> sentBox(server.store(), req));
        server.post("fact/deliveryInsp/cancelBills", req -> boxDelete(server.store(), req, true));
        server.get("fact/deliveryRegist/billList/{DT_FROM}/{DT_TO}", req -> server.store().rows("SELECT DT_WORK, DT_WORK AS DT_BILL, CD_BILL, CD_STYLE, QTY, DT_TRANS"
                + " FROM FACT_DELIVERY_REGIST WHERE CD_CUSTOMER = ? AND DT_WORK BETWEEN ? AND ? ORDER BY DT_WORK, CD_BILL", req.CD_CUSTOMER, req.path("DT_FROM"), req.path("DT_TO")));
        server.post("fact/deliveryRegist/trans", req -> registTrans(server.store(), req));
        server.post("fact/deliveryRegist/deleteBillList", req -> registDelete(server.store(), req));
        server.post("fact/deliveryRegist/transCheck", req -> check(server.store(), req, "SELECT DT_TRANS FROM FACT_DELIVERY_REGIST WHERE CD_CUSTOMER = ? AND CD_BILL = ?", false));
        server.get("fact/sampleFixtures/transedList/{DT_FROM}/{DT_TO}", req -> sampleList(server.store(), req));
        server.post("fact/sampleFixtures/trans", req -> sampleTrans(server.store(), req));
        server.post("fact/sampleFixtures/transCheck", req -> check(server.store(), req, "SELECT CD_SERVERBILL AS CD_TARGET, DT_TRANS FROM FACT_SAMPLE"
                + " WHERE CD_CUSTOMER = ? AND DS_MACHINE = ? AND DT_BILL = ? AND CD_BILL = ? AND YN_CANCEL = 'N'", true));
        server.post("fact/sampleFixtures/deleteBills", req -> sampleCancel(server.store(), req));
    }

    @Override
    public void tables(Store store) throws Exception {
        store.exec("CREATE TABLE FACT_PRE_QC (CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE, CD_UID, DT_TRANS)");
        store.exec("CREATE TABLE IF NOT EXISTS FACT_BOX_UID (DS_BOX, DT_BILL, CD_CUSTOMER, CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE, CD_UID, DT_TRANS)");
        store.exec("CREATE TABLE FACT_DELIVERY_REGIST (CD_CUSTOMER, DT_WORK, CD_BILL, CD_STYLE, QTY, DT_TRANS)");
        store.exec("CREATE TABLE FACT_SAMPLE (CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, CD_SERVERBILL, TP_HISTORY, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID, YN_CANCEL, DT_TRANS)");
    }

    /** The bill's keys with INFO {YN_APPLY, DS_MSG}. */
    private static JsonObject apply(JsonElement bill, boolean applied, String msg) {
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"DT_BILL", "CD_BILL", "CD_TARGET", "TP_BILL"}) {
            if (bill.getAsJsonObject().has(key)) reply.add(key, bill.getAsJsonObject().get(key));
        }
        JsonObject info = new JsonObject();
        info.addProperty("YN_APPLY", applied);
        info.addProperty("DS_MSG", msg);
        reply.add("INFO", info);
        return reply;
    }

    /** A trans reply: the keys, DT_TRANS and INFO {YN_APPLY, DS_REMARK, PRODUCTS}; refused when there is a remark. */
    private static JsonObject trans(JsonElement bill, String dtTrans, String remark, JsonArray failed) {
        JsonObject reply = apply(bill, remark == null, null);
        reply.addProperty("DT_TRANS", dtTrans);
        reply.add("INFO", Server.transInfo(remark, "전송완료", failed));
        return reply;
    }

    /** Why an issued tag can't be taken as this product (null: it can). */
    private static String tagProblem(Store store, String code, JsonElement product) throws SQLException {
        JsonObject tag = store.row("SELECT * FROM RFID_TAG WHERE CD_UID = ?", code);
        if (tag == null) return "발행되지 않은 UID입니다.";
        if (product != null && !(str(tag, "CD_STYLE").equals(str(product, "CD_STYLE")) && str(tag, "CD_COLOR").equals(str(product, "CD_COLOR"))
                && str(tag, "CD_SIZE").equals(str(product, "CD_SIZE")))) return "상품정보가 다른 UID입니다.";
        return null;
    }

    /* ---- pre-QC ---- */

    private static JsonArray preQcList(Store store, Req req) throws SQLException {
        JsonArray bills = new JsonArray();
        for (JsonObject row : store.rows("SELECT DT_BILL, CD_BILL, MAX(DT_TRANS) AS DT_TRANS, COUNT(*) AS QTY, MIN(CD_STYLE) AS DS_STYLE FROM FACT_PRE_QC"
                + " WHERE CD_CUSTOMER = ? AND DS_MACHINE = ? AND DT_BILL BETWEEN ? AND ? GROUP BY DT_BILL, CD_BILL ORDER BY DT_BILL, CD_BILL",
                req.CD_CUSTOMER, req.DS_MACHINE, req.path("DT_FROM"), req.path("DT_TO"))) {
            bills.add(withInfo(row, "QTY", "DS_STYLE"));
        }
        return bills;
    }

    /** The row with the named columns moved into INFO. */
    private static JsonObject withInfo(JsonObject row, String... keys) {
        JsonObject info = new JsonObject();
        for (String key : keys) info.add(key, row.remove(key));
        row.add("INFO", info);
        return row;
    }

    /**
     * Each tag must be issued for the product it is sent as and not be in another pre-QC bill;
     * otherwise the bill is refused with those tags.
     */
    private static JsonArray preQcTrans(Store store, Req req) throws SQLException {
        JsonArray replies = new JsonArray();
        String now = Server.now();
        for (JsonElement bill : req.json().getAsJsonArray()) {
            JsonArray failed = new JsonArray();
            JsonArray products = bill.getAsJsonObject().getAsJsonObject("INFO").getAsJsonArray("PRODUCTS");
            for (JsonElement p : products) {
                for (JsonElement code : p.getAsJsonObject().getAsJsonObject("INFO").getAsJsonArray("CODES")) {
                    String problem = tagProblem(store, code.getAsString(), p);
                    JsonObject other = store.row("SELECT DT_BILL, CD_BILL FROM FACT_PRE_QC WHERE CD_UID = ? AND NOT (CD_CUSTOMER = ? AND DS_MACHINE = ? AND DT_BILL = ? AND CD_BILL = ?)",
                            code.getAsString(), req.CD_CUSTOMER, req.DS_MACHINE, str(bill, "DT_BILL"), str(bill, "CD_BILL"));
                    if (problem == null && other != null) problem = "이미 검사된 UID입니다. (" + str(other, "DT_BILL") + " " + str(other, "CD_BILL") + ")";
                    if (problem != null) failed.add(Server.refused("CD_UID", code.getAsString(), problem));
                }
            }
            if (failed.size() == 0) {
                store.exec("DELETE FROM FACT_PRE_QC WHERE CD_CUSTOMER = ? AND DS_MACHINE = ? AND DT_BILL = ? AND CD_BILL = ?",
                        req.CD_CUSTOMER, req.DS_MACHINE, str(bill, "DT_BILL"), str(bill, "CD_BILL"));
                for (JsonElement p : products) {
                    for (JsonElement code : p.getAsJsonObject().getAsJsonObject("INFO").getAsJsonArray("CODES")) {
                        store.exec("INSERT INTO FACT_PRE_QC VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", req.CD_CUSTOMER, req.DS_MACHINE, str(bill, "DT_BILL"), str(bill, "CD_BILL"),
                                str(p, "CD_STYLE"), str(p, "CD_COLOR"), str(p, "CD_SIZE"), str(p, "DS_DEGREE"), code.getAsString(), now);
                    }
                }
            }
            replies.add(trans(bill, failed.size() == 0 ? now : null, failed.size() == 0 ? null : "등록할 수 없는 UID가 있습니다.", failed));
        }
        return replies;
    }

    private static JsonArray preQcDelete(Store store, Req req) throws SQLException {
        JsonArray replies = new JsonArray();
        for (JsonElement bill : req.json().getAsJsonArray()) {
            int n = store.exec("DELETE FROM FACT_PRE_QC WHERE CD_CUSTOMER = ? AND DS_MACHINE = ? AND DT_BILL = ? AND CD_BILL = ?",
                    req.CD_CUSTOMER, req.DS_MACHINE, str(bill, "DT_BILL"), str(bill, "CD_BILL"));
            replies.add(apply(bill, n > 0, n > 0 ? "전송 취소되었습니다." : "전송된 작업이 아닙니다."));
        }
        return replies;
    }

    /* ---- boxes (delivery inspection) ---- */

    private static JsonArray boxList(Store store, Req req, boolean direct) throws SQLException {
        JsonArray bills = new JsonArray();
        for (JsonObject row : store.rows("SELECT DT_BILL, DS_BOX AS CD_BILL, MAX(DT_TRANS) AS DT_TRANS, COUNT(*) AS QTY, MIN(CD_STYLE) AS DS_STYLE FROM FACT_BOX_UID"
                + " WHERE CD_CUSTOMER = ? AND DT_BILL BETWEEN ? AND ? AND (DS_BOX LIKE 'M%') = ? GROUP BY DT_BILL, DS_BOX ORDER BY DT_BILL, DS_BOX",
                req.CD_CUSTOMER, req.path("DT_FROM"), req.path("DT_TO"), direct ? 1 : 0)) {
            bills.add(withInfo(row, "QTY", "DS_STYLE"));
        }
        return bills;
    }

    private static boolean registered(Store store, Req req, String box) throws SQLException {
        return store.row("SELECT 1 FROM FACT_DELIVERY_REGIST WHERE CD_CUSTOMER = ? AND CD_BILL = ?", req.CD_CUSTOMER, box) != null;
    }

    private static boolean packed(Req req, String box) throws Exception {
        for (JsonElement p : DbFiles.seed("info.json").getAsJsonArray("PACKING_BILL"))
            if (box.equals(str(p, "CD_BILL")) && req.CD_CUSTOMER.equals(str(p, "CD_CUSTOMER"))) return true;
        return false;
    }

    /**
     * A box (16 characters; direct ones start with "M", packed ones are on a packing bill) with its
     * tags, each issued and in no other box. A sent box is replaced, unless it is registered for
     * delivery.
     */
    private static JsonArray boxTrans(Store store, Req req, boolean direct) throws Exception {
        JsonArray replies = new JsonArray();
        String now = Server.now();
        for (JsonElement bill : req.json().getAsJsonArray()) {
            String box = str(bill, "CD_BILL");
            String refused = box.length() != 16 ? "박스번호는 16자리입니다."
                    : direct != box.startsWith("M") ? (direct ? "직영 박스가 아닙니다." : "패킹 박스가 아닙니다.")
                    : !direct && !packed(req, box) ? "패킹 정보가 없는 박스입니다."
                    : registered(store, req, box) ? "출고등록된 박스입니다." : null;
            JsonArray failed = new JsonArray();
            for (JsonElement code : bill.getAsJsonObject().getAsJsonArray("INFO")) {
                String problem = tagProblem(store, code.getAsString(), null);
                JsonObject other = store.row("SELECT DS_BOX FROM FACT_BOX_UID WHERE CD_UID = ? AND NOT (CD_CUSTOMER = ? AND DS_BOX = ?)", code.getAsString(), req.CD_CUSTOMER, box);
                if (problem == null && other != null) problem = "다른 박스(" + str(other, "DS_BOX") + ")에 담긴 UID입니다.";
                if (problem != null) failed.add(Server.refused("CD_UID", code.getAsString(), problem));
            }
            if (refused == null && failed.size() > 0) refused = "보낼 수 없는 UID가 있습니다.";
            if (refused == null) {
                store.exec("DELETE FROM FACT_BOX_UID WHERE CD_CUSTOMER = ? AND DS_BOX = ?", req.CD_CUSTOMER, box);
                for (JsonElement code : bill.getAsJsonObject().getAsJsonArray("INFO")) {
                    JsonObject tag = store.row("SELECT * FROM RFID_TAG WHERE CD_UID = ?", code.getAsString());
                    store.exec("INSERT INTO FACT_BOX_UID VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", box, str(bill, "DT_BILL"), req.CD_CUSTOMER,
                            str(tag, "CD_STYLE"), str(tag, "CD_COLOR"), str(tag, "CD_SIZE"), str(tag, "DS_DEGREE"), code.getAsString(), now);
                }
            }
            replies.add(trans(bill, refused == null ? now : null, refused, failed));
        }
        return replies;
    }

    /**
     * Takes sent boxes back; a box registered for delivery only when the whole shipment is
     * cancelled (collective cancel), which cancels its registration too.
     */
    private static JsonArray boxDelete(Store store, Req req, boolean withRegist) throws SQLException {
        JsonArray replies = new JsonArray();
        for (JsonElement bill : req.json().getAsJsonArray()) {
            String box = str(bill, "CD_BILL");
            if (!withRegist && registered(store, req, box)) {
                replies.add(apply(bill, false, "출고등록된 박스입니다."));
                continue;
            }
            int n = store.exec("DELETE FROM FACT_BOX_UID WHERE CD_CUSTOMER = ? AND DS_BOX = ?", req.CD_CUSTOMER, box);
            if (withRegist) n += store.exec("DELETE FROM FACT_DELIVERY_REGIST WHERE CD_CUSTOMER = ? AND CD_BILL = ?", req.CD_CUSTOMER, box);
            replies.add(apply(bill, n > 0, n > 0 ? "취소되었습니다." : "전송된 박스가 아닙니다."));
        }
        return replies;
    }

    /** A sent box: TEMP0 S (solid) or A, TEMP1 Y when registered for delivery, INFO.QTY its tags. */
    private static JsonObject sentBox(Store store, Req req) throws SQLException {
        String box = req.path("CD_BILL");
        JsonObject row = store.row("SELECT DT_BILL, DS_BOX AS CD_BILL, COUNT(*) AS QTY FROM FACT_BOX_UID WHERE CD_CUSTOMER = ? AND DS_BOX = ? GROUP BY DT_BILL, DS_BOX",
                req.CD_CUSTOMER, box);
        if (row == null) throw new Server.Fail(404, "전송된 박스가 아닙니다: " + box);
        row.addProperty("TEMP0", box.toUpperCase().startsWith("S") ? "S" : "A");
        row.addProperty("TEMP1", registered(store, req, box) ? "Y" : "N");
        return withInfo(row, "QTY");
    }

    /* ---- delivery registration ---- */

    /** A box on a packing bill or a sent direct box, registered once. */
    private static JsonArray registTrans(Store store, Req req) throws Exception {
        JsonArray replies = new JsonArray();
        String now = Server.now();
        for (JsonElement bill : req.json().getAsJsonArray()) {
            String box = str(bill, "CD_BILL");
            String refused = registered(store, req, box) ? "이미 출고등록된 박스입니다."
                    : !packed(req, box) && store.row("SELECT 1 FROM FACT_BOX_UID WHERE CD_CUSTOMER = ? AND DS_BOX = ?", req.CD_CUSTOMER, box) == null
                    ? "출고할 수 없는 박스입니다. (패킹/검수 정보 없음)" : null;
            if (refused == null) {
                store.exec("INSERT INTO FACT_DELIVERY_REGIST VALUES (?, ?, ?, ?, ?, ?)", req.CD_CUSTOMER, str(bill, "DT_BILL"), box, str(bill, "CD_STYLE"),
                        bill.getAsJsonObject().get("QTY").getAsInt(), now);
            }
            JsonObject reply = apply(bill, refused == null, refused == null ? "전송완료" : refused);
            if (refused == null) reply.addProperty("DT_TRANS", now);
            replies.add(reply);
        }
        return replies;
    }

    private static JsonArray registDelete(Store store, Req req) throws SQLException {
        JsonArray replies = new JsonArray();
        for (JsonElement bill : req.json().getAsJsonArray()) {
            int n = store.exec("DELETE FROM FACT_DELIVERY_REGIST WHERE CD_CUSTOMER = ? AND DT_WORK = ? AND CD_BILL = ?", req.CD_CUSTOMER, str(bill, "DT_BILL"), str(bill, "CD_BILL"));
            replies.add(apply(bill, n > 0, n > 0 ? "전송 취소되었습니다." : "출고등록된 박스가 아닙니다."));
        }
        return replies;
    }

    /**
     * transCheck: each bill with TEMP0 Y and the stored values (DT_TRANS, CD_TARGET) when the
     * server holds it. The query takes the customer, the box (or, byMachine, the machine, DT_BILL
     * and CD_BILL).
     */
    private static JsonArray check(Store store, Req req, String sql, boolean byMachine) throws SQLException {
        JsonArray replies = new JsonArray();
        for (JsonElement bill : req.json().getAsJsonArray()) {
            JsonObject reply = bill.getAsJsonObject().deepCopy();
            JsonObject held = byMachine ? store.row(sql, req.CD_CUSTOMER, req.DS_MACHINE, str(bill, "DT_BILL"), str(bill, "CD_BILL"))
                    : store.row(sql, req.CD_CUSTOMER, str(bill, "CD_BILL"));
            reply.addProperty("TEMP0", held == null ? "N" : "Y");
            if (held != null) for (String key : held.keySet()) reply.add(key, held.get(key));
            replies.add(reply);
        }
        return replies;
    }

    /* ---- samples and fixtures ---- */

    private static String history(String tp) throws Exception {
        for (JsonElement t : DbFiles.seed("info.json").getAsJsonArray("FACT_SAMPLE_DELIVERY_TYPES"))
            if (tp != null && tp.equals(str(t, "TP_HISTORY"))) return str(t, "DS_HISTORY");
        return null;
    }

    /** The server's bills of the range (CD_STYLE: only those holding a style containing it). */
    private static JsonArray sampleList(Store store, Req req) throws Exception {
        String style = req.query("CD_STYLE") == null ? "" : req.query("CD_STYLE");
        JsonArray rows = new JsonArray();
        for (JsonObject row : store.rows("SELECT DT_BILL, CD_BILL, CD_SERVERBILL, TP_HISTORY, MIN(CD_STYLE) AS CD_STYLE, COUNT(DISTINCT CD_STYLE) AS CNT, COUNT(*) AS QTY,"
                + " YN_CANCEL, DT_TRANS FROM FACT_SAMPLE WHERE CD_CUSTOMER = ? AND DT_BILL BETWEEN ? AND ? GROUP BY CD_SERVERBILL"
                + " HAVING SUM(CD_STYLE LIKE '%' || ? || '%') > 0 ORDER BY DT_BILL, CD_SERVERBILL", req.CD_CUSTOMER, req.path("DT_FROM"), req.path("DT_TO"), style)) {
            int others = row.remove("CNT").getAsInt() - 1;
            row.addProperty("DS_PRODUCT", text(row.remove("CD_STYLE")) + (others > 0 ? " 외 " + others + "건" : ""));
            row.addProperty("DS_HISTORY", history(str(row, "TP_HISTORY")));
            row.addProperty("DS_TRANS", "Y".equals(str(row, "YN_CANCEL")) ? "취소" : "전송완료");
            rows.add(row);
        }
        return rows;
    }

    private static String text(JsonElement value) {
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * A bill of a known type whose tags are issued for the products they are sent as gets the
     * next server bill number (CD_TARGET); a bill sent before keeps its number.
     */
    private static JsonArray sampleTrans(Store store, Req req) throws Exception {
        JsonArray replies = new JsonArray();
        String now = Server.now();
        for (JsonElement bill : req.json().getAsJsonArray()) {
            JsonObject sent = store.row("SELECT CD_SERVERBILL, DT_TRANS FROM FACT_SAMPLE WHERE CD_CUSTOMER = ? AND DS_MACHINE = ? AND DT_BILL = ? AND CD_BILL = ? AND YN_CANCEL = 'N'",
                    req.CD_CUSTOMER, req.DS_MACHINE, str(bill, "DT_BILL"), str(bill, "CD_BILL"));
            JsonArray failed = new JsonArray();
            String refused = history(str(bill, "TP_BILL")) == null ? "없는 출고구분입니다." : null;
            for (JsonElement p : bill.getAsJsonObject().getAsJsonArray("INFO")) {
                for (JsonElement code : p.getAsJsonObject().getAsJsonObject("INFO").getAsJsonArray("CODES")) {
                    String problem = tagProblem(store, code.getAsString(), p);
                    if (problem != null)
                        failed.add(Server.refused("DS_PRODUCT", str(p, "CD_STYLE") + "-" + str(p, "CD_COLOR") + "-" + str(p, "CD_SIZE") + " " + code.getAsString(), problem));
                }
            }
            String serverBill = null, dtTrans = now;
            if (sent != null) {
                serverBill = str(sent, "CD_SERVERBILL");
                dtTrans = str(sent, "DT_TRANS");
            } else if (refused == null && failed.size() == 0) {
                String prefix = "SF" + Server.today();
                JsonObject last = store.row("SELECT MAX(CD_SERVERBILL) AS LAST FROM FACT_SAMPLE WHERE CD_SERVERBILL LIKE ?", prefix + "%");
                serverBill = prefix + String.format("%03d", last.get("LAST").isJsonNull() ? 1 : Integer.parseInt(last.get("LAST").getAsString().substring(prefix.length())) + 1);
                for (JsonElement p : bill.getAsJsonObject().getAsJsonArray("INFO")) {
                    for (JsonElement code : p.getAsJsonObject().getAsJsonObject("INFO").getAsJsonArray("CODES")) {
                        store.exec("INSERT INTO FACT_SAMPLE VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'N', ?)", req.CD_CUSTOMER, req.DS_MACHINE, str(bill, "DT_BILL"), str(bill, "CD_BILL"),
                                serverBill, str(bill, "TP_BILL"), str(p, "CD_STYLE"), str(p, "CD_COLOR"), str(p, "CD_SIZE"), code.getAsString(), now);
                    }
                }
            }
            JsonObject reply = serverBill != null ? trans(bill, dtTrans, null, new JsonArray())
                    : trans(bill, null, refused != null ? refused : "보낼 수 없는 UID가 있습니다.", failed);
            reply.addProperty("CD_TARGET", serverBill);
            replies.add(reply);
        }
        return replies;
    }

    private static JsonArray sampleCancel(Store store, Req req) throws SQLException {
        JsonArray replies = new JsonArray();
        for (JsonElement bill : req.json().getAsJsonArray()) {
            int n = store.exec("UPDATE FACT_SAMPLE SET YN_CANCEL = 'Y' WHERE CD_CUSTOMER = ? AND CD_SERVERBILL = ? AND YN_CANCEL = 'N'", req.CD_CUSTOMER, str(bill, "CD_TARGET"));
            replies.add(apply(bill, n > 0, n > 0 ? "전송 취소되었습니다." : "취소할 수 없는 전표입니다."));
        }
        return replies;
    }
}
