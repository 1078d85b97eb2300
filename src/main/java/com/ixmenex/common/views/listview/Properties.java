package com.ixmenex.common.views.listview;

import android.content.Context;
import android.view.Gravity;

/**
 * How a column is shown. A value left unset takes the header's own value when the column is added
 * to an adapter.
 */
public class Properties {
    static final int UNSET = Integer.MIN_VALUE;

    /** How setIntText shows a missing (null) number. */
    public enum IntValueHandleType {
        EMPTY_TO_ZERO, EMPTY_TO_EMPTY
    }

    /** The shown text of a cell, worked out from its row. */
    public interface OnTextReplaceListener {
        String onReplace(Row row, AbstHeader header);
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(Context context, UsListView listView);
    }

    int mTitleRes = UNSET;
    int mWidth = UNSET;
    int mGravity = UNSET;
    AbstHeader.Type mHeaderType;
    IntValueHandleType mIntValueHandleType;
    Boolean mVisible;
    boolean mEnable = true;
    OnTextReplaceListener mTextReplaceListener;
    int mHeaderIconRes;
    OnHeaderClickListener mHeaderClickListener;

    public static Properties build() {
        return new Properties();
    }

    public static Properties build(int titleRes, int width) {
        return new Properties().setTitleRes(titleRes).setWidth(width);
    }

    public static Properties build(int titleRes, int width, AbstHeader.Type type) {
        return build(titleRes, width).setHeaderType(type);
    }

    /** The header's values under the ones set here. */
    Properties merge(AbstHeader header) {
        if (mTitleRes == UNSET) mTitleRes = header.getTitleRes();
        if (mWidth == UNSET) mWidth = header.getWidth();
        if (mGravity == UNSET) mGravity = header.getGravity();
        if (mHeaderType == null) mHeaderType = header.getType();
        if (mIntValueHandleType == null) mIntValueHandleType = header.getIntValueHandleType();
        return this;
    }

    public Properties setTitleRes(int titleRes) {
        mTitleRes = titleRes;
        return this;
    }

    public Properties setWidth(int width) {
        mWidth = width;
        return this;
    }

    public Properties setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public Properties setHeaderType(AbstHeader.Type type) {
        mHeaderType = type;
        return this;
    }

    public Properties setIntValueHandleType(IntValueHandleType type) {
        mIntValueHandleType = type;
        return this;
    }

    public Properties setVisible(boolean visible) {
        mVisible = visible;
        return this;
    }

    /** For a cell: whether its check box can be ticked. */
    public Properties setEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    public Properties setTextReplaceListener(OnTextReplaceListener listener) {
        mTextReplaceListener = listener;
        return this;
    }

    public Properties setHeaderClickListener(int iconRes, OnHeaderClickListener listener) {
        mHeaderIconRes = iconRes;
        mHeaderClickListener = listener;
        return this;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public int getWidth() {
        return mWidth;
    }

    /** Centered unless set. */
    public int getGravity() {
        return mGravity == UNSET ? Gravity.CENTER : mGravity;
    }

    public AbstHeader.Type getHeaderType() {
        return mHeaderType;
    }

    public IntValueHandleType getintValueHandleType() {
        return mIntValueHandleType == null ? IntValueHandleType.EMPTY_TO_ZERO : mIntValueHandleType;
    }

    /** A column without a width (the TEMP columns) only holds values unless made visible. */
    public boolean isVisible() {
        return mVisible != null ? mVisible : mWidth > 0;
    }

    public boolean isEnable() {
        return mEnable;
    }

    /** The shown text of a cell. */
    String display(Row row, AbstHeader header) {
        return mTextReplaceListener != null ? mTextReplaceListener.onReplace(row, header) : row.cell(header).getText();
    }
}
