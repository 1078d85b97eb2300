// Stands in for the backend's WMS inspection calls (k2korea.webservice.UsungWmsService's enter,
// return, entreturn, delivery, otherdeli and deliveryMulti endpoints, UsungService's
// common/planSelect and common/getTargetScs, WmsEnterInspMultiRestService,
// WmsAssortDeliveryInspRestService and DefUsungCommonService.getCustomers), which can't be had:
// answered from the bills seeded here (built from stubs/server/seed and CmnApi's issued tags,
// RFID_TAG) and what the app sends.
package com.ixmenex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.server.db.DbFiles;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ixmenex.server.db.DbFiles.str;

/**
 * WMS_PLAN / WMS_PLAN_SCS: entry (TP_GUBUN 1) and purchase-return (2) plans with their products.
 * WMS_BILL: the bills inspected against, by kind (TP_INSP ENTER packing slips, RETURN shop returns,
 * ENTRETURN purchase returns, DELIVERY boxes and waybills, OTHERDELI other deliveries); DT_RFID is
 * set once the bill is inspected. WMS_BILL_UID: the tags of a bill, QT_TARGET 1 for an expected tag,
 * QTY 1 for an inspected one. WMS_BILL_LINE: the products of a delivery or other delivery, with
 * the quantity due (QT_ASSORT + QT_SOLID) and, for barcode products, the inspected QTY.
 * ASSORT_BOX / ASSORT_WAYBILL: assort boxes and waybills, each for a shop; a box is sent with a
 * waybill of its shop.
 */
class WmsInspApi implements Api {
    private static final String[] UID_KINDS = {"enter", "ENTER", "return", "RETURN", "entreturn", "ENTRETURN"};

    @Override
    public void routes(Server server) {
        server.get("common/customers/{TP_CUSTOMER}", req -> customers(req.path("TP_CUSTOMER")));
        server.get("common/planSelect/{DT_FROM}/{DT_TO}/{TP_GUBUN}/{CD_SUPPLIER}", req -> plans(server.store(), req));
        server.get("common/getTargetScs/{TP_GUBUN}/{DT_BILL}/{CD_BILL}", req -> targetScs(server.store(), req));
        for (int i = 0; i < UID_KINDS.length; i += 2) {
            String path = "wms/" + UID_KINDS[i], kind = UID_KINDS[i + 1];
            server.get(path + "/SearchBillList/{DT}", req -> inspectedList(server.store(), kind, req.path("DT")));
            server.delete(path + "/delete/{DT_BILL}/{CD_BILL}/{CD_CUSTOMER}", req -> delete(server.store(), kind, req));
            server.post(path + "/Trans", req -> uidTrans(server.store(), kind, req));
        }
        server.get("wms/enter/SearchBill/{CD_BILL}/{CD_SUPPLIER}", req -> uidBill(server.store(), "ENTER", req.path("CD_BILL"), req.path("CD_SUPPLIER")));
        server.get("wms/return/SearchBill/{CD_BILL}", req -> uidBill(server.store(), "RETURN", req.path("CD_BILL"), null));
        server.get("wms/entreturn/SearchBill/{CD_BILL}/{CD_SUPPLIER}", req -> uidBill(server.store(), "ENTRETURN", req.path("CD_BILL"), req.path("CD_SUPPLIER")));

        server.get("wms/delivery/searchBill/{DT}/{CD_BILL}", req -> lineBill(server.store(), "DELIVERY", req.path("CD_BILL"), req.path("DT")));
        server.get("wms/delivery/SearchBillList/{DT}", req -> inspectedList(server.store(), "DELIVERY", req.path("DT")));
        server.delete("wms/delivery/delete/{DT_BILL}/{CD_BILL}", req -> delete(server.store(), "DELIVERY", req));
        server.post("wms/delivery/Trans", req -> lineTrans(server.store(), "DELIVERY", req));
        server.get("wms/otherdeli/SearchBill/{CD_BILL}", req -> lineBill(server.store(), "OTHERDELI", req.path("CD_BILL"), null));
        server.get("wms/otherdeli/SearchBillList/{DT}", req -> otherDeliList(server.store(), req.path("DT")));
        server.delete("wms/otherdeli/delete/{DT_BILL}/{CD_BILL}", req -> delete(server.store(), "OTHERDELI", req));
        server.post("wms/otherdeli/Trans", req -> lineTrans(server.store(), "OTHERDELI", req));
        server.get("wms/deliveryMulti/searchBill/{DT}/{CD_BILL}", req -> barcodeBill(server.store(), req));
        server.post("wms/deliveryMulti/Trans/{DT_BILL}", req -> barcodeTrans(server.store(), req));

        server.get("wms/enterMulti/targetList/{DT_FROM}/{DT_TO}/{CD_SUPPLIER}", req -> multiTargets(server.store(), req));
        server.get("wms/enterMulti/target/{DT}/{CD}/{CD_DIVISION}", req -> multiTarget(server.store(), req));
        server.get("wms/enterMulti/bill/{CD_BILL}", req -> multiBill(server.store(), req.path("CD_BILL")));
        server.post("wms/enterMulti/bill/{DT_BILL}", req -> multiTrans(server.store(), req));

        server.get("wms/assortDelivery/validate/{CD_ASSORT}/{CD_WAYBILL}", req -> assort(server.store(), req.path("CD_ASSORT"), req.path("CD_WAYBILL")));
        server.post("wms/assortDelivery/bills/{DT_BILL}", req -> assortSend(server.store(), req));
    }

