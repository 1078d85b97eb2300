/*
 * Runs a background reader for a serial link to a sled device. It first drains stale input until
 * the line has been quiet for a timeout, then reads chunks and hands copies to an inner analyzer.
 * The analyzer joins each chunk to bytes left over from earlier reads and splits the stream into
 * checksummed frames by their header bytes. It routes each frame to a method on the SerProtocol
 * object, and turns notification frames into trigger, battery, mode, inventory and hot-swap
 * callbacks. Timers on their own threads end the drain and resync waits by clearing volatile flags
 * that the read loops poll.
 */
package co.kr.veldazo.sled;

import android.os.Build;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * run() owns readBuffer and all three read loops; the timer callbacks reach it only through the
 * volatile flushing and resyncing flags and the collections they clear.
 */
class SerialReadThreadE710 extends Thread {

    private static final String TAG = SerialReadThreadE710.class.getSimpleName();
    /**
     * Cleared by clearCollections and by both timer callbacks, which run on Timer threads.
     */
    private CopyOnWriteArrayList<byte[]> pendingData;
    /**
     * Set true only after the startup drain ends and set false by cancel(); both the main loop and
     * the resync loop stop when it is false.
     */
    private volatile boolean running;
    private SerProtocol serial;

    private TimerTask ackTask;
    private Timer ackTimer;
    private TimerTask flushTask;
    private Timer flushTimer;
    /**
     * Quiet period in milliseconds shared by the ack and flush timers: 60 when the build
     * fingerprint contains "user", 500 otherwise.
     */
    private int ackTimeoutMs;
    private boolean userBuild;
    private boolean cancelled;
    private PacketAnalyzer analyzer;

    /**
     * True while run() discards input after feedPacket fails; only onAckTimeout clears it, from
     * the Timer thread, hence volatile.
     */
    private volatile boolean resyncing;
    /**
     * True during the startup drain; only onFlushTimeout clears it, from the Timer thread.
     */
    private volatile boolean flushing;
    /**
     * One 1024-byte buffer reused by every read in run(); the valid bytes of each read are copied
     * out or ignored before the next read overwrites them.
     */
    private byte[] readBuffer;

    /**
     * A null serial is only logged here, and run() then returns at once. clearCollections works
     * this early because both collections and the analyzer already exist.
     */
    public SerialReadThreadE710(SerProtocol serial, Handler serialHandler) {
        super();
        if (null == serial) {
            Logger.log(0, true, TAG, "serial is null");
        }
        this.serial = serial;

        ackTimeoutMs = computeAckTimeout();

        resyncing = false;
        flushing = false;
        pendingData = new CopyOnWriteArrayList<byte[]>();
        analyzer = new PacketAnalyzer();
        clearCollections();

        readBuffer = new byte[1024];
    }

    /**
     * Stops both read loops at their next check and drops the analyzer, so any later feedPacket
     * call finds it null and discards its chunk.
     */
    public void cancel() {
        Logger.log(3, false, TAG, "cancel");

        running = false;
        cancelled = false;

        if (null != analyzer) {
            analyzer.resetDispatching();
            analyzer = null;
        }
    }

    /**
     * Reads the field once into a local, so a cancel() that nulls it between the check and the
     * call cannot cause a null dereference.
     */
    public void resetIgnoreAbort() {
        final PacketAnalyzer current = analyzer;
        if (null != current) {
            current.resetIgnoreAbort();
        }
    }

