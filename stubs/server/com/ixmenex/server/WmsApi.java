// Stands in for the backend's other WMS calls (k2korea.webservice.UsungWmsService's online entry,
// online delivery, inventory, reservation and box endpoints, and WmsMoveRestService), which can't
// be had: answered from the boxes, moves and targets seeded here (stubs/server/seed, tags issued
// into CmnApi's RFID_TAG) and what the app sends.
package com.ixmenex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.server.db.DbFiles;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static com.ixmenex.server.db.DbFiles.str;

/**
 * ONLINE_ENT / _UID: online entry boxes (DS_BOX, delivery date DT_BILL, entry date DT_WORK once
 * inspected) and their expected tags (a non-RFID product's pieces carry its barcode instead).
 * ONLINE_DELI / _LINE / _UID: online delivery boxes, their products due and the tags sent
 * (DT_RFID once inspected). INV_TARGET: info.json's inventory targets; INVENTORY / _UID: the
 * stock-takings sent. MOVE_BILL / _LINE / _UID: moves between centres by waybill and the tags
 * registered on them (a registered tag is held by the receiving centre). RESERVATION / _UID:
 * manual entry reservations and their tags, entered into stock when confirmed (DT_ENTER).
 */
class WmsApi implements Api {

    @Override
    public void routes(Server server) {
        server.get("wms/onlineEnter/{DS_BOX}", req -> onlineEnter(server.store(), req.path("DS_BOX")));
        server.post("wms/onlineEnter/trans", req -> onlineEnterTrans(server.store(), req));
        server.get("wms/onlineEnter/inspected/{DT}", req -> onlineEnterInspected(server.store(), req.path("DT")));
        server.delete("wms/onlineEnter/delete/{DT_RFIDENT}/{DS_BOX}/{DT_RFIDDEL}", req -> onlineEnterDelete(server.store(), req));

        server.get("wms/onlineDelivery/searchBill/{DS_BOX}", req -> onlineDelivery(server.store(), req.path("DS_BOX")));
        server.get("wms/onlineDelivery/SearchBillList/{DT}", req -> onlineDeliveryList(server.store(), req.path("DT")));
        server.post("wms/onlineDelivery/Trans", req -> onlineDeliveryTrans(server.store(), req));
        server.delete("wms/onlineDelivery/delete/{DT_BILL}/{CD_BILL}", req -> onlineDeliveryDelete(server.store(), req));

        server.get("wms/inventory/InventoryBills/{DT_FROM}/{DT_TO}", req -> inventoryBills(server.store(), req));
        server.post("wms/inventory/trans", req -> inventoryTrans(server.store(), req));
        server.post("wms/inventory/deleteBillList", req -> inventoryDelete(server.store(), req));

        server.get("wms/move/billList/{DT_FROM}/{DT_TO}", req -> moveList(server.store(), req.path("DT_FROM"), req.path("DT_TO")));
        server.get("wms/move/bill/{waybill}", req -> move(server.store(), req.path("waybill")));
        server.post("wms/move/bill/{DT_BILL}/{waybill}", req -> movePost(server.store(), req));
        server.delete("wms/move/bill/{DT_BILL}/{waybill}", req -> moveDelete(server.store(), req.path("waybill")));

        server.get("wms/reservation/GetBillList/{DT}", req -> reservations(server.store(), req.path("DT")));
        server.get("wms/reservation/GetBill/{DT}/{CD}", req -> reservation(server.store(), req.path("DT"), req.path("CD")));
        server.post("wms/reservation/PostBill", req -> reservationPost(server.store(), req));
        server.post("wms/reservation/PostConfirm/{DT}/{CD}/{DT_ENTER}", req -> reservationConfirm(server.store(), req.path("DT"), req.path("CD"), req.path("DT_ENTER")));
        server.post("wms/reservation/PostConfirmCancel/{DT}/{CD}", req -> reservationConfirm(server.store(), req.path("DT"), req.path("CD"), null));

        server.get("wms/delivery/boxes/{CD_BILL}", req -> box(server.store(), req.path("CD_BILL")));
    }

    @Override
    public void tables(Store store) throws Exception {
        store.exec("CREATE TABLE ONLINE_ENT (DS_BOX, DT_BILL, DT_WORK, CD_USER, DT_TRANS)");
        store.exec("CREATE TABLE ONLINE_ENT_UID (DS_BOX, CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE, CD_UID, YN_INSP)");
        store.exec("CREATE TABLE ONLINE_DELI (DS_BOX, CD_CUSTOMER, DS_CUSTOMER, TP_SALE, DT_RFID, CD_USER, DT_TRANS)");
        store.exec("CREATE TABLE ONLINE_DELI_LINE (DS_BOX, CD_STYLE, CD_COLOR, CD_SIZE, YN_RFID, QT_TARGET)");
        store.exec("CREATE TABLE ONLINE_DELI_UID (DS_BOX, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID)");
        store.exec("CREATE TABLE INV_TARGET (CD_CUSTOMER, DT_TARGET, CD_TARGET, DS_LOCATION, CD_STYLE, CD_COLOR, CD_SIZE, QT_STOCK)");
        store.exec("CREATE TABLE INVENTORY (CD_CUSTOMER, DT_BILL, CD_BILL, DT_TARGET, CD_TARGET, DS_LOCATION, TP_STOCK, YN_RFID, QTY, CD_USER, DT_TRANS)");
        store.exec("CREATE TABLE INVENTORY_UID (CD_CUSTOMER, DT_BILL, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID, QTY)");
        store.exec("CREATE TABLE MOVE_BILL (CD_WAYBILL, CD_BILL, DT_BILL, CD_FROM, CD_TO, YN_RFID)");
        store.exec("CREATE TABLE MOVE_LINE (CD_WAYBILL, SEQ, CD_STYLE, CD_COLOR, CD_SIZE, QT_TARGET)");
        store.exec("CREATE TABLE MOVE_UID (CD_WAYBILL, SEQ, CD_UID, DT_BILL)");
        store.exec("CREATE TABLE RESERVATION (DT_BILL, CD_BILL, CD_CUSTOMER, CD_USER, DT_ENTER, DT_TRANS)");
        store.exec("CREATE TABLE RESERVATION_UID (DT_BILL, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE, CD_UID)");
        new Seed(store).run();
    }

