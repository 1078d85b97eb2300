package com.ixmenex.common.utils;

import android.graphics.Bitmap;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.CustomerDepart;

/**
 * The session's settings, held in memory for the life of the process. The login fills them and
 * clear() empties them before the next login; DS_VERSION, EQUIP_NUM and APP_LAST_ACTION describe
 * the app and device and are kept.
 */
public class DefSetting {
    public static String CD_COMPANY;
    public static String CD_DEPART;
    public static String DS_DEPART;
    public static String CD_CUSTOMER;
    public static String TP_CUSTOMER;
    public static String CD_USER;
    public static String DS_USER;
    public static String CD_BRAND;
    public static String DS_BRAND;
    public static Bitmap BRAND_LOGO;
    /**
     * The server's date at login, yyyyMMdd.
     */
    public static String DM_SERVERTIME;
    public static UsList<CustomerDepart> ASSIGNED_CUSTOMER_DEPARTS;
    public static boolean IS_ADMIN;
    public static boolean IS_MANAGER;
    public static boolean YN_RFID_BRAND;
    /**
     * Keys of the tag access and kill passwords.
     */
    public static String TP_ACCESS;
    public static String TP_KILL;
    /**
     * The login's token, sent with every request.
     */
    public static String TOKEN;

    public static String DS_VERSION;
    /**
     * This device's number, stored as DS_MACHINE with the work it saves.
     */
    public static String EQUIP_NUM;
    /**
     * Time of the user's last touch, in milliseconds.
     */
    public static long APP_LAST_ACTION = System.currentTimeMillis();

    public static void clear() {
        CD_COMPANY = CD_DEPART = DS_DEPART = CD_CUSTOMER = TP_CUSTOMER = null;
        CD_USER = DS_USER = CD_BRAND = DS_BRAND = DM_SERVERTIME = TP_ACCESS = TP_KILL = TOKEN = null;
        BRAND_LOGO = null;
        ASSIGNED_CUSTOMER_DEPARTS = null;
        IS_ADMIN = IS_MANAGER = false;
    }
}
