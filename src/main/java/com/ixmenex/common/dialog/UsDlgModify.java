package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Row;

/**
 * A dialog that edits cells of one list row: the listener adds the views, shown one under the
 * other, and reads them back when OK (or the neutral button, when set) is pressed.
 */
public class UsDlgModify extends AbstDialog<UsDlgModify> {
    private final LinearLayout mLayout;

    UsDlgModify(Context context, OnModifyListener listener) {
        super(context, null);
        mOnUsDialogListener = new OnDialogListener() {
            @Override
            public void onPositiveBtnClick() {
                listener.onOkButtonClick(UsDlgModify.this);
            }

            @Override
            public void onNeutralBtnClick() {
                listener.onNeutralButtonClick(UsDlgModify.this);
            }

            @Override
            public void onShowingDailog(AlertDialog dialog, Button negativeBtn, Button positiveBtn) {
                listener.onShowingDailog(dialog, negativeBtn, positiveBtn);
            }
        };
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        listener.onInitializeModifyViews(this, context);
        dialogBuilder.setView(mLayout);
        setNegativeButton();
    }

    public static UsDlgModify build(Context context, OnModifyListener listener) {
        return new UsDlgModify(context, listener);
    }

    public UsDlgModify setPositiveButtonTitle(int resId) {
        return setPositiveButtonListener(resId);
    }

    /**
     * Shows the row's cell under the header's title, not editable.
     */
    public TextView newDisplayView(Row row, AbstHeader header) {
        TextView view = new TextView(mContext);
        view.setText(mContext.getString(header.getTitleRes()) + " : " + row.cell(header).getText());
        mLayout.addView(view);
        return view;
    }

    /**
     * Adds an edit view titled by the header and holding the row's cell.
     */
    public <T extends UsEditText> T addModifyView(Class<T> viewClass, Row row, AbstHeader header) {
        try {
            T view = viewClass.getConstructor(Context.class).newInstance(mContext);
            view.setTitle(header.getTitleRes());
            view.setText(row.cell(header).getText());
            mLayout.addView(view);
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public interface OnModifyListener {
        void onInitializeModifyViews(UsDlgModify dialog, Context context);

        void onOkButtonClick(UsDlgModify dialog);

        default void onNeutralButtonClick(UsDlgModify dialog) {
        }

        default void onShowingDailog(AlertDialog dialog, Button negativeBtn, Button positiveBtn) {
        }
    }
}
