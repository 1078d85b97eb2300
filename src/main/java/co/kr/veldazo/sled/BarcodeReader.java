package co.kr.veldazo.sled;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The barcode session: while it runs, a press of the barcode trigger starts a scan of the sled's
 * barcode engine and a release stops it (the decoded barcode comes back as a barcode frame), and
 * it keeps the session's parameters, each with its prefix/postfix variants.
 */
class BarcodeReader {
    private SerProtocol protocol;
    private boolean running;
    private BCResumeListener resumeListener;
    private final Map<String, String> params = new HashMap<>();

    BarcodeReader(Context context, SerProtocol protocol) {
        init(context, protocol);
    }

    void init(Context context, SerProtocol protocol) {
        this.protocol = protocol;
    }

    void open() {
        running = true;
    }

    void start() {
        running = true;
    }

    void stop() {
        running = false;
    }

    void release() {
        running = false;
        resumeListener = null;
    }

    /** A listener set on a running session hears at once that it has resumed. */
    void setResumeListener(BCResumeListener listener) {
        resumeListener = listener;
        if (running && listener != null)
            listener.onCompleted(0);
    }

    void pressTrigger() {
        if (running)
            protocol.sendFrameByte((byte) 0xE4);
    }

    void releaseTrigger(boolean abort) {
        if (running)
            protocol.sendFrameByte((byte) 0xE5);
    }

    int setParameter(int param, String value) {
        params.put(Integer.toString(param), value);
        return 0;
    }

    String getParameter(int param) {
        String value = params.get(Integer.toString(param));
        return value != null ? value : "";
    }

    int setParamStr(int param, String prePost, String value) {
        params.put(param + prePost, value);
        return 0;
    }

    String getParamStr(int param, String prePost) {
        String value = params.get(param + prePost);
        return value != null ? value : "";
    }

    /** The stored value as a number; 0 when none is stored. */
    int getParamInt(int param, String prePost) {
        return ByteUtil.parseIntOrDefault(params.get(param + prePost), 0);
    }
}
