// Stands in for the backend's QC and CS calls (k2korea.webservice.UsungQcService's qc/qc paths and
// UsungCsServics), which can't be had: QC bills, A/S orders and claims, answered from the seed
// (stubs/server/seed qccs.json, master.json) and what the app sends.
package com.ixmenex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.server.db.DbFiles;

import java.sql.SQLException;

import static com.ixmenex.server.db.DbFiles.str;

/**
 * QC_QC holds one row per tag of a sent QC bill of a machine (YN_ERROR 'Y' = failed). AS_BILL /
 * AS_DET are the A/S orders by their barcode with their repair lines; a saveable order takes the
 * repair company and lines sent, and gets an order number when it has none. CLAIM holds the claims:
 * status 01 waits for the head office, 02 is committed (DT_COMMIT).
 */
class QcCsApi implements Api {

    private static final String QC_KEYS = "CD_CUSTOMER = ? AND DS_MACHINE IS ? AND DT_BILL = ? AND CD_BILL = ?";

    @Override
    public void routes(Server server) {
        server.get("qc/qc/billList/{DT_FROM}/{DT_TO}", req -> qcList(server.store(), req));
        server.post("qc/qc/trans", req -> qcTrans(server.store(), req));
        server.post("qc/qc/deleteBillList", req -> qcDelete(server.store(), req));
        server.get("cs/as/search/{DS_ASBARCODE}", req -> asBill(server.store(), req.path("DS_ASBARCODE")));
        server.post("cs/as/trans", req -> asTrans(server.store(), req.json().getAsJsonObject()));
        server.get("cs/claim/searchList/{DT_FROM}/{DT_TO}", req -> claims(server.store(), "DT_COMMIT BETWEEN ? AND ? ORDER BY DT_COMMIT, DS_CLAIMBARCODE",
                req.path("DT_FROM"), req.path("DT_TO")));
        server.get("cs/claim/search/{DS_CLAIMBARCODE}", req -> {
            JsonArray found = claims(server.store(), "DS_CLAIMBARCODE = ?", req.path("DS_CLAIMBARCODE"));
            if (found.size() == 0) throw new Server.Fail(404, "클레임바코드를 찾을 수 없습니다: " + req.path("DS_CLAIMBARCODE"));
            return found.get(0);
        });
        server.post("cs/claim/trans", req -> claimApply(server.store(), req, true));
        server.post("cs/claim/deleteBillList", req -> claimApply(server.store(), req, false));
    }

    @Override
    public void tables(Store store) throws Exception {
        store.exec("CREATE TABLE QC_QC (CD_CUSTOMER, DS_MACHINE, DT_BILL, CD_BILL, TP_BILL, CD_SUPPLIER, CD_STYLE, CD_UID, YN_ERROR, DT_TRANS)");
        store.seed("qccs.json");
    }

    /** The bill's keys with INFO {YN_APPLY, DS_MSG}. */
    private static JsonObject apply(JsonElement bill, boolean applied, String msg) {
        JsonObject reply = new JsonObject();
        reply.add("DT_BILL", bill.getAsJsonObject().get("DT_BILL"));
        reply.add("CD_BILL", bill.getAsJsonObject().get("CD_BILL"));
        JsonObject info = new JsonObject();
        info.addProperty("YN_APPLY", applied);
        info.addProperty("DS_MSG", msg);
        reply.add("INFO", info);
        return reply;
    }

    /* ---- QC ---- */

    /** The bills sent; INFO.DS_STYLE is the name of the first style. */
    private static JsonArray qcList(Store store, Req req) throws Exception {
        JsonArray styles = DbFiles.seed("master.json").getAsJsonArray("STYLE");
        JsonArray bills = new JsonArray();
        for (JsonObject row : store.rows("SELECT DT_BILL, CD_BILL, CD_SUPPLIER AS CD_CUSTOMER, TP_BILL, MAX(DT_TRANS) AS DT_TRANS,"
                + " COUNT(CASE WHEN YN_ERROR = 'N' THEN 1 END) AS QTY, COUNT(CASE WHEN YN_ERROR = 'Y' THEN 1 END) AS QT_TARGET, MIN(CD_STYLE) AS DS_STYLE FROM QC_QC"
                + " WHERE CD_CUSTOMER = ? AND DS_MACHINE IS ? AND DT_BILL BETWEEN ? AND ? GROUP BY DT_BILL, CD_BILL ORDER BY DT_BILL, CD_BILL",
                req.CD_CUSTOMER, req.DS_MACHINE, req.path("DT_FROM"), req.path("DT_TO"))) {
            JsonObject info = new JsonObject();
            for (String key : new String[]{"QTY", "QT_TARGET", "DS_STYLE"}) info.add(key, row.remove(key));
            for (JsonElement s : styles) if (str(s, "CD_STYLE").equals(str(info, "DS_STYLE"))) info.add("DS_STYLE", s.getAsJsonObject().get("DS_STYLE"));
            row.add("INFO", info);
            bills.add(row);
        }
        return bills;
    }

