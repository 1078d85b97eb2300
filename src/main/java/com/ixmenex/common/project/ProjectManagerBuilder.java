/*
 * Creates a new ProjectManager and installs it at once as the process-wide instance, then fills it
 * through chained setters, each writing straight into the instance. Values set this way are
 * visible through ProjectManager as soon as each setter returns, not only after create. create
 * adds nothing to the registry; it only starts crash reporting when a report URL was given and the
 * UsRetrofit.SERVER system property is unset.
 */
package com.ixmenex.common.project;

import android.app.Application;
import android.content.Context;

import com.ixmenex.common.form.DefaultFormListener;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.project.listener.OnProjectListener;
import com.ixmenex.common.project.listener.OnScannerSettingListener;
import com.ixmenex.common.project.service.DefaultAdminLayoutService;
import com.ixmenex.common.project.service.DefaultIntroLayoutService;
import com.ixmenex.common.project.service.DefaultLoginLayoutService;
import com.ixmenex.common.webservice.UsRetrofit;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

/**
 * Collects the project's services and listeners (AbstApp.init) into ProjectManager, where they are
 * current as soon as they are set.
 */
public class ProjectManagerBuilder {
    private final ProjectManager mManager;

    public ProjectManagerBuilder(Context context) {
        mManager = new ProjectManager(context);
        // Installed before any setter runs, so a second builder replaces the whole registry with a
        // fresh, empty ProjectManager and the earlier settings are no longer reachable.
        ProjectManager.sInstance = mManager;
    }

    public ProjectManagerBuilder setExceptionReportUrl(String url) {
        mManager.mExceptionReportUrl = url;
        return this;
    }

    public ProjectManagerBuilder setIntroLayoutService(DefaultIntroLayoutService service) {
        mManager.mIntroLayoutService = service;
        return this;
    }

    public ProjectManagerBuilder setLoginLayoutService(DefaultLoginLayoutService service) {
        mManager.mLoginLayoutService = service;
        return this;
    }

    public ProjectManagerBuilder setAdminLayoutService(DefaultAdminLayoutService service) {
        mManager.mAdminLayoutService = service;
        return this;
    }

    public ProjectManagerBuilder setOnProjectListener(OnProjectListener listener) {
        mManager.mOnProjectListener = listener;
        return this;
    }

    public ProjectManagerBuilder setOnScannerSettingListener(OnScannerSettingListener listener) {
        mManager.mOnScannerSettingListener = listener;
        return this;
    }

    public ProjectManagerBuilder setDbHelper(DbHelper dbHelper) {
        mManager.mDbHelper = dbHelper;
        return this;
    }

    /**
     * Registers a listener that DefaultForm.onDefault() hands to the forms of its kind.
     */
    public ProjectManagerBuilder addDefaultFormListener(DefaultFormListener listener) {
        // Appends without checking duplicates; the registration order is the lookup order of
        // getDefaultFormListener.
        mManager.mDefaultFormListeners.add(listener);
        return this;
    }

    /**
     * Sets up crash reports to the report URL. A run against the server replacement (the
     * UsRetrofit.SERVER setting) sends no reports.
     */
    public void create() {
        // Both conditions are needed: no URL, or a set SERVER property, leaves ACRA uninitialised
        // and no reports are sent.
        if (mManager.mExceptionReportUrl != null && System.getProperty(UsRetrofit.SERVER) == null) {
            // Reports are posted as JSON bodies through the HTTP sender plugin configured below.
            CoreConfigurationBuilder builder = new CoreConfigurationBuilder(mManager.mContext).setReportFormat(StringFormat.JSON);
            builder.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class)
                    .setUri(mManager.mExceptionReportUrl)
                    .setHttpMethod(HttpSender.Method.POST)
                    .setEnabled(true);
            // The context given to the builder must be an Application, or this cast throws
            // ClassCastException when reporting is enabled.
            ACRA.init((Application) mManager.mContext, builder);
        }
    }
}
