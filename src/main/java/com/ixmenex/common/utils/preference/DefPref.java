package com.ixmenex.common.utils.preference;

import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefSetting;

import java.util.Objects;

/**
 * Values kept on the device across logins.
 */
public class DefPref {
    /**
     * When the base data was last downloaded, yyyy-MM-dd HH:mm:ss.
     */
    public static final TypeSafePrefObj.StringValue LAST_UPDATE = new TypeSafePrefObj.StringValue("LAST_UPDATE");
    private static final TypeSafePrefObj.StringValue LAST_DOWNLOAD_USER = new TypeSafePrefObj.StringValue("LAST_DOWNLOAD_USER");
    /**
     * Days of work data the download takes, less one (the day spinner's position).
     */
    public static final TypeSafePrefObj.IntegerValue LAST_DOWNLOAD_BASE_DATE = new TypeSafePrefObj.IntegerValue("LAST_DOWNLOAD_BASE_DATE", 6);
    /**
     * The most days one inquiry may span.
     */
    public static final TypeSafePrefObj.IntegerValue LAST_INQUIRY_BASE_WEEK = new TypeSafePrefObj.IntegerValue("LAST_INQUIRY_BASE_WEEK", 7);
    public static final TypeSafePrefObj.StringValue LAST_READER_MODE = new TypeSafePrefObj.StringValue("LAST_READER_MODE");
    /**
     * Set when the app logged the user out by itself, for the login screen to say so.
     */
    public static final TypeSafePrefObj.BooleanValue IS_AUTO_LOGOUT = new TypeSafePrefObj.BooleanValue("IS_AUTO_LOGOUT", false);

    /**
     * Records a finished download: now, by the current user.
     */
    public static void setDownload() {
        LAST_UPDATE.set(DefCommon.getCurrentTime());
        LAST_DOWNLOAD_USER.set(DefSetting.CD_USER);
    }

    public static void removeDownload() {
        LAST_UPDATE.remove();
        LAST_DOWNLOAD_USER.remove();
    }

    public static boolean isLastDownloadUserSame() {
        return LAST_UPDATE.get() != null && Objects.equals(LAST_DOWNLOAD_USER.get(), DefSetting.CD_USER);
    }
}
