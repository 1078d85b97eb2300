/*
 * Checks UsAsync's two entry points on a bare activity. execute runs a callback's onPreExecute and
 * onPostExecute on the main looper and doInBackground off it, and sends a thrown exception to
 * onException and then to an error dialog. executeRest passes a reply's body to the success
 * consumer, or on an error reply calls the failure runnable and shows the error body in a dialog.
 * Every callback appends to one shared log, whose contents and order are asserted after idle().
 */
package com.ixmenex.common.utils;

import static com.ixmenex.Forms.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsAsyncTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Synchronized because the background work appends from another thread while the main thread
     * also writes.
     */
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<>());

    /**
     * True only on the main looper's thread; each log entry records it.
     */
    private static boolean main() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The job: work runs off the main thread and its result comes back on it. */
    @Test
    public void resultOnMainThread() throws Exception {
        UsAsync.execute(mActivity, new UsAsync.OnExecuteCallback<String>() {
            @Override
            protected void onPreExecute() {
                mLog.add("pre " + main());
            }

            @Override
            public String doInBackground() {
                mLog.add("work " + main());
                return "결과";
            }

            @Override
            protected void onPostExecute(String result) {
                mLog.add("post " + result + " " + main());
            }
        });
        idle();
        // "work false" shows the background call left the main thread, and both "true" entries
        // show the two ends ran on it.
        assertEquals(Arrays.asList("pre true", "work false", "post 결과 true"), mLog);
        // Once the result is delivered, no job still counts as running.
        assertFalse(UsAsync.isRunning());
    }

    /** A failure skips onPostExecute, reaches onException on the main thread, then the error dialog. */
    @Test
    public void failureToOnExceptionThenDialog() throws Exception {
        UsAsync.execute(mActivity, new UsAsync.OnExecuteCallback<String>() {
            @Override
            public String doInBackground() throws IOException {
                throw new IOException("서버에 연결할 수 없습니다");
            }

            @Override
            protected void onPostExecute(String result) {
                mLog.add("post");
            }

            @Override
            public boolean onException(Context context, Exception e) {
                mLog.add(e.getMessage() + " " + main());
                // Returning false still lets the error dialog show, as the assert below expects.
                return false;
            }
        });
        idle();
        // The log holds only the exception's entry, which shows onPostExecute never ran.
        assertEquals(Collections.singletonList("서버에 연결할 수 없습니다 true"), mLog);
        assertEquals("서버에 연결할 수 없습니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A REST reply: the body on success; on failure onFailed and the server's error text. */
    @Test
    public void restSuccessAndFailure() throws Exception {
        // Both calls are queued before a single idle, and the log keeps the order of the calls.
        UsAsync.executeRest(mActivity, () -> Response.success("본문"), body -> mLog.add("ok " + body), () -> mLog.add("failed"));
        UsAsync.executeRest(mActivity, () -> Response.<String>error(400, ResponseBody.create(null, "수량이 맞지 않습니다")),
                body -> mLog.add("ok " + body), () -> mLog.add("failed"));
        idle();
        assertEquals(Arrays.asList("ok 본문", "failed"), mLog);
        // The error body's text becomes the dialog message.
        assertEquals("수량이 맞지 않습니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
