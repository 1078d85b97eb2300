package com.ixmenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.AdminMenuActivity;
import com.ixmenex.common.app.IntroActivity;
import com.ixmenex.common.app.LoginActivity;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.DefSub;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The form tests' way through the app: the intro, the login of a seeded user and the menu the
 * login opens (or another main menu, as ./run --menu does, or an admin menu), the drawer's pick of
 * a form, the reader, the data-transfer popup, and what is on screen.
 */
public class Forms {

    /** Runs the main looper and the background work until both are idle (a result may start more work). */
    public static void idle() throws InterruptedException {
        do {
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            } while (UsAsync.isRunning());
            shadowOf(Looper.getMainLooper()).idle();
        } while (UsAsync.isRunning());
    }

    /** Logs in as user and opens the menu: main, or the login's own when null. */
    public static MenuActivity login(String user, MenuType main) throws Exception {
        Intent next = loginScreen(user);
        if (main != null) next.putExtra(MenuType.class.getName(), main);
        return menu(next);
    }

    /** Logs the admin in and takes a button of the admin menu (0 FACTORY, 1 WMS, 2 SHOP). */
    public static MenuActivity admin(int button) throws Exception {
        AdminMenuActivity admin = Robolectric.buildActivity(AdminMenuActivity.class, loginScreen("admin")).setup().get();
        ((ViewGroup) admin.findViewById(R.id.admin_menu_container)).getChildAt(button).performClick();
        return menu(shadowOf(admin).getNextStartedActivity());
    }

    /** The admin's WMS menu with master.db downloaded (tags decode). */
    public static MenuActivity wms() throws Exception {
        MenuActivity menu = admin(1);
        ProjectManager.dbHelper().findDbByDbName("master.db").downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
        RfidCodeUtils.initialize();
        return menu;
    }

    /** The intro, then the login of user (password 1234): what the login starts next. */
    private static Intent loginScreen(String user) throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        return login(Robolectric.buildActivity(LoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get(), user, "1234");
    }

    /** Logs in on the login screen: what the login starts next, or null. */
    public static Intent login(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_login_id)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        return shadowOf(login).getNextStartedActivity();
    }

    public static MenuActivity menu(Intent intent) throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        idle();
        return menu;
    }

    /** Opens the form of a menu entry as the drawer does. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(MenuActivity menu, BaseSub sub) throws Exception {
        menu.onNavigationDrawerItemSelected(sub);
        idle();
        return (T) menu.getFragment();
    }

    /** The shop's download (master.db, info.db), then the form of sub. */
    public static <T extends Fragment> T downloadAndOpen(MenuActivity menu, BaseSub sub) throws Exception {
        open(menu, DefSub.CMN_DOWNLOAD).getView().findViewById(R.id.tvDownloadBtn).performClick();
        idle();
        return open(menu, sub);
    }

    /** The reader reads these tags in the form. */
    public static void read(AbstSubMenuFragment form, String... tags) throws Exception {
        for (String tag : tags) form.onScannerRfidcode(tag);
        idle();
    }

    /** The scanner reads these barcodes in the form, one after another. */
    public static void scan(AbstSubMenuFragment form, String... barcodes) throws Exception {
        for (String barcode : barcodes) {
            form.onScannerBarcode(barcode);
            idle();
        }
    }

    /** The data-transfer popup's list of today's work of a form, unsent or sent. */
    public static UsListView transList(MenuActivity menu, LocalWork work, boolean isTrans) throws Exception {
        UsListView list = new UsListView(menu);
        list.setAdapter(adapter -> work.onTransPopupListAdapterInitialize(menu, adapter));
        String today = DefCommon.getTodayDate("yyyyMMdd");
        work.onTransPopupRequestReDraw(menu, list, today, today, isTrans);
        return list;
    }

    public static void click(Fragment form, int id) throws Exception {
        form.getView().findViewById(id).performClick();
        idle();
    }

    /** A bottom button (submenu_btnN); a confirmation it asks is answered OK. */
    public static void button(Fragment form, int id) throws Exception {
        click(form, id);
        if (dialog() != null && dialog().isShowing()) ok();
    }

    /** Types into an input row and sends Enter. */
    public static void type(Fragment form, int id, String text) throws Exception {
        EditText edit = edit(form.getView().findViewById(id));
        edit.setText(text);
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
    }

    public static String text(Fragment form, int id) {
        View v = form.getView().findViewById(id);
        return v instanceof AbstView ? edit(v).getText().toString() : ((TextView) v).getText().toString();
    }

    private static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** The rows' texts in one column. */
    public static List<String> column(UsListView list, DefHeader header) {
        List<String> texts = new ArrayList<>();
        for (Row row : list.rows()) texts.add(row.cell(header).getText());
        return texts;
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The latest dialog's OK (the builder's negative button, as AbstDialog has it). */
    public static void ok() throws InterruptedException {
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    public static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** The views of a class in the latest dialog, in layout order. */
    public static <T extends View> List<T> dialogViews(Class<T> cls) {
        return all(dialog().getWindow().getDecorView(), cls);
    }

    /** In a list dialog, the row whose column holds text is picked and OK pressed. */
    public static void pick(DefHeader column, String text) throws Exception {
        UsListView list = dialogViews(UsListView.class).get(0);
        list.setSelectedRow(list.row(column, text));
        ok();
    }

    /** The views of a class in a dialog's or form's views, in layout order. */
    public static <T extends View> List<T> all(View v, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(v)) found.add(cls.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(all(((ViewGroup) v).getChildAt(i), cls));
        return found;
    }

    /** Checks the rows whose column holds one of the texts, as their check boxes do. */
    public static void check(UsListView list, DefHeader header, String... texts) {
        for (Row row : list.rows()) {
            if (java.util.Arrays.asList(texts).contains(row.cell(header).getText())) row.cell(DefHeader.Check).setText("T");
        }
    }

    public static String dbPath(String db) {
        return ProjectManager.dbHelper().findDbByDbName(db).getPath();
    }
}
