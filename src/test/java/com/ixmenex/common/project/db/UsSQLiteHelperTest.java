package com.ixmenex.common.project.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ixmenex.ServerRule;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.k2korea.database.StaticQueryService;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each database the app downloads, fetched from the server replacement through UsSQLiteHelper.downlaod
 * into the helper UsApp registers, then read through the query interfaces.
 */
@RunWith(RobolectricTestRunner.class)
public class UsSQLiteHelperTest {
    @Rule
    public final ServerRule mServer = new ServerRule();

    @Before
    public void login() {
        DefSetting.CD_COMPANY = "K2KOREA";
        DefSetting.CD_DEPART = "K2";
        DefSetting.CD_CUSTOMER = "S001";
    }

    @After
    public void logout() {
        DefSetting.clear();
    }

    static UsSQLiteHelper helper(String name) {
        return ProjectManager.dbHelper().findDbByDbName(name);
    }

    @Test
    public void masterDb() throws Exception {
        helper("master.db").downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
        assertEquals("K241JK101", DefStaticQueryService.CMN.getProductByBarcode("8801234500012").execute().get("CD_STYLE").getAsString());
    }

    @Test
    public void infoDb() throws Exception {
        helper("info.db").downlaod(DefRest.DEF_USUNG_COMMON.getInfoDb(7));
        assertEquals("D0001", StaticQueryService.SHP_ENTER_INSP.getMaster("600100010001").execute().get("CD_BILL").getAsString());
    }

    @Test
    public void styliesDb() throws Exception {
        helper("stylies.db").downlaod(DefRest.FACT_DOWNLOAD.getUidDbByStyles(new Gson().toJson(Collections.singletonList("K241JK102"))));
        assertTrue(ProjectManager.dbHelper().isTableAndDataExist("RFIDCODE"));
        assertEquals(2, StaticQueryService.FACT_PRE_QC_REGIST.getProductDegreeCodeList(null, null).execute().size());
    }
}
