/*
 * Holds the app's single reader and the state a form gives it, in static fields shared by every
 * screen. A form calls Initialize with its listener, option and filter, and connect builds a
 * Bluebird or C72 reader that, once connected, receives that stored state, so the two calls can
 * come in either order. The Bluebird reader passes its reads through doFilter, then offers them to
 * the newest live listening dialog and only then to the form's listener; tag-write results take
 * the same dialog-first path. The last reader and its reading mode are kept in preferences for
 * reconnecting.
 */
package com.ixmenex.common.scanner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.GsonBuilder;
import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.model.PdaReaderStatusReport;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.scanner.connection.Bluebird;
import com.ixmenex.common.scanner.connection.C72;
import com.ixmenex.common.scanner.connection.RfidInteractable;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.utils.preference.TypeSafePrefObj;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's one scanner: connects the chosen reader, hands it the open form's listener, option
 * (power) and filter, keeps the reading flags, and passes reads and tag-write results to a
 * listening dialog first.
 */
public class ScannerHelper {

    /**
     * Holds the EQUIPMENT name of the last reader connected, read back by
     * requestConnectLastScanner.
     */
    private static final TypeSafePrefObj.StringValue LAST_SCANNER = new TypeSafePrefObj.StringValue("LAST_SCANNER");
    // Takes nothing; stands in until a form initializes the scanner.
    private static final OnScannerListener NO_LISTENER = new OnScannerListener() {
        @Override public void onScannerBarcode(String barcode) {}
        @Override public boolean onScannerRfidcode(String rfidCode) { return false; }
    };

    /**
     * Set by initHelper; readers are built with it and it sends the disconnect broadcast, so
     * connect needs it set first.
     */
    private static MenuActivity sActivity;
    private static AbstScanner sScanner;
    private static OnScannerListener sListener;
    private static AbstFormScannerOption sOption;
    private static AbstScanner.Filter sFilter;
    /**
     * Kept here as well as in the reader, so a reader connected later gets them from
     * onScannerConnected; continuous reading starts on.
     */
    private static boolean sContinousReading = true, sOnlyNewTag, sAllPassTag;
    /**
     * Codes already passed while only-new-tag is on; emptied by Clear and by each form's
     * Initialize.
     */
    private static final Set<String> sReadTags = new HashSet<>();
    /**
     * Kept in registration order; the end of the list is the top dialog.
     */
    private static final List<AbstListenDialog> sDlgListeners = new ArrayList<>();

    public static void initHelper(MenuActivity activity) {
        sActivity = activity;
    }

    public static AbstScanner getScanner() {
        return sScanner;
    }

    /**
     * Drops the current reader and connects this one; it becomes the last scanner.
     */
    public static void connect(EQUIPMENT equipment) {
        // Release(true) disconnects the old reader first and saves its mode, so the restore in
        // onScannerConnected sees it.
        Release(true);
        LAST_SCANNER.set(equipment.name());
        // Without a form yet, the reader gets NO_LISTENER; Initialize swaps in the real one later.
        OnScannerListener listener = sListener != null ? sListener : NO_LISTENER;
        sScanner = equipment == EQUIPMENT.C72 ? new C72(sActivity, listener) : new Bluebird(sActivity, listener);
        // A reader that failed to connect gets no settings; it still stays as sScanner, but
        // IsConnected reports false.
        if (sScanner.isConnected()) onScannerConnected();
    }

    /**
     * Gives a newly connected reader the flags, filter, own options, the form's power and the
     * last reading mode.
     */
    private static void onScannerConnected() {
        sScanner.continousReading(sContinousReading);
        sScanner.onlyNewTag(sOnlyNewTag);
        sScanner.allPassTag(sAllPassTag);
        // The helper's own filter is set rather than sFilter, so only-new-tag tracking and a
        // filter changed later by Initialize take effect without touching the reader.
        sScanner.setFilter(ScannerHelper::doFilter);
        sScanner.applyCustomSettings();
        if (sOption != null) sScanner.setScannerSetting(sOption);
        // Only a saved BARCODE mode leads to a change; SetMode toggles only when the reader's mode
        // differs and is not BOTH.
        if (MODE.BARCODE.name().equals(DefPref.LAST_READER_MODE.get())) SetMode(MODE.BARCODE);
    }