    /* ---- seed ---- */

    private static class Seed {
        final Store mStore;
        final JsonObject mMaster = DbFiles.seed("master.json");
        final List<JsonObject> mProducts = DbFiles.products(mMaster);
        final String mToday = Server.today();

        Seed(Store store) throws Exception {
            mStore = store;
        }

        void run() throws Exception {
            String shipped = LocalDate.parse(mToday, DateTimeFormatter.BASIC_ISO_DATE).minusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE);
            // online entry boxes: SKU and pieces (tags issued to the online warehouse C1; non-RFID pieces carry the barcode)
            onlineEnter("400100000001", shipped, "K241JK101 NV 095 2", "K241JK102 RD 095 1");
            onlineEnter("400100000002", shipped, "K242PT201 BK 095 2");
            onlineEnter("400100000003", shipped, "K241JK101 NV 105 1");
            onlineEnter("400100000009", shipped, "K241JK101 NV 100 1", "K243SH301 BK 250 1");
            // online delivery boxes: SKU and quantity due; the online warehouse holds one tag more of each RFID SKU
            onlineDelivery("500100000001", "일반판매", "K241JK101 BK 105 1", "K241JK102 RD 095 1");
            onlineDelivery("500100000002", "일반판매", "K242PT201 BK 100 2", "K243SH301 BK 260 1");
            onlineDelivery("500100000003", "교환출고", "K241JK101 NV 100 1");
            // inventory targets of info.db, and tags enough for them at their warehouse
            for (JsonElement t : DbFiles.seed("info.json").getAsJsonArray("WMS_INVENTORY_TARGET")) {
                JsonObject r = t.getAsJsonObject();
                mStore.exec("INSERT INTO INV_TARGET VALUES (?, ?, ?, ?, ?, ?, ?, ?)", str(r, "CD_CUSTOMER"), str(r, "DT_TARGET"), str(r, "CD_TARGET"),
                        str(r, "DS_LOCATION"), str(r, "CD_STYLE"), str(r, "CD_COLOR"), str(r, "CD_SIZE"), r.get("QT_STOCK").getAsInt());
                int held = mStore.row("SELECT COUNT(*) AS N FROM RFID_TAG WHERE CD_CUSTOMER = ? AND CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ?",
                        str(r, "CD_CUSTOMER"), str(r, "CD_STYLE"), str(r, "CD_COLOR"), str(r, "CD_SIZE")).get("N").getAsInt();
                issue(DbFiles.product(mProducts, str(r, "CD_STYLE"), str(r, "CD_COLOR"), str(r, "CD_SIZE")), str(r, "CD_CUSTOMER"), r.get("QT_STOCK").getAsInt() + 1 - held);
            }
            // moves: move number, from and to centre, then SKU and quantity (tags issued to the sending centre, one more of each)
            move("700100000001", "MV0001", "W001", "C1", "K241JK101 BK 100 2", "K242PT201 BK 095 1");
            move("700100000002", "MV0002", "C1", "W001", "K241JK102 RD 090 2");
            move("700100000003", "MV0003", "W001", "C1", "K243SH301 BK 250 2");
            // tags arriving at the warehouse, for reservations
            issue(DbFiles.product(mProducts, "K241JK101", "NV", "095"), null, 3);
            issue(DbFiles.product(mProducts, "K242PT201", "BK", "100"), null, 2);
        }

        void onlineEnter(String box, String shipped, String... lines) throws SQLException {
            mStore.exec("INSERT INTO ONLINE_ENT (DS_BOX, DT_BILL) VALUES (?, ?)", box, shipped);
            for (String line : lines) {
                String[] s = line.split(" ");
                JsonObject p = DbFiles.product(mProducts, s[0], s[1], s[2]);
                int n = Integer.parseInt(s[3]);
                List<String> uids = new ArrayList<>();
                if ("Y".equals(str(p, "YN_RFID"))) uids = issue(p, "C1", n);
                else for (int i = 0; i < n; i++) uids.add(str(p, "DS_BARCODE"));
                for (String uid : uids)
                    mStore.exec("INSERT INTO ONLINE_ENT_UID VALUES (?, ?, ?, ?, ?, ?, 'N')", box, s[0], s[1], s[2], str(p, "DS_DEGREE"), uid);
            }
        }

        void onlineDelivery(String box, String sale, String... lines) throws Exception {
            mStore.exec("INSERT INTO ONLINE_DELI (DS_BOX, CD_CUSTOMER, DS_CUSTOMER, TP_SALE) VALUES (?, ?, ?, ?)", box, "C1", DbFiles.customer(mMaster, "C1"), sale);
            for (String line : lines) {
                String[] s = line.split(" ");
                JsonObject p = DbFiles.product(mProducts, s[0], s[1], s[2]);
                mStore.exec("INSERT INTO ONLINE_DELI_LINE VALUES (?, ?, ?, ?, ?, ?)", box, s[0], s[1], s[2], str(p, "YN_RFID"), Integer.parseInt(s[3]));
                if ("Y".equals(str(p, "YN_RFID"))) issue(p, "C1", Integer.parseInt(s[3]) + 1);
            }
        }