    /**
     * Works in three phases: drain stale input, read and analyze until running is cleared, then
     * cancel the ack timer and clear buffers. A failed feedPacket switches to a resync drain that
     * discards input until the line is quiet for ackTimeoutMs.
     */
    @Override
    public void run() {
        if (null == serial) {
            Logger.log(0, true, TAG, "mSerial is null");
            return;
        }

        Logger.log(3, false, TAG, "read buffer flush");
        flushing = true;
        // Armed before the first read, so the drain ends after ackTimeoutMs even if nothing ever
        // arrives.
        startFlushTimer();

        // Discard incoming bytes until the line stays quiet for the timeout
        do {
            // Each non-empty read restarts the timer, so flushing clears only after a full quiet
            // period; with 500 ms, bytes every 100 ms keep the drain going.
            if (serial.readSerial(readBuffer) > 0) {
                startFlushTimer();
            }
        } while (flushing);
        // The task has already run; cancelling ends the Timer's background thread, which would
        // otherwise stay alive.
        cancelFlushTimer();

        // Drops anything buffered before the main loop, so no partial frame from before the drain
        // is joined to new data.
        clearCollections();

        Logger.log(3, false, TAG, "Enter SerialReadThread loop");
        running = true;
        byte[] data = new byte[1024];
        while (running) {
            // State 0 adds a 5 ms pause to each pass, but the read below still happens in that
            // state.
            if (serial.getState() == 0) {
                ByteUtil.sleep(5L);
            }
            int receiving = serial.readSerial(readBuffer);
            if (receiving > 0) {
                // feedPacket later copies only the first receiving bytes again, so stale bytes
                // beyond them in data are never analyzed.
                System.arraycopy(readBuffer, 0, data, 0, receiving);

                // feedPacket returns -2 only when an ArrayIndexOutOfBoundsException escapes the
                // copy or the analyzer, and 0 otherwise.
                if (feedPacket(data, receiving) < 0) {
                    resyncing = true;
                    startAckTimer();

                    // Every chunk read here is discarded, and each non-empty read restarts the
                    // timer; the loop ends when onAckTimeout clears resyncing after ackTimeoutMs
                    // of silence, or when cancel() clears running.
                    do {
                        if (serial.readSerial(readBuffer) > 0) {
                            startAckTimer();
                        }
                    } while (resyncing && running);
                }
            }
        }

        // Stops a resync timer that is still pending when cancel() ended the loop.
        cancelAckTimer();
        clearCollections();
        Logger.log(3, false, TAG, "Escape SerialReadThread loop");
    }

    /**
     * Cancels any ack Timer left from an earlier resync, then queues an exact-length copy so the
     * packet holds none of the 1024-byte buffer's stale tail.
     */
    private int feedPacket(byte[] packet, int length) {
        cancelAckTimer();

        try {
            final byte[] data = new byte[length];
            System.arraycopy(packet, 0, data, 0, length);

            final PacketAnalyzer current = analyzer;
            if (null != current) {
                // Type 9 is the only type drainQueue analyzes; enqueue runs the whole analysis on
                // this thread before returning.
                current.enqueue(9, data);
            } else {
                Logger.log(3, true, TAG, "#makePacket::Analyzer");
            }
        } catch (ArrayIndexOutOfBoundsException aioebE) {
            Logger.log(0, true, TAG, aioebE.getMessage());
            Logger.log(0, true, TAG, "#INDEX ERROR 1");
            // A negative result makes run() enter the resync drain.
            return -2;
        }

        return 0;
    }

    /**
     * Also called from analyzer notifications (inventory state, hot-swap), so it can run in the
     * middle of extractFrames. That scan keeps working on its local buffer, and its trailing bytes
     * are still added to the freshly cleared remainder.
     */
    protected void clearCollections() {
        Logger.log(3, false, TAG, "clearCollections");

        if (null != pendingData) {
            pendingData.clear();
        }

        final PacketAnalyzer current = analyzer;
        if (null != current) {
            current.clear();
        }
    }

    /**
     * Each call cancels the previous Timer and creates a new one with its own thread, so only the
     * latest schedule can fire.
     */
    private void startAckTimer() {
        cancelAckTimer();

        ackTask = new TimerTask() {
            @Override
            public void run() {
                onAckTimeout();
            }
        };

        ackTimer = new Timer();
        ackTimer.schedule(ackTask, ackTimeoutMs);
    }