    /**
     * Each tag must be issued (CmnApi's RFID_TAG) for a product the bill's supplier (CD_CUSTOMER)
     * makes; otherwise the bill is refused with those tags. A bill sent again replaces the earlier one.
     */
    private static JsonArray qcTrans(Store store, Req req) throws Exception {
        JsonArray styles = DbFiles.seed("master.json").getAsJsonArray("STYLE");
        JsonArray replies = new JsonArray();
        String now = Server.now();
        for (JsonElement bill : req.json().getAsJsonArray()) {
            JsonObject info = bill.getAsJsonObject().getAsJsonObject("INFO");
            JsonArray failed = new JsonArray();
            for (JsonElement code : info.getAsJsonArray("TOTAL_CODES")) {
                JsonObject tag = store.row("SELECT CD_STYLE FROM RFID_TAG WHERE CD_UID = ?", code.getAsString());
                String problem = tag == null ? "발행되지 않은 UID입니다." : null;
                for (JsonElement s : styles) {
                    if (tag != null && str(s, "CD_STYLE").equals(str(tag, "CD_STYLE")) && !str(s, "CD_SUPPLIER").equals(str(bill, "CD_CUSTOMER")))
                        problem = "공급처의 상품이 아닙니다.";
                }
                if (problem != null) failed.add(Server.refused("CD_UID", code.getAsString(), problem));
            }
            if (failed.size() == 0) {
                store.exec("DELETE FROM QC_QC WHERE " + QC_KEYS, req.CD_CUSTOMER, req.DS_MACHINE, str(bill, "DT_BILL"), str(bill, "CD_BILL"));
                for (JsonElement code : info.getAsJsonArray("TOTAL_CODES")) {
                    store.exec("INSERT INTO QC_QC SELECT ?, ?, ?, ?, ?, ?, CD_STYLE, CD_UID, ?, ? FROM RFID_TAG WHERE CD_UID = ?", req.CD_CUSTOMER, req.DS_MACHINE,
                            str(bill, "DT_BILL"), str(bill, "CD_BILL"), str(bill, "TP_BILL"), str(bill, "CD_CUSTOMER"),
                            info.getAsJsonArray("ERROR_CODES").contains(code) ? "Y" : "N", now, code.getAsString());
                }
            }
            JsonObject reply = apply(bill, failed.size() == 0, null);
            reply.addProperty("DT_TRANS", failed.size() == 0 ? now : null);
            reply.add("INFO", Server.transInfo(failed.size() == 0 ? null : "등록할 수 없는 UID가 있습니다.", "전송완료", failed));
            replies.add(reply);
        }
        return replies;
    }

    private static JsonArray qcDelete(Store store, Req req) throws SQLException {
        JsonArray replies = new JsonArray();
        for (JsonElement bill : req.json().getAsJsonArray()) {
            int n = store.exec("DELETE FROM QC_QC WHERE " + QC_KEYS, req.CD_CUSTOMER, req.DS_MACHINE, str(bill, "DT_BILL"), str(bill, "CD_BILL"));
            replies.add(apply(bill, n > 0, n > 0 ? "전송 취소되었습니다." : "전송된 작업이 아닙니다."));
        }
        return replies;
    }

    /* ---- A/S ---- */

    private static JsonObject asBill(Store store, String barcode) throws SQLException {
        JsonObject bill = store.row("SELECT * FROM AS_BILL WHERE CD_BARCODE = ?", barcode);
        if (bill == null) throw new Server.Fail(404, "AS 바코드를 찾을 수 없습니다: " + barcode);
        for (String flag : new String[]{"YN_COUPON", "YN_SAVEABLE", "YN_SEND"}) bill.addProperty(flag, "Y".equals(str(bill, flag)));
        JsonArray det = new JsonArray();
        for (JsonObject row : store.rows("SELECT CD_ASTYPE, DS_ASTYPE, AM_AS, NO_SEQ, QT_AS, TP_ASPAY, AM_OUTCOST FROM AS_DET WHERE CD_BARCODE = ? ORDER BY NO_SEQ", barcode))
            det.add(row);
        bill.add("DET", det);
        return bill;
    }

