package com.ixmenex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.domain.CDS;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DefCommon {

    public static String formatDecimal(long value) {
        return new DecimalFormat("#,##0").format(value);
    }

    public static String getTodayDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Now moved by addDays, as yyyy-MM-dd HH:mm:ss.
     */
    public static String getDetailDisplayDate(int addDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, addDays);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }

    public static String getCurrentTime() {
        return getTodayDate("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A code date is yyyyMMdd, a display date yyyy-MM-dd.
     */
    public static Date parseDate(CDS.Type type, String date) {
        try {
            return new SimpleDateFormat(type == CDS.Type.CODE ? "yyyyMMdd" : "yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isNullOrBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * 0 when the text is not a number.
     */
    public static int tryParseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void finishAndNextActivity(Context context, Class<? extends Activity> next) {
        context.startActivity(new Intent(context, next));
        ((Activity) context).finish();
    }

    /**
     * Opens the new APK's address, whose download the system then installs, and closes the app's
     * screen so the old version is not used meanwhile.
     */
    public static void updateAPK(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        activity.finish();
    }

    /**
     * Moves the shop work saved under another device number to dsMachine (this device's EQUIP_NUM
     * when null), so the work stays visible here. Runs in the background.
     */
    public static void updateDsMachineAll(Context context, String dsMachine) {
        String machine = dsMachine != null ? dsMachine : DefSetting.EQUIP_NUM;
        UsAsync.execute(context, new OnExecuteReturnableCallback() {
            @Override
            public Object doInBackground() {
                DefStaticQueryService.SHOP_RETURN_REGIST.updateMasterDsMachine(machine).execute();
                DefStaticQueryService.SHOP_RETURN_REGIST.updateDetailDsMachine(machine).execute();
                DefStaticQueryService.SHOP_RT_DELIVERY.updateMasterDsMachine(machine).execute();
                DefStaticQueryService.SHOP_RT_DELIVERY.updateDetailDsMachine(machine).execute();
                DefStaticQueryService.SHOP_ENTER_INSPECTION.updateMasterDsMachine(machine).execute();
                DefStaticQueryService.SHOP_ENTER_INSPECTION.updateDetailDsMachine(machine).execute();
                DefStaticQueryService.SHOP_ROTATION_ENTER.updateMasterDsMachine(machine).execute();
                DefStaticQueryService.SHOP_ROTATION_ENTER.updateDetailDsMachine(machine).execute();
                return null;
            }
        });
    }
}
