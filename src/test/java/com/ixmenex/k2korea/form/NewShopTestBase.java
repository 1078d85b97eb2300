package com.ixmenex.k2korea.form;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.IntroActivity;
import com.ixmenex.common.app.LoginActivity;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.DefSub;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;

import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the NEWSHP tests share: the app started through UsApp against the server replacement, a
 * login, the download, a menu entry opened as the drawer opens it, and the data-transfer popup's
 * part (a LocalWork's list of bills of a day, sent or cancelled).
 */
abstract class NewShopTestBase {
    @Rule public final ServerRule mServer = new ServerRule();
    MenuActivity mMenu;

    static void idle() throws InterruptedException {
        // A result posted by one background step may start the next one.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!UsAsync.isRunning() && shadowOf(Looper.getMainLooper()).isIdle()) return;
            Thread.sleep(5);
        }
    }

    /** Logs the user in, downloads the work data and opens the menu entry; returns its form. */
    @SuppressWarnings("unchecked")
    <T> T open(String user, BaseSub sub) throws Exception {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_login_id)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("1234");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        mMenu = Robolectric.buildActivity(MenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        idle();
        mMenu.onNavigationDrawerItemSelected(DefSub.CMN_DOWNLOAD);
        idle();
        mMenu.findViewById(R.id.tvDownloadBtn).performClick();
        idle();
        mMenu.onNavigationDrawerItemSelected(sub);
        idle();
        return (T) mMenu.getFragment();
    }

    /** Taps a bottom button (submenu_btnN) and, when it asks, the dialog's OK. */
    void press(int button, boolean confirm) throws Exception {
        mMenu.findViewById(button).performClick();
        idle();
        if (confirm) ok();
    }

    /** The OK of the latest dialog (the builder's negative button, as AbstDialog has it). */
    static void ok() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The data-transfer popup's list of the work's bills of today, sent (true) or not. */
    RowList bills(LocalWork work, String today, boolean sent) throws Exception {
        UsListView list = new UsListView(mMenu);
        list.setAdapter(a -> work.onTransPopupListAdapterInitialize(mMenu, a));
        work.onTransPopupRequestReDraw(mMenu, list, today, today, sent);
        return list.rows();
    }
}