    @Override
    public void tables(Store store) throws Exception {
        store.exec("CREATE TABLE WMS_PLAN (TP_GUBUN, DT_BILL, CD_BILL, CD_CUSTOMER, DS_CUSTOMER, TP_BILL, CD_ASSORT, YN_DUP, CD_DIVISION, QT_BOX)");
        store.exec("CREATE TABLE WMS_PLAN_SCS (TP_GUBUN, CD_BILL, NO_LINE, CD_STYLE, CD_COLOR, CD_SIZE, QT_TARGET)");
        store.exec("CREATE TABLE WMS_BILL (TP_INSP, CD_BILL, DT_WORK, CD_CUSTOMER, DS_CUSTOMER, TP_ASSORT, TEMP0, TEMP1, TEMP2, DT_RFID, YN_AUTO, CD_USER, DT_TRANS)");
        store.exec("CREATE TABLE WMS_BILL_UID (TP_INSP, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE, CD_UID, QT_TARGET, QTY)");
        store.exec("CREATE TABLE WMS_BILL_LINE (TP_INSP, CD_BILL, SEQ, CD_STYLE, CD_COLOR, CD_SIZE, DS_BARCODE, YN_RFID, QT_ASSORT, QT_SOLID, QTY)");
        store.exec("CREATE TABLE ASSORT_BOX (CD_ASSORT, CD_SHOP, DS_PRODUCT, QT, CD_WAYBILL, DT_BILL, DT_TRANS)");
        store.exec("CREATE TABLE ASSORT_WAYBILL (CD_WAYBILL, CD_SHOP, DS_SHOP)");
        new Seed(store).run();
    }

    /* ---- seed ---- */

    /** The bills to inspect, today's, on the seeded products and issued tags. */
    private static class Seed {
        final Store mStore;
        final JsonObject mMaster;
        final List<JsonObject> mProducts;
        final String mToday = Server.today();

        Seed(Store store) throws Exception {
            mStore = store;
            mMaster = DbFiles.seed("master.json");
            mProducts = DbFiles.products(mMaster);
        }

        void run() throws Exception {
            plan("1", "EP0001", "F001", "N", "*", "N", 3, "K241JK101 BK 095 3", "K241JK101 BK 100 3", "K241JK102 RD 090 2");
            plan("1", "EP0002", "F002", "Y", "AS2402", "N", 1, "K242PT201 BK 095 2", "K242PT201 BK 100 2");
            plan("1", "EP0003", "F001", "N", "*", "Y", 1, "K241JK101 NV 095 3", "K241JK101 NV 095 3");
            plan("2", "RP0001", "F001", "N", "*", "N", 1, "K241JK101 BK 095 5", "K241JK102 RD 095 2");
            // packing slips: supplier, assort (S solid / A assort), then SKU and the first and last tag (by serial) the supplier holds
            uidBill("ENTER", "P000000000000101", "F001", "S", "K241JK101 BK 095 1 2", "K241JK101 BK 100 1 1");
            uidBill("ENTER", "P000000000000102", "F001", "S", "K241JK101 BK 100 2 3", "K241JK102 RD 090 1 2");
            uidBill("ENTER", "P000000000000103", "F001", "S", "K241JK101 BK 095 3 3");
            uidBill("ENTER", "P000000000000201", "F002", "A", "K242PT201 BK 095 1 2", "K242PT201 BK 100 1 2");
            uidBill("ENTER", "P000000000000104", "F001", "A", "K241JK101 NV 095 1 2");
            // shop returns: the shop's tags
            uidBill("RETURN", "R000000000000001", "S001", "S", "K241JK101 BK 100 1 2", "K241JK102 RD 090 1 1");
            uidBill("RETURN", "R000000000000002", "S002", "S", "K242PT201 BK 095 1 2");
            // deliveries: shop, other-delivery type and status and remark, then SKU and quantity
            lineBill("DELIVERY", "D000000000000001", "S002", null, null, null, "K241JK101 BK 095 2", "K243SH301 BK 250 1");
            lineBill("DELIVERY", "D000000000000002", "S001", null, null, null, "K241JK101 BK 095 1", "K241JK102 RD 095 1");
            lineBill("DELIVERY", "600200000001", "S001", null, null, null, "K243SH301 BK 250 2", "KG44AC401 NV 100 1");
            lineBill("DELIVERY", "600200000002", "S003", null, null, null, "K243SH301 BK 260 3");
            lineBill("DELIVERY", "600200000003", "S002", null, null, null, "K241JK101 BK 095 1");
            lineBill("OTHERDELI", "OD0000000001", "W001", "N", "D93", "수선 출고", "K241JK101 BK 095 2", "K241JK102 RD 095 1");
            lineBill("OTHERDELI", "OD0000000002", "W001", "Y", "E93", "수선 입고", "K242PT201 BK 100 1");
            assort("2024000000000001", "S001", "K241JK101 아소트", 6);
            assort("2024000000000002", "S002", "K242PT201 아소트", 4);
            assort("2024000000000003", "S003", "K241JK102 아소트", 4);
            for (String waybill : new String[]{"600300000001 S001", "600300000002 S002", "60030000000003 S003"})
                mStore.exec("INSERT INTO ASSORT_WAYBILL VALUES (?, ?, ?)", waybill.split(" ")[0], waybill.split(" ")[1], DbFiles.customer(mMaster, waybill.split(" ")[1]));
        }

        void plan(String tp, String cd, String supplier, String assort, String cdAssort, String dup, int boxes, String... scs) throws SQLException {
            mStore.exec("INSERT INTO WMS_PLAN VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", tp, mToday, cd, supplier, DbFiles.customer(mMaster, supplier), assort, cdAssort, dup, "W001", boxes);
            for (int i = 0; i < scs.length; i++) {
                String[] s = scs[i].split(" ");
                mStore.exec("INSERT INTO WMS_PLAN_SCS VALUES (?, ?, ?, ?, ?, ?, ?)", tp, cd, String.valueOf(i + 1), s[0], s[1], s[2], Integer.parseInt(s[3]));
            }
        }