    /**
     * A saveable order takes the repair company, the send flag and the lines; each line's type must be
     * one the company repairs (master.json AS_CUSTOMER_TYPE).
     */
    private static String asTrans(Store store, JsonObject bill) throws Exception {
        String barcode = str(bill, "CD_BARCODE");
        JsonObject saved = asBill(store, barcode);
        if (!saved.get("YN_SAVEABLE").getAsBoolean()) throw new Server.Fail(409, "수정할 수 없는 AS입니다.");
        JsonArray types = DbFiles.seed("master.json").getAsJsonArray("AS_CUSTOMER_TYPE");
        for (JsonElement det : bill.getAsJsonArray("DET")) {
            boolean offered = false;
            for (JsonElement t : types)
                offered |= str(t, "CD_ASCUST").equals(str(bill, "CD_ASCOMP")) && str(t, "CD_ASTYPE").equals(str(det, "CD_ASTYPE"));
            if (!offered) throw new Server.Fail(400, str(det, "DS_ASTYPE") + " 은 수선업체가 처리하지 않는 수선유형입니다.");
        }
        String cdBill = str(saved, "CD_BILL");
        if (cdBill.isEmpty()) {
            cdBill = String.format("%08d", store.row("SELECT COUNT(*) + 1 AS N FROM AS_BILL WHERE CD_BILL != ''").get("N").getAsInt());
            store.exec("UPDATE AS_BILL SET CD_BILL = ?, DT_BILL = ? WHERE CD_BARCODE = ?", cdBill, Server.today(), barcode);
        }
        store.exec("UPDATE AS_BILL SET CD_ASCOMP = ?, DS_ASCOMP = ?, YN_SEND = ? WHERE CD_BARCODE = ?", str(bill, "CD_ASCOMP"), str(bill, "DS_ASCOMP"),
                bill.get("YN_SEND").getAsBoolean() ? "Y" : "N", barcode);
        store.exec("DELETE FROM AS_DET WHERE CD_BARCODE = ?", barcode);
        for (JsonElement det : bill.getAsJsonArray("DET")) {
            store.exec("INSERT INTO AS_DET VALUES (?, ?, ?, ?, ?, ?, ?, ?)", barcode, det.getAsJsonObject().get("NO_SEQ").getAsInt(), str(det, "CD_ASTYPE"),
                    str(det, "DS_ASTYPE"), det.getAsJsonObject().get("AM_AS").getAsInt(), det.getAsJsonObject().get("QT_AS").getAsInt(), str(det, "TP_ASPAY"),
                    det.getAsJsonObject().get("AM_OUTCOST").getAsInt());
        }
        return "AS 등록이 완료되었습니다. (수주번호 " + cdBill + ")";
    }

    /* ---- claims ---- */

    private static JsonArray claims(Store store, String where, Object... args) throws SQLException {
        JsonArray claims = new JsonArray();
        for (JsonObject row : store.rows("SELECT * FROM CLAIM WHERE " + where, args)) {
            JsonObject info = new JsonObject();
            for (String key : new String[]{"CD_STYLE", "CD_COLOR", "CD_SIZE"}) info.add(key, row.remove(key));
            row.add("INFO", info);
            claims.add(row);
        }
        return claims;
    }

    /**
     * commit: a waiting claim (01) is committed on its DT_COMMIT, which may not be before the claim;
     * otherwise (the cancel) a committed claim (02) waits again.
     */
    private static JsonArray claimApply(Store store, Req req, boolean commit) throws SQLException {
        JsonArray replies = new JsonArray();
        for (JsonElement claim : req.json().getAsJsonArray()) {
            JsonArray found = claims(store, "DS_CLAIMBARCODE = ? AND CD_BILL = ?", str(claim, "DS_CLAIMBARCODE"), str(claim, "CD_BILL"));
            String msg = found.size() == 0 ? "클레임을 찾을 수 없습니다."
                    : !str(found.get(0), "CD_STAT").equals(commit ? "01" : "02") ? (commit ? "접수대기 상태가 아닙니다." : "본사접수 상태가 아닙니다.")
                    : commit && (str(claim, "DT_COMMIT") == null || str(claim, "DT_COMMIT").compareTo(str(found.get(0), "DT_CLAIM")) < 0) ? "확인일자가 클레임일자보다 빠릅니다."
                    : null;
            if (msg == null) {
                store.exec("UPDATE CLAIM SET CD_STAT = ?, TP_STAT = ?, DT_COMMIT = ? WHERE DS_CLAIMBARCODE = ? AND CD_BILL = ?", commit ? "02" : "01",
                        commit ? "본사접수" : "접수대기", commit ? str(claim, "DT_COMMIT") : null, str(claim, "DS_CLAIMBARCODE"), str(claim, "CD_BILL"));
                found = claims(store, "DS_CLAIMBARCODE = ? AND CD_BILL = ?", str(claim, "DS_CLAIMBARCODE"), str(claim, "CD_BILL"));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("YN_APPLY", msg == null);
            reply.addProperty("DS_MSG", msg == null ? (commit ? "접수되었습니다." : "접수 취소되었습니다.") : msg);
            reply.add("INFO", found.size() == 0 ? claim : found.get(0));
            replies.add(reply);
        }
        return replies;
    }
}
