/*
 * Builds a DELETE for a query-interface method and runs it on the database of each listed table.
 * replaceArgs must run before execute, because it writes the WHERE text and the parameter values
 * that execute binds.
 */
package com.ixmenex.common.database;

import com.ixmenex.common.database.anno.QueryDelete;
import com.ixmenex.common.database.anno.Where;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Deletes from each table of the method the rows whose @Where columns hold the arguments (IN for a
 * list, IS NULL for null) and whose whereEqual columns hold the settings.
 */
public class DeleteExecuter extends AbstQueryExecuter {

    private Method mMethod;
    private QueryDelete mDelete;
    private StringBuilder mWhere = new StringBuilder();

    DeleteExecuter(Method method) {
        mDelete = method.getAnnotation(QueryDelete.class);
        mMethod = method;
        setupParamSetter(method);
    }

    @Override
    public DeleteExecuter replaceArgs(Object... args) {
        // whereEqual columns come first and take their values at bind time from the default param
        // setter, unless a parameter has that name; with whereEqual {CD_COMPANY} and @Where("NO")
        // given 5, the clause is WHERE CD_COMPANY = :CD_COMPANY AND NO = :NO.
        for (String column : mDelete.whereEqual())
            mWhere.append(mWhere.length() == 0 ? " WHERE " : " AND ").append(column).append(" = :").append(column);
        Annotation[][] annos = mMethod.getParameterAnnotations();
        for (int i = 0; i < args.length; ++i) {
            Where where = getAnno(Where.class, annos[i]);
            if (where == null) continue;
            getParamSetter(where.value()).setValue(args[i]);
            mWhere.append(mWhere.length() == 0 ? " WHERE " : " AND ").append(where.value())
                    .append(args[i] == null ? " IS NULL" : where.type() == Where.Type.IN ? " IN (:" + where.value() + ")" : " = :" + where.value());
        }
        return this;
    }

    public void execute() {
        for (String table : mDelete.table())
            execSQL(findDb(table).getWritableDatabase(), "DELETE FROM " + table + mWhere);
    }
}