    private void cancelAckTimer() {
        if (null != ackTimer) {
            ackTimer.cancel();
            ackTimer = null;
        }
    }

    /**
     * Runs on the Timer thread; clearing the volatile resyncing flag is what lets run() leave the
     * resync drain.
     */
    private void onAckTimeout() {
        Logger.log(3, true, TAG, "ackTimeout 710::state = ");
        resyncing = false;
        pendingData.clear();
    }

    /**
     * Same restart pattern as startAckTimer, on separate fields but with the same ackTimeoutMs
     * delay.
     */
    private void startFlushTimer() {
        cancelFlushTimer();

        flushTask = new TimerTask() {
            @Override
            public void run() {
                onFlushTimeout();
            }
        };

        flushTimer = new Timer();
        flushTimer.schedule(flushTask, ackTimeoutMs);
    }

    private void cancelFlushTimer() {
        if (null != flushTimer) {
            flushTimer.cancel();
            flushTimer = null;
        }
    }

    private void onFlushTimeout() {
        flushing = false;
        pendingData.clear();
    }

    /**
     * A substring match on Build.FINGERPRINT, so "user" anywhere in it selects 60 ms; it also sets
     * the userBuild field as a side effect.
     */
    private final int computeAckTimeout() {
        userBuild = false;
        if (Build.FINGERPRINT.contains("user")) {
            userBuild = true;
        }
        return (userBuild ? 60 : 500);
    }

    /**
     * An inner class, so it can call the outer serial and clearCollections. remainder holds the
     * unconsumed tail of earlier chunks, and messages is the queue that enqueue fills and
     * drainQueue empties.
     */
    private class PacketAnalyzer {

        /**
         * Deliveries are serialized per category: ctrlLock for event frames, dataLock for scan and
         * response frames, barcodeLock for both barcode frame types.
         */
        private final Object ctrlLock, dataLock, barcodeLock;
        private boolean dispatching;
        /**
         * Set or cleared by notification kind 0x07 and cleared by resetIgnoreAbort.
         */
        private boolean ignoreAbort;
        private CopyOnWriteArrayList<QueuedPacket> messages;
        private CopyOnWriteArrayList<byte[]> remainder;

        public PacketAnalyzer() {
            Logger.log(3, false, TAG, "PacketAnalyzerThread");

            ctrlLock = new Object();
            dataLock = new Object();
            barcodeLock = new Object();

            remainder = new CopyOnWriteArrayList<byte[]>();
            messages = new CopyOnWriteArrayList<QueuedPacket>();
            dispatching = false;
            setIgnoreAbort(false);
        }

        public void clear() {
            if (null != remainder) {
                remainder.clear();
            }

            if (null != messages) {
                messages.clear();
            }
        }

        public void resetIgnoreAbort() {
            Logger.log(3, false, TAG,
                    "PacketAnalyzerThread resetIgnoreAbort");
            ignoreAbort = false;
        }

        private synchronized void setIgnoreAbort(boolean ignore) {
            ignoreAbort = ignore;
        }