        void uidBill(String kind, String cd, String customer, String assort, String... uids) throws SQLException {
            bill(kind, cd, customer, assort, null, null, null);
            for (String u : uids) {
                String[] s = u.split(" ");
                for (JsonObject tag : mStore.rows("SELECT * FROM RFID_TAG WHERE CD_CUSTOMER = ? AND CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ? ORDER BY rowid LIMIT ? OFFSET ?",
                        customer, s[0], s[1], s[2], Integer.parseInt(s[4]) - Integer.parseInt(s[3]) + 1, Integer.parseInt(s[3]) - 1))
                    mStore.exec("INSERT INTO WMS_BILL_UID VALUES (?, ?, ?, ?, ?, ?, ?, 1, 0)", kind, cd, s[0], s[1], s[2], str(tag, "DS_DEGREE"), str(tag, "CD_UID"));
            }
        }

        void lineBill(String kind, String cd, String customer, String temp0, String temp1, String temp2, String... lines) throws SQLException {
            bill(kind, cd, customer, null, temp0, temp1, temp2);
            for (int i = 0; i < lines.length; i++) {
                String[] s = lines[i].split(" ");
                JsonObject p = DbFiles.product(mProducts, s[0], s[1], s[2]);
                mStore.exec("INSERT INTO WMS_BILL_LINE VALUES (?, ?, ?, ?, ?, ?, ?, ?, 0, ?, 0)", kind, cd, String.valueOf(i + 1), s[0], s[1], s[2],
                        str(p, "DS_BARCODE"), str(p, "YN_RFID"), Integer.parseInt(s[3]));
            }
        }

        void bill(String kind, String cd, String customer, String assort, String temp0, String temp1, String temp2) throws SQLException {
            mStore.exec("INSERT INTO WMS_BILL (TP_INSP, CD_BILL, DT_WORK, CD_CUSTOMER, DS_CUSTOMER, TP_ASSORT, TEMP0, TEMP1, TEMP2) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    kind, cd, mToday, customer, DbFiles.customer(mMaster, customer), assort, temp0, temp1, temp2);
        }

        void assort(String cd, String shop, String product, int qt) throws SQLException {
            mStore.exec("INSERT INTO ASSORT_BOX (CD_ASSORT, CD_SHOP, DS_PRODUCT, QT) VALUES (?, ?, ?, ?)", cd, shop, product, qt);
        }
    }

    private static JsonObject scs(JsonObject row) {
        JsonObject scs = new JsonObject();
        for (String key : new String[]{"CD_STYLE", "CD_COLOR", "CD_SIZE"}) scs.add(key, row.get(key));
        return scs;
    }

    /* ---- suppliers and plans ---- */

    private static JsonArray customers(String type) throws Exception {
        String tp = "FACTORY".equals(type) ? "3" : "WAREHOUSE".equals(type) ? "2" : "5";
        JsonArray customers = new JsonArray();
        for (JsonElement c : DbFiles.seed("master.json").getAsJsonArray("CUSTOMER")) {
            if (!tp.equals(str(c, "TP_CUSTOMER"))) continue;
            JsonObject customer = new JsonObject();
            customer.add("CD_CUSTOMER", c.getAsJsonObject().get("CD_CUSTOMER"));
            customer.add("DS_CUSTOMER", c.getAsJsonObject().get("DS_CUSTOMER"));
            customers.add(customer);
        }
        return customers;
    }

    private static List<JsonObject> planRows(Store store, String tp, String from, String to, String supplier) throws SQLException {
        return store.rows("SELECT P.*, (SELECT SUM(QT_TARGET) FROM WMS_PLAN_SCS S WHERE S.TP_GUBUN = P.TP_GUBUN AND S.CD_BILL = P.CD_BILL) AS QT_TARGET,"
                        + " (SELECT MIN(CD_STYLE) FROM WMS_PLAN_SCS S WHERE S.TP_GUBUN = P.TP_GUBUN AND S.CD_BILL = P.CD_BILL) AS CD_STYLE"
                        + " FROM WMS_PLAN P WHERE TP_GUBUN = ? AND DT_BILL BETWEEN ? AND ? AND (? = 'null' OR CD_CUSTOMER = ?) ORDER BY DT_BILL, CD_BILL",
                tp, from, to, supplier, supplier);
    }

    /** Plans of a type in a date range, of a supplier or ("null") all. */
    private static JsonArray plans(Store store, Req req) throws SQLException {
        JsonArray plans = new JsonArray();
        for (JsonObject p : planRows(store, req.path("TP_GUBUN"), req.path("DT_FROM"), req.path("DT_TO"), req.path("CD_SUPPLIER"))) {
            JsonObject plan = new JsonObject();
            for (String key : new String[]{"CD_CUSTOMER", "DS_CUSTOMER", "DT_BILL", "CD_BILL", "TP_BILL"}) plan.add(key, p.get(key));
            plan.add("TEMP0", p.get("CD_ASSORT"));
            plan.add("TEMP1", p.get("YN_DUP"));
            JsonObject info = new JsonObject();
            info.add("DS_STYLE", p.get("CD_STYLE"));
            info.add("QT_TARGET", p.get("QT_TARGET"));
            info.add("QTY", p.get("QT_BOX"));
            plan.add("INFO", info);
            plans.add(plan);
        }
        return plans;
    }

    private static JsonArray targetScs(Store store, Req req) throws SQLException {
        JsonArray targets = new JsonArray();
        for (JsonObject s : store.rows("SELECT S.* FROM WMS_PLAN_SCS S JOIN WMS_PLAN P ON P.TP_GUBUN = S.TP_GUBUN AND P.CD_BILL = S.CD_BILL"
                + " WHERE S.TP_GUBUN = ? AND P.DT_BILL = ? AND S.CD_BILL = ? ORDER BY NO_LINE", req.path("TP_GUBUN"), req.path("DT_BILL"), req.path("CD_BILL"))) {
            JsonObject target = new JsonObject();
            target.add("TARGET", scs(s));
            targets.add(target);
        }
        return targets;
    }

