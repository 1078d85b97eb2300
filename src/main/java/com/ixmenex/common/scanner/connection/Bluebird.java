/*
 * Drives the Bluebird sled through the SDK's Reader, whose events arrive as Handler messages on
 * the main thread: trigger presses start and stop reading, battery levels become broadcasts, and
 * tag, barcode and write results go through onRfEvent and onBarcode. Reads are offered first to
 * ScannerHelper's listening dialog and then to mListener, and write and lock results take the same
 * dialog-first path, while kill results become toasts. mIsStart guards start and stop,
 * mCurrentMode picks inventory or barcode scan, and mSearching tells the inventory whether a tag
 * selection is set.
 */
package com.ixmenex.common.scanner.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.model.PdaReaderStatusReport;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.Power;
import com.ixmenex.common.scanner.option.ScannerCustomPref;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.List;

import co.kr.veldazo.sled.Reader;
import co.kr.veldazo.sled.SelectionCriterias;

/**
 * The Bluebird RFID sled, driven through the sled SDK's Reader: the sled's trigger reads tags
 * (RFID mode) or a barcode (barcode mode); results of tag writes, locks and kills come back as
 * reader events.
 */
public class Bluebird extends AbstScanner implements RfidInteractable {

    // Reader events (Handler msg.what / msg.arg1)
    private static final int EVENT_RF = 0, EVENT_SD = 1, EVENT_BARCODE = 4;
    /**
     * Event codes carried in msg.arg1 of the reader's messages; for RF events, arg2 carries the
     * result.
     */
    private static final int RF_TAG = 5, RF_WRITE_ID = 11, RF_WRITE_ACCESS_PW = 9, RF_WRITE_KILL_PW = 10, RF_LOCK = 15, RF_KILL = 16;
    private static final int SD_TRIGGER_PRESSED = 41, SD_TRIGGER_RELEASED = 42, SD_BATTERY = 43, BARCODE_READ = 88;

    private final Reader mReader;
    private boolean mConnected, mIsStart, mSearching;
    /**
     * The sled starts in RFID mode; onModeChange only toggles between RFID and BARCODE, never to
     * BOTH.
     */
    private MODE mCurrentMode = MODE.RFID;
    /**
     * The EPC of a kill in progress; an RF_KILL event is reported only while it is set.
     */
    private String mKillEpc;

