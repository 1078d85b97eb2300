// Stand-in for the Swing Bluetooth RFID reader's SDK, SwingAPI (device SDK, not served). It links
// to any device and sends message 7 and 8 when reading starts and stops, 5 when the link is stopped.
// No reader choice of the app makes a Swing, so no tag is in its field: a memory write answers 21
// "_NOTAG".
package com.ixmenex.common.scanner.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

public class SwingAPI extends BaseAPI {
    private static final SwingAPI sDefault = new SwingAPI();

    private Context mContext;
    private boolean mConnected, mReading;

    public static SwingAPI getDefaultAPI() {
        return sDefault;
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

    public void swing_readStart() {
        if (!mConnected) return;
        mReading = true;
        send(7, null);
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

    public void swing_set_add_search_target(int id, String target) {}
    public void swing_set_inventory_mode(InventoryMode mode) {}

    public void swing_writeMemory(int bank, int wordPtr, int wordCount, String data) {
        send(21, "_NOTAG");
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
