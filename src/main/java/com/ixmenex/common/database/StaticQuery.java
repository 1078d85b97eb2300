package com.ixmenex.common.database;

import android.content.Context;

import com.ixmenex.common.database.anno.QString;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds a query interface: each call of one of its methods returns a new executer of the method's
 * return type (SelectExecuter.RetArray, RetObject, RetBoolean, InsertExecuter, UpdateExecuter,
 * DeleteExecuter) holding the call's arguments; its execute() runs the query.
 */
public class StaticQuery {

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) ->
                ((AbstQueryExecuter) method.getReturnType().getDeclaredConstructor(Method.class).newInstance(method)).replaceArgs(args));
    }

    /**
     * The SQL of a @QString method: the string resource with the annotation's id, or without an id
     * the one named after the interface and the method (Cmn_getCodeMst).
     */
    public static String getQuery(Context context, Method method) {
        int id = method.getAnnotation(QString.class).value();
        if (id == 0)
            id = context.getResources().getIdentifier(method.getDeclaringClass().getSimpleName() + "_" + method.getName(), "string", context.getPackageName());
        return context.getString(id);
    }
}