    public static void onScannerDisConnected() {
        if (sActivity != null) {
            // setPackage keeps the broadcast inside this app.
            sActivity.sendBroadcast(new Intent("com.ixmenex.onScannerDisConnected").setPackage(sActivity.getPackageName()));
        }
    }

    public static void requestConnectLastScanner() {
        String last = LAST_SCANNER.get();
        // Does nothing before initHelper, before any reader was ever chosen, or while a reader is
        // connected.
        if (sActivity != null && last != null && !IsConnected()) connect(EQUIPMENT.valueOf(last));
    }

    /**
     * The readers in use are built in or wired, so looking for one means connecting the last one
     * again.
     */
    public static void startDiscovery() {
        requestConnectLastScanner();
    }

    // The project's filter first, then (only new tags) each code once until Clear().
    private static boolean doFilter(String code) {
        // The set is only touched when only-new-tag is on, and only after the project's filter
        // passed, so rejected codes are not remembered. Example: with only-new-tag on, the first
        // read of code A adds it and passes; the second finds add returning false and is dropped
        // until Clear.
        return (sFilter == null || sFilter.doFilter(code)) && (!sOnlyNewTag || sReadTags.add(code));
    }

    public static void Initialize(OnScannerListener listener) {
        sListener = listener;
        // With no reader yet, the listener is only stored and handed over at the next connect.
        if (sScanner != null) sScanner.setScannerListener(listener);
    }

    /**
     * A form takes the scanner: its listener, its option's power and its filter, with the
     * default flags (continuous, every tag) and no tags read yet.
     */
    public static void Initialize(OnScannerListener listener, AbstFormScannerOption option, AbstScanner.Filter filter) {
        sOption = option;
        sFilter = filter;
        // The old form's read tags are forgotten before the new form starts reading.
        sReadTags.clear();
        Initialize(listener);
        SetContinousReading(true);
        SetOnlyNewTag(false);
        // Without a reader, the option waits in sOption for onScannerConnected.
        if (sScanner != null && option != null) sScanner.setScannerSetting(option);
    }

    public static boolean IsConnected() {
        return sScanner != null && sScanner.isConnected();
    }

    /**
     * @return null without a reader
     */
    public static MODE getMode() {
        return sScanner == null ? null : sScanner.onGetMode();
    }

    public static void SetMode(MODE mode) {
        MODE current = getMode();
        // ChangeMode toggles, so it is only called when the mode really differs: RFID asked for
        // BARCODE toggles once, and BARCODE asked for BARCODE does nothing.
        if (current != null && current != MODE.BOTH && current != mode) ChangeMode();
    }

    public static void ChangeMode() {
        if (sScanner != null) {
            // Reading is stopped before the switch, so no inventory or scan is left running in the
            // old mode.
            sScanner.stop();
            sScanner.onModeChange();
        }
    }

    public static void Stop() {
        if (sScanner != null) sScanner.stop();
    }

    /**
     * Forgets the tags read, so each is reported again.
     */
    public static void Clear() {
        sReadTags.clear();
    }

    public static void Dispose() {
        if (sScanner != null) sScanner.Dispose();
    }

    /**
     * Lets the reader go; its reading mode is kept for the next connect.
     */
    public static void Release(boolean disconnect) {
        if (sScanner != null) {
            MODE mode = sScanner.onGetMode();
            // A BOTH mode is not saved, so the previous single mode stays in preferences.
            if (mode != MODE.BOTH) DefPref.LAST_READER_MODE.set(mode.name());
            AbstScanner scanner = sScanner;
            // sScanner is cleared before release, so anything reached while the reader shuts down,
            // such as the disconnect broadcast, already sees no reader.
            sScanner = null;
            scanner.release(disconnect);
        }
    }

    public static void Disconnect() {
        if (sScanner != null) sScanner.disconnect();
    }

    public static void SetContinousReading(boolean enable) {
        sContinousReading = enable;
        if (sScanner != null) sScanner.continousReading(enable);
    }

