package com.ixmenex.common.app;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.preference.TypeSafePrefObj;

import org.apache.commons.lang3.StringUtils;

/**
 * The project's Application: sets up the device's settings, then lets the project register its
 * parts (init(), ending in ProjectManagerBuilder.create()).
 */
public abstract class AbstApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TypeSafePrefObj.init(this);
        try {
            DefSetting.DS_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The device number: its Android id, or its serial where it has none.
        DefSetting.EQUIP_NUM = StringUtils.defaultIfEmpty(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), Build.SERIAL);
        init();
    }

    protected abstract void init();
}
