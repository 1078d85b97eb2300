/*
 * Screen where the user picks a set of product codes and then downloads the master and info SQLite
 * databases for them. The total-count field's side button opens a picker dialog with a style-code
 * search box, a list of search results and a list of selected codes; confirming the dialog
 * replaces mListView with the selection and updates the count. download() reads the codes from
 * mListView in a background task, downloads the master database and, when present, the info
 * database, then reinitializes RFID codes. On failure both database files are deleted and the
 * download flag is cleared. A customer or department change empties the selection.
 */
package com.ixmenex.k2korea.form;

import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.k2korea.webservice.Rest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

@LayoutById(R.layout.form_qc_download)
public class Form_Qc_Download extends AbstAnnotationSubMenuFragment {

    /**
     * Holds the chosen product codes in a single CD_PROD column; download() reads its rows as the
     * code list, so whatever is shown here is what gets requested.
     */
    @ViewById(R.id.lstList)
    UsListView mListView;
    /**
     * Displays the number of rows in mListView as text; its side button opens the product picker
     * dialog.
     */
    @ViewById(R.id.et_qt_total)
    UsEditText mTvTotalCount;

    @Override
    protected void onAfterViews(View view) {
        useTopbar(false);
        // Download runs with the current rows as they stand, including when no code has been
        // picked yet.
        setBottomButton(R.string.btn_download, v -> download());
        setBottomButton(R.string.btn_close, v -> this.root.replaceInitFragment());

        mListView.setAdapter(a -> a.addHeader(DefHeader.CD_PROD));
        mTvTotalCount.setOnButtonClickListener(v -> {
            UsDlgListView.build(this.root, new UsDlgListView.OnLayoutInflateListener() {
                        UsEditText et;

                        @Override
                        public void onLayoutInflated(UsDlgListView dlg, UsListView selectedListView) {
                            et = dlg.addView(UsEditText.class);
                            et.setTitle(R.string.cmn_style_code);
                            et.setTitleWeight(0.3f);
                            et.useSideButton(true);
                            et.setAllCaps(true);
                            // The selected list gets a check column so rows can be marked for the
                            // delete button.
                            selectedListView.setAdapter(a -> a.addHeader(DefHeader.Check).addHeader(DefHeader.CD_PROD));

                            UsListView searchListView = dlg.addView(UsListView.class);
                            // Zero height with weight 1 lets the search results take the vertical
                            // space left in the dialog.
                            searchListView.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    0,
                                    1.f)
                            ));
                            LinearLayout linearlayout = dlg.addView(LinearLayout.class);

                            UsButton assignBtn = new UsButton(Form_Qc_Download.this.root);
                            assignBtn.setLayoutParams(new LinearLayout.LayoutParams(
                                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f
                            ));
                            // Copies checked search rows into the selected list, then unchecks
                            // both lists so the next add starts fresh.
                            assignBtn.setOnClickListener(v -> {
                                RowList checked = searchListView.getCheckedRow();
                                if(checked.size() == 0){
                                    UsToast.show(root, R.string.msg_no_selected);
                                }else {
                                    for(Row row : checked){
                                        // Skips codes already selected: with A selected and A and
                                        // B checked in the results, only B is added.
                                        if (selectedListView.row(DefHeader.CD_PROD, row.cell(DefHeader.CD_PROD).getText()) == null) {
                                            selectedListView.newRow(row);
                                        }
                                    }
                                    searchListView.setCheckedAll(false);
                                    selectedListView.setCheckedAll(false);
                                }
                            });
                            assignBtn.setText(R.string.cmn_add);

                            UsButton deleteBtn = new UsButton(Form_Qc_Download.this.root);
                            deleteBtn.setLayoutParams(new LinearLayout.LayoutParams(
                                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f
                            ));
                            // Removes checked rows from the selected list only; the search results
                            // stay as they were.
                            deleteBtn.setOnClickListener(v -> {
                                RowList checked = selectedListView.getCheckedRow();
                                if (checked.size() == 0) {
                                    UsToast.show(root, R.string.msg_no_selected);
                                } else {
                                    for (Row row : checked) {
                                        selectedListView.removeRow(row);
                                    }
                                    searchListView.setCheckedAll(false);
                                    selectedListView.setCheckedAll(false);
                                }
                            });
                            deleteBtn.setText(R.string.cmn_delete);
                            linearlayout.addView(assignBtn);
                            linearlayout.addView(deleteBtn);

                            // Searches styles on the server with the typed text; onPreExecute
                            // clears old results before the request, and each returned string
                            // becomes one row whose tag is the code itself.
                            et.setOnButtonClickListener(view -> {
                                UsAsync.executeRest(root, Rest.USUNG_QC.common_searchStyle(et.getText()),
                                        new UsAsync.OnPrePostExecute<List<String>>() {
                                            @Override
                                            public void onPreExecute() {
                                                searchListView.clear();
                                            }

                                            @Override
                                            public void onPostSuccessExecute(List<String> result) {
                                                for (String cdProd : result) {
                                                    Row row = searchListView.newRow();
                                                    row.cell(DefHeader.CD_PROD).setText(cdProd);
                                                    row.setTag(cdProd);
                                                }
                                                searchListView.notifyDataSetChanged();
                                            }
                                        });
                            });
                            // Enter in the style field runs the same search as its side button.
                            et.setOnKeyEnterDownListener(cdWh -> et.performButtonClick());

                            searchListView.setAdapter(a -> a.addHeader(DefHeader.Check)
                                    .addHeader(DefHeader.CD_PROD)
                            );
                            // Pre-fills the selected list from mListView so reopening the dialog
                            // shows the earlier selection instead of an empty list.
                            for(Row row : mListView.rows()){
                                selectedListView.newRow().cell(DefHeader.CD_PROD).setText(row.cell(DefHeader.CD_PROD).getText());
                            }
                        }

                        // Replaces mListView with the dialog's selected list instead of merging,
                        // and sets the count from the new size, for example three selected codes
                        // give "3". The negative button is removed, so this is the only button
                        // that applies a selection.
                        @Override
                        public void onPositiveBtnClick(UsListView selectedListView) {
                            mListView.clear();
                            for(Row row : selectedListView.rows()){
                                mListView.newRow().cell(DefHeader.CD_PROD).setText(row.cell(DefHeader.CD_PROD).getText());
                            }
                            mListView.notifyDataSetChanged();
                            mTvTotalCount.setText(mListView.rows().size() + "");
                        }
                    })
                    .setTitle(R.string.dlg_title_select_product).removeNegativeButton().show();
        });
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Drops the picked codes and resets the count so a later download does not use codes
        // chosen before the customer or department changed.
        mListView.clear();
        mTvTotalCount.setText("0");
    }

    private void download() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            // Both helpers are looked up once when the callback is created; masterHelper is used
            // without a null check, while infoHelper may be absent and is skipped then.
            private UsSQLiteHelper masterHelper = ProjectManager.dbHelper().findDbByDbName("master.db");
            private UsSQLiteHelper infoHelper = ProjectManager.dbHelper().findDbByDbName("info.db");
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // Only IllegalStateException is caught here, shown as a toast and turned into
                // false so onPostExecute cleans up; the declared IOException and REST exceptions
                // leave doInBackground and go to UsAsync.
                try {
                    List<String> cdProds = new ArrayList<>();
                    for (Row row : mListView.rows()) {
                        cdProds.add(row.cell(DefHeader.CD_PROD).getText());
                    }
                    // The master database request is built from the gathered codes, so an empty
                    // mListView sends an empty list.
                    masterHelper.downlaod(Rest.USUNG_QC.common_postMasterDb(cdProds));
                    if (infoHelper != null) {
                        infoHelper.downlaod(DefRest.DEF_USUNG_COMMON.getInfoDb());
                    }
                    // Runs only after the master download and, when present, the info download
                    // have returned without an exception.
                    RfidCodeUtils.initialize();
                    return true;
                }catch (IllegalStateException e){
                    UsToast.show(root, e.getMessage());
                    return false;
                }
            }
            @Override
            protected void onPostExecute(Boolean result) {
                // A null result is treated the same as false and triggers cleanup.
                if (result != null && result) {
                    DefPref.setDownload();
                    UsToast.show(root, R.string.msg_download_completed);
                } else {
                    // Remove partially downloaded databases
                    FileUtils.deleteQuietly(new File(masterHelper.getPath()));
                    if (infoHelper != null) {
                        FileUtils.deleteQuietly(new File(infoHelper.getPath()));
                    }
                    // Clears the stored download flag so the app does not treat the deleted
                    // databases as downloaded.
                    DefPref.removeDownload();
                }
            }
        });
    }
    /**
     * Nothing is restored, so a recreated screen starts with an empty product list.
     */
    @Override
    protected void restoreState(JsonObject jsonObject) {

    }

    /**
     * Returns false and writes nothing into jsonObject, so the selected codes are not kept in
     * saved state.
     */
    @Override
    protected boolean saveState(JsonObject jsonObject) {
        return false;
    }

}
