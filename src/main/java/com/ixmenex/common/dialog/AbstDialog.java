/*
 * Fluent base builder for an AlertDialog: each setter returns T so subclass calls chain, and
 * show() creates, configures and displays the dialog on the main thread. The static autoDismissDlg
 * holds the last registered dialog, and each show() dismisses it first, so only one registered
 * dialog stays open at a time unless setUnRegistAutoCloseDialog(true) is used. Subclasses hook in
 * through onBeforeCreateDialog, onAfterCreateDialog and onAfterShowingDialog, which run in that
 * order around create and show. Key events from the dialog are posted to RxBus.
 */
package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstApp;
import com.ixmenex.common.utils.rx.RxBus;
import com.ixmenex.common.utils.rx.RxKeyEvent;

@SuppressWarnings("unused")
public abstract class AbstDialog<T extends AbstDialog> {


    Context mContext;
    AlertDialog.Builder dialogBuilder;
    protected OnDialogListener mOnUsDialogListener;
    private AlertDialog dialog;
    /**
     * Static, so it is shared by every dialog subclass in the process.
     */
    private static AlertDialog autoDismissDlg;

    private boolean mUnRegistAutoCloseDialog = false;

    private Integer mGravity;

    public AbstDialog(Context context, OnDialogListener listener) {
        mContext = context;
        dialogBuilder = new AlertDialog.Builder(mContext);
        // Non-cancelable: back or an outside touch will not close the dialog.
        dialogBuilder.setCancelable(false);
        mOnUsDialogListener = listener;
        // Every dialog starts with an OK button wired to onPositiveBtnClick.
        setPositiveButtonListener(R.string.common_ok);
    }

    public static void dismissLastDlg() {
        if (autoDismissDlg != null && autoDismissDlg.isShowing())
            autoDismissDlg.dismiss();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            // Exceptions are swallowed so dismissing a dialog whose window is already gone does
            // not crash.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public AlertDialog show() {
        // Off the main thread, show() reposts itself to the context's main looper and returns
        // null, so callers cannot rely on the return value.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (autoDismissDlg != null && autoDismissDlg.isShowing())
                try {
                    autoDismissDlg.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            onBeforeCreateDialog();

            dialog = dialogBuilder.create();

            if (!mUnRegistAutoCloseDialog)
                autoDismissDlg = dialog;

            // An application context has no activity window, so the dialog is given the system
            // alert window type.
            if (mContext instanceof AbstApp) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            if (mGravity != null) {
                dialog.getWindow().setGravity(mGravity);
            }

            // Every key event is posted to RxBus; returning false leaves normal key handling to
            // the dialog.
            dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                RxBus.getInstance().post(new RxKeyEvent(keyCode, event));

                return false;
            });

            onAfterCreateDialog(dialog);

            dialog.show();

            onAfterShowingDialog(dialog);

            // Called after show() so the buttons already exist when the listener receives them.
            if (mOnUsDialogListener != null)
                mOnUsDialogListener.onShowingDailog(dialog, dialog.getButton(AlertDialog.BUTTON_NEGATIVE), dialog.getButton(AlertDialog.BUTTON_POSITIVE));

            return dialog;
        } else {
            new Handler(mContext.getMainLooper()).post(this::show);
            return null;
        }
    }

    void onBeforeCreateDialog() {
        // must override to use it
    }

    void onAfterCreateDialog(AlertDialog dialog) {
        // must override to use it
    }

    void onAfterShowingDialog(AlertDialog dialog) {
        // must override to use it
    }

    public T setTitle(String title) {
        dialogBuilder.setTitle(title);
        return (T) this;
    }

    public T setTitle(int resId, Object... args) {
        // A resId of 0 leaves the title unchanged.
        if (resId != 0)
            dialogBuilder.setTitle(mContext.getString(resId, args));
        return (T) this;
    }

    public T setGravity(int gravity) {
        mGravity = gravity;
        return (T) this;
    }

    public T setNegativeButton() {
        setNegativeButton(R.string.common_cancel);
        return (T) this;
    }

    public T setNegativeButton(int resId) {
        // The cancel button goes into the builder's positive slot and the OK button into its
        // negative slot; the two remove methods follow the same mapping, so each one clears the
        // button its matching setter added.
        dialogBuilder.setPositiveButton(resId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnUsDialogListener != null)
                    mOnUsDialogListener.onNegativeBtnClick();
            }
        });
        return (T) this;
    }

    public T setNeutralButton(int resId) {
        // Routes the click to onNeutralBtnClick when a listener is present.
        setNeutralButtonListener(resId, (dialog, which) -> {
            if (mOnUsDialogListener != null)
                mOnUsDialogListener.onNeutralBtnClick();
        });
        return (T) this;
    }

    public T setNeutralButtonListener(int resId, DialogInterface.OnClickListener onClickListener) {
        dialogBuilder.setNeutralButton(resId, onClickListener);
        return (T) this;
    }

    public T removeNegativeButton() {
        dialogBuilder.setPositiveButton(null, null);
        return (T) this;
    }

    public T removePositiveButton() {
        dialogBuilder.setNegativeButton(null, null);
        return (T) this;
    }

    public T setPositiveButtonListener(int resId) {
        setPositiveButtonListener(resId, (dialog, which) -> {
            if (mOnUsDialogListener != null)
                mOnUsDialogListener.onPositiveBtnClick();
        });
        return (T) this;
    }

    /**
     * Passing true keeps this dialog out of autoDismissDlg, so a later show() will not close it.
     */
    public T setUnRegistAutoCloseDialog(boolean val) {
        mUnRegistAutoCloseDialog = val;
        return (T) this;
    }

    public T setPositiveButtonListener(int resId, DialogInterface.OnClickListener onClickListener) {
        dialogBuilder.setNegativeButton(resId, onClickListener);
        return (T) this;
    }

    /**
     * Only onPositiveBtnClick must be implemented; the other callbacks default to doing nothing.
     */
    public interface OnDialogListener {
        void onPositiveBtnClick();

        default void onNegativeBtnClick() {

        }

        default void onNeutralBtnClick() {
        }

        default void onShowingDailog(AlertDialog dialog, Button negativeBtn, Button positiveBtn) {
        }
    }
}