    public static void SetOnlyNewTag(boolean enable) {
        sOnlyNewTag = enable;
        if (sScanner != null) sScanner.onlyNewTag(enable);
    }

    public static void SetAllPassTag(boolean all) {
        sAllPassTag = all;
        if (sScanner != null) sScanner.allPassTag(all);
    }

    public static void requestBatteryState() {
        if (sScanner != null) sScanner.requestBatteryState();
    }

    public static void playSound(SoundHelper.Type type) {
        // Without a reader, the sound still plays, at full volume.
        if (sScanner != null) sScanner.playSound(type);
        else AbstScanner.playSound(type, 1f);
    }

    public static void removeSearch() {
        removeSearch(false);
    }

    /**
     * @param always false: only when the reader's listener lets its search be removed
     */
    public static void removeSearch(boolean always) {
        // Only RFID-capable readers have a search; without always, the reader decides, and
        // Bluebird defers to its listener's useRemoveSearch.
        if (sScanner instanceof RfidInteractable && (always || sScanner.useRemoveSearch())) {
            ((RfidInteractable) sScanner).removeSearch();
        }
    }

    public static void WriteTag(String password, String data) {
        if (sScanner instanceof RfidInteractable) {
            ((RfidInteractable) sScanner).writeTag(password, data);
        } else {
            // The failure is offered only to a listening dialog, not to the form's listener.
            isDlgListenTagWrite(false, sActivity.getString(R.string.msg_no_connection_reader));
        }
    }

    public static void writeAccessPassword(String password, String accessPassword) {
        // Without an RFID reader, this and the next two writes do nothing.
        if (sScanner instanceof RfidInteractable) ((RfidInteractable) sScanner).writeAccessPassword(password, accessPassword);
    }

    public static void writeKillPassword(String accessPassword, String killPassword) {
        if (sScanner instanceof RfidInteractable) ((RfidInteractable) sScanner).writeKillPassword(accessPassword, killPassword);
    }

    public static void tagLock(String accessLockCode, String killLockCode, String accessPassword) {
        if (sScanner instanceof RfidInteractable) ((RfidInteractable) sScanner).tagLock(accessLockCode, killLockCode, accessPassword);
    }

    /* ---- dialogs listening to the scanner: the last one shown gets reads and results first ---- */

    public static void registDlgScannerListener(AbstListenDialog dialog) {
        // Removing first moves a dialog that is already registered to the top instead of adding it
        // twice.
        sDlgListeners.remove(dialog);
        sDlgListeners.add(dialog);
    }

    public static void unRegistDlgScannerListener(AbstListenDialog dialog) {
        sDlgListeners.remove(dialog);
    }

    public static void clearDlgScannerListeners() {
        sDlgListeners.clear();
    }

    private interface DlgCall {
        boolean call(AbstListenDialog dialog);
    }

    // True when the top showing dialog took it.
    private static boolean toDialog(DlgCall call) {
        // Searches from the newest registration down; the first dialog still listening decides
        // alone, so older dialogs never see the call, even when it returns false.
        for (int i = sDlgListeners.size() - 1; i >= 0; i--) {
            AbstListenDialog dialog = sDlgListeners.get(i);
            if (dialog.isScannerListenAlive()) return call.call(dialog);
        }
        return false;
    }

    public static boolean listenDlg(MODE mode, String code) {
        // Any mode other than BARCODE, including BOTH, goes to onScanRfid.
        return toDialog(d -> mode == MODE.BARCODE ? d.onScanBarcode(code) : d.onScanRfid(code));
    }

    public static boolean isDlgListenTagWrite(boolean success, String msg) {
        return toDialog(d -> d.onTagWrite(success, msg));
    }

    public static boolean isDlgListenTagWriteAccessPw(boolean success, String msg) {
        return toDialog(d -> d.onTagWriteAccessPw(success, msg));
    }

    public static boolean isDlgListenTagWriteKillPw(boolean success, String msg) {
        return toDialog(d -> d.onTagWriteKillPw(success, msg));
    }

    public static boolean isDlgListenTagLock(boolean success, String msg) {
        return toDialog(d -> d.onTagLock(success, msg));
    }

