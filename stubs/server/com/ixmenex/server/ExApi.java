// Stands in for the backend of the old shop menu (k2korea.webservice.Rest.USUNG_EX), which can't
// be had: the one save its five works send (entry inspection, move entry, move delivery,
// stock-taking, return), answered from what the app sends, the seeded waybills and ShopApi's
// products and shops.
package com.ixmenex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.server.db.DbFiles;

import java.util.HashMap;
import java.util.Map;

import static com.ixmenex.server.db.DbFiles.str;

/**
 * EX_BILL holds each bill sent, by work (DS_WORK return, enterInsp, inventory, moveDeli,
 * moveEnter), shop and device; EX_BILL_DET its lines. A bill sent again replaces the stored one.
 * A waybill work's bill is the waybill (CD_BILL, its work date in DT_BILL): an entry inspection
 * takes a warehouse waybill (TP_WAYBILL 1), a move entry a move from another shop (TP_WAYBILL 2,
 * or an RT delivery sent to this shop), and neither takes more of a product than was sent.
 */
class ExApi implements Api {

    private static final String[] WORKS = {"return", "enterInsp", "inventory", "moveDeli", "moveEnter"};

    @Override
    public void routes(Server server) {
        for (String work : WORKS) server.post("ex/common/trans/" + work, req -> trans(server.store(), req, work));
    }

    @Override
    public void tables(Store store) throws Exception {
        store.exec("CREATE TABLE EX_BILL (DS_WORK, CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, TP_SUB, DT_SUB, CD_SUB, TEMP0, QTY, DT_TRANS)");
        store.exec("CREATE TABLE EX_BILL_DET (DS_WORK, CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, SEQ, CD_STYLE, CD_COLOR, CD_SIZE, DS_BARCODE, QT_TARGET, QTY)");
    }

    /** Quantity sent per product (style+color+size) on a waybill to the customer, or null when there is no such waybill. */
    private static Map<String, Integer> sent(Store store, String customer, String waybill, String tpWaybill) throws Exception {
        Map<String, Integer> sent = null;
        JsonObject info = DbFiles.seed("info.json");
        for (JsonElement w : info.getAsJsonArray("WAYBILL_MST"))
            if (customer.equals(str(w, "CD_CUSTOMER")) && waybill.equals(str(w, "CD_WAYBILL")) && tpWaybill.equals(str(w, "TP_WAYBILL"))) sent = new HashMap<>();
        if (sent != null) {
            for (JsonElement d : info.getAsJsonArray("WAYBILL_DET"))
                if (waybill.equals(str(d, "CD_WAYBILL"))) sent.merge(str(d, "CD_STYLE") + str(d, "CD_COLOR") + str(d, "CD_SIZE"), d.getAsJsonObject().get("QT_TARGET").getAsInt(), Integer::sum);
        } else if ("2".equals(tpWaybill)) {
            for (JsonObject d : store.rows("SELECT D.CD_STYLE || D.CD_COLOR || D.CD_SIZE AS CD_PROD, D.QTY FROM SHOP_BILL B JOIN SHOP_BILL_DET D ON D.DS_WORK = B.DS_WORK"
                    + " AND D.CD_CUSTOMER = B.CD_CUSTOMER AND D.CD_BILL = B.CD_BILL WHERE B.DS_WORK = 'rtDelivery' AND B.CD_PARTNER = ? AND B.CD_BILL = ?", customer, waybill)) {
                if (sent == null) sent = new HashMap<>();
                sent.merge(str(d, "CD_PROD"), d.get("QTY").getAsInt(), Integer::sum);
            }
        }
        return sent;
    }

