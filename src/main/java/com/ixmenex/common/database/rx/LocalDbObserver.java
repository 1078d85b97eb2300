/*
 * Observes an RxJava stream, with an optional progress dialog and one shared error handler.
 * onSubscribe shows the spinner only while the context is an Activity that is not finishing;
 * onComplete and onError dismiss it, and both finish with onHandleFinal. onError reports to ACRA
 * when it is initialised, shows a toast or dialog chosen by exception type, and then calls
 * onHandleError and onHandleFinal. Subclasses override onHandleSuccess, onHandleError and
 * onHandleFinal to react to results.
 */
package com.ixmenex.common.database.rx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.google.gson.JsonSyntaxException;
import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.database.NoSuchTableException;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.ProductConvertException;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.webservice.UsRetrofit;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.acra.ACRA;

public class LocalDbObserver<T> implements Observer<T> {

    private Context mContext;
    private AlertDialog mProgressDlg;

    public LocalDbObserver(Context context) {
        mContext = context;
        // A non-cancelable dialog holding only a ProgressBar, with a transparent background so
        // only the spinner shows.
        mProgressDlg = new AlertDialog.Builder(mContext).setView(new ProgressBar(mContext)).setCancelable(false).create();
        mProgressDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public LocalDbObserver(MenuActivity context) {
        this(context, true);
    }

    public LocalDbObserver(MenuActivity context, Boolean showProgress) {
        mContext = context;
        // When showProgress is false, mProgressDlg stays null and every later show and dismiss
        // check skips it.
        if (showProgress) {
            mProgressDlg = new AlertDialog.Builder(mContext).setView(new ProgressBar(mContext)).setCancelable(false).create();
            mProgressDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // A non-Activity context, or an Activity that is finishing, gets no spinner.
        if (mProgressDlg != null && mContext instanceof Activity && !((Activity) mContext).isFinishing())
            mProgressDlg.show();
    }

    @Override
    public void onNext(T t) {
        onHandleSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (ACRA.isInitialised())
            ACRA.getErrorReporter().handleSilentException(e);

        // The spinner is dismissed before any error dialog or toast is shown.
        if (mProgressDlg != null) if (mProgressDlg.isShowing()) mProgressDlg.dismiss();

        // The raw message is captured here and later handed to onHandleError.
        String errorMsg = e.getMessage();
        if (e instanceof ProductConvertException) {
            UsToast.show(mContext, e.getMessage());
        } else if (e instanceof UsRetrofit.NeedUpdateException) {
            // A registered project listener takes over the update-needed case; without one a
            // generic update dialog is shown.
            if (ProjectManager.onProjectListener() != null)
                ProjectManager.onProjectListener().onNeedUpdate(mContext, (UsRetrofit.NeedUpdateException) e, null);
            else
                UsDlgSimple.build(mContext).setMsg(R.string.msg_update_version_exist).show();
        } else if (e instanceof DefConst.MappingListNotFoundException) {
            UsDlgSimple.build(mContext).setMsg(R.string.msg_base_init_is_fail).show();
        } else if (e instanceof JsonSyntaxException) {
            UsDlgSimple.build(mContext).setMsg(R.string.msg_server_response_is_wrong).show();
            UsRetrofit.handleException((Exception) e);
        } else if (e instanceof IllegalStateException) {
            // A message mentioning "database" shows a fixed notice that the PDA database is
            // inactive and must be downloaded again.
            if (e.getMessage() != null && e.getMessage().contains("database")) {
                UsDlgSimple.build(mContext).setMsg("PDA 데이터베이스가 활성상태가 아닙니다.\n다시 다운로드 받아주세요.").removeNegativeButton().show();
            } else {
                UsDlgSimple.build(mContext).setTitle("알 수 없는 오류").setMsg(shortenMessage(e.getMessage())).show();
            }

            if (ACRA.isInitialised())
                ACRA.getErrorReporter().handleSilentException(e);
        } else if (e instanceof ClassCastException) {
            UsDlgSimple.build(mContext).setTitle("Cast Error !").setMsg(shortenMessage(e.getMessage())).show();

            if (ACRA.isInitialised())
                ACRA.getErrorReporter().handleSilentException(e);
        } else {
            // Throwables that are not Exceptions are wrapped, because setException takes an
            // Exception.
            UsDlgSimple.build(mContext).setException(e instanceof Exception ? (Exception) e : new Exception(e)).show();
            if (ACRA.isInitialised())
                ACRA.getErrorReporter().handleSilentException(e);
        }
        onHandleError(e, errorMsg);
        onHandleFinal();
    }

    // Cuts long messages for the dialog; short ones are shown whole
    private static String shortenMessage(String message) {
        // Example: a 40-character message becomes its first 30 characters plus "..."; null and
        // short messages pass through unchanged.
        return message != null && message.length() > 30 ? message.substring(0, 30) + "..." : message;
    }

    @Override
    public void onComplete() {
        if (mProgressDlg != null) if (mProgressDlg.isShowing()) mProgressDlg.dismiss();
        onHandleFinal();
    }

    protected void onHandleSuccess(T t) {
    }

    protected void onHandleError(Throwable e, String errorMsg) {
        // A null message is replaced by a fixed "unknown error" text before the toast.
        if (errorMsg == null) errorMsg = "알 수 없는 오류";
        // NoSuchTableException 의 경우 Toast 가 아닌 다이얼로그가 뜨도록합니다.
        if (mContext != null && !(e instanceof NoSuchTableException)) {
            // This toast appears in addition to any dialog chosen in onError, unless a subclass
            // overrides this method.
            UsToast.show(mContext, errorMsg);
        }
    }

    protected void onHandleFinal() {
    }
}
