/*
 * A screen with a download button that replaces the local master database, and the info database
 * if one is registered, from the common REST service, and shows when the last download happened. A
 * spinner of 1 to 180 days sets how many days of info data to fetch; the choice is kept in
 * DefPref, and the form listener can hide the spinner. The download runs through UsAsync: the
 * background step fetches the files and initialises the RFID codes. onPostExecute then either
 * deletes the databases and clears the download preferences, or confirms the download with
 * DefPref.setDownload. For one company code it may first fetch today's expected box count.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public class Form_Def_Cmn_Download extends AbstSubMenuFragment implements DefaultForm<Form_Def_Cmn_Download.FormListener> {
    private TextView tvDownloadBtn;
    private TextView tvLastUpdate;
    private UsSpinner mSpnDownloadBaseDay;

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public FormListener getDefaultInstatnt() {
        // The default listener keeps every FormListener option at its default of true.
        return new FormListener() {
        };
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_download, null, false);
        tvDownloadBtn = (TextView) view.findViewById(R.id.tvDownloadBtn);
        tvLastUpdate = (TextView) view.findViewById(R.id.tvLastUpdate);
        mSpnDownloadBaseDay = (UsSpinner) view.findViewById(R.id.spn_download_base_day);

        tvDownloadBtn.setOnClickListener((v) -> download());
        String day = getString(R.string.common_day);
        // Item codes run from 1 to 180, and each label is the number followed by the localised
        // word for day.
        for (int i = 1; i <= 180; ++i) {
            mSpnDownloadBaseDay.add(new CDS(String.valueOf(i), i + " " + day));
        }
        mSpnDownloadBaseDay.set(DefPref.LAST_DOWNLOAD_BASE_DATE.get().intValue());
        // Stores the code minus one, so choosing 7 days saves 6; download adds one back and
        // requests 7 days.
        mSpnDownloadBaseDay.setOnSpinnerListener(cds -> {
            DefPref.LAST_DOWNLOAD_BASE_DATE.set(cds.getIntCode() - 1);
        });

        if (!onDefault().useDownloadBaseDay()) {
            mSpnDownloadBaseDay.setVisibility(View.GONE);
        }
        useTopbar(onDefault().useShownCustomerBrand());
        // Fills the last-update label once, when the view is built.
        onCustomerDepartChanged();
        return view;
    }

    @Override
    protected void onCustomerDepartChanged() {
        // The stored time is shown only if the same user made the last download; otherwise the
        // label is blank.
        if (DefPref.isLastDownloadUserSame()) {
            tvLastUpdate.setText(DefPref.LAST_UPDATE.get());
        } else {
            tvLastUpdate.setText("");
        }
    }
    private void download() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            // Both helpers are looked up by file name when the callback object is created, before
            // the background step. info.db may not be registered, so infoHelper is checked for
            // null before each use.
            UsSQLiteHelper masterHelper = ProjectManager.dbHelper().findDbByDbName("master.db");
            UsSQLiteHelper infoHelper = ProjectManager.dbHelper().findDbByDbName("info.db");

            @Override
            protected void onPreExecute() {
                tvLastUpdate.setText("");
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                try {
                    masterHelper.downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
                    if (infoHelper != null) {
                        // When the day spinner is turned off, the preference's default value is
                        // used instead of the user's choice, still plus one.
                        infoHelper.downlaod(DefRest.DEF_USUNG_COMMON.getInfoDb(1 +
                                (onDefault().useDownloadBaseDay() ? DefPref.LAST_DOWNLOAD_BASE_DATE.get() : DefPref.LAST_DOWNLOAD_BASE_DATE.getDefValue())));
                    }
                    // The download counts as successful when RfidCodeUtils.initialize() returns
                    // true or the company setting matches the listed code; otherwise false sends
                    // onPostExecute into cleanup.
                    if (StringUtils.equals("K2KOREA", "FOREST")
                            || RfidCodeUtils.initialize()
                            || DefSetting.CD_COMPANY.equals("NCAT")
                    ) {
                        return true;
                    }
                    return false;
                } catch (IllegalStateException e) {
                    UsToast.show(root, e.getMessage());
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                // A null or false result deletes both database files and clears the download
                // preferences, so no partial download is kept.
                if (result == null || !result.booleanValue()) {
                    FileUtils.deleteQuietly(new File(masterHelper.getPath()));
                    if (infoHelper != null) FileUtils.deleteQuietly(new File(infoHelper.getPath()));
                    DefPref.removeDownload();
                    UsToast.show(root, R.string.msg_failed_download);
                } else {
                    // 당일 새로 다운로드하는 경우 입고 예정 박스 수량 출력.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), dateParse = new SimpleDateFormat("yyyyMMdd");
                    try {
                        Date now = new Date();
                        // With no stored last update, the text from
                        // DefCommon.getDetailDisplayDate(-1) is parsed instead. It must match
                        // yyyy-MM-dd HH:mm:ss, or the ParseException catch below confirms the
                        // download directly.
                        Date lastDownloadDate = dateFormat.parse(DefPref.LAST_UPDATE.get() == null ?
                                DefCommon.getDetailDisplayDate(-1) :
                                DefPref.LAST_UPDATE.get());
                        Date baseDate = dateFormat.parse(DefCommon.getTodayDate("yyyy-MM-dd 06:00:00"));

                        // 사용자 변경, 날짜 변경 또는 당일 06시 기준 경과 시 새 다운로드로 판단.
                        boolean isInventoryUpdate =
                                (!DefPref.isLastDownloadUserSame()) ||
                                        dateParse.parse(dateParse.format(now)).after(dateParse.parse(dateParse.format(lastDownloadDate))) ||
                                        (lastDownloadDate.before(baseDate) && now.after(baseDate));
                        // Only the listed company code checks the box count; every other company
                        // confirms the download right away.
                        if (StringUtils.equals(DefSetting.CD_COMPANY, "K2KOREA") && StringUtils.equals("SHOP", "SHOP")) {
                            if (isInventoryUpdate) {
                                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Integer>() {

                                    @Override
                                    public Integer doInBackground() throws IOException, UsRetrofit.ResponseException {
                                        Response<Integer> resp = DefRest.DEF_USUNG_COMMON.common_getTargetBoxQty().execute();
                                        if (resp.isSuccessful()) {
                                            return resp.body();
                                        }
                                        // An unsuccessful response yields 0, so the notice still
                                        // appears and shows zero boxes.
                                        return 0;
                                    }

                                    @Override
                                    protected void onPostExecute(Integer unSavedCnt) {
                                        // Any non-negative count, zero included, is shown in a
                                        // dialog before the download is confirmed.
                                        if (unSavedCnt >= 0) {
                                            UsDlgSimple.build(root).setMsg("금일 입고 예정 박스 수량은 %d개 입니다.\n수량에 이상이 있는 경우 물류부로 문의주세요.", unSavedCnt).setTitle(R.string.common_notify).show();
                                        }
                                        // 다운로드 확정 처리.
                                        DefPref.setDownload();
                                        // Read after setDownload, so the label shows the value
                                        // that call leaves in LAST_UPDATE.
                                        tvLastUpdate.setText(DefPref.LAST_UPDATE.get());
                                        UsToast.show(root, R.string.msg_download_completed);
                                    }

                                    @Override
                                    public boolean onException(Context context, Exception e) {
                                        // An SQLiteException shows the "download first" dialog and
                                        // is reported as handled. This path itself does not call
                                        // setDownload.
                                        if (e instanceof SQLiteException) {
                                            // 작업 데이터가 비어 있습니다. 다운로드가 먼저 필요합니다.
                                            UsDlgSimple.build(context).setTitle(R.string.common_notify)
                                                    .setMsg(R.string.msg_plz_download_becuase_work_data_is_empty).show();
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            } else {
                                // 다운로드 확정 처리.
                                DefPref.setDownload();
                                tvLastUpdate.setText(DefPref.LAST_UPDATE.get());
                                UsToast.show(root, R.string.msg_download_completed);
                            }
                        } else {
                            // 다운로드 확정 처리.
                            DefPref.setDownload();
                            tvLastUpdate.setText(DefPref.LAST_UPDATE.get());
                            UsToast.show(root, R.string.msg_download_completed);
                        }
                    } catch (ParseException e) {
                        // 다운로드 확정 처리.
                        DefPref.setDownload();
                        // A date that cannot be parsed still confirms the download, and the
                        // box-count check is skipped.
                        tvLastUpdate.setText(DefPref.LAST_UPDATE.get());
                        UsToast.show(root, R.string.msg_download_completed);
                    }

                }
            }
        });
    }

    @Override
    protected void onHandleTopbar(View customBar, TextView topbarTitle, TextView topbarSubtitle) {
        if (StringUtils.equals("K2KOREA", "FOREST")) {
            customBar.setVisibility(View.GONE);
        }
    }

    public interface FormListener extends DefaultFormListener {
        /**
         * Both options default to true: the customer-brand top bar is shown and the day spinner is
         * used.
         */
        default boolean useShownCustomerBrand() {
            return true;
        }

        default boolean useDownloadBaseDay() {
            return true;
        }
    }
}