    /** Why a bill is refused, or null; a refused line gets its message in the reply's PRODUCTS. */
    private static String refusal(Store store, Req req, String work, JsonObject bill, JsonArray products) throws Exception {
        JsonObject sub = bill.getAsJsonObject("INFO");
        Map<String, Integer> sent = null;
        if (work.equals("enterInsp") || work.equals("moveEnter")) {
            sent = sent(store, req.CD_CUSTOMER, str(bill, "CD_BILL"), work.equals("enterInsp") ? "1" : "2");
            if (sent == null) return "이 매장으로 출고된 운송장이 아닙니다.";
        }
        if (work.equals("moveDeli") && (str(sub, "TEMP0") == null || str(sub, "TEMP0").equals(req.CD_CUSTOMER)
                || store.row("SELECT 1 FROM SHOP_CUSTOMER WHERE CD_CUSTOMER = ?", str(sub, "TEMP0")) == null)) return "받는매장을 확인해주세요.";
        int qty = 0;
        Map<String, Integer> worked = new HashMap<>();
        for (JsonElement l : sub.getAsJsonArray("PRODUCTS")) {
            String prod = str(l, "CD_STYLE") + str(l, "CD_COLOR") + str(l, "CD_SIZE");
            int q = l.getAsJsonObject().getAsJsonObject("INFO").get("QTY").getAsInt();
            qty += q;
            worked.merge(prod, q, Integer::sum);
            String msg = store.row("SELECT 1 FROM SHOP_PRODUCT WHERE CD_STYLE || CD_COLOR || CD_SIZE = ?", prod) == null ? "없는 상품입니다."
                    : sent == null || q == 0 ? null
                    : !sent.containsKey(prod) ? "출고되지 않은 상품입니다."
                    : worked.get(prod) > sent.get(prod) ? "출고수량(" + sent.get(prod) + ")보다 많습니다." : null;
            if (msg == null) continue;
            JsonObject line = new JsonObject(), info = new JsonObject();
            for (String key : new String[]{"CD_STYLE", "CD_COLOR", "CD_SIZE"}) line.add(key, l.getAsJsonObject().get(key));
            info.addProperty("YN_APPLY", false);
            info.addProperty("DS_MSG", msg);
            line.add("INFO", info);
            products.add(line);
        }
        return qty == 0 ? "작업한 상품이 없습니다." : products.size() > 0 ? "확인할 상품이 있습니다." : null;
    }

    /**
     * Stores each bill that is not refused; every reply echoes the bill's keys with DT_TRANS and
     * INFO {YN_APPLY, DS_REMARK, PRODUCTS}.
     */
    private static JsonArray trans(Store store, Req req, String work) throws Exception {
        JsonArray replies = new JsonArray();
        String now = Server.now();
        for (JsonElement e : req.json().getAsJsonArray()) {
            JsonObject bill = e.getAsJsonObject(), sub = bill.getAsJsonObject("INFO"), reply = new JsonObject();
            reply.add("DT_BILL", bill.get("DT_BILL"));
            reply.add("CD_BILL", bill.get("CD_BILL"));
            JsonArray products = new JsonArray();
            String refusal = refusal(store, req, work, bill, products);
            if (refusal == null) {
                Object[] key = {work, req.CD_CUSTOMER, req.DS_MACHINE, str(bill, "DT_BILL"), str(bill, "CD_BILL")};
                store.exec("DELETE FROM EX_BILL WHERE DS_WORK = ? AND CD_CUSTOMER = ? AND DS_MACHINE IS ? AND DT_BILL = ? AND CD_BILL = ?", key);
                store.exec("DELETE FROM EX_BILL_DET WHERE DS_WORK = ? AND CD_CUSTOMER = ? AND DS_MACHINE IS ? AND DT_BILL = ? AND CD_BILL = ?", key);
                int qty = 0;
                for (JsonElement l : sub.getAsJsonArray("PRODUCTS")) {
                    JsonObject q = l.getAsJsonObject().getAsJsonObject("INFO");
                    qty += q.get("QTY").getAsInt();
                    store.exec("INSERT INTO EX_BILL_DET VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", key[0], key[1], key[2], key[3], key[4], str(q, "SEQ"),
                            str(l, "CD_STYLE"), str(l, "CD_COLOR"), str(l, "CD_SIZE"), str(q, "DS_BARCODE"), q.get("QT_TARGET").getAsInt(), q.get("QTY").getAsInt());
                }
                store.exec("INSERT INTO EX_BILL VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", key[0], key[1], key[2], key[3], key[4],
                        str(sub, "TP_SUB"), str(sub, "DT_SUB"), str(sub, "CD_SUB"), str(sub, "TEMP0"), qty, now);
                reply.addProperty("DT_TRANS", now);
            }
            reply.add("INFO", Server.transInfo(refusal, "전송완료", products));
            replies.add(reply);
        }
        return replies;
    }
}
