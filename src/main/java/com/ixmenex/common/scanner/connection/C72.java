/*
 * Runs a handheld UHF RFID reader that also has a 2D barcode engine, and switches between RFID
 * inventory and barcode scanning on the same trigger key. Key events arrive over RxBus, and
 * start() and stop() run whichever mode is active. Each result, whether from the inventory thread,
 * the decoder callback or a broadcast receiver, is posted to a main-looper Handler that filters
 * it, plays a sound and hands it to the OnScannerListener. On Android R and later the barcode side
 * uses a decoder object with a callback; older releases use a utility that reports through a
 * broadcast. A null mReader means disconnected, and the static mIsStart flag gates every start and
 * stop.
 */
package com.ixmenex.common.scanner.connection;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeFactory;
import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.database.rx.LocalDbObserver;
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
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.rx.RxBus;
import com.ixmenex.common.utils.rx.RxKeyEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.acra.ACRA;
import org.apache.commons.lang3.StringUtils;

public class C72 extends AbstScanner implements RfidInteractable {

    private final String TAG = getClass().getSimpleName();
    /**
     * Set to null by disconnect(). isConnected() checks for null before asking the reader's
     * status, so code that touches the reader outside an isConnected() guard depends on this field
     * being non-null.
     */
    private RFIDWithUHFUART mReader;
    /**
     * Starts as RFID. It is toggled only by onModeChange() and reset to RFID by a successful
     * connectUHF().
     */
    private MODE mCurrentMode = MODE.RFID;
    private Handler mHandler;
    /**
     * A new polling thread is created on each RFID start. It leaves its loop as soon as mIsStart
     * turns false.
     */
    private Thread mInventoryThread;
    /**
     * Used only on Android R and later. mBarcodeUtility is used only below R. connectUHF() picks
     * one of the two by SDK level.
     */
    private BarcodeDecoder mBarcodeDecoder;
    private BarcodeUtility mBarcodeUtility;
    
    /**
     * Both trigger codes are accepted by isTriggerKey(): pressing either one starts scanning and
     * releasing it stops scanning.
     */
    final private int PULL_KEY_CODE = 293;
    final private int PULL_KEY_CODE_2 = 280;
    /**
     * Pressing this key stops any scan and asks ScannerHelper to change mode.
     */
    final private int MODE_CHANGE_KEY = 142;
    /**
     * Message what-codes that let the single handler tell tag results from barcode results.
     */
    final private int HANDLER_READ_TAG = 1;
    final private int HANDLER_READ_BARCODE = 2;
    /**
     * Action of the key-mapping broadcast built by getBarcodeOptionParamsIntent().
     */
    final private String SCAN_KEYBOARD_PARAM_ACTION = "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    /**
     * Holds the same text as the literal action that onModeChange() tells the barcode utility to
     * broadcast results on and that the receiver listens for.
     */
    final private String SCAN_KEYBOARD_PARAM_ACTION_2 = "com.scanner.broadcast";

    /**
     * Static and volatile, so it is shared by all instances and seen by the inventory thread.
     * Clearing it from any instance ends the polling loop.
     */
    private static volatile boolean mIsStart;


    /**
     * Connection is attempted at construction. A failed connect only shows a toast, so the
     * instance is still built and initHandler() still runs.
     */
    public C72(Context mContext, OnScannerListener mListener) {
        super(mContext, mListener, "");

        connectUHF();
        initHandler();
    }

    @Override
    public int getPowerValue(Power power) {
        // Maps the enum position to the reader's power number, so the first constant gives 1 and
        // the thirtieth gives 30.
        return power.ordinal() + 1;
    }

    @Override
    public boolean isConnected() {
        return mReader != null && mReader.getConnectStatus() == ConnectionStatus.CONNECTED;
    }

    @Override
    public void release(boolean disConnect) {
        // The key subscription is disposed even when disConnect is false, so after release the
        // instance no longer reacts to trigger or mode keys.
        if(disConnect) disconnect();
        mReaderKeySubscriber.dispose();
    }

