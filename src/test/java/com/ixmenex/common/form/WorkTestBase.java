package com.ixmenex.common.form;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.AdminMenuActivity;
import com.ixmenex.common.app.IntroActivity;
import com.ixmenex.common.app.LoginActivity;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.UsAsync;

import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the data-transfer, work-check and system-action tests share: the app through UsApp against
 * the server replacement, logged in up to its menu (the admin picks the first admin menu, FACTORY).
 */
abstract class WorkTestBase {
    @Rule public final ServerRule mServer = new ServerRule();
    MenuActivity mMenu;

    static void idle() throws InterruptedException {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!UsAsync.isRunning() && shadowOf(Looper.getMainLooper()).isIdle()) return;
            Thread.sleep(5);
        }
    }

    void login(String user) throws Exception {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_login_id)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("1234");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(AdminMenuActivity.class.getName())) {
            AdminMenuActivity admin = Robolectric.buildActivity(AdminMenuActivity.class, next).setup().get();
            ((ViewGroup) admin.findViewById(R.id.admin_menu_container)).getChildAt(0).performClick();
            next = shadowOf(admin).getNextStartedActivity();
        }
        mMenu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        idle();
    }

    /** The OK of the latest dialog (the builder's negative button, as AbstDialog has it). */
    static void ok() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    static SQLiteDatabase dataDb() {
        return ProjectManager.dbHelper().findDbByDbName("data.db").getWritableDatabase();
    }

    /** The first view of this class in view. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return (T) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }
}
