package com.ixmenex.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixmenex.R;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.webservice.UsRetrofit;

import org.acra.ACRA;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs work off the main thread, one task at a time in the order given, and hands the result or
 * the exception back on the main thread.
 */
public class UsAsync {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "UsAsync");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger RUNNING = new AtomicInteger();

    /**
     * True while a task's background work is queued or running. A task's result is posted to the
     * main looper before it stops counting, so idling the main looper until this is false (and
     * once more after) delivers every result.
     */
    public static boolean isRunning() {
        return RUNNING.get() > 0;
    }

    /**
     * onPreExecute runs now, on the calling thread; doInBackground on the worker; then on the main
     * thread onPostExecute with the result, or, if doInBackground threw, onException and, unless it
     * returns true, the default error dialog (onPostExecute is then not called).
     */
    public static <T> void execute(final Context context, final OnExecuteCallback<T> callback) {
        callback.onPreExecute();
        RUNNING.incrementAndGet();
        EXECUTOR.execute(() -> {
            Runnable post;
            try {
                T result = callback.doInBackground();
                post = () -> callback.onPostExecute(result);
            } catch (Exception e) {
                post = () -> {
                    if (!callback.onException(context, e)) handleException(context, e);
                };
            }
            new Handler(Looper.getMainLooper()).post(post);
            RUNNING.decrementAndGet();
        });
    }

    public static <T> void executeRest(Context context, Call<T> call, OnPrePostExecute<T> execute) {
        executeRest(context, call::execute, execute, null);
    }

    public static <T> void executeRest(Context context, Call<T> call, OnPrePostExecute<T> execute, Action.P0 onFailed) {
        executeRest(context, call::execute, execute, onFailed);
    }

    public static <T> void executeRest(Context context, OnCall<T> call, OnPrePostExecute<T> execute) {
        executeRest(context, call, execute, null);
    }

    /**
     * Runs the call in the background. A successful response hands its body to
     * onPostSuccessExecute; an unsuccessful one shows its error body, and an exception the default
     * error dialog, each after onFailed. A null response does nothing.
     */
    public static <T> void executeRest(Context context, OnCall<T> call, OnPrePostExecute<T> execute, Action.P0 onFailed) {
        execute(context, new OnExecuteCallback<Response<T>>() {
            String mErrorBody;

            @Override
            protected void onPreExecute() {
                execute.onPreExecute();
            }

            @Override
            public Response<T> doInBackground() throws IOException, UsRetrofit.ResponseException {
                Response<T> response = call.call();
                if (response != null && !response.isSuccessful())
                    mErrorBody = response.errorBody().string();
                return response;
            }

            @Override
            protected void onPostExecute(Response<T> response) {
                if (response == null) return;
                if (response.isSuccessful()) {
                    execute.onPostSuccessExecute(response.body());
                } else {
                    if (onFailed != null) onFailed.apply();
                    UsDlgSimple.build(context).setMsg(mErrorBody).show();
                }
            }

            @Override
            public boolean onException(Context context, Exception e) {
                if (onFailed != null) onFailed.apply();
                return false;
            }
        });
    }

    static void handleException(Context context, Exception e) {
        if (e instanceof UsRetrofit.NeedUpdateException && ProjectManager.onProjectListener() != null) {
            ProjectManager.onProjectListener().onNeedUpdate(context, (UsRetrofit.NeedUpdateException) e, null);
            return;
        }
        if (e instanceof DefConst.MappingListNotFoundException) {
            UsDlgSimple.build(context).setMsg(R.string.msg_base_init_is_fail).show();
        } else {
            UsDlgSimple.build(context).setException(e).show();
        }
        if (ACRA.isInitialised())
            ACRA.getErrorReporter().handleSilentException(e);
    }

    public static abstract class OnExecuteCallback<T> {
        protected void onPreExecute() {
        }

        public abstract T doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException;

        protected void onPostExecute(T result) {
        }

        /**
         * @return true when the exception is handled here; false shows the default error dialog.
         */
        public boolean onException(Context context, Exception e) {
            return false;
        }
    }

    public interface OnCall<T> {
        Response<T> call() throws IOException, UsRetrofit.ResponseException;
    }

    public interface OnPrePostExecute<T> {
        default void onPreExecute() {
        }

        void onPostSuccessExecute(T result);
    }
}
