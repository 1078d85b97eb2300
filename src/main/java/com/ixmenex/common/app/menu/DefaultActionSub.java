/*
 * Defines the framework's menu actions as constants, each pairing a title and icon with an
 * OnAction lambda that MenuActivity runs through getAction. The scanner actions delegate to
 * ScannerHelper, and the notice action calls the activity's update alert with true. The remaining
 * three use the private helpers here, which ask for confirmation or show a dialog.
 */
package com.ixmenex.common.app.menu;

import android.os.SystemClock;

import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.LocalWorkSQLiteHelper;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * The framework's menu actions: each runs in MenuActivity without replacing the shown form.
 */
public enum DefaultActionSub implements ActionableSub {
    CMN_SCANNER_CONNECT(R.string.submenu_title_cmn_scanner_connect, R.drawable.connected,
            (context, activity, initMenu, currentMenu) -> ScannerHelper.showConnectDialog(activity)),
    /**
     * The option dialog gets the last main menu from MenuActivity rather than the initMenu
     * argument, together with the menu now shown.
     */
    CMN_OPTIONS(R.string.scanner_option, R.drawable.ico_system,
            (context, activity, initMenu, currentMenu) -> ScannerHelper.showScannerOption(activity, MenuActivity.getLastMainMenu(), currentMenu)),
    CMN_KILL_TAG(R.string.submenu_title_cmn_kill_tag, R.drawable.sel_menu_tag_code,
            (context, activity, initMenu, currentMenu) -> ScannerHelper.showKillTag(activity)),
    CMN_UploadDb(R.string.submenu_title_cmn_upload_db, R.drawable.vector_file_download,
            (context, activity, initMenu, currentMenu) -> uploadDb(activity)),
    CMN_NOTICE_UPDATE(R.string.dlg_title_notice_update, R.drawable.ico_system,
            (context, activity, initMenu, currentMenu) -> activity.showUpdateAlert(true)),
    CMN_DELETE_OLD_DATA(R.string.submenu_title_cmn_delete_old_data, R.drawable.ico_system,
            (context, activity, initMenu, currentMenu) -> deleteOldData(activity)),
    CMN_PDA_OPERATION_TIME(R.string.submenu_title_cmn_pda_operation_time, R.drawable.ico_system,
            (context, activity, initMenu, currentMenu) -> showOperationTime(activity)),
    CMN_READER_STATUS_REPORT(R.string.submenu_title_cmn_reader_status_report, R.drawable.ico_system,
            (context, activity, initMenu, currentMenu) -> ScannerHelper.showReaderStatus(activity));

    int mTitleRes;
    int mIconRes;
    OnAction mAction;

    DefaultActionSub(int titleRes, int iconRes, OnAction action) {
        mTitleRes = titleRes;
        mIconRes = iconRes;
        mAction = action;
    }

    /**
     * Sent work is kept this many days before CMN_DELETE_OLD_DATA deletes it.
     */
    private static final int DAYS_KEEP_SENT_WORK = 30;

    /**
     * Sends data.db, the work kept on this device, to the server.
     */
    private static void uploadDb(MenuActivity activity) {
        // The confirm dialog's positive action starts the upload as a background task, so nothing
        // is sent if the user declines.
        UsDlgSimple.build(activity, () -> UsAsync.execute(activity, new UsAsync.OnExecuteCallback<String>() {
            @Override
            public String doInBackground() throws IOException, UsRetrofit.ResponseException {
                File db = new File(ProjectManager.dbHelper().findDbByDbName("data.db").getPath());
                // The file goes out as the multipart part named db, under its file name prefixed
                // with DefSetting.EQUIP_NUM and an underscore.
                Response<String> response = DefRest.DEF_USUNG_COMMON.uploadDb(MultipartBody.Part.createFormData("db", DefSetting.EQUIP_NUM + "_" + db.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), db))).execute();
                // A failed HTTP status becomes a ResponseException thrown out of doInBackground;
                // on success the response body is shown as a toast.
                if (!response.isSuccessful()) {
                    throw new UsRetrofit.ResponseException(response);
                }
                return response.body();
            }

            @Override
            protected void onPostExecute(String msg) {
                UsToast.show(activity, msg);
            }
        })).setMsg(R.string.msg_confirm_upload_db).setNegativeButton().show();
    }

    /**
     * Deletes the sent work older than DAYS_KEEP_SENT_WORK days from every LocalWork.
     */
    private static void deleteOldData(MenuActivity activity) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -DAYS_KEEP_SENT_WORK);
        // The cutoff is fixed when the action runs, not when the user confirms: it is the date 30
        // days before the current one, written as eight digits in yyyyMMdd form and passed to
        // onDeleteOldData.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(calendar.getTime());
        UsDlgSimple.build(activity, () -> {
            LocalWorkSQLiteHelper helper = (LocalWorkSQLiteHelper) ProjectManager.dbHelper().findDbByDbName("data.db");
            // The toast appears only when onDeleteOldData reports true.
            if (helper.onDeleteOldData(activity, date, true)) {
                UsToast.show(activity, R.string.msg_deleted);
            }
        }).setMsg(R.string.msg_confirm_delete_old_data, DAYS_KEEP_SENT_WORK).setNegativeButton().show();
    }

    /**
     * How long the device has been running since it started.
     */
    private static void showOperationTime(MenuActivity activity) {
        // elapsedRealtime counts milliseconds since boot, sleep included, and whole minutes are
        // split into hours and minutes, so 7,530,000 ms gives 125 minutes, shown as 2 and 5.
        long minutes = SystemClock.elapsedRealtime() / 60000;
        // removeNegativeButton leaves a single button, since this dialog only informs.
        UsDlgSimple.build(activity).setTitle(R.string.submenu_title_cmn_pda_operation_time)
                .setMsg(R.string.msg_pda_operation_time, minutes / 60, minutes % 60).removeNegativeButton().show();
    }

    @Override
    public OnAction getAction() {
        return mAction;
    }

    @Override
    public int getTitleRes() {
        return mTitleRes;
    }

    @Override
    public int getIconRes() {
        return mIconRes;
    }
}
