package com.ixmenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluebird.sled.SledManager;
import com.google.android.material.slider.Slider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.server.Server;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.RFIDWithUHFUART;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * ./run: the server replacement on a free localhost port, then the app under
 * Robolectric from its launcher activity with fresh app data, driven by commands from a file or
 * standard input, one a line; the screen is printed after each command that changes it. It does
 * the host's part only: it starts and finishes the activities the app asks for, taps, types, sends
 * keys, puts tags and barcodes before the connected reader's stand-in, and shows what is on screen.
 * Not named *Test, so surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppShell {
    private static final String HELP = "commands: screen | tap TEXT|#id [@N] | type #id TEXT | pick #id [@N] TEXT (a slider: its value) | key NAME [down|up]"
            + " | rfid EPC... | barcode CODE | wait | shot FILE.png | sql DB SELECT... | server SELECT... | quit"
            + " | check TEXT (the check box of the row showing TEXT) | hold TEXT|#id (long press) | date yyyyMMdd (the open date picker)";
    /** The C72's trigger (its pull key): `key TRIGGER`, and what rfid and barcode hold on a C72. */
    private static final int TRIGGER = 293;

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private Application mApp;
    private Server mServer;
    /** --menu: the start menu given to the first MenuActivity, a constant of the app's Main. */
    private Serializable mMenu;
    private String mShown = "";
    private int mToasts;

    /** ./run [--menu NAME] [FILE] */
    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--menu")) System.setProperty("ixmenex.run.menu", args[++i]);
            else System.setProperty("ixmenex.run.file", args[i]);
        }
        Result r = new JUnitCore().run(AppShell.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Server and device id come before the app (created lazily here), which reads them at
        // start; the device has the sled service the Bluebird reader opens.
        mServer = new Server();
        mServer.start(0);
        System.setProperty(UsRetrofit.SERVER, mServer.url());
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "PDA0001");
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).setSystemService("sled", new SledManager());
        String menu = System.getProperty("ixmenex.run.menu");
        if (menu != null) mMenu = (Serializable) Enum.valueOf((Class) Class.forName("com.ixmenex.k2korea.app.menu.Main"), menu);
        start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        follow();
        print(true);
        String file = System.getProperty("ixmenex.run.file");
        BufferedReader in = file == null ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8);
        for (String line; !mStack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            String[] c = line.split("\\s+", 2);
            try {
                command(c[0], c.length > 1 ? c[1] : "");
                follow();
                print(c[0].equals("screen"));
            } catch (Throwable e) {
                System.out.println("error: " + e);
                e.printStackTrace();
            }
        }
        if (mStack.isEmpty()) System.out.println("(the app closed)");
        mServer.stop();
    }

    private void command(String cmd, String arg) throws Exception {
        String[] w = arg.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        switch (cmd) {
            case "screen":
                break;
            case "tap":
            case "check":
            case "hold": {
                View v = find(arg);
                if (v != null && cmd.equals("check")) v = compound(row(v));
                if (v == null || !v.isEnabled()) System.out.println(v == null ? "not shown: " + arg : "disabled: " + arg);
                else if (cmd.equals("hold")) hold(v);
                else click(v);
                break;
            }
            case "date": {
                DatePicker picker = (DatePicker) first(windows().get(0), DatePicker.class);
                if (picker == null) System.out.println("no date picker open");
                else picker.updateDate(Integer.parseInt(arg.substring(0, 4)), Integer.parseInt(arg.substring(4, 6)) - 1,
                        Integer.parseInt(arg.substring(6, 8)));
                break;
            }
            case "type": {
                View v = find(w[0]);
                EditText e = v == null ? null : editText(v);
                if (e == null) {
                    System.out.println("no text field: " + w[0]);
                    break;
                }
                e.requestFocus();
                e.setText(rest);
                int action = e.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                e.onEditorAction(action <= EditorInfo.IME_ACTION_NONE ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "pick":
                if (rest.matches("@\\d+ .*")) { // pick #id @N TEXT: the N-th view with that id
                    w[0] += " " + rest.substring(0, rest.indexOf(' '));
                    rest = rest.substring(rest.indexOf(' ') + 1);
                }
                pick(w[0], rest);
                break;
            case "key": {
                String name = w[0].toUpperCase();
                int code = name.equals("TRIGGER") ? TRIGGER : name.matches("\\d+") ? Integer.parseInt(name)
                        : KeyEvent.class.getField("KEYCODE_" + name).getInt(null);
                if (!rest.equals("up")) key(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                if (!rest.equals("down")) key(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            case "rfid":
            case "barcode":
                read(cmd.equals("rfid"), arg);
                break;
            case "wait":
                Thread.sleep(300);
                settle(10000);
                break;
            case "shot":
                shot(arg);
                break;
            case "sql":
                sql(w[0], rest);
                break;
            case "server": {
                List<JsonObject> rows = mServer.store().query(arg);
                List<String[]> out = new ArrayList<>();
                for (JsonObject row : rows) {
                    List<String> values = new ArrayList<>();
                    for (JsonElement e : row.asMap().values()) values.add(e.isJsonNull() ? "null" : e.getAsString());
                    out.add(values.toArray(new String[0]));
                }
                table(rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]), out);
                break;
            }
            default:
                System.out.println(HELP);
                break;
        }
    }

    /**
     * The connected reader reads these tags or this barcode: it is put in that mode if it is not,
     * the codes go before its stand-in, and its trigger is held a moment.
     */
    private void read(boolean rfid, String codes) throws Exception {
        AbstScanner scanner = ScannerHelper.getScanner();
        if (scanner == null || !ScannerHelper.IsConnected()) {
            System.out.println("no reader connected");
            return;
        }
        MODE mode = rfid ? MODE.RFID : MODE.BARCODE;
        if (ScannerHelper.getMode() != mode && ScannerHelper.getMode() != MODE.BOTH) {
            ScannerHelper.SetMode(mode);
            settle(3000);
        }
        String[] tags = codes.split("\\s+");
        boolean sled = scanner.getClass().getSimpleName().equals("Bluebird");
        if (sled && rfid) SledManager.queueTags(tags);
        else if (sled) SledManager.queueBarcode(codes);
        else if (rfid) RFIDWithUHFUART.read(tags);
        else BarcodeDecoder.scan(codes);
        if (sled) SledManager.trigger(true);
        else key(new KeyEvent(KeyEvent.ACTION_DOWN, TRIGGER));
        Thread.sleep(100 + 30L * tags.length);
        settle(1000);
        if (sled) SledManager.trigger(false);
        else key(new KeyEvent(KeyEvent.ACTION_UP, TRIGGER));
    }

    // ---- the host: activities

    private Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null) below.pause();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        mStack.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null) below.stop();
    }

    /** Lets the app run until idle, starting the activities it asked for and closing the finished ones. */
    private void follow() throws Exception {
        for (boolean more = true; more; ) {
            settle(3000);
            more = false;
            Intent next = shadowOf(mApp).getNextStartedActivity();
            if (next != null) {
                more = true;
                if (next.getComponent() == null) {
                    System.out.println("(intent to another app: " + next.getAction() + " " + next.getDataString() + ")");
                    continue;
                }
                if (mMenu != null && next.getComponent().getClassName().endsWith(".MenuActivity")) {
                    next.putExtra(MenuType.class.getName(), mMenu);
                    mMenu = null;
                }
                start(next);
            }
            for (int i = mStack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = mStack.get(i);
                if (!c.get().isFinishing()) continue;
                boolean wasTop = i == mStack.size() - 1;
                mStack.remove(i);
                if (wasTop) {
                    c.pause();
                    if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).restart().resume();
                    c.stop();
                }
                c.destroy();
                more = true;
            }
        }
    }

    /**
     * Runs the app's background work (UsAsync) and its main looper until idle, letting up to this
     * much time pass on the app's clock for what it scheduled later (delays, animations). Each
     * round draws the windows, as the display does each frame: what moves from drawing (a drawer
     * sliding open, scrolling) goes on.
     */
    private void settle(long millis) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        while (true) {
            do {
                main.idle();
                Thread.sleep(5);
            } while (UsAsync.isRunning());
            if (!mStack.isEmpty()) {
                for (View w : windows()) {
                    if (w.getWidth() > 0) w.draw(new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            main.idle();
            if (UsAsync.isRunning()) continue; // a result that started more work
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) return;
            main.idleFor(Duration.ofMillis(Math.max(0, next - SystemClock.uptimeMillis())));
        }
    }

    /** The open dialogs of the shown activity, the front one first. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == top()) shown.add(0, d);
        }
        return shown;
    }

    /** The windows a user sees, the front one first: open dialogs, then the activity. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
        if (!mStack.isEmpty()) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private void key(KeyEvent event) {
        List<Dialog> dialogs = dialogs();
        if (dialogs.isEmpty()) top().dispatchKeyEvent(event);
        else dialogs.get(0).dispatchKeyEvent(event);
    }

    // ---- finding and using views

    /** The first shown view with this text or #id in the front window (an open dialog takes all input). */
    private View find(String target) {
        int[] nth = {1};
        if (target.matches(".* @\\d+")) {
            nth[0] = Integer.parseInt(target.substring(target.lastIndexOf('@') + 1));
            target = target.substring(0, target.lastIndexOf(" @"));
        }
        return find(windows().get(0), target, nth);
    }

    private static View find(View v, String target) {
        return find(v, target, new int[]{1});
    }

    /** The nth[0]-th shown view with this text or #id, in drawing order. */
    private static View find(View v, String target, int[] nth) {
        if (!v.isShown()) return null;
        if ((target.startsWith("#") ? target.substring(1).equals(id(v))
                : v instanceof TextView && target.equals(((TextView) v).getText().toString().trim())) && --nth[0] == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), target, nth);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first shown view of this class in v, or null. */
    private static View first(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row holding v (or v itself when it is in no list). */
    private static View row(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView || c.getParent() instanceof RecyclerView) return c;
        }
        return v;
    }

    /** The check box in this view (a list row's check column), or the view. */
    private static View compound(View v) {
        View box = first(v, CompoundButton.class);
        return box == null ? v : box;
    }

    /** A long press on the view, or on the nearest one around it that takes long presses. */
    private static void hold(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isLongClickable()) {
                c.performLongClick();
                return;
            }
            if (c.getParent() instanceof AdapterView && ((AdapterView<?>) c.getParent()).getOnItemLongClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.getOnItemLongClickListener().onItemLongClick(list, c, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        System.out.println("nothing takes a long press there");
    }

    /** Clicks the view, or the nearest one around it that takes clicks (a list row is its list's item click). */
    private static void click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c instanceof UsSpinner) { // opens from its shown text
                clickable(c).performClick();
                return;
            }
            if (c instanceof AbstView && !c.hasOnClickListeners()) { // a field's action is its side button
                ((AbstView) c).performButtonClick();
                return;
            }
            if (c.hasOnClickListeners() || c instanceof CompoundButton || c instanceof Spinner) {
                c.performClick();
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    /** The first view in v that takes clicks. */
    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Chooses an item: in a spinner or list by its adapter; in a view that opens a list to choose
     * from (UsSpinner), as a user does: open it, tap the row, then the list's OK.
     */
    private void pick(String id, String text) throws Exception {
        View v = find(id);
        if (v == null || !v.isEnabled()) {
            System.out.println(v == null ? "not shown: " + id : "disabled: " + id);
            return;
        }
        if (v instanceof Slider) { // moved to that value, as a drag does
            ((Slider) v).setValue(Float.parseFloat(text));
            return;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (text.equals(String.valueOf(adapter.getItem(i))) || texts(row).contains(text)) {
                    if (list instanceof AbsSpinner) list.setSelection(i);
                    else list.performItemClick(row, i, adapter.getItemId(i));
                    return;
                }
            }
            System.out.println("no item " + text + " in " + id);
            return;
        }
        click(v);
        follow();
        View row = find(text);
        if (row == null) {
            System.out.println("no item " + text + " in " + id);
            return;
        }
        Dialog list = dialogs().isEmpty() ? null : dialogs().get(0);
        click(row);
        follow();
        if (list != null && list.isShowing()) {
            View ok = find(list.getWindow().getDecorView(), mApp.getString(R.string.common_ok));
            if (ok != null) click(ok);
        }
    }

    // ---- showing

    /** Prints the screen when it changed since last printed (or always). */
    private void print(boolean always) {
        if (mStack.isEmpty()) return;
        StringBuilder s = new StringBuilder();
        Activity a = top();
        s.append("== ").append(a.getClass().getSimpleName());
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().isShown()) s.append(" / ").append(f.getClass().getSimpleName());
        }
        s.append('\n');
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (i < windows.size() - 1) s.append("== dialog\n");
            walk(windows.get(i), s);
        }
        String toast = null;
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            toast = "toast: " + ShadowToast.getTextOfLatestToast();
        }
        if (always || toast != null || !s.toString().equals(mShown)) {
            System.out.print(s);
            if (toast != null) System.out.println(toast);
        }
        mShown = s.toString();
    }

    /** Each shown text with its view id, image buttons by id, and list rows on a line each. */
    private static void walk(View v, StringBuilder s) {
        if (!v.isShown()) return;
        if (v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView) {
            int position = v.getParent() instanceof AdapterView ? ((AdapterView<?>) v.getParent()).getPositionForView(v)
                    : ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
            s.append("  row ").append(position).append(": ").append(String.join(" | ", texts(v))).append('\n');
            return;
        }
        String id = id(v);
        if (v instanceof TextView && (id != null || ((TextView) v).length() > 0)) {
            s.append("  ").append(id == null ? "" : "#" + id + " ").append('"').append(((TextView) v).getText()).append('"');
            if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
            if (!v.isEnabled()) s.append(" (disabled)");
            s.append('\n');
        } else if (v instanceof ProgressBar) {
            s.append("  (progress)\n");
        } else if (v instanceof Slider) {
            Slider slider = (Slider) v;
            s.append("  #").append(id).append(String.format(" [slider %d: %d..%d]\n", (int) slider.getValue(), (int) slider.getValueFrom(), (int) slider.getValueTo()));
        } else if (id != null && v.hasOnClickListeners()) {
            s.append("  #").append(id).append(" [").append(v.getClass().getSimpleName()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), s);
        }
    }

    private static List<String> texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return Collections.emptyList();
        List<String> texts = new ArrayList<>();
        if (v instanceof CompoundButton && ((TextView) v).length() == 0) texts.add(((CompoundButton) v).isChecked() ? "[x]" : "[ ]");
        if (v instanceof TextView && ((TextView) v).length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }

    /** The view's id name (android: for the platform's), or null. */
    private static String id(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            String pkg = v.getResources().getResourcePackageName(v.getId());
            return (pkg.equals("android") ? "android:" : "") + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void shot(String file) throws Exception {
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("shot needs Robolectric's NATIVE graphics, which this machine lacks");
            return;
        }
        View root = windows().get(0);
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    private void sql(String db, String sql) {
        File f = mApp.getDatabasePath(db);
        if (!f.exists()) {
            System.out.println("no " + db + " yet");
            return;
        }
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery(sql, null)) {
            List<String[]> rows = new ArrayList<>();
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = c.getType(i) == Cursor.FIELD_TYPE_BLOB ? "(blob)" : c.getString(i);
                rows.add(row);
            }
            table(c.getColumnNames(), rows);
        }
    }

    private static void table(String[] columns, List<String[]> rows) {
        if (columns.length > 0) System.out.println(String.join(" | ", columns));
        for (String[] row : rows) System.out.println(String.join(" | ", row));
        System.out.println("(" + rows.size() + " rows)");
    }
}