        /**
         * Joins remainder and the new chunk into one buffer and scans it. Each complete frame with
         * a valid checksum is delivered and skipped, unmatched bytes are skipped one at a time,
         * and the unscanned tail is saved for the next call. For example, a 4-byte remainder plus
         * a 10-byte chunk gives a 14-byte buffer with the old bytes first.
         */
        private void extractFrames(byte[] byData) {

            Logger.log(3, false, "RFR901_PCP", "GetDataForALL");
            int nReceive = byData.length;
            // Check Remainder Packet
            int nPreviousPacketLen = 0;
            for (byte[] preData : remainder) {
                nPreviousPacketLen += preData.length;
            }

            int nTotalPacketLen = nReceive;
            if (nPreviousPacketLen > 0) {
                nTotalPacketLen += nPreviousPacketLen;
            }

            byte[] bByteArray = new byte[nTotalPacketLen];

            if (nPreviousPacketLen > 0) {
                int nDestPos = 0;
                for (byte[] preData : remainder) {
                    System.arraycopy(preData, 0, bByteArray, nDestPos,
                            preData.length);
                    nDestPos += preData.length;
                }
                System.arraycopy(byData, 0, bByteArray, nPreviousPacketLen,
                        nTotalPacketLen - nPreviousPacketLen);

                // Cleared once its pieces are copied, so the tail saved at the end replaces it
                // rather than extending it.
                remainder.clear();
            } else {
                System.arraycopy(byData, 0, bByteArray, 0, nTotalPacketLen);
            }

            int nPointer = 0;

            // A buffer of 6 bytes or fewer is never scanned and goes whole into remainder to wait
            // for more data.
            if (nTotalPacketLen > 6) {
                // The loop runs while nPointer is at most total minus 7, so the header reads up to
                // nPointer+5 stay in bounds; with 14 bytes, frame starts 0 to 7 are tried and the
                // last six bytes wait in remainder.
                while (nPointer < (nTotalPacketLen - 6)) {
                    // SD frame header 0xF3 0xF0 0x03
                    if (bByteArray[nPointer] == (byte) 0xF3
                            && bByteArray[nPointer + 1] == (byte) 0xF0
                            && (bByteArray[nPointer + 2] == (byte) 0x03)) {
                        // Check HeaderInfo
                        int nReceive_M = 256
                                * (0xFF & (int) bByteArray[nPointer + 3])
                                + (0xFF & (int) bByteArray[nPointer + 4]);
                        // The length is big-endian and counts the whole frame: bytes 0x00 0x0C
                        // give 12.
                        Logger.log(3, false, TAG,
                                "SD1::nRFReceive = " + nTotalPacketLen
                                        + " ,pointer=" + nPointer
                                        + " ,len = " + nReceive_M);

                        // Header (5 bytes) and checksum (2 bytes) are part of the frame
                        if (nReceive_M < 7) {
                            Logger.log(0, false, TAG,
                                    "SD1::LENGTH ERROR::FIND HEADER");
                            // Treated as a false header match, so the scan moves on by one byte.
                            nPointer++;
                            continue;
                        }

                        // The frame is complete only if it ends within the buffer: pointer 3 with
                        // length 12 needs at least 15 bytes.
                        if (nTotalPacketLen >= (nReceive_M + nPointer)) {
                            // The checksum is the plain sum of every frame byte before the last
                            // two, header included, kept to its low 16 bits.
                            int nCalcl_CRC = 0;
                            for (int i = 0; i < nReceive_M - 2; i++) {
                                nCalcl_CRC += bByteArray[nPointer + i] & 0xFF;
                            }
                            // Keeping the last four hex digits equals masking with 0xFFFF: a sum
                            // of 0x12345 gives "12345", then 0x2345.
                            String sHex = Integer.toHexString(nCalcl_CRC);
                            if (sHex.length() > 4) {
                                sHex = sHex.substring(sHex.length() - 4, sHex
                                        .length());
                                nCalcl_CRC = ByteUtil.parseInt(sHex, 16);
                            }
                            // The sum is compared with the frame's last two bytes, read
                            // big-endian.
                            if (nCalcl_CRC == 256
                                    * (0xFF & (int) bByteArray[nPointer
                                    + nReceive_M - 2])
                                    + (0xFF & (int) bByteArray[nPointer
                                    + nReceive_M - 1])) {
                                // Build a packet of the received
                                byte[] bToSend = new byte[nReceive_M];
                                System.arraycopy(bByteArray, nPointer, bToSend,
                                        0, nReceive_M);

                                // The whole frame, header and checksum included, goes to the scan
                                // handler.
                                deliverScanFrame(bToSend);
                                nPointer += nReceive_M;
                            } else {
                                Logger.log(0, true, TAG,
                                        "SD1::Checksum error");
                                // A bad SD checksum ends the call without saving anything, and
                                // remainder was already cleared, so the rest of this buffer is not
                                // kept.
                                return;
                            }
                        } else {
                            // Incomplete frame: keep it for the next read
                            break;
                        }
                    }
                    // RFR901 frame headers
                    else if (((bByteArray[nPointer] == (byte) 0xA3) && (bByteArray[nPointer + 1] == (byte) 0xA0))
                            || ((bByteArray[nPointer] == (byte) 0xB3) && (bByteArray[nPointer + 1] == (byte) 0xB0))
                            || ((bByteArray[nPointer] == (byte) 0xE3) && (bByteArray[nPointer + 1] == (byte) 0xE0))
                            || ((bByteArray[nPointer] == (byte) 0xC3) && (bByteArray[nPointer + 1] == (byte) 0xC0))
                            || ((bByteArray[nPointer] == (byte) 0xD3) && (bByteArray[nPointer + 1] == (byte) 0xD0))) {
                        // Byte 2 is not checked for these headers. Byte 3 must be 0x03; otherwise
                        // the match is treated as false and the scan moves on by one byte.
                        if (bByteArray[nPointer + 3] == (byte) 0x03) {
                            // Bytes 4-5 hold the length, big-endian, again counting the whole
                            // frame.
                            int nReceive_M = 256
                                    * (0xFF & (int) bByteArray[nPointer + 4])
                                    + (0xFF & (int) bByteArray[nPointer + 5]);
                            Logger.log(3, false, "RFR901_PCP",
                                    "RFR901::nRFReceive = "
                                            + nTotalPacketLen
                                            + ", pointer = "
                                            + nPointer
                                            + " , pkt_len =  "
                                            + nReceive_M);

                            // Header (6 bytes) and checksum (2 bytes) are part of the frame
                            if (nReceive_M < 8) {
                                Logger.log(0, false, "RFR901_PCP",
                                        "LENGTH ERROR::FIND HEADER");
                                nPointer++;
                                continue;
                            }

                            if (nTotalPacketLen >= (nReceive_M + nPointer)) {
                                try {
                                    // The same low-16-bit byte-sum checksum as for SD frames.
                                    int nCalcl_CRC = 0;
                                    for (int i = 0; i < nReceive_M - 2; i++) {
                                        nCalcl_CRC += bByteArray[nPointer + i]
                                                & 0xFF;
                                    }
                                    String sHex = Integer
                                            .toHexString(nCalcl_CRC);
                                    if (sHex.length() > 4) {
                                        sHex = sHex.substring(
                                                sHex.length() - 4, sHex
                                                        .length());
                                        nCalcl_CRC = ByteUtil.parseInt(sHex,
                                                16);

                                    }
                                    if (nCalcl_CRC == 256
                                            * (0xFF & (int) bByteArray[nPointer
                                            + nReceive_M - 2])
                                            + (0xFF & (int) bByteArray[nPointer
                                            + nReceive_M - 1])) {

                                        // Event frames are passed on without their 6-byte header
                                        // and 2-byte checksum: a length of 12 yields the 4 bytes
                                        // at offsets 6 to 9.
                                        if (((bByteArray[nPointer] == (byte) 0xB3) && (bByteArray[nPointer + 1] == (byte) 0xB0))) {
                                            byte[] bToSend = new byte[nReceive_M - 8];
                                            System.arraycopy(bByteArray,
                                                    nPointer + 6, bToSend, 0,
                                                    nReceive_M - 8);

                                            deliverEventFrame(bToSend);
                                        } else if (((bByteArray[nPointer] == (byte) 0xA3) && (bByteArray[nPointer + 1] == (byte) 0xA0))) {
                                            // Response frames are passed on whole.
                                            byte[] bToSend = new byte[nReceive_M];
                                            System.arraycopy(bByteArray,
                                                    nPointer, bToSend, 0,
                                                    nReceive_M);

                                            deliverResponseFrame(bToSend);
                                        } else if (((bByteArray[nPointer] == (byte) 0xE3) && (bByteArray[nPointer + 1] == (byte) 0xE0))) {
                                            byte[] bToSend = new byte[nReceive_M];
                                            System.arraycopy(bByteArray,
                                                    nPointer, bToSend, 0,
                                                    nReceive_M);

                                            // E3E0 frames are decoded as device notifications here
                                            // on the read thread.
                                            dispatchBbNotification(bToSend);
                                        } else if (((bByteArray[nPointer] == (byte) 0xC3) && (bByteArray[nPointer + 1] == (byte) 0xC0))) {
                                            Logger.log(3,
                                                    false,
                                                    "RFR901_PCP",
                                                    "BARCODE 1::0xC3C0");

                                            byte[] bToSend = new byte[nReceive_M];
                                            System.arraycopy(bByteArray,
                                                    nPointer, bToSend, 0,
                                                    nReceive_M);

                                            handleBarcodeNotification(bToSend);
                                        } else if (((bByteArray[nPointer] == (byte) 0xD3) && (bByteArray[nPointer + 1] == (byte) 0xD0))) {
                                            Logger.log(3,
                                                    false,
                                                    "RFR901_PCP",
                                                    "BARCODE 2::0xD3D0");

                                            byte[] bToSend = new byte[nReceive_M];
                                            System.arraycopy(bByteArray,
                                                    nPointer, bToSend, 0,
                                                    nReceive_M);

                                            handleBarcodeData(bToSend);
                                        } else {
                                            Logger.log(3,
                                                    false,
                                                    "RFR901_PCP",
                                                    "OTHER HEADER");
                                            continue;
                                        }
                                        // Reached only after a delivery, so the pointer jumps past
                                        // the whole frame.
                                        nPointer += nReceive_M;
                                    } else {
                                        Logger.log(0,
                                                false,
                                                "RFR901_PCP",
                                                "CHECKSUM ERROR::FIND HEADER");
                                        // Unlike the SD branch, a checksum failure here skips one
                                        // byte and keeps scanning.
                                        nPointer++;
                                    }
                                } catch (ArrayIndexOutOfBoundsException aioebE) {
                                    aioebE.printStackTrace();
                                    Logger.log(0, false,
                                            "RFR901_PCP", "INDEX ERROR 2");
                                    // An index error is handled like a false header match: skip
                                    // one byte.
                                    nPointer++;
                                }
                            } else {
                                Logger.log(3, false, "RFR901_PCP",
                                        "ADD PACKET");
                                break;
                            }
                        } else {
                            Logger.log(0, false, "RFR901_PCP",
                                    "MODE ERROR::FIND HEADER");
                            nPointer++;
                        }
                    } else {
                        Logger.log(3, false, "RFR901_PCP",
                                "HEAD ERROR::FIND HEADER 2");
                        // Bytes that start no known header are skipped one at a time.
                        nPointer++;
                    }
                }

                // Everything from nPointer on is saved as one piece: an incomplete frame, or the
                // last bytes the loop did not scan.
                if (nPointer < nTotalPacketLen) {
                    byte[] bTempArray = new byte[nTotalPacketLen - nPointer];
                    System.arraycopy(bByteArray, nPointer, bTempArray, 0,
                            nTotalPacketLen - nPointer);

                    Logger.log(3, false, TAG,
                            "ADD REMAIN PACKET 1 ="
                                    + (nTotalPacketLen - nPointer));
                    remainder.add(bTempArray);
                }
            } else {
                remainder.add(bByteArray);
                Logger.log(3, false, TAG, "ADD REMAIN PACKET 2");
            }
        }