    /**
     * The main looper puts every reader event, and the listener calls it leads to, on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_SD) {
                if (msg.arg1 == SD_TRIGGER_PRESSED) start();
                else if (msg.arg1 == SD_TRIGGER_RELEASED) stop();
                else if (msg.arg1 == SD_BATTERY) sendBattery("com.ixmenex.onScannerBatteryChanged", msg.arg2);
            } else if (msg.what == EVENT_BARCODE && msg.arg1 == BARCODE_READ) {
                // A non-zero arg2 marks a failed scan and is passed on as null.
                onBarcode(msg.arg2 == 0 ? (String) msg.obj : null);
            } else if (msg.what == EVENT_RF) {
                onRfEvent(msg.arg1, msg.arg2, msg.obj);
            }
        }
    };

    public Bluebird(Context context, OnScannerListener listener) {
        super(context, listener, "");

        // When getReader gives null, nothing is opened and the reader counts as not connected.
        mReader = Reader.getReader(context.getApplicationContext(), mHandler);
        if (mReader != null && mReader.SD_Open()) {
            int result = mReader.SD_Connect();
            // Being connected needs SD_Connect to return one of the two accepted results and the
            // sled to report connect state 1.
            mConnected = (result == 0 || result == -10) && mReader.SD_GetConnectState() == 1;
        }

        if (mConnected) {
            // Trigger mode 0 goes with RFID, the starting mode; onModeChange switches it to 1 for
            // barcodes.
            mReader.SD_SetTriggerMode(0);
            mListener.onScannerConnect(mContext, true);
            sendBattery("com.ixmenex.onScannerConnected", mReader.SD_GetBatteryStatus());
            ((MenuActivity) mContext).displayScannerMode(mCurrentMode);
        } else {
            // On failure the sled is closed again, and the helper's disconnect broadcast and a
            // toast tell the user.
            if (mReader != null) mReader.SD_Close();
            ScannerHelper.onScannerDisConnected();
            UsToast.show(mContext, R.string.msg_rfid_reader_init_failed);
        }
    }

    private void sendBattery(String action, int level) {
        mContext.sendBroadcast(new Intent(action).setPackage(mContext.getPackageName()).putExtra("extraBatteryCurrent", level));
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void start() {
        // A repeated trigger press, or a start without a sled, is ignored.
        if (!mConnected || mIsStart) return;
        mIsStart = true;
        mListener.onScannerStart();
        // The inventory is told whether a selection from setSearch is active.
        if (mCurrentMode == MODE.RFID) mReader.RF_PerformInventory(false, mSearching, false);
        else mReader.SB_StartScan(true);
    }

    @Override
    public void stop() {
        // Only a running read is stopped, so stop can be called freely before writes, kills and
        // settings.
        if (!mIsStart) return;
        mIsStart = false;
        if (mListener != null) mListener.onScannerStop();
        if (mCurrentMode == MODE.RFID) mReader.RF_StopInventory();
        else mReader.SB_StartScan(false);
    }

    @Override
    public void disconnect() {
        if (mConnected) {
            // Reading stops before the sled is disconnected and closed; a failure to hide the mode
            // display is ignored, so the disconnect broadcast still goes out.
            stop();
            mReader.SD_Disconnect();
            mReader.SD_Close();
            mConnected = false;
            try {
                ((MenuActivity) mContext).hideScannerMode();
            } catch (Exception ex) {
            }
            ScannerHelper.onScannerDisConnected();
        }
    }

    @Override
    public void release(boolean disconnect) {
        // Without disconnect the sled stays connected; ScannerHelper has already dropped this
        // object.
        if (disconnect) disconnect();
    }

    @Override
    public void onModeChange() {
        mCurrentMode = mCurrentMode == MODE.RFID ? MODE.BARCODE : MODE.RFID;
        // The trigger mode follows the reading mode (0 for RFID, 1 for barcode), and a beep
        // confirms the switch.
        mReader.SD_SetTriggerMode(mCurrentMode == MODE.RFID ? 0 : 1);
        ((MenuActivity) mContext).displayScannerMode(mCurrentMode);
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
    }

    @Override
    public MODE onGetMode() {
        return mCurrentMode;
    }

    // A tag comes as its PC word and EPC in hex, then ";"-separated extras.
    private void onRfEvent(int event, int result, Object obj) {
        if (event == RF_TAG) {
            if (!mIsStart || obj == null) return;
            // Drops the 4 hex digits of the PC word and everything from the first ';'. Example: 4
            // PC digits, 32 EPC digits, then ';' and extras give a 32-digit code, which passes; a
            // 24-digit code passes only with allPassTag.
            String tagCode = StringUtils.substringBefore(((String) obj).substring(4), ";");
            if (tagCode.length() != 32 && tagCode.length() != 36 && !isAllPassTag) return;
            boolean isFound = false;
            // The filter set by ScannerHelper runs before any dialog or listener sees the code.
            if (mListener != null && (mFilter == null || mFilter.doFilter(tagCode))) {
                // The order is a listening dialog, then the form's read callback, then its search
                // callback; the first to take the tag ends the chain and earns the beep.
                isFound = ScannerHelper.listenDlg(MODE.RFID, tagCode) || mListener.onScannerRfidcode(tagCode) || mListener.onScannerFind(tagCode);
                if (isFound) playSound(SoundHelper.Type.BEEP_RFID);
            }
            // Without continuous reading, reading ends at the first tag taken.
            if (isFound && !continousReading) stop();
        } else {
            boolean success = result == 0;
            String msg = success ? "Success" : "Failed(" + result + ")";
            if (event == RF_WRITE_ID) {
                // Each result goes to a listening dialog first and reaches the form only when no
                // dialog took it.
                if (!ScannerHelper.isDlgListenTagWrite(success, msg) && mListener != null) mListener.onScannerWrite(success, msg);
            } else if (event == RF_WRITE_ACCESS_PW) {
                if (!ScannerHelper.isDlgListenTagWriteAccessPw(success, msg) && mListener != null) mListener.onScannerWriteAccessPw(success, msg);
            } else if (event == RF_WRITE_KILL_PW) {
                if (!ScannerHelper.isDlgListenTagWriteKillPw(success, msg) && mListener != null) mListener.onScannerWriteKillPw(success, msg);
            } else if (event == RF_LOCK) {
                if (!ScannerHelper.isDlgListenTagLock(success, msg) && mListener != null) mListener.onScannerTagLock(success, msg);
            } else if (event == RF_KILL && mKillEpc != null) {
                // Kill results only come while killTag has set mKillEpc, which is cleared once
                // reported, so a repeated event is ignored.
                playSound(success ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                if (success) UsToast.show(mContext, R.string.msg_kill_tag_success);
                else UsToast.show(mContext, R.string.msg_kill_tag_failed, mKillEpc);
                mKillEpc = null;
            }
        }
    }

    private void onBarcode(String barcode) {
        // The raw read and its time are kept for the status report even when the read is empty.
        lastBarcodeInfo = "Bluebird barcode: " + barcode;
        lastScanningTime = DefCommon.getCurrentTime();
        // An empty or failed read ends here, before stop.
        if (StringUtils.isBlank(barcode)) return;
        if (mListener != null && !ScannerHelper.listenDlg(MODE.BARCODE, barcode)) mListener.onScannerBarcode(barcode);
        // One barcode per trigger press: reading stops after each delivered code.
        stop();
    }

    @Override
    protected List<ScannerCustomPref> getCustomSettings() {
        return Arrays.asList(ScannerCustomPref.BLUEBIRD_REGION, ScannerCustomPref.BLUEBIRD_SESSION);
    }

    @Override
    protected void applyCustomSetting(ScannerCustomPref pref) {
        if (!mConnected) return;
        // A setting is written only when it differs from what the sled reports.
        int value = (int) pref.get();
        if (pref == ScannerCustomPref.BLUEBIRD_REGION && mReader.RF_GetRegion() != value) mReader.RF_SetRegion(value);
        else if (pref == ScannerCustomPref.BLUEBIRD_SESSION && mReader.RF_GetSession() != value) mReader.RF_SetSession(value);
    }

    @Override
    public boolean setScannerSetting(AbstFormScannerOption option) {
        if (!mConnected) return false;
        ScannerSetting setting = loadSetting();
        stop();
        // The saved power for this form's option wins, otherwise the default setting's power is
        // used; a null power leaves the sled's power as it is.
        Power power = setting.containsPower(option) ? setting.getPower(option) : getDefaultSetting().getPower(option);
        if (power != null) mReader.RF_SetRadioPowerState(power.value(this));
        setVolume(setting.getVolume());
        return true;
    }

    /**
     * The sled's power runs from 5 to 30 dBm.
     */
    @Override
    public Power getPowerMin() {
        return Power.VALUE_05;
    }

