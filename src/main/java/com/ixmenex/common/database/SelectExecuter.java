/*
 * Reads the rows of a query-interface method's SQL into Gson JSON. A call's arguments reach the
 * setters in replaceArgs, and select() then turns each cursor row into a JsonObject keyed by
 * column name. RetArray, RetObject and RetBoolean share select() and differ only in how they
 * reduce its array.
 */
package com.ixmenex.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Runs the @QString query of a method with the method's @Where arguments as its parameters. The
 * query runs on the database of the first table it names; the databases of its other tables are
 * attached for the time of the query. RetArray gives the rows, RetObject the first row (null
 * without one), RetBoolean whether there is a row.
 */
public abstract class SelectExecuter extends AbstQueryExecuter {

    /**
     * The method gives both the SQL, through ProjectManager.getQuery, and the parameter
     * annotations that replaceArgs reads.
     */
    Method mMethod;

    SelectExecuter(Method method) {
        mMethod = method;
        // This runs before any replaceArgs call, which looks setters up by @Where name through
        // getParamSetter.
        setupParamSetter(method);
    }

    @Override
    public SelectExecuter replaceArgs(Object... args) {
        // The annotation rows are indexed by parameter position, like args. Proxy passes null args
        // for a method without parameters, so the loop then does nothing.
        Annotation[][] annos = mMethod.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; ++i) {
            Where where = getAnno(Where.class, annos[i]);
            // Parameters without @Where are skipped; their values never reach the query.
            if (where != null) getParamSetter(where.value()).setValue(args[i]);
        }
        return this;
    }

    JsonArray select() {
        String sQuery = ProjectManager.getQuery(mMethod);
        List<UsSQLiteHelper> databases = getSqliteHelpersFromQuery(sQuery);
        // The first helper's database runs the query, so the list must not be empty. With three
        // helpers, helper 0 runs it and helpers 1 and 2 are attached as DB1 and DB2.
        SQLiteDatabase db = databases.get(0).getReadableDatabase();
        for (int i = 1; i < databases.size(); ++i)
            db.execSQL("ATTACH DATABASE ? AS DB" + i, new Object[]{databases.get(i).getPath()});

        JsonArray rows = new JsonArray();
        // The finally detaches even when the query or the reading throws, because SQLite refuses
        // to ATTACH a name that is still attached on that connection.
        try (Cursor cursor = rawQuery(db, sQuery)) {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); ++i) {
                    // The storage type of each cell is checked row by row: integers are read as
                    // long, floats as double, and every other type, text included, through
                    // getString.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            // JsonNull keeps the column's key in the row object.
                            row.add(cursor.getColumnName(i), JsonNull.INSTANCE);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.addProperty(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.addProperty(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        default:
                            row.addProperty(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.add(row);
            }
        } finally {
            for (int i = 1; i < databases.size(); ++i)
                db.execSQL("DETACH DATABASE DB" + i);
        }
        return rows;
    }

    public static class RetArray extends SelectExecuter {
        RetArray(Method method) {
            super(method);
        }

        public JsonArray execute() {
            return select();
        }
    }

    public static class RetObject extends SelectExecuter {
        RetObject(Method method) {
            super(method);
        }

        public JsonObject execute() {
            JsonArray rows = select();
            // With no rows this returns null, not an empty object.
            return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
        }
    }

    public static class RetBoolean extends SelectExecuter {
        RetBoolean(Method method) {
            super(method);
        }

        public Boolean execute() {
            // The whole result is read just to test whether it is empty.
            return select().size() > 0;
        }
    }
}