        /**
         * Needs at least 9 bytes; byte 6 selects the notification kind and byte 7 its value, and
         * unknown kinds or values are ignored. Kinds 0x00 and 0x01 map value 0 to serial's trigger
         * call, 1 to barcodeReader's and 2 to serial's new-trigger call. Values 1 and 2 act only
         * when barcodeReader is set.
         */
        private void dispatchBbNotification(byte[] byData) {
            int nReceive = byData.length;
            Logger.log(3, false, TAG,
                    "GetDataForBBNotificationE710::nReceive = " + nReceive);
            if (nReceive >= 9) {
                if (byData[6] == (byte) 0x00) {
                    if (byData[7] == (byte) 0x00) {
                        if ((null != serial)) {
                            serial.pressTrigger();
                        }

                    } else if (byData[7] == (byte) 0x01) {
                        if ((null != serial)
                                && (null != serial.barcodeReader)) {
                            serial.barcodeReader.pressTrigger();
                        }
                    } else if (byData[7] == (byte) 0x02) {
                        if ((null != serial)
                                && (null != serial.barcodeReader)) {
                            serial.pressNewTrigger();
                        }

                    }
                } else if (byData[6] == (byte) 0x01) {
                    if (byData[7] == (byte) 0x00) {
                        if ((null != serial)) {
                            serial.releaseTrigger();
                        }
                    } else if (byData[7] == (byte) 0x01) {
                        if ((null != serial)
                                && (null != serial.barcodeReader)) {
                            serial.barcodeReader.releaseTrigger(false);
                        }

                    } else if (byData[7] == (byte) 0x02) {
                        if ((null != serial)
                                && (null != serial.barcodeReader)) {
                            serial.releaseNewTrigger();
                        }
                    }
                } else if (byData[6] == (byte) 0x02) {
                    int level;
                    // Sled type 1 reads the level from getBatteryChargeProperty; other types use
                    // byte 7 sign-extended, so a value of 0x80 or more becomes negative.
                    if (serial.getSledType() == 1) {
                        level = serial
                                .getBatteryChargeProperty();
                        Logger.log(3, false, TAG,
                                "Analyze IN GetDataForBBNotificationE710 = "
                                        + level);
                    } else {
                        level = byData[7];
                        Logger.log(3, false, TAG,
                                "Analyze OUT GetDataForBBNotificationE710 = "
                                        + level);
                    }

                    if ((null != serial)) {
                        serial.notifyBatteryChanged(level);
                    }

                    // A level of 7 or less while serial's state is 2 also posts message 2 to
                    // serial.handler.
                    if (level <= 7) {
                        if ((null != serial)
                                && (serial.getState() == 2)) {
                            if ((null != serial)
                                    && (null != serial.handler)) {
                                serial.handler
                                        .obtainMessage(
                                                2,
                                                0, 0).sendToTarget();
                            }
                        }
                    }
                } else if (byData[6] == (byte) 0x0D) {
                    if ((null != serial)
                            && (null != serial.handler)) {
                        Logger.log(3, false, TAG,
                                "GetDataForBBNotificationE710::SEND#1 MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                        // Kind 0x0D only posts message 34 to serial.handler when the handler
                        // exists.
                        serial.handler
                                .obtainMessage(
                                        34,
                                        0, 0).sendToTarget();
                    }
                } else if (byData[6] == (byte) 0x03) {
                    if (byData[7] == 0x00) {
                        if ((null != serial)) {
                            serial.barcodeReleased(true);
                            serial.notifyModeChanged(0);
                        }
                    } else if (byData[7] == 0x01) {
                        if ((null != serial)) {
                            serial.notifyModeChanged(1);
                        }
                    }
                }else if(byData[6]==(byte)0x05){
                    Logger.log(3, true, TAG, "receive INV_STATE");
                    // Clears pendingData and this analyzer's buffers before notifying; the running
                    // extractFrames scan keeps working on its local copy.
                    clearCollections();
                    if ((null != serial)) {
                        serial.notifySledInventoryStateChanged((int)byData[7]);
                    }
                }else if(byData[6]==(byte)0x07){
                    if(byData[7] == (byte)0x00){
                        Logger.log(3, true, TAG, "receive INV_OVERFLOW::ignore abort ");
                        // ignoreAbort follows byte 7: 0 sets it, 1 clears it, and other values
                        // leave it unchanged.
                        setIgnoreAbort(true);
                    }
                    if(byData[7] == (byte)0x01){
                        Logger.log(3, true, TAG, "receive INV_OVERFLOW::don't ignore abort ");
                        setIgnoreAbort(false);
                    }
                }else if(byData[6]==(byte)0x0B) {
                    if(byData[7] == (byte)0x00){
                        serial.notifyHotswapChanged(0);
                    }
                    if(byData[7] == (byte)0x01){
                        // Hot-swap value 1 clears buffered data before notifying; value 0 notifies
                        // without clearing.
                        clearCollections();
                        serial.notifyHotswapChanged(1);
                    }
                }else if(byData[6]==(byte)0x08) {
                    Logger.log(3, true, TAG, "receive RE_ACK");
                    // Kind 0x08 asks serial to write its latest ack again.
                    serial.writeLatestAck();
                }
            }
        }

        /**
         * Both barcode frame types reach the same deliverBarcodeFrame call and differ only in
         * their log text.
         */
        private void handleBarcodeNotification(byte[] byData) {
            int nReceive = byData.length;
            Logger.log(3, false, TAG,
                    "GetDataForBBBCNotificationE710::nReceive = " + nReceive);
            deliverBarcodeFrame(byData);
        }

        private void handleBarcodeData(byte[] byData) {
            int nReceive = byData.length;
            Logger.log(3, false, TAG, "GetDataForBBBCE710::nReceive = "
                    + nReceive);
            deliverBarcodeFrame(byData);
        }


        private void deliverEventFrame(byte[] frame) {
            synchronized (ctrlLock) {
                serial.analyzeRFE710(frame);
            }
        }

        private void deliverBarcodeFrame(byte[] frame) {
            synchronized (barcodeLock) {
                serial.handleResponse(frame);
            }
        }

        /**
         * Scan and response frames share dataLock, so their handlers never run at the same time.
         */
        private void deliverScanFrame(byte[] frame) {
            synchronized (dataLock) {
                serial.handleSdResponse(frame);
            }
        }

        private void deliverResponseFrame(byte[] frame) {
            synchronized (dataLock) {
                serial.dispatchResponse(frame);
            }
        }


        /**
         * Synchronized on the analyzer, so chunks are analyzed one at a time in arrival order;
         * null data is ignored. The packet is drained before this returns, so messages is normally
         * empty between calls.
         */
        protected synchronized void enqueue(int type, byte[] data) {
            if (null == data) {
                return;
            }

            final QueuedPacket packet = new QueuedPacket();
            packet.type = type;
            packet.data = new byte[data.length];
            System.arraycopy(data, 0, packet.data, 0, data.length);

            messages.add(packet);

            drainQueue();
        }

        /**
         * Iterating a CopyOnWriteArrayList walks a snapshot, so removing entries during the loop
         * is allowed. Entries of any type but 9 are removed unanalyzed, and removal matches by
         * Object identity because QueuedPacket does not override equals.
         */
        private void drainQueue() {
            if ((null != messages) && (messages.size() > 0)) {
                for (QueuedPacket queued : messages) {
                    if (queued.type == 9) {
                        extractFrames(queued.data);
                    }
                    messages.remove(queued);
                }
            }
        }

        protected void resetDispatching() {
            dispatching = false;
        }

        private class QueuedPacket {
            protected int type;
            protected byte[] data;
        }

    }
}