    @Override
    public Power getPowerMax() {
        return Power.VALUE_30;
    }

    @Override
    public int getPowerValue(Power power) {
        // The Power's enum position counted from 1, so the first constant gives 1.
        return power.ordinal() + 1;
    }

    @Override
    public boolean setSearch(String search) {
        if (StringUtils.isBlank(search) || !mConnected) return false;
        // The length is given in bits, 4 per hex digit, so a 24-digit search selects 96 bits.
        SelectionCriterias criterias = new SelectionCriterias();
        // The EPC starts after the 4 hex digits of the PC word.
        if (criterias.makeCriteria(1, search, 4, search.length() * 4, 0) != 0 || mReader.RF_SetSelection(criterias) != 0) return false;
        // mSearching becomes true only after both the criteria and the selection return 0; a blank
        // search or an unconnected sled returns false and leaves it as it was.
        return mSearching = true;
    }

    @Override
    public boolean setSearch(String scope, String values, String primaryKey) throws DefConst.MappingListNotFoundException {
        // The project's onScanerSearch turns the field search into a tag value, by default through
        // RfidCodeUtils.reverse.
        return setSearch((String) ProjectManager.onScannerSettingListener().onScanerSearch(this, scope, values, primaryKey));
    }

    @Override
    public boolean useRemoveSearch() {
        return mListener != null && mListener.useRemoveSearch();
    }