    /* ---- menu actions (DefaultActionSub) ---- */

    /**
     * CMN_SCANNER_CONNECT: pick one of the project's readers and connect it.
     */
    public static void showConnectDialog(Context context) {
        // One item per reader the project allows, in its order.
        EQUIPMENT[] equipments = ProjectManager.onScannerSettingListener().useScanner();
        int[] titles = new int[equipments.length];
        for (int i = 0; i < equipments.length; i++) titles[i] = equipments[i].getTitleRes();
        UsDlgSimple.build(context).setTitle(R.string.scanner_select_reader).setItems(new UsDlgSimple.OnItemClickListener() {
            @Override
            protected int[] res() {
                return titles;
            }

            @Override
            protected void onItemClick(int resId, String text) {
                for (EQUIPMENT equipment : equipments) {
                    // The tapped item is found again by its title resource.
                    if (equipment.getTitleRes() == resId) connect(equipment);
                }
                // A failed connection gets no toast here.
                if (IsConnected()) UsToast.show(context, R.string.msg_scanner_connected, text);
            }
        }).removePositiveButton().show();
    }

    /**
     * CMN_OPTIONS: the reader's option dialog over the forms of the main menu.
     */
    public static void showScannerOption(Context context, AbstMain main, MenuType current) {
        if (sScanner == null) UsToast.show(context, R.string.msg_no_connection_reader);
        else sScanner.showScannerOption(main, current);
    }

    /**
     * CMN_KILL_TAG: read a tag, then kill it with the login's kill and access passwords (the
     * reader reports the result).
     */
    public static void showKillTag(Context context) {
        if (!(sScanner instanceof RfidInteractable)) {
            UsToast.show(context, R.string.msg_no_connection_reader);
            return;
        }
        // One-element arrays let the anonymous listener store the read EPC and reach the dialog it
        // belongs to.
        String[] epc = new String[1];
        AlertDialog[] shown = new AlertDialog[1];
        shown[0] = UsDlgSimple.build(context, new AbstListenDialog.OnListenDialogListener() {
            @Override
            public boolean onScanRfid(String rfid) {
                // Each read replaces the stored EPC and stops reading, so the tag killed is the
                // last one shown.
                epc[0] = rfid;
                Stop();
                shown[0].setMessage(context.getString(R.string.msg_kill_tag_tag, rfid));
                return true;
            }

            @Override
            public void onPositiveBtnClick() {
                // Nothing is sent until a tag was read; a kill the reader refuses at once sounds a
                // failure here, while the reader reports any later outcome itself.
                if (epc[0] == null) {
                    UsToast.show(context, R.string.msg_kill_tag_read_first);
                } else if (!(sScanner instanceof RfidInteractable && ((RfidInteractable) sScanner).killTag(epc[0], DefSetting.TP_KILL, DefSetting.TP_ACCESS))) {
                    playSound(SoundHelper.Type.FAIL);
                    UsToast.show(context, R.string.msg_kill_tag_failed, epc[0]);
                }
            }
        }).setTitle(R.string.submenu_title_cmn_kill_tag).setMsg(R.string.msg_kill_tag_read).setNegativeButton().listenScanner().show();
    }

    /**
     * CMN_READER_STATUS_REPORT: the reader's state with the device's.
     */
    public static void showReaderStatus(Context context) {
        // Having no reader and having a reader that returns no status both end in the
        // not-connected toast.
        PdaReaderStatusReport report = sScanner == null ? null : sScanner.getReaderStatus();
        if (report == null) {
            UsToast.show(context, R.string.msg_no_connection_reader);
            return;
        }
        // Device and helper details are added to the reader's own report before it is shown as
        // indented JSON.
        report.device_model = Build.MODEL;
        report.os_version = Build.VERSION.SDK_INT;
        report.current_context = String.valueOf(sActivity);
        report.listener_dialogs = String.valueOf(sDlgListeners.size());
        UsDlgSimple.build(context).setTitle(R.string.scanner_reader_status).setMsg(new GsonBuilder().setPrettyPrinting().create().toJson(report)).show();
    }
}
