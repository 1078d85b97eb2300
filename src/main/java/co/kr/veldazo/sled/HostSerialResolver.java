package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** The host device's serial number; where the app may not read it, the device's Android id. */
class HostSerialResolver {
    private final Context context;

    HostSerialResolver(Context context) {
        this.context = context;
    }

    String getSerialNumber() {
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}
