package com.ixmenex.common.form;

import android.database.sqlite.SQLiteDatabase;

import com.ixmenex.Forms;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.project.ProjectManager;

import org.junit.Rule;

/**
 * What the data-transfer, work-check and system-action tests share: the app through UsApp against
 * the server replacement, logged in up to its menu (the admin picks the first admin menu, FACTORY).
 */
abstract class WorkTestBase {
    @Rule public final ServerRule mServer = new ServerRule();
    MenuActivity mMenu;

    void login(String user) throws Exception {
        mMenu = "admin".equals(user) ? Forms.admin(0) : Forms.login(user, null);
    }

    static SQLiteDatabase dataDb() {
        return ProjectManager.dbHelper().findDbByDbName("data.db").getWritableDatabase();
    }
}
