/*
 * Lets the user send or delete stored bills. It collects the LocalWork forms reachable from the
 * last main menu, counts each one's unsent and sent bills in the chosen date range on a background
 * thread, and lists one row per work. Selecting a row opens a popup run by TransPopupListener,
 * which lists that work's bills of the chosen kind through the work's callbacks and, after the
 * user agrees, sends or deletes the checked ones and draws the list again. The inquiry-base
 * spinner stores its day count in DefPref and moves the start of the range. FormListener hooks let
 * a project add views, react to date and kind changes and change the send question.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Data transfer: the LocalWork forms of the current main menu with their unsent and sent bills in
 * a date range. A work's popup lists its bills of either kind (through the work's trans-popup
 * callbacks) and sends, deletes or cancels the checked ones.
 */
@LayoutById(R.layout.form_def_cmn_trans)
public class Form_Def_Cmn_Trans extends AbstAnnotationSubMenuFragment implements DefaultForm<Form_Def_Cmn_Trans.FormListener> {

    @ViewById(R.id.dv_date) private UsDateView mDvDate;
    @ViewById(R.id.spn_inquiry_base) private UsSpinner mSpnInquiryBase;
    @ViewById(R.id.listView) private UsListView mListView;
    /**
     * Filled once by collectWorks. Row i of the list, and entry i of the status list in
     * searchWorks, belong to mWorks.get(i).
     */
    private final UsList<LocalWork> mWorks = new UsList<>();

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
    protected void onAfterViews(View view) {
        // Must run first, because the empty check at the end and every call to searchWorks use
        // mWorks.
        collectWorks();

        mDvDate.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
        if (onDefault().useInquiryBaseDate()) {
            // With this option the start date moves back by the stored day count; with 14 stored,
            // the range starts 14 days before the end date.
            mDvDate.addCalendar(UsDateView.Type.FROM, Calendar.DATE, -DefPref.LAST_INQUIRY_BASE_WEEK.get());
        }
        // Adds four choices, 7, 14, 21 and 28, each with its number as the code and the number
        // followed by the day word as the label.
        for (int days = 7; days <= 28; days += 7) {
            mSpnInquiryBase.add(new CDS(String.valueOf(days), days + getString(R.string.common_day)));
        }
        mSpnInquiryBase.setByCode(String.valueOf(DefPref.LAST_INQUIRY_BASE_WEEK.get()));
        mSpnInquiryBase.setOnSpinnerListener(cds -> {
            // A choice is stored, the start date is reset to the end date, and then it moves back
            // by the chosen days. For example, choosing 21 starts the range 21 days before the end
            // date. The project is then told; its default hook counts again.
            DefPref.LAST_INQUIRY_BASE_WEEK.set(cds.getIntCode());
            mDvDate.setDate(UsDateView.Type.FROM, mDvDate.getToDateText());
            mDvDate.addCalendar(UsDateView.Type.FROM, Calendar.DATE, -cds.getIntCode());
            onDefault().onDateChange(this, UsDateView.Type.FROM, mDvDate.getFromDateText());
        });

        // The project's own date listener (if onCreateView sets one) runs first, then the form's.
        onDefault().onCreateView(root, mDvDate, mSpnInquiryBase);
        // Read after onCreateView, so a listener the project set there is kept and called from the
        // new listener instead of being replaced.
        UsDateView.OnDateSelectedListener projectListener = mDvDate.getOnDateSelectedListener();
        mDvDate.setOnDateSelectedListener((type, dateBefore, dateSelected) -> {
            if (projectListener != null) projectListener.onDateSelected(type, dateBefore, dateSelected);
            onDefault().onDateChange(this, type, dateSelected);
        });

        // QT and QTY get new titles and widths here and hold the unsent and sent counts of each
        // work.
        mListView.setAdapter(a -> a.addHeader(DefHeader.DS_WORK, Properties.build(R.string.defheader_ds_work, 160))
                .addHeader(DefHeader.QT, Properties.build(R.string.g_not_trans, 60))
                .addHeader(DefHeader.QTY, Properties.build(R.string.header_yn_trans, 60))
                .isHaveFooter(onDefault().useTotal())
                .isSelectRow(true)
                .setOnRowSelctedChangeListener((before, after) -> {
                    // after is null when the selection is cleared. The row tag is the LocalWork
                    // set in searchWorks.
                    if (after != null) showTransPopup((LocalWork) after.getTag());
                }));

        setBottomButton(R.string.btn_search, v -> searchWorks());
        setBottomButton(R.string.btn_close, v -> root.replaceInitFragment());

        // With no work found, a notice is shown and no count is run.
        if (mWorks.isEmpty()) {
            UsDlgSimple.build(root).setTitle(R.string.text_notice).setMsg(R.string.msg_not_found_workable_work_types).show();
        } else {
            searchWorks();
        }
    }

