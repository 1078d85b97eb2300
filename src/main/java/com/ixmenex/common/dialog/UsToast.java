/*
 * Shows short toasts over an Activity and keeps at most one of its own toasts on screen by
 * cancelling the previous one, which is held in a static field. Calls from other threads are
 * reposted to the main looper. Contexts that are not Activities, or Activities that are finishing,
 * are ignored. The showIfError methods first call a message supplier: a non-null message is
 * toasted and the follow-up is skipped, while null runs the follow-up. In the
 * showIfErrorOrExecuteRest overloads, that follow-up is a UsAsync.executeRest call.
 */
package com.ixmenex.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixmenex.R;
import com.ixmenex.common.utils.UsAsync;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class UsToast {
    /**
     * The last toast shown from the main thread. It is shared by every caller and context and is
     * replaced on each show.
     */
    private static Toast mToast;

    public static void showErrorBody(final Context context, final Response<?> response) throws IOException {
        // An IOException from reading the error body goes to the caller, and no toast is shown.
        show(context, response.errorBody().string());
    }

    public static void showSaveSuccess(Context context) {
        show(context, R.string.msg_save_success);
    }

    public static void showDeleteSuccess(Context context) {
        show(context, R.string.msg_deleted);
    }

    public static void show(final Context context, int resid, Object... formatargs) {
        // The format arguments are substituted into the resource string; for example, a resource
        // "%d rows" with 3 gives "3 rows".
        show(context, context.getString(resid, formatargs));
    }

    public static void show(final Context context, final String msg) {
        // A non-Activity context, such as an application context, shows nothing at all.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                mToast.show();
            } else {
                // Reposts the same call, so the Activity check runs again on the main thread, and
                // a screen that finished in the meantime shows nothing.
                new Handler(context.getMainLooper()).post(() -> show(context, msg));
            }
        }
    }

    /**
     * getMessage가 null 이면 onNoError 실행한다.
     *
     * @return onNoError apply 결과값. getMessage가 null 아니면 false 반환.
     */
    public static boolean showIfError(Context context, Function.P1<Context, String> getMessage, Function.P1<Context, Boolean> onNoError) {
        return showIfError(context, getMessage, onNoError, null);
    }

    /**
     * getMessage가 null 이면 onNoError 실행한다.
     *
     * @param onClickedEvent getMessage 가 null 아니면 실행함.
     * @return onNoError apply 결과값. getMessage가 null 아니면 false 반환.
     */
    public static boolean showIfError(Context context, Function.P1<Context, String> getMessage, Function.P1<Context, Boolean> onNoError, Action.P0 onClickedEvent) {
        // Null means no error. Any non-null message, even an empty one, shows a toast and skips
        // onNoError. onClickedEvent runs before the toast.
        String msg = getMessage.apply(context);
        if (msg != null) {
            if (onClickedEvent != null) {
                onClickedEvent.apply();
            }
            show(context, msg);
            return false;
        } else {
            return onNoError.apply(context);
        }
    }

    /**
     * getMessage가 null 이면 function 실행한다.
     */
    public static <T> void showIfErrorOrExecuteRest(Context context,
                                                    Function.P1<Context, String> getMessage,
                                                    Call<T> call,
                                                    UsAsync.OnPrePostExecute<T> execute) {
        // The lambda's true is returned by showIfError but then discarded; the request runs only
        // when getMessage returns null.
        UsToast.showIfError(context, getMessage, ctx -> {
            UsAsync.executeRest(ctx, call, execute);
            return true;
        });
    }

    /**
     * getMessage가 null 이면 function 실행한다.
     */
    public static <T> void showIfErrorOrExecuteRest(Context context,
                                                    Function.P1<Context, String> getMessage,
                                                    UsAsync.OnCall<T> call,
                                                    UsAsync.OnPrePostExecute<T> execute) {
        // Same as the Call overload, except that UsAsync receives an OnCall, which is passed on
        // unchanged.
        UsToast.showIfError(context, getMessage, ctx -> {
            UsAsync.executeRest(ctx, call, execute);
            return true;
        });
    }

    /**
     * getMessage가 null 이면 function 실행한다.
     *
     * @param onClickedEvent getMessage 가 null 아니면 실행함.
     */
    public static <T> void showIfErrorOrExecuteRest(Context context,
                                                    Function.P1<Context, String> getMessage,
                                                    Call<T> call,
                                                    UsAsync.OnPrePostExecute<T> execute,
                                                    Action.P0 onClickedEvent) {
        // onClickedEvent is passed twice: to showIfError, where it runs before the error toast,
        // and to executeRest, which receives it when there is no error.
        UsToast.showIfError(context, getMessage, ctx -> {
            UsAsync.executeRest(ctx, call, execute, onClickedEvent);
            return true;
        }, onClickedEvent);
    }

    /**
     * getMessage가 null 이면 function 실행한다.
     *
     * @param onClickedEvent getMessage 가 null 아니면 실행함.
     */
    public static <T> void showIfErrorOrExecuteRest(Context context,
                                                    Function.P1<Context, String> getMessage,
                                                    UsAsync.OnCall<T> call,
                                                    UsAsync.OnPrePostExecute<T> execute,
                                                    Action.P0 onClickedEvent) {
        // Combines the OnCall form with the onClickedEvent handling of the overload above.
        UsToast.showIfError(context, getMessage, ctx -> {
            UsAsync.executeRest(ctx, call, execute, onClickedEvent);
            return true;
        }, onClickedEvent);
    }
}