        void move(String waybill, String cd, String from, String to, String... lines) throws SQLException {
            boolean rfid = true;
            for (int i = 0; i < lines.length; i++) {
                String[] s = lines[i].split(" ");
                JsonObject p = DbFiles.product(mProducts, s[0], s[1], s[2]);
                rfid &= "Y".equals(str(p, "YN_RFID"));
                mStore.exec("INSERT INTO MOVE_LINE VALUES (?, ?, ?, ?, ?, ?)", waybill, String.valueOf(i + 1), s[0], s[1], s[2], Integer.parseInt(s[3]));
                if ("Y".equals(str(p, "YN_RFID"))) issue(p, from, Integer.parseInt(s[3]) + 1);
            }
            mStore.exec("INSERT INTO MOVE_BILL VALUES (?, ?, ?, ?, ?, ?)", waybill, cd, mToday, from, to, rfid ? "Y" : "N");
        }

        /** Issues n more tags of a product to a holder (RFID_TAG, serials and labels following the ones there). */
        List<String> issue(JsonObject p, String holder, int n) throws SQLException {
            List<String> tags = new ArrayList<>();
            int serial = mStore.row("SELECT COUNT(*) AS N FROM RFID_TAG WHERE CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ?",
                    str(p, "CD_STYLE"), str(p, "CD_COLOR"), str(p, "CD_SIZE")).get("N").getAsInt();
            int label = mStore.row("SELECT COUNT(*) AS N FROM RFID_TAG").get("N").getAsInt();
            for (int i = 0; i < n; i++) tags.add(CmnApi.addTag(mStore, mMaster, p, ++serial, ++label, holder));
            return tags;
        }
    }

    private static JsonObject sku(JsonObject row) {
        JsonObject sku = new JsonObject();
        for (String key : new String[]{"CD_STYLE", "CD_COLOR", "CD_SIZE"}) sku.add(key, row.get(key));
        return sku;
    }

    private static String skuText(JsonObject row) {
        return str(row, "CD_STYLE") + "-" + str(row, "CD_COLOR") + "-" + str(row, "CD_SIZE");
    }

    private static JsonObject qty(int target, int qty) {
        JsonObject info = new JsonObject();
        info.addProperty("QT_TARGET", target);
        info.addProperty("QTY", qty);
        return info;
    }

    /** A line's product with INFO {QT_TARGET the line's, QTY and LIST the tags}. */
    private static JsonObject tagLine(JsonObject l, List<JsonObject> tags) {
        JsonArray list = new JsonArray();
        for (JsonObject u : tags) list.add(u.get("CD_UID"));
        JsonObject line = sku(l), info = qty(l.get("QT_TARGET").getAsInt(), list.size());
        info.add("LIST", list);
        line.add("INFO", info);
        return line;
    }

    private static JsonObject apply(boolean applied, String message, JsonElement info) {
        JsonObject apply = new JsonObject();
        apply.addProperty("YN_APPLY", applied);
        apply.addProperty("DS_MSG", message);
        if (info != null) apply.add("INFO", info);
        return apply;
    }

    private static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) for (JsonElement e : array.getAsJsonArray()) list.add(e.getAsString());
        return list;
    }

    private static JsonObject tag(Store store, String uid) throws SQLException {
        return store.row("SELECT * FROM RFID_TAG WHERE CD_UID = ?", uid);
    }

    /* ---- online entry ---- */

    private static JsonObject onlineEnter(Store store, String box) throws SQLException {
        JsonObject b = store.row("SELECT * FROM ONLINE_ENT WHERE DS_BOX = ?", box);
        if (b == null) return apply(false, "운송장이 없습니다: " + box, null);
        JsonObject bill = new JsonObject();
        bill.addProperty("CD_BILL", box);
        bill.add("DT_BILL", b.get("DT_BILL"));
        bill.add("DT_WORK", b.get("DT_WORK"));
        JsonArray products = new JsonArray();
        for (JsonObject s : store.rows("SELECT DISTINCT CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE FROM ONLINE_ENT_UID WHERE DS_BOX = ? ORDER BY rowid", box)) {
            JsonObject sdcs = sku(s), info = new JsonObject();
            sdcs.add("DS_DEGREE", s.get("DS_DEGREE"));
            JsonArray target = new JsonArray(), inspect = new JsonArray();
            for (JsonObject u : store.rows("SELECT CD_UID, YN_INSP FROM ONLINE_ENT_UID WHERE DS_BOX = ? AND CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ?",
                    box, str(s, "CD_STYLE"), str(s, "CD_COLOR"), str(s, "CD_SIZE"))) {
                target.add(u.get("CD_UID"));
                if ("Y".equals(str(u, "YN_INSP"))) inspect.add(u.get("CD_UID"));
            }
            info.add("TARGET_UIDS", target);
            info.add("INSPECT_UIDS", inspect);
            sdcs.add("INFO", info);
            products.add(sdcs);
        }
        bill.add("INFO", products);
        return apply(true, null, bill);
    }

    /** Each box's tags must be its expected ones, all of them; the box then counts as entered on DT_BILL. */
    private static JsonObject onlineEnterTrans(Store store, Req req) throws SQLException {
        JsonArray results = new JsonArray();
        boolean all = true;
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject(), out = new JsonObject();
            String box = str(in, "CD_BILL");
            List<String> tags = strings(in.get("INFO"));
            JsonArray products = new JsonArray();
            String remark = null;
            JsonObject b = store.row("SELECT * FROM ONLINE_ENT WHERE DS_BOX = ?", box);
            if (b == null) remark = "운송장이 없습니다.";
            else if (str(b, "DT_WORK") != null) remark = "이미 검수된 운송장입니다.";
            else {
                List<String> expected = new ArrayList<>();
                for (JsonObject u : store.rows("SELECT CD_UID FROM ONLINE_ENT_UID WHERE DS_BOX = ?", box)) expected.add(str(u, "CD_UID"));
                for (String tag : tags) if (!expected.contains(tag)) products.add(Server.refused("DS_PRODUCT", tag, "운송장에 없는 태그입니다."));
                if (products.size() > 0) remark = "운송장에 없는 태그가 있습니다.";
                else if (!tags.containsAll(expected)) remark = "출고수량(" + expected.size() + ")과 검수수량(" + tags.size() + ")이 다릅니다.";
            }
            if (remark == null) {
                store.exec("UPDATE ONLINE_ENT SET DT_WORK = ?, CD_USER = ?, DT_TRANS = ? WHERE DS_BOX = ?", str(in, "DT_BILL"), req.CD_USER, Server.now(), box);
                for (String tag : tags) store.exec("UPDATE ONLINE_ENT_UID SET YN_INSP = 'Y' WHERE DS_BOX = ? AND CD_UID = ?", box, tag);
            }
            all &= remark == null;
            out.add("DT_BILL", in.get("DT_BILL"));
            out.addProperty("CD_BILL", box);
            out.addProperty("DT_TRANS", Server.now());
            out.add("INFO", Server.transInfo(remark, "정상 처리되었습니다.", products));
            results.add(out);
        }
        return apply(all, all ? "전송되었습니다." : "전송하지 못한 운송장이 있습니다.", results);
    }

    private static JsonObject onlineEnterInspected(Store store, String date) throws SQLException {
        JsonArray bills = new JsonArray();
        for (JsonObject b : store.rows("SELECT B.DS_BOX, B.DT_BILL, B.DT_WORK, COUNT(*) AS QT_TARGET, SUM(U.YN_INSP = 'Y') AS QTY"
                + " FROM ONLINE_ENT B JOIN ONLINE_ENT_UID U ON U.DS_BOX = B.DS_BOX WHERE B.DT_WORK = ? GROUP BY B.DS_BOX ORDER BY B.DT_TRANS", date)) {
            JsonObject bill = new JsonObject();
            bill.add("DT_WORK", b.get("DT_WORK"));
            bill.add("CD_BILL", b.get("DS_BOX"));
            bill.add("DT_TARGET", b.get("DT_BILL"));
            bill.add("INFO", qty(b.get("QT_TARGET").getAsInt(), b.get("QTY").getAsInt()));
            bills.add(bill);
        }
        return apply(true, null, bills);
    }

    private static JsonObject onlineEnterDelete(Store store, Req req) throws SQLException {
        String box = req.path("DS_BOX");
        if (store.exec("UPDATE ONLINE_ENT SET DT_WORK = NULL, CD_USER = NULL, DT_TRANS = NULL WHERE DS_BOX = ? AND DT_WORK = ? AND DT_BILL = ?",
                box, req.path("DT_RFIDENT"), req.path("DT_RFIDDEL")) == 0)
            return apply(false, req.path("DT_RFIDENT") + " 검수내역이 없습니다: " + box, null);
        store.exec("UPDATE ONLINE_ENT_UID SET YN_INSP = 'N' WHERE DS_BOX = ?", box);
        return apply(true, "삭제되었습니다.", null);
    }

    /* ---- online delivery ---- */

    /** A delivery box: per product its quantity due and the tags sent; DS_DEGREE "Y" marks an RFID product. */
    private static JsonObject onlineDelivery(Store store, String box) throws SQLException {
        JsonObject b = store.row("SELECT * FROM ONLINE_DELI WHERE DS_BOX = ?", box);
        if (b == null) throw new Server.Fail(404, "운송장이 없습니다: " + box);
        boolean used = str(b, "DT_RFID") != null;
        JsonObject bill = new JsonObject();
        bill.addProperty("CD_BILL", box);
        bill.addProperty("DT_WORK", used ? str(b, "DT_RFID") : "");
        bill.add("DT_RFID", b.get("DT_RFID"));
        bill.add("CD_CUSTOMER", b.get("CD_CUSTOMER"));
        bill.add("DS_CUSTOMER", b.get("DS_CUSTOMER"));
        bill.add("TEMP1", b.get("TP_SALE"));
        bill.addProperty("YN_WAYBILL_USED", used ? "Y" : "N");
        JsonArray lines = new JsonArray();
        for (JsonObject l : store.rows("SELECT * FROM ONLINE_DELI_LINE WHERE DS_BOX = ? ORDER BY rowid", box)) {
            JsonObject line = tagLine(l, store.rows("SELECT CD_UID FROM ONLINE_DELI_UID WHERE DS_BOX = ? AND CD_STYLE = ? AND CD_COLOR = ? AND CD_SIZE = ?",
                    box, str(l, "CD_STYLE"), str(l, "CD_COLOR"), str(l, "CD_SIZE")));
            line.add("DS_DEGREE", l.get("YN_RFID"));
            lines.add(line);
        }
        bill.add("INFO", lines);
        return bill;
    }

    private static JsonArray onlineDeliveryList(Store store, String date) throws SQLException {
        JsonArray bills = new JsonArray();
        for (JsonObject b : store.rows("SELECT B.*, (SELECT SUM(QT_TARGET) FROM ONLINE_DELI_LINE L WHERE L.DS_BOX = B.DS_BOX) AS QT_TARGET,"
                + " (SELECT COUNT(*) FROM ONLINE_DELI_UID U WHERE U.DS_BOX = B.DS_BOX)"
                + " + (SELECT COALESCE(SUM(QT_TARGET), 0) FROM ONLINE_DELI_LINE L WHERE L.DS_BOX = B.DS_BOX AND L.YN_RFID = 'N') AS QTY"
                + " FROM ONLINE_DELI B WHERE DT_RFID = ? ORDER BY DT_TRANS", date)) {
            JsonObject bill = new JsonObject();
            bill.add("DT_WORK", b.get("DT_RFID"));
            bill.add("CD_BILL", b.get("DS_BOX"));
            bill.add("CD_CUSTOMER", b.get("CD_CUSTOMER"));
            bill.add("DS_CUSTOMER", b.get("DS_CUSTOMER"));
            bill.add("INFO", qty(b.get("QT_TARGET").getAsInt(), b.get("QTY").getAsInt()));
            bills.add(bill);
        }
        return bills;
    }

    /** The tags must be issued tags of the box's RFID products, exactly as many of each as due. */
    private static JsonObject onlineDeliveryTrans(Store store, Req req) throws SQLException {
        JsonObject in = req.json().getAsJsonObject();
        String box = str(in, "CD_BILL");
        List<String> tags = strings(in.get("INFO"));
        JsonArray products = new JsonArray();
        String remark = null;
        JsonObject b = store.row("SELECT * FROM ONLINE_DELI WHERE DS_BOX = ?", box);
        if (b == null) remark = "운송장이 없습니다: " + box;
        else if (str(b, "DT_RFID") != null) remark = "이미 검수된 운송장입니다: " + box;
        else {
            List<JsonObject> lines = store.rows("SELECT * FROM ONLINE_DELI_LINE WHERE DS_BOX = ? AND YN_RFID = 'Y'", box);
            int[] counts = new int[lines.size()];
            for (String uid : tags) {
                JsonObject tag = tag(store, uid);
                int i = 0;
                while (tag != null && i < lines.size() && !skuText(lines.get(i)).equals(skuText(tag))) i++;
                if (tag == null) products.add(Server.refused("CD_UID", uid, "등록되지 않은 태그입니다."));
                else if (i == lines.size()) products.add(Server.refused("CD_UID", uid, "출고대상이 아닌 상품입니다."));
                else counts[i]++;
            }
            if (products.size() > 0) remark = "출고할 수 없는 태그가 있습니다.";
            for (int i = 0; remark == null && i < lines.size(); i++)
                if (counts[i] != lines.get(i).get("QT_TARGET").getAsInt())
                    remark = skuText(lines.get(i)) + " 출고수량(" + lines.get(i).get("QT_TARGET").getAsInt() + ")과 검수수량(" + counts[i] + ")이 다릅니다.";
        }
        if (remark == null) {
            store.exec("UPDATE ONLINE_DELI SET DT_RFID = ?, CD_USER = ?, DT_TRANS = ? WHERE DS_BOX = ?", str(in, "DT_RFID"), req.CD_USER, Server.now(), box);
            for (String uid : tags) {
                JsonObject tag = tag(store, uid);
                store.exec("INSERT INTO ONLINE_DELI_UID VALUES (?, ?, ?, ?, ?)", box, str(tag, "CD_STYLE"), str(tag, "CD_COLOR"), str(tag, "CD_SIZE"), uid);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("CD_BILL", box);
        out.add("DT_RFID", in.get("DT_RFID"));
        out.addProperty("DT_TRANS", Server.now());
        out.add("INFO", Server.transInfo(remark, "정상 처리되었습니다.", products));
        return out;
    }

    private static String onlineDeliveryDelete(Store store, Req req) throws SQLException {
        String box = req.path("CD_BILL");
        if (store.exec("UPDATE ONLINE_DELI SET DT_RFID = NULL, CD_USER = NULL, DT_TRANS = NULL WHERE DS_BOX = ? AND DT_RFID = ?", box, req.path("DT_BILL")) == 0)
            throw new Server.Fail(404, req.path("DT_BILL") + " 검수내역이 없습니다: " + box);
        store.exec("DELETE FROM ONLINE_DELI_UID WHERE DS_BOX = ?", box);
        return "삭제되었습니다.";
    }

    /* ---- inventory ---- */

    private static JsonArray inventoryBills(Store store, Req req) throws SQLException {
        JsonArray bills = new JsonArray();
        for (JsonObject b : store.rows("SELECT I.*, (SELECT SUM(QT_STOCK) FROM INV_TARGET T WHERE T.CD_CUSTOMER = I.CD_CUSTOMER AND T.DT_TARGET = I.DT_TARGET"
                        + " AND T.CD_TARGET = I.CD_TARGET) AS QT_STOCK FROM INVENTORY I WHERE CD_CUSTOMER = ? AND DT_BILL BETWEEN ? AND ? ORDER BY DT_BILL, CD_BILL",
                req.CD_CUSTOMER, req.path("DT_FROM"), req.path("DT_TO"))) {
            JsonObject bill = new JsonObject();
            bill.addProperty("YN_TRANS", "Y");
            bill.add("DT_INVENTORY", b.get("DT_BILL"));
            bill.add("CD_INVENTORY", b.get("CD_BILL"));
            for (String key : new String[]{"DT_TARGET", "CD_TARGET", "TP_STOCK", "YN_RFID", "QT_STOCK", "QTY", "DT_TRANS"}) bill.add(key, b.get(key));
            bill.add("DS_BILL", b.get("DS_LOCATION"));
            bills.add(bill);
        }
        return bills;
    }

    /** Stores each counted location once; its tags must be issued ones. */
    private static JsonArray inventoryTrans(Store store, Req req) throws SQLException {
        JsonArray replies = new JsonArray();
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject(), out = new JsonObject();
            JsonArray products = new JsonArray();
            String remark = null;
            int qty = 0;
            if (store.row("SELECT 1 FROM INVENTORY WHERE CD_CUSTOMER = ? AND DT_BILL = ? AND CD_BILL = ?", req.CD_CUSTOMER, str(in, "DT_BILL"), str(in, "CD_BILL")) != null)
                remark = "이미 전송된 재고조사입니다.";
            else {
                for (JsonElement l : in.getAsJsonArray("INFO")) {
                    JsonObject line = l.getAsJsonObject(), lineInfo = line.getAsJsonObject("INFO");
                    qty += lineInfo.get("QTY").getAsInt();
                    for (JsonElement u : lineInfo.getAsJsonArray("LIST"))
                        if (tag(store, str(u, "CD_UID")) == null) products.add(Server.refused("DS_PRODUCT", str(u, "CD_UID"), "등록되지 않은 태그입니다."));
                }
                if (products.size() > 0) remark = "등록되지 않은 태그가 있습니다.";
            }
            if (remark == null) {
                store.exec("INSERT INTO INVENTORY VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", req.CD_CUSTOMER, str(in, "DT_BILL"), str(in, "CD_BILL"), str(in, "DT_TARGET"),
                        str(in, "CD_TARGET"), str(in, "DS_BILL"), str(in, "TP_BILL"), in.get("YN_RFID").getAsBoolean() ? "Y" : "N", qty, req.CD_USER, Server.now());
                for (JsonElement l : in.getAsJsonArray("INFO")) {
                    JsonObject line = l.getAsJsonObject(), lineInfo = line.getAsJsonObject("INFO");
                    for (JsonElement u : lineInfo.getAsJsonArray("LIST"))
                        store.exec("INSERT INTO INVENTORY_UID VALUES (?, ?, ?, ?, ?, ?, ?, 1)", req.CD_CUSTOMER, str(in, "DT_BILL"), str(in, "CD_BILL"),
                                str(line, "CD_STYLE"), str(line, "CD_COLOR"), str(line, "CD_SIZE"), str(u, "CD_UID"));
                }
            }
            for (String key : new String[]{"DT_BILL", "CD_BILL", "YN_RFID"}) out.add(key, in.get(key));
            out.addProperty("DT_TRANS", Server.now());
            out.add("INFO", Server.transInfo(remark, "정상 처리되었습니다.", products));
            replies.add(out);
        }
        return replies;
    }

    private static JsonArray inventoryDelete(Store store, Req req) throws SQLException {
        JsonArray replies = new JsonArray();
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject(), out = new JsonObject();
            boolean deleted = store.exec("DELETE FROM INVENTORY WHERE CD_CUSTOMER = ? AND DT_BILL = ? AND CD_BILL = ?", req.CD_CUSTOMER, str(in, "DT_BILL"), str(in, "CD_BILL")) > 0;
            store.exec("DELETE FROM INVENTORY_UID WHERE CD_CUSTOMER = ? AND DT_BILL = ? AND CD_BILL = ?", req.CD_CUSTOMER, str(in, "DT_BILL"), str(in, "CD_BILL"));
            for (String key : new String[]{"DT_BILL", "CD_BILL", "DT_TARGET", "CD_TARGET"}) if (in.has(key)) out.add(key, in.get(key));
            out.add("INFO", apply(deleted, deleted ? "삭제되었습니다." : "전송된 재고조사가 없습니다.", null));
            replies.add(out);
        }
        return replies;
    }

    /* ---- moves ---- */

    private static JsonObject findMove(Store store, String waybill) throws SQLException {
        JsonObject move = store.row("SELECT * FROM MOVE_BILL WHERE CD_WAYBILL = ?", waybill);
        if (move == null) throw new Server.Fail(404, "이동 운송장이 없습니다: " + waybill);
        return move;
    }

    private static JsonArray moveList(Store store, String from, String to) throws Exception {
        JsonArray bills = new JsonArray();
        for (JsonObject m : store.rows("SELECT M.*, (SELECT SUM(QT_TARGET) FROM MOVE_LINE L WHERE L.CD_WAYBILL = M.CD_WAYBILL) AS QT_TARGET,"
                + " (SELECT COUNT(*) FROM MOVE_UID U WHERE U.CD_WAYBILL = M.CD_WAYBILL) AS QTY FROM MOVE_BILL M WHERE DT_BILL BETWEEN ? AND ? ORDER BY CD_BILL", from, to)) {
            JsonObject bill = new JsonObject();
            bill.add("DT_BILL", m.get("DT_BILL"));
            bill.add("CD_BILL", m.get("CD_BILL"));
            bill.add("TEMP0", m.get("CD_WAYBILL"));
            bill.addProperty("DS_CUSTOMER", DbFiles.customer(DbFiles.seed("master.json"), str(m, "CD_FROM")));
            bill.add("INFO", qty(m.get("QT_TARGET").getAsInt(), m.get("QTY").getAsInt()));
            bills.add(bill);
        }
        return bills;
    }

    /** A move by its waybill: the sending centre, and per line the quantity due and the tags registered. */
    private static JsonObject move(Store store, String waybill) throws Exception {
        JsonObject m = findMove(store, waybill), bill = new JsonObject();
        bill.addProperty("YN_RFID", "Y".equals(str(m, "YN_RFID")));
        bill.add("DT_BILL", m.get("DT_BILL"));
        bill.addProperty("CD_BILL", waybill);
        bill.addProperty("DS_CUSTOMER", DbFiles.customer(DbFiles.seed("master.json"), str(m, "CD_FROM")));
        JsonArray lines = new JsonArray();
        for (JsonObject l : store.rows("SELECT * FROM MOVE_LINE WHERE CD_WAYBILL = ? ORDER BY SEQ", waybill)) {
            JsonObject line = tagLine(l, store.rows("SELECT CD_UID FROM MOVE_UID WHERE CD_WAYBILL = ? AND SEQ = ?", waybill, str(l, "SEQ")));
            line.add("SEQ", l.get("SEQ"));
            lines.add(line);
        }
        bill.add("INFO", lines);
        return bill;
    }

    /**
     * Registers the tags of each line (replacing the ones registered before): each must be a tag of
     * the line's product, held by the sending centre (or registered here before), and no line may
     * take more than is due. The tags then belong to the receiving centre.
     */
    private static JsonObject movePost(Store store, Req req) throws SQLException {
        String waybill = req.path("waybill");
        JsonObject m = findMove(store, waybill);
        JsonArray refused = new JsonArray();
        List<String[]> accepted = new ArrayList<>();
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject seq = e.getAsJsonObject();
            JsonObject line = store.row("SELECT * FROM MOVE_LINE WHERE CD_WAYBILL = ? AND SEQ = ?", waybill, str(seq, "NO_SEQ"));
            List<String> tags = strings(seq.get("INFO"));
            for (String uid : tags) {
                JsonObject tag = tag(store, uid);
                String remark = tag == null ? "등록되지 않은 태그입니다."
                        : line == null || !skuText(line).equals(skuText(tag)) ? "운송장에 없는 상품입니다."
                        : !str(m, "CD_FROM").equals(str(tag, "CD_CUSTOMER"))
                        && store.row("SELECT 1 FROM MOVE_UID WHERE CD_WAYBILL = ? AND CD_UID = ?", waybill, uid) == null ? "출고센터의 재고가 아닙니다." : null;
                if (remark != null) refused.add(Server.refused("DS_PRODUCT", uid, remark));
                else accepted.add(new String[]{str(seq, "NO_SEQ"), uid});
            }
            if (line != null && tags.size() > line.get("QT_TARGET").getAsInt())
                refused.add(Server.refused("DS_PRODUCT", skuText(line), "이동수량(" + line.get("QT_TARGET").getAsInt() + ")보다 많습니다: " + tags.size()));
        }
        if (refused.size() > 0) return apply(false, "저장할 수 없는 상품이 있습니다.", refused);
        moveRelease(store, waybill, str(m, "CD_FROM"));
        for (String[] a : accepted) {
            store.exec("INSERT INTO MOVE_UID VALUES (?, ?, ?, ?)", waybill, a[0], a[1], req.path("DT_BILL"));
            store.exec("UPDATE RFID_TAG SET CD_CUSTOMER = ? WHERE CD_UID = ?", str(m, "CD_TO"), a[1]);
        }
        return apply(true, "저장되었습니다. (" + accepted.size() + "개)", new JsonArray());
    }

    /** Gives the tags registered on a waybill back to the sending centre. */
    private static int moveRelease(Store store, String waybill, String from) throws SQLException {
        store.exec("UPDATE RFID_TAG SET CD_CUSTOMER = ? WHERE CD_UID IN (SELECT CD_UID FROM MOVE_UID WHERE CD_WAYBILL = ?)", from, waybill);
        return store.exec("DELETE FROM MOVE_UID WHERE CD_WAYBILL = ?", waybill);
    }

    private static JsonObject moveDelete(Store store, String waybill) throws SQLException {
        JsonObject m = findMove(store, waybill);
        if (moveRelease(store, waybill, str(m, "CD_FROM")) == 0) return apply(false, "등록된 내역이 없습니다: " + waybill, new JsonArray());
        return apply(true, "삭제되었습니다.", new JsonArray());
    }

    /* ---- reservations ---- */

    /** Tags of a reservation entered into stock by another confirmed reservation. */
    private static final String TAKEN = "EXISTS (SELECT 1 FROM RESERVATION_UID O JOIN RESERVATION R ON R.DT_BILL = O.DT_BILL AND R.CD_BILL = O.CD_BILL"
            + " WHERE O.CD_UID = U.CD_UID AND R.DT_ENTER IS NOT NULL AND NOT (O.DT_BILL = U.DT_BILL AND O.CD_BILL = U.CD_BILL))";

    private static JsonArray reservations(Store store, String date) throws SQLException {
        JsonArray bills = new JsonArray();
        for (JsonObject r : store.rows("SELECT R.DT_BILL, R.CD_BILL, R.DT_ENTER, COUNT(*) AS QT_TARGET, SUM(NOT " + TAKEN + ") AS QTY FROM RESERVATION R"
                + " JOIN RESERVATION_UID U ON U.DT_BILL = R.DT_BILL AND U.CD_BILL = R.CD_BILL WHERE R.DT_BILL = ? GROUP BY R.CD_BILL ORDER BY R.CD_BILL", date)) {
            JsonObject bill = new JsonObject();
            bill.add("DT_BILL", r.get("DT_BILL"));
            bill.add("CD_BILL", r.get("CD_BILL"));
            bill.addProperty("TEMP0", r.get("DT_ENTER").isJsonNull() ? "N" : "Y");
            bill.add("INFO", qty(r.get("QT_TARGET").getAsInt(), r.get("QTY").getAsInt()));
            bills.add(bill);
        }
        return bills;
    }

    /** Per product: tags reserved (QT_TARGET), those still free to enter (QTY), why not (TEMP0), confirmed (TEMP1). */
    private static JsonArray reservation(Store store, String date, String cd) throws SQLException {
        JsonObject r = store.row("SELECT * FROM RESERVATION WHERE DT_BILL = ? AND CD_BILL = ?", date, cd);
        if (r == null) throw new Server.Fail(404, "예약전표가 없습니다: " + cd);
        JsonArray rows = new JsonArray();
        for (JsonObject s : store.rows("SELECT CD_STYLE, CD_COLOR, CD_SIZE, DS_DEGREE, COUNT(*) AS QT_TARGET, SUM(NOT " + TAKEN + ") AS QTY FROM RESERVATION_UID U"
                + " WHERE DT_BILL = ? AND CD_BILL = ? GROUP BY CD_STYLE, CD_COLOR, CD_SIZE ORDER BY MIN(rowid)", date, cd)) {
            JsonObject bill = new JsonObject(), sdcs = sku(s);
            int taken = s.get("QT_TARGET").getAsInt() - s.get("QTY").getAsInt();
            bill.addProperty("DT_BILL", date);
            bill.addProperty("CD_BILL", cd);
            bill.addProperty("DS_BILL", "수기입고 예정");
            bill.addProperty("CD_TARGET", cd);
            if (taken > 0) bill.addProperty("TEMP0", "다른 전표로 입고된 태그 " + taken + "개");
            bill.addProperty("TEMP1", r.get("DT_ENTER").isJsonNull() ? "N" : "Y");
            sdcs.add("DS_DEGREE", s.get("DS_DEGREE"));
            sdcs.add("INFO", qty(s.get("QT_TARGET").getAsInt(), s.get("QTY").getAsInt()));
            bill.add("INFO", sdcs);
            rows.add(bill);
        }
        return rows;
    }

    private static JsonObject billApply(String date, String cd, boolean applied, String message) {
        JsonObject bill = new JsonObject();
        bill.addProperty("DT_BILL", date);
        bill.addProperty("CD_BILL", cd);
        bill.add("INFO", apply(applied, message, null));
        return bill;
    }

    /** A new reservation of issued tags not entered into stock yet. */
    private static JsonObject reservationPost(Store store, Req req) throws SQLException {
        JsonObject in = req.json().getAsJsonObject();
        String date = str(in, "DT_BILL");
        List<String> tags = strings(in.get("INFO"));
        StringBuilder refused = new StringBuilder();
        for (String uid : tags) {
            JsonObject entered = store.row("SELECT U.CD_BILL FROM RESERVATION_UID U JOIN RESERVATION R ON R.DT_BILL = U.DT_BILL AND R.CD_BILL = U.CD_BILL"
                    + " WHERE U.CD_UID = ? AND R.DT_ENTER IS NOT NULL", uid);
            if (tag(store, uid) == null) refused.append('\n').append(uid).append(" : 등록되지 않은 태그입니다.");
            else if (entered != null) refused.append('\n').append(uid).append(" : 예약전표 ").append(str(entered, "CD_BILL")).append("로 입고된 태그입니다.");
        }
        if (tags.isEmpty() || refused.length() > 0) return billApply(date, str(in, "CD_BILL"), false, "등록할 수 없습니다." + refused);
        String cd = String.format("R%04d", store.row("SELECT COUNT(*) AS N FROM RESERVATION").get("N").getAsInt() + 1);
        store.exec("INSERT INTO RESERVATION VALUES (?, ?, ?, ?, NULL, ?)", date, cd, req.CD_CUSTOMER, req.CD_USER, Server.now());
        for (String uid : tags) {
            JsonObject tag = tag(store, uid);
            store.exec("INSERT INTO RESERVATION_UID VALUES (?, ?, ?, ?, ?, ?, ?)", date, cd, str(tag, "CD_STYLE"), str(tag, "CD_COLOR"), str(tag, "CD_SIZE"), str(tag, "DS_DEGREE"), uid);
        }
        return billApply(date, cd, true, "예약전표 " + cd + " 로 " + tags.size() + "개 등록되었습니다.");
    }

    /** Confirms (enter date given) or cancels the confirmation of a reservation. */
    private static JsonObject reservationConfirm(Store store, String date, String cd, String enter) throws SQLException {
        JsonObject r = store.row("SELECT * FROM RESERVATION WHERE DT_BILL = ? AND CD_BILL = ?", date, cd);
        String refused = r == null ? "예약전표가 없습니다: " + cd
                : enter != null && !r.get("DT_ENTER").isJsonNull() ? "이미 확정된 예약전표입니다."
                : enter == null && r.get("DT_ENTER").isJsonNull() ? "확정되지 않은 예약전표입니다."
                : enter != null && store.row("SELECT 1 FROM RESERVATION_UID U WHERE DT_BILL = ? AND CD_BILL = ? AND " + TAKEN, date, cd) != null
                ? "다른 전표로 입고된 태그가 있습니다." : null;
        if (refused != null) return billApply(date, cd, false, refused);
        store.exec("UPDATE RESERVATION SET DT_ENTER = ? WHERE DT_BILL = ? AND CD_BILL = ?", enter, date, cd);
        return billApply(date, cd, true, enter == null ? "확정취소 되었습니다." : enter + " 입고로 확정되었습니다.");
    }

    /* ---- delivery check ---- */

    /** A delivery box or waybill (WmsInspApi's WMS_BILL): when it was inspected (else its work date), its shop and quantity. */
    private static JsonObject box(Store store, String cd) throws SQLException {
        JsonObject b = store.row("SELECT COALESCE(DT_RFID, DT_WORK) AS DT_BILL, CD_BILL, CD_CUSTOMER,"
                + " (SELECT SUM(QT_ASSORT + QT_SOLID) FROM WMS_BILL_LINE L WHERE L.TP_INSP = B.TP_INSP AND L.CD_BILL = B.CD_BILL) AS TOTAL_QTY"
                + " FROM WMS_BILL B WHERE TP_INSP = 'DELIVERY' AND CD_BILL = ?", cd);
        if (b == null) throw new Server.Fail(404, "출고 내역이 없습니다: " + cd);
        return b;
    }
}
