package com.ixmenex.common.app;

import static com.ixmenex.Forms.idle;
import static com.ixmenex.Forms.login;
import static com.ixmenex.Forms.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ixmenex.R;
import com.ixmenex.ServerRule;
import com.ixmenex.common.app.menu.DefSub;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.form.Form_Def_Cmn_Download;
import com.ixmenex.k2korea.app.menu.Main;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start through UsApp and the server replacement: intro, login, main menu, and the rules it
 * rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final ServerRule mServer = new ServerRule();

    /** The intro's version check passes and opens the login. */
    private static LoginActivity intro() throws Exception {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** The job: a shop user reaches the SHOP menu, its quick menu and drawer, and opens a form. */
    @Test
    public void shopUserReachesShopMenu() throws Exception {
        Intent next = login(intro(), "shop", "1234");
        assertSame(Main.SHOP, next.getSerializableExtra(MenuType.class.getName()));
        MenuActivity menu = menu(next);

        assertTrue(menu.getFragment() instanceof MainMenuFragment);
        assertEquals(Main.SHOP.getQuickMenus().size(), ((ViewGroup) menu.getFragment().getView()).getChildCount());
        ExpandableListView drawer = (ExpandableListView) menu.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(Main.SHOP.getGroups().size(), drawer.getExpandableListAdapter().getGroupCount());

        // The server's date passes UsApp's date check, so the quick menu opens its form.
        ((ViewGroup) menu.getFragment().getView()).getChildAt(Main.SHOP.getQuickMenus().indexOf(DefSub.CMN_DOWNLOAD)).performClick();
        idle();
        assertTrue(menu.getFragment() instanceof Form_Def_Cmn_Download);
    }

    /** Enter in the password field logs in once. */
    @Test
    public void enterLogsInOnce() throws Exception {
        LoginActivity login = intro();
        ((EditText) login.findViewById(R.id.et_login_id)).setText("shop");
        EditText password = login.findViewById(R.id.et_login_password);
        password.setText("1234");
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertNotNull(shadowOf(login).getNextStartedActivity());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** TP_CUSTOMER picks the menu: 7 QC, A SHOP_DEPART; 9 gets the admin menu of FACTORY, WMS, SHOP. */
    @Test
    public void menuPerCustomerType() throws Exception {
        assertSame(Main.QC, login(intro(), "qc", "1234").getSerializableExtra(MenuType.class.getName()));
        assertSame(Main.SHOP_DEPART, login(intro(), "depart", "1234").getSerializableExtra(MenuType.class.getName()));

        Intent next = login(intro(), "admin", "1234");
        assertEquals(AdminMenuActivity.class.getName(), next.getComponent().getClassName());
        AdminMenuActivity admin = Robolectric.buildActivity(AdminMenuActivity.class, next).setup().get();
        ViewGroup buttons = admin.findViewById(R.id.admin_menu_container);
        assertEquals(3, buttons.getChildCount());
        assertEquals(admin.getString(R.string.menu_btn_wms), ((Button) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertSame(Main.FACTORY, shadowOf(admin).getNextStartedActivity().getSerializableExtra(MenuType.class.getName()));
    }

    /** A server version above the app's asks for the update; declining closes the app. */
    @Test
    public void updateRequired() throws Exception {
        System.setProperty("ixmenex.server.version", "9.0");
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(intro.getString(R.string.msg_update), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // cancel
        idle();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    /** A server date other than the phone's refuses every menu change. */
    @Test
    public void dateCheckRefusesOtherDay() throws Exception {
        System.setProperty("ixmenex.server.date", "20000101");
        MenuActivity menu = menu(login(intro(), "shop", "1234"));
        ((ViewGroup) menu.getFragment().getView()).getChildAt(0).performClick();
        idle();
        assertTrue(menu.getFragment() instanceof MainMenuFragment);
        assertEquals("PDA 네트워크 시간 설정이 올바르지 않습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** An empty id gets the app's message, a wrong password the server's; neither logs in. */
    @Test
    public void refusedLogin() throws Exception {
        LoginActivity login = intro();
        assertNull(login(login, "", "1234"));
        assertEquals(login.getString(R.string.msg_login_input_id), ShadowToast.getTextOfLatestToast());
        assertNull(login(login, "shop", "0000"));
        assertEquals("아이디 또는 비밀번호가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());
    }
}