    @Override
    protected void onCustomerDepartChanged() {
        searchWorks();
    }

    /**
     * The LocalWork forms of the main menu, once each (by class or business name), as
     * LocalWorkSQLiteHelper collects them.
     */
    private void collectWorks() {
        AbstMain main = MenuActivity.getLastMainMenu();
        // Without a last main menu there is nothing to collect, and mWorks stays empty.
        if (main == null) return;
        UsList<BaseSub> subs = new UsList<>();
        // Group entries come first and quick menus after them, so one work can appear twice; the
        // check below skips the second.
        for (AbstSubGroup group : main.getGroups()) subs.addAll(group.getSubs());
        subs.addAll(main.getQuickMenus());
        for (BaseSub sub : subs) {
            // Only form entries whose fragment class implements LocalWork are taken.
            if (!(sub instanceof FormSub) || !LocalWork.class.isAssignableFrom(((FormSub) sub).getFragmentClass())) continue;
            try {
                // Each work is made with its no-argument constructor only to ask it about
                // transfers. A failure is printed, and that entry is skipped.
                LocalWork work = (LocalWork) ((FormSub) sub).getFragmentClass().newInstance();
                // An entry is a duplicate when it has the same class, or when it has the same
                // non-null business name. For example, of two classes with one business name, only
                // the first is kept.
                if (!mWorks.contains(it -> it.getClass() == work.getClass()
                        || (work.getBusinessName() != null && StringUtils.equals(it.getBusinessName(), work.getBusinessName())))) {
                    mWorks.add(work);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts every work's unsent and sent bills of the date range again; says so when there are none.
     */
    public void searchWorks() {
        // The dates are read on the calling thread before the background work starts.
        String from = mDvDate.getFromDateText();
        String to = mDvDate.getToDateText();
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<JsonObject>>() {
            @Override
            public List<JsonObject> doInBackground() {
                UsList<JsonObject> status = new UsList<>();
                // Each work's status is added in the same order as mWorks, which the loop below
                // relies on.
                for (LocalWork work : mWorks) status.add(work.getTransStatus(from, to));
                return status;
            }

            @Override
            protected void onPostExecute(List<JsonObject> status) {
                mListView.clear();
                int total = 0;
                for (int i = 0; i < mWorks.size(); i++) {
                    Row row = mListView.newRow();
                    row.setTag(mWorks.get(i));
                    row.cell(DefHeader.DS_WORK).setText(getString(mWorks.get(i).getWorkNameRes()));
                    row.cell(DefHeader.QT).setIntText(DefRest.getInt(status.get(i), "QT_TRANS_NO"));
                    row.cell(DefHeader.QTY).setIntText(DefRest.getInt(status.get(i), "QT_TRANS_YES"));
                    // total adds both counts of every work; for example, works with (3, 0) and (0,
                    // 0) give 3, and no toast is shown.
                    total += DefRest.getInt(status.get(i), "QT_TRANS_NO") + DefRest.getInt(status.get(i), "QT_TRANS_YES");
                }
                mListView.notifyDataSetChanged();
                if (total == 0) UsToast.show(root, R.string.msg_no_work);
            }
        });
    }

    private void showTransPopup(LocalWork work) {
        UsDlgListView.build(root, new TransPopupListener(work))
                .setTitle(work.getWorkNameRes())
                .setPositiveButtonListener(R.string.btn_close)
                .removeNegativeButton()
                .listenScanner()
                .show();
    }

    /**
     * The popup of one work: unsent (YN_TRANS false) or sent bills of the form's date range.
     */
    public class TransPopupListener implements UsDlgListView.OnLayoutInflateListener {
        /**
         * False, the unsent kind, until the sent radio is chosen. requestReDraw and the delete
         * toast read it.
         */
        public boolean YN_TRANS;
        private final LocalWork mWork;
        private UsListView mPopupListView;
        private UsButton mBtnSend;
        private UsButton mBtnDelete;

        TransPopupListener(LocalWork work) {
            mWork = work;
        }

        @Override
        public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
            mPopupListView = listView;
            RadioGroup rgTrans = dialog.addView(RadioGroup.class);
            RadioButton rbNotTrans = new RadioButton(root);
            rbNotTrans.setId(R.id.rb_trans_n);
            rbNotTrans.setText(R.string.g_not_trans);
            RadioButton rbTrans = new RadioButton(root);
            rbTrans.setId(R.id.rb_trans_y);
            rbTrans.setText(R.string.g_transed);
            rgTrans.addView(rbNotTrans);
            rgTrans.addView(rbTrans);
            // Unsent is checked before the change listener is attached, so the listener does not
            // run here; the first load happens at the end of this method.
            rbNotTrans.setChecked(true);

            // The work sets up the popup's columns.
            listView.setAdapter(a -> mWork.onTransPopupListAdapterInitialize(root, a));

            LinearLayout buttons = dialog.addView(UsDlgListView.ContentLayoutType.BOTTOM, LinearLayout.class);
            mBtnSend = new UsButton(root);
            mBtnSend.setId(R.id.btn_trans_send);
            mBtnSend.setText(R.string.btn_trans);
            mBtnSend.setOnClickListener(v -> confirm(true));
            mBtnDelete = new UsButton(root);
            mBtnDelete.setId(R.id.btn_trans_delete);
            mBtnDelete.setText(R.string.btn_delete);
            mBtnDelete.setOnClickListener(v -> confirm(false));
            // Each button gets a width of 0 and a weight of 1, so the two share the row equally.
            buttons.addView(mBtnSend, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(mBtnDelete, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            // The project's hook runs after the buttons exist and before the first draw, so it can
            // change both.
            onDefault().onAdditionalDlgListView(root, listView, dialog, mDvDate, this);

            // Switching kinds updates the flag, then tells the work and the project, then lists
            // the bills again.
            rgTrans.setOnCheckedChangeListener((group, checkedId) -> {
                YN_TRANS = checkedId == R.id.rb_trans_y;
                onTransTypeChanged(false);
                requestReDraw();
            });
            onTransTypeChanged(true);
            requestReDraw();
        }

        private void onTransTypeChanged(boolean fromInit) {
            // The work sets up the buttons first and the project second, so the project's changes
            // take effect last.
            mWork.onTransTypeChanged(root, YN_TRANS, mBtnSend, mBtnDelete);
            onDefault().onTransTypeChanged(root, fromInit, mBtnSend, mBtnDelete);
        }

        /**
         * Lists the work's bills of the kind chosen again.
         */
        public void requestReDraw() {
            // The flag is copied so that both the query and the notice use the kind chosen when
            // the draw was asked for, even if the radio changes meanwhile.
            boolean isTrans = YN_TRANS;
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                protected void onPreExecute() {
                    // The list is emptied before the query runs, so old rows do not stay during
                    // the load.
                    mPopupListView.clear();
                }

                @Override
                public Boolean doInBackground() throws IOException {
                    return mWork.onTransPopupRequestReDraw(root, mPopupListView, mDvDate.getFromDateText(), mDvDate.getToDateText(), isTrans);
                }

                @Override
                protected void onPostExecute(Boolean found) {
                    mPopupListView.notifyDataSetChanged();
                    onDefault().onDlgComponentChangeNotify(root, mPopupListView, isTrans);
                }
            });
        }

        /**
         * Sends (isSend) or deletes the checked bills after the user agrees.
         */
        private void confirm(boolean isSend) {
            // The checked rows are taken when the button is pressed. The same list goes to the
            // work and to the exception handler.
            RowList rows = mPopupListView.getCheckedRow();
            if (rows.isEmpty()) {
                UsToast.show(root, R.string.msg_no_selected);
                return;
            }
            // Only a send asks the project for its own question; null, or a delete, uses the
            // standard confirm message.
            String alert = isSend ? onDefault().useTransAlertDiffQty(mWork, rows) : null;
            UsDlgSimple.build(root, () -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws IOException {
                    return isSend ? mWork.onTransSendButtonClicked(root, rows) : mWork.onTransDeleteButtonClicked(root, rows);
                }

                @Override
                protected void onPostExecute(Boolean done) {
                    // On success, a toast is shown and the bills are listed again. Otherwise only
                    // the current rows are refreshed.
                    if (done) {
                        UsToast.show(root, isSend ? R.string.msg_trans_success : mWork.getDeleteSuccessTextRes(YN_TRANS));
                        requestReDraw();
                    } else {
                        mPopupListView.notifyDataSetChanged();
                    }
                }

                /** A send that got no answer: the work asks the server which bills arrived. */
                @Override
                public boolean onException(Context context, Exception e) {
                    // Only a send by a work that implements ExceptionHandleable gets the checked
                    // rows back here.
                    if (isSend && mWork instanceof ExceptionHandleable) ((ExceptionHandleable) mWork).onExceptionAction(context, rows);
                    return false;
                }
            })).setMsg(alert != null ? alert : getString(isSend ? R.string.msg_confirm_trans_selected : R.string.msg_confirm_delete_selected))
                    .setNegativeButton().show();
        }

        @Override
        public void onPositiveBtnClick(UsListView listView) {
            // Closing the popup counts every work again, because sending or deleting can change
            // the counts.
            searchWorks();
        }

        @Override
        public boolean onScanBarcode(String barcode) {
            // The barcode is handed to the project; by default nothing happens to it.
            onDefault().onDlgListViewScanBarcode(root, mPopupListView, barcode);
            return true;
        }
    }