    @Override
    public void start() {
        if(isConnected() && !mIsStart){
            // Set before inventory begins so that the polling loop's first check already sees
            // true.
            mIsStart = true;
            mListener.onScannerStart();
            if (mCurrentMode == MODE.RFID) {
                // Any running barcode scan is stopped before RFID inventory starts, using the
                // backend that matches the SDK level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (mBarcodeDecoder != null && mBarcodeDecoder.isOpen()) {
                        mBarcodeDecoder.stopScan();
                    }
                } else if (mBarcodeUtility != null){
                    mBarcodeUtility.stopScan(mContext, BarcodeUtility.ModuleType.BARCODE_2D);
                }
                boolean isInventory = mReader.startInventoryTag();
                if (isInventory) {
                    // Polls the reader buffer in a tight loop and posts every non-null tag to the
                    // main-looper handler, so that listener calls and sounds run on the main
                    // thread.
                    mInventoryThread = new Thread(() -> {
                        while (mIsStart) {
                            UHFTAGInfo info = mReader.readTagFromBuffer();
                            if (info != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.obj = info;
                                msg.what = HANDLER_READ_TAG;
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
                    mInventoryThread.start();
                }
            } else {
                // In barcode mode start only triggers the engine. Results arrive later through
                // mBarcodeCallback or the broadcast receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (mBarcodeDecoder != null) {
                        mBarcodeDecoder.startScan();
                    }
                } else if (mBarcodeUtility != null){
                    mBarcodeUtility.startScan(mContext, BarcodeUtility.ModuleType.BARCODE_2D);
                }
            }
        }
    }

