/*
 * Lets the user re-download the local master and info SQLite databases from the server, and shows
 * when that last happened. Tapping the download button starts a background task that replaces the
 * master database, then the info database if one is registered, and then reinitializes the RFID
 * code tables. On success the download is recorded and the last-update label is refreshed. On
 * failure both database files are deleted and the download record is removed. A spinner of 1 to
 * 180 days picks how many days of info data are requested, and the choice is kept in a preference.
 */
package com.ixmenex.k2korea.form;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.form.DefaultFormListener;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Form_Ex_Cmn_Download extends AbstSubMenuFragment implements DefaultForm<Form_Ex_Cmn_Download.FormListener> {
    private TextView tvDownloadBtn;
    private TextView tvLastUpdate;
    private UsSpinner mSpnDownloadBaseDay;

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public FormListener getDefaultInstatnt() {
        return new FormListener() {
        };
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_download, null, false);
        tvDownloadBtn = view.findViewById(R.id.tvDownloadBtn);
        tvLastUpdate = view.findViewById(R.id.tvLastUpdate);
        mSpnDownloadBaseDay = view.findViewById(R.id.spn_download_base_day);

        tvDownloadBtn.setOnClickListener(v -> download());

        String day = getString(R.string.common_day);
        // Fills the spinner with codes 1 through 180, each labelled with the localized day word;
        // code 30, for example, is shown as "30" followed by that word.
        for (int i = 1; i <= 180; i++) {
            mSpnDownloadBaseDay.add(new CDS(String.valueOf(i), i + " " + day));
        }
        mSpnDownloadBaseDay.set(DefPref.LAST_DOWNLOAD_BASE_DATE.get());
        // The preference holds one less than the chosen code, so choosing 30 stores 29; download
        // adds the 1 back before it requests the info database.
        mSpnDownloadBaseDay.setOnSpinnerListener(item -> DefPref.LAST_DOWNLOAD_BASE_DATE.set(item.getIntCode() - 1));

        // When the listener turns off the base-day choice, the spinner is hidden and download uses
        // the preference's default value instead.
        if (!onDefault().useDownloadBaseDay())
            mSpnDownloadBaseDay.setVisibility(View.GONE);

        // Called once here so that the label is filled as soon as the view is built.
        onCustomerDepartChanged();
        return view;
    }

    @Override
    protected void onCustomerDepartChanged() {
        // The last-update time is shown only when the stored download belongs to the current user;
        // otherwise the label is blanked.
        if (DefPref.isLastDownloadUserSame()) tvLastUpdate.setText(DefPref.LAST_UPDATE.get());
        else tvLastUpdate.setText("");
    }

    private void download() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            // Both helpers are looked up when the callback object is created, before the task
            // runs; the info database may be absent, and every later step then skips it.
            UsSQLiteHelper masterHelper = ProjectManager.dbHelper().findDbByDbName("master.db");
            UsSQLiteHelper infoHelper = ProjectManager.dbHelper().findDbByDbName("info.db");

            @Override
            protected void onPreExecute() {
                tvLastUpdate.setText("");

            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                try {
                    // The steps run in order: master, then info, then RFID code initialization, so
                    // an exception in either download skips the later steps.
                    masterHelper.downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
                    if (infoHelper != null) {
                        int infoBaseDay = onDefault().useDownloadBaseDay() ? DefPref.LAST_DOWNLOAD_BASE_DATE.get() : DefPref.LAST_DOWNLOAD_BASE_DATE.getDefValue();
                        infoHelper.downlaod(Rest.USUNG_EX_DOWNLOAD.common_getInfoDb(infoBaseDay + 1));
                    }
                    RfidCodeUtils.initialize();
                } catch (IllegalStateException e) {
                    UsToast.show(root, e.getMessage());
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // A null result is handled the same way as a failure.
                if (success != null && success) {
                    DefPref.setDownload();
                    tvLastUpdate.setText(DefPref.LAST_UPDATE.get());
                    UsToast.show(root, R.string.msg_download_completed);
                } else {
                    // deleteQuietly ignores a missing file, so this also works when a download
                    // never created its file.
                    FileUtils.deleteQuietly(new File(masterHelper.getPath()));
                    if (infoHelper != null) FileUtils.deleteQuietly(new File(infoHelper.getPath()));
                    DefPref.removeDownload();
                }
            }
        });
    }

    public interface FormListener extends DefaultFormListener {
        /**
         * Forms that return false hide the day spinner and always request the default base day.
         */
        default boolean useDownloadBaseDay() {
            return true;
        }
    }
}
