package com.ixmenex.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.utils.DefCommon;

/**
 * The counts of a work: desired (the target, titled by setTargetTitle) and inspected, success and
 * error, and the total.
 */
public class UsCountView extends LinearLayout {
    private final TextView mDesired;
    private final TextView mInsp;
    private final TextView mSuccess;
    private final TextView mError;
    private final TextView mTotal;

    public UsCountView(Context context) {
        this(context, null);
    }

    public UsCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_count, this, true);
        mDesired = findViewById(R.id.view_count_desired);
        mInsp = findViewById(R.id.view_count_insp);
        mSuccess = findViewById(R.id.view_count_success);
        mError = findViewById(R.id.view_count_error);
        mTotal = findViewById(R.id.view_count_total);
        clear();
    }

    public void clear() {
        setDesired(0);
        setInsp(0);
        setSuccess(0);
        setError(0);
        setTotal(0);
    }

    public void setDesired(int count) {
        mDesired.setText(DefCommon.formatDecimal(count));
    }

    public void setInsp(int count) {
        mInsp.setText(DefCommon.formatDecimal(count));
    }

    public void setSuccess(int count) {
        mSuccess.setText(DefCommon.formatDecimal(count));
    }

    public void setError(int count) {
        mError.setText(DefCommon.formatDecimal(count));
    }

    public void setTotal(int count) {
        mTotal.setText(DefCommon.formatDecimal(count));
    }

    /** Tints the view while the scanner reads. */
    public void setScanning(boolean scanning) {
        setBackgroundColor(scanning ? Color.rgb(0xC8, 0xE6, 0xC9) : Color.TRANSPARENT);
    }

    /** The title of the desired count, e.g. 출고. */
    public void setTargetTitle(int titleRes) {
        ((TextView) findViewById(R.id.view_count_desired_title)).setText(titleRes);
    }

    /** Shows or hides the desired and inspected counts. */
    public void useDetailCount(boolean use) {
        findViewById(R.id.view_count_detail).setVisibility(use ? VISIBLE : GONE);
    }

    /** Shows or hides the success and error counts. */
    public void useValidateCount(boolean use) {
        findViewById(R.id.view_count_validate).setVisibility(use ? VISIBLE : GONE);
    }
}
