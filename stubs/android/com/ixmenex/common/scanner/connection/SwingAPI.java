// Stand-in for the Swing Bluetooth RFID reader's SDK, SwingAPI (device SDK, not served). It links
// to any device; tags given to read(...) (tests) are reported while reading: message 17 per tag
// (19 when they match the search target in SEARCH_WILDCARD mode), 7 and 8 when reading starts and
// stops, 21 "00000" after a memory write, 5 when the link is stopped.
package com.ixmenex.common.scanner.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SwingAPI extends BaseAPI {
    private static final SwingAPI sDefault = new SwingAPI();
    private static final List<String> sTags = new ArrayList<>();

    private Context mContext;
    private boolean mConnected, mReading;
    private InventoryMode mMode = InventoryMode.INVENTORY_NORMAL;
    private String mSearchTarget;

    public static SwingAPI getDefaultAPI() {
        return sDefault;
    }

    public static synchronized void read(String... tags) {
        sTags.addAll(Arrays.asList(tags));
        if (sDefault.mReading) sDefault.report();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void connect(BluetoothDevice device) {
        mConnected = true;
    }

    public void stop() {
        if (mConnected) {
            mConnected = mReading = false;
            send(5, null);
        }
    }

    public synchronized void swing_readStart() {
        if (!mConnected) return;
        mReading = true;
        send(7, null);
        report();
    }

    public void swing_readStop() {
        if (mReading) {
            mReading = false;
            send(8, null);
        }
    }

    public boolean swing_on_inventory() {
        return mReading;
    }

    private void report() {
        for (String tag : sTags) {
            if (mMode == InventoryMode.SEARCH_WILDCARD) {
                if (tag.matches(".*" + mSearchTarget.replace('x', '.') + ".*")) send(19, "0," + tag);
            } else {
                send(17, tag);
            }
        }
        sTags.clear();
    }

    public void swing_set_add_search_target(int id, String target) {
        mSearchTarget = target;
    }

    public void swing_set_inventory_mode(InventoryMode mode) {
        mMode = mode;
    }

    public void swing_writeMemory(int bank, int wordPtr, int wordCount, String data) {
        send(21, "00000");
    }

    public void swing_setPower(int power) {}
    public void swing_setBuzzerVolume(int volume) {}
    public void swing_setMenuEnable(boolean enable) {}
    public void swing_setAllTagReport(boolean enable) {}
    public void swing_setContinuous(boolean enable) {}

    private void send(int what, String data) {
        if (mContext == null) return;
        Intent intent = new Intent(AbstBluetoothConection.ACTION_MESSAGE).setPackage(mContext.getPackageName()).putExtra("WHAT", what);
        if (data != null) intent.putExtra("STRING_DATA", data).putExtra("BYTE_ARRAY_DATA", data.getBytes());
        mContext.sendBroadcast(intent);
    }
}
