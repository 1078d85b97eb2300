/*
 * Drives a Swing RFID/barcode reader over Bluetooth through one static SwingAPI shared by every
 * instance. The constructor registers a receiver for ACTION_MESSAGE broadcasts and schedules a
 * connect; after that, commands such as read, power, search and write go straight to the static
 * API. Results come back as broadcasts, and receiverScannerMessage routes them to the listener by
 * their "WHAT" code. The search pattern, write flag and API status are also static, so they carry
 * across instances. release sets the status to RELEASE, which is what allows rediscovery after a
 * lost connection.
 */
package com.ixmenex.common.scanner.connection;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.ixmenex.R;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.Power;
import com.ixmenex.common.scanner.option.ScannerCustomPref;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.scanner.option.Volume;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Swing extends AbstScanner implements RfidInteractable {
    /**
     * Wildcard pattern set by a search; WHAT 19 messages are matched against it.
     */
    private static String searchTagID;
    private static Dialog scannerListDialog;
    private static SwingAPI swingAPI;
    /**
     * Set by writeTag and cleared by the next WHAT 21 message; only a reply that arrives while it
     * is set reaches the listener.
     */
    private static boolean nowWriting;

    public Swing(Context context, OnScannerListener listener, String bluetoothAddress) {
        super(context, listener, bluetoothAddress);
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
        mContext.registerReceiver(this.receiverScannerMessage, new IntentFilter(AbstBluetoothConection.ACTION_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
        // The status is static, so constructing a new instance resets it to INIT and cancels the
        // effect of a pending rediscovery from an earlier lost connection.
        apiStatus = APIStatus.INIT;
        connectApi();
    }

    // 기존 연결을 멈추고 1초 후 장치에 다시 연결
    public void connectApi() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // mBluetoothAddress must be a valid MAC address, or getRemoteDevice throws.
        final BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mBluetoothAddress);
        if (bluetoothDevice != null) {
            swingAPI = SwingAPI.getDefaultAPI();
            swingAPI.setContext(mContext);
            if (swingAPI.isConnected()) {
                swingAPI.stop();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper and uses whatever static API is set when the delay
                    // expires.
                    swingAPI.connect(bluetoothDevice);
                }
            }, 1000L);
        }
    }

    @Override
    public void release(boolean disconnect) {
        // Marks RELEASE first, so a rediscovery posted after a lost connection will go ahead.
        apiStatus = APIStatus.RELEASE;
        try {
            // Unregistering twice throws; the exception is swallowed so release can run more than
            // once.
            mContext.unregisterReceiver(this.receiverScannerMessage);
        } catch (Exception ex){
        }
        mListener = null;
        if(disconnect) {
            disconnect();
        }
        mContext = null;
    }

    @Override
    public boolean isConnected() {
        return swingAPI != null && swingAPI.isConnected();
    }

    @Override
    public void start() {
        // Stops any running inventory before a new read starts.
        stop();

        if (swingAPI != null) {
            swingAPI.swing_readStart();
        }
    }

    @Override
    public void stop() {
        if (swingAPI != null) {
            swingAPI.swing_readStop();
        }
    }

    @Override
    protected List<ScannerCustomPref> getCustomSettings() {
        List<ScannerCustomPref> list = new ArrayList<>();
        // Non-admin builds return an empty list, so the options dialog hides the custom section.
        if (DefSetting.IS_ADMIN) {
            list.add(ScannerCustomPref.MENU_ENABLE);
        }
        return list;
    }

    @Override
    protected void applyCustomSetting(ScannerCustomPref pref) {
        // The pref is identified by its name resource.
        if (pref.getNameRes() == R.string.scanner_custom_option_swing_menu_enable){
            if (swingAPI != null){
                try {
                    swingAPI.swing_setMenuEnable((Boolean)pref.get());
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean setSearch(String scope, String values, String primaryKey) throws DefConst.MappingListNotFoundException {
        // The project's listener turns scope, values and key into a tag pattern; a null result
        // makes the search fail with false.
        String searchTagID = (String) ProjectManager.onScannerSettingListener().onScanerSearch(this, scope, values, primaryKey);
        return setSearchWildCardTag(searchTagID);
    }

    @Override
    public boolean setSearch(String searchTagID) {
        // The parameter shadows the static field; the field is set only in setSearchWildCardTag.
        searchTagID = (String) ProjectManager.onScannerSettingListener().onScanerSearch(this, searchTagID);
        return setSearchWildCardTag(searchTagID);
    }

    private boolean setSearchWildCardTag(String searchTagID) {
        if (swingAPI == null || searchTagID == null) return false;

        // Registers the pattern as a search target, switches to wildcard search, stores the
        // pattern for WHAT 19 matching, and turns on all-tag reporting so repeated reads are still
        // reported.
        swingAPI.swing_set_add_search_target(901, searchTagID);
        swingAPI.swing_set_inventory_mode(BaseAPI.InventoryMode.SEARCH_WILDCARD);
        Swing.searchTagID = searchTagID;
        setAllTagReportSetting(true);
        return true;
    }
    @Override
    public void writeTag(String password, String code) {
        if (swingAPI != null) {
            nowWriting = true;
            // The length argument is code.length()/4; for example, a 24-character code gives 6.
            swingAPI.swing_writeMemory(1, 1, code.length() / 4, code);
        }
    }

    @Override
    public void onlyNewTag(boolean enable) {
        super.onlyNewTag(enable);
        if (swingAPI != null && swingAPI.isConnected()) {
            try {
                // Inverted: reading only new tags turns all-tag reporting off.
                swingAPI.swing_setAllTagReport(!enable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean nowReading(){
        return swingAPI != null && swingAPI.swing_on_inventory();
    }

    @Override
    public boolean setScannerSetting(AbstFormScannerOption option) {
        if (swingAPI != null && swingAPI.isConnected()) {

            // A missing option falls back to the defaults; if the defaults lack it too, the null
            // power throws, the exception is printed, and volume is still applied.
            ScannerSetting setting = loadSetting();

            try {
                Power power = null;
                if (setting.containsPower(option)){
                    power= setting.getPower(option);
                } else {
                    power = getDefaultSetting().getPower(option);
                }

                swingAPI.swing_setPower(power.value(this));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // The buzzer gets the volume's ordinal through getVolumeValue.
                swingAPI.swing_setBuzzerVolume((int) setting.getVolume().value(this));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            setVolume(setting.getVolume());

            return true;
        } else {
            return false;
        }
    }

    @Override
    public Volume getVolumeMin() {
        return Volume.VIBE;
    }

    @Override
    public Volume getVolumeMax() {
        return Volume.HIGH;
    }

    @Override
    public float getVolumeValue(Volume volume) {
        return volume.ordinal();
    }

    @Override
    public Power getPowerMin() {
        return Power.VALUE_07;
    }

    @Override
    public Power getPowerMax() {
        return Power.VALUE_30;
    }

    @Override
    public int getPowerValue(Power power) {
        // Reversed ordinal: with N power values, ordinal 0 maps to N-1 and the last value maps to
        // 0.
        return (Power.values().length - power.ordinal() - 1);
    }

    @Override
    public void removeSearch() {
        if (swingAPI != null) {
            swingAPI.swing_set_inventory_mode(BaseAPI.InventoryMode.INVENTORY_NORMAL);
            setAllTagReportSetting(false);
        }
    }

    @Override
    public void disconnect() {
        if (swingAPI != null) {
            stop();
            if (swingAPI != null) {
                // Power is set to 0 before the connection is stopped.
                swingAPI.swing_setPower(0);
                swingAPI.stop();
            }
        }
    }

    @Override
    public void continousReading(boolean enable) {
        super.continousReading(enable);
        if (swingAPI != null && swingAPI.isConnected()) {
            try {
                swingAPI.swing_setContinuous(enable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setAllTagReportSetting(boolean enable) {
        if (swingAPI != null && swingAPI.isConnected()) {
            try {
                swingAPI.swing_setAllTagReport(enable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    private static APIStatus apiStatus;


    private final BroadcastReceiver receiverScannerMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int messageType = intent.getIntExtra("WHAT", -1);
            String strData = intent.getStringExtra("STRING_DATA");
            byte[] byteData = intent.getByteArrayExtra("BYTE_ARRAY_DATA");

            // Code 5 is handled as a lost connection: it notifies the listener, releases the
            // scanner, and retries discovery after 3 s only if the status is still RELEASE.
            if (messageType == 5) {
                if (mListener != null) {
                    mListener.onScannerLost();
                }

                ScannerHelper.Release(true);
                // 핸들러를 선언해줍니다.
                Handler mHandler = new Handler(Looper.getMainLooper());
                // 해제된 상태라면 일정 시간 후 장치 검색을 다시 시작
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (apiStatus == APIStatus.RELEASE) ScannerHelper.startDiscovery();
                    }
                }, INTERVAL_DISCOVERY_AFTER_LOST);
            } else if (messageType == 7) {
                if (mListener != null) mListener.onScannerStart();
            } else if (messageType == 8) {
                if (mListener != null) mListener.onScannerStop();
            } else if (messageType == 18) {
                if (mListener != null) mListener.onScannerClear();


            } else if (messageType == 17) {
                // The payload is decoded with the platform charset and trimmed; "_NOTAG" marks a
                // read with no tag and is not reported.
                String tag = new String(byteData).trim();

                boolean readed = false;
                if (tag != null && (mFilter == null || mFilter.doFilter(tag))) {
                    if (!"_NOTAG".equalsIgnoreCase(tag) && mListener != null) {
                        readed = true;
                        // When a listening dialog takes the tag, the listener is not called.
                        if (!ScannerHelper.listenDlg(MODE.RFID, tag)) {
                            mListener.onScannerRfidcode(tag);
                        }
                    }
                }
                // In single-read mode, reading stops after the first accepted tag.
                if (readed && !continousReading) stop();
            } else if (messageType == 22) {
                String barcode = new String(byteData).trim();
                if (mListener != null && !ScannerHelper.listenDlg(MODE.BARCODE, barcode)) {
                    mListener.onScannerBarcode(barcode);
                }
            } else if (messageType == 19) {
                String strTag = new String(byteData).trim();
                if (searchTagID != null) {
                    // Each 'x' becomes the regex '.', and find() matches anywhere, so the pattern
                    // "30x4" matches "...3014...".
                    Pattern pattern = Pattern.compile(searchTagID.replaceAll("[x]", "."));
                    if (pattern.matcher(strTag).find()) {
                        playSound(SoundHelper.Type.TAG_FOUND);
                        // Reports the second comma-separated field; a payload without a comma
                        // throws an ArrayIndexOutOfBoundsException.
                        if (mListener != null) mListener.onScannerFind(strTag.split(",")[1]);
                    }
                }
            } else if (messageType == 21) {
                String mReadTag = new String(byteData).trim();
                // A reply of "00000" is reported as a successful write.
                if (mListener != null && nowWriting) mListener.onScannerWrite("00000".equals(mReadTag), mReadTag);
                nowWriting = false;
            }
        }
    };

    /**
     * INIT is set on construction and RELEASE on release; only RELEASE allows rediscovery after a
     * lost connection.
     */
    private enum APIStatus {
        INIT,
        RELEASE
    }
}
