package com.ixmenex.common.project.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A database that is a downloaded file (master.db, info.db, stylies.db): the app creates no
 * table in it.
 */
public class DefaultSQLiteHelper extends UsSQLiteHelper {

    public DefaultSQLiteHelper(Context context, String name) {
        super(context, name, 1);
        initialize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }
}
