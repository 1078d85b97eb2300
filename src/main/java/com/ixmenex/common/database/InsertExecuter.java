/*
 * Inserts rows into the first table of the method's QueryInsert, all inside one transaction on
 * that table's database. replaceArgs takes the OnParamSetter, and execute opens the transaction
 * and calls it. The callback adds rows through newRow().add(...).insert() while execute runs,
 * since each row writes through the database execute opened.
 */
package com.ixmenex.common.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixmenex.common.database.anno.QueryInsert;
import com.ixmenex.common.project.ProjectManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Inserts the rows the method's OnParamSetter adds, in one transaction. Each row also gets the
 * setting columns (CD_COMPANY, CD_DEPART, CD_SHOP ...) of the default param setter that the table
 * has and the row does not set.
 */
public class InsertExecuter extends AbstQueryExecuter {

    private String mTable;
    private OnParamSetter mOnParamSetter;
    private SQLiteDatabase mDb;
    private int mCount;

    InsertExecuter(Method method) {
        mTable = method.getAnnotation(QueryInsert.class).table()[0];
    }

    @Override
    public InsertExecuter replaceArgs(Object... args) {
        mOnParamSetter = (OnParamSetter) args[0];
        return this;
    }

    /** Returns the number of rows inserted. */
    public int execute() {
        mDb = findDb(mTable).getWritableDatabase();
        mCount = 0;
        mDb.beginTransaction();
        try {
            // If the callback throws, the transaction ends without being marked successful, so
            // every row inserted so far is rolled back and the exception propagates.
            mOnParamSetter.onParamSet(this);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        return mCount;
    }

    public InsertRow newRow() {
        return new InsertRow();
    }

    public interface OnParamSetter {
        void onParamSet(InsertExecuter executer);
    }

    public class InsertRow {
        private Map<String, Object> mValues = new LinkedHashMap<>();

        public InsertRow add(String column, Object value) {
            mValues.put(column, value);
            return this;
        }

        public void insert() {
            ParamSetter fixed = ProjectManager.dbHelper().getDefaultParamSetter();
            // The LinkedHashMap keeps the row's own columns first in the order they were added,
            // then the filled ones, and the values follow the same order; a row with NO=1 and
            // OK=true in a table T with CD_COMPANY gives INSERT INTO T (NO, OK, CD_COMPANY) VALUES
            // (?, ?, ?) with 1, Y and the setting.
            for (String column : ProjectManager.dbHelper().getTableColumns(mTable))
                if (!mValues.containsKey(column) && fixed.has(column)) mValues.put(column, fixed.value(column));

            StringBuilder params = new StringBuilder();
            List<Object> args = new ArrayList<>();
            for (Object value : mValues.values()) {
                params.append(params.length() == 0 ? "?" : ", ?");
                args.add(sqlValue(value));
            }
            mDb.execSQL("INSERT INTO " + mTable + " (" + TextUtils.join(", ", mValues.keySet()) + ") VALUES (" + params + ")", args.toArray());
            mCount++;
        }
    }
}
