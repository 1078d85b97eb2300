/*
 * Builds and runs one SQL UPDATE for an annotated interface method. If the method carries QString,
 * the query text comes from ProjectManager; otherwise the text is assembled from the first
 * QueryUpdate table and its whereEqual columns. The constructor reads the annotations and prepares
 * parameter setters. replaceArgs then binds one call's arguments and, for generated queries,
 * decides which SET columns and WHERE conditions appear. execute builds the text, replaces
 * placeholders through each setter and then the default setter, runs it and closes the database,
 * so replaceArgs must come before each execute.
 */
package com.ixmenex.common.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixmenex.common.database.anno.QString;
import com.ixmenex.common.database.anno.QueryUpdate;
import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateExecuter extends AbstQueryExecuter {

    private static final String TAG = UpdateExecuter.class.getSimpleName();

    /**
     * Sentinel put in a WHERE map as a value to ask for a "!=" test; execute checks it by
     * identity, so no other object can stand for it.
     */
    private static final Object NOT_EQUAL = new Object();

    Method mMethod;

    List<UsSQLiteHelper> databases;

    /**
     * Columns from whereEqual, each mapped to null (plain equality); set only in the constructor
     * and copied into mExecuteWheres on every replaceArgs.
     */
    private Map<String, Object> mWheres = new HashMap<>();
    /**
     * Conditions for the current call: null means "=", NOT_EQUAL means "!=", a Direction means
     * LIKE.
     */
    private Map<String, Object> mExecuteWheres = new HashMap<>();

    /**
     * SET columns for the current call, kept in argument order so the generated SET list follows
     * the parameters.
     */
    private List<String> mExecuteSets = new ArrayList<>();

    String mTable;

    QString mSQuery;


    public UpdateExecuter(Method method) {
        mMethod = method;

        mSQuery = mMethod.getAnnotation(QString.class);

        if (mSQuery == null) {
            QueryUpdate annoMethod = mMethod.getAnnotation(QueryUpdate.class);
            // Only the first table name is used; the method must carry QueryUpdate whenever
            // QString is absent.
            mTable = annoMethod.table()[0];
            for (String where : annoMethod.whereEqual())
                mWheres.put(where, null);
        }

        setupParamSetter(mMethod);
    }

    @Override
    public UpdateExecuter replaceArgs(Object... args) {

        if (mSQuery != null) {
            if ( args == null )
                return this;

            Annotation[][] annos = mMethod.getParameterAnnotations();
            // annos[i] pairs annotations with arguments by position, so args must match the
            // method's parameters in count and order.
            for (int i = 0; i < args.length; ++i) {
                Where where = getAnno(Where.class, annos[i]);
                if (where != null) {
                    getParamSetter(where.value()).setValue(args[i]);
                }
                Set set = getAnno(Set.class, annos[i]);
                if (set != null) {
                    getParamSetter(set.value()).setValue(args[i]);
                }
            }

        } else {
            // Both lists are rebuilt from mWheres on each call, so columns from a previous call do
            // not carry over.
            mExecuteWheres.clear();
            mExecuteSets.clear();
            for (String key : mWheres.keySet())
                mExecuteWheres.put(key, null);

            Annotation[][] annos = mMethod.getParameterAnnotations();
            for (int i = 0; i < args.length; ++i) {
                Where where = getAnno(Where.class, annos[i]);
                if (where != null) {
                    getParamSetter(where.value()).setValue(args[i]);
                    // A null argument removes the condition entirely, even a whereEqual default;
                    // e.g. whereEqual {"ID"} with ID passed as null gives no ID test.
                    if (args[i] == null)
                        mExecuteWheres.remove(where.value());
                    else if (where.type() == Where.Type.NORMAL)
                        mExecuteWheres.put(where.value(), where.equal() ? null : NOT_EQUAL);
                    else if (where.type() == Where.Type.LIKE)
                        mExecuteWheres.put(where.value(), where.direction());
                }
                Set set = getAnno(Set.class, annos[i]);
                if (set != null) {
                    // SET values bind under "SET_" + column, matching the ':SET_col' placeholders
                    // written in execute, so one column can be both set and filtered with
                    // different values.
                    getParamSetter("SET_" + set.value()).setValue(args[i]);
                    if (args[i] == null)
                        mExecuteSets.remove(set.value());
                    else
                        mExecuteSets.add(set.value());
                }

            }
        }

        return this;
    }


    public void execute() {

        String sQuery;
        SQLiteDatabase db;

        if (mSQuery != null) {
            sQuery = ProjectManager.getQuery(mMethod);

            // The helper list is resolved from the query text once and cached; only the first
            // helper's database is written.
            if (databases == null)
                databases = getSqliteHelpersFromQuery(sQuery);

            db = databases.get(0).getWritableDatabase();
        } else {
            StringBuilder queryBuild = new StringBuilder();
            queryBuild.append("UPDATE ").append(mTable).append("\n");
            queryBuild.append("   SET ");
            for (String exSet : mExecuteSets) {
                // Example: sets [NAME, QTY] give "NAME = ':SET_NAME',\n QTY = ':SET_QTY'"; the
                // comma is left off the entry at the last index.
                queryBuild.append(exSet).append(" = ':SET_").append(exSet).append("'");
                if (mExecuteSets.indexOf(exSet) != mExecuteSets.size() - 1)
                    queryBuild.append(",\n");
            }

            int whereCount = 0;
            for (Map.Entry<String, Object> entry : mExecuteWheres.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // The first condition gets WHERE and the rest AND; with no conditions no WHERE
                // clause is written, so the update applies to every row of the table.
                queryBuild.append(whereCount++ == 0 ? " WHERE " : "  AND ");
                if (value == null) {
                    queryBuild.append(key).append(" = ':").append(key).append("'\n");
                } else if (value == NOT_EQUAL) {
                    queryBuild.append(key).append(" != ':").append(key).append("'\n");
                } else if (value instanceof Direction) {
                    queryBuild.append(key).append(" LIKE '");
                    // BEHIND drops the leading %, FRONT drops the trailing %, and any other
                    // direction keeps both; e.g. FRONT on CODE gives CODE LIKE '%:CODE'.
                    if (value != Direction.BEHIND)
                        queryBuild.append("%");
                    queryBuild.append(":").append(key);
                    if (value != Direction.FRONT)
                        queryBuild.append("%");
                    queryBuild.append("'\n");
                } else if (value instanceof String) {
                    queryBuild.append(key).append(" = '").append(value).append("'\n");
                }
            }
            sQuery = queryBuild.toString();
            db = ProjectManager.dbHelper().findDbByTableName(mTable).getWritableDatabase();
        }

        // Method-specific setters run first; the default setter then fills whatever placeholders
        // remain.
        for (ParamSetter paramSetter : this.mParamSetters) {
            sQuery = paramSetter.apply(sQuery);
        }

        sQuery = ProjectManager.dbHelper().getDefaultParamSetter().apply(sQuery);
        Log.d(TAG, sQuery);

        // The finally block closes the database even when execSQL throws.
        try {
            execSQL(db, sQuery);
        } finally {
            db.close();
        }
    }
}
