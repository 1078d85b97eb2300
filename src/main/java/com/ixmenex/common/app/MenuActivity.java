/*
 * Hosts a menu-driven screen made of a top bar, a navigation drawer and a content area, and
 * replaceFragment swaps the selected menu's fragment into that content area. Touches, fragment
 * changes and unlock events stamp DefSetting.APP_LAST_ACTION. Two repeating timers read that
 * stamp: one locks the device through device admin after 10 idle minutes, and the other offers an
 * auto-logout after 6 idle hours. While the activity is started, a broadcast receiver takes
 * scanner connect, disconnect, battery and unlock events, updating the battery text and
 * reconnecting the scanner after unlock. Static fields hold the current menu type, the last main
 * menu and the back-press time. The activity is also an UpdateAlertable, so showUpdateAlert
 * compares its form version, and each form's, with a version table and shows release notes.
 */
package com.ixmenex.common.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.ActionableSub;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.UpdateAlertable;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.LocalWorkSQLiteHelper;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.webservice.UsRetrofit;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * 타이틀과 네비게이션 뷰가 포함된 베이스 메뉴 액티비티
 * NavigationView
 */
public class MenuActivity extends AbstActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnClickListener, UpdateAlertable {
    private static final String TAG = MenuActivity.class.getSimpleName();

    /**
     * Holds the disposables registered through addObserverDisposable, and onDestroy disposes them
     * together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation
     * drawer. 네비게이션 뷰
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Menu type passed in the launching intent. It is the home menu that replaceInitFragment
     * returns to, and home and back compare it by reference with mCurrentMenuType to decide
     * whether the user is already home.
     */
    MenuType mInitMenuType;

    /**
     * Static so that fragments can read it through getCurrentMenuType without an activity
     * reference; only onMenuTypeChanged writes it.
     */
    private static MenuType mCurrentMenuType;
    /**
     * Written only when the new menu type is an AbstMain, so it keeps pointing at the last main
     * menu while sub-menus are shown.
     */
    private static AbstMain mLastMainMenu;
    /**
     * Fragment currently placed in the content area. It stays unchanged when an ActionableSub is
     * chosen, because that path runs an action instead of creating a fragment.
     */
    private Fragment mFragment;

    /**
     * Listener taken from the previous fragment. replaceFragment notifies it about the incoming
     * menu first and only then replaces it with the new fragment's listener.
     */
    private OnReplaceFragmentListener mReplaceFragmentListener;

    /**
     * Non-null only while the current fragment implements OnFoldingListener; the two fold toggles
     * forward their checked state to it.
     */
    private OnFoldingListener mOnFoldingListener;

    ToggleButton mTbFoldMst;
    ToggleButton mTbFoldDet;
    /**
     * Checked state means RFID and unchecked means barcode, both when displayed and when toggled.
     */
    ToggleButton mTbScannerMode;
    TextView mPbBettery;

    private TextView topMode;
    private TextView topVersion;
    private TextView topTitle;
    private ImageView topLeftMenu;
    private ImageView topHome;

    private TextView tvBrand, tvCustomer;

    public static final int REQUEST_CODE_FILE_SELECT = 1;

    /**
     * Window in milliseconds within which a second back press counts, used by twoCountExit.
     */
    private static final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Static along with backPressedTime, so the two-press state is shared by every caller of
     * twoCountExit.
     */
    private static Toast mBackPressedToast;
    private static long backPressedTime = 0;

    Context context = this;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Timer mActionTimer;
    private TimerTask mActionTimerTask;
    private KeyguardManager keyguardManager;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * True while the device-admin request is open or has been granted, so the idle timer does not
     * launch the request again each minute.
     */
    private boolean isShowing = false;
    /**
     * Set when the idle timer locks the screen and cleared on unlock. While it is set,
     * whenScreenLockScannerDisconn returns at once.
     */
    private boolean isScreenLockState = false;

    private DevicePolicyManager mDPM;

    /**
     * Records an action and, only while the keyguard restricts input, creates a dim wake lock that
     * also wakes the screen. It holds the lock with a 1000 ms timeout and releases it straight
     * away; ON_AFTER_RELEASE lets the screen stay on briefly after the release.
     */
    public void wakeLock() {
        DefSetting.APP_LAST_ACTION = System.currentTimeMillis();

        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }

        if (mPowerManager == null) {
            mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        }

        // The lock is created, used and set back to null inside this one call, so each locked call
        // builds a new one.
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WAKELOCK");
            mWakeLock.acquire(1000);
            mWakeLock.release();

