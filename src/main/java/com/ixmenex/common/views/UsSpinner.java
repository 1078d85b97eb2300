package com.ixmenex.common.views;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.CDSList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;

/**
 * A titled choice among codes. Tapping it opens a list to pick from (after the initialize-touch
 * listener, which may load the codes first); a new choice is reported to the spinner listener.
 */
public class UsSpinner extends AbstView {

    public interface OnSpinnerListener {
        void onSelected(CDS cds);
    }

    /** Runs before the list opens; returning false keeps it closed. */
    public interface OnSpinnerItemInitializeTouchListener {
        boolean onTouch(Context context, UsSpinner spinner) throws IOException;
    }

    private final CDSList mCdsList = new CDSList();
    private final TextView mText;
    private int mSelected = -1;
    private int mReported = -1;
    private boolean mUseTempCds;
    private CDS mTempCds;
    private int mDisplayType;
    private int mHeaderDisplayTitleRes;
    private UsDlgListView.ListViewHeight mListViewHeight = UsDlgListView.ListViewHeight.WEIGHT;
    private OnSpinnerListener mOnSpinnerListener;
    private OnSpinnerItemInitializeTouchListener mOnInitializeTouchListener;

    public UsSpinner(Context context) {
        this(context, null);
    }

    public UsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = new TextView(context);
        setContent(mText);
        mText.setOnClickListener(v -> open());
        setOnButtonClickListener(v -> open());
        setSpinnerIconStyle(0);
        useSideButton(false);
    }

    public void add(CDS cds) {
        mCdsList.add(cds);
        if (mSelected < 0) set(0, false);
    }

    public void addAll(Collection<? extends CDS> list) {
        for (CDS cds : list) add(cds);
    }

    public void clear() {
        mCdsList.clear();
        mSelected = mReported = -1;
        show();
    }

    public int size() {
        return mCdsList.size();
    }

    public CDSList getCdsList() {
        return mCdsList;
    }

    public boolean contains(CDS.Type type, String value) {
        return mCdsList.contains(type, value);
    }

    /** The chosen code, or the temporary one while it is set. */
    public CDS getSelectedCDS() {
        if (mUseTempCds) return mTempCds;
        return mSelected < 0 || mSelected >= mCdsList.size() ? null : mCdsList.get(mSelected);
    }

    public String getSelectedBy(CDS.Type type) {
        CDS cds = getSelectedCDS();
        return cds == null ? null : type.of(cds);
    }

    public void set(int index) {
        set(index, true);
    }

    public void setBy(CDS.Type type, String value) {
        set(mCdsList.indexOf(mCdsList.get(type, value)));
    }

    public void setByCode(String code) {
        setBy(CDS.Type.CODE, code);
    }

    /** The first added item is chosen without a report; set reports each choice that differs from the last reported one. */
    private void set(int index, boolean notify) {
        if (index < 0 || index >= mCdsList.size()) return;
        boolean changed = mUseTempCds || index != mReported;
        mUseTempCds = false;
        mSelected = index;
        show();
        if (!notify || !changed) return;
        mReported = index;
        if (mOnSpinnerListener != null) mOnSpinnerListener.onSelected(getSelectedCDS());
    }

    /** Shows a code that is not in the list (null shows nothing) until a choice or clearTempCds. */
    public void setTempCds(CDS cds) {
        mUseTempCds = true;
        mTempCds = cds;
        show();
    }

    public void clearTempCds() {
        mUseTempCds = false;
        show();
    }

    public void setOnSpinnerListener(OnSpinnerListener listener) {
        mOnSpinnerListener = listener;
    }

    public void setOnInitializeTouchListener(OnSpinnerItemInitializeTouchListener listener) {
        mOnInitializeTouchListener = listener;
    }

    /** 2 lists the codes beside their display texts; otherwise only the display texts. */
    public void setDisplayType(int displayType) {
        mDisplayType = displayType;
    }

    /** The title of the display column of the list. */
    public void setHeaderDisplayTitleRes(int titleRes) {
        mHeaderDisplayTitleRes = titleRes;
    }

    public void setListViewHeight(UsDlgListView.ListViewHeight height) {
        mListViewHeight = height;
    }

    /** 1 shows a drop-down arrow on the side button, otherwise a list icon. */
    public void setSpinnerIconStyle(int style) {
        mSideButton.setImageResource(style == 1 ? android.R.drawable.arrow_down_float : android.R.drawable.ic_menu_more);
    }

    /** Shows the choice; from the initialize-touch listener's background thread, on the main thread. */
    private void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(this::show);
            return;
        }
        CDS cds = getSelectedCDS();
        mText.setText(cds == null ? "" : cds.getDisplay());
    }

    private void open() {
        if (!isEnabled()) return;
        if (mOnInitializeTouchListener == null) {
            showList();
            return;
        }
        UsAsync.execute(getContext(), new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException {
                return mOnInitializeTouchListener.onTouch(getContext(), UsSpinner.this);
            }

            @Override
            protected void onPostExecute(Boolean open) {
                if (open != null && open) showList();
            }
        });
    }

    private void showList() {
        UsDlgListView.build(getContext(), mListViewHeight, new UsDlgListView.OnLayoutInflateListener() {
            @Override
            public void onLayoutInflated(UsDlgListView dialog, com.ixmenex.common.views.listview.UsListView listView) {
                listView.setAdapter(adapter -> {
                    if (mDisplayType == 2) adapter.addHeader(DefHeader.TEMP0, Properties.build(R.string.view_code, 80));
                    adapter.addHeader(DefHeader.TEMP1, Properties.build(mHeaderDisplayTitleRes, 250).setGravity(android.view.Gravity.START))
                            .isSelectRow(true);
                });
                for (CDS cds : mCdsList) {
                    Row row = listView.newRow();
                    row.cell(DefHeader.TEMP0).setText(cds.getCode());
                    row.cell(DefHeader.TEMP1).setText(cds.getDisplay());
                    row.setTag(cds);
                    if (Objects.equals(cds, getSelectedCDS())) listView.setSelectedRow(row);
                }
                listView.notifyDataSetChanged();
            }

            @Override
            public void onPositiveBtnClick(com.ixmenex.common.views.listview.UsListView listView) {
                Row row = listView.getSelectedRow();
                if (row != null) set(mCdsList.indexOf(row.getTag()));
            }
        }).show();
    }
}
