package com.ixmenex.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the executers StaticQuery hands out for the methods of a query interface: the named
 * parameters of the method and their binding into the SQL.
 */
public abstract class AbstQueryExecuter {

    private static final Pattern TABLE = Pattern.compile("(?i)\\b(?:FROM|JOIN|INTO|UPDATE)\\s+([A-Z_][A-Z_0-9]*)");
    private static final Pattern PARAM = Pattern.compile("'[^']*'|:(\\w+)");

    protected List<ParamSetter> mParamSetters = new ArrayList<>();

    public abstract AbstQueryExecuter replaceArgs(Object... args);

    /**
     * One setter for each name the method's @Where and @Set parameters give.
     */
    protected void setupParamSetter(Method method) {
        for (Annotation[] annos : method.getParameterAnnotations()) {
            Where where = getAnno(Where.class, annos);
            if (where != null) getParamSetter(where.value());
            Set set = getAnno(Set.class, annos);
            if (set != null) getParamSetter(set.value());
        }
    }

    protected ParamSetter getParamSetter(String name) {
        for (ParamSetter paramSetter : mParamSetters)
            if (paramSetter.has(name)) return paramSetter;
        ParamSetter paramSetter = new ParamSetter(name);
        mParamSetters.add(paramSetter);
        return paramSetter;
    }

    @SuppressWarnings("unchecked")
    protected static <A extends Annotation> A getAnno(Class<A> type, Annotation[] annos) {
        for (Annotation anno : annos)
            if (type.isInstance(anno)) return (A) anno;
        return null;
    }

    /**
     * The databases holding the tables the query names, the first one first.
     *
     * @throws NoSuchTableException when no database holds one of them
     */
    protected List<UsSQLiteHelper> getSqliteHelpersFromQuery(String sQuery) {
        List<UsSQLiteHelper> helpers = new ArrayList<>();
        Matcher matcher = TABLE.matcher(sQuery);
        while (matcher.find()) {
            UsSQLiteHelper helper = findDb(matcher.group(1));
            if (!helpers.contains(helper)) helpers.add(helper);
        }
        return helpers;
    }

    static UsSQLiteHelper findDb(String table) {
        UsSQLiteHelper helper = ProjectManager.dbHelper().findDbByTableName(table);
        if (helper == null) throw new NoSuchTableException(table);
        return helper;
    }

    protected void execSQL(SQLiteDatabase db, String query) {
        List<Object> args = new ArrayList<>();
        db.execSQL(bind(query, args), args.toArray());
    }

    protected Cursor rawQuery(SQLiteDatabase db, String query) {
        List<Object> args = new ArrayList<>();
        String sql = bind(query, args);
        String[] values = new String[args.size()];
        for (int i = 0; i < values.length; ++i) values[i] = String.valueOf(args.get(i));
        return db.rawQuery(sql, values);
    }

    /**
     * Replaces each :NAME of the query (outside quoted text) by ? and adds its value to args: the
     * value of the method's parameter of that name, else the setting of the default param setter.
     * A list gives one ? per element (IN), null gives NULL.
     */
    String bind(String query, List<Object> args) {
        ParamSetter fixed = ProjectManager.dbHelper().getDefaultParamSetter();
        Matcher matcher = PARAM.matcher(query);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            if (name == null) {
                matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group()));
                continue;
            }
            ParamSetter setter = fixed;
            for (ParamSetter paramSetter : mParamSetters)
                if (paramSetter.has(name)) setter = paramSetter;
            Object value = setter.has(name) ? setter.value(name) : null;

            StringBuilder params = new StringBuilder();
            for (Object v : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
                if (params.length() > 0) params.append(", ");
                if (v == null) {
                    params.append("NULL");
                } else {
                    params.append('?');
                    args.add(sqlValue(v));
                }
            }
            matcher.appendReplacement(sb, params.length() == 0 ? "NULL" : params.toString());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Flags are stored as 'Y' / 'N'.
     */
    static Object sqlValue(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? "Y" : "N";
        return value;
    }
}
