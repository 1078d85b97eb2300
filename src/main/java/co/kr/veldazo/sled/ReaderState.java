package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The command in progress (static: every name the protocol sets it under), and, as an instance,
 * the download of a new SLED firmware image: begin, the image in blocks, end.
 */
class ReaderState {
    private static final String TAG = ReaderState.class.getSimpleName();
    private static final int BLOCK = 128;
    private static int command;

    static void reset() { command = 0; }
    static void clear() { command = 0; }
    static int getCommand() { return command; }
    static void setCommand(int cmd) { command = cmd; }
    static void setCommandCode(byte cmd) { command = cmd; }
    static void setCommandId(int cmd) { command = cmd; }
    static void setSettingId(int cmd) { command = cmd; }
    static void setKey(int cmd) { command = cmd; }
    static void setStatus(int cmd) { command = cmd; }
    static void setCurrentSetting(int cmd) { command = cmd; }
    /** A register read starts with no carrier report pending and answers this setting. */
    static void resetCarrierInfo() { command = 0; }
    static void resetRegisterResponse(int cmd) { command = cmd; }

    private final SerProtocol protocol;
    private final String version;
    private final boolean verify;
    private final boolean fwDownload;

    ReaderState(SerProtocol protocol, String version, boolean verify, boolean fwDownload) {
        this.protocol = protocol;
        this.version = version;
        this.verify = verify;
        this.fwDownload = fwDownload;
    }

    /** Begin: command 0xF1 with the verify and download flags; the sled answers 0 when ready. */
    boolean start(String path) {
        Logger.log(3, true, TAG, "start " + path + " over version " + version);
        return protocol.readBank0(new byte[]{(byte) 0xF1, (byte) (verify ? 1 : 0), (byte) (fwDownload ? 1 : 0)}) == 0;
    }

    boolean start(Context context, Uri uri) {
        return start(uri.toString());
    }

    boolean download(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return send(IndyUpdater.readAll(in));
        } catch (IOException e) {
            return false;
        }
    }

    boolean download(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return send(IndyUpdater.readAll(in));
        } catch (IOException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Each block goes out as command 0xF2, its 2-byte number and the image bytes; the progress in
     * percent goes to the app after each (message 31 for a download with DYN, else 4).
     */
    private boolean send(byte[] image) {
        for (int off = 0, block = 0; off < image.length; off += BLOCK, block++) {
            int n = Math.min(BLOCK, image.length - off);
            byte[] frame = new byte[n + 3];
            frame[0] = (byte) 0xF2;
            frame[1] = (byte) (block >> 8);
            frame[2] = (byte) block;
            System.arraycopy(image, off, frame, 3, n);
            if (protocol.readBank1(frame) != 0)
                return false;
            protocol.dispatchToHandler(Message.obtain(null, fwDownload ? 31 : 4, (off + n) * 100 / image.length, 0));
        }
        return image.length > 0;
    }

    /** End: command 0xF3; the sled answers 0 once the image checks out. */
    boolean close() {
        return protocol.readBank2(new byte[]{(byte) 0xF3}) == 0;
    }
}
