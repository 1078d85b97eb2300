package co.kr.veldazo.sled;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Reads the R2000 sled link and splits it into frames: 0x53 0x50, a type byte, the whole frame's
 * length (2 bytes, big-endian), the body and a 2-byte big-endian sum of every byte before it.
 * Type 3 is an SD answer (analyzeSD), 1 a packet of the RFID module (queued for analyzeResponse,
 * without the 5 header bytes and the checksum), 2 a barcode frame (handleResponse2) and 4 a sled
 * notice: body byte 0 is the kind (0 trigger pressed, 1 released, 2 battery level in byte 1).
 */
class SerialReadThread extends Thread {
    private static final String TAG = SerialReadThread.class.getSimpleName();
    private final SerProtocol serial;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean running = true;

    SerialReadThread(SerProtocol serial, SerProtocol.SerialHandler handler) {
        this.serial = serial;
    }

    @Override
    public void run() {
        byte[] buf = new byte[1024];
        while (running) {
            int n = serial.readSerial(buf);
            if (n > 0)
                feed(Arrays.copyOf(buf, n));
            else
                ByteUtil.sleep(5L);
        }
    }

    synchronized void feed(byte[] data) {
        pending.write(data, 0, data.length);
        byte[] b = pending.toByteArray();
        int p = 0;
        while (b.length - p >= 7) {
            int len = (b[p + 3] & 0xFF) << 8 | (b[p + 4] & 0xFF);
            if (b[p] != 0x53 || b[p + 1] != 0x50 || len < 7) {
                p++;
                continue;
            }
            if (b.length - p < len)
                break;
            byte[] frame = Arrays.copyOfRange(b, p, p + len);
            if (serial.isChecksumValid(frame))
                dispatch(frame);
            else
                Logger.log(0, false, TAG, "checksum error");
            p += len;
        }
        pending.reset();
        pending.write(b, p, b.length - p);
    }

    private void dispatch(byte[] frame) {
        switch (frame[2]) {
            case 3:
                serial.analyzeSD(frame);
                break;
            case 1:
                ResponseQueue.put(Arrays.copyOfRange(frame, 5, frame.length - 2));
                break;
            case 2:
                serial.handleResponse2(frame);
                break;
            case 4:
                if (frame[5] == 0)
                    serial.pressTrigger();
                else if (frame[5] == 1)
                    serial.releaseTrigger();
                else if (frame[5] == 2)
                    serial.notifyBatteryChanged(frame[6]);
                break;
        }
    }

    void stopReading() {
        running = false;
    }

    void close() {
        clearThreadCollection();
    }

    /** Drops a partial frame. */
    synchronized void clearThreadCollection() {
        pending.reset();
    }

    /** An inventory starts on a clean frame boundary. */
    void prepareInventory() {
        clearThreadCollection();
    }

    void resetBuffer() {
        clearThreadCollection();
    }
}