    /* ---- bills ---- */

    private static JsonObject findBill(Store store, String kind, String cd) throws SQLException {
        JsonObject bill = store.row("SELECT * FROM WMS_BILL WHERE TP_INSP = ? AND CD_BILL = ?", kind, cd);
        if (bill == null) throw new Server.Fail(404, "전표가 없습니다: " + cd);
        return bill;
    }

    /** The head of a bill as Insp_Bill has it. */
    private static JsonObject head(JsonObject bill) {
        JsonObject head = new JsonObject();
        for (String key : new String[]{"CD_BILL", "DT_WORK", "CD_CUSTOMER", "DS_CUSTOMER", "DT_RFID", "TEMP0", "TEMP2"}) head.add(key, bill.get(key));
        head.add("TEMP1", bill.get(bill.get("TP_ASSORT").isJsonNull() ? "TEMP1" : "TP_ASSORT"));
        head.addProperty("YN_WAYBILL_USED", bill.get("DT_RFID").isJsonNull() ? "N" : "Y");
        return head;
    }

    /** A bill of tags (packing slip, return): per product its tags, QT_TARGET 1 if expected, QTY 1 if inspected. */
    private static JsonObject uidBill(Store store, String kind, String cd, String customer) throws SQLException {
        JsonObject bill = findBill(store, kind, cd);
        if (customer != null && !customer.equals(str(bill, "CD_CUSTOMER")))
            throw new Server.Fail(404, "거래처 " + customer + "의 전표가 아닙니다: " + cd);
        JsonObject head = head(bill);
        head.addProperty("YN_RFID", true);
        Map<String, JsonObject> products = new LinkedHashMap<>();
        for (JsonObject u : store.rows("SELECT * FROM WMS_BILL_UID WHERE TP_INSP = ? AND CD_BILL = ? ORDER BY rowid", kind, cd)) {
            JsonObject sdcs = products.computeIfAbsent(str(u, "CD_STYLE") + str(u, "CD_COLOR") + str(u, "CD_SIZE"), k -> {
                JsonObject p = scs(u);
                p.add("DS_DEGREE", u.get("DS_DEGREE"));
                p.add("INFO", new JsonArray());
                return p;
            });
            JsonObject uid = new JsonObject(), info = new JsonObject();
            uid.add("CD_UID", u.get("CD_UID"));
            info.add("QT_TARGET", u.get("QT_TARGET"));
            info.add("QTY", u.get("QTY"));
            uid.add("INFO", info);
            sdcs.getAsJsonArray("INFO").add(uid);
        }
        JsonArray info = new JsonArray();
        products.values().forEach(info::add);
        head.add("INFO", info);
        return head;
    }

    /** A bill of products (delivery, other delivery): quantities due, and the tags inspected. */
    private static JsonObject lineBill(Store store, String kind, String cd, String date) throws SQLException {
        JsonObject bill = findBill(store, kind, cd);
        if (date != null && !date.equals(str(bill, "DT_WORK")))
            throw new Server.Fail(404, date + " 출고분이 아닙니다: " + cd);
        JsonObject head = head(bill);
        JsonArray lines = new JsonArray();
        boolean rfid = false;
        for (JsonObject l : store.rows("SELECT * FROM WMS_BILL_LINE WHERE TP_INSP = ? AND CD_BILL = ? ORDER BY SEQ", kind, cd)) {
            JsonObject line = scs(l), info = new JsonObject();
            line.add("SEQ", l.get("SEQ"));
            rfid |= "Y".equals(str(l, "YN_RFID"));
            info.addProperty("YN_RFID", "Y".equals(str(l, "YN_RFID")));
            info.add("DS_BARCODE", l.get("DS_BARCODE"));
            info.add("QT_ASSORT", l.get("QT_ASSORT"));
            info.add("QT_SOLID", l.get("QT_SOLID"));
            info.addProperty("QT_TARGET", l.get("QT_ASSORT").getAsInt() + l.get("QT_SOLID").getAsInt());
            JsonArray codes = new JsonArray();
            for (JsonObject u : store.rows("SELECT CD_UID FROM WMS_BILL_UID WHERE TP_INSP = ? AND CD_BILL = ? AND CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ?",
                    kind, cd, str(l, "CD_STYLE"), str(l, "CD_COLOR"), str(l, "CD_SIZE"))) codes.add(u.get("CD_UID"));
            info.add("CODES", codes);
            info.addProperty("QTY", codes.size() + l.get("QTY").getAsInt());
            line.add("INFO", info);
            lines.add(line);
        }
        head.addProperty("YN_RFID", rfid);
        head.add("INFO", lines);
        return head;
    }

    private static final String QT_TARGET = "COALESCE((SELECT SUM(QT_TARGET) FROM WMS_BILL_UID U WHERE U.TP_INSP = B.TP_INSP AND U.CD_BILL = B.CD_BILL), 0)"
            + " + COALESCE((SELECT SUM(QT_ASSORT + QT_SOLID) FROM WMS_BILL_LINE L WHERE L.TP_INSP = B.TP_INSP AND L.CD_BILL = B.CD_BILL), 0)";
    private static final String QTY = "COALESCE((SELECT SUM(QTY) FROM WMS_BILL_UID U WHERE U.TP_INSP = B.TP_INSP AND U.CD_BILL = B.CD_BILL), 0)"
            + " + COALESCE((SELECT SUM(QTY) FROM WMS_BILL_LINE L WHERE L.TP_INSP = B.TP_INSP AND L.CD_BILL = B.CD_BILL), 0)";