    /**
     * What a project changes of this form (ProjectManagerBuilder.addDefaultFormListener).
     */
    public interface FormListener extends DefaultFormListener {
        /** The date range and the inquiry-base spinner (hidden unless shown here) are made. */
        default void onCreateView(Context context, UsDateView usDateView, UsSpinner usSpinner) {
        }

        /** A popup opened (fromInit) or switched between unsent and sent bills. */
        default void onTransTypeChanged(Context context, Boolean fromInit, UsButton btnSend, UsButton btnDelete) {
        }

        /** Shows the total line under the works. */
        default boolean useTotal() {
            return false;
        }

        /**
         * The default counts again on any date change; an override that skips searchWorks leaves
         * the counts as they were.
         */
        default void onDateChange(Form_Def_Cmn_Trans form, UsDateView.Type type, String date) {
            form.searchWorks();
        }

        /** Adds the project's views to a popup. */
        default void onAdditionalDlgListView(Context context, UsListView listView, UsDlgListView dlgListView, UsDateView usDateView, TransPopupListener transPopupListener) {
        }

        /** A popup's list was drawn again. */
        default void onDlgComponentChangeNotify(Context context, UsListView listView, boolean YN_TRANS) {
        }

        /** A barcode was read while a popup was open. */
        default void onDlgListViewScanBarcode(Context context, UsListView listView, String barcodeText) {
        }

        /** The range starts LAST_INQUIRY_BASE_WEEK days before today instead of today. */
        default boolean useInquiryBaseDate() {
            // By default the range is not moved back by the stored day count.
            return false;
        }

        /** A message asking before the checked bills are sent (null: the usual question). */
        default String useTransAlertDiffQty(LocalWork localWork, RowList usListViewRows) {
            // By default no extra question is asked before a send.
            return null;
        }
    }
}
