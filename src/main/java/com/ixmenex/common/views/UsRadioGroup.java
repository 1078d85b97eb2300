package com.ixmenex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixmenex.R;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A RadioGroup that can fill itself with predefined choices and enable or disable its buttons.
 */
public class UsRadioGroup extends RadioGroup {

    /** Choice sets: WORK is RFID or barcode work, REGISTED is registered or not. */
    public enum PreDefine {
        WORK(R.id.rb_work_rfid, R.string.common_rfid, R.id.rb_work_barcode, R.string.view_barcode),
        REGISTED(R.id.rb_registed_y, R.string.view_registed_y, R.id.rb_registed_n, R.string.view_registed_n);

        final int[] mIdsAndTitles;

        PreDefine(int... idsAndTitles) {
            mIdsAndTitles = idsAndTitles;
        }
    }

    private OnCheckedChangeListener mListener;

    public UsRadioGroup(Context context) {
        super(context);
    }

    public UsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the buttons with the predefined ones. */
    public void setPreDefine(PreDefine preDefine) {
        removeAllViews();
        for (int i = 0; i < preDefine.mIdsAndTitles.length; i += 2) {
            RadioButton button = new RadioButton(getContext());
            button.setId(preDefine.mIdsAndTitles[i]);
            button.setText(preDefine.mIdsAndTitles[i + 1]);
            addView(button);
        }
    }

    public int getCheckedId() {
        return getCheckedRadioButtonId();
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Calls the listener for the current choice, as a change to it would. */
    public void performCurrentCheckedChange() {
        if (mListener != null) mListener.onCheckedChanged(this, getCheckedId());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setEnabled(enabled);
    }

    /** Enables or disables only the buttons with the given ids. */
    public void setEnabled(boolean enabled, int... ids) {
        for (int i = 0; i < getChildCount(); i++) {
            if (ArrayUtils.contains(ids, getChildAt(i).getId())) getChildAt(i).setEnabled(enabled);
        }
    }
}