    private static JsonArray list(List<JsonObject> rows) {
        JsonArray bills = new JsonArray();
        for (JsonObject b : rows) {
            JsonObject info = new JsonObject();
            info.add("QT_TARGET", b.remove("QT_TARGET"));
            info.add("QTY", b.remove("QTY"));
            b.add("INFO", info);
            bills.add(b);
        }
        return bills;
    }

    /** The bills of a kind inspected on a date. */
    private static JsonArray inspectedList(Store store, String kind, String date) throws SQLException {
        return list(store.rows("SELECT DT_WORK, CD_BILL, CD_CUSTOMER, DS_CUSTOMER, DT_RFID, " + QT_TARGET + " AS QT_TARGET, " + QTY + " AS QTY"
                + " FROM WMS_BILL B WHERE TP_INSP = ? AND DT_RFID = ? ORDER BY DT_TRANS", kind, date));
    }

    /** The other deliveries of a work date, inspected or not: type, status, first product, quantity and remark. */
    private static JsonArray otherDeliList(Store store, String date) throws SQLException {
        return list(store.rows("SELECT DT_WORK, CD_BILL, TEMP0, TEMP1, TEMP2, " + QT_TARGET + " AS QT_TARGET, " + QTY + " AS QTY, " + QT_TARGET + " AS QT_INOUT,"
                + " (SELECT CD_STYLE || CD_COLOR || CD_SIZE FROM WMS_BILL_LINE L WHERE L.TP_INSP = B.TP_INSP AND L.CD_BILL = B.CD_BILL ORDER BY SEQ LIMIT 1) AS CD_SKU"
                + " FROM WMS_BILL B WHERE TP_INSP = 'OTHERDELI' AND DT_WORK = ? ORDER BY CD_BILL", date));
    }

    /** A refused or applied send: the remark and the refused tags or products. */
    private static class Result {
        String mRemark;
        final JsonArray mProducts = new JsonArray();

        void refuse(String key, String code, String remark) {
            mProducts.add(Server.refused(key, code, remark));
            if (mRemark == null) mRemark = "전송할 수 없는 " + ("CD_UID".equals(key) ? "태그" : "상품") + "가 있습니다.";
        }

        boolean applied() {
            return mRemark == null;
        }

        JsonObject info() {
            return Server.transInfo(mRemark, "정상 처리되었습니다.", mProducts);
        }
    }

