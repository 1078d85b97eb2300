/*
 * Checks the query interfaces against the databases the app registers, with files fetched from the
 * server replacement that ServerRule starts. Each test runs as a logged-in shop user: login()
 * fills DefSetting before it and logout() clears it after. Most tests first call download() to
 * fill master.db, info.db and stylies.db. everyQueryRuns calls every query method through
 * reflection with made-up arguments, and the other tests check insert columns, value binding,
 * setting-scoped updates and deletes, IN lists and a missing table.
 */
package com.ixmenex.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.ixmenex.ServerRule;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.k2korea.database.StaticQueryService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The query interfaces on the databases UsApp registers: data.db as its LocalWorks create it and the
 * files downloaded from the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticQueryTest {
    /**
     * Each test gets fresh seeded server data, so the downloaded files are the same every run.
     */
    @Rule
    public final ServerRule mServer = new ServerRule();

    @Before
    public void login() {
        // The insert, update and delete queries read these settings; the test below swaps
        // CD_CUSTOMER between S001 and S002 to show that writes stay within the current customer.
        DefSetting.CD_COMPANY = "K2KOREA";
        DefSetting.CD_DEPART = "K2";
        DefSetting.CD_CUSTOMER = "S001";
        DefSetting.CD_USER = "shop";
        DefSetting.EQUIP_NUM = "PDA1";
    }

    @After
    public void logout() {
        // Clearing the settings keeps them from leaking into the next test class in this JVM.
        DefSetting.clear();
    }

    private static void download() throws Exception {
        ProjectManager.dbHelper().findDbByDbName("master.db").downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
        ProjectManager.dbHelper().findDbByDbName("info.db").downlaod(DefRest.DEF_USUNG_COMMON.getInfoDb(7));
        // stylies.db is asked for two styles, sent as a JSON array.
        ProjectManager.dbHelper().findDbByDbName("stylies.db").downlaod(DefRest.FACT_DOWNLOAD.getUidDbByStyles(new Gson().toJson(Arrays.asList("K241JK101", "K241JK102"))));
    }

    /** Every method of every query interface, with plain arguments, runs without error. */
    @Test
    public void everyQueryRuns() throws Exception {
        download();
        List<String> failed = new ArrayList<>();
        for (Class<?> service : new Class<?>[]{DefStaticQueryService.class, StaticQueryService.class}) {
            // Each public field is read as a static constant (get(null)), and every public method
            // of the field's declared type is called, including inherited ones.
            for (Field constant : service.getFields()) {
                for (Method method : constant.getType().getMethods()) {
                    Object[] args = new Object[method.getParameterCount()];
                    for (int i = 0; i < args.length; ++i) args[i] = arg(method.getParameterTypes()[i], method.getParameterAnnotations()[i]);
                    try {
                        // Only InvocationTargetException is caught, so a failure inside the query
                        // method or its execute() is recorded with its cause and the loop goes on;
                        // any other reflection error ends the test at once.
                        Object executer = method.invoke(constant.get(null), args);
                        executer.getClass().getMethod("execute").invoke(executer);
                    } catch (InvocationTargetException e) {
                        failed.add(constant.getName() + "." + method.getName() + ": " + e.getCause());
                    }
                }
            }
        }
        // Comparing with an empty list puts every failed constant and method into the assertion
        // message.
        assertEquals(new ArrayList<>(), failed);
    }

    private static Object arg(Class<?> type, Annotation[] annos) {
        // The type must be exactly List to match here. A @Where column starting with DT gets a
        // date: for example, @Where("DT_BILL") gives "20240101" and @Where("CD_BILL") gives "1".
        if (type == List.class) return Arrays.asList("A", "B");
        if (type == Boolean.class || type == boolean.class) return true;
        if (type == InsertExecuter.OnParamSetter.class) return (InsertExecuter.OnParamSetter) e -> {};
        Where where = AbstQueryExecuter.getAnno(Where.class, annos);
        return where != null && where.value().startsWith("DT") ? "20240101" : "1";
    }

    /**
     * Inserts take the setting columns, values are bound (a quote is data, not SQL), RetBoolean
     * tells whether a row came, updates and deletes keep to the whereEqual columns of the settings,
     * and a column may be both set and matched with other values.
     */
    @Test
    public void annotationsSettingsAndValues() throws Exception {
        download();
        StaticQueryService.QC_QC_REGIST.insertMaster(e -> e.newRow().add("DT_BILL", "20240101").add("CD_BILL", "B'1")
                .add("TP_BILL", "1").add("CD_SUPPLIER", "F001").insert()).execute();
        // The new row is unsent, so it appears in the unsent list (false) and not in the sent list
        // (true).
        assertEquals(1, StaticQueryService.QC_QC_REGIST.getTransList(null, null, false).execute().size());
        assertEquals(0, StaticQueryService.QC_QC_REGIST.getTransList(null, null, true).execute().size());
        // Because the quote string is bound as a value, it matches no CD_BILL and no row comes
        // back.
        assertEquals(null, StaticQueryService.QC_QC_REGIST.getMaster("20240101", "x' OR '1'='1").execute());

        StaticQueryService.SHP_MOVE_DELI.insertMaster(e -> e.newRow().add("DT_BILL", "20240101").add("CD_BILL", "B'1").add("YN_RFID", true).insert()).execute();
        // The boolean true is stored and read back as "Y".
        assertEquals("Y", StaticQueryService.SHP_MOVE_DELI.getMasterByBill("B'1").execute().get("YN_RFID").getAsString());
        assertFalse(StaticQueryService.SHP_MOVE_DELI.existTransedMaster("B'1").execute());

        DefSetting.CD_CUSTOMER = "S002";
        // Under customer S002 the update does not reach the S001 row, so the row stays unsent
        // until the same update runs under S001.
        StaticQueryService.SHP_MOVE_DELI.updateTrans(true, "20240102", "ok", "20240101", "B'1").execute();
        DefSetting.CD_CUSTOMER = "S001";
        assertFalse(StaticQueryService.SHP_MOVE_DELI.existTransedMaster("B'1").execute());
        StaticQueryService.SHP_MOVE_DELI.updateTrans(true, "20240102", "ok", "20240101", "B'1").execute();
        assertTrue(StaticQueryService.SHP_MOVE_DELI.existTransedMaster("B'1").execute());

        StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.insertMaster(e -> e.newRow().add("DT_BILL", "20240101").add("CD_BILL", "1")
                .add("CD_SERVERBILL", "S9").add("TP_HISTORY", "1").insert()).execute();
        // CD_SERVERBILL is set to "" while the row is also matched on its old value "S9".
        StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.updateTransMaster2("", false, "", "취소", "20240101", "1", "S9").execute();
        assertEquals("", StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getLocalData("20240101", "1").execute().get(0).getAsJsonObject().get("CD_SERVERBILL").getAsString());

        DefSetting.CD_CUSTOMER = "S002";
        // Deleting as S002 leaves the S001 row in place; only the S001 delete removes it.
        StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.delete("20240101", "1").execute();
        DefSetting.CD_CUSTOMER = "S001";
        assertEquals(1, StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getLocalData("20240101", "1").execute().size());
        StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.delete("20240101", "1").execute();
        assertEquals(0, StaticQueryService.FACT_SAMPLE_FIXTURES_DELIVERY.getLocalData("20240101", "1").execute().size());
    }

    /** A list argument is an IN condition over all its values. */
    @Test
    public void listIsInCondition() throws Exception {
        download();
        List<String> uids = Arrays.asList("01014101101010950000000000000001", "01014101101010950000000000000002", "0000");
        // Two of the three values are expected to match, so a result of 2 shows that more than the
        // first list value reached the IN condition.
        assertEquals(2, DefStaticQueryService.FACT_DELIVERY_INSP.checkIsExistAtTarget(uids).execute().size());
    }

    /** Before the download, a query of master.db finds no table. */
    @Test
    public void missingTable() {
        try {
            // No download runs in this test, so master.db has no CODE_MST table and execute must
            // throw. fail() catches the case where it does not.
            DefStaticQueryService.CMN.getCodeMst().execute();
            fail();
        } catch (NoSuchTableException e) {
            assertTrue(e.getMessage().contains("CODE_MST"));
        }
    }
}