    @Override
    public void stop() {
        if (mIsStart) {
            // Clearing the flag first ends the polling loop, and it makes the handler drop tag
            // messages that are still queued, because the handler checks mIsStart.
            mIsStart = false;
            if (mListener != null) {
                mListener.onScannerStop();
            }
            if (mCurrentMode == MODE.RFID) {
                if (mInventoryThread != null && mInventoryThread.isAlive()) {
                    // The loop never blocks and exits on the flag, so this interrupt only adds to
                    // the flag change made above.
                    mInventoryThread.interrupt();
                }
                if (isConnected()) {
                    boolean isStopped = mReader.stopInventory();

                    // A failed stopInventory is treated as a lost reader: the listener is told the
                    // connection is down, the reader is disconnected, and the activity is asked to
                    // reconnect with 800 as the argument.
                    if (!isStopped) {
                        Log.d(TAG, "stopInventory failed.");
                        mListener.onScannerConnect(mContext,false);
                        disconnect();
                        ((MenuActivity)mContext).reConnectScanner(800);
                    }

                }
            } else {
                // On R and later, an open decoder is stopped and the method returns, which skips
                // the utility path. The utility path is reached below R, or when the decoder is
                // not open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (mBarcodeDecoder != null && mBarcodeDecoder.isOpen()) {
                        mBarcodeDecoder.stopScan();
                        return;
                    }
                }
                if (mBarcodeUtility != null) {
                    mBarcodeUtility.stopScan(mContext, BarcodeUtility.ModuleType.BARCODE_2D);
                }
            }
        }
    }

    @Override
    public void disconnect() {
        // Does nothing when not connected. Because mReader becomes null below, a second call is a
        // no-op.
        if (isConnected()) {
            if (mIsStart) {
                // Stopping first ends inventory or barcode scanning while the reader reference is
                // still available.
                stop();
            }

            checkDisconnectBarcodeModule();
            // After this line isConnected() returns false, and the key subscriber ignores all
            // events.
            mReader = null;
            // Exceptions from the activity UI updates are swallowed, including a
            // ClassCastException if the context is not a MenuActivity, so the key observer is
            // still removed.
            try {
                ((MenuActivity)mContext).setBatteryResource(0);
                ((MenuActivity)mContext).hideScannerMode();
            } catch (Exception ex) {

            }
            removeObserveKeyEvent();
        }
    }

    /**
     * On R and later the decoder is closed only if it is open. Below R the utility is closed, and
     * the receiver is unregistered and nulled so that a later call does not unregister it twice.
     */
    private void checkDisconnectBarcodeModule() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (mBarcodeDecoder != null && mBarcodeDecoder.isOpen()) {
                mBarcodeDecoder.stopScan();
                mBarcodeDecoder.close();
            }
        } else {
            if (mBarcodeUtility != null) {
                mBarcodeUtility.close(mContext, BarcodeUtility.ModuleType.BARCODE_2D);

                if (mBarcodeDataReceiver != null) {
                    mContext.unregisterReceiver(mBarcodeDataReceiver);
                    mBarcodeDataReceiver = null;
                }
            }
        }
    }

    /**
     * Registered by onModeChange() below R after the utility is configured, and removed by
     * checkDisconnectBarcodeModule().
     */
    private BroadcastReceiver mBarcodeDataReceiver = null;

    /**
     * Each decode, successful or not, updates the diagnostic fields read by getReaderStatus().
     * Only result code 1 is forwarded to the handler as a barcode.
     */
    private final BarcodeDecoder.DecodeCallback mBarcodeCallback = entity -> {
        lastBarcodeInfo = String.format(
                "C72 === resultCode: %d, errCode: %d, barcodeData: %s, symbol: %d, barcodeName: %s",
                entity.getResultCode(),
                entity.getErrCode(),
                StringUtils.isBlank(entity.getBarcodeData()) ? "null" : entity.getBarcodeData(),
                entity.getBarcodeSymbology(),
                StringUtils.isBlank(entity.getBarcodeName()) ? "null" : entity.getBarcodeName()
        );
        lastScanningTime = DefCommon.getCurrentTime();
        if (entity.getResultCode() == 1) {
            Message msg = mHandler.obtainMessage();
            msg.obj = entity.getBarcodeData();
            msg.what = HANDLER_READ_BARCODE;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public Power getPowerMin() {
        return Power.VALUE_01;
    }

    @Override
    public Power getPowerMax() {
        return Power.VALUE_30;
    }

    /**
     * Reads the extras the utility was told to use in onModeChange(). The diagnostics are recorded
     * even for a "cancel" state, but a cancelled scan is not forwarded. A null barcode is still
     * posted, and the handler then drops it as blank.
     */
    private BroadcastReceiver createBarcodeUtilityBroadcastReceiver() {
        return new BroadcastReceiver(){
            @Override
            public void onReceive(Context mContext, Intent intent) {
                String barcodeInfo = intent.getStringExtra("data");
                String statue = intent.getStringExtra("SCAN_STATE");

                lastBarcodeInfo = String.format("barcode: %s, status: %s", barcodeInfo, statue);
                lastScanningTime = DefCommon.getCurrentTime();
                if(statue != null && statue.equals("cancel")){
                    return;
                }

                Message msg = mHandler.obtainMessage();
                msg.obj = barcodeInfo;
                msg.what = HANDLER_READ_BARCODE;
                mHandler.sendMessage(msg);
            }
        };
    }

    @Override
    protected List<ScannerCustomPref> getCustomSettings() {
        // Two custom options are offered, and applyCustomSetting() acts on each of them.
        List<ScannerCustomPref> prefs = new ArrayList<ScannerCustomPref>();
        prefs.add(ScannerCustomPref.C27_REGION);
        prefs.add(ScannerCustomPref.C27_SESSION);
        return prefs;
    }

    @Override
    protected void applyCustomSetting(ScannerCustomPref pref) {
        // Settings can only be applied while a reader object exists. Otherwise they are ignored.
        if (mReader == null) return;
        switch (pref.getNameRes()) {
            case R.string.scanner_custom_option_bluebird_region:
                int region = (int) pref.get();
                // The region is written only when it differs from the reader's current value,
                // which avoids a redundant write.
                if (mReader.getFrequencyMode() != region) {
                    mReader.setFrequencyMode(region);
                }
                break;
            case R.string.scanner_custom_option_bluebird_rfsession:
                int rfsession = (int) pref.get();
                char[] gen2Value = mReader.getGen2();
                // The session sits at index 11 of the Gen2 array. When it differs, all fourteen
                // values are written back with index 11 replaced by the session and index 12
                // forced to 0.
                if(gen2Value[11] != rfsession) {
                    mReader.setGen2(gen2Value[0], gen2Value[1], gen2Value[2], gen2Value[3], gen2Value[4], gen2Value[5], gen2Value[6], gen2Value[7], gen2Value[8], gen2Value[9], gen2Value[10], rfsession, 0, gen2Value[13]);
                }
                break;


        }
    }

    @Override
    public boolean setScannerSetting(AbstFormScannerOption scannerOpt) {

        if (mReader == null) return false;
        // Loaded before stop(), because stop() may disconnect the reader when stopInventory fails.
        // That is why the connection is checked again afterwards.
        ScannerSetting setting = loadSetting();

        stop();

        if(!isConnected()) return  false;

        Power rfidPower;
        // Uses the saved power for this option if one exists. Otherwise the default setting's
        // power is used, and a null result leaves the reader power unchanged.
        if (setting.containsPower(scannerOpt)) {
            rfidPower = setting.getPower(scannerOpt);
        } else {
            rfidPower = getDefaultSetting().getPower(scannerOpt);
        }

        if (rfidPower != null){
            mReader.setPower(rfidPower.value(this));
        }


        setVolume(setting.getVolume());

        return true;
    }

    @Override
    public boolean setSearch(String search) {
        int rfidMemBank = 1;
        // Odd lengths are rounded down to an even count, and each character is worth 4 bits. For
        // example, 25 characters become 24, giving a bitLength of 96.
        int offsetCnt = search.length() % 2 == 0 ? search.length() : search.length() - 1;
        int bitLength = offsetCnt * 4;
        // A blank search returns false and leaves the current filter untouched.
        if (StringUtils.isBlank(search)) return false;

        // The filter starts at bit 32 by default, and at bit 48 for one specific company and brand
        // pair set in DefSetting.
        int[] rfidOffset = new int[]{32};
        if(StringUtils.equals(DefSetting.CD_COMPANY, "ELAND") && StringUtils.equalsAny(DefSetting.CD_BRAND, "SP","MI")) {
            rfidOffset = new int[]{48};
        }

        return mReader.setFilter(rfidMemBank, rfidOffset[0], bitLength, search);
    }

    @Override
    public boolean setSearch(String search, String options, String orgCd) throws DefConst.MappingListNotFoundException {
        // The raw search text is first transformed by the project's scanner setting listener. That
        // step can throw MappingListNotFoundException, and it may return blank text, which gives
        // false.
        search = (String) ProjectManager.onScannerSettingListener()
                .onScanerSearch(this, search, options, orgCd);

        if (StringUtils.isBlank(search)) return false;

        int rfidMemBank = 1;
        // rfidBitAdress goes where the other overload passes its offset, and rfidOffset goes where
        // it passes the bit length. So the default filter is start 88 with length 40, and the
        // alternative pair is start 80 with length 48.
        int rfidBitAdress = 88;
        int rfidOffset = 40;

        if(StringUtils.equals(DefSetting.CD_COMPANY, "ELAND") && StringUtils.equalsAny(DefSetting.CD_BRAND, "SP","MI")) {
            rfidOffset = 48;
            rfidBitAdress = 80;
        }


        return mReader.setFilter(rfidMemBank, rfidBitAdress, rfidOffset, search);
    }

    @Override
    public boolean useRemoveSearch() {
        return mListener != null && mListener.useRemoveSearch();
    }

    @Override
    public void removeSearch() {
        if (mReader != null){
            // Replaces the filter with a zero-length filter on bank 1 with no data. Nothing
            // happens when no reader object exists.
            mReader.setFilter(1, 32, 0, null);
        }
    }

    @Override
    public void writeTag(String password, String strUII) {

        // mListener is notified only when ScannerHelper's dialog check returns false. The
        // not-connected case here is reported through the tag-lock path.
        if (!isConnected()) {
            String errMsg = mContext.getString(R.string.msg_no_connection_reader);
            if (!ScannerHelper.isDlgListenTagLock(false, errMsg))
                if (mListener != null) mListener.onScannerTagLock(false, errMsg);
            return;
        }
        // 스캐너 리딩 멈추기
        stop();

        // Power is lowered to 5 before writing. It stays at 5 until setScannerSetting() applies
        // the stored power again.
        mReader.setPower(5);
        // Writes strUII using the fixed password string "00000000" and the fixed arguments 1, 1
        // and 9. The result picks the Success or Failed message.
        boolean result = mReader.writeData("00000000", 1, 1, 9, strUII);

        String errMsg = (result) ? "Success" : "Failed";
        if (!ScannerHelper.isDlgListenTagWrite(result, errMsg))
            if(mListener != null) mListener.onScannerWrite(result, errMsg);
    }

    /**
     * default password is 0x00000000
     */
    @Override
    public boolean writeAccessPassword(String password, String accessPassword) {
        // The && short-circuits, so a disconnected reader gives false without calling writeData.
        boolean result = isConnected() && mReader.writeData("00000000", 0, 2, 2, accessPassword);
        String errMsg = (result) ? "Success" : "Failed";
        if (!ScannerHelper.isDlgListenTagWriteAccessPw(result, errMsg))
            if(mListener != null) mListener.onScannerWriteAccessPw(result, errMsg);
        return result;
    }

    @Override
    public boolean writeKillPassword(String accessPassword, String killPassword) {
        // Reports success and returns true without calling the reader.
        String errMsg = "Success";
        if (!ScannerHelper.isDlgListenTagWriteKillPw(true, errMsg))
            if(mListener != null) mListener.onScannerWriteKillPw(true, errMsg);
        return true;
    }

    @Override
    public boolean tagLock(String accessLockCode, String killLockCode, String accessPassword) {
        if (!isConnected()) {
            String errMsg = mContext.getString(R.string.msg_no_connection_reader);
            if (!ScannerHelper.isDlgListenTagLock(false, errMsg))
            if(mListener != null) mListener.onScannerTagLock(false, errMsg);
            return false;
        }

        // Locks with accessPassword and a fixed lock code string. The result is passed through the
        // same dialog-or-listener reporting as in writeTag.
        boolean isLock = mReader.lockMem(accessPassword, "03f0fc");

        String errMsg = (isLock) ? "Success" : "Failed";
        if (!ScannerHelper.isDlgListenTagLock(isLock, errMsg))
            if(mListener != null) mListener.onScannerTagLock(isLock, errMsg);
        return isLock;
    }

    private void connectUHF() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Only the barcode backend that matches the SDK level is created, and an existing one
            // is kept on reconnect.
            if (mBarcodeDecoder == null) {
                mBarcodeDecoder = BarcodeFactory.getInstance().getBarcodeDecoder();
            }
        } else {
            if (mBarcodeUtility == null) {
                mBarcodeUtility = BarcodeUtility.getInstance();
            }
        }

        try {
            // An existing reader is disconnected before the instance is fetched again. If fetching
            // throws, the error is reported silently when ACRA is initialised, a toast is shown,
            // and the method returns before any init.
            if (mReader != null) disconnect();
            mReader = RFIDWithUHFUART.getInstance();
        } catch (Exception ex) {
            if(ACRA.isInitialised()){
                ACRA.getErrorReporter().handleSilentException(ex);
            }
            UsToast.show(mContext, R.string.msg_error_occurred_init_rfid_reader);
            return;
        }

        if (mReader != null) {
            AtomicBoolean isFail = new AtomicBoolean(false);

            // Frees the reader first, then calls init only if it still reports not connected.
            mReader.free();
            if (!this.isConnected()) mReader.init();
            // Failing to set EPC and TID mode counts as a connect failure, and it gets its own
            // toast below.
            isFail.set(!mReader.setEPCAndTIDMode());

            if (this.isConnected() && !isFail.get()) {
                // The key observer is added only on a successful connect, and disconnect() removes
                // it.
                observeKeyEvent();
                mCurrentMode = MODE.RFID;
                mListener.onScannerConnect(mContext,true);

                // The battery icon and mode display are updated after a 1000 ms delay on the
                // constructing thread's looper.
                new Handler()
                        .postDelayed(() -> {
                            ((MenuActivity) mContext).setBatteryResource(R.drawable.connected);
                            ((MenuActivity) mContext).displayScannerMode(mCurrentMode);
                        }, 1000);
            } else {
                // Both failure kinds notify ScannerHelper. The toast then says whether the mode
                // setting failed or init failed.
                ScannerHelper.onScannerDisConnected();
                if (isFail.get()) {
                    UsToast.show(mContext, R.string.msg_tid_epc_mode_setting_failed);
                } else {
                    UsToast.show(mContext, R.string.msg_rfid_reader_init_failed);
                }
            }
        }
    }

    /**
     * 리더 키 이벤트는 RxBus로 전달받으며,
     * 연결 시 등록하고 해제 시 제거한다.
     */
    private void observeKeyEvent() {
        ((MenuActivity) mContext).addObserverDisposable(mReaderKeySubscriber);
    }

    private void removeObserveKeyEvent() {
        ((MenuActivity) mContext).removeObserverDisposable(mReaderKeySubscriber);
    }

    private boolean isTriggerKey(int keyCode) {
        return keyCode == PULL_KEY_CODE || keyCode == PULL_KEY_CODE_2;
    }

    /**
     * Built during field initialization and disposed automatically on the activity's DESTROY
     * event. Events are ignored while mReader is null.
     */
    private final Disposable mReaderKeySubscriber = RxBus.getInstance()
            .filteredObservable(RxKeyEvent.class)
            .compose(((MenuActivity)mContext).bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe( event -> {
                if (mReader == null) return;

                int keyCode = event.getKeyEvent().keyCode;
                KeyEvent keyEvent = event.getKeyEvent().keyEvent;

                if (isTriggerKey(keyCode) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the first press event starts a scan. Auto-repeat events from holding
                    // the key are ignored, and so is a press while a scan is already running.
                    if(!mIsStart && keyEvent.getRepeatCount() == 0){
                        Log.d(TAG, "onKeyEvent :: Start !!");
                        start();
                    }
                } else if(isTriggerKey(keyCode) && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // Releasing the trigger stops a running scan.
                    if(mIsStart){
                        Log.d(TAG, "onKeyEvent :: Stop !!");
                        stop();
                    }
                } else if (keyCode == MODE_CHANGE_KEY && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Stops the current scan before asking ScannerHelper to change mode, so no
                    // scan keeps running while the mode changes. Repeated events are ignored.
                    if (keyEvent.getRepeatCount() <= 0){
                        stop();
                        ScannerHelper.ChangeMode();
                    }
                }
            });

    private void initHandler() {
        // Bound to the main looper, so tag and barcode results, listener calls and sounds all run
        // on the main thread, whichever thread posted them.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_READ_TAG:
                        UHFTAGInfo tagInfo = (UHFTAGInfo) msg.obj;
                        // Drops tags that arrive after stop(), because the polling thread can post
                        // a few more before it sees mIsStart.
                        if (tagInfo == null || !mIsStart) return;
                        String tagCode = tagInfo.getEPC();
                        // Keeps only EPCs of 32 or 36 characters unless isAllPassTag is set. For
                        // example, a 24-character EPC is dropped in normal mode.
                        if (tagCode == null || (tagCode.length() != 32 && tagCode.length() != 36 && !isAllPassTag)) return;
                        boolean isSound = false;
                        boolean isFound = true;
                        // A null mFilter lets every tag through to the listener.
                        if (mListener != null && (mFilter == null || mFilter.doFilter(tagCode))) {
                            // isFound stays true when a dialog takes the tag, so the sound still
                            // plays. Otherwise the tag counts as found if either listener call
                            // returns true.
                            if (!ScannerHelper.listenDlg(MODE.RFID, tagCode))
                                isFound = mListener.onScannerRfidcode(tagCode) || mListener.onScannerFind(tagCode);

                            if (isFound) {
                                // When the listener uses RSSI or location, the tag's RSSI text is
                                // parsed as a double and passed on, and the found sound plays
                                // instead of the beep.
                                if (mListener.onScannerUseRssiOrLoc()) {
                                    double power = Double.parseDouble(tagInfo.getRssi());
                                    mListener.onRssiOrLocCalculate(power);
                                    playSound(SoundHelper.Type.TAG_FOUND, 1f);
                                } else {
                                    playSound(SoundHelper.Type.BEEP_RFID, 1f);
                                }
                                isSound = true;
                            }
                        }
                        // Without continuous reading, the first tag that plays a sound stops the
                        // scan.
                        if (isSound && !continousReading) stop();

                        break;
                    case HANDLER_READ_BARCODE:
                        String barcodeCode = ((String) msg.obj);
                        if (StringUtils.isBlank(barcodeCode)) return;

                        // Fragment 가 바뀔 수 있으므로,
                        // 새롭게 갱신해준다.
                        Fragment fragment = (((MenuActivity)mContext).getFragment());
                        // The listener is replaced by the current fragment when it implements
                        // OnScannerListener. The replacement is kept, so later tag results also go
                        // to it.
                        if ((fragment instanceof OnScannerListener) && fragment != mListener )
                            mListener = (OnScannerListener) fragment;

                        if (mListener != null) {
                            if(!ScannerHelper.listenDlg(MODE.BARCODE, barcodeCode)) {
                                mListener.onScannerBarcode(barcodeCode);
                            }
                            // Each delivered barcode stops scanning, whether or not a dialog took
                            // it.
                            stop();
                        }

                        break;
                }
            }
        };
    }

    // 모드 전환
    @Override
    public void onModeChange() {
        // Flips between the two modes. Any other value of mCurrentMode becomes RFID.
        mCurrentMode = mCurrentMode == MODE.RFID ? MODE.BARCODE : MODE.RFID;

        if (mCurrentMode == MODE.BARCODE) {
            UsToast.show(mContext, "Barcode mode changing..");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (mBarcodeDecoder != null) {
                    // Both subscribeOn and observeOn use the main thread, so the decoder is opened
                    // on the main thread.
                    Observable.fromCallable(() -> mBarcodeDecoder.open(mContext))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new LocalDbObserver<Boolean>(mContext) {
                                @Override
                                protected void onHandleSuccess(Boolean result) {
                                    if (result) {
                                        // Only when open returns true does it send the key-mapping
                                        // broadcast, install the decode callback and apply the
                                        // decoder parameters.
                                        mContext.sendBroadcast(getBarcodeOptionParamsIntent());
                                        mBarcodeDecoder.setDecodeCallback(mBarcodeCallback);
                                        // decoder parameters
                                        mBarcodeDecoder.setParameter(402, 0);
                                        mBarcodeDecoder.setParameter(136, 30);
                                        mBarcodeDecoder.setParameter(764, 5);
                                        mBarcodeDecoder.setParameter(-1000,0);
                                        mBarcodeDecoder.setParameter(1438,1);
                                        mBarcodeDecoder.setParameter(9,1);
                                        mBarcodeDecoder.setParameter(6,1);
                                        mBarcodeDecoder.setParameter(22,0);
                                        mBarcodeDecoder.setParameter(23,55);
                                    }
                                }
                            });
                }
            } else {
                if (mBarcodeUtility != null){
                    Observable.fromCallable(() -> {
                        // The broadcast action and the "data" extra set here must match the
                        // receiver registered below and the extra it reads.
                        mBarcodeUtility.setOutputMode(mContext, 2);
                        mBarcodeUtility.setScanResultBroadcast(mContext, "com.scanner.broadcast", "data");
                        mBarcodeUtility.open(mContext, BarcodeUtility.ModuleType.BARCODE_2D);
                        mBarcodeUtility.setReleaseScan(mContext, false);

                        mBarcodeUtility.setScanFailureBroadcast(mContext, true);
                        mBarcodeUtility.enableContinuousScan(mContext, false);
                        mBarcodeUtility.enablePlayFailureSound(mContext, false);
                        mBarcodeUtility.enablePlaySuccessSound(mContext, false);
                        mBarcodeUtility.enableEnter(mContext, false);
                        mBarcodeUtility.setBarcodeEncodingFormat(mContext,1);
                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LocalDbObserver<Boolean>(mContext) {
                        @Override
                        protected void onHandleSuccess(Boolean result) {
                            if (result) {
                                // The receiver is registered only after the configuration callable
                                // has finished.
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("com.scanner.broadcast");
                                mBarcodeDataReceiver = createBarcodeUtilityBroadcastReceiver();
                                mContext.registerReceiver(mBarcodeDataReceiver, filter);
                            }
                        }
                    });
                }
            }
        }
        else {
            UsToast.show(mContext, "RFID mode changing..");
            // Switching back to RFID closes the barcode module and unregisters the receiver.
            checkDisconnectBarcodeModule();
        }
        Log.d(TAG, "onModeChanged :: currentMode => " + mCurrentMode.name());
        ((MenuActivity)mContext).displayScannerMode(mCurrentMode);
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
    }

    @Override
    public MODE onGetMode(){
        return mCurrentMode;
    }

    /**
     * Carries key code 139 and PULL_KEY_CODE under several extra names. The intent is sent each
     * time the decoder opens successfully.
     */
    private Intent getBarcodeOptionParamsIntent() {
        Intent intent = new Intent();
        intent.setAction(SCAN_KEYBOARD_PARAM_ACTION);
        intent.putExtra("scanner_scanKeyCode_1", 139);
        intent.putExtra("scanner_scanKeyCode_3", PULL_KEY_CODE);
        intent.putExtra("ScanKeyCode_1", 139);
        intent.putExtra("ScanKeyCode_3", PULL_KEY_CODE);
        intent.putExtra("ScanKeyCode_2", 139);
        intent.putExtra("ScanKeyCode_4", PULL_KEY_CODE);
        return intent;
    }

    @Override
    public PdaReaderStatusReport getReaderStatus() {
        // Builds a diagnostic snapshot of connection state, the start flag, mode and the last
        // barcode event. keyguard_restricted_mode is always false here.
        PdaReaderStatusReport report = new PdaReaderStatusReport();
        report.bluebird_reader_serial = Build.SERIAL;
        report.connect_status = isConnected();
        report.keyguard_restricted_mode = false;
        report.listener_status = mListener != null ? "is not null" : "null";
        report.start_variable_value = mIsStart;
        report.last_barcode_info = lastBarcodeInfo;
        report.current_mode = onGetMode().name();
        report.last_scanning_time = lastScanningTime;
        report.reader_context = mContext.toString();
        return report;
    }
}