            mWakeLock = null;
        }
    }

    /**
     * 버전별 업데이트 메시지 리소스
     *
     * @param currentUpdatedVersion current updated version
     */
    @Override
    public int[] getUpgradeFormMsgs(int currentUpdatedVersion) {
        // Returns the release-note strings for one version step: steps 0 to 2 share the same two
        // strings, step 3 has one, and any other step gives null. showUpdateAlert asks for steps
        // from the stored version plus one up to 3, so a stored 1 asks for steps 2 and 3.
        int[] formMsgResources;
        switch (currentUpdatedVersion) {
            case 0:
            case 1:
            case 2:
                formMsgResources = new int[]{R.string.updateMsg_menuactivity_v2_1, R.string.updateMsg_menuactivity_v2_2};
				break;

			case 3:
				formMsgResources = new int[]{R.string.updateMsg_menuactivity_v2_3};
				break;

			default:
				return null;
        }
        return formMsgResources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On devices whose model starts with one of the listed prefixes, the window also asks to
        // dismiss a non-secure keyguard.
        if (StringUtils.startsWithAny(Build.MODEL, "EF4", "EF5")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // Null if the intent has no such extra. onMenuTypeChanged runs before the layout is set,
        // so the static menu state is ready before any fragment exists.
        mInitMenuType = (MenuType)getIntent().getSerializableExtra(MenuType.class.getName());
        onMenuTypeChanged(mInitMenuType);

        setContentView(R.layout.activity_menu_base);

        // The drawer is set up with the init menu only when that menu is an AbstMain; otherwise it
        // receives null.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(mInitMenuType instanceof AbstMain? (AbstMain) mInitMenuType : null,
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        topTitle = (TextView) findViewById(R.id.top_title);
        topMode = (TextView) findViewById(R.id.top_mode);
        topVersion = (TextView) findViewById(R.id.top_version);
        topLeftMenu = (ImageView) findViewById(R.id.ivTopLeftMenu);
        topHome = (ImageView) findViewById(R.id.ivTopHome);

        mTbFoldMst = (ToggleButton)findViewById(R.id.top_btn_fold_mst);
        mTbFoldMst.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mOnFoldingListener != null)
                mOnFoldingListener.onFoldingMst(isChecked);
        });

        mTbFoldDet = (ToggleButton)findViewById(R.id.top_btn_fold_det);
        mTbFoldDet.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mOnFoldingListener != null)
                mOnFoldingListener.onFoldingDet(isChecked);
        });

        mTbScannerMode = (ToggleButton)findViewById(R.id.top_btn_scanner_mode);
        // Changes the scanner mode only when a scanner is connected and its mode differs from the
        // toggle. A setChecked call that already matches the current mode therefore sends nothing.
        mTbScannerMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (ScannerHelper.IsConnected()) {
                MODE mode = ScannerHelper.getMode();
                if (isChecked && mode == MODE.BARCODE) {
                    ScannerHelper.SetMode(MODE.RFID);
                } else if (!isChecked && mode == MODE.RFID) {
                    ScannerHelper.SetMode(MODE.BARCODE);
                }
            }

        });

        mPbBettery = (TextView)findViewById(R.id.top_pb_battery);
        // Tapping the battery text asks the scanner for its battery level; the answer comes back
        // as a battery-changed broadcast.
        mPbBettery.setOnClickListener(v -> ScannerHelper.requestBatteryState());

        topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_kor_size_l));

        tvBrand = (TextView) findViewById(R.id.top_brand_title);
        tvCustomer = (TextView) findViewById(R.id.top_store_title);

        updateTopbar();

        topLeftMenu.setOnClickListener(this);
        topHome.setOnClickListener(this);
        // Tapping the title opens the manual barcode/RFID input dialog.
        topTitle.setOnClickListener(this::showScannerInput);

        // The stored reader mode is reset to RFID on every creation, before the helper is
        // initialised. The scanner then reconnects after 2 seconds, both timers start, and the
        // init menu's fragment is shown last.
        DefPref.LAST_READER_MODE.set(MODE.RFID.name());
        ScannerHelper.initHelper(this);
        reConnectScanner(2000);
        startTimer();
        startActionGestureTimer();

	    replaceInitFragment();
    }

    /**
     * 바코드 스캐너 적용 인풋
     */
    private void showScannerInput(View view) {
        // Works only when the current fragment accepts scanner input. It builds a dialog with a
        // barcode/RFID choice, with barcode preselected, and an all-caps text field, then passes
        // the text to the fragment callback for the chosen kind.
        if (!(this.mFragment instanceof OnScannerListener))
            return;

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        final UsRadioGroup radioGroup = new UsRadioGroup(this);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        radioGroup.setPreDefine(UsRadioGroup.PreDefine.WORK);
        radioGroup.check(R.id.rb_work_barcode);

        root.addView(radioGroup);

        final UsEditText usEditText = new UsEditText(this);
        usEditText.setAllCaps(true);
        root.addView(usEditText);

        UsDlgSimple.build(this, new AbstListenDialog.OnListenDialogListener() {
            @Override
            public void onPositiveBtnClick() {
                // Empty input is ignored, so the fragment never receives an empty code.
                if (usEditText.isEmpty())
                    return;

                if (radioGroup.getCheckedId() == R.id.rb_work_barcode) {
                    ((OnScannerListener) mFragment).onScannerBarcode(usEditText.getText());
                } else {
                    ((OnScannerListener) mFragment).onScannerRfidcode(usEditText.getText());
                }
            }
        }).setView(root).setNegativeButton().show();
    }

    /**
     * Shows a non-cancelable spinner on a transparent background, then after delayMillis asks
     * ScannerHelper to reconnect the last scanner and closes the spinner. The no-argument Handler
     * binds to the calling thread's looper, so the caller must be on a looper thread such as the
     * main thread.
     */
    public void reConnectScanner(int delayMillis) {
        final AlertDialog pb = new AlertDialog.Builder(this).setView(new ProgressBar(this)).setCancelable(false).create();
        pb.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pb.show();

        new Handler().postDelayed(() -> {
            ScannerHelper.requestConnectLastScanner();
            pb.dismiss();
        }, delayMillis);
    }

    /**
     * Makes the battery view visible and sets its left drawable; resId 0 leaves no drawable.
     */
    public void setBatteryResource(int resId) {
        if (mPbBettery.getVisibility() != View.VISIBLE)
            mPbBettery.setVisibility(View.VISIBLE);

        mPbBettery.setCompoundDrawables(null, null, null, null);
        mPbBettery.setCompoundDrawablesWithIntrinsicBounds(resId == 0 ? null : ContextCompat.getDrawable(this, resId), null, null, null);
    }

    public void hideScannerMode() {
        if (mTbScannerMode.getVisibility() == View.VISIBLE)
            mTbScannerMode.setVisibility(View.GONE);
    }

    /**
     * 액티비티 종료 시 함께 해제될 disposable 등록
     *
     * @param disposable disposable
     */
    public void addObserverDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    /**
     * Returns whether the disposable was in the container. CompositeDisposable.remove also
     * disposes a disposable that it removes.
     */
    public boolean removeObserverDisposable(Disposable disposable) {
        return mCompositeDisposable.remove(disposable);
    }

    /**
     * 업데이트 내용 알림
     *
     * @param isForceUpdate 저장된 버전과 관계없이 전체 표시 여부
     */
    public void showUpdateAlert(final boolean isForceUpdate) {
        // Runs only when the init menu is a main menu and a project database helper exists. The
        // "data.db" helper found next must also be a LocalWorkSQLiteHelper.
        if (!(mInitMenuType instanceof AbstMain) || ProjectManager.dbHelper() == null) {
            return;
        }

        final UsSQLiteHelper dbHelper = ProjectManager.dbHelper().findDbByDbName("data.db");

        if (dbHelper == null || !(dbHelper instanceof LocalWorkSQLiteHelper)) {
            return;
        }

        // In the background, this collects the activity plus each distinct FormSub fragment class
        // that implements UpdateAlertable. Unless forced, it reads their stored versions and
        // returns a map from each form to a pair of its stored version and its title resource.
        UsAsync.execute(this, new UsAsync.OnExecuteCallback<Map<UpdateAlertable, Pair<Integer, Integer>>>() {
            @Override
            public Map<UpdateAlertable, Pair<Integer, Integer>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                try {
                    Map<UpdateAlertable, Pair<Integer, Integer>> map = null;

                    AbstMain mainMenu = (AbstMain) mInitMenuType;

                    UsList<Pair<UpdateAlertable, Integer>> updateAlertables = new UsList<>();
                    map = new HashMap<>();

                    // The activity itself is listed first, with its own title, so the list is
                    // never empty when the IN clause is built.
                    updateAlertables.add(new Pair<UpdateAlertable, Integer>((UpdateAlertable) MenuActivity.this.context, R.string.menuactivity_title_res));

                    UsList<BaseSub> subMenus = new UsList<>();

                    for (AbstSubGroup group : mainMenu.getGroups()) {
                        subMenus.addAll(group.getSubs());
                    }
                    subMenus.addAll(mainMenu.getQuickMenus());

                    for (BaseSub baseSub : subMenus) {
                        if (baseSub instanceof FormSub) {
                            Class<?> clz = ((FormSub) baseSub).getFragmentClass();
                            // Each form's fragment class is instantiated only to read its versions
                            // and messages. An exception here, or anywhere in this block, is
                            // printed and makes the result null, so no dialog appears.
                            Object fragment = clz.newInstance();

                            // Forms are deduplicated by class name, so a form listed in several
                            // groups or among the quick menus appears once.
                            if (UpdateAlertable.class.isAssignableFrom(clz) &&
                                    !updateAlertables.contains(input -> StringUtils.equals(input.first.getClass().getName(), fragment.getClass().getName()))) {
                                updateAlertables.add(new Pair<UpdateAlertable, Integer>((UpdateAlertable) fragment, baseSub.getTitleRes()));
                            }
                        }
                    }

                    if (updateAlertables.size() > 0) {

                        // Forced mode lists every form from version 0, so every step's notes are
                        // shown, and the table is neither read nor written.
                        if (isForceUpdate) {
                            for (Pair<UpdateAlertable, Integer> updateAlertable : updateAlertables) {
                                map.put(updateAlertable.first, new Pair<Integer, Integer>(0, updateAlertable.second));
                            }
                        } else {
                            // Builds a quoted, comma-separated class-name list, and substring
                            // drops the trailing comma. Two forms give 'a.B','c.D'.
                            StringBuilder sb = new StringBuilder();
                            for (Pair<UpdateAlertable, Integer> updateAlertable : updateAlertables) {
                                sb.append("'").append(updateAlertable.first.getClass().getName()).append("',");
                            }

                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            //read old version
                            final Cursor cursor = db.rawQuery("SELECT CD_FORM, CD_VERSION FROM UPDATE_ALERTABLE_VERSION WHERE CD_FORM IN (" + sb.toString().substring(0, sb.length() - 1) + ")", null);

                            try {
                                // A stored row older than the form's current version produces an
                                // entry. For example, a stored 2 against a current 3 gives (2,
                                // title), and the dialog shows only the step 3 notes. Each matched
                                // form is then removed, so only forms with no row are left.
                                while (cursor.moveToNext()) {
                                    String cdForm = cursor.getString(cursor.getColumnIndex("CD_FORM"));
                                    int cdVersion = cursor.getInt(cursor.getColumnIndex("CD_VERSION"));

                                    Pair<UpdateAlertable, Integer> formPair = updateAlertables.find(input -> input.first.getClass().getName().equals(cdForm));

                                    if (cdVersion < formPair.first.getFormVersion()) {
                                        map.put(formPair.first, new Pair<Integer, Integer>(cdVersion, formPair.second));
                                    }
                                    updateAlertables.remove(formPair);
                                }
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }

                            //insert new version
                            for (Pair<UpdateAlertable, Integer> pair : updateAlertables) {
                                ContentValues cv = new ContentValues();
                                cv.put("CD_FORM", pair.first.getClass().getName());
                                cv.put("CD_VERSION", pair.first.getFormVersion());

                                db.insert("UPDATE_ALERTABLE_VERSION", null, cv);
                            }
                        }
                    }

                    return map;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map<UpdateAlertable, Pair<Integer, Integer>> map) {
                // A null map (after an error) and an empty map both mean nothing to show.
                if (map != null && map.size() != 0) {
                    //display alert dialog
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    ScrollView scrollView = new ScrollView(context);
                    LinearLayout container = new LinearLayout(context);
                    container.setOrientation(LinearLayout.VERTICAL);
                    scrollView.addView(container);

                    linearLayout.addView(scrollView);

                    final CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(R.string.msg_dont_show_until_next_update);
                    // The checkbox is hidden in forced mode, so confirming a forced dialog never
                    // writes versions.
                    checkBox.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);

                    linearLayout.addView(checkBox);

                    // Each form gets a heading with its title, followed by one text block per
                    // version step from its stored version up to its current one.
                    for (Map.Entry<UpdateAlertable, Pair<Integer, Integer>> entry : map.entrySet()) {
                        TextView formTitle = new TextView(context);
                        formTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_kor_size_def));
                        formTitle.setPadding(context.getResources().getDimensionPixelSize(R.dimen.small_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.small_padding), 0);
                        formTitle.setText(context.getString(entry.getValue().second));
                        container.addView(formTitle);

                        // Each step i shows the notes for version i+1. A stored 0 and a current 3
                        // give three blocks, labelled V1, V2 and V3.
                        for (int i = entry.getValue().first; i < entry.getKey().getFormVersion(); i++) {
                            TextView textView = new TextView(context);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_kor_size_s));
                            textView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.medium_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.medium_padding), 0);

                            StringBuilder sb = new StringBuilder();
                            for (int msgRes : entry.getKey().getUpgradeFormMsgs(i + 1)) {
                                sb.append(" -V ").append((i + 1)).append(" : ").append(context.getString(msgRes)).append("\n");
                            }

                            textView.setText(sb.toString());
                            container.addView(textView);
                        }
                    }

                    UsDlgSimple.build(MenuActivity.this, new AbstListenDialog.OnListenDialogListener() {
                        @Override
                        public void onPositiveBtnClick() {
                            // Only when "don't show until next update" is checked are the stored
                            // versions raised to the current ones; otherwise the same notes come
                            // back on the next non-forced call.
                            if (!checkBox.isChecked())
                                return;

                            UsAsync.execute(MenuActivity.this, new UsAsync.OnExecuteCallback() {
                                @Override
                                public Object doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                                    try {
                                        // All version updates run in one transaction, so either
                                        // all of them are saved or none are.
                                        db.beginTransaction();
                                        for (Map.Entry<UpdateAlertable, Pair<Integer, Integer>> entry : map.entrySet()) {
                                            ContentValues cv = new ContentValues();
                                            cv.put("CD_VERSION", entry.getKey().getFormVersion());
                                            db.update("UPDATE_ALERTABLE_VERSION", cv, "CD_FORM = ?", new String[]{entry.getKey().getClass().getName()});
                                        }
                                        db.setTransactionSuccessful();
                                    } finally {
                                        db.endTransaction();
                                    }

                                    return null;
                                }
                            });
                        }
                    }).setTitle(R.string.dlg_title_notice_update).setView(linearLayout).show();
                }

            }
        });
    }

    /**
     * 네비게이션 탑 상단 업데이트
     */
    private void updateTopbar() {
        // Brand and customer are hidden when the assignment list is null or has exactly one entry.
        // The brand line falls back to the department name when the brand is empty.
        if (DefSetting.ASSIGNED_CUSTOMER_DEPARTS == null || DefSetting.ASSIGNED_CUSTOMER_DEPARTS.size() == 1) {
            tvBrand.setVisibility(View.GONE);
            tvCustomer.setVisibility(View.GONE);
        } else {
            tvBrand.setText(StringUtils.isEmpty(DefSetting.DS_BRAND) ? DefSetting.DS_DEPART : DefSetting.DS_BRAND);
            tvCustomer.setText(DefSetting.DS_USER);
        }

        topMode.setText("");
        topVersion.setText("v" + DefSetting.DS_VERSION);
    }

    /**
     * Activity level MenuType이 변경되었을 때 최신 MenuType을 static으로 반환할 수 있으며,
     * 하위 Fragment에서 MenuType별 분기 작업시 용이하게 사용가능함
     *
     */
    public static void onMenuTypeChanged(MenuType menuType) {
        // Static so that any caller can publish the active menu type; an AbstMain also becomes the
        // last main menu.
        mCurrentMenuType = menuType;

        if (menuType instanceof AbstMain) {
            mLastMainMenu = (AbstMain) menuType;
        }
    }

    /**
     * 현재 선택된 리더기 모드 토글버튼 표시
     */
    public void displayScannerMode(MODE mode) {
        // Reveals the mode toggle and checks it for RFID. Because the mode then already matches,
        // the toggle's listener sends no mode change back to the scanner.
        if (mTbScannerMode.getVisibility() == View.GONE) {
            mTbScannerMode.setVisibility(View.VISIBLE);
        }

        mTbScannerMode.setChecked((mode == MODE.RFID)? true : false);
    }

    public MenuType getInitMenuType() {
        return mInitMenuType;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public void onNavigationDrawerItemSelected(final BaseSub item) {
        // Reading resources are reset before the menu change is confirmed, whether or not the
        // change goes ahead.
        if (ProjectManager.onProjectListener() != null) {
            ProjectManager.onProjectListener().initReadingResource(this);
        }

        confirmReplace(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When the activity is restored from saved state, every company code except one forces a
        // logout.
        if (!StringUtils.equals(DefSetting.CD_COMPANY, "ELAND")) {
            DefStaticDlg.logout(this, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTopHome:
                // Away from the init menu, a fragment or current page that implements
                // ConfirmCloseable or OnSave is handed to DefStaticDlg.showConfirmClose. Any other
                // fragment goes straight back to the init menu. On the init menu, only admins are
                // moved to AdminMenuActivity.
                if (mInitMenuType != mCurrentMenuType) {

                    if (mFragment instanceof ConfirmCloseable) {
                        DefStaticDlg.showConfirmClose(this, ((ConfirmCloseable) mFragment).getCollection(), mFragment instanceof DefStaticDlg.OnSave ? (DefStaticDlg.OnSave) mFragment : null);
                    } else if (mFragment instanceof AbstPagingableSubMenuFragment) {
                        // A paging fragment passes its current page rather than itself, so the
                        // checks run against that page's interfaces.
                        final AbstPageFragment currentPage = ((AbstPagingableSubMenuFragment) mFragment).getCurrentPage();
                        DefStaticDlg.showConfirmClose(this, (currentPage instanceof ConfirmCloseable) ? ((ConfirmCloseable) currentPage).getCollection() : null, (currentPage instanceof DefStaticDlg.OnSave) ? (DefStaticDlg.OnSave) currentPage : null);
                    } else {
                        replaceInitFragment();
                    }

                } else { //replace main menu 포함됨
                    if (DefSetting.IS_ADMIN) {
                        DefCommon.finishAndNextActivity(context, AdminMenuActivity.class);

                        DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS = false;
                    }
                }
                break;

            case R.id.ivTopLeftMenu:
                // The left top icon opens the drawer.
                mNavigationDrawerFragment.openDrawer();

                break;

            default:
        }
    }

    public void replaceInitFragment() {
        replaceFragment(mInitMenuType);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receiver is registered in onStart and unregistered in onStop, so scanner and unlock
        // events are handled only while the activity is started.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixmenex.onScannerConnected");
        intentFilter.addAction("com.ixmenex.onScannerDisConnected");
        intentFilter.addAction("com.ixmenex.onScannerBatteryChanged");
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        registerReceiver(mBatteryBroadcastReceiver, intentFilter);

        // 묵음설정
        if (Build.MODEL.contains("TC20")) {
            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mBatteryBroadcastReceiver);

        if (Build.MODEL.contains("TC20")) {
            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the idle lock timer and the auto-logout timer, then disposes any disposables that
        // are still open.
        cancleTimer();
        if (mActionTimer != null) {
            mActionTimer.cancel();
            mActionTimer = null;
            mActionTimerTask = null;
        }
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    /**
     * The project listener can veto a menu change by returning false; without a listener, the
     * change always goes ahead.
     */
    public void confirmReplace(MenuType menu) {
        if (ProjectManager.onProjectListener() != null) {
            if (ProjectManager.onProjectListener().confirmReplaceMenu(this, menu)) {
                replaceFragment(menu);
            }
        } else {
            replaceFragment(menu);
        }
    }

    /**
     * An ActionableSub runs its action and leaves the fragment, title and menu state as they were.
     * Any other menu creates its FormSub fragment class, or MainMenuFragment otherwise, and gets
     * it the menu as an argument. It then places the fragment, sets the title and menu state, and
     * notifies listeners. Exceptions are printed and swallowed.
     */
    public void replaceFragment(MenuType menu) {
        DefSetting.APP_LAST_ACTION = System.currentTimeMillis();

        if (menu instanceof ActionableSub) {
            ScannerHelper.removeSearch();
            ((ActionableSub) menu).getAction().onAction(this.context, this, mInitMenuType, mCurrentMenuType);
        } else {
            try {
                // Scanner pass-all and search state are reset before the new form starts, and the
                // keyboard is hidden next.
                ScannerHelper.SetAllPassTag(false);
                ScannerHelper.removeSearch(true);

                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//키보드 내리기
                View view = getCurrentFocus();
                if (view != null) {
                    mgr.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    view.clearFocus();
                }

                mFragment = (Fragment) (menu instanceof FormSub ? ((FormSub) menu).getFragmentClass() : MainMenuFragment.class).newInstance();

                if (mFragment instanceof OnFoldingListener) {
                    // Unchecking happens while the previous listener is still assigned. If the
                    // checked state changes, the previous fragment receives the false callback,
                    // not the new one.
                    mTbFoldMst.setChecked(false);
                    mTbFoldDet.setChecked(false);

                    mOnFoldingListener = (OnFoldingListener) mFragment;

                    mTbFoldMst.setVisibility(mOnFoldingListener.useFoldingMst() ? View.VISIBLE : View.GONE);
                    mTbFoldDet.setVisibility(mOnFoldingListener.useFoldingDet() ? View.VISIBLE : View.GONE);
                } else {
                    mTbFoldMst.setVisibility(View.GONE);
                    mTbFoldDet.setVisibility(View.GONE);

                    mOnFoldingListener = null;
                }

                Bundle bundle = new Bundle();
                // The fragment reads its menu from the argument keyed by MenuType's class name.
                bundle.putSerializable(MenuType.class.getName(), menu);
                mFragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();

                FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                fragTransaction.replace(R.id.content, mFragment);
                fragTransaction.commit();

                setTopTitle(getString(menu.getTitleRes()));

                onMenuTypeChanged(menu);

                if (mReplaceFragmentListener != null) {
                    // A reference comparison: only the exact init menu object triggers
                    // onReplaceInitMenuType.
                    if (menu == mInitMenuType) {
                        mReplaceFragmentListener.onReplaceInitMenuType();
                    } else {
                        mReplaceFragmentListener.onReplace(menu);
                    }
                }

                // The new fragment's listener is taken only after the old one has been notified.
                mReplaceFragmentListener = mFragment instanceof OnReplaceFragmentListener? (OnReplaceFragmentListener) mFragment : null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setTopTitle(String text) {
        // String.format with %s turns a null text into "null".
        topTitle.setText(String.format("%s", text));
    }

    public static MenuType getCurrentMenuType() {
        return mCurrentMenuType;
    }

    public static AbstMain getLastMainMenu() {
        return mLastMainMenu;
    }

    @Override
    public void onBackPressed() {
        // Away from the init menu, a second press within the window acts like the home icon. On
        // the init menu, admins need two presses to reach AdminMenuActivity, and other users get a
        // dialog.
        if (mInitMenuType != mCurrentMenuType) {
            if (twoCountExit(context)) {
                onClick(topHome);
            }
        } else {  //replace main menu 포함됨
            if (DefSetting.IS_ADMIN) {
                if (twoCountExit(context)) {
                    DefCommon.finishAndNextActivity(context, AdminMenuActivity.class);

                    DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS = false;
                }
            } else {
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setMessage(context.getString(R.string.msg_exit_msg2))
                        .setNegativeButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton(context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * 2번 클릭시 빠져나가는 메소드
     */
    public static boolean twoCountExit(Context activity) {
        // Returns false and shows a toast on the first press, or on any press more than 2000 ms
        // after the stored time. A press within the window returns true and resets the time to 0,
        // so a third press starts over. Presses at 10000 and 11500 return true; presses at 10000
        // and 12500 return false.
        if (mBackPressedToast != null) {
            mBackPressedToast.cancel();
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime > backPressedTime + FINISH_INTERVAL_TIME) {
            backPressedTime = currentTime;
            mBackPressedToast = Toast.makeText(activity, activity.getString(R.string.msg_exit_msg1), Toast.LENGTH_SHORT);
            mBackPressedToast.show();
            return false;
        }

        backPressedTime = 0;
        return true;
    }

    @Override
    public void finish() {
        // Scanner resources are stopped and released before the activity finishes.
        ScannerHelper.Stop();
        ScannerHelper.Clear();
        ScannerHelper.Dispose();
        ScannerHelper.Release(true);
        ScannerHelper.clearDlgScannerListeners();

        super.finish();
    }

    /**
     * Starts a camera scan that accepts every code format; onActivityResult receives the result.
     */
    public void requestBarcodeCameraScan() {
        new IntentIntegrator(this)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .initiateScan();
    }

    /**
     * Returns early once the lock state is set. For the listed model prefixes, it hides the
     * battery view on the UI thread, because the idle timer calls it from a background thread, and
     * then releases and disconnects the scanner.
     */
    public void whenScreenLockScannerDisconn() {
        if (isScreenLockState)
            return;

        if (Build.MODEL.startsWith("EF5") || StringUtils.startsWithAny(Build.MODEL, "EF4", "EF5", "C72", "CK") && !isScreenLockState) {
            ((Activity) context).runOnUiThread(() -> {
                mPbBettery.setVisibility(View.GONE);
            });

            ScannerHelper.Release(true);
            ScannerHelper.Disconnect();
        }
    }

    /**
     * On Android O and later, a locked keyguard is asked to dismiss. For the listed models, a
     * disconnected scanner is reconnected and its mode is stored, with RFID used when the mode is
     * unknown. The lock state is always cleared.
     */
    public void whenScreenUnLockScannerConn() {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if(km != null && km.isKeyguardLocked() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            km.requestDismissKeyguard(this, null);
        }

        if (!ScannerHelper.IsConnected() && (Build.MODEL.startsWith("EF5") || StringUtils.startsWithAny(Build.MODEL, "EF4", "EF5", "C72", "CK"))) {
            ScannerHelper.requestConnectLastScanner();

            MODE currentMode = ScannerHelper.getMode();
            if (currentMode == null) {
                currentMode = MODE.RFID;
            }

            DefPref.LAST_READER_MODE.set(currentMode.name());
        }

        isScreenLockState = false;
    }

    @Override
    public synchronized boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch counts as user activity for both timers.
        DefSetting.APP_LAST_ACTION = System.currentTimeMillis();

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Does nothing if a timer already exists; otherwise it checks at once and then every 60 s.
     * Integer division truncates, so idling 601 000 ms gives 601, which is over 600 and triggers
     * the lock path. Checks made while the keyguard restricts input are skipped.
     */
    public synchronized void startTimer() {
        if(mTimer != null) {
            return;
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                    long currentTIme = System.currentTimeMillis();
                    long mLastAction = (currentTIme - DefSetting.APP_LAST_ACTION) / 1000;

                    // 10분 이상 입력이 없으면 화면 잠금
                    if(mLastAction > 600L) {
                        ComponentName cname = new ComponentName(context, ScreenLockDeviceAdminReceiver.class);
                        if(mDPM == null) {
                            mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                        }
                        // Without device admin, the request is launched once with code 101. With
                        // admin, the timer stops itself, the scanner is disconnected and the
                        // screen is locked; the unlock broadcast starts the timer again.
                        if(mDPM.isAdminActive(cname) == false && !isShowing) {
                            isShowing = true;
                            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cname);
                            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "잠금 설정 권한");
                            startActivityForResult(intent, 101);
                        } else if (mDPM.isAdminActive(cname)) {
                            cancleTimer();
                            whenScreenLockScannerDisconn();
                            isScreenLockState = true;
                            mDPM.lockNow();
                        }
                    }
                }
            }
        };

        mTimer.schedule(mTimerTask, 0, 60000L);
    }

    public synchronized void cancleTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A granted request keeps isShowing true. A refusal clears it and stops the idle timer, so
        // the request is not repeated until the timer restarts on unlock.
        synchronized (this) {
            switch (requestCode) {
                case 101:
                    if (resultCode == Activity.RESULT_OK) {
                        isShowing = true;
                    } else {
                        isShowing = false;
                        cancleTimer();
                    }
                    break;
            }
        }

        // parseActivityResult returns null for request codes that are not its own. Those results,
        // code 101 included, go to a fragment that implements OnActivityResultListener, or to
        // super when the fragment returns false or does not implement it.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (mFragment instanceof OnCameraBarcodeScanListener) {
                if (result.getContents() != null) {
                    ((OnCameraBarcodeScanListener) mFragment).onCameraBarcodeScan(result.getContents());
                }
            }
        } else {
            if (mFragment instanceof OnActivityResultListener) {
                if (!((OnActivityResultListener) mFragment).onFragmentResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Device-admin receiver named in the ComponentName that the idle timer checks and requests;
     * both callbacks only call super.
     */
    public static class ScreenLockDeviceAdminReceiver extends DeviceAdminReceiver {
        @Override
        public void onEnabled(Context context, Intent intent) {
            super.onEnabled(context, intent);
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
            super.onDisabled(context, intent);
        }
    }

    /**
     * The current fragment, if it implements this, is told which menu replaces it, or that the
     * init menu does; both callbacks default to doing nothing.
     */
    public interface OnReplaceFragmentListener {
        default void onReplaceInitMenuType() {

        }

        default void onReplace(MenuType menuType) {

        }
    }

    /**
     * By default both fold toggles are shown and fold events are ignored.
     */
    public interface OnFoldingListener {
        /**
         * 마스터 폴딩 버튼 표시여부
         */
        default boolean useFoldingMst() {
            return true;
        }

        /**
         * 디테일 폴딩 버튼 표시여부
         */
        default boolean useFoldingDet() {
            return true;
        }

        default void onFoldingMst(boolean checked) {

        }

        default void onFoldingDet(boolean checked) {

        }
    }

    /**
     * 액티비티의 onActivityResult 이벤트를 프래그먼트로 전달하기 위함
     */
    public interface OnActivityResultListener {
        /**
         * Return true to consume the result; false passes it on to the activity's default
         * handling.
         */
        boolean onFragmentResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnCameraBarcodeScanListener {
        /**
         * Called only with non-null scan contents.
         */
        void onCameraBarcodeScan(String codes);
    }

    // 마지막 액션 이후 6시간이 지나면 자동로그아웃
    private void startActionGestureTimer() {
        mActionTimer = new Timer();
        mActionTimerTask = new TimerTask() {
            @Override
            public void run() {
                long currentTIme = System.currentTimeMillis();
                long mLastAction = (currentTIme - DefSetting.APP_LAST_ACTION) / 1000;

                if(mLastAction > 21600L) {

                    UsDlgSimple.build(MenuActivity.this, new AbstListenDialog.OnListenDialogListener() {
                        @Override
                        public void onPositiveBtnClick() {
                            DefPref.IS_AUTO_LOGOUT.set(true);

                            DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS = false;

                            ScannerHelper.Release(true);

                            DefCommon.finishAndNextActivity(context, LoginActivity.class);
                        }
                    }).setTitle(R.string.title_dialog_auto_logout)
                            .setMsg(R.string.msg_dialog_auto_logout)
                            .show();
                }
            }
        };

        mActionTimer.schedule(mActionTimerTask, 0, 60000L);
    }

    /**
     * 스캐너 연결/해제/배터리 변경 및 잠금 해제 브로드캐스트 수신
     */
    BroadcastReceiver mBatteryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                int eventType = -1;

                switch (intent.getAction()) {
                    case "com.ixmenex.onScannerConnected":
                        eventType = 0;
                        break;

                    case "com.ixmenex.onScannerDisConnected":
                        eventType = 1;
                        break;

                    case "com.ixmenex.onScannerBatteryChanged":
                        eventType = 2;
                        break;

                    case Intent.ACTION_USER_PRESENT: // 잠금 해제
                        eventType = 3;
                        break;

                }

                switch (eventType) {

                    case 0:
                        mPbBettery.setVisibility(View.VISIBLE);
                        mPbBettery.setText(intent.getIntExtra("extraBatteryCurrent", 0) + "%");
                        break;

                    case 1:
                        mPbBettery.setVisibility(View.GONE);
                        break;

                    case 2:
                        mPbBettery.setText(intent.getIntExtra("extraBatteryCurrent", 0) + "%");
                        break;

                    case 3: // 잠금 해제
                        // The timer is cancelled first because startTimer returns early while one
                        // exists. Stamping the action time before restarting keeps the new timer
                        // from locking again at once.
                        cancleTimer();

                        DefSetting.APP_LAST_ACTION = System.currentTimeMillis();

                        whenScreenUnLockScannerConn();

                        startTimer();
                        break;
                }
            }
        }
    };

    @Override
    public int getFormVersion() {
        // Current form version of this activity. It must stay within the steps that
        // getUpgradeFormMsgs handles, because the update dialog asks for each step up to this
        // value.
        return 3;
    }
}