    @Override
    public void removeSearch() {
        // The SDK call is made only for an active selection on a connected sled; the flag is
        // cleared either way.
        if (mSearching && mConnected) mReader.RF_RemoveSelection();
        mSearching = false;
    }

    private boolean notConnected() {
        if (mConnected) return false;
        String msg = mContext.getString(R.string.msg_no_connection_reader);
        // A missing connection is reported through the tag-lock callbacks, dialog first, for
        // writeTag as well as for tagLock.
        if (!ScannerHelper.isDlgListenTagLock(false, msg) && mListener != null) mListener.onScannerTagLock(false, msg);
        return true;
    }

    /**
     * data is the PC word and EPC, written from word 1 of the EPC bank.
     */
    @Override
    public void writeTag(String password, String data) {
        if (notConnected()) return;
        stop();
        // A non-zero result is reported at once as a write event; with a zero result, the outcome
        // is left to the reader's own event.
        int result = mReader.RF_WriteTagID(1, data, password, false);
        if (result != 0) onRfEvent(RF_WRITE_ID, result, null);
    }

    /**
     * Writes accessPassword into the tag, using password (the tag's current one).
     */
    @Override
    public boolean writeAccessPassword(String password, String accessPassword) {
        // The SDK takes the new password first and the current one second; the kill-password write
        // below follows the same order.
        int result = mReader.RF_WriteAccessPassword(accessPassword, password, false);
        if (result != 0) onRfEvent(RF_WRITE_ACCESS_PW, result, null);
        return result == 0;
    }

    @Override
    public boolean writeKillPassword(String accessPassword, String killPassword) {
        int result = mReader.RF_WriteKillPassword(killPassword, accessPassword, false);
        if (result != 0) onRfEvent(RF_WRITE_KILL_PW, result, null);
        return result == 0;
    }

    /**
     * The two codes are the lock mask and action as the sled takes them.
     */
    @Override
    public boolean tagLock(String accessLockCode, String killLockCode, String accessPassword) {
        if (notConnected()) return false;
        int result = mReader.RF_LOCK(accessLockCode, killLockCode, accessPassword, false);
        if (result != 0) onRfEvent(RF_LOCK, result, null);
        return result == 0;
    }

    /**
     * Kills the tag with this EPC (selected by its EPC); the result comes as a toast.
     */
    @Override
    public boolean killTag(String epc, String killPassword, String accessPassword) {
        if (!mConnected) return false;
        stop();
        // mKillEpc is set before the kill, so its RF_KILL event gets reported.
        mKillEpc = epc;
        SelectionCriterias criterias = new SelectionCriterias();
        // The selection narrows the kill to the tag with this EPC, matched after the 4 PC hex
        // digits.
        if (criterias.makeCriteria(1, epc, 4, epc.length() * 4, 0) != 0 || mReader.RF_SetSelection(criterias) != 0) {
            mKillEpc = null;
            return false;
        }
        int result = mReader.RF_KILL(killPassword, accessPassword, true);
        // The selection is removed right after the kill and mSearching is cleared, so any search
        // set earlier is gone too.
        mReader.RF_RemoveSelection();
        mSearching = false;
        // On an immediate failure mKillEpc is cleared, so no toast follows; showKillTag shows the
        // failure instead.
        if (result != 0) mKillEpc = null;
        return result == 0;
    }

    @Override
    public void requestBatteryState() {
        if (mConnected) sendBattery("com.ixmenex.onScannerBatteryChanged", mReader.SD_GetBatteryStatus());
    }

    @Override
    public String getBluebirdRFR900Serialnum() {
        // Without a connection, the base class's serial number is used.
        return mConnected ? mReader.SD_GetSerialNumber() : super.getBluebirdRFR900Serialnum();
    }

    @Override
    public PdaReaderStatusReport getReaderStatus() {
        PdaReaderStatusReport report = new PdaReaderStatusReport();
        report.bluebird_reader_serial = getBluebirdRFR900Serialnum();
        report.connect_status = isConnected();
        report.listener_status = mListener != null ? "is not null" : "null";
        report.start_variable_value = mIsStart;
        report.last_barcode_info = lastBarcodeInfo;
        report.current_mode = onGetMode().name();
        report.last_scanning_time = lastScanningTime;
        report.reader_context = mContext.toString();
        return report;
    }
}
