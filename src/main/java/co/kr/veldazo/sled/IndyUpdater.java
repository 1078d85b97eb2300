/*
 * prepare or prepareE710 sends the start frame, download or downloadE710 sends the image, and
 * finish or finishE710 ends the update. Each step returns true only when the protocol call returns
 * 0. Both download variants share send, and finishE710 simply calls finish. The file is read whole
 * into memory, and a failed read makes the step return false without sending anything.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a new firmware image to the RFID module: update start (module command 32, with the image
 * size on the E710), the image in numbered blocks (33), update end (34). Each step waits for the
 * module to answer 0; the progress in percent goes to the app after each block.
 */
class IndyUpdater {
    /**
     * This is the number of image bytes per block frame, and the last block carries the remainder.
     * For example, a 300-byte image goes out as blocks 0, 1 and 2 holding 128, 128 and 44 bytes.
     */
    private static final int BLOCK = 128;
    private final SerProtocol protocol;

    IndyUpdater(SerProtocol protocol) {
        this.protocol = protocol;
    }

    boolean prepare() {
        return protocol.transmitFrame(new byte[]{0, 32}) == 0;
    }

    boolean prepareE710(String path) {
        return start(read(path));
    }

    boolean prepareE710(Context context, Uri uri) {
        return start(read(context, uri));
    }

    boolean download(String path) {
        return send(read(path));
    }

    boolean download(Context context, Uri uri) {
        return send(read(context, uri));
    }

    boolean downloadE710(String path) {
        return send(read(path));
    }

    boolean downloadE710(Context context, Uri uri) {
        return send(read(context, uri));
    }

    boolean finish() {
        return protocol.transmitFrameLong(new byte[]{0, 34}) == 0;
    }

    boolean finishE710() {
        return finish();
    }

    private boolean start(byte[] image) {
        if (image == null)
            return false;
        byte[] frame = {0, 32, 0, 0, 0, 0};
        // Frame bytes 2 to 5 take the image length in the byte order ByteUtil.intToBytes produces.
        System.arraycopy(ByteUtil.intToBytes(image.length), 0, frame, 2, 4);
        return protocol.transmitFrame(frame) == 0;
    }

    private boolean send(byte[] image) {
        if (image == null)
            return false;
        for (int off = 0, block = 0; off < image.length; off += BLOCK, block++) {
            int n = Math.min(BLOCK, image.length - off);
            byte[] frame = new byte[n + 4];
            frame[1] = 33;
            // The block number goes little-endian into bytes 2 and 3, with byte 0 left at 0. It
            // wraps after 65535 blocks, which is about 8 MB at 128 bytes per block.
            frame[2] = (byte) block;
            frame[3] = (byte) (block >> 8);
            System.arraycopy(image, off, frame, 4, n);
            // A single non-zero answer stops the loop, so the remaining blocks are not sent.
            if (protocol.transmitFrameWithWait(frame) != 0)
                return false;
            // This is the percentage of bytes sent so far. After block 1 of a 300-byte image it is
            // (128+128)*100/300 = 85, and the last block always gives 100.
            protocol.dispatchToHandler(Message.obtain(null, 3, (off + n) * 100 / image.length, 0));
        }
        return true;
    }

    private static byte[] read(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] read(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return readAll(in);
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
