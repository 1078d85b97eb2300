// Stands in for the backend's work calls of common.webservice.DefRest.DEF_USUNG_COMMON (the work
// check's checkOnlineWorks / getTransedBusinessesCount, and uploadDb), which can't be had: which of
// the device's bills the server holds, answered from the sent work the other areas store, and the
// device databases sent to it.
package com.ixmenex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static com.ixmenex.server.db.DbFiles.str;

/**
 * UPLOADED_DB holds each uploaded data.db (DB, the file's bytes) with who sent it.
 */
class WorkApi implements Api {

    /** Per business, its sent bills (DT_BILL, CD_BILL) of a customer (?) from a date to a date (? ?). */
    private static final Map<String, String> SENT_BILLS = new HashMap<>();

    static {
        SENT_BILLS.put("SHOP_SALE_REGIST", "SELECT DISTINCT DT_BILL, CD_BILL FROM SHOP_SALE WHERE CD_CUSTOMER = ? AND DT_BILL BETWEEN ? AND ?");
        SENT_BILLS.put("K2_FACT_DELIVERY_REGIST", "SELECT DISTINCT DT_WORK AS DT_BILL, CD_BILL FROM FACT_DELIVERY_REGIST WHERE CD_CUSTOMER = ? AND DT_WORK BETWEEN ? AND ?");
        SENT_BILLS.put("FACT_DELIVERY_INSP", "SELECT DISTINCT DT_BILL, DS_BOX AS CD_BILL FROM FACT_BOX_UID WHERE DS_BOX NOT LIKE 'M%' AND CD_CUSTOMER = ? AND DT_BILL BETWEEN ? AND ?");
        SENT_BILLS.put("FACT_DIRECT_DELIVERY", "SELECT DISTINCT DT_BILL, DS_BOX AS CD_BILL FROM FACT_BOX_UID WHERE DS_BOX LIKE 'M%' AND CD_CUSTOMER = ? AND DT_BILL BETWEEN ? AND ?");
        SENT_BILLS.put("FACT_SAMPLE_DELIVERY", "SELECT DISTINCT DT_BILL, CD_BILL FROM FACT_SAMPLE WHERE YN_CANCEL = 'N' AND CD_CUSTOMER = ? AND DT_BILL BETWEEN ? AND ?");
        SENT_BILLS.put("K2_QC_QC", "SELECT DISTINCT DT_BILL, CD_BILL FROM QC_QC WHERE CD_CUSTOMER = ? AND DT_BILL BETWEEN ? AND ?");
    }

    @Override
    public void routes(Server server) {
        server.post("common/checkOnlineWorks/{DT_FROM}/{DT_TO}", req -> check(server.store(), req));
        server.get("common/transedBusinessesCount/{DT_FROM}/{DT_TO}", req -> count(server.store(), req));
        server.post("common/uploadDb", req -> upload(server.store(), req));
    }

    @Override
    public void tables(Store store) throws Exception {
        store.exec("CREATE TABLE UPLOADED_DB (CD_CUSTOMER, CD_USER, DS_MACHINE, DS_FILE, DB, DM_UPLOAD)");
    }

    /**
     * The works sent back with each bill's YN_RFID set to whether the server holds it; a business
     * the server doesn't know keeps what the device said.
     */
    private static JsonObject check(Store store, Req req) throws SQLException {
        JsonArray works = req.json().getAsJsonArray();
        for (JsonElement work : works) {
            String sql = SENT_BILLS.get(str(work, "DS_BUSINESS"));
            if (sql == null || !work.getAsJsonObject().has("LOCAL_BILLS")) continue;
            List<JsonObject> sent = store.rows(sql, req.CD_CUSTOMER, req.path("DT_FROM"), req.path("DT_TO"));
            for (JsonElement bill : work.getAsJsonObject().getAsJsonArray("LOCAL_BILLS")) {
                bill.getAsJsonObject().addProperty("YN_RFID", sent.stream().anyMatch(row -> Objects.equals(str(row, "DT_BILL"), str(bill, "DT_BILL"))
                        && Objects.equals(str(row, "CD_BILL"), str(bill, "CD_BILL"))));
            }
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("YN_APPLY", true);
        apply.add("INFO", works);
        return apply;
    }

    /** Business<Info_Qty> per known business of DS_BUSINESS (a JSON array): its sent bills in the range. */
    private static JsonArray count(Store store, Req req) throws SQLException {
        JsonArray reply = new JsonArray();
        for (JsonElement name : Server.GSON.fromJson(req.query("DS_BUSINESS"), JsonArray.class)) {
            String sql = SENT_BILLS.get(name.getAsString());
            if (sql == null) continue;
            JsonObject business = new JsonObject();
            business.add("CD_BUSINESS", name);
            JsonObject info = new JsonObject();
            info.addProperty("QTY", store.rows(sql, req.CD_CUSTOMER, req.path("DT_FROM"), req.path("DT_TO")).size());
            business.add("INFO", info);
            reply.add(business);
        }
        return reply;
    }

    /** Keeps the multipart part "db" (one file) and says so. */
    private static String upload(Store store, Req req) throws SQLException {
        byte[] body = req.bytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        String head = text.substring(0, start);
        String file = head.substring(head.indexOf("filename=\"") + 10, head.indexOf('"', head.indexOf("filename=\"") + 10));
        store.exec("INSERT INTO UPLOADED_DB VALUES (?, ?, ?, ?, ?, ?)", req.CD_CUSTOMER, req.CD_USER, req.DS_MACHINE, file,
                Arrays.copyOfRange(body, start, end), Server.now());
        return "업로드되었습니다. (" + (end - start) + " bytes)";
    }
}