    private static JsonObject reply(JsonObject in, Result result) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"DT_WORK", "CD_BILL", "CD_CUSTOMER"}) if (in.has(key)) out.add(key, in.get(key));
        out.addProperty("DT_TRANS", Server.now());
        out.add("INFO", result.info());
        return out;
    }

    /** The tags of a send: INFO's strings, or the strings of each entry's INFO. */
    private static List<String> tags(JsonElement info) {
        List<String> tags = new ArrayList<>();
        if (info == null || info.isJsonNull()) return tags;
        for (JsonElement e : info.getAsJsonArray()) {
            if (e.isJsonPrimitive()) tags.add(e.getAsString());
            else tags.addAll(tags(e.getAsJsonObject().get("INFO")));
        }
        return tags;
    }

    /**
     * Checks tags against a bill of expected tags: every tag must be expected, and every expected
     * tag read unless the send is confirmed as it is (YN_AUTO).
     */
    private static Result checkUids(Store store, String kind, JsonObject bill, List<String> tags, boolean auto) throws SQLException {
        Result result = new Result();
        if (!bill.get("DT_RFID").isJsonNull()) {
            result.mRemark = "이미 검수된 전표입니다: " + str(bill, "CD_BILL");
            return result;
        }
        List<String> expected = new ArrayList<>();
        for (JsonObject u : store.rows("SELECT CD_UID FROM WMS_BILL_UID WHERE TP_INSP = ? AND CD_BILL = ? AND QT_TARGET = 1", kind, str(bill, "CD_BILL")))
            expected.add(str(u, "CD_UID"));
        for (String tag : tags) if (!expected.contains(tag)) result.refuse("CD_UID", tag, "전표에 없는 태그입니다.");
        if (result.applied() && !auto && !tags.containsAll(expected))
            result.mRemark = "전표수량(" + expected.size() + ")과 검수수량(" + tags.size() + ")이 다릅니다.";
        return result;
    }

    private static void applyUids(Store store, String kind, String cd, List<String> tags, String date, Req req, boolean auto) throws SQLException {
        store.exec("UPDATE WMS_BILL SET DT_RFID = ?, YN_AUTO = ?, CD_USER = ?, DT_TRANS = ? WHERE TP_INSP = ? AND CD_BILL = ?",
                date, auto ? "Y" : "N", req.CD_USER, Server.now(), kind, cd);
        for (String tag : tags) store.exec("UPDATE WMS_BILL_UID SET QTY = 1 WHERE TP_INSP = ? AND CD_BILL = ? AND CD_UID = ?", kind, cd, tag);
    }

    /**
     * Sends an inspected packing slip or return; a purchase return without a bill number becomes a
     * new bill of the tags sent, each an issued tag of the product it is sent under.
     */
    private static JsonObject uidTrans(Store store, String kind, Req req) throws SQLException {
        JsonObject in = req.json().getAsJsonObject();
        List<String> tags = tags(in.get("INFO"));
        boolean auto = in.has("YN_AUTO") && in.get("YN_AUTO").getAsBoolean();
        Result result;
        if ("ENTRETURN".equals(kind) && !in.has("CD_BILL")) {
            result = new Result();
            for (JsonElement e : in.getAsJsonArray("INFO")) {
                JsonObject target = e.getAsJsonObject().getAsJsonObject("TARGET");
                for (String tag : tags(e.getAsJsonObject().get("INFO"))) {
                    JsonObject t = store.row("SELECT * FROM RFID_TAG WHERE CD_UID = ?", tag);
                    if (t == null || !scs(t).equals(target)) result.refuse("CD_UID", tag, "반품예정 상품의 태그가 아닙니다.");
                    else if (store.row("SELECT 1 FROM WMS_BILL_UID WHERE TP_INSP = 'ENTRETURN' AND CD_UID = ?", tag) != null)
                        result.refuse("CD_UID", tag, "이미 반품된 태그입니다.");
                }
            }
            if (result.applied()) {
                String cd = "ER" + Server.today() + String.format("%03d", store.row("SELECT COUNT(*) + 1 AS N FROM WMS_BILL WHERE TP_INSP = 'ENTRETURN'").get("N").getAsInt());
                in.addProperty("CD_BILL", cd);
                in.addProperty("DT_WORK", Server.today());
                JsonObject supplier = store.row("SELECT DS_CUSTOMER FROM WMS_PLAN WHERE CD_CUSTOMER = ?", str(in, "CD_CUSTOMER"));
                store.exec("INSERT INTO WMS_BILL (TP_INSP, CD_BILL, DT_WORK, CD_CUSTOMER, DS_CUSTOMER) VALUES ('ENTRETURN', ?, ?, ?, ?)",
                        cd, Server.today(), str(in, "CD_CUSTOMER"), supplier == null ? null : str(supplier, "DS_CUSTOMER"));
                for (String tag : tags)
                    store.exec("INSERT INTO WMS_BILL_UID SELECT 'ENTRETURN', ?, CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE, CD_UID, 1, 0 FROM RFID_TAG WHERE CD_UID = ?", cd, tag);
                applyUids(store, kind, cd, tags, str(in, "DT_RFID"), req, auto);
            }
        } else {
            JsonObject bill = findBill(store, kind, str(in, "CD_BILL"));
            result = checkUids(store, kind, bill, tags, auto);
            if (result.applied()) applyUids(store, kind, str(bill, "CD_BILL"), tags, str(in, "DT_RFID"), req, auto);
        }
        return reply(in, result);
    }

    /**
     * Checks tags and barcode quantities against a bill of products: each tag an issued tag of an
     * RFID product of the bill, and the quantity of every product (tags read, or the barcode
     * quantity sent) the quantity due.
     */
    private static Result checkLines(Store store, String kind, JsonObject bill, List<String> tags, Map<String, Integer> barcodes) throws SQLException {
        Result result = new Result();
        String cd = str(bill, "CD_BILL");
        if (!bill.get("DT_RFID").isJsonNull()) {
            result.mRemark = "이미 검수된 전표입니다: " + cd;
            return result;
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String tag : tags) {
            JsonObject t = store.row("SELECT * FROM RFID_TAG WHERE CD_UID = ?", tag);
            JsonObject line = t == null ? null : store.row("SELECT * FROM WMS_BILL_LINE WHERE TP_INSP = ? AND CD_BILL = ? AND CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ? AND YN_RFID = 'Y'",
                    kind, cd, str(t, "CD_STYLE"), str(t, "CD_COLOR"), str(t, "CD_SIZE"));
            if (line == null) result.refuse("CD_UID", tag, t == null ? "발행되지 않은 태그입니다." : "전표에 없는 상품의 태그입니다.");
            else counts.merge(str(line, "SEQ"), 1, Integer::sum);
        }
        if (!result.applied()) return result;
        for (JsonObject l : store.rows("SELECT * FROM WMS_BILL_LINE WHERE TP_INSP = ? AND CD_BILL = ?", kind, cd)) {
            int due = l.get("QT_ASSORT").getAsInt() + l.get("QT_SOLID").getAsInt();
            int qty = "Y".equals(str(l, "YN_RFID")) ? counts.getOrDefault(str(l, "SEQ"), 0) : barcodes.getOrDefault(str(l, "DS_BARCODE"), 0);
            if (qty != due) result.refuse("DS_PRODUCT", str(l, "CD_STYLE") + str(l, "CD_COLOR") + str(l, "CD_SIZE"), "출고수량(" + due + ")과 검수수량(" + qty + ")이 다릅니다.");
        }
        return result;
    }

    private static void applyLines(Store store, String kind, String cd, List<String> tags, Map<String, Integer> barcodes, String date, Req req) throws SQLException {
        store.exec("UPDATE WMS_BILL SET DT_RFID = ?, YN_AUTO = 'N', CD_USER = ?, DT_TRANS = ? WHERE TP_INSP = ? AND CD_BILL = ?", date, req.CD_USER, Server.now(), kind, cd);
        for (String tag : tags)
            store.exec("INSERT INTO WMS_BILL_UID SELECT ?, ?, CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE, CD_UID, 0, 1 FROM RFID_TAG WHERE CD_UID = ?", kind, cd, tag);
        for (Map.Entry<String, Integer> b : barcodes.entrySet())
            store.exec("UPDATE WMS_BILL_LINE SET QTY = ? WHERE TP_INSP = ? AND CD_BILL = ? AND DS_BARCODE = ?", b.getValue(), kind, cd, b.getKey());
    }

    private static Map<String, Integer> barcodes(JsonObject in) {
        Map<String, Integer> barcodes = new LinkedHashMap<>();
        if (in.has("INFO_BARCODE"))
            for (JsonElement b : in.getAsJsonArray("INFO_BARCODE")) barcodes.merge(str(b, "DS_BARCODE"), b.getAsJsonObject().get("QTY").getAsInt(), Integer::sum);
        return barcodes;
    }

    /** Sends an inspected delivery box or other delivery. */
    private static JsonObject lineTrans(Store store, String kind, Req req) throws SQLException {
        JsonObject in = req.json().getAsJsonObject();
        JsonObject bill = findBill(store, kind, str(in, "CD_BILL"));
        List<String> tags = tags(in.get("INFO"));
        Map<String, Integer> barcodes = barcodes(in);
        Result result = checkLines(store, kind, bill, tags, barcodes);
        if (result.applied()) applyLines(store, kind, str(bill, "CD_BILL"), tags, barcodes, in.has("DT_RFID") ? str(in, "DT_RFID") : Server.today(), req);
        return reply(in, result);
    }

    /** Makes an inspected bill new again: a purchase return is dropped, others lose what was inspected. */
    private static String delete(Store store, String kind, Req req) throws SQLException {
        JsonObject bill = findBill(store, kind, req.path("CD_BILL"));
        if (!req.path("DT_BILL").equals(str(bill, "DT_WORK")) || bill.get("DT_RFID").isJsonNull())
            throw new Server.Fail(400, "삭제할 검수내역이 없습니다: " + req.path("CD_BILL"));
        String cd = str(bill, "CD_BILL");
        if ("ENTRETURN".equals(kind)) {
            store.exec("DELETE FROM WMS_BILL WHERE TP_INSP = ? AND CD_BILL = ?", kind, cd);
            store.exec("DELETE FROM WMS_BILL_UID WHERE TP_INSP = ? AND CD_BILL = ?", kind, cd);
        } else {
            store.exec("UPDATE WMS_BILL SET DT_RFID = NULL, YN_AUTO = NULL, CD_USER = NULL, DT_TRANS = NULL WHERE TP_INSP = ? AND CD_BILL = ?", kind, cd);
            store.exec("DELETE FROM WMS_BILL_UID WHERE TP_INSP = ? AND CD_BILL = ? AND QT_TARGET = 0", kind, cd);
            store.exec("UPDATE WMS_BILL_UID SET QTY = 0 WHERE TP_INSP = ? AND CD_BILL = ?", kind, cd);
            store.exec("UPDATE WMS_BILL_LINE SET QTY = 0 WHERE TP_INSP = ? AND CD_BILL = ?", kind, cd);
        }
        return "삭제되었습니다.";
    }

    /* ---- barcode deliveries over several waybills ---- */

    /** A waybill of barcode products only, not yet inspected, of the delivery date. */
    private static JsonObject barcodeBill(Store store, Req req) throws SQLException {
        JsonObject bill = lineBill(store, "DELIVERY", req.path("CD_BILL"), req.path("DT"));
        if (bill.get("YN_RFID").getAsBoolean()) throw new Server.Fail(400, "RFID 상품이 있는 운송장입니다. 출고검수에서 작업하세요: " + req.path("CD_BILL"));
        if ("Y".equals(str(bill, "YN_WAYBILL_USED"))) throw new Server.Fail(400, "이미 검수된 운송장입니다: " + req.path("CD_BILL"));
        bill.add("DT_BILL", bill.get("DT_WORK"));
        return bill;
    }

    private static JsonArray barcodeTrans(Store store, Req req) throws SQLException {
        JsonArray out = new JsonArray();
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject(), row = new JsonObject(), info = new JsonObject();
            JsonObject bill = store.row("SELECT * FROM WMS_BILL WHERE TP_INSP = 'DELIVERY' AND CD_BILL = ?", str(in, "CD_BILL"));
            Result result = new Result();
            if (bill == null) result.mRemark = "운송장이 없습니다.";
            else result = checkLines(store, "DELIVERY", bill, new ArrayList<>(), barcodes(in));
            if (result.applied()) applyLines(store, "DELIVERY", str(in, "CD_BILL"), new ArrayList<>(), barcodes(in), req.path("DT_BILL"), req);
            row.addProperty("DT_BILL", req.path("DT_BILL"));
            row.add("CD_BILL", in.get("CD_BILL"));
            info.addProperty("YN_APPLY", result.applied());
            info.addProperty("DS_MSG", result.applied() ? "정상 처리되었습니다." : result.mProducts.size() == 0 ? result.mRemark
                    : result.mProducts.get(0).getAsJsonObject().get("DS_PRODUCT").getAsString() + " " + result.mProducts.get(0).getAsJsonObject().getAsJsonObject("INFO").get("DS_REMARK").getAsString());
            row.add("INFO", info);
            out.add(row);
        }
        return out;
    }

    /* ---- several packing slips against one plan ---- */

    private static JsonArray multiTargets(Store store, Req req) throws SQLException {
        JsonArray targets = new JsonArray();
        for (JsonObject p : planRows(store, "1", req.path("DT_FROM"), req.path("DT_TO"), req.path("CD_SUPPLIER"))) {
            JsonObject t = new JsonObject();
            for (String key : new String[]{"CD_DIVISION", "CD_CUSTOMER", "DS_CUSTOMER", "CD_ASSORT", "QT_BOX"}) t.add(key, p.get(key));
            t.add("CD_WMSORDER", p.get("CD_BILL"));
            t.add("DT_WMSORDER", p.get("DT_BILL"));
            t.add("DS_PRODUCT", p.get("CD_STYLE"));
            t.add("QTY", p.get("QT_TARGET"));
            targets.add(t);
        }
        return targets;
    }

    private static JsonArray multiTarget(Store store, Req req) throws SQLException {
        JsonArray lines = new JsonArray();
        for (JsonObject s : store.rows("SELECT S.*, P.TP_BILL, P.CD_ASSORT, P.QT_BOX FROM WMS_PLAN_SCS S JOIN WMS_PLAN P ON P.TP_GUBUN = S.TP_GUBUN AND P.CD_BILL = S.CD_BILL"
                + " WHERE S.TP_GUBUN = '1' AND P.DT_BILL = ? AND S.CD_BILL = ? AND P.CD_DIVISION = ? ORDER BY NO_LINE", req.path("DT"), req.path("CD"), req.path("CD_DIVISION"))) {
            JsonObject line = scs(s), info = new JsonObject();
            info.add("NO_WMSORDER", s.get("NO_LINE"));
            info.addProperty("TP_ASSORT", "Y".equals(str(s, "TP_BILL")) ? "S" : "U");
            info.add("CD_ASSORT", s.get("CD_ASSORT"));
            info.add("QT_BOX", s.get("QT_BOX"));
            info.add("QTY", s.get("QT_TARGET"));
            line.add("INFO", info);
            lines.add(line);
        }
        if (lines.size() == 0) throw new Server.Fail(404, "입고예정이 없습니다: " + req.path("CD"));
        return lines;
    }

    /** A packing slip not yet inspected, with each product's expected tags. */
    private static JsonObject multiBill(Store store, String cd) throws SQLException {
        JsonObject slip = uidBill(store, "ENTER", cd, null);
        if ("Y".equals(str(slip, "YN_WAYBILL_USED"))) throw new Server.Fail(400, "이미 검수된 패킹전표입니다: " + cd);
        JsonObject bill = new JsonObject();
        bill.add("DT_BILL", slip.get("DT_WORK"));
        for (String key : new String[]{"CD_BILL", "CD_CUSTOMER", "DS_CUSTOMER"}) bill.add(key, slip.get(key));
        bill.add("TP_BILL", slip.get("TEMP1"));
        JsonArray products = new JsonArray();
        for (JsonElement p : slip.getAsJsonArray("INFO")) {
            JsonObject sdcs = p.getAsJsonObject().deepCopy();
            JsonArray uids = new JsonArray();
            for (JsonElement u : sdcs.getAsJsonArray("INFO")) uids.add(u.getAsJsonObject().get("CD_UID"));
            sdcs.add("INFO", uids);
            products.add(sdcs);
        }
        bill.add("INFO", products);
        return bill;
    }

    /** Sends the slips inspected against a plan, each applied or refused on its own. */
    private static JsonArray multiTrans(Store store, Req req) throws SQLException {
        JsonArray out = new JsonArray();
        JsonObject target = req.json().getAsJsonObject();
        for (JsonElement e : target.getAsJsonArray("INFO")) {
            JsonObject in = e.getAsJsonObject();
            List<String> tags = new ArrayList<>();
            for (JsonElement d : in.getAsJsonArray("INFO"))
                for (JsonElement u : d.getAsJsonObject().getAsJsonArray("UIDS")) tags.add(u.getAsString());
            JsonObject bill = findBill(store, "ENTER", str(in, "CD_BILL"));
            Result result = checkUids(store, "ENTER", bill, tags, false);
            if (!str(bill, "CD_CUSTOMER").equals(str(target, "CD_CUSTOMER"))) result.mRemark = "입고예정의 생산처가 아닌 패킹전표입니다.";
            if (result.applied()) applyUids(store, "ENTER", str(bill, "CD_BILL"), tags, req.path("DT_BILL"), req, false);
            JsonObject row = reply(in, result);
            row.add("DT_BILL", in.get("DT_BILL"));
            for (JsonElement p : row.getAsJsonObject("INFO").getAsJsonArray("PRODUCTS")) {
                JsonObject product = p.getAsJsonObject();
                product.add("DS_PRODUCT", product.remove("CD_UID"));
            }
            out.add(row);
        }
        return out;
    }

    /* ---- assort boxes and waybills ---- */

    /** A box and a waybill that may go together: both known, of one shop, the box not sent yet. */
    private static JsonObject assort(Store store, String box, String waybill) throws SQLException {
        JsonObject a = store.row("SELECT * FROM ASSORT_BOX WHERE CD_ASSORT = ?", box);
        if (a == null) throw new Server.Fail(404, "아소트박스가 없습니다: " + box);
        JsonObject w = store.row("SELECT * FROM ASSORT_WAYBILL WHERE CD_WAYBILL = ?", waybill);
        if (w == null) throw new Server.Fail(404, "운송장이 없습니다: " + waybill);
        if (!str(a, "CD_SHOP").equals(str(w, "CD_SHOP")))
            throw new Server.Fail(400, "아소트박스와 운송장의 매장이 다릅니다. (" + str(a, "CD_SHOP") + " / " + str(w, "CD_SHOP") + ")");
        if (!a.get("CD_WAYBILL").isJsonNull()) throw new Server.Fail(400, "이미 출고된 아소트박스입니다: " + box + " (" + str(a, "CD_WAYBILL") + ")");
        JsonObject detail = new JsonObject(), info = new JsonObject();
        detail.addProperty("CD_ASSORT", box);
        detail.addProperty("CD_WAYBILL", waybill);
        detail.add("DS_PRODUCT", a.get("DS_PRODUCT"));
        detail.add("DS_SHOP", w.get("DS_SHOP"));
        detail.add("QT", a.get("QT"));
        info.addProperty("YN_APPLY", false);
        detail.add("INFO", info);
        return detail;
    }

    private static JsonArray assortSend(Store store, Req req) throws SQLException {
        JsonArray out = new JsonArray();
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject row = new JsonObject(), info = new JsonObject();
            String box = str(e, "CD_ASSORT"), waybill = str(e, "CD_WAYBILL");
            row.addProperty("CD_ASSORT", box);
            row.addProperty("CD_WAYBILL", waybill);
            try {
                assort(store, box, waybill);
                store.exec("UPDATE ASSORT_BOX SET CD_WAYBILL = ?, DT_BILL = ?, DT_TRANS = ? WHERE CD_ASSORT = ?", waybill, req.path("DT_BILL"), Server.now(), box);
                info.addProperty("YN_APPLY", true);
                info.addProperty("DS_MSG", "출고되었습니다.");
            } catch (Server.Fail f) {
                info.addProperty("YN_APPLY", false);
                info.addProperty("DS_MSG", f.getMessage());
            }
            row.add("INFO", info);
            out.add(row);
        }
        return out;
    }
}
