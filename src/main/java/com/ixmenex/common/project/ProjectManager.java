/*
 * Holds, in one static instance, the context, layout services, listeners, database helper and
 * default-form listeners that ProjectManagerBuilder sets, and exposes them through static getters.
 * The builder's constructor installs the instance, so the getters work only after one has been
 * created. Only onProjectListener and dbHelper answer null when no instance exists; the other
 * getters dereference it directly.
 */
package com.ixmenex.common.project;

import android.content.Context;

import com.ixmenex.common.database.StaticQuery;
import com.ixmenex.common.form.DefaultFormListener;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.project.listener.OnProjectListener;
import com.ixmenex.common.project.listener.OnScannerSettingListener;
import com.ixmenex.common.project.service.DefaultAdminLayoutService;
import com.ixmenex.common.project.service.DefaultIntroLayoutService;
import com.ixmenex.common.project.service.DefaultLoginLayoutService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * What the project registered through ProjectManagerBuilder, for the whole process.
 */
public class ProjectManager {
    /**
     * Set by the ProjectManagerBuilder constructor; until then getContext, getQuery and the
     * layout-service getters throw NullPointerException.
     */
    static ProjectManager sInstance;

    Context mContext;
    String mExceptionReportUrl;
    DefaultIntroLayoutService mIntroLayoutService;
    DefaultLoginLayoutService mLoginLayoutService;
    DefaultAdminLayoutService mAdminLayoutService;
    OnProjectListener mOnProjectListener;
    OnScannerSettingListener mOnScannerSettingListener;
    DbHelper mDbHelper;
    /**
     * Kept in the order of addDefaultFormListener calls, which decides which listener a lookup
     * returns.
     */
    List<DefaultFormListener> mDefaultFormListeners = new ArrayList<>();

    ProjectManager(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return sInstance.mContext;
    }

    public static OnProjectListener onProjectListener() {
        return sInstance == null ? null : sInstance.mOnProjectListener;
    }

    public static OnScannerSettingListener onScannerSettingListener() {
        return sInstance.mOnScannerSettingListener;
    }

    public static DbHelper dbHelper() {
        return sInstance == null ? null : sInstance.mDbHelper;
    }

    public static DefaultIntroLayoutService introLayoutService() {
        return sInstance.mIntroLayoutService;
    }

    public static DefaultLoginLayoutService loginLayoutService() {
        return sInstance.mLoginLayoutService;
    }

    public static DefaultAdminLayoutService adminLayoutService() {
        return sInstance.mAdminLayoutService;
    }

    /**
     * The SQL of a @QString query method: the string resource it names.
     */
    public static String getQuery(Method method) {
        return StaticQuery.getQuery(sInstance.mContext, method);
    }

    /**
     * The registered listener of the given kind, or null.
     */
    public static <L extends DefaultFormListener> L getDefaultFormListener(Class<L> cls) {
        // The first registered listener that is an instance of cls wins; if two listeners both
        // implement it, the earlier one is returned and the later one is never reached.
        for (DefaultFormListener listener : sInstance.mDefaultFormListeners) {
            if (cls.isInstance(listener)) {
                return cls.cast(listener);
            }
        }
        return null;
    }
}
