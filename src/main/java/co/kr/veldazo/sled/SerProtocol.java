package co.kr.veldazo.sled;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import com.bluebird.sled.SledManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serial protocol for SLED devices with R2000 and E710 RFID modules.
 *
 * This class handles serial communication, frame building, settings
 * management and response parsing.
 */
class SerProtocol extends BaseProtocol {

    private static final String TAG = SerProtocol.class.getSimpleName();
    private SledManager sledManager;
    int maxRetries = 2;
    int sledType = 0;
    private boolean busy = false;
    private String accumulatedTagData;
    private String frequency = null;
    private ArrayList<String> channelList;
    private CopyOnWriteArrayList<byte[]> frameQueue;
    int retryCount = 0;

    protected static class SerialHandler extends Handler {
        /**
         * A weak reference lets a pending message avoid keeping the protocol alive. Messages that
         * arrive after it is collected are dropped.
         */
        private final WeakReference<SerProtocol> protocolRef;

        public SerialHandler(SerProtocol protocol) {
            protocolRef = new WeakReference<>(protocol);
        }

        @Override
        public void handleMessage(Message msg) {
            SerProtocol prot = protocolRef.get();
            if (prot != null) {
                prot.handleSledMessage(msg);
            }
        }
    }
    protected final SerialHandler handler = new SerialHandler(this);
    private RequestQueue requestQueue;
    int ackCount;
    private Thread readThread;
    int cmdParam1, errorCode;
    String lastMessage;

    private TimerTask timeoutTask;
    private Timer timeoutTimer;
    private AccessCmdTimeoutThread accessCmdTimeoutThread;
    private AccessCmdResponseThread accessCmdResponseThread;
    private AccessCmdResponseThreadE710 accessCmdResponseThread2;
	private boolean carrierInfoEnabled;

    public SerProtocol(Context context, Handler handler) {
        Logger.log(3, false, TAG, "SerProtocol");
        sledState = 0;
        setPendingFlag(false);
        retryCount = 0;
        busy = false;
        frameQueue = new CopyOnWriteArrayList<>();
        channelList = new ArrayList<>();

        this.sledInfo = new SledInfo();
        this.rfidInfo = new RfidInfo();
        this.tagInfo = new TagInfo();
        this.rfidSettings = new RfidSettings();
        this.defaults = new Defaults();
        this.config = new Config();
        this.accessParams = new AccessParams();
        setStatus("-1");
        this.context = context;
        mHandler_thirdparty = handler;
        // The queue gets the internal SerialHandler, not the handler passed in. That field is set
        // by its initializer before this constructor body runs, so it is never null here.
        mResponseQueue = new ResponseQueue(this.context, this.handler);
        mResponseQueue.start();
        barcodeReady = false;
        barcodeReader = new BarcodeReader(this.context, this);
        barcodeReader.open();
        barcodeReader.setResumeListener((BCResumeListener) null);
    }

    /**
     * The protocol version is stored in maxRetries. Changing that field switches every parser
     * between the version 1 layout (length at bytes 3-4) and the version 2 layout (length at bytes
     * 4-5).
     */
    int getProtocolVersion() {
        return maxRetries;
    }

    void setProtocolVersion(int param) {
        maxRetries = param;
    }

    int getSledType() {
        return sledType;
    }

    void updateSledType(byte type) {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("%02X", type & 0xFF));

        // 0x55 maps to type 1. 0x00 maps to 2 or 3 depending on the protocol version. Any other
        // byte maps to 0.
        if (buf.toString().equals("55"))
            sledType = 1;
        else if (buf.toString().equals("00")) {
            if (getProtocolVersion() == 1)
                sledType = 2;
            else
                sledType = 3;
        } else
            sledType = 0;

        Logger.log(3, false, TAG, "setSledType :" + sledType);
    }

    protected boolean applyDefaultSettings() {

        Logger.log(3, false, TAG, "setSettingsDefaultE710");

        if (isSledAvailable() == false)
            return false;

        if (rfidSettings == null)
            return false;

        // Settings are reset before the defaults are loaded, so the loaded values take precedence.
        rfidSettings.reset();
        defaults.load();

        // Each register write is followed by a 20 ms pause, so writes are never sent back to back.
        setRegSetting(25, Integer.toString(0), null, null, "0");
        ByteUtil.sleep(20L);
        setRegSetting(33, Integer.toString(rfidSettings.getDivideRatio()), "0", "15", "0");
        ByteUtil.sleep(20L);
        setRegSetting(52, Integer.toString(rfidSettings.getMiller()), null, null, "0");
        ByteUtil.sleep(20L);
        setRegSetting(19, Integer.toString(rfidSettings.getTari()), null, null, "0");
        ByteUtil.sleep(20L);
        setRegSetting(51, Integer.toString(rfidSettings.getEncoding()), null, null, "0");
        ByteUtil.sleep(20L);
        setRegSetting(40, Integer.toString(rfidSettings.getLha()), null, null, "0");
        ByteUtil.sleep(20L);
        setRegSetting(27, "1", null, "0", "0");
        ByteUtil.sleep(20L);
        // The register takes power times 100, so 30 is written as "3000".
        setRegSetting(31, Integer.toString(rfidSettings.getMaxPower() * 100), null, null, "0");
        ByteUtil.sleep(20L);
        return true;
    }

    protected void setListener(Packet listener) {
        // The listener is left unchanged while the state is 0.
        if (getState() != 0)
            this.listener = listener;
    }

    protected Packet getListener() {
        return listener;
    }

    /* string operations */

    private String parseResult(byte[] data) {

        Logger.log(3, false, TAG, "getResult");

        if (data == null || data.length == 0)
            return null;

        String val = null;


        try {

            switch (getProtocolVersion()) {
                case 1:
                    // The frame is used only when its declared length equals the array length
                    // exactly. The single result byte is returned in decimal, so 0xFF gives "255".
                    if (data.length > 6 && (data[4] & 0xFF) + ((data[3] & 0xFF) * 256) == data.length)
                        val = Long.toString(Long.parseLong(String.format("%02X", data[6]), 16));
                    break;
                case 2:
                    if (data.length > 7 && (data[5] & 0xFF) + ((data[4] & 0xFF) * 256) == data.length)
                        val = Long.toString(Long.parseLong(String.format("%02X", data[7]), 16));
                    break;
                default:
                    return null;
            }

        } catch (NegativeArraySizeException e) {
        } catch (NumberFormatException e) {
        }

        return val;
    }

    private String parseSdCommonPayload(byte[] data) {

        Logger.log(3, false, TAG, "getPayloadSDCommon");

        if (data == null || data.length == 0)
            return null;

        int len = 0;
        String val = null;

        try {
            if (data.length < 5)
                return null;

            // This always uses the version 1 layout, whatever the protocol version. Bytes past the
            // declared length are ignored.
            len = (data[4] & 0xFF) + ((data[3] & 0xFF) * 256);

            if (len > data.length)
                return null;

            // The payload sits after 7 leading bytes and before the 2 checksum bytes. Multi-byte
            // payloads are read as one big-endian number, so 01 02 gives "258". A payload that
            // does not fit a signed long throws NumberFormatException, which is caught, and null
            // is returned.
            if (len > 9) {
                byte[] tmpBytes = new byte[len - 9];
                System.arraycopy(data, 7, tmpBytes, 0, tmpBytes.length);
                if (tmpBytes.length > 1) {
                    StringBuilder tmpBuff = new StringBuilder();
                    for (int i = 0; i < tmpBytes.length; i++) {
                        tmpBuff.append(String.format("%02X", tmpBytes[i]));
                    }
                    Logger.log(3, false, TAG, "rtc data = " + tmpBuff.toString());
                    val = Long.toString((Long.parseLong(tmpBuff.toString(), 16)));
                } else {
                    val = Long.toString(Long.parseLong(String.format("%02X", tmpBytes[0]), 16));
                }
            } else if (len == 9) {
                val = parseResult(data);
            } else if (len == 8) {
                // A frame of length 8 has no payload and reads as "0". Shorter declared lengths
                // return null.
                val = Integer.toString(0);
            }

        } catch (NegativeArraySizeException e) {
        } catch (NumberFormatException e) {
        }

        return val;
    }

    private String getPayloadRegionInfo(byte[] data) {

        Logger.log(3, false, TAG, "getPayloadRegionInfo");

        if (data == null || data.length == 0)
            return null;

        // Only version 2 frames are decoded here. Version 1 always returns null.
        switch (getProtocolVersion()) {

            case 1:
                break;

            case 2:
                int len = 0;
                byte[] tmpBytes = null;
                String val = null;
                try {
                    if (data.length < 6)
                        return null;
                    len = (data[5] & 0xFF) + ((data[4] & 0xFF) * 256);
                    if (len > data.length)
                        return null;
                    if (len > 10) {
                        tmpBytes = new byte[len - 10];
                        System.arraycopy(data, 8, tmpBytes, 0, tmpBytes.length);
                        StringBuilder tmpBuff = new StringBuilder();
                        for (int i = 0; i < tmpBytes.length; i++) {
                            tmpBuff.append(String.format("%02X", tmpBytes[i]));
                        }
                        Logger.log(3, false, TAG, "getPayloadRegionInfo::val = " + tmpBuff.toString());
                        // Region data is returned as a raw hex string, not converted to a number.
                        return tmpBuff.toString();
                    } else {
                        if (len == 10) {
                            val = parseResult(data);
                            return val;
                        } else if (len == 9) {
                            return Integer.toString(0);
                        }
                    }

                } catch (NegativeArraySizeException e) {
                    e.getMessage();
                } catch (NumberFormatException e) {
                    e.getMessage();
                }
                break;

            default:
                break;
        }

        return null;
    }

    private String getPayload(byte[] frame) {

        Logger.log(3, false, TAG, "getPayload");

        if (frame == null || frame.length == 0)
            return null;

        int len = 0;
        String val = null;

        try {

            switch (getProtocolVersion()) {

                case 1:

                    byte[] tmpBytes;

                    if (frame.length < 5)
                        return null;

                    len = (frame[4] & 0xFF) + ((frame[3] & 0xFF) * 256);

                    if (len > frame.length)
                        return null;

                    if (len > 9) {
                        tmpBytes = new byte[len - 9];
                        System.arraycopy(frame, 7, tmpBytes, 0, (len - 2 - 7));
                        if (tmpBytes.length > 1) {
                            StringBuilder tmpBuff = new StringBuilder();
                            for (int i = 0; i < tmpBytes.length; i++) {
                                tmpBuff.append(String.format("%02X", tmpBytes[i]));
                            }
                            Logger.log(3, false, TAG, "rtc data = " + tmpBuff.toString());
                            val = Long.toString((Long.parseLong(tmpBuff.toString(), 16)));
                        } else {
                            val = Long.toString(Long.parseLong(String.format("%02X", tmpBytes[0]), 16));
                        }
                    } else if (len == 9) {
                        val = parseResult(frame);
                    } else if (len == 8) {
                        val = Integer.toString(0);
                    }
                    break;
                case 2:


                    if (frame.length < 6)
                        return null;

                    len = (frame[5] & 0xFF) + ((frame[4] & 0xFF) * 256);

                    if (len > frame.length)
                        return null;

                    if (len > 10) {
                        tmpBytes = new byte[len - 10];
                        System.arraycopy(frame, 8, tmpBytes, 0, tmpBytes.length);
                        if (tmpBytes.length > 1) {
                            StringBuilder tmpBuff = new StringBuilder();
                            for (int i = 0; i < tmpBytes.length; i++) {
                                tmpBuff.append(String.format("%02X", tmpBytes[i]));
                            }
                            Logger.log(3, false, TAG, "data = " + tmpBuff.toString());
                            val = Long.toString((Long.parseLong(tmpBuff.toString(), 16)));
                        } else {
                            val = Long.toString(Long.parseLong(String.format("%02X", tmpBytes[0]), 16));
                        }
                    } else if (len == 10) {
                        val = parseResult(frame);
                    } else if (len == 9) {
                        val = Integer.toString(0);
                    }
                    break;
                default:
                    return null;
            }

        } catch (NegativeArraySizeException e) {
            e.getMessage();
        } catch (NumberFormatException e) {
            e.getMessage();
        }

        return val;
    }

    private String getVersionPayload(byte[] frame) {

        Logger.log(3, false, TAG, "getVersionPayload");

        if (frame == null || frame.length == 0)
            return null;

        int len = 0;
        StringBuilder tmpBuff = new StringBuilder();

        try {

            switch (getProtocolVersion()) {

                case 1:

                    byte[] tmpBytes;

                    // Malformed input returns an empty string here, but null input returns null.
                    if (frame.length < 5)
                        return "";

                    len = (frame[4] & 0xFF) + ((frame[3] & 0xFF) * 256);

                    if (len > frame.length)
                        return "";

                    if (len > 9) {
                        tmpBytes = new byte[len - 9];
                        System.arraycopy(frame, 7, tmpBytes, 0, (len - 2 - 7));
                        for (int i = 0; i < tmpBytes.length; i++) {
                            // Each payload byte is taken as one character code.
                            tmpBuff.append((char) ByteUtil.parse(String.format("%02X", tmpBytes[i]), 16));
                        }
                    } else if (len > 6 && len < 9) {
                        // Short frames carry a single numeric byte, which is returned in decimal.
                        tmpBuff.append(Integer.toString(frame[6] & 0xFF));
                    }
                    break;
                case 2:

                    if (frame.length < 6)
                        return "";

                    len = (frame[5] & 0xFF) + ((frame[4] & 0xFF) * 256);

                    if (len > frame.length)
                        return "";

                    if (len > 9) {
                        tmpBytes = new byte[len - 9];
                        System.arraycopy(frame, 7, tmpBytes, 0, tmpBytes.length);
                        for (int i = 0; i < tmpBytes.length; i++) {
                            tmpBuff.append((char) ByteUtil.parse(String.format("%02X", tmpBytes[i]), 16));
                            Logger.log(3, false, TAG, "getVersionPayload = " + tmpBuff.toString());
                        }
                    } else if (len > 6 && len < 9) {
                        tmpBuff.append(Integer.toString(frame[6] & 0xFF));
                    }
                    break;
                default:
                    break;
            }

        } catch (NegativeArraySizeException e) {
            e.printStackTrace();
            return "";
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }

        return tmpBuff.toString();
    }

    private String getPresetPayload(byte[] frame) {

        Logger.log(3, false, TAG, "getPresetPayload");

        if (frame == null || frame.length == 0)
            return null;

        int len = 0;
        StringBuilder tmpBuff = new StringBuilder();

        try {

            switch (getProtocolVersion()) {

                case 1:

                    byte[] tmpBytes;

                    if (frame.length < 5)
                        return "";

                    len = (frame[4] & 0xFF) + ((frame[3] & 0xFF) * 256);

                    if (len > frame.length)
                        return "";

                    if (len > 9) {
                        tmpBytes = new byte[len - 9];
                        System.arraycopy(frame, 7, tmpBytes, 0, (len - 2 - 7));
                        for (int i = 0; i < tmpBytes.length; i++) {
                            tmpBuff.append((char) ByteUtil.parse(String.format("%02X", tmpBytes[i]), 16));
                        }
                    } else if (len == 9 && (frame[6] & 0xFF) == 255) {
                        tmpBuff.append("NOT_SUPPORTED_API");
                    }
                    break;
                case 2:

                    if (frame.length < 6)
                        return "";

                    len = (frame[5] & 0xFF) + ((frame[4] & 0xFF) * 256);

                    if (len > frame.length)
                        return "";

                    if (len > 10) {
                        tmpBytes = new byte[len - 10];
                        System.arraycopy(frame, 8, tmpBytes, 0, (len - 2 - 7 - 1));
                        for (int i = 0; i < tmpBytes.length; i++) {
                            tmpBuff.append((char) ByteUtil.parse(String.format("%02X", tmpBytes[i]), 16));
                        }
                    } else if (len == 10 && (frame[7] & 0xFF) == 255) {
                        tmpBuff.append("NOT_SUPPORTED_API");
                    }
                    break;
                default:
                    break;
            }

        } catch (NegativeArraySizeException | NumberFormatException e) {
            return "";
        }

        return tmpBuff.toString();
    }

    private String getTidPayload(byte[] frame, int start, int end) {

        Logger.log(3, false, TAG, "getTIDPayload");

        if (frame == null || frame.length == 0)
            return null;

        StringBuilder tmpBuff = new StringBuilder();

        // Bytes from start up to end, but never past the frame's end, become uppercase hex. start
        // >= end gives an empty string.
        for (int i = start; i < end && i < frame.length; i++) {
            try {
                tmpBuff.append(String.format("%02X", frame[i] & 0xFF));
            } catch (NegativeArraySizeException | NumberFormatException e) {
                break;
            }
        }

        return tmpBuff.toString();
    }

    @Override
    protected int sendCommand(byte[] frame) {

        if (isSledAvailable() == false) {
            return -1;
        }

        if (frame == null || frame.length <= 0) {
            return -2;
        }

        byte[] cmd = new byte[frame.length + 1];

        // Type byte 0 marks a command and sendData uses 1. buildFrame2 moves this byte into the
        // frame's type position.
        cmd[0] = 0;

        System.arraycopy(frame, 0, cmd, 1, frame.length);

        return writeFrame(cmd);
    }

    protected int sendCommandByte(byte command) {
        if (isSledAvailable() == false) {
            return -1;
        }

        return writeFrame(new byte[]{0, command});
    }

    @Override
    protected int sendData(byte[] frame) {

        if (isSledAvailable() == false) {
            return -1;
        }

        if (frame == null || frame.length <= 0) {
            return -2;
        }

        byte[] data = new byte[frame.length + 1];

        data[0] = 1;

        System.arraycopy(frame, 0, data, 1, frame.length);

        return writeFrame(data);
    }

    /*
     * Frame layout: header (0xA3 0xA0), sequence id, packet type, total length (2 bytes),
     * payload, then a 2-byte sum of all preceding bytes.
     */
    final private byte[] buildFrame2(byte[] data) {
        byte[] generated = null;
        int sum = 0;
        int checksum_index = 0;
        int index = 0;
        int temp_len = 0;

        // Total size is the input plus 7 bytes: 2 header, 1 sequence, 2 length and 2 checksum. The
        // input's first byte becomes the type byte, so its payload is one byte shorter. A 1-byte
        // input gives 8 bytes, with the checksum at index 6. The input must hold at least one
        // byte, because data[0] is read.
        temp_len = data.length + 7;

        generated = new byte[temp_len];

        generated[0] = (byte) 0xA3;
        generated[1] = (byte) 0xA0;

        // retryCount serves as the frame's sequence byte and goes up once per built frame. It is
        // kept below 256 so it fits in one byte.
        if (retryCount < 256) {

            generated[2] = (byte) ((retryCount++) & 0xff);

        } else {
            retryCount = 0;
            generated[2] = (byte) ((0) & 0xff);
        }

        generated[3] = data[0];

        // The length field counts the whole frame, header and checksum included, high byte first.
        generated[4] = (byte) ((temp_len >> 8) & 0xff);
        generated[5] = (byte) (temp_len & 0xff);

        index = 6;

        System.arraycopy(data, 1, generated, index, (data.length - 1));

        index += (data.length - 1);
        checksum_index = index;

        // The checksum adds every byte before it as unsigned values and stores the total as two
        // big-endian bytes. For A3 A0 00 01 00 08 the sum is 332 (0x014C), so 01 4C is appended.
        // Any sum above 0xFFFF loses its high bits.
        for (int i = 0; i < checksum_index; i++)
            sum += (generated[i] & 0xFF);

        generated[checksum_index] = (byte) ((sum >> 8) & 0xFF);

        generated[checksum_index + 1] = (byte) (sum & 0xFF);

        return generated;
    }


    private int writeFrame(byte[] buffer) {
        int length = -1;

        byte[] tmpBy = buildFrame2(buffer);


        if (tmpBy != null && tmpBy.length > 0) {
            try {
                synchronized (mWriteLockObj) {
                    int written = -1;
                    // The write is tried up to 10 times and stops at the first positive count. If
                    // all attempts fail, the last non-positive result is returned. The lock keeps
                    // concurrent callers from interleaving frames.
                    for (int i = 0; i < 10; i++) {
                        written = sledManager.BBSledWrite(tmpBy);
                        if (written > 0)
                            break;
                    }
                    ByteUtil.dump(tmpBy, tmpBy.length);
                    return written;
                }

            } catch (NullPointerException e) {
            }

        }

        // Reached when the built frame is empty or a NullPointerException is raised during the
        // write; the caller then gets -1.
        return length;
    }

    /* responses */
    protected int handleResponse(byte[] data) {

        // The status stays "-1" unless a branch below sets it, for example when the result code is
        // non-zero.
        setStatus("-1");
        config.parse(data);
        int id = config.getResultCode();

        if (id == 0) {
            int status = config.getStatus();
            boolean isExtended = ((status & 1) == 1);

            // Extended responses leave both state and status untouched.
            if (isExtended)
                return 0;

            // dispatch on the barcode command id
            int cid = config.getCommand();

            // Commands 5, 7, 11 and 6 return before the state reset below, so the current state is
            // kept.
            if (cid == 5) {
                postMessage(4, 88, 0, (Object) config.getVersion());
                return 0;
            } else if (cid == 7) {
                return 0;
            } else if (cid == 11) {
                return 0;
            } else if (cid == 6) {
                return 0;
            } else if (cid == 3) {
                setStatus(Integer.toString(id));
            } else if (cid == 4) {
                config.updateThreshold();

                setStatus(Integer.toString(id));
            } else if (cid == 12) {
                postMessage(4, 88, -32, (Object) null);
                setStatus(Integer.toString(id));
            } else if (cid == 9) {
                setStatus(config.getScanData());
            } else if (cid == 2) {
                setStatus(Integer.toString(id));
                config.updateMode();

                config.updateModeFlags();

                config.updateModeOptions();

                config.updateModeExtras();
            } else if (cid == 8) {
                if (config.getModeState() == 0)
                    sledInfo.resetBarcodeMode();

                setStatus(Integer.toString(config.getModeValue()));
            } else if (cid == 10) {
                setStatus(Integer.toString(id));
            } else if (cid == 0) {
                setStatus(Integer.toString(id));
            } else if (cid == 1) {
                setStatus(Integer.toString(id));
            } else
                setStatus(Integer.toString(id));


            // With bit 0 already clear, a status of 2 in the low two bits means the state is not
            // reset to 0.
            boolean isNotified = ((config.getStatus() & 3) == 2);

            if (!isNotified)
                updateState(0, getState());
        } else {
            updateState(0, getState());
        }
        return 0;
    }

    protected int handleSdResponse(byte[] data) {

        int state = getState();
        setStatus("-1");

        Logger.log(3, false, TAG, "analyzeSDCommon::state = " + state);

        if (state == 65552) {
            // A response whose byte 5 does not match the pending command returns early and leaves
            // the state unchanged.
            if (data.length < 6 || !isValidCommand(state, data[5])) {
                return 0;
            } else {
                // The sled type byte is read only from responses longer than 7 bytes.
                if (data != null)
                    if (data.length > 7)
                        updateSledType(data[6]);
                setStatus("0");
            }
        } else if (state == 65568) {
            if (data.length < 6 || !isValidCommand(state, data[5])) {
                return 0;
            }
            setStatus("0");
        } else if (state == 65584) {
            if (data.length < 6 || !isValidCommand(state, data[5])) {
                return 0;
            }
            // The status may become null if the payload cannot be parsed.
            setStatus(parseSdCommonPayload(data));
        }

        // Any state not matched above also ends here, with the status still "-1".
        updateState(0, getState());

        return 0;
    }


    /**
     * Parses the response for the command of the current state, stores the result
     * and resets the state.
     */
    protected int dispatchResponse(byte[] data) {
        // The state is read once at the start and every branch is chosen by this value. The other
        // state-specific parsing and checks in this method depend on it.
        final int state = getState();
        // Status is reset to "-1" first. Any frame rejected below leaves "-1" in place rather than
        // the previous command's result.
        this.setStatus("-1");

        Logger.log(3, false, TAG, "analyzeSDE710::state = " + state);
        // Every branch checks byte 6 of the frame against the pending state before it stores a
        // result. When that check fails, the method returns before updateState, so the state stays
        // pending and a later frame can still complete it.
        if(state == 66112) {
            // No isResponseSuccess check is made here, so parseResult runs on both success and
            // failure frames. The same holds for the next two states.
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.parseResult(data));
        } else if(state == 66128) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.parseResult(data));
        } else if(state == 66144) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.parseResult(data));
        } else if(state == 66640) {
            // The message is posted before the frame is validated, so it is sent even when the
            // frame is rejected and the state stays pending.
            this.postMessage(4, 90, 0, (Object) null);
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.parseResult(data));
        } else if(state == 67392) {
            // The frame is dumped before validation, so rejected frames are logged as well.
            ByteUtil.dumpHex(data, data.length);
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // Status is whatever parseRegionInfoPayload returns, with no success check.
            this.setStatus(this.getPayloadRegionInfo(data));
        } else if(state == 67376) {
            ByteUtil.dumpHex(data, data.length);
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO::result");
            // Status is "0" whenever the command byte matches. The payload is not read.
            this.setStatus("0");
        } else if(state == 67424) {
            Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION");
            ByteUtil.dumpHex(data, data.length);
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // If the parsed payload is null, no status is set and "-1" from the top of the method
            // remains.
            String regionVersionDec = this.getPayloadRegionInfo(data);
            if(regionVersionDec != null) {
                // The names run the other way round from their contents. regionVersionDec holds
                // text that is read in radix 16, and regionVersionHex holds its radix-10 form,
                // which becomes the status.
                String regionVersionHex = Integer.toString(ByteUtil.parseInt(regionVersionDec, 16), 10);

                Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION::result = "
                                + regionVersionDec + " ,val = " + regionVersionHex);

                this.setStatus(regionVersionHex);
            }
        } else if(state == 67408) {
            ByteUtil.dumpHex(data, data.length);
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // Here the payload is parsed only for the log line. The status is always "0".
            String printer = this.getPayloadRegionInfo(data);
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO_VERSION::result = " + printer);
            this.setStatus("0");
        } else if(state == 65552) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // The sled type is updated from byte 6 only when the frame has more than 7 bytes.
            // Shorter valid frames still report "0" and leave the sled type unchanged.
            if(data != null && data.length > 7) {
                this.updateSledType(data[6]);
            }

            this.setStatus("0");
        } else if(state == 65568) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus("0");
        } else if(state == 65584) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // Payload is parsed with no success check. The same is true for 66448 and 66944 below.
            this.setStatus(this.getPayload(data));
        } else if(state == 66448) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.parseResult(data));
        } else if(state == 66064) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // With sled type 1, the status comes from the stored in-charge info and the frame
            // payload is ignored. With other types, it comes from the payload.
            if(this.getSledType() == 1) {
                this.setStatus(this.getSledInChargeInfo());
            } else {
                this.setStatus(this.getPayload(data));
            }
        } else if(state == 66944) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            this.setStatus(this.getPayload(data));
        } else if(state == 66080) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            // From here on, most states share one pattern. On success the status holds the parsed
            // payload, or "0" for commands that return no data. On failure it holds "-5".
            if(this.isConnected(data)) {
                // parseVersionPayload is used for this state and for 65616, 66400, 66560 and
                // 67328.
                this.setStatus(this.getVersionPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65616) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getVersionPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66832) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                // parsePresetPayload is used for this state and for 66864, 66896 and 66928.
                this.setStatus(this.getPresetPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66864) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPresetPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66896) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPresetPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66928) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPresetPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66400) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getVersionPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66560) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getVersionPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66704) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66672) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67088) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67104) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67120) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67136) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67152) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67168) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67184) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67200) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67216) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67328) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getVersionPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65632) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65648) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65664) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65680) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66384) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66048) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65792) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                // Success carries no data for this state, so the status is just "0". The same
                // applies to the other states below that set "0".
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65808) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66688) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66656) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65824) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65888) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66576) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66592) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67344) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67360) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 67376) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66816) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66848) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66880) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66912) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66336) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65904) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65920) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66368) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65936) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65872) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66352) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65840) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus("0");
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 65856) {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                // This is the only state whose successful payload goes through parseStatusPayload.
                this.setStatus(this.parseRtcPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66160) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                // States 66160 to 66320 use parseResult, but only after the success check, unlike
                // 66112, 66128, 66144 and 66448 above.
                this.setStatus(this.parseResult(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66176) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.parseResult(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66192) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.parseResult(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66304) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.parseResult(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else if(state == 66320) {
            if((data.length < 6) || !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.parseResult(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        } else {
            if((data.length < 6) ||
                    !this.isValidCommand(state, data[6])) {
                return 0;
            }

            if(this.isConnected(data)) {
                this.setStatus(this.getPayload(data));
            } else {
                this.setStatus(Integer.toString(-5));
            }
        }

        // This is reached only after a status has been stored, so the state is cleared with the
        // result already in place. Early returns never get here.
        this.updateState(0, this.getState());
        // The return value is always 0, whether the frame was accepted or rejected. Callers learn
        // the outcome only through the status.
        return 0;
    }


	String msg;
	int paramTag;
	int paramValue;
	int paramCount;

	protected int analyzeRFE710(byte[] src)
	{
		Logger.log(3, false, TAG, "analyzeRFE710");
		int dataLen = src.length;

		int aid = src[0] & 0xff;
		int mid = src[1] & 0xff;

		Logger.log(3, false, TAG, " analyzeRFE710::msgType = " + aid + " ,code = " + mid);
		switch (aid) {
			case 0x01:
				// response::0x01|code|resResult|data
				switch (mid) {
					case 0: // CODE_E710_GET_VERSION
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							StringBuilder version = new StringBuilder(tempLen);
							for (int i = 0; i < tempLen; i++) {
								if ((char) (temp[i] & 0xff) != '.' && (char) (temp[i] & 0xff) != 0x00 && (char) (temp[i] & 0xff) != '\n') {
									version.append(Character.toString((char) (temp[i] & 0xff)));
								}
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION SUCCESS" + "::RFID fw version = " + version.toString().replaceAll("[a-zA-Z-_.\\s]", ""));
							setStatus(version.toString().replaceAll("[a-zA-Z-_.\\s]", ""));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 1: // CODE_E710_START_INVENTORY
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY FAIL");
						}
						break;
					case 2: // CODE_E710_STOP_INVENTORY
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY FAIL");
						}
						break;
					case 46: // E710_GET_FAST_ID
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
						}
						updateState(0, getState());
						break;
					case 47: // CODE_E710_SET_FAST_ID
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID FAIL");
						}
						break;
					case 68:
						// reports the returned value, or the result code on failure
						if ((src[2] & 0xff) == 0) {
							setStatus(Integer.toString(src[3] & 0xff));
						} else {
							setStatus(Integer.toString(src[2] & 0xff));
						}
						updateState(0, getState());
						break;
					case 69:
						// reports the result code
						setStatus(Integer.toString(src[2] & 0xff));
						updateState(0, getState());
						break;
					case 78: // CODE_E710_INVENTORY_CUSTOM
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM FAIL");
						}
						break;
					case 4: // CODE_E710_GET_RF_POWER
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setRfPower(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getRfPower() / 100));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER FAIL" + "::resResult = " + resResult);
						}
						updateState(0, getState());
					}
					break;
					case 5: // CODE_E710_SET_RF_POWER
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER FAIL" + "::resResult = " + resResult);
						}
						updateState(0, getState());
					}
					break;
					case 6: // CODE_E710_GET_RF_MODE
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setRfMode(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getRfMode()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 7: // CODE_E710_SET_RF_MODE
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE FAIL" + "::v = " + 0);
						}
						setStatus(Integer.toString(resResult));
						updateState(0, getState());
					}
					break;
					case 8: // CODE_E710_GET_TARGET
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setTarget(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getTarget()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 9: // CODE_E710_SET_TARGET
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 10: // CODE_E710_GET_SINGULATION
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						int resResult = src[2] & 0xff;
						int minQ = src[3] & 0xff;
						int startQ = src[4] & 0xff;
						int maxQ = src[5] & 0xff;
						if (resResult == 0) {
							config.setStartQ(startQ);
							Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION SUCCESS" + "::minQ = " + minQ + " ,startQ = " + startQ + " ,maxQ = " + maxQ);
							setStatus(Integer.toString(config.getStartQ()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 11: // CODE_E710_SET_SINGULATION
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 12: // CODE_E710_GET_TOGGLE
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setToggle(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getToggle()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 13: // CODE_E710_SET_TOGGLE
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 14: // CODE_E710_GET_DUTY
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setDuty(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY" + "::v = " + v);
							setStatus(Integer.toString(config.getDuty()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY");
						}
						updateState(0, getState());
					}
					break;
					case 15: // CODE_E710_SET_DUTY
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 16: // CODE_E710_GET_DWELL
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setDwell(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getDwell()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 17: // CODE_E710_SET_DWELL
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 18: // CODE_E710_GET_ACCESSTIMEOUT
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setAccessTimeout(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getAccessTimeout()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 19: // CODE_E710_SET_ACCESSTIMEOUT
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 20: // CODE_E710_GET_SESSION
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setSession(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getSession()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 21: // CODE_E710_SET_SESSION
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 22: // CODE_E710_GET_SELECT_FLAG
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setSelectFlag(v);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS" + "::v = " + v);
							setStatus(Integer.toString(config.getSelectFlag()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 23: // CODE_E710_SET_SELECT_FLAG
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 25: // CODE_E710_SET_SELECT
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT FAIL");
						}
						break;
					case 26: // CODE_E710_CW_TEST_START
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 27: // CODE_E710_CW_TEST_STOP
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL" + "::v = " + 0);
						}
						updateState(0, getState());
						break;
					case 28: // CODE_E710_GET_SEL_PARM
						// data::index=1byte|target=1byte|action=1byte|sel_bank=1byte|sel_offset=4byte
						// |mask_len=1byte|dont_care=1byte|mask
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0 && tempLen >= 10) {
							byte index = temp[0];
							byte target = temp[1];
							byte action = temp[2];
							byte bank = temp[3];

							int offset = ByteUtil.toInt(temp, 7);
							int startPos = (offset > 0 && bank == 1 ? offset - 16 : offset) / 4;

							byte len = temp[8];
							byte dontCare = temp[9];

							//mask
							int maskLen = tempLen - 10;
							byte[] mask = new byte[maskLen];
							System.arraycopy(temp, 10, mask, 0, maskLen);
							String maskHex = ByteUtil.toHexString(mask);

							//logging
							Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::index= " + index + " ,"
									+ "target="
									+ target + " ,action="
									+ action + " ,bank="
									+ bank + " ,startPos="
									+ startPos + " ,cnt="
									+ len + " ,mask=" + (maskHex != null ? maskHex : "NO CRITERIA"));

							if (len != 0) {
								Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::ADD CRITERIA::INDEX =" + (int) index);
								setListener(new Packet(bank, maskHex, startPos, len, action));
								setStatus("1");
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::NO CRITERIA::INDEX =" + (int) index);
								setStatus("0");
							}
						} else {
							setStatus((String) null);
							Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 29: // CODE_E710_SET_SEL_PARM
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM FAIL");
						}
						break;
					case 30: // CODE_E710_REBOOT
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_REBOOT SUCCESS");
							setStatus(Integer.toString(0));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_REBOOT FAIL");
						}
						updateState(0, getState());
						break;
					case 32: // CODE_E710_FW_UPDATE_START
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");
							setStatus(Integer.toString(resResult));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");
							setStatus((String) null);
						}
						updateState(0, getState());
					}
					break;
					case 33: // CODE_E710_FW_UPDATE_RECEIVE_FILE
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE SUCCESS");
							setStatus(Integer.toString(resResult));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE FAIL");
							setStatus((String) null);
						}
						updateState(0, getState());
					}
					break;
					case 34: // CODE_E710_FW_UPDATE_END
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END SUCCESS");
							setStatus(Integer.toString(resResult));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END FAIL");
							setStatus((String) null);
						}
						updateState(0, getState());
					}
					break;
					case 35: // CODE_E710_GET_REGION
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						int v = ByteUtil.toInt(temp, tempLen - 1);
						if (v != -1) {
							config.setRegion(v);
						}
						Logger.log(3, false, "PCP", " CODE_E710_GET_REGION::v = " + v);
						setStatus(Integer.toString(config.getRegion()));
						updateState(0, getState());
					}
					break;
					case 36: // CODE_E710_SET_REGION
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							if (!busy) {
								postMessage(0, 22, 0, (Object) null);
							}
							Logger.log(3, false, "PCP", " CODE_E710_SET_REGION SUCCESS");
						} else {
							if (!busy) {
								postMessage(0, 22, -1, (Object) null);
							}
							Logger.log(3, false, "PCP", " CODE_E710_SET_REGION FAIL" + "::v = " + 0);
						}
						setStatus(Integer.toString(resResult));
						updateState(0, getState());
						busy = false;
					}
					break;
					case 37: // CODE_E710_ACCESS_READ
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ FAIL");
						}
						break;
					case 38: // CODE_E710_ACCESS_WRITE
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE FAIL");
						}
						break;
					case 39: // CODE_E710_ACCESS_LOCK
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK FAIL");
						}
						break;
					case 40: // CODE_E710_ACCESS_KILL
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL FAIL");
						}
						break;
					case 52: // CODE_E710_REMOVE_SELECT
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT FAIL");
						}
						updateState(0, getState());
						break;
					case 53: // CODE_E710_GET_DEFAULT_CHANNELS
					{
						int state = getState();
						if ((src[2] & 0xff) == 0) {
							if (state == 512) {
								byte resResult = src[2];
								Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS SUCCESS");
								// data::count=1byte|channel=4byte * count
								int count = Math.min(src[3] & 0xff, (dataLen - 4) / 4);
								int chLen = count * 4;
								byte[] chData = new byte[chLen];
								System.arraycopy(src, 4, chData, 0, chLen);
								byte[] chBytes = new byte[4];
								int pos = 0;
								for (int ch = 0; ch < count; ch++) {
									for (int k = 0; k < 4; k++) {
										chBytes[k] = chData[pos];
										pos++;
									}
									String channel = Integer.toString(ByteUtil.toInt(chBytes, 3));
									Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::channel = " + channel);
									channelList.add(channel);
								}
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::STATE CHANGED");
							}
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 54: // CODE_E710_GET_ENABLE_CHANNELS
					{
						int state = getState();
						if ((src[2] & 0xff) == 0) {
							if (state == 512) {
								byte resResult = src[2];
								Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS SUCCESS");
								// data::count=1byte|channel=4byte * count
								int count = Math.min(src[3] & 0xff, (dataLen - 4) / 4);
								int chLen = count * 4;
								byte[] chData = new byte[chLen];
								System.arraycopy(src, 4, chData, 0, chLen);
								byte[] chBytes = new byte[4];
								int pos = 0;
								for (int ch = 0; ch < count; ch++) {
									for (int k = 0; k < 4; k++) {
										chBytes[k] = chData[pos];
										pos++;
									}
									int intCh = ByteUtil.toInt(chBytes, 3);
									Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::intCh = " + intCh);
									String channel = Integer.toString(intCh);
									Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::channel = " + channel);
									channelList.add(channel);
								}
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::STATE CHANGED");
							}
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 55: // CODE_E710_SET_ENABLE_CHANNELS
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							postMessage(0, 22, 0, (Object) null);
							Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
						} else {
							postMessage(0, 22, -1, (Object) null);
							Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL = " + resResult);
						}
						updateState(0, getState());
					}
					break;
					case 56: // CODE_E710_BLOCK_WRITE
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE FAIL");
						}
						break;
					case 57: // CODE_E710_BLOCK_PERMAL_LOCK
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK FAIL");
						}
						updateState(0, getState());
						break;
					case 58: // CODE_E710_BLOCK_ERASE
						if ((src[2] & 0xff) == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE FAIL");
						}
						break;
					case 60: // CODE_E710_GET_RF_POWER_LIMIT
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						if ((src[2] & 0xff) == 0) {
							int v = ByteUtil.toInt(temp, tempLen - 1);
							if (v != -1) {
								config.setRfPowerLimit(v / 100);
							}
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS" + "::v = " + config.getRfPowerLimit());
							setStatus(Integer.toString(config.getRfPowerLimit()));
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
						}
						updateState(0, getState());
					}
					break;
					case 61: // CODE_E710_SET_RF_POWER_LIMIT
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT FAIL");
						}
						setStatus(Integer.toString(resResult));
						updateState(0, getState());
					}
					break;
					case 62: // CODE_E710_AUTHENTICATE_M775
					{
						int resResult = src[2] & 0xff;
						if (resResult == 0) {
							Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
						} else {
							Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL = " + resResult);
						}
						updateState(0, getState());
					}
					break;
					default:
						Logger.log(3, false, "PCP", " CODE DEFAULT");
						updateState(0, getState());
						break;
				}
				break;
			case 0x02:
				////////////////////////////////////////
				// Event
				switch (mid) {
					case 3: // CODE_E710_INVEN_DATA
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						//Parsing EPC
						int epcLength = src[2] & 0xff;
						if (dataLen <= epcLength + 14) {
							Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::INVALID LENGTH = " + dataLen);
							break;
						}
						byte[] epc = new byte[epcLength + 2];
						System.arraycopy(src, 3, epc, 0, epc.length);

						//Decode Data
						StringBuilder tag = new StringBuilder(toEpcHex(epc, epcHexFormat));

						//Parsing TagInfo -> rssi (signed, in tenths)
						int rssiVal = (src[epcLength + 5] & 0xff) | ((src[epcLength + 6] & 0xff) << 8);
						double rssi = (short) rssiVal / 10.0;

						//Set RSSI LIMITATION
						if (rssiLimitEnabled && rssiLimit > rssi) {
							Logger.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
						} else {
							if (config.getRssiOption() > 0) {
								tag.append(";rssi:");
								tag.append(rssi);
							}
							//Parsing custom Data
							int customPos = epcLength + 14;
							int customLength = src[customPos] & 0xff;
							if (customLength > dataLen - customPos - 1) {
								Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::INVALID CUSTOM LENGTH = " + customLength);
								break;
							}
							if (customLength != 0) {
								byte[] tidData = new byte[customLength];
								System.arraycopy(src, customPos + 1, tidData, 0, customLength);

								tag.append("^custom=");
								tag.append(getTidPayload(tidData, 0, customLength));
								Logger.log(3, false, "PCP", " TIDData::tidLength = " + customLength + " ,tag = " + tag.toString());
							}

							//Set EPC Decode
							if (epcDecodeEnabled) {
								String epcConvertResult = null;
								EPCData epcData = EPCConvert.getInstance().decode(tag.toString());
								if (epcData != null) {
									epcConvertResult = epcData.getDecodeData();
								}
								if (!TextUtils.isEmpty(epcConvertResult)) {
									tag.append(";epcdc:");
									tag.append(epcConvertResult);
								}
							}

							if (locationCodeEnabled) {
								postMessageNow(0, 17, 0, Integer.valueOf(ByteUtil.toLocation(rssi)));
							} else if (locationEnabled) {
								//push event
								tag.append(";loc:");
								tag.append(ByteUtil.toLocation(rssi));
								postMessage(0, 5, 0, (Object) tag.toString());
							} else {
								//Set Phase and freq
								if (phaseEnabled) {
									byte pha = (byte) (src[epcLength + 9] & 0xff);
									tag.append(":pha:");
									tag.append(pha);
									Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
								}
								if (frequencyEnabled) {
									byte[] fByte = new byte[4];
									System.arraycopy(src, epcLength + 10, fByte, 0, fByte.length);
									int fNum = (fByte[0] & 0xff) + ((fByte[1] & 0xff) << 8) + ((fByte[2] & 0xff) << 16) + ((fByte[3] & 0xff) << 24);
									int len = (int) (Math.log10(fNum) + 1);
									int div = 0;
									if (len == 4) {
										div = 10;
									} else if (len == 5) {
										div = 100;
									} else if (len == 6) {
										div = 1000;
									} else {
										div = 10;
									}
									if (len >= 4) {
										tag.append(":freq:");
										int r1 = fNum / div;
										int r2 = fNum % div;
										frequency = new StringBuilder(String.format("%d.%d", r1, r2)).toString();
										tag.append(frequency);
									}
								}
								postMessage(0, 5, 0, (Object) tag.toString());
							}
							Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::epcLength = " + epcLength + " ,TAG = " + tag.toString());
						}
					}
					break;
					case 41: // CODE_E710_ACCESS_REPORT
					{
						int state = getState();
						int cmd = toRfAccessCmd(ReaderState.getCommand());
						Logger.log(3, false, "PCP", " CODE_E710_ACCESS_REPORT::state = " + state + " ,cmdMsg = " + cmd);
						if (state == 4) {
							// read
							stopAccessCmdResponseThreadE710();
							int tempLen = dataLen - 3;
							byte[] temp = new byte[tempLen];
							System.arraycopy(src, 3, temp, 0, tempLen);

							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT SUCCESS");
								StringBuilder str = new StringBuilder();
								for (int i = 0; i < tempLen; i++) {
									str.append(String.format("%02X", temp[i] & 0xff));
								}
								postMessage(0, 7, 0, (Object) str.toString());
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT FAIL");
								postMessage(0, 7, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 8) {
							// write
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
								postMessage(0, cmd, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
								postMessage(0, cmd, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 16) {
							// lock
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
								postMessage(0, 15, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
								postMessage(0, 15, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 32) {
							// kill
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
								postMessage(0, 16, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
								postMessage(0, 16, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 64) {
							// block write
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
								postMessage(0, 12, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
								postMessage(0, 12, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 128) {
							// block erase
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
								postMessage(0, 14, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
								postMessage(0, 14, resResult, (Object) null);
							}
							updateState(0, getState());
						} else if (state == 256) {
							// block permalock
							stopAccessCmdResponseThreadE710();
							int resResult = src[2] & 0xff;
							if (resResult == 16) {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
								postMessage(0, 13, 0, (Object) null);
							} else {
								Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
								postMessage(0, 13, resResult, (Object) null);
							}
							updateState(0, getState());
						}
					}
					break;
					case 63: // CODE_E710_AUTHENTICATE_M775_REPORT
					{
						Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT error code = " + (src[2] & 0xff));
						// data::epc_len=1byte|epc|tid=8byte|challenge=6byte|response=8byte
						int epcLength = src[3] & 0xff;
						if (dataLen < epcLength + 26) {
							Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::INVALID LENGTH = " + dataLen);
							break;
						}
						byte[] epc = new byte[epcLength];
						System.arraycopy(src, 4, epc, 0, epcLength);
						StringBuilder report = new StringBuilder("epc:" + toEpcHex(epc, false));
						Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::EPC = " + report);

						byte[] tid = new byte[8];
						int tidPos = epcLength + 4;
						System.arraycopy(src, tidPos, tid, 0, 8);
						report.append(";tid:");
						report.append(ByteUtil.toHexString(tid));
						Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::TID = " + report);

						byte[] challenge = new byte[6];
						int challengePos = tidPos + 8;
						System.arraycopy(src, challengePos, challenge, 0, 6);
						report.append(";challenge:");
						report.append(ByteUtil.toHexString(challenge));
						Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::AUTH = " + report);

						byte[] response = new byte[8];
						System.arraycopy(src, challengePos + 6, response, 0, 8);
						report.append(";response:");
						report.append(ByteUtil.toHexString(response));
						Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::RESPONSE = " + report);
						postMessage(0, 56, 0, (Object) report.toString());
					}
					break;
					case 78: // CODE_E710_INVENTORY_CUSTOM_READ
						// TID or USERMEM READ/INVENTORY - DATA
					{
						int tempLen = dataLen - 3;
						byte[] temp = new byte[tempLen];
						System.arraycopy(src, 3, temp, 0, tempLen);

						//Parsing EPC
						int epcLength = src[2] & 0xff;
						if (dataLen <= epcLength + 14) {
							Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::INVALID LENGTH = " + dataLen);
							break;
						}
						byte[] epc = new byte[epcLength + 2];
						System.arraycopy(src, 3, epc, 0, epc.length);

						//Decode Data
						StringBuilder tag = new StringBuilder(toEpcHex(epc, epcHexFormat));

						//Parsing TagInfo -> rssi (signed, in tenths)
						int rssiVal = (src[epcLength + 5] & 0xff) | ((src[epcLength + 6] & 0xff) << 8);
						double rssi = (short) rssiVal / 10.0;

						//Set RSSI LIMITATION
						if (rssiLimitEnabled && rssiLimit > rssi) {
							Logger.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
						} else {
							if (config.getRssiOption() > 0) {
								tag.append(";rssi:");
								tag.append(rssi);
							}

							//Parsing custom Data
							int customPos = epcLength + 14;
							int customLength = src[customPos] & 0xff;
							if (customLength > dataLen - customPos - 1) {
								Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::INVALID CUSTOM LENGTH = " + customLength);
								break;
							}
							if (customLength != 0) {
								byte[] tidData = new byte[customLength];
								System.arraycopy(src, customPos + 1, tidData, 0, customLength);

								tag.append("^custom=");
								tag.append(getTidPayload(tidData, 0, customLength));
								Logger.log(3, false, "PCP", " tidData::tidLength = " + customLength + " ,tag = " + tag.toString());
							}

							//Set EPC Decode
							if (epcDecodeEnabled) {
								String epcConvertResult = null;
								EPCData epcData = EPCConvert.getInstance().decode(tag.toString());
								if (epcData != null) {
									epcConvertResult = epcData.getDecodeData();
								}
								if (!TextUtils.isEmpty(epcConvertResult)) {
									tag.append(";epcdc:");
									tag.append(epcConvertResult);
								}
							}

							if (locationCodeEnabled) {
								postMessageNow(0, 17, 0, Integer.valueOf(ByteUtil.toLocation(rssi)));
							} else if (locationEnabled) {
								//push event
								tag.append(";loc:");
								tag.append(ByteUtil.toLocation(rssi));
								postMessage(0, 5, 0, (Object) tag.toString());
							} else {
								//Set Phase and freq
								if (phaseEnabled) {
									byte pha = (byte) (src[epcLength + 9] & 0xff);
									tag.append(":pha:");
									tag.append(pha);
									Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
								}
								if (frequencyEnabled) {
									byte[] fByte = new byte[4];
									System.arraycopy(src, epcLength + 10, fByte, 0, fByte.length);
									int fNum = (fByte[0] & 0xff) + ((fByte[1] & 0xff) << 8) + ((fByte[2] & 0xff) << 16) + ((fByte[3] & 0xff) << 24);
									int len = (int) (Math.log10(fNum) + 1);
									int div = 0;
									if (len == 4) {
										div = 10;
									} else if (len == 5) {
										div = 100;
									} else if (len == 6) {
										div = 1000;
									} else {
										div = 10;
									}
									if (len >= 4) {
										tag.append(":freq:");
										int r1 = fNum / div;
										int r2 = fNum % div;
										frequency = new StringBuilder(String.format("%d.%d", r1, r2)).toString();
										tag.append(frequency);
									}
								}
								postMessage(0, 18, 0, (Object) tag.toString());
							}
							Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::TAG = " + tag.toString());
						}
					}
					break;
					case 240: // CODE_E710_ALIVE_REPORT
						Logger.log(3, false, "PCP", " CODE_E710_ALIVE_REPORT");
						break;
				}
				break;
		}
		return 0;
	}

    int errorCount = 0;

    protected boolean enableSelection(boolean enable, int dataIdx) {
        Logger.log(3, false, TAG, "enableSelectionE710");
        byte[] packet = new byte[3 + 3];
        packet[0] = 0;
        packet[1] = 25;
        byte[] sledId = ByteUtil.intToBytes(enable ? 1 : 0);
        System.arraycopy(sledId, 0, packet, 2, sledId.length);
        int ret = this.sendData(packet);
        if (ret > 0) {
            return true;
        }
        return false;
    }

    protected String getRegSettingInternal(byte cmdId) {
        Logger.log(3, false, TAG, "indyGetRegSettingInternalE710");
        if (!this.isSledAvailable()) {
            return null;
        }

        this.updateState(512, 0);
        int ret = this.sendData(new byte[]{0, 28, cmdId});
        if (ret <= 0) {
            this.updateState(0, this.getState());
            return null;
        } else {
            this.startIndyResponseThread(0L);
            Logger.log(3, false, TAG, "end indyGetRegSettingInternalE710");
            if (getStatus() == null) {
                Logger.log(3, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
                return null;
            } else {
                return getStatus();
            }
        }
    }

    private SelectionCriterias getSelectionCriterias() {
        SelectionCriterias selectionCriterias = new SelectionCriterias();

        String selectCount;
        Packet criteria;
        for(int i = 0; i < 8; ++i) {
            selectCount = this.getRegSettingInternal((byte)i);
            if (selectCount != null && selectCount.equals("1")) {
                criteria = this.getListener();
                if (criteria != null) {
                    try {
                        Logger.log(3, true, TAG, "ADD CRITERIA TO LIST::type = " + criteria.getType() + " ,mask = " + criteria.getMask() + " ,startPos = " + criteria.getStartPos() + " ,length = " + criteria.getLength() + " ,action = " + criteria.getAction());
                        selectionCriterias.addCriteria(criteria.getBank(), criteria.getMask(), criteria.getStartPos(), criteria.getLength(), criteria.getAction());
                    } catch (StringIndexOutOfBoundsException ignored) {
                    }
                } else {
                    Logger.log(3, true, TAG, "CRITERIA is NULL");
                }
            } else if (selectCount != null && selectCount.equals("0")) {
                Logger.log(3, true, TAG, "SUCCESS BUT NO CRITERIA");
            } else if (selectCount == null) {
                Logger.log(3, true, TAG, "GET SELECTION FAILED");
            }
        }
        return selectionCriterias;
    }

    int setSelection() {
        int ret = 1;
        if (selection != null && selection.getCriteria() != null && selection.getCriteria().size() > 0) {
            int index = 0;
            for (SelectionCriterias.Criteria c : selection.getCriteria()) {
                Logger.log(3, true, TAG, "setSelection::idx = " + index
                        + " ,action = " + c.getAction()
                        + " ,type = " + c.getType()
                        + " ,startPos = " + c.getStartPos()
                        + " ,length = " + (int) c.getLength()
                        + " ,bit cnt = " + (int) c.getBitCount()
                        + " ,mask = " + c.getMask());

                byte[] array = ByteUtil.hexToBytes(c.getMask());
                byte[] cmdParam = new byte[array.length + 7 + 5];
                cmdParam[0] = 0;
                cmdParam[1] = 29;
                cmdParam[2] = (byte) index;
                cmdParam[3] = 4;
                cmdParam[4] = (byte) c.getAction();
                cmdParam[5] = (byte) c.getType();

                byte[] cmdPos = ByteUtil.intToBytes(c.getStartPos());
                System.arraycopy(cmdPos, 0, cmdParam, 6, cmdPos.length);

                cmdParam[10] = (byte) c.getSelectMaskLengthBit();
                cmdParam[11] = 0;
                System.arraycopy(array, 0, cmdParam, 12, array.length);
                ret = this.sendData(cmdParam);

                ++index;
            }
        }
        return ret;
    }

    private int removeSelection() {
        Logger.log(3, false, TAG, "removeSelection");
        if (selection != null) {
            selection.getCriteria().clear();
        }
        return this.sendData(new byte[]{0, 52});
    }

    protected int startInventoryWithFlags(boolean isFlagA, boolean isFlagB, boolean isFlagC, boolean isFlagD, boolean isFlagE, boolean isFlagF) {
        Logger.log(3, false, TAG, "indyInventoryE710 2");
        if (!this.isSledAvailable()) {
            return (int) -1;
        }

        this.updateState(0, this.getState());

        ((SerialReadThreadE710)readThread).resetIgnoreAbort();

        //set control state as inventory
        this.updateState(2, 0);

        //set command flag
        readerState.clear();
        readerState.setCommand(18);

        this.flagA = isFlagA;
        this.flagB = isFlagB;
        this.locationCodeEnabled = isFlagC;
        this.locationEnabled = isFlagD;
        this.phaseEnabled = isFlagE;
        this.frequencyEnabled = isFlagF;
        this.rssiLimitEnabled = false;

        statusHelper.reset();

        this.sendData(new byte[]{0, 1});

        return 0;
    }

    protected int startInventory(boolean isFlagA, boolean isFlagB, int rssiThreshold) {
        Logger.log(3, false, TAG, "indyInventory 3");
        if (!this.isSledAvailable()) {
            return -1;
        }

        this.updateState(0, this.getState());
        ((SerialReadThreadE710)readThread).resetIgnoreAbort();
        this.updateState(2, 0);

        readerState.clear();
        readerState.setCommand(18);

        this.flagA = isFlagA;
        this.flagB = isFlagB;
        this.locationCodeEnabled = false;
        this.locationEnabled = false;
        this.phaseEnabled = false;
        this.frequencyEnabled = false;
        this.rssiLimitEnabled = true;
        this.rssiLimit = rssiThreshold;

        statusHelper.reset();

        this.sendData(new byte[]{0, 1});
        return 0;
    }

    protected int stop() {
        Logger.log(3, false, TAG, "indyStopE710::GetState() = " + getState());
        if (!this.isSledAvailable()) {
            return -1;
        }
        if (this.getState() != 2
                && this.getState() != 0
                && this.getState() != 1) {
            return -11;
        }
        readerState.clear();
        readerState.setCommand(1);
        this.updateState(0, this.getState());
        ((SerialReadThreadE710)readThread).resetIgnoreAbort();

        this.sendData(new byte[]{0, 2});
        return 0;
    }

    protected boolean enableFast(boolean enable) {
        Logger.log(3, false, TAG, "enableFastIDE710");
        byte[] packet = new byte[6];
        packet[0] = 0;
        packet[1] = 47;
        byte[] value = ByteUtil.intToBytes(enable ? 1 : 0);
        System.arraycopy(value, 0, packet, 2, value.length);
        return this.sendData(packet) > 0;
    }

    protected boolean enableCustom(int fullScanLength, int startAddrWord, int matchPattern, String szTagId) {
        Logger.log(3, false, TAG, "enableCustomE710");
        boolean ret = false;

        int tagIdLen = ByteUtil.passwordToInt(szTagId);

        byte[] packet = new byte[9];
        byte[] szTagIdBuffer = ByteUtil.intToBytes(tagIdLen);

        packet[0] = 0;
        packet[1] = 77;
        packet[2] = (byte)(fullScanLength & 255);
        packet[3] = (byte)(startAddrWord & 255);
        packet[4] = (byte)(matchPattern & 255);
        System.arraycopy(szTagIdBuffer, 0, packet, 5, szTagIdBuffer.length);

        int nCount = this.sendData(packet);
        Logger.log(3, true, TAG, "enableCustomE710::ret = " + nCount);
        if (nCount > 0) {
            ret = true;
        }
        return ret;
    }

    protected int startInventoryCustomRead(int membank, int offset, int count, String szPassword) {
        Logger.log(3, false, TAG, "indyInventoryCustomReadE710");
        if (!this.isSledAvailable()) {
            return -1;
        }
        ackCount = membank;
        cmdParam1 = offset;
        errorCode = count;
        lastMessage = szPassword;

        this.locationCodeEnabled = false;
        this.locationEnabled = false;
        this.phaseEnabled = false;
        this.frequencyEnabled = false;
        this.rssiLimitEnabled = false;

        this.updateState(0, 13172735);
        this.updateState(1, 0);

        statusHelper.reset();
        readerState.clear();
        readerState.setCommand(47);
        ((SerialReadThreadE710)readThread).resetIgnoreAbort();

        statusHelper.reset();
        this.sendData(new byte[]{0, 78});
        return 0;
    }

    protected int read(int nMemBank, int nOffset, int nDataLength, String szPW) {
        Logger.log(3, false, TAG, "indyReadE710");
        if (!this.isSledAvailable()) {
            return -1;
        }
        this.updateState(0, this.getState());
        this.updateState(4, 0);

        statusHelper.reset();
        readerState.clear();
        readerState.setCommand(13);

        int passwd = ByteUtil.passwordToInt(szPW);

        byte[] packet = new byte[12];
        byte[] offset32 = ByteUtil.intToBytes(nOffset);
        byte[] szPassword32 = ByteUtil.intToBytes(passwd);

        packet[0] = 0;
        packet[1] = 37;
        packet[2] = (byte)(nMemBank & 255);
        System.arraycopy(offset32, 0, packet, 3, offset32.length);
        packet[7] = (byte)(nDataLength & 255);
        System.arraycopy(szPassword32, 0, packet, 8, szPassword32.length);

        this.sendData(packet);
        this.startAccessCmdResponseThreadE710(0L);

        return 0;
    }

    protected int write(int nMemBank, int nOffset, String szAccessData, String szPW, int nCommand) {
        Logger.log(3, false, TAG, "indyWriteE710");
        if (!this.isSledAvailable()) {
            return -1;
        }
        statusHelper.reset();
        readerState.clear();
        readerState.setCommand(nCommand);

        int accessDataLength = szAccessData.length();
        if (accessDataLength % 4 != 0) {
            return -1;
        }

        int accessDataLengthWord = accessDataLength / 4;
        int passwd = ByteUtil.passwordToInt(szPW);

        this.updateState(0, this.getState());
        this.updateState(8, 0);

        byte[] offset32 = ByteUtil.intToBytes(nOffset);
        byte[] accessData = ByteUtil.hexToBytes(szAccessData);
        byte[] szPassword32 = ByteUtil.intToBytes(passwd);
        byte[] packet = new byte[accessData.length + 7 + 4];
        packet[0] = 0;
        packet[1] = 38;
        packet[2] = (byte)(nMemBank & 255);
        System.arraycopy(offset32, 0, packet, 3, offset32.length);
        System.arraycopy(accessData, 0, packet, 7, accessData.length);
        System.arraycopy(szPassword32, 0, packet, 7 + accessData.length, 4);

        this.sendData(packet);
        this.startAccessCmdResponseThreadE710(0L);

        return 0;
    }

    protected int lock(byte nTarget, byte nAction, String szPW) {
        Logger.log(3, false, TAG, "indyLockE710");
        if (!this.isSledAvailable()) {
            return -1;
        }
        this.updateState(0, this.getState());
        this.updateState(16, 0);

        statusHelper.reset();
        readerState.clear();
        readerState.setCommand(12);

        int passwd = ByteUtil.passwordToInt(szPW);

        byte[] szPassword32 = ByteUtil.intToBytes(passwd);

        byte[] packet = new byte[4 + szPassword32.length];

        packet[0] = 0;
        packet[1] = 39;
        packet[2] = nTarget;
        packet[3] = nAction;
        System.arraycopy(szPassword32, 0, packet, 4, szPassword32.length);

        this.sendData(packet);
        this.startAccessCmdResponseThreadE710(0L);

        return 0;
    }

    protected int kill(String killPwd, String szPW) {
        Logger.log(3, false, TAG, "indyKillE710");
        if (!this.isSledAvailable()) {
            return -1;
        }
        this.updateState(0, this.getState());
        this.updateState(32, 0);

        statusHelper.reset();
        readerState.clear();
        readerState.setCommand(10);

        int killpasswd = ByteUtil.killPasswordToInt(killPwd);
        int passwd = ByteUtil.passwordToInt(szPW);

        byte[] szKillPassword32 = ByteUtil.intToBytes(killpasswd);
        byte[] szPasswd32 = ByteUtil.intToBytes(passwd);

        byte[] packet = new byte[szKillPassword32.length + 2 + szPasswd32.length];
        packet[0] = 0;
        packet[1] = 40;
        System.arraycopy(szKillPassword32, 0, packet, 2, szKillPassword32.length);
        System.arraycopy(szPasswd32, 0, packet, 6, szPasswd32.length);

        this.sendData(packet);
        this.startAccessCmdResponseThreadE710(0L);

        return 0;
    }

    protected int blockWrite(int nMemBank, int nOffset, String szAccessData, String szPW) {
        Logger.log(3, false, TAG, "indyBlockWriteE710::szData = " + szAccessData + " ,szData.length = " + szAccessData.length());
        if (!this.isSledAvailable()) {
            return -1;
        }

        this.updateState(0, this.getState());

        statusHelper.reset();
        readerState.clear();
        readerState.setCommand(2);

        int accessDataLength = szAccessData.length();
        if (accessDataLength % 4 != 0) {
            return -1;
        }
        int length = accessDataLength / 4;
        this.updateState(64, 0);

        int passwd = ByteUtil.passwordToInt(szPW);

        byte[] accessData = ByteUtil.hexToBytes(szAccessData);
        byte[] szPassword32 = ByteUtil.intToBytes(passwd);
        byte[] offset32 = ByteUtil.intToBytes(nOffset);
        byte[] packet = new byte[accessData.length + 7 + 4];
        packet[0] = 0;
        packet[1] = 56;

        packet[2] = (byte)nMemBank;
        System.arraycopy(offset32, 0, packet, 3, offset32.length);

        System.arraycopy(accessData, 0, packet, 7, accessData.length);
        System.arraycopy(szPassword32, 0, packet, 7 + accessData.length, szPassword32.length);

        this.sendData(packet);
        this.startAccessCmdResponseThreadE710(0L);

        return 0;
    }

    protected int blockErase(int membank, int offset, int count, String szPW) {
        Logger.log(3, false, TAG, "indyBlockEraseE710");
        if (!this.isSledAvailable()) {
            return -1;
        }

        this.updateState(0, this.getState());
        this.updateState(128, 0);

        statusHelper.reset();
        readerState.clear();
        readerState.setCommand(9);

        int passwd = ByteUtil.passwordToInt(szPW);

        byte[] szPasswd32 = ByteUtil.intToBytes(passwd);

        byte[] nOffset = ByteUtil.intToBytes(offset);
        byte[] nDataLength = ByteUtil.intToBytes(count);
        byte[] packet = new byte[15];
        packet[0] = 0;
        packet[1] = 58;
        packet[2] = (byte)membank;

        System.arraycopy(nOffset, 0, packet, 3, nOffset.length);
        System.arraycopy(nDataLength, 0, packet, 7, nDataLength.length);

        System.arraycopy(szPasswd32, 0, packet, 11, szPasswd32.length);

        this.sendData(packet);
        this.startAccessCmdResponseThreadE710(0L);

        return 0;
    }

    protected int blockPermaLock(int readlock, int mask, int action, int membank, String szPW) {
        Logger.log(3, false, TAG, "indyBlockPermaLockE710");
        if (!this.isSledAvailable()) {
            return -1;
        }
        this.updateState(0, this.getState());
        this.updateState(256, 0);

        statusHelper.reset();
        readerState.clear();
        readerState.setCommand(7);

        int passwd = ByteUtil.passwordToInt(szPW);

        byte[] szPassword32 = ByteUtil.intToBytes(passwd);

        byte[] packet = new byte[12];
        packet[0] = 0;
        packet[1] = 57;
        packet[2] = (byte)(readlock & 255);
        packet[3] = (byte)(mask >> 8 & 255);
        packet[4] = (byte)(mask & 255);
        packet[5] = (byte)(action & 255);
        packet[6] = (byte)(membank >> 8 & 255);
        packet[7] = (byte)(membank & 255);
        System.arraycopy(szPassword32, 0, packet, 8, szPassword32.length);

        this.sendData(packet);
        this.startAccessCmdResponseThreadE710(0L);
        return 0;
    }


    protected String getSetting(int settingId) {
        Logger.log(3, false, TAG, "indyGetSettingE710");
        if (!this.isSledAvailable()) {
            return null;
        }
        String index;
        switch(settingId) {
            case 5:
                index = String.format("", this.config.getInventorySpeed());
                break;
            case 17:
                index = String.format("", this.config.getInventoryRfType());
                break;
            case 21:
                index = "";
                break;
            case 25:
                index = String.format("", this.config.getBatteryThreshold());
                break;
            case 38:
                index = String.format("", this.config.getFrequencyRegion());
                break;
            case 39:
                index = String.format("", this.config.getLowPowerReadModeExtension());
                break;
            case 45:
                byte[] selectCount = new byte[4];

                // split the selection value into its four bytes, most significant first
                for(int idx = 0; idx < 4; ++idx) {
                    selectCount[idx] = (byte)(this.config.getSelectionMask() >> 24 - idx * 8 & 255);
                }
                index = String.format("", this.config.getSelectionMask() > 0 ? ByteUtil.bytesToHex(selectCount) : "0");
                break;
            case 50:
                index = String.format("", this.config.getRfTxPowerA());
                break;
            case 51:
                index = String.format("", this.config.getRfTxPowerW());
                break;
            case 52:
                index = String.format("", this.config.getRfTxPower());
                break;
            case 61:
                index = String.format("", this.config.isBeepEnabled());
                break;
            case 62:
                index = String.format("", this.config.getLedMode());
                break;
            case 63:
                index = String.format("", this.config.getLowRssiRatio());
                break;
            default:
                index = "";
        }
        return index;
    }

    protected int getOemSetting(int settingId) {
        Logger.log(3, false, TAG, "indyGetOemSettingE710");
        if (!this.isSledAvailable()) {
            return -1;
        }

        this.updateState(0, this.getState());
        this.updateState(2048, 0);

        readerState.clear();
        readerState.setCommand(settingId);
        int ret;
        switch(settingId) {
            case 11:
                ret = this.sendData(new byte[]{0, 35});
                break;
            case 24:
                ret = this.sendData(new byte[]{0, 6});
                break;
            case 44:
                ret = this.sendData(new byte[]{0, 60});
                break;
            case 68:
                ret = this.sendData(new byte[]{0, 68});
                break;
            default:
                this.updateState(0, this.getState());
                return -1;
        }

        if (ret <= 0) {
            this.updateState(0, this.getState());
            return -1;
        } else {
            this.startIndyResponseThread(0L);
            Logger.log(3, false, TAG, "end indyGetOemSettingE710");
            if (getStatus() == null) {
                return -1;
            } else {
                int b = ByteUtil.stringToInt(getStatus());
                return b;
            }
        }
    }

    protected int internalGetRegEnableChannel() {
        this.updateState(0, this.getState());

        this.readerState.clear();
        this.readerState.setCommand(0);

        this.updateState(512, 0);

        channelList.clear();

        int ret = this.sendData(new byte[]{0, 54});
        if (ret <= 0) {
            this.updateState(0, this.getState());
            return -1;
        } else {
            this.startIndyResponseThread(400L);
            Logger.log(3, false, TAG, "end internalGetRegEnableChannelE710");
            if (ret > 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    protected int internalGetRegDefaultChannels() {
        this.updateState(0, this.getState());

        this.readerState.clear();
        this.readerState.setCommand(0);

        this.updateState(512, 0);

        channelList.clear();

        int ret = this.sendData(new byte[]{0, 53});
        if (ret <= 0) {
            this.updateState(0, this.getState());
            return -1;
        } else {
            this.startIndyResponseThread(400L);
            Logger.log(3, false, TAG, "end internalGetRegDefaultChannelsE710");
            if (ret > 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    protected String[] getRegDefaultChannels() {
        Logger.log(3, false, TAG, "indyGetRegDefaultChannelsE710");
        String[] getDefaultChannels = null;
        if (this.internalGetRegDefaultChannels() == 0) {
            getDefaultChannels = new String[channelList.size()];

            for(int i = 0; i < channelList.size(); ++i) {
                getDefaultChannels[i] = channelList.get(i);
            }
        }
        return getDefaultChannels;
    }

    protected String[] getRegEnableChannels() {
        Logger.log(3, false, TAG, "indyGetRegEnableChannelE710");
        String[] getEnableChannels = null;
        if (this.internalGetRegEnableChannel() == 0) {
            getEnableChannels = new String[channelList.size()];

            for(int i = 0; i < channelList.size(); ++i) {
                getEnableChannels[i] = channelList.get(i);
            }
        }
        return getEnableChannels;
    }

    private int setRegion(int position) {
        busy = true;
        byte[] frequency32 = ByteUtil.intToBytes(position);
        byte[] cmd = new byte[2 + frequency32.length];
        cmd[0] = 0;
        cmd[1] = 36;
        System.arraycopy(frequency32, 0, cmd, 2, frequency32.length);
        return sendData(cmd);
    }

    private String[] convertChannels(String[] channels) {
        String[] convertChannels = new String[channels.length];

        for(int i = 0; i < channels.length; ++i) {
            // scale shorter channel strings up to a common unit
            int mult = 1;
            if (channels[i].length() == 4) {
                mult = 100;
            } else if (channels[i].length() == 5) {
                mult = 10;
            }

            int ch = Integer.parseInt(channels[i]) * mult;
            convertChannels[i] = String.valueOf(ch);
            Logger.log(0, true, TAG, "Channel(int) = " + ch + " ,Channel(str) = " + convertChannels[i] + " ,channels[" + i + "] = " + channels[i] + " ,Convert Channels[" + i + "]" + convertChannels[i]);
        }
        return convertChannels;
    }

    protected int setRegSetting(int spec, int region, String[] channels) {
        Logger.log(3, false, TAG, "indySetRegSettingE710 1");
        if (!this.isSledAvailable()) {
            return -1;
        } else if (channels == null || channels.length == 0) {
            Logger.log(3, true, TAG, "no channel table");
            return -3;
        } else if (region <= 38 && region >= 0) {
            this.updateState(0, this.getState());

            this.readerState.clear();
            this.readerState.setCommand(spec);

            this.updateState(1024, 0);

            this.setRegion(region);
            String[] setChannels = this.convertChannels(channels);
            this.postMessage(0, 21, 0, (Object)null);
            this.config.setRfRegion(region);
            this.config.setChannels(setChannels);
            int len = setChannels.length;
            byte[] channelcmdBuf = new byte[len * 4 + 4];
            channelcmdBuf[0] = 0;
            channelcmdBuf[1] = 55;
            channelcmdBuf[2] = (byte)(region & 255);
            channelcmdBuf[3] = (byte)(len & 255);
            int k = 4;

            for(int i = 0; i < len; ++i) {
                byte[] szfrequency32ch = ByteUtil.intToBytes(ByteUtil.stringToInt(setChannels[i]));
                System.arraycopy(szfrequency32ch, 0, channelcmdBuf, k, szfrequency32ch.length);
                k += 4;
            }

            this.sendData(channelcmdBuf);
            this.startIndyResponseThread(0L);
            return 0;
        } else {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.ETSI_UPPER");
            return -3;
        }
    }

    protected int getRegSetting(int spec) {
        Logger.log(3, false, TAG, "indyGetRegSettingE710");
        if (!this.isSledAvailable()) {
            return -1;
        }

        this.updateState(0, this.getState());

        this.readerState.clear();
        this.readerState.setCommand(spec);

        this.updateState(512, 0);

        int ret = 0;
        switch(spec) {
            case 19:
                ret = this.sendData(new byte[]{0, 16});
                break;
            case 22:
                ret = this.sendData(new byte[]{0, 0});
                break;
            case 25:
                ret = this.sendData(new byte[]{0, 8});
                break;
            case 31:
                ret = this.sendData(new byte[]{0, 4});
                break;
            case 33:
                ret = this.sendData(new byte[]{0, 10});
                break;
            case 36:
                ret = this.sendData(new byte[]{0, 30});
                break;
            case 38:
                ret = this.sendData(new byte[]{0, 20});
                break;
            case 39:
                ret = this.sendData(new byte[]{0, 22});
                break;
            case 40:
                ret = this.sendData(new byte[]{0, 12});
                break;
            case 51:
                ret = this.sendData(new byte[]{0, 18});
                break;
            case 52:
                ret = this.sendData(new byte[]{0, 14});
                break;
            default:
                break;
        }
        if (ret <= 0) {
            this.updateState(0, this.getState());
            return -1;
        } else {
            this.startIndyResponseThread((long) (spec == 36 ? 700 : 0));
            Logger.log(3, false, TAG, "end indyGetRegSettingE710");
            if (getStatus() == null) {
                return -1;
            }

            return ByteUtil.stringToInt(getStatus());
        }
    }

    /**
     * Stores the value in Config only; nothing is sent to the sled here except through
     * setSimpleInventory for 63. An unknown nCmd is ignored and still returns 0, so -1 means only
     * that the sled is unavailable.
     */
    protected int setSetting(int nCmd, String sValue) {
        Logger.log(3, false, TAG, "indySetSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }
        // The fallback of 0 also applies to case 45. There the parsed number is unused and only
        // sValue matters.
        int nSettingVal = ByteUtil.parseIntOrDefault(sValue, 0);
        switch (nCmd) {
            case 5:
                Config.setSetting5(nSettingVal);
                break;
            case 17:
                Config.setSetting17(nSettingVal);
                break;
            case 45:
                // Reset first so that a value of the wrong length ends up as 0.
                Config.setBarcodeTypeId(0);
                // Only a value of exactly 8 characters is decoded. Any other length keeps the 0
                // set just above, so rejected input never leaves an earlier barcode type id in
                // place.
                if (sValue.length() == 8) {
                    byte[] byteBarcodeTypeID = ByteUtil.hexToBytes(sValue);
                    // Combines the four decoded bytes big-endian, first byte highest: bytes {0x01,
                    // 0x02, 0x03, 0x04} give 0x01020304 (16909060). The & 0xFF masks stop a byte
                    // such as 0xFF from sign-extending to -1 and corrupting the higher bytes.
                    Config.setBarcodeTypeId(((byteBarcodeTypeID[0] & 0xFF) << 24) + ((byteBarcodeTypeID[1] & 0xFF) << 16)
                            + ((byteBarcodeTypeID[2] & 0xFF) << 8) + (byteBarcodeTypeID[3] & 0xFF));
                }
                break;
            case 50:
                Config.setSetting50(nSettingVal);
                break;
            case 63:
                Config.setSimpleInventoryValue(nSettingVal);
                setSimpleInventory(nSettingVal);
                break;
        }
        return 0;
    }

    /**
     * Each case stores the value in Config where applicable and then sends a frame. The frame is
     * 0x00, a setting code and the value bytes. An unknown nCmd sends nothing, leaves nResult at 0
     * and still goes on to wait for a response.
     */
    protected int setOemSetting(int nCmd, String sValue) {
        Logger.log(3, false, TAG, "indySetOemSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }
        ReaderState.reset();
        ReaderState.setCommandId(nCmd);

        int nResult = 0;
        int nSettingVal = ByteUtil.parseIntOrDefault(sValue, 0);
        updateState(0, getState());
        updateState(4096, 0);

        switch (nCmd) {
            case 68: {
                Config.setOemSetting68(nSettingVal);
                // Only one byte of the value is sent, so the wire value differs from what Config
                // stores once the value no longer fits in a byte.
                byte[] bytePassword = {(byte) 0, (byte) 0x45, ByteUtil.intToByte(nSettingVal)};
                nResult = sendData(bytePassword);
            }
            break;
            case 24: {
                Config.setLinkProfile(nSettingVal);

                Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + nSettingVal);

                byte[] byteValue = ByteUtil.intToBytes(nSettingVal);
                byte[] bytePower = new byte[byteValue.length + 2];

                bytePower[0] = (byte) 0x00;
                bytePower[1] = (byte) 0x07;
                System.arraycopy(byteValue, 0, bytePower, 2, byteValue.length);

                nResult = sendData(bytePower);
            }
            break;
            case 11: {
                postMessage(0, 21, 0, null);
                Config.setGlobalBand(nSettingVal);
                byte[] byteValue = ByteUtil.intToBytes(nSettingVal);
                byte[] byteRFSetting = new byte[byteValue.length + 2];

                byteRFSetting[0] = (byte) 0x00;
                byteRFSetting[1] = (byte) 0x24;
                System.arraycopy(byteValue, 0, byteRFSetting, 2, byteValue.length);

                nResult = sendData(byteRFSetting);

                Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + nSettingVal);
            }
            break;
            case 75: {
                byte[] bytePassword = {(byte) 0, (byte) 0x1B};
                nResult = sendData(bytePassword);
            }
            break;
            case 74: {
                byte[] bytePower = ByteUtil.intToBytes(nSettingVal);
                byte[] bytePassword = new byte[bytePower.length + 2];

                bytePassword[0] = (byte) 0x00;
                bytePassword[1] = (byte) 0x1A;
                System.arraycopy(bytePower, 0, bytePassword, 2, bytePower.length);

                nResult = sendData(bytePassword);
            }
            break;
            case 43: {
                Config.setPowerLimitation(nSettingVal);

                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + nSettingVal);

                byte[] byteValue = ByteUtil.intToBytes(nSettingVal);
                // This frame is always 6 bytes: two header bytes plus up to four value bytes. If
                // intToBytes returned more than four bytes, arraycopy would throw
                // ArrayIndexOutOfBoundsException. If it returned fewer, the tail stays zero.
                byte[] bytePower = new byte[6];

                bytePower[0] = (byte) 0x00;
                bytePower[1] = (byte) 0x3D;
                System.arraycopy(byteValue, 0, bytePower, 2, byteValue.length);

                nResult = sendData(bytePower);
            }
            break;
        }

        Logger.log(3, false, TAG, "indySetSettingE710::nResult = " + nResult);

        if (nResult < 0) {
            updateState(0, getState());
            return -1;
        }

        // The status is read only after the response thread has been started. A null status counts
        // as failure.
        startIndyResponseThread(0);

        if (getStatus() == null) {
            return -1;
        }

        // After a successful change to 24, 43 or 68, setting 36 is read back.
        if ((nCmd == 24 || nCmd == 43 || nCmd == 68) && nResult == 0) {
            getRegSetting(36);
        }

        // nResult cannot be negative here because of the early return above, so this always yields
        // 0.
        return nResult < 0 ? nResult : 0;
    }

    /**
     * Only command 37 is handled. Success requires setSelection to return a positive value, so any
     * other nCmd returns -1.
     */
    protected int setRegSelSetting(int nCmd, SelectionCriterias selectionCriteria) {
        Logger.log(3, false, TAG, "indySetRegSelSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }
        updateState(0, getState());
        ReaderState.reset();
        ReaderState.setCommandId(nCmd);

        int nResult = 0;
        updateState(1024, 0);

        switch (nCmd) {
            case 37:
                copySelection(selectionCriteria);
                nResult = setSelection();
                break;
        }

        // Paired with updateState(1024, 0) above. It runs whether or not the selection succeeded.
        updateState(0, 1024);

        if (nResult > 0)
            return 0;
        else
            return -1;

    }

    /**
     * Unlike setOemSetting, a result of 0 counts as failure here. An unknown nCmd therefore
     * returns -1 without waiting for a response.
     */
    protected int setRegSetting(int nCmd, String sVal1, String sVal2, String sVal3, String sVal4) {
        Logger.log(3, false, TAG, "indySetRegSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }
        updateState(0, getState());

        ReaderState.reset();
        ReaderState.setCommandId(nCmd);
        int nResult = 0;
        int nSettingVal = ByteUtil.parseIntOrDefault(sVal1, 0);
        updateState(1024, 0);

        switch (nCmd) {
            case 62: {
                Config.setRegSetting62(nSettingVal);
                byte[] byteVal = ByteUtil.intToBytes(nSettingVal);
                byte[] byteREG = new byte[byteVal.length + 2];

                byteREG[0] = (byte) 0x00;
                byteREG[1] = (byte) 0x41;
                System.arraycopy(byteVal, 0, byteREG, 2, byteVal.length);
                nResult = sendData(byteREG);
            }
            break;
            case 61: {
                // sVal1 must be non-null here or equals throws NullPointerException. Values other
                // than "1" and "0" leave the stored beep flag unchanged but are still sent.
                if (sVal1.equals("1")) {
                    Config.setKeyPadBeep(true);
                } else if (sVal1.equals("0")) {
                    Config.setKeyPadBeep(false);
                }

                // The cast keeps only the low 8 bits, so 257 is sent as 1.
                byte[] byteKeyPadBeep = {(byte) 0x00, (byte) 0x43, (byte) nSettingVal};
                nResult = sendData(byteKeyPadBeep);
            }
            break;
            case 52: {
                Config.setTarget(nSettingVal);
                // The frame is built from the value read back from Config, not from nSettingVal.
                // The same holds for 51, 39, 38 and 25.
                byte[] byteValue = ByteUtil.intToBytes(Config.getTarget());
                byte[] byteTarget = new byte[byteValue.length + 2];

                byteTarget[0] = (byte) 0x00;
                byteTarget[1] = (byte) 0x0F;
                System.arraycopy(byteValue, 0, byteTarget, 2, byteValue.length);
                nResult = sendData(byteTarget);
            }
            break;
            case 51: {
                Config.setInventory(nSettingVal);
                byte[] byteValue = ByteUtil.intToBytes(Config.getInventory());
                byte[] byteInventory = new byte[byteValue.length + 2];

                byteInventory[0] = (byte) 0x00;
                byteInventory[1] = (byte) 0x13;
                System.arraycopy(byteValue, 0, byteInventory, 2, byteValue.length);
                nResult = sendData(byteInventory);
            }
            break;
            case 39: {
                Config.setSession(nSettingVal);
                byte[] byteValue = ByteUtil.intToBytes(Config.getSession());
                byte[] byteSession = new byte[byteValue.length + 2];

                byteSession[0] = (byte) 0x00;
                byteSession[1] = (byte) 0x17;
                System.arraycopy(byteValue, 0, byteSession, 2, byteValue.length);
                nResult = sendData(byteSession);
            }
            break;
            case 27: {
                // sVal3 and sVal4 go through ByteUtil.parseInt rather than the defaulting parser
                // used elsewhere. The result of this case comes from removeSelection.
                makeSelectCondition(nSettingVal, sVal2, ByteUtil.parseInt(sVal3), ByteUtil.parseInt(sVal4));
                nResult = removeSelection();
            }
            break;
            case 33: {
                Config.setQueryByte1(ByteUtil.parseIntOrDefault(sVal2, 0));
                Config.setQueryByte2(nSettingVal);
                Config.setQueryByte3(ByteUtil.parseIntOrDefault(sVal3, 0));

                // Each query value is masked to its low 8 bits, so "300" is sent as 44. Config
                // above keeps the unmasked numbers.
                byte[] bytePower = {(byte) 0x00, (byte) 0x0B
                        , (byte) (ByteUtil.parseIntOrDefault(sVal2, 0) & 0xFF)
                        , (byte) (nSettingVal & 0xFF)
                        , (byte) (ByteUtil.parseIntOrDefault(sVal3, 0) & 0xFF), (byte) 0x00};
                nResult = sendData(bytePower);
            }
            break;
            case 19: {
                Config.setQueryM(nSettingVal);
                byte[] byteValue = ByteUtil.intToBytes(nSettingVal);
                byte[] byteQueryM = new byte[byteValue.length + 2];

                byteQueryM[0] = (byte) 0x00;
                byteQueryM[1] = (byte) 0x11;
                System.arraycopy(byteValue, 0, byteQueryM, 2, byteValue.length);
                nResult = sendData(byteQueryM);
            }
            break;
            case 38: {
                Config.setQuery(nSettingVal);
                byte[] byteValue = ByteUtil.intToBytes(Config.getQuery());
                byte[] byteQuery = new byte[byteValue.length + 2];

                byteQuery[0] = (byte) 0x00;
                byteQuery[1] = (byte) 0x15;
                System.arraycopy(byteValue, 0, byteQuery, 2, byteValue.length);
                nResult = sendData(byteQuery);
            }
            break;
            case 40: {
                Config.setTagGroup(nSettingVal);
                byte[] byteValue = ByteUtil.intToBytes(nSettingVal);
                byte[] byteTagGroup = new byte[byteValue.length + 2];

                byteTagGroup[0] = (byte) 0x00;
                byteTagGroup[1] = (byte) 0x0D;
                System.arraycopy(byteValue, 0, byteTagGroup, 2, byteValue.length);
                nResult = sendData(byteTagGroup);
            }
            break;
            case 31: {
                Config.setDwellTime(nSettingVal);
                byte[] byteVal = ByteUtil.intToBytes(nSettingVal);
                byte[] byteDWL = new byte[byteVal.length + 2];

                byteDWL[0] = (byte) 0x00;
                byteDWL[1] = (byte) 0x05;
                System.arraycopy(byteVal, 0, byteDWL, 2, byteVal.length);
                nResult = sendData(byteDWL);
            }
            break;
            case 25: {
                Config.setInterval(nSettingVal);
                byte[] byteValue = ByteUtil.intToBytes(Config.getInterval());
                byte[] byteInterval = new byte[byteValue.length + 2];

                byteInterval[0] = (byte) 0x00;
                byteInterval[1] = (byte) 0x09;
                System.arraycopy(byteValue, 0, byteInterval, 2, byteValue.length);
                nResult = sendData(byteInterval);
            }
            break;
        }

        if (nResult <= 0) {
            Logger.log(3, false, TAG, "nResult Error");
            updateState(0, getState());
            return -1;
        }

        startIndyResponseThread(0);
        Logger.log(3, false, TAG, "end indySetRegSettingE710");

        // nResult is positive at this point, so this always returns 0.
        if (nResult > 0)
            return 0;
        else
            return -1;

	}

    /**
     * Only 0xA3 is accepted. Other codes return "-1" without calling updateState, unlike
     * processSBCmd.
     */
    protected String processSBCmdString(byte nCmd) {
        Logger.log(3, false, TAG, "processSBCmdStringE710");
        if (!isSledAvailable()) {
            return Integer.toString(-1);
        }
        ReaderState.reset();
        ReaderState.setCommandCode(nCmd);

        switch (nCmd) {
            // nCmd is a byte, so codes of 0x80 and above need the (byte) cast to compile as case
            // labels, since 0xA3 is 163 as an int.
            case (byte) 0xA3:
                updateState(66608, 0);
                break;
            default:
                return Integer.toString(-1);
        }

        if (sendFrameByte(nCmd) <= 0) {
            updateState(0, getState());
            return Integer.toString(-1);
        }

        startSdResponseThread(0);

        Logger.log(3, false, TAG, "end processSBCmdString");

        if (getStatus() == null) {
            return Integer.toString(-1);
        }
        return getStatus();
    }

    /**
     * Returns the reply status parsed as an int, or -1 when the sled is unavailable, the code is
     * unknown, sending fails or no status arrives.
     */
    protected int processSBCmd(byte nCmd) {
        Logger.log(3, false, TAG, "processSBCmdE710 1");
        if (!isSledAvailable()) {
            return -1;
        }
        ReaderState.reset();
        ReaderState.setCommandCode(nCmd);

        switch (nCmd) {
            case (byte) 0xC4:
            case (byte) 0xC5:
            case (byte) 0xC8:
                updateState(66624, 0);
                break;
            case (byte) 0xD5:
                updateState(66608, 0);
                break;
            case (byte) 0xD8:
            case (byte) 0xE4:
            case (byte) 0xE5:
            case (byte) 0xE9:
            case (byte) 0xEA:
            case 0x10:
            case 0x11:
                updateState(66624, 0);
                break;
            case (byte) 0xD0:
            case (byte) 0xD1:
            case (byte) 0xD2:
                updateState(66624, 0);
                break;
            case (byte) 0xD3:
                updateState(66608, 0);
                break;
            default:
                updateState(0, getState());
                return -1;
        }

        if (sendFrameByte(nCmd) <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(0);

        Logger.log(3, false, TAG, "end processSBCmdE710");

        if (getStatus() == null) {
            return -1;
        }

        return ByteUtil.parseInt(getStatus());
    }

    protected int processSBCmdWithData(byte nCmd, byte[] byteAdditionalData) {
        Logger.log(3, false, TAG, "processSBCmdE710 b");
        if (!isSledAvailable()) {
            return -1;
        }
        ReaderState.reset();
        ReaderState.setCommandCode(nCmd);

        switch (nCmd) {
            case (byte) 0x80:
            case (byte) 0xC9:
            case (byte) 0xF7:
            case (byte) 0xC0:
            case (byte) 0xC1:
            case (byte) 0xC6:
                updateState(66624, 0);
                break;
            case (byte) 0xC7:
                updateState(66608, 0);
                break;
            default:
                updateState(0, getState());
                return -1;
        }

        if (sendFrameWithData(nCmd, byteAdditionalData) <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(0);

        Logger.log(3, false, TAG, "end processSBCmdE710 b");

        if (getStatus() == null) {
            return -1;
        }

        return ByteUtil.parseInt(getStatus());
    }

    /**
     * The returned status may be null, because this method alone does not check it before
     * returning.
     */
    protected String processSDCmdString(byte nCmd) {
        Logger.log(3, false, TAG, "processSDCmdStringE710 1");
        if (!isSledAvailable()) {
            return Integer.toString(-1);
        }
        ReaderState.reset();
        ReaderState.setCommandCode(nCmd);

        switch (nCmd) {
            case (byte) 0xB9:
                updateState(66832, 0);
                break;
            case (byte) 0xBB:
                updateState(66864, 0);
                break;
            case (byte) 0xBD:
                updateState(66896, 0);
                break;
            case (byte) 0xBF:
                updateState(66928, 0);
                break;
            case (byte) 0x00:
                updateState(65616, 0);
                break;
            case 0x09:
                updateState(66080, 0);
                break;
            case 0x10:
                updateState(65856, 0);
                break;
            case (byte) 0x4B:
                updateState(67328, 0);
                break;
            case 0x17:
                updateState(66400, 0);
                break;
            case 0x18:
                updateState(66560, 0);
                break;
            default:
                updateState(0, getState());
                return Integer.toString(-1);
        }

        if (sendCommandByte(nCmd) <= 0) {
            updateState(0, getState());
            return Integer.toString(-1);
        }
        startSdResponseThread(0);

        Logger.log(3, false, TAG, "end processSDCmdStringE710 1");

        return getStatus();
    }

    /**
     * Most codes share the send-and-wait path at the end. 0x80, 0xB3, 0xD4 and 0x1D return from
     * inside the switch.
     */
    protected int processSDCmd(byte nCmd) {
        Logger.log(3, false, TAG, "processSDCmd 1::cmd = " + nCmd);
        if (!isSledAvailable()) {
            return -1;
        }
        long nTimeDelay = 0;

        ReaderState.reset();
        ReaderState.setCommandCode(nCmd);

        switch (nCmd) {
            case (byte) 0x80: {
                updateState(65792, 0);
                // the command byte is followed by four parameter bytes
                byte[] byteParam = getCurrentTime();
                // getCommandParamBytes must supply at least four bytes. The frame is the command
                // followed by exactly four parameter bytes.
                if (sendCommand(new byte[]{nCmd, byteParam[0], byteParam[1], byteParam[2], byteParam[3]}) <= 0) {
                    updateState(0, getState());
                    return -1;
                }
                startSdResponseThread(0);

                if (getStatus() == null) {
                    return -1;
                }
                return ByteUtil.parseInt(getStatus());
            }
            case (byte) 0x84:
                updateState(65808, 0);
                // A non-zero delay is passed to startSdResponseThread: 10000 for 0x84, 1000 for
                // 0xA0 and 2500 for 0xE1 to 0xE5. All other codes pass 0.
                nTimeDelay = 10000;
                break;
            case (byte) 0x91:
                updateState(66048, 0);
                break;
            case (byte) 0xA0:
                nTimeDelay = 1000;
                updateState(66448, 0);
                break;
            case (byte) 0xB3:
                // 0xB3 does not wait for a reply. The send result is ignored and 0 is always
                // returned.
                postMessage(4, 89, 0, null);
                updateState(66640, 0);
                sendCommandByte((byte) 0xB3);
                return 0;
            case (byte) 0xB5:
                updateState(66672, 0);
                break;
            case (byte) 0xB7:
                updateState(66704, 0);
                break;
            case (byte) 0xD4:
                updateState(67424, 0);
                if (sendCommandByte(nCmd) <= 0) {
                    updateState(0, getState());
                    return -1;
                }
                startSdResponseThread(0);

                Logger.log(3, false, TAG, "end processSDCmd 1");

                if (getStatus() == null) {
                    return -1;
                }
                // This status is parsed explicitly in base 10.
                return ByteUtil.parseIntRadix(getStatus(), 10);
            case 0x19:
                updateState(66944, 0);
                break;
            case 0x1F:
                updateState(67360, 0);
                break;
            case 0x01:
                updateState(65632, 0);
                break;
            case 0x02:
                updateState(65648, 0);
                break;
            case 0x07:
                updateState(65680, 0);
                break;
            case 0x08:
                updateState(65584, 0);
                break;
            case 0x1C:
                updateState(66592, 0);
                break;
            case 0x1D:
                // 0x1D goes out as a control byte with no response wait. Only the send result
                // decides the return value.
                updateState(0, getState());
                if (sendControlByte(nCmd) <= 0) {
                    return -1;
                }
                return 0;
            case 0x70:
                updateState(65552, 0);
                break;
            case 0x71:
                updateState(65568, 0);
                break;
            case (byte) 0xE1:
                updateState(66160, 0);
                nTimeDelay = 2500;
                break;
            case (byte) 0xE2:
                updateState(66176, 0);
                nTimeDelay = 2500;
                break;
            case (byte) 0xE3:
                updateState(66192, 0);
                nTimeDelay = 2500;
                break;
            case (byte) 0xE4:
                updateState(66304, 0);
                nTimeDelay = 2500;
                break;
            case (byte) 0xE5:
                updateState(66320, 0);
                nTimeDelay = 2500;
                break;
            case 0x11:
                updateState(65920, 0);
                break;
            case 0x12:
                updateState(65936, 0);
                break;
            case 0x13:
                updateState(65904, 0);
                break;
            case 0x14:
                updateState(66064, 0);
                break;
            case 0x15:
                updateState(66368, 0);
                break;
            case 0x16:
                updateState(66384, 0);
                break;
            case 0x40:
                updateState(67088, 0);
                break;
            case 0x41:
                updateState(67104, 0);
                break;
            case 0x42:
                updateState(67120, 0);
                break;
            case 0x43:
                updateState(67136, 0);
                break;
            case 0x44:
                updateState(67152, 0);
                break;
            case 0x45:
                updateState(67168, 0);
                break;
            case 0x46:
                updateState(67184, 0);
                break;
            case 0x47:
                updateState(67200, 0);
                break;
            case 0x48:
                updateState(67216, 0);
                break;
            default:
                updateState(0, getState());
                return -1;
        }

        // 0x08, 0x70 and 0x71 are sent as control bytes; every other code that reaches here goes
        // through sendCommandByte.
        if ((nCmd != 0x08 && nCmd != 0x70 && nCmd != 0x71 ? sendCommandByte(nCmd) : sendControlByte(nCmd)) <= 0) {
            updateState(0, getState());
            return -1;
        }

        startSdResponseThread(nTimeDelay);

        Logger.log(3, false, TAG, "end processSDCmd 1");

        if (getStatus() == null) {
            return -1;
        }

        return ByteUtil.parseInt(getStatus());
	}

    protected int processSDCmdWithByte(byte nCmd, byte byteData) {
        Logger.log(3, false, TAG, "processSDCmd 2");
        if (!isSledAvailable()) {
            return -1;
        }
        ReaderState.reset();
        ReaderState.setCommandCode(nCmd);

        switch (nCmd) {
            case (byte) 0x85:
                updateState(65824, 0);
                break;
            case (byte) 0x86:
                updateState(65840, 0);
                break;
            case (byte) 0x89:
                updateState(65888, 0);
                break;
            case (byte) 0x8B:
                updateState(67344, 0);
                break;
            case (byte) 0x90:
                updateState(65872, 0);
                break;
            case (byte) 0x96:
                updateState(66576, 0);
                break;
            case (byte) 0xB4:
                updateState(66656, 0);
                break;
            case (byte) 0xB6:
                updateState(66688, 0);
                break;
            case (byte) 0xD1:
                updateState(67392, 0);
                break;
            case (byte) 0x93:
                updateState(66336, 0);
                break;
            case (byte) 0x94:
                updateState(66352, 0);
                break;
            default:
                updateState(0, getState());
                return -1;
        }

        if (sendCommand(new byte[]{nCmd, byteData}) <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(0);

        Logger.log(3, false, TAG, "end processSDCmd 2");

        // For 0xD1 only the presence of a status matters. It is not parsed, and 0 is returned.
        if (nCmd == ((byte) 0xD1)) {
            if (getStatus() == null) {
                Logger.log(3, false, TAG, "Region Info is NULL!!!");
                return -1;
            }
            return 0;
        }

        if (getStatus() == null) {
            return -1;
        }

        return ByteUtil.parseInt(getStatus());
    }

    /**
     * byteRegionInfo may be null, in which case only the command byte is sent.
     */
    protected int processSDCmdWithData(byte nCmd, byte[] byteRegionInfo) {
        Logger.log(3, false, TAG, "processSDCmd 3");
        if (!isSledAvailable()) {
            return -1;
        }
        ReaderState.reset();
        ReaderState.setCommandCode(nCmd);

        switch (nCmd) {
            case (byte) 0xB8:
                updateState(66816, 0);
                break;
            case (byte) 0xBA:
                updateState(66848, 0);
                break;
            case (byte) 0xBC:
                updateState(66880, 0);
                break;
            case (byte) 0xBE:
                updateState(66912, 0);
                break;
            case (byte) 0xD2:
                updateState(67376, 0);
                break;
            case (byte) 0xD3:
                updateState(67408, 0);
                break;
            default:
                updateState(0, getState());
                return -1;
        }

        byte[] toSend;
        if (byteRegionInfo != null) {
            // The frame is the command byte followed by the data, e.g. data {a, b} becomes {nCmd,
            // a, b}.
            toSend = new byte[byteRegionInfo.length + 1];
            toSend[0] = nCmd;
            int i = 0;
            int j = 1;
            while (i < byteRegionInfo.length) {
                toSend[j] = byteRegionInfo[i];
                i++;
                j++;
            }
        } else
            toSend = new byte[]{nCmd};

        if (sendCommand(toSend) <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(0);

        Logger.log(3, false, TAG, "end processSDCmd 3");

        if (getStatus() == null) {
            return -1;
        }

        return ByteUtil.parseInt(getStatus());
    }

    /**
     * Only command 30 yields criteria. Any other nCmd, or an unavailable sled, returns null.
     */
    protected SelectionCriterias getRegSelSetting(int nCmd) {
        Logger.log(3, false, TAG, "indyGetRegSelSetting");
        if (!isSledAvailable()) {
            return null;
        }
        SelectionCriterias pSelectionCriteria = null;
        updateState(0, getState());
        ReaderState.reset();
        ReaderState.setCommandId(nCmd);

        switch (nCmd) {
            case 30:
                pSelectionCriteria = getSelectionCriterias();
                break;
        }

        Logger.log(3, false, TAG, "end indyGetRegSelSetting");

        return pSelectionCriteria;
    }

    private synchronized void startReadThread() {
        Logger.log(3, false, TAG, "startReadThreadE710");

        // Any previous reader is stopped first, so at most one read thread exists. Both methods
        // lock on this instance.
        stopReadThread();

        readThread = new SerialReadThreadE710(this, handler);
        readThread.setName("SerialReadThreadE710");
        // The read thread runs at Thread.MAX_PRIORITY.
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
    }

    /**
     * Cancels the reader and then waits for it with no timeout, so this blocks until the reader's
     * run loop ends.
     */
    private synchronized void stopReadThread() {
        Logger.log(3, false, TAG, "stopReadThreadE710");

        if(readThread != null) {
            try {
                ((SerialReadThreadE710)readThread).cancel();
                if (readThread.isAlive()) {
                    readThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((SerialReadThreadE710)readThread).clearCollections();
            // Collections are cleared and the field nulled even if the join was interrupted, so a
            // later start always creates a fresh thread.
            readThread = null;
        }
    }

    /** Log tag derived from class name */
    private static final String mLogTag = SerProtocol.class.getSimpleName();

    /**
     * Message handler for internal operation results.
     */
    protected final SerialHandler mHandler = new SerialHandler(this);

    String mLastMsg;

    int mMaxRetryCnt = 2;

    int mErrorCount = 0;

    private ResponseQueue mResponseQueue;

    private boolean mIsCarrierIdle;
    private boolean mReinitFlag = false;
    private TimerTask mTimerTask;
    int mCounter;

    /**
     * Resets the settings to their defaults and sends them to the SLED.
     * @return false if the SLED is not available or no settings exist.
     */
    protected boolean setSettingsDefault() {
        Logger.log(3, false, mLogTag, "setSettingsDefault");
        if (!isSledAvailable()) {
            return false;
        }
        if (mSettings == null) {
            return false;
        }
        // Both stores are reset first so the defaults are what gets sent; commands go out 20 ms
        // apart.
        mSettings.reset();
        mParamStore.reset();
        sendSettingCommand(33, Integer.toString(mSettings.getCommand33Arg1()), Integer.toString(mSettings.getCommand33Arg2()), Integer.toString(mSettings.getCommand33Arg3()), "0");
        ByteUtil.sleep(20L);
        sendSettingCommand(19, Integer.toString(mSettings.getCommand19Arg()), null, null, "0");
        ByteUtil.sleep(20L);
        sendSettingCommand(31, Integer.toString(mSettings.getCommand31Arg()), null, null, "0");
        ByteUtil.sleep(20L);
        sendSettingCommand(40, Integer.toString(mSettings.getCommand40Arg()), null, null, "0");
        ByteUtil.sleep(20L);
        sendSettingValue(25, getSettingValue(25));
        ByteUtil.sleep(20L);
        // Only the default path sends command 27; loadSettings does not.
        sendSettingCommand(27, "1", null, "0", "0");
        return true;
    }

    /**
     * Sends the stored settings, and the selection criteria if any, to the SLED.
     */
    private void loadSettings() {
        Logger.log(3, false, mLogTag, "loadSettings");
        // mSettings must be non-null; unlike setSettingsDefault there is no check.
        sendSettingCommand(33, Integer.toString(mSettings.getCommand33Arg1()), Integer.toString(mSettings.getCommand33Arg2()), Integer.toString(mSettings.getCommand33Arg3()), "0");
        ByteUtil.sleep(20L);
        sendSettingCommand(19, Integer.toString(mSettings.getCommand19Arg()), null, null, "0");
        ByteUtil.sleep(20L);
        sendSettingCommand(31, Integer.toString(mSettings.getCommand31Arg()), null, null, "0");
        ByteUtil.sleep(20L);
        sendSettingCommand(40, Integer.toString(mSettings.getCommand40Arg()), null, null, "0");
        ByteUtil.sleep(20L);
        sendSettingValue(25, getSettingValue(25));
        ByteUtil.sleep(20L);
        // Criteria are applied only when the list has at least one entry.
        if (selection != null && selection.getCriteria() != null && selection.getCriteria().size() > 0) {
            applySelectionCriterias();
        }
    }

    /**
     * Re-initializes the protocol state and helper objects.
     *
     * @param context   The application context.
     * @param handler   Handler receiving the callbacks.
     * @return false if context or handler is null.
     */
    protected boolean reInit(Context context, Handler handler) {
        Logger.log(3, false, mLogTag, "reInit");
        if (context != null && handler != null) {
            // This must come before mState is cleared, since setStatus ignores writes while the
            // state is 0.
            setStatus("-1");
            // Clears all state bits directly, without clearing the hotswap flag as updateState
            // would.
            mState = 0;
            setPendingFlag(false);
            retryCount = 0;
            mReinitFlag = false;
            // Helpers that already exist are kept, so settings and stored parameters survive a
            // re-init.
            if (frameQueue == null) {
                frameQueue = new CopyOnWriteArrayList<>();
            }
            if (channelList == null) {
                channelList = new ArrayList<>();
            }
            if (stateTracker == null) {
                stateTracker = new StateTracker();
            }
            if (mCommandInfo == null) {
                mCommandInfo = new CommandInfo();
            }
            if (mEventInfo == null) {
                mEventInfo = new EventInfo();
            }
            if (mSettings == null) {
                mSettings = new SledSettings();
            }
            if (mParamStore == null) {
                mParamStore = new ParamStore();
            }
            if (config == null) {
                config = new Config();
            }
            if (commandBuilder == null) {
                commandBuilder = new CommandBuilder();
            }
            this.context = context;
            mHandler_thirdparty = handler;
            // An existing response queue is re-bound to the new context and handler, not replaced.
            ResponseQueue queue = mResponseQueue;
            if (queue == null) {
                mResponseQueue = new ResponseQueue(context, mHandler);
            } else {
                queue.init(context, mHandler);
            }
            mResponseQueue.start();
            // After stopSession the barcode reader stays down until startSession is called.
            if (!mSessionStopped) {
                if (barcodeReader == null) {
                    barcodeReader = new BarcodeReader(context, this);
                } else {
                    barcodeReader.init(context, this);
                }
                barcodeReader.start();
                // The resume listener is cleared here; only startSession sets one.
                barcodeReader.setResumeListener((BCResumeListener) null);
            }
            return true;
        }
        // A null context or handler marks the SLED unavailable.
        Logger.log(0, true, mLogTag, "SLED Open Error");
        mSledAvailable = false;
        return false;
    }
    
    public boolean openIntegrated() {
    	
    	Logger.log(2, false, mLogTag, "openSledIntegrated");
    	try {
    	    // mContext is set by reInit, which must run first.
    	    sledManager = (SledManager)context.getSystemService("sled");

            if (sledManager == null) {
                Logger.log(2, true, mLogTag, ">>> SledManager is null <<<");
                return false;
            }
     
			// Any earlier session is closed and its read thread, chosen by thread name, stopped
			// before reopening.
			sledManager.BBSledClose();
			
			Logger.log(2, true, mLogTag, ">>>BBSledClose");
			clearThreadCollection();
			if(readThread != null) {
				if(readThread.getName().equals("SerialReadThread")) {
					Logger.log(2, true, mLogTag, ">>>stopReadThread");
					stopReadThread2();
				} else if(readThread.getName().equals("SerialReadThreadE710")) {
					Logger.log(2, true, mLogTag, ">>>stopReadThreadE710");
					stopReadThread();
				}
			}
			
        }
        catch (NoClassDefFoundError e) {
        	Logger.log(0, true, mLogTag, "Can't find SLED class");
        	return false;
        }
    	
    	int ret = -1;
        
        if(sledManager != null) {
        	// The E710 path is tried first, at 921600 baud.
        	ret = sledManager.BBSledOpenWithBaud(921600);
        }
        
        Logger.log(4, true, mLogTag, ">>>Open [E710] = "+ret);
        if (ret == -1) {
        	Logger.log(0, true, mLogTag, ">>>Open [E710] Error <<<");
        	mSledAvailable = false;
        	return false;
        }	
        
    	// Must be set before wakeupDevice, which returns -1 while the SLED is unavailable.
    	mSledAvailable = true;
    	ret = wakeupDevice();
    	setProtocolVersion(2);
    	startReadThread();
    	
    	clearThreadCollection();
    	
    	ByteUtil.sleep(200);
    	
    	int wakeupStatus = 0;
    	if(ret >= 0) {
    		wakeupStatus = processSdCmd((byte) 8);
        	Logger.log(4, true, mLogTag, ">>> 1.get status = "+wakeupStatus + " <<<");
        	// -32 and -1 get one retry after 360 ms.
        	if(wakeupStatus == -32 || wakeupStatus == -1) {
        		Logger.log(2, true, mLogTag, ">>> retry get status [E710]");
          		ByteUtil.sleep(360);
          		wakeupStatus = processSdCmd((byte) 8);
            	Logger.log(4, true, mLogTag, ">>> 1-1.get status = "+wakeupStatus + " <<<");
        	}
    	}
    	else {    		
    		// A failed first wakeup gets one more try; a second failure aborts the open.
    		int i = wakeupDevice();
    		ByteUtil.sleep(100);
        	if(i < 0) {
        		Logger.log(2, true, mLogTag, ">>> WakeupState Failed <<<");
        		return false;
        	}
        	
        	wakeupStatus = processSdCmd((byte) 8);
        	Logger.log(4, true, mLogTag, ">>> 2.get status = "+wakeupStatus + " <<<");
    	}
    	
    	if(wakeupStatus != 1 && wakeupStatus != 0) {
    		// Only -32 and -1 fall back to R2000: the port is closed, the E710 read thread stopped
    		// and the port reopened as "RFR900". Any other status still returns true.
    		if(wakeupStatus == -32 || wakeupStatus == -1){
    			Logger.log(0, false, mLogTag, "Open [E710] failed, Try Open [R2000]");
    			if(sledManager != null) {
    				sledManager.BBSledClose();
    				stopReadThread();
    				return openSledType("RFR900");
    			}
    		}
    	}
    	else {
    		Logger.log(2, true, mLogTag, ">>> Join with [E710] <<<");
    		setProtocolVersion(2);
    	}
        
        return true;
    }
  
  public boolean openSledType(String type){
	  
     Logger.log(2, true, mLogTag, "openSled::type = "+type);	   
	 try {
	     sledManager = (SledManager)context.getSystemService("sled");
	
	     if (sledManager == null) {
	         Logger.log(2, true, mLogTag, ">>> SledManager is null <<<");
	         return false;
	     }
	} 
    catch (NoClassDefFoundError e) {
    	Logger.log(0, true, mLogTag, "Can't find SLED class");
    	return false;
    } 
    
    if(sledManager != null) {
    	// type must be non-null. Types other than "RFR900" and "RFR901" return false without
    	// opening the port.
    	if(type.equals("RFR900")){
    		Logger.log(4, true, mLogTag, "OPEN RFR900");
    		// RFR900 opens without a baud argument, with protocol 1 and the read thread that
    		// stopReadThread2 stops.
    		if(sledManager.BBSledOpen() == -1){
    			Logger.log(0, true, mLogTag, "SLED Open Error");
                mSledAvailable = false;
                return false;

    		}
    		
    		mSledAvailable = true;
    		setProtocolVersion(1);
    		startReadThread2();
    		ByteUtil.sleep(100);
    		Logger.log(2, true, mLogTag, ">>>> Join with [R2000] <<<<<");
        	return true;
    	}
    	else if(type.equals("RFR901")){
    		int ret = -1;
    		Logger.log(4, true, mLogTag, "OPEN RFR901");
    		ret = sledManager.BBSledOpenWithBaud(921600);
    		if(ret == -1){
    			Logger.log(0, true, mLogTag, "SLED OpenWB Error");
                mSledAvailable = false;
                return false;
    		}
    		
    		mSledAvailable = true;
    		setProtocolVersion(2);
    		startReadThread();
    		ByteUtil.sleep(100);
    		Logger.log(2, true, mLogTag, ">>>> Join with [E710] <<<<<");
        	return true;
    	}
    }
    return false;  
  }
    
   
  
    /**
     * Terminates the SLED operation.
     * Release all resources used in the SLED operation.
     */
    public boolean closeSled() {

        Logger.log(3, false, mLogTag, "closeSled");

        // Response threads stop before the read thread and the port close.
        stopIndyResponseThread();
        stopSdResponseThread();
        stopInvResponseThread();
        stopAccessCmdResponseThread();
        stopAccessCmdTimeoutResponseThread();

		if(readThread != null) {
	        if(readThread.getName().equals("SerialReadThread")) {
	        	stopReadThread2();
	        } else if(readThread.getName().equals("SerialReadThreadE710")) {
	        	stopReadThread();
			}
		}
		if(channelList != null) {
	        channelList.clear();
	        channelList = null;
		}
        
        int ret = -1;
        if(sledManager != null) {
        	ret = sledManager.BBSledClose();
        }
        
        if (barcodeReader != null) {
            barcodeReader.stop();
            barcodeReader.release();
            barcodeReader = null;
        }

        if (mResponseQueue != null) {
            mResponseQueue.stop();
        }

        mSledAvailable = false;
        // Cleared so the next reInit starts the barcode reader again.
        mSessionStopped = false;

        mHandler_thirdparty = null;

        // On a failed close mSledManager is kept, so a later close can retry.
        if (ret == -1) {
            return false;
        }
        else {
            sledManager = null;
        }
        return true;
    }

    /**
     * Creates and starts the barcode reader with the given resume listener.
     * @return true if a new barcode reader was created, false if one already exists.
     *
     * @see #stopSession()
     */
    @Override
    protected boolean startSession(BCResumeListener listener) {

        // An existing reader keeps its old listener; only a new reader gets this one.
        if (barcodeReader == null) {
            barcodeReader = new BarcodeReader(context, this);
            barcodeReader.start();
            barcodeReader.setResumeListener(listener);
            mSessionStopped = false;
            return true;
        } else {
            mSessionStopped = false;
            return false;
        }
    }

    /**
     * Stops and releases the barcode reader.
     * @return true if a barcode reader was released, false if none exists.
     */
    @Override
    protected boolean stopSession() {

        // mSessionStopped is set either way, so reInit will not restart the reader.
        if (barcodeReader != null) {
            barcodeReader.stop();
            barcodeReader.release();
            barcodeReader = null;
            mSessionStopped = true;
            return true;
        } else {
            mSessionStopped = true;
            return false;
        }
    }    
    
   /**
     * Checks that the SLED is available.
     * @return true if the SLED is available, false otherwise.
     */
    protected boolean isSledAvailable() {
        if (mSledAvailable) {
            return true;
        } else {
            Logger.log(3, false, mLogTag, "Sled is not available");
            return false;
        }
    }

    /**
     * Clears the hotswap (carrier idle) flag.
     */
    protected void clearHotSwapState() {
        mIsCarrierIdle = false;
    }

    /**
     * Returns whether the SLED is in the hotswap (carrier idle) state.
     * @see #clearHotSwapState()
     */
    protected boolean isHotSwapState() {
        if (mIsCarrierIdle) {
            Logger.log(3, false, mLogTag, "Sled is Hotswap State");
            return true;
        }
        return false;
    }

    
    @Override
    protected void setStatus(String status) {
    	// Status is only stored while some state bit is set; once the state is 0 the last status
    	// stays.
    	if (getState() != 0) {
    		mStatus = status;
    	}
    }
    
    @Override
    protected String getStatus() {
        return mStatus;
    }
    
    private boolean isConnected(byte[] bArray) {

        Logger.log(3, false, mLogTag, "isConnected");
        switch (getProtocolVersion()) {
            case 1:
                Logger.log(3, false, mLogTag, "isConnected::RFR900");
                // Header "SP" (0x53 0x50), type 0x03 and 0x05 at index 6
                if(bArray[0] == 0x53 && bArray[1] == 0x50 &&
                        bArray[2] == 0x03 && bArray[6] == 0x05) {
                    // In protocol 1 this frame means not connected; protocol 2 always counts as
                    // connected, unknown versions as not.
                    return false;
                }
                return true;
            case 2:
                Logger.log(3, false, mLogTag, "isConnected::RFR901");
                return true;
            default:
                return false;
        }
    }

    /**
     * Parses the payload of an RTC response.
     * @param payload response frame.
     * @return  For a multi-byte payload, the date and time as "yyyyMMddHHmmss"
     *          (year relative to 2000 in the frame); for a one-byte payload its decimal value.
     *          null if the frame is null or empty.
     */
    private String parseRtcPayload(byte payload[]) {
        Logger.log(3, false, mLogTag, "getRtcPayload");
        if (payload == null || payload.length == 0) {
            return null;
        }

        // The length field counts the whole frame, as buildFrame writes it. pl drops header 2,
        // type 1, length 2, the bytes at index 5 and 6 and checksum 2, so the payload starts at
        // index 7 and mbl - 2 - 7 equals pl.
        int mbl = ((payload[3] & 0xFF) * 0x100) + (payload[4] & 0xFF); // MessageBodyLength
        int pl = mbl - 9;                                       // payloadLength

        byte[] src = new byte[pl];
        System.arraycopy(payload, 7, src, 0, (mbl - 2 - 7));

        StringBuilder builder;
        String res;
        if (pl > 1) {
            // byte[] > "0x.. 0x.. 0x.." > Binary > String
            builder = new StringBuilder();
            // Bytes are read last to first, so the payload is taken as a little-endian value. The
            // substrings below reach bit 32, so this path expects four payload bytes.
            for (int i = pl - 1; i >= 0; i--) {
                String s = String.format("%02X", src[i]);
                int n = ByteUtil.parseInt(s, 16);
                String result = Integer.toBinaryString(n);
                // %8S pads with spaces that become zeros below. Example: 0x05 gives "101", then "
                // 101", then "00000101".
                builder.append(String.format("%8S", result));
            }
            String string = builder.toString();
            string = string.replaceAll(" ", "0");

            // Get year, month, date, time
            builder.delete(0, builder.length());
            // Bit fields from the top are year 6, month 4, day 5, hour 5, minute 6 and second 6,
            // the same widths getCurrentTime packs.
            res = builder.append( String.format("%4S", Integer.toString(ByteUtil.parseInt(string.substring( 0, 6), 2) + 2000))) // Year
                    .append(  String.format("%2S", Integer.toString(ByteUtil.parseInt(string.substring(6, 10), 2)))) // Month
                    .append(  String.format("%2S", Integer.toString(ByteUtil.parseInt(string.substring(10, 15), 2)))) // Date
                    .append(  String.format("%2S", Integer.toString(ByteUtil.parseInt(string.substring(15, 20), 2)))) // Hour
                    .append(  String.format("%2S", Integer.toString(ByteUtil.parseInt(string.substring(20, 26), 2)))) // Min
                    .append(  String.format("%2S", Integer.toString(ByteUtil.parseInt(string.substring(26, 32), 2)))) // Sec
                    .toString().replaceAll(" ", "0");
        } else {
            // A one-byte payload comes back as an unsigned decimal, e.g. 0xFF gives "255".
            res = Long.toString(Long.parseLong(String.format("%02X", src[0]), 16));
        }
        return res;
    }

    /**
     * Converts tag data to a hex string.
     * @param uid    - Tag data, PC followed by EPC.
     * @param hasPc  - true to skip the 2-byte PC, false to convert all bytes.
     * The PC length in words is taken from the upper 5 bits of the first byte.
     * @return  hex string of the tag data, or null if uid is null or empty.
     */
    private String toEpcHex(byte[] uid, boolean hasPc) {
        if (uid == null || uid.length == 0) {
            return null;
        }

        StringBuilder returnSb = new StringBuilder();

        int pcLength = 0;
        try {
            pcLength = ByteUtil.parseInt(String.format("%02X", (uid[0] & 0xFF)), 16);
            // The upper 5 bits of the first byte give a length in words, plus one word. Example:
            // 0x30 >> 3 is 6, plus 1 is 7 words, so 14 bytes are expected.
            pcLength = (pcLength >> 3) + 1;

            // The length is counted in two-byte words, so it must be doubled.
            int realPcLength = pcLength * 2;
            // A mismatch is only logged; all bytes are still converted.
            if (realPcLength != uid.length) {
                Logger.log(1, false, mLogTag, "If this value is PC + EPC, PC length Error");
            }

            // With hasPc the first 2 bytes are skipped.
            for (int i = hasPc ? 2 : 0; i < uid.length; i++) {
                returnSb.append(String.format("%02X", (uid[i] & 0xFF)));
            }
        } catch (NegativeArraySizeException | NumberFormatException e) {
        }

        return returnSb.toString();
    }
    

    /**
     * Retrieves the current system time as a 4-byte array.
     * Packs the year (relative to 2000), month, day, hour, minute and second
     * into 6, 4, 5, 5, 6 and 6 bits respectively.
     * @return byte array holding the time information in 4 bytes.
     */
    private final byte[] getCurrentTime() {
        Logger.log(3, false, mLogTag, "getCurrentTime");

        GregorianCalendar gc = new GregorianCalendar();

        String sec1 = Integer.toBinaryString(gc.get(Calendar.SECOND));
        String min1 = Integer.toBinaryString(gc.get(Calendar.MINUTE));
        String hour1 = Integer.toBinaryString(gc.get(Calendar.HOUR_OF_DAY));
        String day1 = Integer.toBinaryString(gc.get(Calendar.DAY_OF_MONTH));
        String mon1 = Integer.toBinaryString((gc.get(Calendar.MONTH) + 1));
        String year1 = Integer.toBinaryString((gc.get(Calendar.YEAR) - 2000));

        Logger.log(3, false, mLogTag, "sec = "+sec1+
                                               " min = "+min1+
                                               " hour = "+hour1+
                                               " day = "+day1+
                                               " mon = "+mon1+
                                               " year = "+year1);

        // Each field is space-padded to its width and the spaces become zeros. Example: month 3 is
        // "11", then "  11", then "0011". The widths add up to 32 bits. Only year offsets 0 to 63
        // fit; a longer string would shift every later field.
        String ss = String.format("%6S", (year1)) +     // year
                String.format("%4S", (mon1)) +          // month
                String.format("%5S", (day1)) +          // day
                String.format("%5S", (hour1)) +         // hour
                String.format("%6S", (min1)) +          // minute
                String.format("%6S", (sec1));           // second

        ss = ss.replaceAll(" ", "0");

        Logger.log(3, false, mLogTag, "time string = "+ss);

        // Converting binary string to hex, stores to byte
        byte[] resultTime = new byte[4];
        for (int index = 0; index < resultTime.length; index++) {
            // The 32-bit string is cut into four 8-bit slices, most significant first, so byte 0
            // holds the year and the top 2 month bits.
            resultTime[index] = ByteUtil.intToByte((int)Long.parseLong(ss.substring(index * 8, (index * 8) + 8), 2));
            Logger.log(3, false, mLogTag, String.format("%02X", resultTime[index]));
        }
        return resultTime;
    }

    /**
     * Set the latest ACK / NACK
     * @param isOk ACK: true NACK: false
     */
    private void setAckFlag(boolean isOk) {
        if (isOk) {
            latestAck[2] = 0x01;
        } else {
            latestAck[2] = 0x02;
        }
    }

    /**
     * Send recent ACK / NACK
     * @return write result, -1 on failure
     */
    protected int writeLatestAck() {
        Logger.log(3, true, mLogTag, "writeLatestAck");
        return writeWithRetry(latestAck);
    }

    /**
     * Sends an ACK frame to the serial.
     *
     * Builds a 3-byte array {0x00, 0x20, {0x01|0x02}} and transmits it.
     * ACK = 0x01, NACK = 0x02.
     *
     * @param isAck true = ACK, false = NACK.
     * @return write result, -1 on failure
     */
    protected int sendAck(boolean isAck) {
        // The same ACK/NACK code is kept in latestAck so writeLatestAck can resend the last
        // answer.
        setAckFlag(isAck);
        byte[] ack = new byte[3];
        ack[0] = 0x00;
        ack[1] = 0x20;
        if (isAck) {
            ack[2] = 0x01;
        } else {
            ack[2] = 0x02;
            Logger.log(3, true, mLogTag, "NACK");
        }
        return writeWithRetry(ack);
    }

    /**
     * Sends type byte 0x00 followed by the given data.
     * @param data
     * @return write result, -1 if the SLED is not available, -2 if data is empty
     */
    @Override
    protected int sendCommand2(byte[] data) {
        if (!isSledAvailable()) {
            return -1;
        }

        if (data != null && data.length > 0) {
            // The leading 0x00 becomes the frame's type byte.
            int len = data.length + 1;
            byte[] array = new byte[len];
            array[0] = 0x00;
            System.arraycopy(data, 0, array, 1, data.length);
            return writeWithRetry(array);
        } else {
            return -2;
        }
    }

    /**
     * Sends type byte 0x00 followed by a single control byte.
     * @return write result, -1 if the SLED is not available
     */
    protected int sendControlByte(byte data) {
        if (!isSledAvailable()) {
            return -1;
        }

        byte[] array = new byte[2];
        array[0] = 0x00;
        array[1] = data;
        return writeWithRetry(array);
    }

    /**
     * Sends type byte 0x01 followed by the given control data.
     * @return write result, -1 if the SLED is not available, -2 if data is empty
     */
    protected int sendControlData(byte[] data) {
        if (!isSledAvailable()) {
            return -1;
        }

        if (data != null && data.length > 0) {
            int len = data.length + 1;
            byte[] array = new byte[len];
            // The leading 0x01 becomes the frame's type byte.
            array[0] = 0x01;
            System.arraycopy(data, 0, array, 1, data.length);
            return writeWithRetry(array);
        } else {
            return -2;
        }
    }

    /**
     * Sends the frame built for an SD command without data.
     * @return write result, -1 if the SLED is not available
     */
    protected int sendFrameByte(byte sdCmd) {
        if (!isSledAvailable()) {
            return -1;
        }

        // writeWithRetry frames this again, so the first byte of the built frame becomes the type
        // byte.
        byte[] frame = commandBuilder.build(sdCmd);

        return writeWithRetry(frame);
    }

    /**
     * Sends the frame built for an SD command with data.
     * @param sdCmd SD command code (1 byte).
     * @param data optional data.
     * @return write result, -1 if the SLED is not available or the write failed.
     */
    protected int sendFrameWithData(byte sdCmd, byte[] data) {
        if (!isSledAvailable()) {
            return -1;
        }

        byte[] frame = commandBuilder.build(sdCmd, data);

        return writeWithRetry(frame);
    }

    /**
     * Builds a frame and writes it to the serial.
     *
     * Under the write lock, calls sledManager.BBSledWrite() up to 10 times
     * until it returns a value > 0, then dumps the frame.
     *
     * @return the last write result, -1 on failure.
     */
    private int writeWithRetry(byte[] data) {
        // data[0] becomes the frame's type byte and the rest its body.
        byte[] frame = buildFrame(data);

        if (frame == null || frame.length <= 0) {
            return -1;
        }

        int writeCount = -1;

        try {
            // The lock keeps frames written from several threads from interleaving.
            synchronized (mWriteLockObj) {
                // Up to 10 attempts, stopping at the first positive count. After 10 failures the
                // last result, 0 or negative, is returned.
                for (int start = 0; start < 10; start++) {
                    writeCount = sledManager.BBSledWrite(frame);
                    if (writeCount > 0) {
                        break;
                    }
                }
                ByteUtil.dump(frame, frame.length);
             }
        } catch (NullPointerException ne) {
            // maybe a problem during closing and opening one more time
            writeCount = -1;
        }

        return writeCount;
    }

    private final byte[] buildFrame(byte[] data) {
        // Frame layout is header (2), type byte data[0], length (2), data[1..] and a 2-byte
        // checksum, so the length field holds the whole frame, 6 + data.length. data must hold at
        // least the type byte.
        int frameLength=  6 + data.length;              // frame length : 6*1-byte + data length

        byte[] frame = new byte[frameLength];

        // Header : 0x53 0x50
        frame[0] = 0x53;
        frame[1] = 0x50;

        // Type byte
        frame[2] = data[0];

        // Message Body Length
        frame[3] = (byte) ((frameLength >> 8) & 0xFF);
        frame[4] = (byte) (frameLength & 0xFF);

        // copy the rest of the data
        System.arraycopy(data, 1, frame, 5, (data.length - 1));

        // checksum
        int sum = 0;
        // The checksum is the plain byte sum of everything before it, stored big-endian in 16
        // bits. Example: data {0x00, 0x20, 0x01} gives 53 50 00 00 09 20 01, which sums to 0xCD,
        // so the frame ends 00 CD.
        int endIndex = 5 + (data.length - 1);
        for(int idx = 0; idx < endIndex; idx++) {
            sum += (frame[idx] & 0XFF);
        }
        frame[endIndex] = (byte) ((sum >> 8) & 0xFF);
        frame[endIndex + 1] = (byte) (sum & 0xFF);

        return frame;
    }


    public int readSerial(byte[] array) {
        if (!isSledAvailable()){
            return -1;
        }

        int len = -1;
        try {
            byte[] read = sledManager.BBSledRead();
            if(read != null && read.length > 0){
                // array must be large enough for the whole read. An empty read returns 0; -1 means
                // unavailable or closed.
                System.arraycopy(read, 0, array, 0, read.length);
                len = read.length;
            }else{
                len = 0;
            }
            
        } catch (NullPointerException ne) {
            // maybe a problem during closing and opening one more time
            len = -1;
        }

        return len;
    }

    /** 
     * Serial transport Wakeup.
     *
	 * Wakes up the SLED; if this fails, the SledManager service is fetched again.
	 * @return  the wakeup result, -1 if the SLED is not available.
     */
    public int wakeupDevice() {
    	Logger.log(3, false, mLogTag, "wakeupSerial");

        if(!isSledAvailable()) {
        	return -1;
        }

        int retValue = -2;
        try {
            retValue = sledManager.BBSledWakeup();

            // The service is fetched again, but the negative result is still returned, so the
            // caller must wake up again.
            if(retValue < 0) {
            	try {
            		sledManager = (SledManager)context.getSystemService("sled");
            	}
            	catch (NoClassDefFoundError e) {
                	Logger.log(0, true, mLogTag, "Can't find SLED class");
            	}
            }
        } catch (NullPointerException ne) {
            // maybe a problem during closing and opening one more time
        	retValue = -1;
        }
        return retValue;
    }

    @Override
    protected void updateState(int set, int clear) {
        // Every call, even with zero masks, also clears the hotswap flag.
        Logger.log(3, false, mLogTag, "SetState " +
                getStateName(clear) + " -> " + getStateName(set));
        
    	// Set bits are applied before clear bits, so a bit in both ends up cleared. Zero or
    	// negative masks are ignored.
    	synchronized (mStateLockObj) {
            // set
            if(set > 0) {
                mState |= set;
            }
            // clear
            if(clear > 0) {
                mState &= ~clear;
            }
        }

        // clear hotswap flag
        clearHotSwapState();

        Logger.log(3, false, mLogTag, "SetState = " + mState);
    }
    
    @Override
    protected int getState() {
    	synchronized (mStateLockObj) {
    		return mState;
    	}
    }
    
    protected boolean isPendingFlag() {
    	return mPendingFlag;
    }
    
    private void setPendingFlag(boolean flag) {
    	mPendingFlag = flag;
    }
    
     
    protected int handleResponse2(byte[] dataBuf) {

        // Reset first so a response that sets no status leaves "-1", when the state allows the
        // write.
        setStatus("-1");
        config.load(dataBuf);
        int statusCode = config.getStatusCode();

        if (statusCode == 0) {

            int headerFlag = config.getFlags();

            // NACK flag set
            if ((headerFlag & 1) == 1) {
                // A NACK returns before status or state is touched.
                return 0;
            }

            int command = config.getCommand();
            // Commands 5, 7, 11 and 6 return early and leave the state bits as they are; only 5
            // posts its payload.
            if (command == 5) {
                postMessage(4, 88, 0, (Object) config.getPayload());
                return 0;
            } else if (command == 7) {

                return 0;
            } else if (command == 11) {
                
                return 0;
            } else if (command == 6) {
            	return 0;
            }

            switch (command) {
                case 3:
                    setStatus(Integer.toString(statusCode));
                    break;
                case 4:
                    config.clearPending();
                    setStatus(Integer.toString(statusCode));
                    break;
                case 12:
                    postMessage(4, 88, -32, (Object) null);
                    setStatus(Integer.toString(statusCode));
                    break;
                case 9:
                    setStatus(config.getErrorText());
                    break;
                case 2:
                    setStatus(Integer.toString(statusCode));
                    config.markAck();
                    config.markNack();
                    config.advance();
                    config.finish();
                    break;
                case 8:
                    // The tracker is cleared only when the retry flag is 0.
                    if(config.getRetryFlag() == 0) stateTracker.clear();
                    setStatus(Integer.toString(config.getErrorCount()));
                    break;
                case 10:
                    setStatus(Integer.toString(statusCode));
                    break;
                case 0:
                    setStatus(Integer.toString(statusCode));
                    break;
                case 1:
                    setStatus(Integer.toString(statusCode));
                    break;
                default:
                    setStatus(Integer.toString(statusCode));
                    break;
            }

            // With the NACK bit known to be clear, this clears all state bits unless flag bit 1 is
            // set.
            if ((config.getFlags() & 3) != 2) {
                updateState(0, getState());
            }

        } else {
            // A non-zero status code clears all state bits.
            updateState(0, getState());
        }

        return 0;
    }

   private Timer mTimeoutTimer = null;
   private TimerTask mTimeoutTimerTask = null;


   /**
    * Parses the response packet for the current command state and stores the result as status.
    */
   protected int analyzeSD(byte[] _receivePacket) {
      // Branch selection uses this snapshot, while the closing updateState call reads getState()
      // again.
      int state = getState();

      // Status is reset to "-1" before any check, so every early return below leaves "-1" as the
      // outcome. Callers must read the result from the status, because the return value is always
      // 0.
      this.setStatus("-1");

      Logger.log(3, false, TAG, "analyzeSD::state = " + state);
      if (66112 == state) {
         // The length test must stay ahead of isExpectedResponse, which is passed byte index 5. A
         // packet of 5 bytes or fewer would otherwise throw ArrayIndexOutOfBoundsException. Every
         // branch opens with this same guard.
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }
         // This branch and the following ones up to 66944 set the status without calling
         // isChecksumValid. From 66080 on, a failed checksum yields "-5" instead.
         setStatus(this.parseResult(_receivePacket));
      } else if (66128 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

         setStatus(this.parseResult(_receivePacket));
      } else if (66144 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

         setStatus(this.parseResult(_receivePacket));
      } else if (65552 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

         // Byte 6 is read only when the packet is longer than 7 bytes. A 6- or 7-byte reply is
         // still accepted with status "0" and leaves the sled type unchanged.
         if (_receivePacket != null && _receivePacket.length > 7) {
            updateSledType(_receivePacket[6]);
         }

         setStatus("0");
      } else if (66640 == state) {
         // Posted before the packet is checked, so this message goes out even when the response is
         // too short or does not match the state and the method returns early.
         postMessage(4, 90, 0, (Object) null);

         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

         setStatus(parseResult(_receivePacket));
      } else if (65568 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         setStatus("0");
      } else if (65584 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         setStatus(this.getPayload(_receivePacket));
      } else if (66448 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          setStatus(this.parseResult(_receivePacket));
      } else if (66064 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
             return 0;
         }

         // When getSledType() is 1, the status comes from getSledInChargeInfo() and the packet
         // payload is not parsed. Any other type parses the payload.
         if (this.getSledType() == 1) {
            String receiveVal = this.getSledInChargeInfo();

            Logger.log(3, false, TAG, "Analyze IN analyzeSD::state = " + receiveVal);
            setStatus(receiveVal);
         } else {
            String receiveVal = this.getPayload(_receivePacket);

            Logger.log(3, false, TAG, "Analyze OUT analyzeSD::state = " + receiveVal);
            setStatus(receiveVal);
         }
      } else if (66944 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          setStatus(this.getPayload(_receivePacket));
      } else if (66080 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         // A matching response with a bad checksum is still accepted. The status becomes "-5" and
         // the state update at the end still runs.
         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getVersionPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65616 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getVersionPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66832 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPresetPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66864 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPresetPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66896 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPresetPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66928 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPresetPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66400 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getVersionPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66560 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getVersionPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66704 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66672 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65632 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65648 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65664 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65680 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66384 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66048 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65792 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65808 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66688 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66656 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65824 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus("0");
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65888 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66576 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus("0");
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66592 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (67344 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus("0");
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (67360 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66816 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66848 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66880 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66912 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66336 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65904 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.getPayload(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (65920 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66368 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65936 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65872 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66352 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65840 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus("0");
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (65856 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parseRtcPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66160 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parseResult(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66176 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parseResult(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66192 == state) {
          if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
              return 0;
          }

          if (this.isChecksumValid(_receivePacket)) {
              setStatus(this.parseResult(_receivePacket));
          } else {
              setStatus(Integer.toString(-5));
          }
      } else if (66304 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parseResult(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else if (66320 == state) {
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.parseResult(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      } else {
         // Any state not listed above gets the generic handling: the payload is parsed on a valid
         // checksum, and "-5" is stored otherwise.
         if (_receivePacket.length < 6 || !this.isValidCommand(state, _receivePacket[5])) {
            return 0;
         }

         if (this.isChecksumValid(_receivePacket)) {
            setStatus(this.getPayload(_receivePacket));
         } else {
            setStatus(Integer.toString(-5));
         }
      }

      // Reached only when the response was accepted for the current state. A rejected packet
      // returns earlier and leaves the state untouched.
      this.updateState(0, this.getState());
      return 0;
   }

   private void startTimer() {
      // Cancelling first keeps at most one timeout pending. Restarting replaces the earlier
      // deadline instead of adding a second one.
      this.cancelTimer();
      this.mTimeoutTimerTask = new TimerTask() {
         public void run() {
            SerProtocol.this.onTimeout();
         }
      };
      // A fresh Timer is needed each time because a cancelled java.util.Timer rejects further
      // schedule calls with IllegalStateException. Each Timer runs its own background thread.
      this.mTimeoutTimer = new Timer();
      // This timeout fires once, after Config.getTimeoutMillis() milliseconds. onTimeout then runs
      // on the Timer's thread, not the caller's.
      this.mTimeoutTimer.schedule(this.mTimeoutTimerTask, Config.getTimeoutMillis());
   }

   private void cancelTimer() {
      if (this.mTimeoutTimer != null) {
         // Timer.cancel drops the task if it has not run yet, but a task already executing is
         // allowed to finish. Nulling the field makes a repeat call a no-op.
         this.mTimeoutTimer.cancel();
         this.mTimeoutTimer = null;
      }

   }

   /**
    * Runs on the timer's background thread once the delay elapses without cancelTimer having been
    * called.
    */
   private void onTimeout() {
      // Listeners are notified of state 16 only after inventory is stopped and the thread
      // collection is cleared.
      stopInventory();
      this.clearThreadCollection();
      this.notifySledInventoryStateChanged(16);
   }


    /**
     * Interprets one response packet according to the current state, whose values are single bits.
     * The register and status states end their own state and return 0; all other states go through
     * processCmdPackets and return its packet type.
     */
    protected int analyzeResponse(byte[] bytes) {
        int state = getState();
        // Status starts at "-1", so a short packet, an unknown address or an unmatched status code
        // reports failure.
        setStatus("-1");
        Logger.log(3, false, TAG, "analyze state = " + state);
        int packetType = 0;
        if (state == 512) {
            // register read response
            if (bytes.length >= 8) {
                // Register address is the 16-bit value at offset 3 and the register value the
                // 32-bit value at offset 7.
                RegisterResult.setResult(ByteUtil.readUInt16(bytes, 3), ByteUtil.readInt32(bytes, 7), 0);
                if (RegisterResult.getAddress() == 1798) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    // A read of -1 leaves the cached value unchanged, and the cached value is
                    // still reported.
                    if (value != -1) {
                        SledConfig.setReg0706Value(value);
                    }
                    // Reported in whole units by integer division by 10. Example: 305 reports
                    // "30".
                    setStatus(Integer.toString(SledConfig.getReg0706Value() / 10));
                } else if (RegisterResult.getAddress() == 2312) {
                    ByteUtil.dumpBytes(bytes, bytes.length);
                    // Signed little-endian 16-bit value in tenths at offsets 4-5. Example: 0x38,
                    // 0xFF give 0xFF38 = -200, reported as -20.0.
                    double threshold = (double) ((short) ((bytes[5] & 255) << 8 | (bytes[4] & 255)));
                    double thresholdValue = threshold / 10.0d;
                    Logger.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + thresholdValue);
                    setStatus(Double.toString(thresholdValue));
                } else if (RegisterResult.getAddress() == 3097) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        // The value goes through its hex text and back through hexToInt, and the
                        // parsed result, not the raw int, is cached.
                        String hex = Integer.toHexString(value);
                        int parsed = ByteUtil.hexToInt(hex, 0);
                        Logger.log(3, false, TAG, "DYN RF MODE = (int)" + value + " ,x = 0x" + hex + " ,r = " + parsed);
                        SledConfig.setDynRfMode(parsed);
                    }
                    Logger.log(3, false, TAG, "DYN RF MODE = " + SledConfig.getDynRfMode());
                    setStatus(Integer.toString(SledConfig.getDynRfMode()));
                } else if (RegisterResult.getAddress() == 3098) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        String hex = Integer.toHexString(value);
                        int parsed = ByteUtil.hexToInt(hex, 0);
                        Logger.log(3, false, TAG, "DYN START Q = (int)" + value + " ,x = 0x" + hex + " ,r = " + parsed);
                        SledConfig.setDynStartQ(parsed);
                    }
                    Logger.log(3, false, TAG, "DYN START Q = " + SledConfig.getDynStartQ());
                    setStatus(Integer.toString(SledConfig.getDynStartQ()));
                } else if (RegisterResult.getAddress() == 3099) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        String hex = Integer.toHexString(value);
                        int parsed = ByteUtil.hexToInt(hex, 0);
                        Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + value + " ,x = 0x" + hex + " ,r = " + parsed);
                        SledConfig.setDynModeSequence(parsed);
                    }
                    Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + SledConfig.getDynModeSequence());
                    setStatus(Integer.toString(SledConfig.getDynModeSequence()));
                } else if (RegisterResult.getAddress() == 3100) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        String hex = Integer.toHexString(value);
                        int parsed = ByteUtil.hexToInt(hex, 0);
                        Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + value + " ,x = 0x" + hex + " ,r = " + parsed);
                        SledConfig.setDynMinMaxQPerMode(parsed);
                    }
                    Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + SledConfig.getDynMinMaxQPerMode());
                    setStatus(Integer.toString(SledConfig.getDynMinMaxQPerMode()));
                } else if (RegisterResult.getAddress() == 513) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        SledConfig.setCarrier(value);
                    }
                    Logger.log(3, false, TAG, "carier v = " + value);
                    setStatus(Integer.toString(SledConfig.getCarrier()));
                } else if (RegisterResult.getAddress() == 3075) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        // The low 16 bits are multiplied by 6 and divided by the high 16 bits, and
                        // the decimal point is removed from the text. Example: 0x00030005 gives 5
                        // * 6 / 3 = 10.0, stored as "100". A high part of 0 gives "Infinity" or
                        // "NaN" instead of throwing.
                        double low = (double) (65535 & value);
                        double high = (double) (value >> 16);
                        SledConfig.setReg0C03Value(Double.toString((low * 6.0d) / high).replaceAll("\\.", ""));
                    }
                    setStatus(SledConfig.getReg0C03Value());
                } else if (RegisterResult.getAddress() == 3074) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        SledConfig.setReg0C02Value(value);
                    }
                    setStatus(Integer.toString(SledConfig.getReg0C02Value()));
                } else if (RegisterResult.getAddress() == 2321) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    Logger.log(3, true, TAG, "# 0x0911 = " + value);
                } else if (RegisterResult.getAddress() == 2322) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    Logger.log(3, true, TAG, "# 0x0912 = " + value);
                } else if (RegisterResult.getAddress() == 2323) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    Logger.log(3, true, TAG, "# 0x0913 = " + value);
                } else if (RegisterResult.getAddress() == 2324) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    Logger.log(3, true, TAG, "# 0x0914 = " + value);
                } else if (RegisterResult.getAddress() == 2309) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        SledConfig.setReg0905Value(value);
                    }
                    setStatus(Integer.toString(SledConfig.getReg0905Value()));
                } else if (RegisterResult.getAddress() == 2307) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        // Three 4-bit fields. Example: 0x321 gives low 1, mid 2 and high 3.
                        SledConfig.setReg0903Low(value & 15);
                        SledConfig.setReg0903Mid((value >> 4) & 15);
                        SledConfig.setReg0903High((value >> 8) & 15);
                    }
                    // The reported value depends on the command that asked for the read; any other
                    // command leaves the status at "-1".
                    if (RegisterResult.getCommand() == 33) {
                        setStatus(Integer.toString(SledConfig.getCmd33Value()));
                    } else if (RegisterResult.getCommand() == 26) {
                        setStatus(Integer.toString(SledConfig.getCmd26Value()));
                    } else if (RegisterResult.getCommand() == 28) {
                        setStatus(Integer.toString(SledConfig.getCmd28Value()));
                    }
                } else if (RegisterResult.getAddress() == 1797) {
                    int value = ByteUtil.readInt32(bytes, 7);
                    if (value != -1) {
                        SledConfig.setReg0705Value(value);
                    }
                    setStatus(Integer.toString(SledConfig.getReg0705Value()));
                } else if (RegisterResult.getAddress() == 0) {
                    // Version text joins bytes 7, 6, 5 and 4 in that order. The two middle bytes
                    // get a leading zero when their text is one character, so 2 becomes "02".
                    String version = Integer.toString(ByteUtil.parseInt(Byte.toString(bytes[7]), 10));
                    String secondPart = Byte.toString(bytes[6]);
                    if (secondPart.length() < 2) {
                        version = version + "0" + secondPart;
                    } else {
                        version = version + Integer.toString(ByteUtil.toInt(secondPart), 10);
                    }
                    String thirdPart = Byte.toString(bytes[5]);
                    if (thirdPart.length() < 2) {
                        version = version + "0" + thirdPart;
                    } else {
                        version = version + Integer.toString(ByteUtil.toInt(thirdPart), 10);
                    }
                    setStatus(version + Integer.toString(ByteUtil.parseInt(Byte.toString(bytes[4]), 10)));
                } else if (RegisterResult.getAddress() == 2919) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7)));
                } else if (RegisterResult.getAddress() == 2920) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7)));
                } else if (RegisterResult.getAddress() == 2927) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7)));
                } else if (RegisterResult.getAddress() == 64959) {
                    RegisterResult.setValue(ByteUtil.readUInt16(bytes, 7));
                    if (RegisterResult.getValue() == 64959) {
                        setStatus(Integer.toString(0));
                    } else if (RegisterResult.getValue() == 64958) {
                        setStatus(Integer.toString(-1));
                    }
                } else if (RegisterResult.getAddress() == 2049) {
                    // Masking with -1 keeps every bit, so a negative value is reported with its
                    // minus sign.
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7) & -1));
                } else if (RegisterResult.getAddress() == 2050) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7) & -1));
                } else if (RegisterResult.getAddress() == 2051) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7) & -1));
                } else if (RegisterResult.getAddress() == 2052) {
                    setStatus(Integer.toString(ByteUtil.readInt32(bytes, 7) & -1));
                } else if (RegisterResult.getAddress() == 2053 || RegisterResult.getAddress() == 2054 || RegisterResult.getAddress() == 2055 || RegisterResult.getAddress() == 2056 || RegisterResult.getAddress() == 2057 || RegisterResult.getAddress() == 2058 || RegisterResult.getAddress() == 2059 || RegisterResult.getAddress() == 2060) {
                    StringBuilder inv_hop_time_table = new StringBuilder();
                    for (int i = 4; i < bytes.length; i++) {
                        inv_hop_time_table.append(String.format("%02X", Integer.valueOf(bytes[i] & 255)));
                    }
                    setStatus(inv_hop_time_table.toString());
                } else {
                    RegisterResult.getAddress();
                }
            }
            // This runs whether or not the packet was long enough to parse.
            updateState(0, 512);
        } else if (state == 2048) {
            if (bytes.length >= 48) {
                // This layout needs at least 48 bytes: address at offset 27, value at 31 and the
                // third field at 47.
                RegisterResult.setResult(ByteUtil.readInt32(bytes, 27), ByteUtil.readInt32(bytes, 31), ByteUtil.readInt32(bytes, 47));
                if (RegisterResult.getAddress() == 172) {
                    SledConfig.setReg00ACValue(RegisterResult.getValue());
                    setStatus(Integer.toString(SledConfig.getReg00ACValue()));
                } else if (RegisterResult.getAddress() == 140) {
                    // Only the bits above the low byte are kept. Example: 0x1E00 stores 30.
                    SledConfig.setReg008CValue(RegisterResult.getValue() >> 8);
                    setStatus(Integer.toString(SledConfig.getReg008CValue()));
                } else if (RegisterResult.getAddress() == 164) {
                    SledConfig.setReg00A4Value(RegisterResult.getValue());
                    setStatus(Integer.toString(SledConfig.getReg00A4Value()));
                } else if (RegisterResult.getAddress() == 166) {
                    SledConfig.setReg00A6Value(RegisterResult.getValue());
                    // Reported divided by 10 with integer division, as for the other tenths
                    // values.
                    setStatus(Integer.toString(SledConfig.getReg00A6Value() / 10));
                } else if (RegisterResult.getAddress() == 963) {
                    SledConfig.setReg03C3Value(RegisterResult.getValue());
                    setStatus(Integer.toString(SledConfig.getReg03C3Value()));
                } else if (RegisterResult.getAddress() == 55) {
                    SledConfig.setReg0037Value(RegisterResult.getValue());
                    setStatus(Integer.toString(SledConfig.getReg0037Value()));
                }
            }
            updateState(0, 2048);
        } else if (state == 4096) {
            if (bytes.length >= 32) {
                RegisterResult.setStatus(ByteUtil.readInt32(bytes, 31));
                setStatus(Integer.toString(0));
            }
            updateState(0, 4096);
        } else if (state == 8192) {
            if (bytes.length >= 64) {
                // Status byte at offset 60; only 14 counts as success.
                RegisterResult.setStatus(bytes[60]);
                if (RegisterResult.getStatus() == 14) {
                    setStatus(Integer.toString(0));
                }
            }
            updateState(0, 8192);
        } else if (state == 16384) {
            if (bytes.length >= 16) {
                RegisterResult.setStatus(bytes[12]);
                if (RegisterResult.getStatus() == 0) {
                    setStatus(Integer.toString(0));
                }
            }
            updateState(0, 16384);
        } else if (state == 32768) {
            if (bytes.length >= 16) {
                RegisterResult.setStatus(bytes[12]);
                // Status byte 10 or 9 counts as success; any other value leaves "-1".
                if (RegisterResult.getStatus() == 10 || RegisterResult.getStatus() == 9) {
                    setStatus(Integer.toString(0));
                }
            }
            updateState(0, 32768);
        } else {
            packetType = processCmdPackets(bytes);
            Logger.log(3, false, "PCP", "AnalyzerRF::nPacketType = " + packetType + ", state = " + state);
            if (packetType == 1) {
                // Packet type 1 is COMMAND_END. A running inventory (bit 2) or held-tag inventory
                // (bit 1) is restarted after the configured delay instead of reporting a result.
                if ((state & 2) > 0) {
                    this.handler.sendEmptyMessageDelayed(5, SledConfig.getInventoryRestartDelay());
                } else if ((state & 1) > 0) {
                    this.handler.sendEmptyMessageDelayed(32, SledConfig.getInventoryRestartDelay());
                } else {
                    int rf_cmd_type = toRfAccessCmd(RegisterResult.getCommand());
                    if (rf_cmd_type == 7 || rf_cmd_type == 8 || rf_cmd_type == 9 || rf_cmd_type == 10 || rf_cmd_type == 11 || rf_cmd_type == 12 || rf_cmd_type == 13 || rf_cmd_type == 14 || rf_cmd_type == 15 || rf_cmd_type == 16 || rf_cmd_type == 51 || rf_cmd_type == 52) {
                        if (AccessResult.needsRetry()) {
                            // After the retry limit the state is ended and the command reports
                            // -32.
                            if (AccessResult.isRetryLimitReached(SledConfig.getAccessRetryLimit(), true)) {
                                updateState(0, getState());
                                postMessage(0, rf_cmd_type, -32, (Object) null);
                            } else if (state == 4) {
                                this.handler.sendEmptyMessageDelayed(6, SledConfig.getAccessRetryDelay());
                            } else if (state == 8) {
                                this.handler.sendEmptyMessageDelayed(22, SledConfig.getAccessRetryDelay());
                            } else if (state == 16) {
                                this.handler.sendEmptyMessageDelayed(23, SledConfig.getAccessRetryDelay());
                            } else if (state == 32) {
                                this.handler.sendEmptyMessageDelayed(24, SledConfig.getAccessRetryDelay());
                            } else if (state == 64) {
                                this.handler.sendEmptyMessageDelayed(25, SledConfig.getAccessRetryDelay());
                            } else if (state == 256) {
                                this.handler.sendEmptyMessageDelayed(26, SledConfig.getAccessRetryDelay());
                            } else if (state == 128) {
                                this.handler.sendEmptyMessageDelayed(27, SledConfig.getAccessRetryDelay());
                            } else {
                                updateState(0, getState());
                            }
                        } else {
                            updateState(0, getState());
                            if (AccessResult.getSuccessCount() > 0) {
                                // Only states 4, 4194304 and 8388608 return the data read; the
                                // others report success with no data.
                                if (state == 4 || state == 4194304 || state == 8388608) {
                                    postMessage(0, rf_cmd_type, 0, (Object) AccessResult.getData());
                                } else {
                                    postMessage(0, rf_cmd_type, 0, (Object) null);
                                }
                            } else if (AccessResult.getErrorCount() > 0) {
                                // An error code of 0 is reported as -1, so a failure never reports
                                // 0.
                                postMessage(0, rf_cmd_type, AccessResult.getErrorCode() != 0 ? AccessResult.getErrorCode() : -1, (Object) null);
                            } else {
                                // With neither successes nor errors, the tag error is reported, or
                                // -32 when it is 0.
                                postMessage(0, rf_cmd_type, AccessResult.getTagError() == 0 ? -32 : AccessResult.getTagError(), (Object) null);
                            }
                        }
                    } else {
                        updateState(0, getState());
                    }
                }
            } else if (packetType == 4080) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_18K6C_INVENTORY_START");
                // An inventory start from the module starts a local inventory only when bit 2 is
                // not already set.
                if ((state & 2) == 0) {
                    startInventory();
                }
            } else if (packetType == 4081) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_STOP_OPERATION");
                stopInventory();
            } else if (packetType == 64703) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_ABORT_OPERATION");
                cancelTimer();
                setStatus("0");
                updateState(0, 2);
            } else if (packetType == -3 && getState() != 2) {
                updateState(0, getState());
            }
        }
        return packetType;
    }

    /**
     * Header fields: flags at byte 1, type as a 16-bit value at offset 3, and length in 4-byte
     * words at offset 5. Returns the packet type, -1 for an inventory packet with flag bit 0 set,
     * or -3 for an unknown type.
     */
    private int processCmdPackets(byte[] buffer) {
        Logger.log(3, false, TAG, "processCmdPackets");
        byte flag = buffer[1];
        int pkt_type = ByteUtil.readUInt16(buffer, 3);
        int pkt_len = ByteUtil.readUInt16(buffer, 5);
        Logger.log(3, false, "PCP", "processCmdPackets::impinJ pkt::flags = " + ((int) flag) + " ,type = " + pkt_type + " ,len = " + pkt_len);
        if (pkt_type != 14) {
            if (pkt_type != 2305) {
                if (pkt_type != 64703) {
                    if (pkt_type != 4080) {
                        if (pkt_type != 4081) {
                            switch (pkt_type) {
                                case 0:
                                    Logger.log(3, false, "PCP", "COMMAND_BEGIN");
                                    // A response thread still running from an earlier command is
                                    // stopped before a new timeout is armed.
                                    if (this.accessCmdResponseThread != null) {
                                        stopAccessCmdResponseThread();
                                    }
                                    int cmdType = toRfAccessCmd(RegisterResult.getCommand());
                                    if (cmdType != 5) {
                                        switch (cmdType) {
                                            case 8:
                                            case 9:
                                            case 10:
                                            case 11:
                                            case 12:
                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                                // Access commands 8 through 16 arm the timeout
                                                // thread with 0.
                                                startAccessCmdTimeoutResponseThread(0L);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (!accessTimeoutDisabled) {
                                        // Command type 5 waits the value of register 0x0705 plus
                                        // 1000, unless accessTimeoutDisabled is set.
                                        startAccessCmdTimeoutResponseThread((long) (SledConfig.getReg0705Value() + 1000));
                                    }
                                    setStatus("0");
                                    break;
                                case 1:
                                    Logger.log(3, false, "PCP", "COMMAND_END");
                                    cancelTimer();
                                    stopAccessCmdTimeoutResponseThread();
                                    setStatus("0");
                                    break;
                                case 2:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
                                    break;
                                case 3:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_BEGIN");
                                    break;
                                case 4:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
                                    break;
                                case 5:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY");
                                    cancelTimer();
                                    // pkt_len counts 4-byte words, and three of them precede the
                                    // tag data. Example: pkt_len 7 gives (7 - 3) * 4 = 16 bytes.
                                    int real_tag_data_len = (pkt_len - 3) * 4;
                                    if (real_tag_data_len > 0) {
                                        if ((flag & 1) != 0) {
                                            return -1;
                                        }
                                        // The mask 0xc001fc covers the bits 4 through 256 plus
                                        // 4194304 and 8388608, the same states the access retry
                                        // and result code checks. Inventory tags are decoded only
                                        // when none of them is set; otherwise the raw packet type
                                        // 5 is returned untouched.
                                        if ((getState() & 0xc001fc) == 0) {
                                            AccessResult.onTagRead();
                                            // In inventory mode 0 only the first tag of the
                                            // command is reported and state 2 is cleared with it;
                                            // later tags fall out through the count check without
                                            // being reported or restarting the timer.
                                            if (SledConfig.getInventoryMode() == 0) {
                                                if (AccessResult.getTagCount() != 1) {
                                                    break;
                                                } else {
                                                    updateState(0, 2);
                                                }
                                            }
                                            // EPC length is the tag data minus the padding count
                                            // in flag bits 6-7 and minus the last two bytes,
                                            // capped to what follows offset 20 and never below
                                            // zero. Example: 16 bytes of tag data with padding 0
                                            // give 14 bytes of EPC.
                                            int realLen = Math.max(0, Math.min((real_tag_data_len - ((flag >> 6) & 3)) - 2, buffer.length - 20));
                                            byte[] real_tag_data = new byte[realLen];
                                            try {
                                                // The copy stays in range because realLen is already
                                                // capped to the bytes after offset 20.
                                                System.arraycopy(buffer, 20, real_tag_data, 0, realLen);
                                            } catch (ArrayIndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                            }
                                            StringBuilder tag = new StringBuilder(toEpcHex(real_tag_data, tagDataOption));
                                            if (buffer.length > 17) {
                                                short phase = (short) (buffer[18] & 255);
                                                if (!locateReportTag && !locateMode) {
                                                    if (SledConfig.getRssiOption() > 0) {
                                                        // RSSI is a signed little-endian 16-bit value in
                                                        // tenths at offsets 16-17. Example: bytes 0x18, 0xFC
                                                        // give 0xFC18 = -1000, reported as -100.0.
                                                        short rssi = (short) ((buffer[17] & 255) << 8 | (buffer[16] & 255));
                                                        double rssiValue = (double) rssi;
                                                        // Report layout is
                                                        // "<epc>;rssi:<value>:pha:<phase>:freq:<frequency>;epcdc:<decoded>".
                                                        // Each part after the EPC is appended only when its
                                                        // option is on, and phase and frequency only when
                                                        // the RSSI option is on.
                                                        tag.append(";rssi:");
                                                        tag.append(rssiValue / 10.0d);
                                                        if (phaseEnabled) {
                                                            tag.append(":pha:");
                                                            tag.append(phase);
                                                        }
                                                        if (frequencyEnabled && this.frequency != null) {
                                                            tag.append(":freq:");
                                                            tag.append(this.frequency);
                                                        }
                                                    }
                                                    if (epcDecodeEnabled) {
                                                        // The decoder receives the whole report built so
                                                        // far, including any RSSI, phase and frequency
                                                        // suffix.
                                                        EPCData epcData = EPCConvert.getInstance().decode(tag.toString());
                                                        if (!(epcData == null || TextUtils.isEmpty(epcData.getDecodeData()))) {
                                                            tag.append(";epcdc:");
                                                            tag.append(epcData.getDecodeData());
                                                        }
                                                    }
                                                    // With state bit 1 set the tag is held rather than
                                                    // posted, so the access packet that follows can
                                                    // report it joined to its data as
                                                    // "<tag>^custom=<data>".
                                                    if ((getState() & 1) > 0) {
                                                        this.accumulatedTagData = tag.toString();
                                                        break;
                                                    } else if (getState() != 0) {
                                                        postMessage(0, 5, 0, (Object) tag.toString());
                                                    }
                                                } else {
                                                    short rssi = (short) ((buffer[17] & 255) << 8 | (buffer[16] & 255));
                                                    double rssiValue = (double) rssi;
                                                    double rssiDb = rssiValue / 10.0d;
                                                    // In locate mode with locateReportTag set, the tag
                                                    // is posted with its locate value. In plain locate
                                                    // mode only the locate value is posted, through
                                                    // postMessageNow rather than postMessage.
                                                    if (locateReportTag) {
                                                        tag.append(";loc:");
                                                        tag.append(ByteUtil.rssiToLocateValue(rssiDb));
                                                        if (phaseEnabled) {
                                                            tag.append(":pha:");
                                                            tag.append(phase);
                                                        }
                                                        if (frequencyEnabled && this.frequency != null) {
                                                            tag.append(":freq:");
                                                            tag.append(this.frequency);
                                                        }
                                                        postMessage(0, 5, 0, (Object) tag.toString());
                                                    } else {
                                                        postMessageNow(0, 17, 0, Integer.valueOf(ByteUtil.rssiToLocateValue(rssiDb)));
                                                    }
                                                }
                                            }
                                            // The timer is cancelled when each inventory packet
                                            // arrives and started again after every reported tag.
                                            startTimer();
                                            break;
                                        } else {
                                            return pkt_type;
                                        }
                                    }
                                    break;
                                case 6:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_TAG_ACCESS");
                                    // Flag bits 6-7 hold the padding count subtracted from the
                                    // data length, and bits 0-1 are the status bits tested below.
                                    int access_bank = (flag >> 6) & 3;
                                    int access_status = flag & 3;
                                    int access_cmd_code = buffer[12] & 255;
                                    AccessResult.setMacError(buffer[13] & 255);
                                    AccessResult.setTagError(ByteUtil.readUInt16(buffer, 15));
                                    // Flag bit 1 marks an error. It is recorded only if no earlier
                                    // access in this command succeeded, so a later failure cannot
                                    // hide an earlier success.
                                    if ((flag & 2) > 0) {
                                        if (AccessResult.getSuccessCount() == 0) {
                                            AccessResult.setErrorFlag(1);
                                        }
                                        break;
                                    }
                                    if ((flag & 1) > 0) {
                                        if (AccessResult.getSuccessCount() == 0) {
                                            int lastErrorValue = AccessResult.getTagError();
                                            // Tag error 65535 becomes 10, and 2, 3 and 4 become
                                            // 12, 13 and 14; other values pass through. This is
                                            // done only while no access in the command has
                                            // succeeded.
                                            if (lastErrorValue == 65535) {
                                                lastErrorValue = 10;
                                            } else if (lastErrorValue == 2 || lastErrorValue == 3 || lastErrorValue == 4) {
                                                lastErrorValue += 10;
                                            }
                                            AccessResult.setTagError(lastErrorValue);
                                        }
                                        break;
                                    }
                                    AccessResult.onAccessSuccess();
                                    // Only access command codes 194, 48 and 49 carry data to
                                    // return; every other successful access only counts as a
                                    // success.
                                    if (194 != access_cmd_code && 48 != access_cmd_code && 49 != access_cmd_code) {
                                        break;
                                    }
                                    // Data length is pkt_len * 4 - 12. Example: pkt_len 6 gives 12
                                    // bytes, read from offset 20 and shortened by the padding
                                    // count in flag bits 6-7.
                                    int access_data_len = pkt_len * 4 + 8 - 24 + 4;
                                    // Access data is kept only from the first successful access of
                                    // a command, or from every access while state bit 1 is set.
                                    if (access_data_len > 0 && (AccessResult.getSuccessCount() == 1 || (getState() & 1) > 0)) {
                                        int accessLen = Math.max(0, Math.min(access_data_len - access_bank, buffer.length - 20));
                                        byte[] access_data = new byte[accessLen];
                                        if (accessLen > 0) {
                                            System.arraycopy(buffer, 20, access_data, 0, accessLen);
                                        }
                                        String ret_tag_data = toEpcHex(access_data, false);
                                        if (ret_tag_data != null) {
                                            if ((getState() & 1) > 0) {
                                                ret_tag_data = this.accumulatedTagData + "^custom=" + ret_tag_data;
                                                this.accumulatedTagData = null;
                                                postMessage(0, 18, 0, (Object) ret_tag_data);
                                            } else {
                                                getState();
                                            }
                                        }
                                        if (ret_tag_data != null) {
                                            AccessResult.setData(ret_tag_data);
                                        }
                                    }
                                    break;
                                case 7:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
                                    break;
                                case 8:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_END");
                                    break;
                                case 9:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
                                    break;
                                case 10:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                                    break;
                                case 11:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                                    break;
                                case 12:
                                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_CARRIER_INFO");
                                    // carrier frequency, kept as a decimal string for the tag report
                                    int carrierFreq = (short) ((buffer[14] & 255) << 16 | (buffer[13] & 255) << 8 | (255 & buffer[12]));
                                    if (isSupportedModule()) {
                                        // The raw value is scaled by 250 only for modules that
                                        // isSupportedModule accepts.
                                        carrierFreq *= 250;
                                    }
                                    // Digit count picks the divisor that leaves three digits
                                    // before the point: 4 digits use 10, 5 use 100 and 6 use 1000.
                                    // Example: 9150 gives "915.0".
                                    int digit = (int) (Math.log10((double) carrierFreq) + 1.0d);
                                    int digit_by_len = 10;
                                    if (digit != 4) {
                                        if (digit == 5) {
                                            digit_by_len = 100;
                                        } else if (digit == 6) {
                                            digit_by_len = 1000;
                                        }
                                    }
                                    // Fewer than four digits, including zero and negative values
                                    // where log10 gives -Infinity or NaN, leave the previous
                                    // frequency in place.
                                    if (digit >= 4) {
                                        // The stored frequency is appended to later tag reports
                                        // while frequencyEnabled is set.
                                        this.frequency = new StringBuilder(String.format("%d.%d", Integer.valueOf(carrierFreq / digit_by_len), Integer.valueOf(carrierFreq % digit_by_len))).toString();
                                        break;
                                    }
                                    break;
                                default:
                                    Logger.log(3, false, "PCP", "default error pkt_type = " + pkt_type);
                                    return -3;
                            }
                        } else {
                            Logger.log(3, false, "PCP", "STOP_OPERATION");
                        }
                    } else {
                        Logger.log(3, false, "PCP", "INVENTORY_START");
                    }
                } else {
                    Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ABORT_OPERATION");
                }
            } else {
                Logger.log(3, false, "PCP", "HST_INV_CFG");
            }
        } else {
            // COMMAND_ACTIVE only cancels the timer; the packet type is returned unchanged.
            Logger.log(3, false, "PCP", "RF_PACKET_TYPE_COMMAND_ACTIVE");
            cancelTimer();
        }
        return pkt_type;
    }

	int cmdParam2;

	int retryLimit = 2;
	private boolean responseWaiting = false;
	private CopyOnWriteArrayList<byte[]> packetQueue;

	/**
	 * Only settingId 68 to 71 issue a read, of registers 0x0911 to 0x0914 in that order; any other
	 * value leaves result at 0 and returns null after the state is restored. Null also comes back
	 * when the sled is unavailable or the status is null.
	 */
	protected String getRegSettingWrite(int settingId)
	{
		int result = 0;
		
		Logger.log(3, true, TAG, "indyGetRegSettingWrite");

		if (!isSledAvailable()) {
			return null;
		}
		updateState(0, getState());
		updateState(0x200, 0);
		ReaderState.resetCarrierInfo();
		ReaderState.resetRegisterResponse(settingId);
		
		switch (settingId) 
		{
			case 68:
				result = readRegister(0x0911);
				Logger.log(3, true, TAG, "1.result = " +  result);
				break;
			case 69:
				result = readRegister(0x0912);
				Logger.log(3, true, TAG, "2.result = " + result);
				break;
			case 70:
				result = readRegister(0x0913);
				Logger.log(3, true, TAG, "3.result = " + result);
				break;
			case 71:
				result = readRegister(0x0914);
				Logger.log(3, true, TAG, "4.result = " + result);
				break;
			default:
				break;
		}

		if (result <= 0)
		{
			updateState(0, getState());
			return null;
		}
		
		startIndyResponseThread(0L);

		Logger.log(3, true, TAG, "end indyGetRegSettingWrite");
		
		if (getStatus() == null) {
			return null;
		}
		return getStatus();
	}
	
	/**
	 * Same register pair as enableSelectionMode, but bit 0x40 is never changed and no post-match
	 * setting is written. The custom flags are always cleared first.
	 */
	protected boolean enableCustomSelection(boolean enable, int category)
    {
        int result = 0;
        int mode = 0;

        Logger.log(3, false, TAG, "enableSelectionCustom");

        customFlag1 = false;
        customFlag2 = false;
        customFlag3 = false;
        customFlag4 = false;

        if (enable)
        {
          result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
                  RegisterBits.genCfgTarget(config.getTarget()) | RegisterBits.genCfgInvMatchRule(0));
          
          // 0100 0000 0000 0001
          mode = 0x4001;
          RegisterBits.selectModeEnable(0x4001);
        } else {
          result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
                  RegisterBits.genCfgTarget(1) | RegisterBits.genCfgInvMatchRule(0));
          
          RegisterBits.selectModeDisable(1);
          mode = 1;
        }

        Logger.log(3, false, TAG, "registerValue = " + mode);
        result += writeRegister(0x0901, mode);

        boolean retVal = (result > 0);
        return retVal;
    }
	
	// Inventory commands (18, 47) clear bit 0x40 of the mode, all other commands set it.
	protected boolean enableSelectionForInventory(boolean enable, int cmd)
	{
		int result = 0;
		int mode = 0;

		Logger.log(3, false, TAG, "enableSelectionForINV");
		
		if (enable) 
		{
			result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
					RegisterBits.genCfgTarget(config.getTarget()) | RegisterBits.genCfgInvMatchRule(0));
			mode = 0x4001;
			RegisterBits.selectModeEnable(0x4001);
		} 
		else 
		{
			result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
					RegisterBits.genCfgTarget(1) | RegisterBits.genCfgInvMatchRule(0));
			RegisterBits.selectModeDisable(1);
			mode = 1;
		}
		
		if ((cmd == 18) || (cmd == 47))
		{
			mode = mode & 0xFFBF;
			System.out.println("selection inventory");
		} 
		else 
		{
			mode = mode | 0x40;
			System.out.println("selection else cmd");
		}
		Logger.log(3, false, TAG, "registerValue = " + mode);
		result += writeRegister(0x0901, mode);

		// The two write results are summed, so true needs only a positive total, not two
		// successful writes.
		return result > 0;
	}
	
	protected boolean enableSelectionMode(boolean enable, int cmd) 
	{
		int result = 0;
        int mode = 0;

        Logger.log(3, false, TAG, "enableSelection");

        if (enable) 
        {
            result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
            		RegisterBits.genCfgTarget(config.getTarget()) | RegisterBits.genCfgInvMatchRule(0));
            // 0100 0000 0000 0001
            mode = 0x4001;
            RegisterBits.selectModeEnable(0x4001);
        } else {
            result = writeRegister(0x0900, RegisterBits.genCfgMatchRep(0) | RegisterBits.genCfgSession(config.getSession()) | RegisterBits.genCfgSlRule(config.getSlRule()) | 
            		RegisterBits.genCfgTarget(1) | RegisterBits.genCfgInvMatchRule(0)); 
            RegisterBits.selectModeDisable(1);
            mode = 1;
        }
        
        // Example: enabled with cmd 18 writes 0x4001, enabled with any other cmd writes 0x4041,
        // disabled with another cmd writes 0x41.
        if ((cmd == 18) || (cmd == 47)) 
        {
            mode = mode & 0xFFBF;
            System.out.println("selection inventory");
        } 
        else 
        {
            mode = mode | 0x40;
            System.out.println("selection else cmd");
        }
        Logger.log(3, false, TAG, "registerValue = " + mode);
        result += writeRegister(0x0901, mode);

        // A total of zero or less returns before the post-match setting is touched.
        if (result <= 0)
        {
            return false;
        }
        
        // Post-match is set only for the two module types checked below; for any other type it is
        // left as it was.
        int moduleType = getOemSetting2(77);
        if (moduleType == 4326160)
        {
            int curMCUFWVer = 0;
            try
            {
            	String getVer = processSdCmdString((byte) 0);
            	// The characters from index 7 up to the last one must parse as a number; any
            	// failure returns false although the selection registers are already written.
            	curMCUFWVer = Integer.parseInt(getVer.substring(7, getVer.length() - 1));
            }catch(Exception e){
            	e.printStackTrace();
                return false;
            }
            Logger.log(3, true, TAG, "BURM900 curMCUFWVer = " + curMCUFWVer);
            // Firmware at or above 20211110 gets the requested setting; older firmware always has
            // post-match turned off.
            if (curMCUFWVer >= 20211110)
            {
                Logger.log(3, true, TAG, "BURM900 postMatch " + (enable == true ? "enable" : "disable"));
                applyPostMatch(enable);
            } 
            else 
            {
                Logger.log(3, true, TAG, "BURM900 this MCU FW version is not support postMatch");
                applyPostMatch(false);
            }
        } 
        else if (moduleType == 5374732)
        {
            String modVer = Integer.toString(getRegSetting2(22));

            // Only the first six digits of the register value are compared. Example: 17121301
            // gives 171213, which passes the 171212 check.
            int curModuleFWVer = Integer.parseInt(modVer.length() >= 6 ? modVer.substring(0, 6) : modVer);
            Logger.log(3, true, TAG, "curModuleFWVer = " + curModuleFWVer);
            if (curModuleFWVer >= 171212)
            {
                Logger.log(3, true, TAG, "postMatch " + (enable == true ? "enable" : "disable"));
                applyPostMatch(enable);
            } 
            else 
            {
                Logger.log(3, true, TAG, "this fw version is not support postMatch");
                applyPostMatch(false);
            }
        }
        // true is returned whatever applyPostMatch reports.
        return true;
	}
	
	/**
	 * Post-match filtering is written only for exactly one criterion on memory type 1 with enable
	 * set; every other case, including enable false, writes 0 to 0x0911. The enabled path returns
	 * 0 regardless of write results, the other path returns that single write's result.
	 */
	public int applyPostMatch(boolean enable)
	    {
	        int result = 0;

	        Logger.log(4, false, TAG, "postMatch = " + enable);

	        if (this.selection != null) 
	        {
	            ArrayList<SelectionCriterias.Criteria> items = this.selection.getCriteria();
	            if ((items != null) && (items.size() == 1)) 
	            {
	                if ((items.get(0)).getSelectMemType() == 1) 
	                {
	                    if (enable) 
	                    {
	                        // The offset field takes the start position times 4, so a start
	                        // position of 6 gives an offset of 24.
	                        int regVal = RegisterBits.epcMatchCfgMatch(0) 
	                        		| 1
	                        		| RegisterBits.epcMatchCfgLen(items.get(0).getMaskBitCount()) 
	                        		| RegisterBits.epcMatchCfgOff(items.get(0).getSelectStartPosByte() * 4) 
	                        		| RegisterBits.epcMatchCfgRfu1(0);
	                        
	                        result = writeRegister(0x0911, regVal) - 1;
	                        
	                        short regAddr = 0x0912;
	                        
	                        writeMaskRegister(regAddr, items.get(0).getMaskBitCount(), items.get(0).getSelectMask());

	                        Logger.log(3, true, TAG, "postmatch::filter enable, mask = " + items.get(0).getSelectMask() + " ,start pos = " + (items.get(0).getSelectStartPosByte() * 4) + " ,bit cnt = " + (int) items.get(0).getMaskBitCount() +  " ,SelEndbit = " + (int) items.get(0).getSelectEndBit() 
	                        		+" ,postmatch::HST_INV_EPC_MATCH_CFG_MATCH = "+RegisterBits.epcMatchCfgMatch(0)+
	                        		" ,postmatch::HST_INV_EPC_MATCH_CFG_LEN = "+RegisterBits.epcMatchCfgLen(items.get(0).getSelectEndBit())+
	                        		" ,postmatch::HST_INV_EPC_MATCH_CFG_OFF = "+RegisterBits.epcMatchCfgOff(items.get(0).getSelectStartPosByte() * 4)+
	                        		" ,postmatch::HST_INV_EPC_MATCH_CFG_RFU1 = "+RegisterBits.epcMatchCfgRfu1(0)+
	                        		" ,postmatch::registerValue = "+regVal+
	                        		" ,postmatch::return = "+result);
	                        
	                        return 0;
	                    } 
	                } 
	                else 
	                {
	                    Logger.log(3, true, TAG, "postmatch::support only EPC");
	                }
	            } 
	            else 
	            {
	                Logger.log(3, true, TAG, "postmatch::no criteria item");
	            }
	        } 
	        else 
	        {
	            Logger.log(3, true, TAG, "postmatch::Criterias instance is null");
	        }
	        result = writeRegister(0x0911, 0);
	        Logger.log(3, true, TAG, "postmatch::filter disable, return = " + result);
	        return result;
	    }
	    
	    /**
	     * The bit count is 4 per hex digit, so "3000" gives 16. With a null mask only the default
	     * mask and its bit count are set; start, action and length keep their reset values.
	     */
	    private void makeSelectCondition(int startPos, String mask, int action, int length) {
	        Logger.log(3, false, TAG, "makeSelectCondition");

	        SelectionMask.reset();
	        if (mask != null) {
	            SelectionMask.setMask(mask);
	            SelectionMask.setStartPos(startPos);
	            SelectionMask.setBitCount((short) (mask.length() * 4));
	            SelectionMask.setAction((short) action);
	            SelectionMask.setLength(length);
	        } else {
	            SelectionMask.setMask(Defaults.defaultMask);
	            SelectionMask.setBitCount((short) (Defaults.defaultMask.length()*4));
	        }

	        Logger.log(3, false, TAG, "make mask = " + SelectionMask.getMask());
	    }

		private SelectionCriterias readSelectionCriterias() {
	        SelectionCriterias result = new SelectionCriterias();

	        for (int i = 0; i < 8; i++) {
	            writeRegister(0x0800, i);
	            int cfg = ByteUtil.toInt(getRegSettingInternal(0x22));
	            Logger.log(3, true, TAG, "getSelection::cfg = " + cfg);
	            // A zero config ends the scan, so slots after the first empty one are never read;
	            // at most 8 slots are read.
	            if (cfg == 0) {
	                break;
	            }
	            // The bank is bits 4 to 6 of cfg: the low 4 binary digits are dropped and at most
	            // 3 of the rest are kept. Example: cfg 0x35 is 110101, leaving "11", so bank 3.
	            String cfgStr = Integer.toBinaryString(cfg);
	            String bankStr;
	            if (cfgStr.length() <= 4) {
	                bankStr = "0";
	            } else {
	                bankStr = cfgStr.substring(0, cfgStr.length() - 4);
	                if (bankStr.length() > 3) {
	                    bankStr = bankStr.substring(bankStr.length() - 3, bankStr.length());
	                }
	            }
	            int bank = ByteUtil.parseRadix(bankStr, 2);

	            int action = ByteUtil.toInt(getRegSettingInternal(0x04));
	            int maskCnt = ByteUtil.toInt(getRegSettingInternal(0x17));
	            int startPos = ByteUtil.toInt(getRegSettingInternal(0x20));
	            StringBuilder mask = new StringBuilder();

	            // The count is rounded up to whole 32-bit reads, so 40 bits reads 2 registers
	            // starting at 0x35.
	            int xCnt = maskCnt / 32;
	            if (maskCnt % 32 > 0)
	                xCnt++;
	            int idx = 0x35;
	            for (int j = 0; j < xCnt; j++) {
	                mask.append(getRegSettingInternal(idx));
	                idx++;
	            }
	            // The start position comes in bits; for action 1 it is reduced by 16 first, then
	            // divided by 4 to count hex digits. Example: action 1 with 48 gives 8.
	            if (action == 1) {
	                startPos -= 16;
	            }
	            startPos /= 4;
	            try {
	            	// The mask is cut to maskCnt / 4 hex digits, so bits past a multiple of 4 are
	            	// dropped. Example: 22 bits keeps 5 digits.
	            	result.addCriteria(action, mask.substring(0, maskCnt / 4).toString(), startPos, maskCnt, bank);
				} catch (StringIndexOutOfBoundsException e) {
					// a mask shorter than its bit count is skipped
				}
	        }

	        return result;
	    }

	    /**
	     * An empty target leaves the current selection as it is; otherwise the current criteria
	     * are replaced, not merged, and a missing selection is created.
	     */
	    private void copySelection(SelectionCriterias target)
	    {
	        Logger.log(3, true, TAG, "copySelection::Criteria size = " + target.getCriteria().size());

	        if ((target == null) || (target.getCriteria() == null) || (target.getCriteria().size() <= 0)) {
	            return;
	        }

	        if (selection != null) {
	            if ((selection.getCriteria() != null) && (selection.getCriteria().size() > 0)) {
	                selection.getCriteria().clear();
	            }

	        } else {
	            selection = new SelectionCriterias();
	        }

	        for (SelectionCriterias.Criteria item : target.getCriteria()) {
	            Logger.log(3, true, TAG, "copySelection::type = " + item.getSelectMemType() + " ,mask = " + item.getMaskString() + " ,startPos = " + 
	                (int) item.getSelectStartPosByte() + " ,length = " + item.getSelectMaskLengthBit() + " ,action = " + item.getSelectAction());

	            selection.makeCriteria(item.getSelectMemType(), item.getMaskString(), item.getSelectStartPosByte(), 
	                item.getSelectMaskLengthBit(), item.getSelectAction());
	        }
	    }

	    /**
	     * Criteria go into slots from 0 upward in list order, and every later slot up to 7 gets a
	     * zero config, so slots left from a longer earlier list do not stay active. With no
	     * criteria nothing is written and 0 is returned. Mask writes and the trailing clears are
	     * not counted in the result.
	     */
	    int setSelection2() {
	        int result = 0;

	        if ((this.selection != null) && (this.selection.getCriteria() != null) && (this.selection.getCriteria().size() > 0)) {
	            int idx = 0;
	            for (SelectionCriterias.Criteria item : this.selection.getCriteria()) {
	                // select slot
	                result += writeRegister(0x0800, idx);
	                
	                // set MATCH_CFG
	                result += writeRegister(0x0801, RegisterBits.matchCfgValid()
	                	| RegisterBits.matchCfgType(4)
	                	| RegisterBits.matchCfgAction(item.getActionValue())
	                	| 0
	                	| RegisterBits.matchCfgReserved(0));
	                
	                result += writeRegister(0x0802, RegisterBits.matchBank(item.getTypeValue()) | RegisterBits.matchBankReserved(0));
	                
	                result += writeRegister(0x0803, item.getStartPosValue());
	                
	                // set MASK_LEN
	                result += writeRegister(0x0804, RegisterBits.matchLength(item.getSelectEndBit())
                    		| RegisterBits.matchLengthReserved(0));
	                
	                // set MASK
	                writeMaskRegister((short) 0x0805, item.getMaskBitCount(), item.getMaskString());

                	result += writeRegister(0x0800, idx);

	                Logger.log(3, true, TAG, "setSelection::idx = " + idx + " ,action = " + item.getActionValue() + " ,type = " + item.getTypeValue() +
	                    " ,startPos = " + item.getStartPosValue() + " ,length = " + (int) item.getSelectEndBit() + " ,bit cnt = " + (int) item.getMaskBitCount() + " ,mask = " + item.getMaskString());

	                idx++;
	            }

	            for (int i = idx; i < 8; i++) {
	                writeRegister(0x0800, i);
	                writeRegister(0x0801, 0);
	            }
	        }

	        return result;
	    }

	    /**
	     * Every slot from 7 down to 0 is rewritten with the SelectionMask values and then gets a
	     * zero config, so no slot is left active.
	     */
	    private int removeSelection2() {
	        Logger.log(3, false, TAG, "removeSelection");
	        if (selection != null)
	        {
	            selection.getCriteria().clear();
	        }
	        
	        int result = 0;
	        
	        for (int idx = 7; idx >= 0; idx--)
	        {
	        	int regVal;

	            writeRegister(0x0800, idx);
	        	
	            result += writeRegister(0x0801,
	            		RegisterBits.matchCfgValid()
	            		| RegisterBits.matchCfgType(4)
	            		| RegisterBits.matchCfgAction(0)
	            		| 0
	            		| RegisterBits.matchCfgReserved(0));
	            
	            regVal = RegisterBits.matchBank(SelectionMask.getBank())
            			| RegisterBits.matchBankReserved(0);
		        result += writeRegister(0x0802, regVal);
		        
		        result += writeRegister(0x0803, SelectionMask.getStartPos());
	            
	            regVal = RegisterBits.matchLength(SelectionMask.getLength())
            			| RegisterBits.matchLengthReserved(0);
		        result += writeRegister(0x0804, regVal);
		        
		        writeMaskRegister((short) 0x0805, SelectionMask.getBitCount(), SelectionMask.getMask()); 
		        
		        writeRegister(0x0800, idx);
		        writeRegister(0x0801, 0);
	        }
	        return result;
	    }

	/*
	 * Writes the Q parameters to their registers.
	 * @param minQ
	 * @param maxQ
	 * @param startQ
	 * @return sum of the register write results
	 */
	protected int setQValue(String minQ, String maxQ, String startQ) {
		Logger.log(3, false, TAG, "setQvalue");
		int r = writeRegister(0x0901, RegisterBits.qCfgMode(1)
				| RegisterBits.qCfgRepeat(0)
				| 0
				| RegisterBits.qCfgReserved(0));
		
		r += writeRegister(0x0902, 1);
		
		r += writeRegister(0x0903, RegisterBits.qMin(ByteUtil.toInt(minQ))
				| RegisterBits.qStart(ByteUtil.toInt(startQ))
				| RegisterBits.qMax(ByteUtil.toInt(maxQ))
				| RegisterBits.qThreshold(4)
				| RegisterBits.qInitReserved(0));
		
		r += writeRegister(0x0904, RegisterBits.qRetry(0) 
				| RegisterBits.qRetryReserved(0)); 
		
		r += writeRegister(0x0906, 0);
		
		r += writeRegister(0x0707, 0);
		
		return r;
	}

	private int radioReboot() {
		Logger.log(3, false, TAG, "RF_RadioReboot");
		
		byte[] cmdByte = CommandFactory.buildReboot();
		if (cmdByte != null && cmdByte.length > 0) {
			return sendControlData(cmdByte);
		} else {
			return 0;
		}
	}

	/**
	 * The abort frame is sent three times when it builds; the return value comes from getStatus,
	 * not from those sends.
	 */
	private int abortRadioOperation() {
		Logger.log(3, false, TAG, "RF_RadioAbortOperation");
		
		byte[] cmdByte = CommandFactory.buildAbort();
		if (cmdByte != null && cmdByte.length > 0) {
			sendControlData(cmdByte);
			sendControlData(cmdByte);
			sendControlData(cmdByte);
		}

		startInvResponseThread(4500L);

		return ByteUtil.toInt(getStatus());
	}

	/**
	 * Address, then data, then command 2 on 0xF000, in that order, with a 30 ms pause after the
	 * command.
	 */
	private int writeOemData(short addr, int data)
	    {
	        Logger.log(3, false, TAG, "RF_MacWriteOemData");

	        int resutl = 0;
	        resutl += writeRegister(0x0500, addr);
	        resutl += writeRegister(0x0501, data);

	        resutl += writeRegister(0xF000, 2);

	        ByteUtil.sleep(30L);

	        return resutl;
	    }

	    private int writeOemDataLong(short addr, long data)
	    {
	        Logger.log(3, false, TAG, "RF_MacWriteOemData");

	        int resutl = 0;
	        resutl += writeRegister(0x0500, addr);

	        resutl += writeRegisterLong(0x0501, data);

	        resutl += writeRegister(0xF000, 2);

	        ByteUtil.sleep(30L);

	        return resutl;
	    }
	
	/**
	 * Returns the sum of the two write results, not the stored value.
	 */
	private int readOemData(short addr) {
		Logger.log(3, false, TAG, "RF_MacReadOemData");
		
		int result = 0;
		
		result += writeRegister(0x0500, addr);
		result += writeRegister(0xF000, 3);
		
		return result;
	}

	private int writeRegister(int addr, int data) {
		Logger.log(3, false, TAG, "RF_MacWriteRegister");

		// On command register 0xF000, value 15 starts the access response thread only when one is
		// not already running, values 16 to 19, 30, 31 and 46 always start it, and value 1 is sent
		// as 0x10 with no thread started. Other values and addresses are sent unchanged.
		if (addr == 0xF000) {
			if (data == 15) {
				if (!accessCmdRunning) {
					startAccessCmdResponseThread(0L);
				}
			} else if ((data == 16) || (data == 17) || (data == 18) || (data == 19) || (data == 30) || (data == 31) || (data == 46)) {
				startAccessCmdResponseThread(0L);
			} else if (data == 1) {
				Logger.log(3, false, TAG, "RF_MacWriteRegister::do not start access timeout thread");
		    	data = 0x0010;
			}
		}

		byte[] cmdByte = CommandFactory.buildWriteRegister(addr, data);
		
		if (cmdByte != null && cmdByte.length > 0) {
			return sendControlData(cmdByte);
		} else {
			return 0;
		}
	}

	private int writeRegisterLong(int addr, long data) {
		Logger.log(3, false, TAG, "RF_MacWriteRegister");

		// Same command handling as writeRegister, except that value 1 is sent as it is.
		if (addr == 0xF000) {
			if (data == 15)
			{
				if (!accessCmdRunning)
				{
					startAccessCmdResponseThread(0L);
				}
			} 
			else if ((data == 16) || (data == 17) || (data == 18) || (data == 19) || (data == 30) || (data == 31) || (data == 46))
			{
				startAccessCmdResponseThread(0L);
			}
		}
		
		byte[] cmdByte = CommandFactory.buildWriteRegisterLong(addr, data);
		
		if (cmdByte != null && cmdByte.length > 0) {
			return sendControlData(cmdByte);
		} else {
			return 0;
		}
		
	}

	private int readRegister(int addr) {
		Logger.log(3, false, TAG, "RF_MacReadRegister");

		byte[] cmdByte = CommandFactory.buildReadRegister(addr);
		if (cmdByte != null && cmdByte.length > 0) {
			return sendControlData(cmdByte);
		} else {
			return 0;
		}
	}

	private boolean isListedRegion() {
		switch (config.getRegion()) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 10:
			case 12:
			case 16:
			case 18:
			case 20:
			case 21:
			case 22:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 30:
			case 32:
			case 33:
			case 34:
			case 35:
				return true;
			default:
				return false;
		}
	}

	private int writeModeRegister(int mode) {
		return mode == 1 ? writeRegister(0x0201, 0x0212) : writeRegister(0x0201, 0x0210);
	}

	/**
	 * Adjustment is enabled only when the configured mode is non-zero; writeQAdjustEnabled always
	 * enables it.
	 */
	private int writeQAdjust() {
		return writeRegister(0x0902, 1)
				+ writeRegister(0x0905, (config.getQAdjustMode() != 0 ? RegisterBits.qAdjustEnable() : 0) | RegisterBits.qAdjustField(0));
	}

	private int writeQAdjustEnabled() {
		return writeRegister(0x0902, 1) + writeRegister(0x0905, RegisterBits.qAdjustEnable() | RegisterBits.qAdjustField(0));
	}

	private int writeInventorySetting() {
		return writeRegister(0x0705, config.getInventorySetting());
	}
	
	/*
	 *  Utility function write mask value to the respective mask registers.
		[in] regAddr : mask start register address
		[in] maskBitCount : Mask number of bit counts
		[in] mask : mask data
	 */
	private void writeMaskRegister(short regAddr, int maskBitCount, String mask)
	    {
	        Logger.log(3, false, TAG, "RF_MacWriteMaskRegister");

	        byte[] maskByte = ByteUtil.hexToBytes(mask);
	        // Each register takes up to four mask bytes, the first byte in the low 8 bits, at
	        // consecutive addresses from regAddr. Example: 40 bits gives 5 bytes, so regAddr gets
	        // bytes 0 to 3 and regAddr + 1 gets byte 4. A bit count of 0 writes nothing. The mask
	        // must supply at least that many bytes or the index runs past the array.
	        int loopCount = (maskBitCount + 8 - 1) / 8;
	        int maskIndex = 0;

	        for (int regIndex = regAddr; loopCount > 0; regIndex++)
	        {
	            int tmpCount = loopCount > 4 ? 4 : loopCount;
	            loopCount -= tmpCount;

	            int registerVal = 0;
	            int shiftCount=0;
	            for (int index = 0; index < tmpCount; shiftCount += 8)
	            {
	                registerVal |= ((maskByte[(maskIndex++)] & 0xFF) << shiftCount);
	                
	                index++;
	            }

	            if ((loopCount <= 0) && (maskBitCount % 8 > 0))
	            {
	                int le = maskBitCount % 8;
	                int le2 = shiftCount;
	                
	                registerVal &= ~(-1 << 32 - (8 - le) >> 32 - (le2 - le));
	            }
	            writeRegister(regIndex, registerVal);
	        }
	    }
	
	/**
	 * The result lies in 0 to |max| for max >= 0 and in -|max| to |max| for negative max, both
	 * ends included since 0x7FFF equals Short.MAX_VALUE. Example: max -10 with the top draw gives
	 * 10 - 20 = -10.
	 */
	private double randomUniform(double max)
	    {
	        Logger.log(3, false, TAG, "uniform");

	        double temp = new Random().nextInt() & 0x7FFF;

	        double value = temp / Short.MAX_VALUE * Math.abs(max);
	        if (max < 0.0D) {
	            value = Math.abs(max) - value * 2.0;
	        }
	        return value;
	    }

	/*
	 * Writes the frequency hopping table of the current region on a background thread.
	 */
	private int saveFrequencyHoppingTable() {
		Logger.log(3, false, TAG, "indy_save_frequency_hopping_table");

		// The method returns 0 at once; message 0x15 marks the start and 0x16 the end, with -1 on
		// failure and 0 on success, and the pending flag is set for the whole run.
		Thread t = new Thread()
		{
			@Override
			public void run()
			{

				setPendingFlag(true);
				postMessage(0, 0x15, 0, null);
				int result;
				// A non-zero result stops the run before any table register is written.
				if ((result =  setFrequencyHoppingTable(2, true)) != 0){
					Logger.log(0, true, TAG, "Region setting error nResult = " + result);
					setPendingFlag(false);
					postMessage(0, 0x16, -1, null);
					return ;
				}
				
				int rName = config.getRegion();
				int cmd = toCmdCategory(rName) == 1 ? 336003840 : 336003328;
				
				// 0x00AC holds 250 while the channel table is written and gets the region code
				// afterwards.
				writeRegisterInt( (short) (0x00AC), 250);
				
				// Each of the 50 slots takes three registers from 0x00BC + 3 * i: the first
				// register, frequency with power, and cmd. Example: slot 2 uses 0x00C2 to 0x00C4.
				// Slots at or past the channel count get only a 1 in their first register.
				for (int i = 0; i < 50; i++)
				{
					if (i < config.getChannelCount())
					{
						writeRegisterInt( (short) (0x00BC+(3*i)), 3);
						
						int set = 3;
						if (rName == 5)
			            {
							if (config.getChannelIndex(i) < 10)
							{
								set = config.getBaseFrequency() + config.getChannelSpacing() * config.getChannelIndex(i);
							}
							else
							{
								// Region 5 indexes from 10 upward count from 3661 instead of the
								// base frequency. Example: spacing 2 and index 12 give 3665.
								set = config.getChannelSpacing() * (config.getChannelIndex(i) - 10) + 3661;
							}
			            	// Power is ORed in from bit 16, so the frequency value has to fit in
			            	// the low 16 bits.
			            	set |= (config.getPowerValue() << 16);
			            }
			            else if ((rName == 13) || (rName == 14)) {
			            	// Regions 13 and 14: indexes 1 and 2 have fixed values and indexes
			            	// from 3 upward count from 9204. Example: spacing 4 and index 5 give
			            	// 9212.
			            	if( config.getChannelIndex(i) < 3)
			            	{
			            		if(config.getChannelIndex(i) == 0)
			            		{
			            			set = config.getBaseFrequency();	
			            			set |= (config.getPowerValue() << 16);
			            		}
			            		else if(config.getChannelIndex(i) == 1)
			            		{
			            			set = 0x23dc | (config.getPowerValue() << 16);	
			            		}
			            		else if(config.getChannelIndex(i) == 2)
			            		{
			            			set = 0x23e8 | (config.getPowerValue() << 16);
			            		}
			            	}
			            	else
			            	{
			            		set = config.getChannelSpacing() * (config.getChannelIndex(i) - 3) + 9204;
			            		set |= (config.getPowerValue() << 16);
			            	}
			            }
			            else
			            {
			            	set = config.getBaseFrequency() + config.getChannelSpacing() * config.getChannelIndex(i);
			            	set |= (config.getPowerValue() << 16);
			            }
						 
						writeRegisterInt( (short) (0x00BD+(3*i)), set);
												
						writeRegisterInt( (short) (0x00BE+(3*i)), cmd);
						
					}
					else
					{
						writeRegisterInt( (short) (0x00BC+(3*i)), 1);
					}
				}	
				
				writeRegisterInt( (short) (0x00AC), (config.getRegion()));
				
				getOemSetting2(11);
				
				setPendingFlag(false);
				postMessage(0, 0x16, 0, null);
			}
		};
		t.setName("save_hopping");
		t.start();
		return 0;
	}


	int stateValue = 0;
	int modeValue = 2;
	int countValue = 0;

	private int setFrequencyHoppingTable(int table, boolean isRandom) {
		int regionData = 336003328;
		int i;

		Logger.log(3, false, TAG, "indy_set_frequency_hopping_table");

		int region;
		region = config.getRegion();
		if (region == -1) {
			region = 1;
			config.setRegion(region);
			region = config.getRegion();
		}

		switch (region) {
		case 0:
			config.setChannelCount(6);
			config.setStartFrequency(9173);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 11:
		case 15:
		case 31:
		case 1:
			config.setChannelCount(4);
			config.setStartFrequency(8657);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 37:
			config.setChannelCount(4);
			config.setStartFrequency(8663);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 38:
			config.setChannelCount(3);
			config.setStartFrequency(9163);
			config.setChannelSpacing(12);
			config.setFrequencyScale(60);
			break;
		case 2:
		case 33:
		case 35:
			config.setChannelCount(50);
			config.setStartFrequency(3611);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 3:
			config.setChannelCount(12);
			config.setStartFrequency(3681);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 4:
			config.setChannelCount(4);
			config.setStartFrequency(3701);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 5:
			config.setChannelCount(35);
			config.setStartFrequency(3611);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 6:
			config.setChannelCount(4);
			config.setStartFrequency(3693);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 7:
			config.setChannelCount(16);
			config.setStartFrequency(7365);
			config.setChannelSpacing(2);
			config.setFrequencyScale(48);
			break;
		case 8:
		case 19:
		case 22:
		case 25:
			config.setChannelCount(10);
			config.setStartFrequency(3681);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 9:
			config.setChannelCount(4);
			config.setStartFrequency(8651);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 10:
			config.setChannelCount(6);
			config.setStartFrequency(3681);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 12:
			config.setChannelCount(1);
			config.setStartFrequency(3665);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 13:
			config.setChannelCount(6);
			config.setStartFrequency(9168);
			config.setChannelSpacing(2);
			config.setFrequencyScale(60);
			break;
		case 14:
			config.setChannelCount(19);
			config.setStartFrequency(9168);
			config.setChannelSpacing(2);
			config.setFrequencyScale(60);
			break;
		case 16:
			config.setChannelCount(8);
			config.setStartFrequency(3677);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 17:
			config.setChannelCount(2);
			config.setStartFrequency(8677);
			config.setChannelSpacing(2);
			config.setFrequencyScale(60);
			break;
		case 29:
			config.setChannelCount(3);
			config.setStartFrequency(8663);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 36:
			config.setChannelCount(3);
			config.setStartFrequency(8663);
			config.setChannelSpacing(6);
			config.setFrequencyScale(60);
			break;
		case 18:
			config.setChannelCount(11);
			config.setStartFrequency(3689);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 20:
			config.setChannelCount(25);
			config.setStartFrequency(3661);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 21:
			config.setChannelCount(4);
			config.setStartFrequency(3673);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 23:
			config.setChannelCount(17);
			config.setStartFrequency(9156);
			config.setChannelSpacing(2);
			config.setFrequencyScale(60);
			break;
		case 24:
		case 27:
			config.setChannelCount(12);
			config.setStartFrequency(3689);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 26:
			config.setChannelCount(22);
			config.setStartFrequency(3665);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 28:
			config.setChannelCount(10);
			config.setStartFrequency(3675);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 30:
			config.setChannelCount(12);
			config.setStartFrequency(3661);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 32:
			config.setChannelCount(17);
			config.setStartFrequency(3653);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		case 34:
			config.setChannelCount(10);
			config.setStartFrequency(3681);
			config.setChannelSpacing(2);
			config.setFrequencyScale(24);
			break;
		default:
			return -1;
		}

		config.prepareChannelTable();

		// random channel order without duplicates
		for (i = 0; i < config.getChannelCount(); i++) {
			int rn = (int) randomUniform((double) config.getChannelCount());
			boolean isDuplicate = false;
			for (int k = 0; k < i; k++) {
				if (config.getChannel(k) == rn)
					isDuplicate = true;
			}
			if (isDuplicate == false) {
				config.setChannel(i, rn);
			} else {
				i--;
			}
		}

		int adc;
		if (table == 0) {
			Logger.log(0, true, TAG, "FS_NONE error");
			return -1;
		} else if (table == 2) {
			adc = 50;
		} else {
			adc = config.getChannelCount();
		}

		int antennax;
		if (region == 1) {
			antennax = regionData | (1 << 9);
		} else {
			antennax = regionData;
		}

		int index = 0;
		if (config.isHoppingEnabled() == true) {
			for (i = 0; i < adc; i++) {
				writeRegister(3073, i);

				int tempData;
				int tempCount;
				if (region == 5) {
					final int lowThreshold = 10;

					if (config.getChannel(i) < lowThreshold) {
						tempData = (config.getChannelSpacing()) * (config.getChannel(i));
						tempData = (config.getStartFrequency() + tempData) | (config.getFrequencyScale() << 16);
						writeRegister(3075, tempData);
					} else {
						tempData = (config.getChannelSpacing()) * (config.getChannel(i) - lowThreshold);
						tempData = (tempData + 3661) | (config.getFrequencyScale() << 16);
						writeRegister(3075, tempData);
					}
				} else if (region == 13 || region == 14) {
					final int lowIndex = 3;

					if (config.getChannel(i) < lowIndex) {
						switch (config.getChannel(i)) {
							case 0:
								writeRegister(3075, config.getStartFrequency() | (config.getFrequencyScale() << 16));
								break;
							case 1:
								writeRegister(3075, (config.getFrequencyScale() << 16) | 0x23dc);
								break;
							case 2:
								writeRegister(3075, (config.getFrequencyScale() << 16) | 0x23e8);
								break;
						}
					} else {
						tempData = (config.getChannelSpacing()) * (config.getChannel(i) - lowIndex);
						tempData = (tempData + 9150 + 54) | (config.getFrequencyScale() << 16);
						writeRegister(3075, tempData);
					}

				} else {
					tempCount = config.getStartFrequency();
					tempData = (config.getChannelSpacing()) * (config.getChannel(i));
					tempData = (tempCount + tempData) | (config.getFrequencyScale() << 16);

					writeRegister(3075, tempData);
				}
				writeRegister(3076, antennax);

				if (isRandom && i < config.getChannelCount()) {
					index = 1;
				} else {
					index = 0;
				}
				index = writeRegister(3074, index);
			}
		} else {
			for (i = 0; i < adc; i++) {
				writeRegister(3073, i);

				int tempData;
				int tempCount;

				if (region == 5) {
					if (i < 10) {
						tempCount = config.getStartFrequency();
						tempData = config.getChannelSpacing() * i;
						tempData = (tempCount + tempData) | (config.getFrequencyScale() << 16);

						writeRegister(3075, tempData);
					} else {
						tempData = (config.getChannelSpacing()) * (i - 10);
						tempData = (tempData + 3661) | (config.getFrequencyScale() << 16);
						writeRegister(3075, tempData);
					}
				} else if (region == 13 || region == 14) {
					if (i < 3) {
						switch (i) {
							case 0:
								writeRegister(3075, config.getStartFrequency() | (config.getFrequencyScale() << 16));
								break;
							case 1:
								writeRegister(3075, (config.getFrequencyScale() << 16) | 0x23dc);
								break;
							case 2:
								writeRegister(3075, (config.getFrequencyScale() << 16) | 0x23e8);
								break;
						}
					} else {
						tempData = config.getChannelSpacing() * (i - 3);
						tempData = (tempData + 9150 + 54) | (config.getFrequencyScale() << 16);

						writeRegister(3075, tempData);
					}
				} else {
					tempCount = config.getStartFrequency();
					tempData = config.getChannelSpacing() * i;
					tempData = (tempCount + tempData) | (config.getFrequencyScale() << 16);

					writeRegister(3075, tempData);
				}
				writeRegister(3076, antennax);

				index = (i == config.getFixedChannel()) ? 1 : 0;
				index = writeRegister(3074, index);
			}
		}

		if (index > 0) {
			return 0;
		} else {
			Logger.log(0, true, TAG, "Region data write error = " + index);
			return -1;
		}
	}

	private int setLinkProfile() {
		Logger.log(3, false, TAG, "indy_set_link_profile");

		writeRegisterInt((short) 159, 17895696);
		int linkData = config.getLinkProfile() << 8;
		return writeRegisterInt((short) 140, linkData | 1);
	}
	
	private int setPowerLimitation() {
		Logger.log(3, false, TAG, "indy_set_power_limitation");
		return writeRegisterInt((short) 166, config.getPowerLimit());
	}

	private int setBaudRate() {
		Logger.log(3, false, TAG, "indy_set_baud_rate");
		return writeRegisterInt((short) 164, config.getBaudRate());
	}

	protected int pressTrigger() {
		Logger.log(3, false, TAG, "indyPress");
		if (!isSledAvailable()) return -1;

		postMessage(1, 41, 0, null);
		return 0;
	}

	protected int releaseTrigger() {
		Logger.log(3, false, TAG, "indyRelease");
		if (!isSledAvailable()) return -1;

		postMessage(1, 42, 0, null);
		return 0;
	}

	protected int pressNewTrigger() {
		Logger.log(3, false, TAG, "newTriggerPress");
		if (!isSledAvailable()) return -1;

		postMessage(4, 86, 0, null);
		return 0;
	}

	protected int releaseNewTrigger() {
		Logger.log(3, false, TAG, "newTriggerRelease");
		if (!isSledAvailable()) return -1;

		postMessage(4, 87, 0, null);
		return 0;
	}


	protected void notifyBatteryChanged(int value) {
		Logger.log(3, false, TAG, "batteryChanged value = " + value);
		postMessage(1, 43, value, null);
	}

	protected void notifyModeChanged(int value) {
		Logger.log(3, false, TAG, "modeChanged value = " + value);
		switch (value) {
		case 0:
		case 1:
			postMessage(1, 45, value, null);
			break;
		}
	}

	protected void notifyHotswapChanged(int value) {
		Logger.log(3, false, TAG, "hotswapChanged value = " + value);
		switch (value) {
		case 0:
		case 1:
			carrierInfoEnabled = (value == 0);
			postMessage(1, 69, value, null);
			break;
		}
	}

	protected void notifySledInventoryStateChanged(int reason) {
		int i = getState();
		if ((i != 2) && (i != 0)) {
			return;
		}
		updateState(0, getState());
		if (reason == 20) {
			reason = -37;
		}
		Logger.log(0, true, TAG, "sledInventoryStateChanged reason = " + reason);
		postMessage(1, 46, reason, null);
	}

	protected int startInventoryWithThreshold(boolean rssiFilter, boolean fastMode, int rssiThreshold) {
		Logger.log(3, false, TAG, "indyInventory 3");
		if (!isSledAvailable()) return -1;
		updateState(0, getState());
		sendCommand2(new byte[]{0x0A});
		((SerialReadThread) readThread).prepareInventory();
		updateState(2, 0);
		readerState.reset();
		readerState.setStatus(18);
		this.rssiFilter = rssiFilter;
		this.fastMode = fastMode;

		locateMode = false;
		locateReportTag = false;
		phaseEnabled = false;
		frequencyEnabled = false;

		if (rssiFilter) {
			writeRegister(1792, 65535);
		} else {
			writeRegister(1792, 0x00000001);
		}

		int k = ByteUtil.parseInt(ByteUtil.lowWord(ByteUtil.toHexString(~(-1 * rssiThreshold * 10) + 1)), 16);
		Logger.log(3, true, TAG, "threshold = " + k);

		int m = writeRegister(2311, 18);
		Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_FILTERING = " + m);

		m = writeRegister(2312, k);
		Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_THRESHOLD = " + m);

		responseBuffer.clear();

		writeRegister(61440, 15);

		return 0;
	}

	protected int startInventoryWithFlags2(boolean rssiFilter, boolean fastMode, boolean reportData, boolean detailData, boolean extraData, boolean responseDelay) {
		Logger.log(3, false, TAG, "indyInventory 2");
		if (!isSledAvailable()) return -1;
		updateState(0, getState());
		sendCommand2(new byte[]{0x0A});
		((SerialReadThread) readThread).prepareInventory();
		updateState(2, 0);
		readerState.reset();
		readerState.setStatus(18);
		this.rssiFilter = rssiFilter;
		this.fastMode = fastMode;

		locateMode = reportData;
		locateReportTag = detailData;
		phaseEnabled = extraData;
		frequencyEnabled = responseDelay;

		if (rssiFilter) {
			writeRegister(1792, 65535);

		} else {

			writeRegister(1792, 0x00000001);
		}

		if (responseDelay) {
			writeRegister(513, 0x00000212);
		} else {
			writeRegister(513, 0x00000210);
		}

		responseBuffer.clear();

		writeRegister(61440, 15);

		return 0;
	}

	protected int startInventory() {
		Logger.log(3, false, TAG, "indyInventory");
		if (!isSledAvailable()) return -1;
		updateState(0, getState());
		sendCommand2(new byte[]{0x0A});
		((SerialReadThread) readThread).prepareInventory();
		updateState(2, 0);
		readerState.reset();
		readerState.setStatus(18);
		responseBuffer.clear();

		writeRegister(61440, 15);

		return 0;
	}

	protected int stopInventory() {

		Logger.log(3, false, TAG, "indyStop::GetState() = " + getState());
		if (!isSledAvailable()) return -1;
		int k;

		k = writeRegister(2311, 0);
		Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING = " + k);

		k = writeRegister(2312, 0);
		Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING_THRESHOLD = " + k);

		if ((getState() == 2) || (getState() == 0)) {
			readerState.reset();
			readerState.setStatus(1);
			if (rssiFilter) {
				k = abortRadioOperation();
				if (k == 0) {
					sendCommand2(new byte[]{0x0B});
				} else {
					return -17;
				}
			} else {
				updateState(0, getState());
				sendCommand2(new byte[]{0x0B});
				ByteUtil.sleep(300L);
			}
		} else if (getState() == 1) {
			readerState.reset();
			readerState.setStatus(1);

			updateState(0, 13172735);
			ByteUtil.sleep(300L);
			((SerialReadThread) readThread).resetBuffer();
		} else {
			return -11;
		}

		return 0;
	}

	protected int startCustomRead(int memoryBank, int baseAddr, int wordCnt, String accPassword) {
		Logger.log(3, false, TAG, "indyInventoryCustomRead");
		if (!isSledAvailable()) return -1;
		this.ackCount = memoryBank;
		this.cmdParam1 = baseAddr;
		this.errorCode = wordCnt;
		this.lastMessage = accPassword;

		locateMode = false;
		locateReportTag = false;
		phaseEnabled = false;
		frequencyEnabled = false;

		updateState(0, 13172735);
		updateState(1, 0);
		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(47);
		((SerialReadThread) readThread).resetBuffer();
		responseBuffer.clear();

		int selectData = ByteUtil.hexToInt(accPassword);

		writeRegister(2562, memoryBank);
		writeRegister(2563, baseAddr);
		writeRegister(2564, wordCnt);

		writeRegister(2566, selectData);

		writeRegister(61440, 1);

		return 0;
	}

	protected int startCustomReadFast(int memoryBank, int baseAddr, int wordCnt, String accPassword) {
		Logger.log(3, false, TAG, "indyInventoryCustomRead");

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(47);
		responseBuffer.clear();

		int selectData = ByteUtil.hexToInt(accPassword);

		writeRegister(2562, memoryBank);
		writeRegister(2563, baseAddr);
		writeRegister(2564, wordCnt);

		writeRegister(2566, selectData);

		writeRegister(61440, 1);

		return 0;
	}

	protected int startRead(int memoryBank, int baseAddr, int wordCnt, String accPassword) {
		Logger.log(3, false, TAG, "indyRead");
		if (!isSledAvailable()) return -1;

		updateState(0, getState());
		updateState(4, 0);

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(13);

		int selectData = ByteUtil.hexToInt(accPassword);
		writeRegister(2562, memoryBank);
		writeRegister(2563, baseAddr);
		writeRegister(2564, wordCnt);
		writeRegister(2566, selectData);

		writeRegister(61440, 16);

		return 0;
	}

	protected int startWrite(int memoryBank, int baseAddr, String data, String accPassword,
			int status) {

		Logger.log(3, false, TAG, "indyWrite");
		if (!isSledAvailable()) return -1;

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(status);

		int dataLen = data.length();

		if ((dataLen % 4) != 0) {
			return -1;
		}

		int wordCnt = (dataLen / 4);

		char[] writeChars = data.toCharArray();
		int[] writeData = new int[100];
		ByteUtil.hexCharsToInts(writeData, writeChars);

		int selectData = ByteUtil.hexToInt(accPassword);

		updateState(0, getState());
		updateState(8, 0);

		writeRegister(2562, memoryBank);
		writeRegister(2563, baseAddr);
		writeRegister(2566, selectData);
		writeRegister(2564, wordCnt);

		int partialWriteCount = 0;
		if (wordCnt >= 17) { // partial write
			partialWriteCount = wordCnt - 0x10;
		}

		int index = 0;
		writeRegister(2568, 0);
		for (index = 0; index < 16; index++) {
			int Add = 0x0;
			int regWriteValue = 0x0;
			int localOffset = index;
			Add = 2569 + index;
			regWriteValue = writeData[index] | (localOffset << 16);

			writeRegister((short) Add, regWriteValue);
		}
		if (partialWriteCount > 0) {
			writeRegister(2568, 1);

			for (index = 0; index < partialWriteCount; index++) {

				int Add = index + 16;
				int regWriteValue = writeData[Add] | (Add << 16);
				Logger.log(3, true, TAG, "regValue = " + regWriteValue);

				writeRegister((short) (2569 + index), regWriteValue);
			}
		}

		writeRegister(61440, 17);

		return 0;
	}

	protected int startLock(String lockMask, String lockAction, String accessPassword) {
		Logger.log(3, false, TAG, "indyLock");
		if (!isSledAvailable()) return -1;

		updateState(0, getState());
		updateState(16, 0);

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(12);

		char[] actionChars = lockAction.toCharArray();
		char[] maskChars = lockMask.toCharArray();

		int[] actionWords = new int[16];
		ByteUtil.hexCharsToInts(actionWords, actionChars);

		int[] maskWords = new int[16];
		ByteUtil.hexCharsToInts(maskWords, maskChars);

		int selectData = ByteUtil.hexToInt(accessPassword);
		int lockValue = actionWords[0] | (maskWords[0] << 10);

		writeRegister(2566, selectData);

		writeRegister(2565, lockValue);

		writeRegister(61440, 18);

		return 0;
	}

	protected int startKill(String killPassword, String accessPassword) {
		Logger.log(3, false, TAG, "indyKill");
		if (!isSledAvailable()) return -1;

		updateState(0, getState());
		updateState(32, 0);

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(10);

		int tempData = ByteUtil.passwordToInt(killPassword);
		int selectData = ByteUtil.hexToInt(accessPassword);

		writeRegister(2567, tempData);
		writeRegister(2566, selectData);

		writeRegister(61440, 19);

		return 0;
	}

	protected int startBlockWrite(int memoryBank, int baseAddr, String data, String accPassword) {
		Logger.log(3, false, TAG, "indyBlockWrite");
		if (!isSledAvailable()) return -1;

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(2);

		int dataLen = data.length();

		if ((dataLen % 4) != 0) {
			return -1;
		}

		int wordCnt = (dataLen / 4);

		char[] writeChars = data.toCharArray();
		int[] writeData = new int[100];
		ByteUtil.hexCharsToInts(writeData, writeChars);

		int selectData = ByteUtil.hexToInt(accPassword);

		updateState(0, getState());
		updateState(64, 0);

		writeRegister(2562, memoryBank);
		writeRegister(2563, baseAddr);
		writeRegister(2566, selectData);
		writeRegister(2564, wordCnt);

		for (int i = 0; i < wordCnt; i++) {
			int regWriteValue = (writeData[i * 2] << 16) | writeData[i * 2 + 1];

			writeRegister((short) (2569 + i), regWriteValue);
		}

		writeRegister(61440, 31);

		return 0;
	}

	protected int startBlockErase(int memoryBank, int baseAddr, int wordCnt, String accPassword) {
		Logger.log(3, false, TAG, "indyBlockErase");
		if (!isSledAvailable()) return -1;

		updateState(0, getState());
		updateState(128, 0);

		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(9);
		int selectData = ByteUtil.hexToInt(accPassword);

		writeRegister(2562, memoryBank);
		writeRegister(2563, baseAddr);
		writeRegister(2564, wordCnt);
		writeRegister(2566, selectData);

		writeRegister(61440, 30);

		return 0;
	}

	protected int startBlockPermaLock(int read_Lock, int mask, int block_attr_ptr, int match_unique_id_size, String accPassword) {
		Logger.log(3, false, TAG, "indyBlockPermaLock");
		if (!isSledAvailable()) return -1;

		updateState(0, getState());
		updateState(256, 0);
		responseBuffer.clear();
		readerState.reset();
		readerState.setStatus(7);

		char[] accDatac = "0000".toCharArray();
		char[] killDatac = "0000".toCharArray();

		int[] accDatai = new int[16];
		ByteUtil.hexCharsToInts(accDatai, accDatac);

		int[] killDatai = new int[16];
		ByteUtil.hexCharsToInts(killDatai, killDatac);

		int selectData = ByteUtil.hexToInt(accPassword);

		int tempData = (accDatai[0] | killDatai[0]);

		writeRegister(2586, 0x31);
		writeRegister(2562, read_Lock);
		writeRegister(2563, mask);
		writeRegister(2564, block_attr_ptr);
		writeRegister(2569, match_unique_id_size);
		writeRegister(2566, selectData);

		writeRegister(61440, 46);

		return 0;
	}

	protected boolean updateDynProfileInternal() {
		Logger.log(3, false, TAG, "indyUpdateDYNProfile1Internal");
		boolean flag1 = false;
		boolean flag2 = false;
		boolean flag3 = false;

		DynMacUpdater profileUpdater = new DynMacUpdater(this);

		flag1 = profileUpdater.begin();
		if (flag1 == true) {
			postMessage(0, 53, 0, null);
			flag2 = profileUpdater.writeProfile();
		} else {
			postMessage(0, 53, -1, null);
		}

		flag3 = profileUpdater.finish();

		if (flag1 && flag2 && flag3) {
			postMessage(0, 55, 0, null);
		} else {
			postMessage(0, 55, -1, null);
		}

		return true;
	}

	protected int startDynProfileUpdateFromFile(String filePath) {
		Logger.log(3, false, TAG, "indyUpdateDYNProfile");
		if (!isSledAvailable()) return -1;

		File linkProfile = new File(filePath);
		if (!linkProfile.exists())
			return -13;

		Thread thread = new Thread() {
			@Override
			public void run() {
				DynMacUpdater profileUpdater = new DynMacUpdater(SerProtocol.this);
				boolean result = profileUpdater.begin();
				boolean writeSuccess = false;

				setPendingFlag(true);

				if (result == true) {
					postMessage(0, 53, 0, null);
					result = profileUpdater.writeProfileFromFile(filePath);
				} else {
					postMessage(0, 53, -1, null);
				}

				writeSuccess = profileUpdater.finish();

				setPendingFlag(false);

				if (result && writeSuccess) {
					sendMessageDelayed(0, 55, 0, null, 1000L);
				} else {
					sendMessageDelayed(0, 55, -1, null, 1000L);
				}
			}
		};
		thread.setName("indyUpdateDYNProfile");
		thread.start();

		return 0;
	}

	protected int startDynProfileUpdate() {
		Logger.log(3, false, TAG, "indyUpdateDYNProfile");
		if (!isSledAvailable()) return -1;

		Thread thread = new Thread() {
			@Override
			public void run() {
				DynMacUpdater profileUpdater = new DynMacUpdater(SerProtocol.this);
				boolean result = profileUpdater.begin();
				boolean writeSuccess = false;
				setPendingFlag(true);

				if (result == true) {
					postMessage(0, 53, 0, null);
					result = profileUpdater.writeProfile();
				} else {
					postMessage(0, 53, -1, null);
				}

				writeSuccess = profileUpdater.finish();

				setPendingFlag(false);

				if (result && writeSuccess) {
					sendMessageDelayed(0, 55, 0, null, 1000L);
				} else {
					sendMessageDelayed(0, 55, -1, null, 1000L);
				}
			}
		};
		thread.setName("indyUpdateDYNProfile");
		thread.start();

		return 0;
	}

    private boolean pending = false;

    /**
     * Returns -1 if the sled is unavailable, -13 if the file does not exist, and otherwise 0 at
     * once. The update itself runs on a worker thread, and its outcome arrives only as posted
     * messages.
     */
    protected int startSledUpdatePathWithDyn(final String path,
                                             final boolean verify,
                                             final boolean fw_download) {
        Logger.log(3, false, TAG, "sledUpdateFWWithDYN 1");
        if (!isSledAvailable()) {
            return -1;
        }

        File file = new File(path);
        if (!file.exists()) {
            return -13;
        }

        int resultCode = 0;
        String version = null;
        // The version is read on the calling thread before the worker starts. A protocol version
        // other than 1 or 2 leaves it null, and ReaderState receives null.
        final int protocolVersion = getProtocolVersion();
        switch (protocolVersion) {
            case 1:
                version = processSdCmdString((byte) 0x00);
                break;
            case 2:
                version = processSDCmdString((byte) 0x00);
                break;
        }

        // The anonymous Thread can only capture effectively final locals, hence this copy.
        final String versionCopy = version;

        Thread thread = new Thread() {
            @Override
            public void run() {
                ReaderState readerState = new ReaderState(SerProtocol.this, versionCopy, verify, fw_download);
                // Pending is set before updateDynProfileInternal and start. The variants without
                // Dyn instead wait 900 ms and set it only after start returns.
                setPendingFlag(true);

                updateDynProfileInternal();
                boolean startResult = readerState.start(path);

                boolean downloadResult;

                if (startResult) {
                    if (fw_download) {
                        postMessage(1, 66, 0, null);
                    } else {
                        postMessage(1, 48, 0, null);
                    }
                    downloadResult = readerState.download(path);
                } else {
                    if (fw_download) {
                        postMessage(1, 66, -1, null);
                    } else {
                        postMessage(1, 48, -1, null);
                    }
                    downloadResult = false;
                }

                // Close runs whether or not start and download succeeded, and pending is cleared
                // only after close returns.
                boolean close = readerState.close();
                setPendingFlag(false);
                // All three steps must succeed. Success is reported 2000 ms later through
                // sendMessageDelayed, failure at once. fw_download picks 66 or 48 for the start
                // report and 68 or 50 for the end.
                if (startResult && downloadResult && close) {
                    if (fw_download) {
                        sendMessageDelayed(1, 68, 0, null, 2000L);
                    } else {
                        sendMessageDelayed(1, 50, 0, null, 2000L);
                    }
                } else {
                    if (fw_download) {
                        postMessage(1, 68, -1, null);
                    } else {
                        postMessage(1, 50, -1, null);
                    }

                }
            }
        };
        thread.setName("sledUpdateFWWithDYN 1");
        thread.start();
        return resultCode;
    }

    /**
     * Same flow as startSledUpdatePathWithDyn, but the source is a content uri, checked by opening
     * it.
     */
    protected int startSledUpdateUriWithDyn(final Uri uri,
                                            final boolean verify,
                                            final boolean fw_download) {
        Logger.log(3, false, TAG, "sledUpdateFWWithDYN 2");
        if (!isSledAvailable()) {
            return -1;
        }

        int resultCode = 0;
        String version = null;
        InputStream is = null;
        // The stream only proves the uri can be opened; it is not handed to the worker. The worker
        // passes context and uri to ReaderState instead.
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // A FileNotFoundException leaves is null, so an unopenable uri returns -13 like a missing
        // file.
        if (is == null) {
            return -13;
        }

        final int protocolVersion = getProtocolVersion();
        switch (protocolVersion) {
            case 1:
                version = processSdCmdString((byte) 0x00);
                break;
            case 2:
                version = processSDCmdString((byte) 0x00);
                break;
        }

        final String versionCopy = version;

        Thread thread = new Thread() {
            @Override
            public void run() {
                ReaderState readerState = new ReaderState(SerProtocol.this, versionCopy, verify, fw_download);
                setPendingFlag(true);

                updateDynProfileInternal();
                boolean startResult = readerState.start(context, uri);

                boolean downloadResult;

                if (startResult) {
                    if (fw_download) {
                        postMessage(1, 66, 0, null);
                    } else {
                        postMessage(1, 48, 0, null);
                    }
                    downloadResult = readerState.download(context, uri);
                } else {
                    if (fw_download) {
                        postMessage(1, 66, -1, null);
                    } else {
                        postMessage(1, 48, -1, null);
                    }

                    downloadResult = false;

                }

                boolean close = readerState.close();
                setPendingFlag(false);

                if (startResult && downloadResult && close) {
                    if (fw_download) {
                        sendMessageDelayed(1, 68, 0, null, 2000L);
                    } else {
                        sendMessageDelayed(1, 50, 0, null, 2000L);
                    }

                } else {
                    if (fw_download) {
                        postMessage(1, 68, -1, null);
                    } else {
                        postMessage(1, 50, -1, null);
                    }
                }
            }
        };
        thread.setName("sledUpdateFWWithDYN 2");
        thread.start();

        return resultCode;
    }


    /**
     * Like startSledUpdatePathWithDyn, except that it skips updateDynProfileInternal and waits 900
     * ms before starting.
     */
    protected int startSledUpdatePath(final String path, final boolean verify,
                                      final boolean fw_download) {
        Logger.log(3, false, TAG, "sledUpdateFW 1");
        if (!isSledAvailable()) {
            return -1;
        }

        File file = new File(path);
        if (!file.exists()) {
            return -13;
        }

        int resultCode = 0;
        String version = null;
        final int protocolVersion = getProtocolVersion();
        switch (protocolVersion) {
            case 1:
                version = processSdCmdString((byte) 0x00);
                break;
            case 2:
                version = processSDCmdString((byte) 0x00);
                break;
        }

        final String versionCopy = version;


        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                ReaderState readerState = new ReaderState(SerProtocol.this, versionCopy, verify, fw_download);
                boolean startResult = readerState.start(path);
                // Pending is set only after the 900 ms pause and start, so the flag is still clear
                // during them.
                setPendingFlag(true);
                boolean downloadResult;

                if (startResult) {
                    if (fw_download) {
                        postMessage(1, 66, 0, null);
                    } else {
                        postMessage(1, 48, 0, null);
                    }
                    downloadResult = readerState.download(path);
                } else {
                    if (fw_download) {
                        postMessage(1, 66, -1, null);
                    } else {
                        postMessage(1, 48, -1, null);
                    }

                    downloadResult = false;
                }

                boolean close = readerState.close();
                setPendingFlag(false);

                if (startResult && downloadResult && close) {
                    if (fw_download) {
                        sendMessageDelayed(1, 68, 0, null, 2000L);
                    } else {
                        sendMessageDelayed(1, 50, 0, null, 2000L);
                    }
                } else {
                    if (fw_download) {
                        postMessage(1, 68, -1, null);
                    } else {
                        postMessage(1, 50, -1, null);
                    }
                }
            }
        };
        thread.setName("sledUpdateFW 1");
        thread.start();

        return resultCode;
    }

    /**
     * Uri form of startSledUpdatePath, with the same open check as startSledUpdateUriWithDyn.
     */
    protected int startSledUpdateUri(final Uri uri, final boolean verify,
                                     final boolean fw_download) {
        Logger.log(3, false, TAG, "sledUpdateFW 2");
        if (!isSledAvailable()) {
            return -1;
        }

        int resultCode = 0;
        String version = null;

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (is == null) {
            return -13;
        }
        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int protocolVersion = getProtocolVersion();
        switch (protocolVersion) {
            case 1:
                version = processSdCmdString((byte) 0x00);
                break;
            case 2:
                version = processSDCmdString((byte) 0x00);
                break;
        }

        final String versionCopy = version;

        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                ReaderState readerState = new ReaderState(SerProtocol.this, versionCopy, verify, fw_download);
                boolean startResult = readerState.start(context, uri);
                setPendingFlag(true);
                boolean downloadResult;

                if (startResult) {
                    if (fw_download) {
                        postMessage(1, 66, 0, null);
                    } else {
                        postMessage(1, 48, 0, null);
                    }
                    downloadResult = readerState.download(context, uri);
                } else {
                    if (fw_download) {
                        postMessage(1, 66, -1, null);
                    } else {
                        postMessage(1, 48, -1, null);
                    }
                    downloadResult = false;
                }

                boolean close = readerState.close();
                setPendingFlag(false);

                if (startResult && downloadResult && close) {
                    if (fw_download) {
                        sendMessageDelayed(1, 68, 0, null, 2000L);
                    } else {
                        sendMessageDelayed(1, 50, 0, null, 2000L);
                    }

                } else {
                    if (fw_download) {
                        postMessage(1, 68, -1, null);
                    } else {
                        postMessage(1, 50, -1, null);
                    }

                }
            }
        };
        thread.setName("sledUpdateFW 2");
        thread.start();

        return resultCode;
    }

    /**
     * Returns -1 or -13 like the sled updates. Progress goes out as message 23 and the result as
     * message 25, both with first argument 0.
     */
    protected int startIndyUpgradePath(final String path) {
        Logger.log(3, false, TAG, "indyUpgradeFW 1");
        if (!isSledAvailable()) {
            return -1;
        }

        File file = new File(path);
        if (!file.exists()) {
            return -13;
        }

        int resultCode = 0;

        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                IndyUpdater indyUpdateFWWithDYN = new IndyUpdater(SerProtocol.this);
                boolean ret = indyUpdateFWWithDYN.prepare();
                setPendingFlag(true);
                boolean bRet1;
                if (ret) {
                    postMessage(0, 23, 0, null);
                    bRet1 = indyUpdateFWWithDYN.download(path);
                } else {
                    postMessage(0, 23, -1, null);
                    bRet1 = false;
                }

                boolean bRet2 = indyUpdateFWWithDYN.finish();
                // The setting read with key 36 happens after finish and before pending is cleared.
                getRegSetting2(36);
                setPendingFlag(false);
                if (ret && bRet1 && bRet2) {
                    // Unlike the sled updates, the final message is delayed 4000 ms on both
                    // success and failure.
                    sendMessageDelayed(0, 25, 0, null, 4000L);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000L);
                }
            }
        };
        thread.setName("indyUpdateFW 1");
        thread.start();

        return resultCode;
    }

    /**
     * Uri form of startIndyUpgradePath; the opened stream only checks the uri.
     */
    protected int startIndyUpgradeUri(final Uri uri) {
        Logger.log(3, false, TAG, "indyUpgradeFW 2");
        if (!isSledAvailable()) {
            return -1;
        }

        int resultCode = 0;

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (is == null) {
            return -13;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                IndyUpdater indyUpdateFWWithDYN = new IndyUpdater(SerProtocol.this);
                boolean ret = indyUpdateFWWithDYN.prepare();
                setPendingFlag(true);
                boolean bRet1;
                if (ret) {
                    postMessage(0, 23, 0, null);
                    bRet1 = indyUpdateFWWithDYN.download(context, uri);
                } else {
                    postMessage(0, 23, -1, null);
                    bRet1 = false;
                }

                boolean bRet2 = indyUpdateFWWithDYN.finish();
                getRegSetting2(36);
                setPendingFlag(false);
                if (ret && bRet1 && bRet2) {
                    sendMessageDelayed(0, 25, 0, null, 4000L);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000L);
                }
            }
        };
        thread.setName("indyUpdateFW 2");
        thread.start();

        return resultCode;
    }

    /**
     * Same flow as startIndyUpgradePath but with the E710 steps. The closing read uses
     * getRegSetting instead of getRegSetting2.
     */
    protected int startIndyUpdateE710Path(final String path) {
        Logger.log(3, false, TAG, "indyUpdateFWE710 1");
        if (!isSledAvailable()) {
            return -1;
        }

        File file = new File(path);
        if (!file.exists()) {
            return -13;
        }

        int resultCode = 0;

        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                IndyUpdater indyUpdateFWWithDYN = new IndyUpdater(SerProtocol.this);
                boolean ret = indyUpdateFWWithDYN.prepareE710(path);
                setPendingFlag(true);
                boolean bRet1;
                if (ret) {
                    postMessage(0, 23, 0, null);
                    bRet1 = indyUpdateFWWithDYN.downloadE710(path);
                } else {
                    postMessage(0, 23, -1, null);
                    bRet1 = false;
                }

                boolean bRet2 = indyUpdateFWWithDYN.finishE710();
                getRegSetting(36);
                setPendingFlag(false);
                if (ret && bRet1 && bRet2) {
                    sendMessageDelayed(0, 25, 0, null, 4000L);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000L);
                }
            }
        };
        thread.setName("indyUpdateFWE710 1");
        thread.start();

        return resultCode;
    }

    /**
     * Uri form of startIndyUpdateE710Path, with the same open check as startIndyUpgradeUri.
     */
    protected int startIndyUpdateE710Uri(final Uri uri) {
        Logger.log(3, false, TAG, "indyUpdateFWE710 2");
        if (!isSledAvailable()) {
            return -1;
        }

        int resultCode = 0;

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (is == null) {
            return -13;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                IndyUpdater indyUpdateFWWithDYN = new IndyUpdater(SerProtocol.this);
                boolean ret = indyUpdateFWWithDYN.prepareE710(context, uri);
                setPendingFlag(true);
                boolean bRet1;
                if (ret) {
                    postMessage(0, 23, 0, null);
                    bRet1 = indyUpdateFWWithDYN.downloadE710(context, uri);
                } else {
                    postMessage(0, 23, -1, null);
                    bRet1 = false;
                }

                boolean bRet2 = indyUpdateFWWithDYN.finishE710();
                getRegSetting(36);
                setPendingFlag(false);
                if (ret && bRet1 && bRet2) {
                    sendMessageDelayed(0, 25, 0, null, 4000L);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000L);
                }
            }
        };
        thread.setName("indyUpdateFWE710 2");
        thread.start();

        return resultCode;
    }

    /**
     * Returns null when the sled is unavailable and an empty string for a key not listed. Values
     * are formatted from settings; no request is sent here.
     */
    protected String getSetting2(int key) {
        Logger.log(3, false, TAG, "indyGetSetting");
        if (!isSledAvailable()) {
            return null;
        }

        String value = "";
        switch (key) {
            case 5:
                value = String.format("%d", config.getInventorySpeed());
                break;
            case 17:
                value = String.format("%d", config.getInventoryRfType());
                break;
            case 21:
                value = "5.80.27.14";
                break;
            case 25:
                value = String.format("%d", config.getBatteryThreshold());
                break;
            case 61:
                value = String.format("%d", config.isBeepEnabled());
                break;
            case 62:
                value = String.format("%d", config.getLedMode());
                break;
            case 63:
                value = String.format("%d", config.getLowRssiRatio());
                break;
            case 38:
                value = String.format("%d", config.getFrequencyRegion());
                break;
            case 39:
                value = String.format("%d", config.getLowPowerReadModeExtension());
                break;
            case 45:
                // the value is shown as its four bytes, most significant first
                byte[] bytes = new byte[4];
                for (int i = 0; i < 4; i++) {
                    bytes[i] = (byte) ((config.getSelectionMask() >> (24 - (i * 8))) & 0xFF);
                }
                // A zero or negative value is reported as "0" instead of its bytes. For 0x01020304
                // the bytes are 1, 2, 3, 4.
                value = String.format("%s", config.getSelectionMask() > 0 ? ByteUtil.bytesToString(bytes) : "0");
                break;
            case 50:
                value = String.format("%d", config.getRfTxPowerA());
                break;
            case 51:
                value = String.format("%d", config.getRfTxPowerW());
                break;
            case 52:
                value = String.format("%d", config.getRfTxPower());
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Returns -1 when the sled is unavailable, the key is not listed, the read returns 0 or less,
     * or no response is held afterwards. Otherwise it returns the response converted by
     * ByteUtil.toInt.
     */
    protected int getOemSetting2(int key) {
        Logger.log(3, false, TAG, "indyGetOemSetting");
        if (!isSledAvailable()) {
            return -1;
        }

        updateState(0, getState());
        updateState(2048, 0);
        request.reset();
        request.setKey(key);

        int resultCode = 0;
        switch (key) {
            case 11:
                resultCode = readOemData((short) 172);
                break;
            case 24:
                resultCode = readOemData((short) 140);
                break;
            case 35:
                resultCode = readOemData((short) 164);
                break;
            case 44:
                resultCode = readOemData((short) 166);
                break;
            case 68:
                resultCode = readOemData((short) 963);
                break;
            case 77:
                resultCode = readOemData((short) 55);
                break;
            default:
                // Both early exits put the state back with updateState(0, getState()) before
                // returning.
                updateState(0, getState());
                return -1;
        }

        if (resultCode <= 0) {
            updateState(0, getState());
            return -1;
        }

        startIndyResponseThread(0L);
        Logger.log(3, false, TAG, "end indyGetOemSetting");

        if (getStatus() == null)
            return -1;

        return ByteUtil.toInt(getStatus());
    }

    /**
     * Only key 30 reads selection criteria; any other key, or an unavailable sled, returns null.
     */
    protected SelectionCriterias getRegSelSetting2(int key) {
        Logger.log(3, false, TAG, "indyGetRegSelSetting");
        SelectionCriterias retSelCriterias = null;
        if (!isSledAvailable()) {
            return retSelCriterias;
        }

        request.reset();
        request.setKey(key);

        switch (key) {
            case 30:
                retSelCriterias = readSelectionCriterias();
                break;
            default:
                break;
        }
        Logger.log(3, false, TAG, "end indyGetRegSelSetting");
        return retSelCriterias;
    }


    /**
     * Fills the channel order with a random permutation and returns one frequency string per
     * channel, placed at its shuffled position.
     */
    protected String[] getRegionChannels(int region) {
        Logger.log(0, true, TAG, "region Idx = " + region);
        applyBandSettings(region);
        config.prepareChannelTable();
        // shuffle the channel order without repeating an index
        for (int idx = 0; idx < config.getChannelCount(); idx++) {
            int value;
            boolean random;

            // A draw is repeated while it equals an index already placed before idx, so every slot
            // gets a distinct value. The loop ends only if randomUniform can still return one of
            // the unused indices.
            do {
                int diff = (int) randomUniform(config.getChannelCount());
                random = true;
                for (int i = 0; i < idx; i++) {
                    if (config.getChannel(i) == diff) {
                        random = false;
                        break;
                    }
                }

                value = diff;

            } while (!random);

            config.setChannel(idx, value);
        }

        // the divider goes in the upper 16 bits, the channel value in the lower 16 bits
        int frequency = 0;
        String[] data = new String[config.getChannelCount()];
        for (int idx = 0; idx < config.getChannelCount(); idx++) {
            switch (region) {
                case 13:
                case 14:

                    // For regions 13 and 14, slot 0 uses the first channel and slots 1 and 2 use
                    // the fixed values 9180 and 9192. From slot 3 the step counts from 9204, so
                    // with a step of 12, slot 5 is 9204 + 24 = 9228.
                    if (idx < 3) {
                        switch (idx) {
                            case 0:
                                frequency = (config.getFrequencyDivider() << 16) | config.getStartFrequency();
                                break;

                            case 1:
                                frequency = (config.getFrequencyDivider() << 16) | 9180;
                                break;
                            case 2:
                                frequency = (config.getFrequencyDivider() << 16) | 9192;
                                break;

                        }

                    } else {
                        frequency = (config.getFrequencyDivider() << 16) | (9204 + config.getChannelSpacing() * (idx - 3));
                    }

                    break;
                case 5:
                    if (idx < 10) {
                        frequency = (config.getFrequencyDivider() << 16) | (config.getStartFrequency() + config.getChannelSpacing() * idx);
                    } else {
                        // Region 5 has two runs. Slots 0 to 9 step from the first channel, and
                        // slot 10 onward restarts at 3661, so slot 12 is 3661 + 2 * step.
                        frequency = (config.getFrequencyDivider() << 16) | (3661 + config.getChannelSpacing() * (idx - 10));
                    }
                    break;
                default:
                    // The channel sum must fit in 16 bits. A larger value would overlap the
                    // divider bits and change both parts decoded below.
                    frequency = (config.getFrequencyDivider() << 16) | (config.getStartFrequency() + config.getChannelSpacing() * idx);
                    break;
            }
            // The channel value is the lower 16 bits, multiplied by 6 and divided by the divider
            // in the upper bits. With a divider of 60 and channel 9180 this gives 9180 * 6 / 60 =
            // 918.0.
            double freq = (double) (frequency & 0xFFFF) * 6.0 / (double) (frequency >> 16);
            // Removing the dot turns Double.toString's "918.0" into "9180", but 918.25 would
            // become "91825". The digit count therefore follows the quotient's decimals.
            String strFreq = Double.toString(freq).replaceAll("\\.", "");
            // Each string is stored at its shuffled slot, so the returned array is in the random
            // order chosen above, not in index order.
            data[config.getChannel(idx)] = strFreq;
        }
        return data;

    }

    /**
     * Applies the band from OEM key 11, then keeps the name of each channel whose on flag is set.
     * Names and flags are both read per index up to config.getChannelCount(). Returns null when
     * the band cannot be applied.
     */
    protected String[] getChannelNames() {
        ArrayList<String> retChannels = new ArrayList<>();

        if (applyBandSettings(getOemSetting2(11)) == -1) {
            return null;
        }

        String[] pAry = getRegChannelNames(66);
        int[] iAry = getRegIsOnChannel(67);

        for (int idx = 0; idx < config.getChannelCount(); idx++) {
            // Only a flag of exactly 1 counts as on.
            if (iAry[idx] == 1) {
                retChannels.add(pAry[idx]);
            }
        }
        return retChannels.toArray(new String[retChannels.size()]);

    }

    protected String[] getRegChannelNames(int key) {
        Logger.log(3, false, TAG, "indyGetRegChannelSetting");
        String[] pAry = null;
        if (!isSledAvailable()) {
            return pAry;
        }
        updateState(0, getState());
        request.reset();
        request.setKey(key);

        pAry = readChannelNames();
        Logger.log(3, false, TAG, "end indyGetRegEnableChannelSetting");
        return pAry;
    }

    protected int[] getRegIsOnChannel(int key) {
        Logger.log(3, false, TAG, "indyGetRegIsONChannel");
        int[] iAry = null;
        if (!isSledAvailable()) {
            return iAry;
        }

        updateState(0, getState());
        request.reset();
        request.setKey(key);

        iAry = readIsOnChannels();
        Logger.log(3, false, TAG, "end indyGetRegIsONChannel");
        return iAry;
    }


    private String[] readChannelNames() {
        ArrayList<String> retChannels = new ArrayList<>();
        for (int idx = 0; idx < config.getChannelCount(); idx++) {
            retChannels.add(getRegSettingChannel(66, idx));
        }

        return retChannels.toArray(new String[retChannels.size()]);
    }

    private int[] readIsOnChannels() {
        int[] iAry = new int[config.getChannelCount()];
        for (int idx = 0; idx < config.getChannelCount(); idx++) {
            // Integer.parseInt throws NumberFormatException on a null or non-numeric reply, so one
            // failed channel read aborts the whole array.
            iAry[idx] = Integer.parseInt(getRegSettingOnChannel(67, idx));
        }

        return iAry;
    }


    protected String getRegSettingChannel(int key, int channel) {

        Logger.log(3, false, TAG, "indyGetRegSettingChannel");
        if (!isSledAvailable()) {
            return null;
        }
        int resultCode = 0;

        updateState(512, 0);

        switch (key) {
            case 66:
                // The channel index is written before the read, so each read follows a selection
                // for this channel.
                writeRegister(0x0C01, channel);
                resultCode = readRegister(0x0C03);
                break;
            default:
                break;
        }

        // Any key other than 66 leaves resultCode at 0 and ends here with null.
        if (resultCode <= 0) {
            updateState(0, getState());
            return null;
        }

        startIndyResponseThread(0L);
        Logger.log(3, false, TAG, "end indyGetRegSettingChannel");

        if (getStatus() == null) {
            return null;
        }

        return getStatus();
    }

    protected String getRegSettingOnChannel(int key, int channel) {
        Logger.log(3, false, TAG, "indyGetRegSettingOnChannel");
        if (!isSledAvailable()) {
            return null;
        }
        int resultCode = 0;

        updateState(512, 0);

        switch (key) {
            case 67:
                writeRegister(0x0C01, channel);
                resultCode = readRegister(0x0C02);
                break;
            default:
                break;
        }

        // Any key other than 67 leaves resultCode at 0 and ends here with null.
        if (resultCode <= 0) {
            updateState(0, getState());
            return null;
        }

        startIndyResponseThread(0L);
        Logger.log(3, false, TAG, "end indyGetRegSettingOnChannel");

        if (getStatus() == null) {
            return null;
        }

        return getStatus();
    }

    int cmdParam11;

    // Sets channel count, base frequency, step and divider for the given band (-1 selects band 1)
    private int applyBandSettings(int sledType) {
        // Band -1 writes band 1 into config permanently before reading it back. It does not only
        // change the local choice.
        if (sledType == -1) {
            config.setGlobalBand(1);
            sledType = config.getGlobalBand();
        }

        // Each case sets the count, base, step and divider used to build PLL words as base + step
        // * i. For case 0 the last of 6 channels is 9173 + 6 * 5 = 9203.
        switch (sledType) {
            case 0:
                config.setChannelCount(6);
                config.setBaseFrequency(9173);
                config.setFrequencyStep(6);
                config.setFrequencyDivider(60);
                return 0;
            case 1:
                config.setChannelCount(4);
                config.setBaseFrequency(8657);
                config.setFrequencyStep(6);
                config.setFrequencyDivider(60);
                return 0;
            case 2:
                config.setChannelCount(50);
                config.setBaseFrequency(3611);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 3:
                config.setChannelCount(12);
                config.setBaseFrequency(3681);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 4:
                config.setChannelCount(4);
                config.setBaseFrequency(3701);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 5:
                config.setChannelCount(35);
                config.setBaseFrequency(3611);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 6:
                config.setChannelCount(4);
                config.setBaseFrequency(3693);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 7:
                config.setChannelCount(16);
                config.setBaseFrequency(7365);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(48);
                return 0;
            case 8:
                config.setChannelCount(10);
                config.setBaseFrequency(3681);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 9:
                config.setChannelCount(4);
                config.setBaseFrequency(8651);
                config.setFrequencyStep(6);
                config.setFrequencyDivider(60);
                return 0;
            case 10:
                config.setChannelCount(6);
                config.setBaseFrequency(3681);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 11:
                config.setChannelCount(4);
                config.setBaseFrequency(8657);
                config.setFrequencyStep(6);
                config.setFrequencyDivider(60);
                return 0;
            case 12:
                config.setChannelCount(1);
                config.setBaseFrequency(3665);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 13:
                config.setChannelCount(6);
                config.setBaseFrequency(9168);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(60);
                return 0;
            case 14:
                config.setChannelCount(19);
                config.setBaseFrequency(9168);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(60);
                return 0;
            case 15:
                config.setChannelCount(4);
                config.setBaseFrequency(8657);
                config.setFrequencyStep(6);
                config.setFrequencyDivider(60);
                return 0;
            case 16:
                config.setChannelCount(8);
                config.setBaseFrequency(3677);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 17:
                config.setChannelCount(2);
                config.setBaseFrequency(8677);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(60);
                return 0;
            case 18:
                config.setChannelCount(11);
                config.setBaseFrequency(3689);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 19:
                config.setChannelCount(10);
                config.setBaseFrequency(3681);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 20:
                config.setChannelCount(25);
                config.setBaseFrequency(3661);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 21:
                config.setChannelCount(4);
                config.setBaseFrequency(3673);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 22:
                config.setChannelCount(10);
                config.setBaseFrequency(3681);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 23:
                config.setChannelCount(17);
                config.setBaseFrequency(9156);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(60);
                return 0;
            case 24:
                config.setChannelCount(12);
                config.setBaseFrequency(3689);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 25:
                config.setChannelCount(10);
                config.setBaseFrequency(3681);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 26:
                config.setChannelCount(22);
                config.setBaseFrequency(3665);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 27:
                config.setChannelCount(12);
                config.setBaseFrequency(3689);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 28:
                config.setChannelCount(10);
                config.setBaseFrequency(3675);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 29:
                config.setChannelCount(3);
                config.setBaseFrequency(8663);
                config.setFrequencyStep(6);
                config.setFrequencyDivider(60);
                return 0;
            case 30:
                config.setChannelCount(12);
                config.setBaseFrequency(3661);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 31:
                config.setChannelCount(4);
                config.setBaseFrequency(8657);
                config.setFrequencyStep(6);
                config.setFrequencyDivider(60);
                return 0;
            case 32:
                config.setChannelCount(17);
                config.setBaseFrequency(3653);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 33:
                config.setChannelCount(50);
                config.setBaseFrequency(3611);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 34:
                config.setChannelCount(10);
                config.setBaseFrequency(3681);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 35:
                config.setChannelCount(50);
                config.setBaseFrequency(3611);
                config.setFrequencyStep(2);
                config.setFrequencyDivider(24);
                return 0;
            case 36:
                config.setChannelCount(3);
                config.setBaseFrequency(8663);
                config.setFrequencyStep(6);
                config.setFrequencyDivider(60);
                return 0;
            case 37:
                config.setChannelCount(4);
                config.setBaseFrequency(8663);
                config.setFrequencyStep(6);
                config.setFrequencyDivider(60);
                return 0;
            // Unknown bands leave config untouched and report -1. writeChannelTable aborts on
            // that.
            default:
                return -1;
        }
    }


    private int writeChannelTable(int nFsPreset, boolean doSave) {
        final int sledType = config.getGlobalBand();
        int offset = 0;
        int status = 0;
        int freq = 0;
        int channelCount = 0;
        int divmult = 0;
        String[] channelList = null;
        if(applyBandSettings(sledType) == -1){
            return -1;
        }

        // Preset 0 is rejected. Any preset other than 2 uses the band's channel count.
        switch (nFsPreset){
            case 2:
                channelCount = 50;
                break;
            case 0:
                Logger.log(0, true, TAG, "FS_NONE error");
                return -1;
            default:
                channelCount = config.getChannelCount();
        }
        // The same two-way choice is repeated in the save thread; both must stay equal, because
        // this value goes to 0xC04 here and to slot 188 + i*3 + 2 there.
        int sel = (toCmdCategory(config.getGlobalBand()) == 1)? 336003840: 336003328;
        channelList = config.getChannelList();
        // Entries never matched keep the default 0. Channel index 0 therefore counts as selected
        // whenever any list entry finds no frequency.
        int[] arrIdx = new int[channelList.length];
        Logger.log(0, true, TAG, "channelList size = "+channelList.length);
        // The loop runs channelCount times, not for the band's own count. Preset 2 always programs
        // 50 indexes. For band 1 that reaches 8657 + 6 * 49 = 8951.
        for (int idx = 0; idx < channelCount; idx++) {
            double freqs;
            // For every index the order is: index to 0xC01, PLL word to 0xC03, selection to 0xC04,
            // then 0xC02. 0xC02 is written again with 1 when the frequency appears in the list.
            writeRegister(0xC01, idx);
            switch (sledType) {
                // For band 5, indexes 0 to 9 run from the base, 3611 to 3629. Index 10 jumps to
                // 3661, so index 34 ends at 3661 + 2 * 24 = 3709.
                case 5:
                    if (idx < 10) {
                        freq = config.getBaseFrequency() + config.getFrequencyStep() * idx;
                    } else {
                        freq = config.getFrequencyStep() * (idx - 10) + 3661;
                    }

                    divmult = freq | config.getFrequencyDivider() << 16;
                    writeRegister(0xC03, divmult);
                    break;
                // For bands 13 and 14, 0x23dc and 0x23e8 are 9180 and 9192. Channels 0 to 2
                // therefore run 9168, 9180, 9192 in steps of 12, and from index 3 they continue at
                // 9204 + step * (idx - 3).
                case 13:
                case 14:
                    switch (idx) {
                        case 0:
                            freq = config.getBaseFrequency();
                            divmult = config.getFrequencyDivider() << 16 | freq;
                            break;
                        case 1:
                            divmult = config.getFrequencyDivider() << 16 | 0x23dc;
                            break;
                        case 2:
                            divmult = config.getFrequencyDivider() << 16 | 0x23e8;
                            break;
                        default:
                            freq = config.getFrequencyStep() * (idx - 3) + 9204;
                            divmult = config.getFrequencyDivider() << 16 | freq;
                            break;
                    }
                    writeRegister(0xC03, divmult);
                    break;
                default:
                    // Addition binds tighter than |, so this is (base + step * idx) | (divider <<
                    // 16). The frequency sits in the low 16 bits and the divider above it. This
                    // only holds while the frequency stays below 65536.
                    divmult = config.getBaseFrequency() + config.getFrequencyStep() * idx | (config.getFrequencyDivider() << 16);
                    Logger.log(0, true, TAG, "plldivmult = "+divmult);
                    writeRegister(0xC03, divmult);
                    break;
            }
            writeRegister(0xC04, sel);
            status = writeRegister(0xC02, offset);

            for (int n = 0; n < channelList.length; n++){
                // PLL value to channel frequency, compared with the list entry without its decimal point
                freqs = 6d * (divmult & 0xFFFF) / (divmult >> 16);
                // Double.toString keeps one fractional digit even for whole values. With divider
                // 60 and low word 9185, freqs = 6 * 9185 / 60 = 918.5, giving "9185". A low word
                // of 9200 gives 920.0, which becomes "9200". List entries must be written in that
                // exact form to match.
                String channelStr = Double.toString(freqs).replaceAll("\\.", "");
                Logger.log(0, false, TAG, "channelList["+n+"] = "+channelList[n]+" ,channel = "+channelStr+" ,ch = "+freqs);
                if(channelList[n].equals(channelStr)){
                    arrIdx[n] = idx;
                    Logger.log(0, true, TAG, "set idx = "+idx+", channel = "+channelStr+" ,channel arr idx = "+n);
                    status = writeRegister(0xC02, 1);
                    n++;
                }
            }
        }
        config.setChannelIndexes(arrIdx);
        Logger.log(0, true, TAG, "status = "+status);
        // status holds only the most recent register write, so this check reflects the last index
        // processed. The channel indexes were already stored above either way.
        if (status <= 0) {
            Logger.log(0, true, TAG, "enable channel data write error = "+status);
            return -1;
        }
        return 0;
    }

    private int startChannelTableSave(){
        Logger.log(3, false, TAG, "indy_save_frequency_enable_channel_table");
        // The save runs on its own thread, and the method returns 0 once it has started. Callers
        // learn the outcome only from message 22, whose third argument is 0 or -1. Message 21
        // marks the start, and the pending flag is set for the whole run.
        Thread thread = new Thread() {
            @Override
            public void run() {
                int nResult;
                int sel;
                int divmult;
                setPendingFlag(true);
                postMessage(
                        0,
                        21,
                        0,
                        null
                );
                // Preset 2 fixes the scan at 50 indexes, matching the 50 slots written below. The
                // band comes from config, so setGlobalBand must already hold the new value.
                nResult = writeChannelTable(
                        2,
                        true
                );
                if (nResult != 0) {
                    Logger.log(0, true, TAG, "Region setting error nResult = "+nResult);
                    setPendingFlag(false);
                    postMessage(
                            0,
                            22,
                            -1,
                            null
                    );
                    return;
                }
                int sledType = config.getGlobalBand();
                sel = (toCmdCategory(sledType) == 1)? 336003840: 336003328;

                // Register 172 holds 250 while the slots are rewritten. It gets the band number
                // back only after the last slot.
                writeRegisterInt((short)172, 250);


                // Each of the 50 channels owns three registers starting at 188 + i * 3: a flag,
                // the PLL word, then the selection value. Channel 49 ends at 337. Slots past the
                // band's channel count only get flag 1. Slots inside it get flag 1, and are raised
                // to 3 with data when listed in the channel indexes.
                for(int i = 0; i < 50; i++){
                    if(i < config.getChannelCount()){
                        writeRegisterInt((short)(188 + (i*3)), 1);
                        int[] channelIndexes = config.getChannelIndexes();
                        for(int j = 0; j < channelIndexes.length; j++){
                            if(i == channelIndexes[j]){
                                writeRegisterInt((short)(188 + (i*3)), 3);
                                // This must produce the same word as the loop in writeChannelTable
                                // for each index. Otherwise the stored slots differ from the
                                // values the channel list was matched against.
                                switch (sledType) {
                                    case 5:
                                        divmult = i < 10 ? config.getBaseFrequency() + config.getFrequencyStep() * i | (config.getFrequencyDivider() << 16) : config.getFrequencyStep() * (i-10) + 3661 | (config.getFrequencyDivider() << 16);
                                        break;
                                    case 13:
                                    case 14:
                                        switch (i) {
                                            case 0:
                                                divmult = config.getBaseFrequency() | (config.getFrequencyDivider() << 16);
                                                break;
                                            case 1:
                                                divmult = (config.getFrequencyDivider() << 16) | 0x23dc;
                                                break;
                                            case 2:
                                                divmult = (config.getFrequencyDivider() << 16) | 0x23e8;
                                                break;
                                            default:
                                                divmult = config.getFrequencyStep() * (i - 3) + 9204 | (config.getFrequencyDivider() << 16);
                                                break;
                                        }
                                        break;
                                    default:
                                        divmult = config.getBaseFrequency() + config.getFrequencyStep() * i | (config.getFrequencyDivider() << 16);
                                        break;
                                }
                                writeRegisterInt((short)(188 + (i*3) +1), divmult);
                                writeRegisterInt((short)(188 + (i*3) +2), sel);
                                break;
                            }
                        }
                    } else {
                        writeRegisterInt((short)(188 + (i*3)), 1);
                    }
                }
                writeRegisterInt((short)172, config.getGlobalBand());
                getOemSetting2(11);
                setPendingFlag(false);
                postMessage(
                        0,
                        22,
                        0,
                        null
                );
            }
        };
        thread.setName("enable_channel_table save_hopping");
        thread.start();
        return 0;
    }

    protected int getRegSetting2(int reg) {
        int nResult;
        Logger.log(3, false, TAG, "indyGetRegSetting");
        if (!isSledAvailable()) {
            return -1;
        }
        updateState(0, getState());
        readerState.reset();
        readerState.setCurrentSetting(reg);
        updateState(0x200, 0);
        // Some readings first write 1 to 2306, then read 2307 or 2309. Unknown numbers leave
        // nResult at 0 and return -1.
        switch (reg) {
            case 19:
                nResult = readRegister(1797);
                break;
            case 22:
                nResult = readRegister(0);
                break;
            case 26:
                writeRegister(2306, 1);
                nResult = readRegister(2307);
                break;
            case 28:
                writeRegister(2306, 1);
                nResult = readRegister(2307);
                break;
            case 31:
                nResult = readRegister(1798);
                break;
            case 33:
                writeRegister(2306, 1);
                nResult = readRegister(2307);
                break;
            case 36:
                nResult = radioReboot();
                break;
            case 40:
                writeRegister(2306, 1);
                nResult = readRegister(2309);
                break;
            case 64:
                nResult = readRegister(513);
                break;
            case 76:
                nResult = readRegister(2312);
                break;
            case 69:
                nResult = readRegister(3097);
                break;
            case 70:
                nResult = readRegister(3098);
                break;
            case 71:
                nResult = readRegister(3099);
                break;
            case 72:
                nResult = readRegister(3100);
                break;
            default:
                nResult = 0;
                break;
        }
        if (nResult <= 0) {
            updateState(0, getState());
            return -1;
        }
        startIndyResponseThread(0L);
        Logger.log(3, false, TAG, "end indyGetRegSetting");
        if (getStatus() == null) {
            return -1;
        }
        int endValue = ByteUtil.parseResponse(getStatus());
        // A successful radio reboot (36) is followed by a pause and a reload of the settings.
        if(reg == 36 && endValue ==0){
            ByteUtil.sleep(500L);
            loadSettings();
        }

        return endValue;
    }

    /**
     * This only stores values in config; trigger mode alone is also applied at once. Unknown
     * settings are ignored, and the result is always 0.
     */
    protected int setSetting2(int setting, String value) {

        int endValue = 0;

        Logger.log(3, false, TAG, "indySetSetting");
        if (!isSledAvailable()) {
            return -1;
        }
        int nVal = ByteUtil.parseInt(value, 0);
        switch (setting) {
            case 5:
                config.setScanTimeout(nVal);
                break;
            case 25:
                config.setDecoder(nVal);
                break;
            case 39:
                config.setFsSetting(nVal);
                break;
            case 52:
                config.setIlluminationIntensity(nVal);
                break;
            case 17:
                config.setPresentationMode(nVal);
                break;
            case 50:
                config.setAimDuration(nVal);
                break;
            case 38:
                config.setAim(nVal);
                break;
            case 63:
                config.setTriggerMode(nVal);
                applyTriggerMode(nVal);
                break;
            case 51:
                config.setDecodeBeep(nVal);
                break;
            case 45:
                config.setScannerDeadTime(0);
                // The dead time stays 0 unless value is exactly 8 hex digits, read big-endian.
                // "000001F4" gives 500. Values from 80000000 up come out negative, because the top
                // byte lands in the sign bit. value is dereferenced here, so null throws in this
                // case.
                if (value.length() == 8) {
                    byte[] dwVal = ByteUtil.hexToBytes(value);
                    config.setScannerDeadTime(((dwVal[0] & 0xFF) << 24) + ((dwVal[1] & 0xFF) << 16) + ((dwVal[2] & 0xFF) << 8) + (dwVal[3] & 0xFF));
                }
                break;
        }
        return endValue;
    }

    /**
     * Returns the raw response text. It returns null when the sled is unavailable, the number is
     * unknown, the send fails, or no reply arrives.
     */
    protected String getRegSettingInternal(int reg) {
        int nResult;
        Logger.log(3, false, TAG, "indyGetRegSettingInternal");
        if (!isSledAvailable()) {
            return null;
        }
        updateState(512, 0);
        switch (reg) {
            case 4:
                nResult = readRegister(2050);
                break;
            case 23:
                nResult = readRegister(2052);
                break;
            case 32:
                nResult = readRegister(2051);
                break;
            case 34:
                nResult = readRegister(2049);
                break;
            case 53:
                nResult = readRegister(2053);
                break;
            case 54:
                nResult = readRegister(2054);
                break;
            case 55:
                nResult = readRegister(2055);
                break;
            case 56:
                nResult = readRegister(2056);
                break;
            case 57:
                nResult = readRegister(2057);
                break;
            case 58:
                nResult = readRegister(2058);
                break;
            case 59:
                nResult = readRegister(2059);
                break;
            case 60:
                nResult = readRegister(2060);
                break;
            default:
                nResult = 0;
                break;
        }
        if (nResult <= 0) {
            updateState(0, getState());
            return null;
        }
        startIndyResponseThread(0L);
        Logger.log(3, false, TAG, "end indyGetRegSettingE710");
        if (getStatus() == null) {
            return null;
        }
        return getStatus();
    }

    @Override
    protected int transmitFrame(byte[] baFrame) {
        int nResult = 0;
        updateState(0, getState());
        updateState(8192, 0);

        // Only protocol versions 1 and 2 send anything. Any other version leaves nResult at 0 and
        // returns -1.
        switch (getProtocolVersion()) {
            case 1:
                nResult = sendData(baFrame);
                break;
            case 2:
                nResult = sendControlData(baFrame);
                break;
        }
        if (nResult <= 0) {
            updateState(0, getState());
            return -1;
        }
        // This and transmitFrameWithWait wait 2500 for the reply, while transmitFrameLong waits
        // 4500. The state bits 8192, 16384 and 32768 tell the three apart.
        startIndyResponseThread(2500L);
        if (getStatus() == null) {
            return -1;
        }
        nResult = ByteUtil.parseResponse(getStatus());
        return nResult;
    }

    @Override
    protected int transmitFrameWithWait(byte[] baFrame) {
        int nResult = 0;
        // A short pause comes before the state change and send. This is the only difference from
        // transmitFrame besides the state bit.
        ByteUtil.sleep(3L);
        updateState(0, getState());
        updateState(16384, 0);
        switch (getProtocolVersion()) {
            case 1:
                nResult = sendData(baFrame);
                break;
            case 2:
                nResult = sendControlData(baFrame);
                break;
        }
        if (nResult <= 0) {
            updateState(0, getState());
            return -1;
        }
        startIndyResponseThread(2500L);
        if (getStatus() == null) {
            return -1;
        }
        nResult = ByteUtil.parseResponse(getStatus());
        return nResult;
    }

    @Override
    protected int transmitFrameLong(byte[] baFrame) {
        int nResult = 0;
        updateState(0, getState());
        updateState(32768, 0);
        switch (getProtocolVersion()) {
            case 1:
                nResult = sendData(baFrame);
                break;
            case 2:
                nResult = sendControlData(baFrame);
                break;
        }
        if (nResult <= 0) {
            updateState(0, getState());
            return -1;
        }
        startIndyResponseThread(4500L);
        if (getStatus() == null) {
            return -1;
        }
        nResult = ByteUtil.parseResponse(getStatus());
        return nResult;
    }

    private int writeRegisterLong(short value, long offset) {
        int nResult = 0;
        updateState(0, getState());
        updateState(4096, 0);

        nResult = writeOemDataLong(value, offset);
        if (nResult <= 0) {
            updateState(0, getState());
            return -1;
        }
        startIndyResponseThread(0L);
        if (getStatus() == null) {
            return -1;
        }
        nResult = ByteUtil.parseResponse(getStatus());
        return nResult;
    }

    /**
     * Callers pass fixed numbers such as 172, 963 or 188 + i * 3 in the short and the payload in
     * the int. A failed send returns -1. Otherwise the result is the parsed reply.
     */
    private int writeRegisterInt(short value, int offset) {
        int nResult = 0;
        updateState(0, getState());
        updateState(4096, 0);

        nResult = writeOemData(value, offset);
        if (nResult <= 0) {
            updateState(0, getState());
            return -1;
        }
        startIndyResponseThread(0L);
        if (getStatus() == null) {
            return -1;
        }
        nResult = ByteUtil.parseResponse(getStatus());
        return nResult;
    }

    protected int setOemSetting2(int reg, String value) {
        int nResult = 0;
        Logger.log(3, false, TAG, "indySetOemSetting");
        if (!isSledAvailable()) {
            return -1;
        }
        readerState.reset();
        readerState.setCurrentSetting(reg);
        // A value that does not parse falls back to 0 and is applied as 0.
        int nVal = ByteUtil.parseInt(value, 0);
        // Each case stores the value in config before applying it. Unknown numbers do nothing and
        // return 0.
        switch (reg) {
            case 24:
                config.setLinkProfile(nVal);
                Logger.log(3, false, TAG, "mSettings.setLinkProfile = "+nVal);
                nResult = setLinkProfile();
                break;
            case 35:
                config.setBaudRate(nVal);
                Logger.log(3, false, TAG, "mSettings.setBaudRate = "+nVal);
                nResult = setBaudRate();
                break;
            case 11:
                config.setGlobalBand(nVal);
                Logger.log(3, false, TAG, "mSettings.nGlobalBand = "+nVal);
                nResult = saveFrequencyHoppingTable();
                break;
            case 68:
                config.setLbt(nVal);
                Logger.log(3, false, TAG, "SET LBT = "+nVal);
                nResult = writeRegisterInt((short)963, nVal);
                break;
            case 43:
                config.setPowerLimitation(nVal);
                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = "+nVal);
                nResult = setPowerLimitation();
                break;
        }
        // Link profile, power limitation and LBT changes are followed by a reboot through
        // getRegSetting2(36), but only when the apply step returned 0.
        if ((reg == 24 || reg == 43 || reg == 68) && nResult == 0) {
            getRegSetting2(36);
        }
        return nResult;
    }

    protected int setRegSelSetting2(int reg, SelectionCriterias selection) {
        int nResult = 0;
        Logger.log(3, false, TAG, "indySetRegSelSetting");

        if (!isSledAvailable()) {
            return -1;
        }

        updateState(0, getState());
        readerState.reset();
        readerState.setCurrentSetting(reg);
        updateState(0x400, 0);
        // Only selection 37 is handled. Any other number leaves nResult at 0 and returns -1.
        switch (reg){
            case 37:
                copySelection(selection);
                nResult = setSelection2();
                break;
        }
        // The 0x400 set before the switch is passed back here on every path after the availability
        // check.
        updateState(0, 0x400);
        if (nResult <= 0) {
            return -1;
        }
        return 0;
    }

    protected int setChannelTable(int reg, int channelTableCount, String[] channelTable){
        int nResult = 0;
        Logger.log(3, false, TAG, "indySetRegSetting 1");

        if (!isSledAvailable()) {
            return -1;
        }

        if(channelTable == null || channelTable.length == 0){
            Logger.log(3, true, TAG, "no channel table");
            return -3;
        }
        // 38 passes this check but has no case in applyBandSettings. That value ends in the
        // thread's failure message, not in a return value here.
        if(channelTableCount > 38 || channelTableCount < 0){
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.ETSI_UPPER");
            return -3;
        }

        updateState(0, getState());
        readerState.reset();
        readerState.setCurrentSetting(reg);
        updateState(0x400, 0);
        switch (reg){
            case 65:
                // The count argument is stored as the global band. writeChannelTable and the save
                // thread read it back from config.
                config.setGlobalBand(channelTableCount);
                config.setChannelList(channelTable);
                nResult = startChannelTableSave();
                // startChannelTableSave returns 0 on start. Raising it to 1 lets it pass the <= 0
                // test below, where 0 would be failure. A return of 0 from this method means only
                // that the save thread was started.
                if (nResult == 0) {
                    nResult++;
                }
                break;
        }
        updateState(0, 0x400);
        if (nResult <= 0) {
            return -1;
        }
        return 0;
    }


    /**
     * Writes one reader setting selected by settingId and returns 0 on success or -1 on failure.
     * The -1 covers an unavailable sled, an unknown settingId, and a case whose write returned
     * zero or less. Config is updated before the register write, so Config holds the new value
     * even when the write fails.
     */
    protected int setRegSetting2(int settingId, String hexPrefixValue, String extendedData1, String extendedData2, String extendedData3) {
        String e2 = TAG;
        Logger.log(3, false, e2, "indySetRegSetting");
        if (!isSledAvailable()) {
            return -1;
        }
        updateState(0, getState());
        ReaderState.clear();
        ReaderState.setSettingId(settingId);
        int value = ByteUtil.parseIntOrDefault(hexPrefixValue, 0);
        updateState(1024, 0);
        int ret;
        switch (settingId) {
            case 19:
                Config.setInventoryRounds(value);
                ret = writeInventorySetting();
                break;
            case 27:
                makeSelectCondition(value, extendedData1, ByteUtil.parseInt(extendedData2), ByteUtil.parseInt(extendedData3));
                ret = removeSelection2();
                break;
            case 31:
                Config.setEpcMatchConfig(value);
                ret = writeRegister(1798, value);
                break;
            case 33:
                Config.setStartQ(value);
                Config.setMinQ(ByteUtil.parseIntOrDefault(extendedData1, 0));
                Config.setMaxQ(ByteUtil.parseIntOrDefault(extendedData2, 0));
                ret = setQValue(hexPrefixValue, extendedData1, extendedData2);
                break;
            case 40:
                Config.setEpcMatchEnabled(value);
                ret = enableEpcMatch();
                break;
            case 64:
                Config.setInventoryOption(value);
                ret = applyInventoryOption(value);
                break;
            case 76:
                // The threshold register takes the negated RSSI (tenths of dBm) in reversed byte order.
                int rssi = ~(Integer.parseInt(hexPrefixValue) * 10) + 1;
                Logger.log(3, true, TAG, "rssi = " + rssi);
                byte[] rArr = ByteUtil.intToBytes(rssi);
                ByteUtil.reverseBytes(rArr, rArr.length);
                int threshold = ByteUtil.parseIntRadix(ByteUtil.toHexString(rArr), 16);
                Logger.log(3, true, TAG, "threshold = " + threshold);
                // Filtering is switched on in 2311 before the threshold goes into 2312. The result
                // of this first write is only logged, so ret reflects the threshold write alone.
                int ret2 = writeRegister(2311, 18);
                Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_CONFIG = " + ret2);
                ret = writeRegister(2312, threshold);
                Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_THRESHOLD = " + ret);
                break;
            case 61:
                if (hexPrefixValue.equals("1")) {
                    Config.setHoppingEnabled(true);
                    ret = setFrequencyHoppingTable(2, true);
                } else if (hexPrefixValue.equals("0")) {
                    Config.setHoppingEnabled(false);
                    ret = setFrequencyHoppingTable(2, false);
                } else {
                    // Any other string writes nothing, and the zero check below then turns ret
                    // into 1, which is reported as success.
                    ret = 0;
                }
                // A zero result still counts as success here.
                if (ret == 0) {
                    ret++;
                }
                break;
            case 62:
                Config.setHoppingTableValue(value);
                ret = setFrequencyHoppingTable(2, true);
                // As in case 61, a zero result from the hopping table call is counted as success.
                if (ret == 0) {
                    ret++;
                }
                break;
            case 69:
                Config.setDynRfMode(value);
                int value3 = ByteUtil.parseIntRadix(hexPrefixValue, 16);
                Logger.log(3, false, TAG, "DYNRFMODE = " + value3);
                ret = writeRegister(3097, value3);
                break;
            case 70:
                Config.setDynStartQ(value);
                int value4 = ByteUtil.parseIntRadix(hexPrefixValue, 16);
                Logger.log(3, false, TAG, "DYN_START_Q val = " + value4);
                ret = writeRegister(3098, value4);
                break;
            case 71:
                Config.setDynModeSequence(value);
                int value5 = ByteUtil.parseIntRadix(hexPrefixValue, 16);
                Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = " + value5);
                ret = writeRegister(3099, value5);
                break;
            case 72:
                Config.setDynMinMaxQ(value);
                int value6 = ByteUtil.parseIntRadix(hexPrefixValue, 16);
                Logger.log(3, true, TAG, "DYN_MODE_MIN_MAX_Q_PER_MODE val = " + value6);
                ret = writeRegister(3100, value6);
                break;
            case 73:
                // Both strings must start with a two-character prefix, which is dropped before the
                // hex parse. For example, "0x0909" gives register 2313. A string shorter than two
                // characters throws StringIndexOutOfBoundsException. The value is parsed as a long
                // so it can exceed the int range.
                int mac = Integer.parseInt(hexPrefixValue.substring(2, hexPrefixValue.length()), 16);
                long macData = Long.parseLong(extendedData1.substring(2, extendedData1.length()), 16);
                Logger.log(3, true, TAG, "mac = " + mac + " ,write = " + macData);
                ret = writeRegisterLong(mac, macData);
                break;
            default:
                ret = 0;
                break;
        }
        // Paired with updateState(1024, 0) before the switch, and reached for every settingId,
        // including unknown ones. An exception thrown inside a case skips it.
        updateState(0, 1024);
        // Only a strictly positive ret counts as success. Zero and negative results both map to
        // -1.
        if (ret > 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Option 1 zeroes the Q values and turns EPC matching on with the default setup. Any other
     * option restores Q from Config and re-applies the stored EPC match. Each step is bracketed
     * with its own state updates. The results of the individual calls are ignored, so the method
     * always returns 0 once the sled is available.
     */
    protected int setSimpleInventory(int option) {
        Logger.log(3, false, TAG, "indySetSimpleInventory");
        if (!isSledAvailable()) {
            return -1;
        }
        if (option == 1) {
            updateState(0, getState());
            updateState(1024, 0);
            setQValue("0", "0", "0");
            updateState(0, 1024);
            setRegSetting(40, Integer.toString(1), null, null, "0");
            updateState(0, getState());
            updateState(1024, 0);
            enableEpcMatchDefault();
            updateState(0, 1024);
        } else {
            updateState(0, getState());
            updateState(1024, 0);
            setQValue(Integer.toString(Config.getStartQ()), Integer.toString(Config.getMinQ()), Integer.toString(Config.getMaxQ()));
            updateState(0, 1024);
            updateState(0, getState());
            updateState(1024, 0);
            enableEpcMatch();
            updateState(0, 1024);
        }
        return 0;
    }

    @Override
    protected int readBank0(byte[] byteBuff) {
        updateState(0, getState());
        updateState(66112, 0);
        int e = 0;
        int protocolVersion = getProtocolVersion();
        if (protocolVersion != 1) {
            if (protocolVersion == 2) {
                e = sendCommand2(byteBuff);
            }
        } else {
            e = sendCommand(byteBuff);
        }
        if (e <= 0) {
            updateState(0, getState());
            return -1;
        }
        // Waits for the response with a 2500 ms delay. A null response returns -1 without the
        // state reset done on a send failure.
        startSdResponseThread(2500L);
        if (getStatus() == null) {
            return -1;
        }
        int result = ByteUtil.parseInt(getStatus());
        return result;
    }

    @Override
    protected int readBank1(byte[] byteBuff) {
        // Waits 10 ms before changing state. readBank0 and readBank2 have no such wait.
        ByteUtil.sleep(10L);
        updateState(0, getState());
        updateState(66128, 0);
        int e = 0;
        int protocolVersion = getProtocolVersion();
        if (protocolVersion != 1) {
            if (protocolVersion == 2) {
                e = sendCommand2(byteBuff);
            }
        } else {
            e = sendCommand(byteBuff);
        }
        if (e <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(2500L);
        if (getStatus() == null) {
            return -1;
        }
        int result = ByteUtil.parseInt(getStatus());
        return result;
    }

    @Override
    protected int readBank2(byte[] byteBuff) {
        updateState(0, getState());
        updateState(66144, 0);
        int e = 0;
        int protocolVersion = getProtocolVersion();
        if (protocolVersion != 1) {
            if (protocolVersion == 2) {
                e = sendCommand2(byteBuff);
            }
        } else {
            e = sendCommand(byteBuff);
        }
        if (e <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(2500L);
        if (getStatus() == null) {
            return -1;
        }
        int result = ByteUtil.parseInt(getStatus());
        return result;
    }

    /**
     * Maps a two-letter country code to a region index. The match is case-sensitive, so "us" falls
     * through to the default. A null code throws NullPointerException from the String switch.
     */
    protected int getRegionIndex(String countryCode) {
        // Returned for any code not listed below.
        int region = 250;
        switch (countryCode) {
            case "AD":
            case "AL":
            case "AM":
            case "AT":
            case "AZ":
            case "BA":
            case "BE":
            case "BG":
            case "BH":
            case "BY":
            case "CH":
            case "CY":
            case "CZ":
            case "DE":
            case "DK":
            case "EE":
            case "ES":
            case "FI":
            case "FR":
            case "GB":
            case "GE":
            case "GR":
            case "HR":
            case "HU":
            case "IE":
            case "IS":
            case "IT":
            case "KW":
            case "KZ":
            case "LB":
            case "LT":
            case "LU":
            case "LV":
            case "MC":
            case "MD":
            case "ME":
            case "MK":
            case "MT":
            case "NG":
            case "NL":
            case "NO":
            case "OM":
            case "PL":
            case "PT":
            case "PY":
            case "QA":
            case "RO":
            case "RS":
            case "SA":
            case "SE":
            case "SI":
            case "SK":
            case "TN":
            case "TR":
            case "UA":
            case "XK":
                region = 1;
                break;
            case "AR":
            case "CA":
            case "CO":
            case "CR":
            case "DO":
            case "HN":
            case "MX":
            case "PA":
            case "SV":
            case "US":
                region = 2;
                break;
            case "AU":
                region = 3;
                break;
            case "BD":
                region = 4;
                break;
            case "BN":
                region = 6;
                break;
            case "BR":
                region = 5;
                break;
            case "CN":
                region = 7;
                break;
            case "HK":
                region = 8;
                break;
            case "ID":
                region = 10;
                break;
            case "IL":
                region = 12;
                break;
            case "IN":
                region = 9;
                break;
            case "IR":
                region = 11;
                break;
            case "JO":
                region = 15;
                break;
            case "JP":
                region = 13;
                break;
            case "KH":
                region = 36;
                break;
            case "KR":
                // KR is the only code that maps to 0.
                region = 0;
                break;
            case "MA":
                region = 17;
                break;
            case "MM":
                region = 37;
                break;
            case "MY":
                region = 16;
                break;
            case "NI":
                region = 35;
                break;
            case "NZ":
                region = 18;
                break;
            case "PE":
                region = 20;
                break;
            case "PH":
                region = 21;
                break;
            case "PK":
                region = 19;
                break;
            case "RU":
                region = 29;
                break;
            case "SG":
                region = 22;
                break;
            case "TH":
                region = 25;
                break;
            case "TW":
                region = 24;
                break;
            case "UY":
                region = 26;
                break;
            case "VE":
                region = 27;
                break;
            case "VN":
                region = 28;
                break;
            case "ZA":
                region = 23;
                break;
            // AE shares region 1 with the first group, even though it is listed separately.
            case "AE":
                region = 1;
                break;
            case "DZ":
                region = 30;
                break;
            case "EG":
                region = 31;
                break;
            case "CL":
                region = 32;
                break;
            case "GT":
                region = 33;
                break;
            case "MO":
                region = 34;
                break;
        }
        return region;
    }

    protected String processSbCmdString(byte cmdClass) {
        String e = TAG;
        Logger.log(3, false, e, "processSBCmdString");
        if (!isSledAvailable()) {
            return Integer.toString(-1);
        }
        ReaderState.clear();
        ReaderState.setCommand(cmdClass);
        // -93 is the only command accepted here. Any other command returns the string "-1" before
        // anything is sent.
        if (cmdClass != -93) {
            return Integer.toString(-1);
        }
        updateState(66608, 0);
        if (sendFrameByte(cmdClass) <= 0) {
            updateState(0, getState());
            return Integer.toString(-1);
        }
        startSdResponseThread(0L);
        String str2 = TAG;
        Logger.log(3, false, str2, "end processSBCmdString");
        if (getStatus() == null) {
            return Integer.toString(-1);
        }
        String temp = getStatus();
        return temp;
    }

    /**
     * Accepted commands are split between two state codes: -43 and -45 use 66608, and the rest use
     * 66624. Any unlisted command resets the state and returns -1 without sending.
     */
    protected int processSbCmd(byte cmdClass) {
        String e = TAG;
        Logger.log(3, false, e, "processSBCmd 1");
        if (!isSledAvailable()) {
            return -1;
        }
        ReaderState.clear();
        ReaderState.setCommand(cmdClass);
        if (cmdClass != -60 && cmdClass != -59 && cmdClass != -56) {
            if (cmdClass != -43) {
                if (cmdClass == -40 || cmdClass == -28 || cmdClass == -27 || cmdClass == -23 || cmdClass == -22 || cmdClass == 16 || cmdClass == 17) {
                    updateState(66624, 0);
                } else {
                    switch (cmdClass) {
                        case -48:
                        case -47:
                        case -46:
                            updateState(66624, 0);
                            break;
                        case -45:
                            updateState(66608, 0);
                            break;
                        default:
                            updateState(0, getState());
                            return -1;
                    }
                }
            } else {
                updateState(66608, 0);
            }
        } else {
            updateState(66624, 0);
        }
        if (sendFrameByte(cmdClass) <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(0L);
        String str2 = TAG;
        Logger.log(3, false, str2, "end processSBCmd");
        if (getStatus() == null) {
            return -1;
        }
        int ret = ByteUtil.parseInt(getStatus());
        return ret;
    }

    protected int processSbCmdData(byte cmdClass, byte[] data) {
        String e = TAG;
        Logger.log(3, false, e, "processSBCmd b");
        if (!isSledAvailable()) {
            return -1;
        }
        ReaderState.clear();
        ReaderState.setCommand(cmdClass);
        // -57 uses state 66608, and the listed commands use 66624. Any other command returns -1
        // before the frame is built.
        if (cmdClass != -128 && cmdClass != -55 && cmdClass != -9 && cmdClass != -64 && cmdClass != -63 && cmdClass != -58) {
            if (cmdClass != -57) {
                updateState(0, getState());
                return -1;
            }
            updateState(66608, 0);
        } else {
            updateState(66624, 0);
        }
        if (sendFrameWithData(cmdClass, data) <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(0L);
        String str2 = TAG;
        Logger.log(3, false, str2, "end processSBCmd b");
        if (getStatus() == null) {
            return -1;
        }
        int ret = ByteUtil.parseInt(getStatus());
        return ret;
    }

    protected String processSdCmdString(byte cmdClass) {
        String e = TAG;
        Logger.log(3, false, e, "processSDCmdString 1");
        if (!isSledAvailable()) {
            return Integer.toString(-1);
        }
        ReaderState.clear();
        ReaderState.setCommand(cmdClass);
        // Each accepted command sets its own state code before the control byte is sent. Any
        // unlisted command resets the state and returns the string "-1".
        if (cmdClass != -71) {
            if (cmdClass == -69) {
                updateState(66864, 0);
            } else if (cmdClass != -67) {
                switch (cmdClass) {
                    case -65:
                        updateState(66928, 0);
                        break;
                    case 0:
                        updateState(65616, 0);
                        break;
                    case 9:
                        updateState(66080, 0);
                        break;
                    case 16:
                        updateState(65856, 0);
                        break;
                    case 23:
                        updateState(66400, 0);
                        break;
                    case 24:
                        updateState(66560, 0);
                        break;
                    default:
                        updateState(0, getState());
                        return Integer.toString(-1);
                }
            } else {
                updateState(66896, 0);
            }
        } else {
            updateState(66832, 0);
        }
        if (sendControlByte(cmdClass) <= 0) {
            updateState(0, getState());
            return Integer.toString(-1);
        }
        startSdResponseThread(0L);
        String str2 = TAG;
        Logger.log(3, false, str2, "end processSDCmdString 1");
        // Unlike the other process methods, the response is returned without a null check, so
        // callers can receive null here.
        String ret = getStatus();
        return ret;
    }

    protected int processSdCmd(byte cmdClass) {
        String e = TAG;
        Logger.log(3, false, e, "processSDCmd 1::cmd = " + ((int) cmdClass));
        if (!isSledAvailable()) {
            return -1;
        }
        // Most commands wait with a zero delay. -124 uses 10000, -96 uses 1000, 8 uses 300, and
        // -31 to -27 use 2500.
        long timeout = 0;
        ReaderState.clear();
        ReaderState.setCommand(cmdClass);
        if (cmdClass != -128) {
            if (cmdClass != -124) {
                if (cmdClass != -111) {
                    if (cmdClass != -96) {
                        if (cmdClass == -77) {
                            // -77 is sent without waiting for a response. The send result is
                            // ignored and 0 is always returned.
                            postMessage(4, 89, 0, null);
                            updateState(66640, 0);
                            sendControlByte((byte) -77);
                            return 0;
                        }
                        if (cmdClass != -75) {
                            if (cmdClass != -73) {
                                if (cmdClass != 25) {
                                    if (cmdClass != 31) {
                                        if (cmdClass != 1) {
                                            if (cmdClass != 2) {
                                                if (cmdClass != 7) {
                                                    if (cmdClass != 8) {
                                                        if (cmdClass != 28) {
                                                            // 29 is sent with no state change and no response
                                                            // wait. Only the send result decides between 0 and
                                                            // -1.
                                                            if (cmdClass == 29) {
                                                                updateState(0, getState());
                                                                if (sendControlByte(cmdClass) <= 0) {
                                                                    return -1;
                                                                }
                                                                return 0;
                                                            }
                                                            if (cmdClass != 112) {
                                                                if (cmdClass != 113) {
                                                                    switch (cmdClass) {
                                                                        case -31:
                                                                            timeout = 2500;
                                                                            updateState(66160, 0);
                                                                            break;
                                                                        case -30:
                                                                            timeout = 2500;
                                                                            updateState(66176, 0);
                                                                            break;
                                                                        case -29:
                                                                            timeout = 2500;
                                                                            updateState(66192, 0);
                                                                            break;
                                                                        case -28:
                                                                            timeout = 2500;
                                                                            updateState(66304, 0);
                                                                            break;
                                                                        case -27:
                                                                            timeout = 2500;
                                                                            updateState(66320, 0);
                                                                            break;
                                                                        default:
                                                                            switch (cmdClass) {
                                                                                case 17:
                                                                                    updateState(65920, 0);
                                                                                    break;
                                                                                case 18:
                                                                                    updateState(65936, 0);
                                                                                    break;
                                                                                case 19:
                                                                                    updateState(65904, 0);
                                                                                    break;
                                                                                case 20:
                                                                                    updateState(66064, 0);
                                                                                    break;
                                                                                case 21:
                                                                                    updateState(66368, 0);
                                                                                    break;
                                                                                case 22:
                                                                                    updateState(66384, 0);
                                                                                    break;
                                                                                default:
                                                                                    updateState(0, getState());
                                                                                    return -1;
                                                                            }
                                                                    }
                                                                } else {
                                                                    updateState(65568, 0);
                                                                }
                                                            } else {
                                                                updateState(65552, 0);
                                                            }
                                                        } else {
                                                            updateState(66592, 0);
                                                        }
                                                    } else {
                                                        updateState(65584, 0);
                                                        timeout = 300;
                                                    }
                                                } else {
                                                    updateState(65680, 0);
                                                }
                                            } else {
                                                updateState(65648, 0);
                                            }
                                        } else {
                                            updateState(65632, 0);
                                        }
                                    } else {
                                        updateState(67360, 0);
                                    }
                                } else {
                                    updateState(66944, 0);
                                }
                            } else {
                                updateState(66704, 0);
                            }
                        } else {
                            updateState(66672, 0);
                        }
                    } else {
                        timeout = 1000;
                        updateState(66448, 0);
                    }
                } else {
                    updateState(66048, 0);
                }
            } else {
                updateState(65808, 0);
                timeout = 10000;
            }
            if (sendControlByte(cmdClass) <= 0) {
                updateState(0, getState());
                return -1;
            }
            startSdResponseThread(timeout);
            String str2 = TAG;
            Logger.log(3, false, str2, "end processSDCmd 1");
            if (getStatus() == null) {
                return -1;
            }
            int ret2 = ByteUtil.parseInt(getStatus());
            // After a successful 112, the method waits 200 ms and then reloads the settings,
            // before returning.
            if (cmdClass == 112 && ret2 == 0) {
                ByteUtil.sleep(200L);
                loadSettings();
            }
            return ret2;
        }
        // Reached only for cmdClass -128. The frame is the command byte followed by the first four
        // bytes from getMacBytes(), so that array must hold at least four bytes.
        updateState(65792, 0);
        byte[] macBytes2 = getCurrentTime();
        byte[] sendBuffer2 = {cmdClass, macBytes2[0], macBytes2[1], macBytes2[2], macBytes2[3]};
        if (sendCommand(sendBuffer2) <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(0L);
        if (getStatus() == null) {
            return -1;
        }
        int ret3 = ByteUtil.parseInt(getStatus());
        return ret3;
    }

    protected int processSdCmdWithParam(byte cmdClass, byte parameter) {
        String e = TAG;
        Logger.log(3, false, e, "processSDCmd 2");
        if (!isSledAvailable()) {
            return -1;
        }
        ReaderState.clear();
        ReaderState.setCommand(cmdClass);
        // Only the ten commands below are accepted. Any other command resets the state and returns
        // -1 without sending.
        if (cmdClass == -123) {
            updateState(65824, 0);
        } else if (cmdClass == -122) {
            updateState(65840, 0);
        } else if (cmdClass == -119) {
            updateState(65888, 0);
        } else if (cmdClass == -117) {
            updateState(67344, 0);
        } else if (cmdClass == -112) {
            updateState(65872, 0);
        } else if (cmdClass == -106) {
            updateState(66576, 0);
        } else if (cmdClass == -76) {
            updateState(66656, 0);
        } else if (cmdClass == -74) {
            updateState(66688, 0);
        } else if (cmdClass == -109) {
            updateState(66336, 0);
        } else if (cmdClass == -108) {
            updateState(66352, 0);
        } else {
            updateState(0, getState());
            return -1;
        }
        // The frame is always exactly two bytes: the command followed by the parameter.
        if (sendCommand(new byte[]{cmdClass, parameter}) <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(0L);
        String str2 = TAG;
        Logger.log(3, false, str2, "end processSDCmd 2");
        if (getStatus() == null) {
            return -1;
        }
        int ret = ByteUtil.parseInt(getStatus());
        return ret;
    }

    protected int processSdCmdWithPayload(byte cmdClass, byte[] data) {
        String e = TAG;
        Logger.log(3, false, e, "processSDCmd 3");
        if (!isSledAvailable()) {
            return -1;
        }
        ReaderState.clear();
        ReaderState.setCommand(cmdClass);
        // Only -72, -70, -68 and -66 are accepted. Any other command returns -1 before the frame
        // is built.
        if (cmdClass == -72) {
            updateState(66816, 0);
        } else if (cmdClass == -70) {
            updateState(66848, 0);
        } else if (cmdClass == -68) {
            updateState(66880, 0);
        } else if (cmdClass == -66) {
            updateState(66912, 0);
        } else {
            updateState(0, getState());
            return -1;
        }
        // When data is null, the frame is just the command byte. Otherwise the command byte is
        // prepended to a copy of data, so {0x01, 0x02} is sent as {cmd, 0x01, 0x02}. Empty data
        // also yields a one-byte frame.
        byte[] sendBuffer = data != null ? new byte[data.length + 1] : new byte[]{cmdClass};
        if (data != null) {
            sendBuffer[0] = cmdClass;
            for (int i = 0; i < data.length; i++) {
                sendBuffer[i + 1] = data[i];
            }
        }
        if (sendCommand(sendBuffer) <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(0L);
        String str2 = TAG;
        Logger.log(3, false, str2, "end processSDCmd 3");
        if (getStatus() == null) {
            return -1;
        }
        int ret = ByteUtil.parseInt(getStatus());
        return ret;
    }

    /**
     * Same blocking pattern as startSdResponseThread, but for the setting-response thread.
     */
    private synchronized void startIndyResponseThread(long delay) {
        String e = TAG;
        Logger.log(3, false, e, "startIndySettingResponseThread");
        stopIndyResponseThread();
        if (getState() != 0) {
            indySettingResponseThread = new IndySettingResponseThread(this, delay);
            indySettingResponseThread.setName("IndySettingResponseThread");
            indySettingResponseThread.start();
            try {
                if (indySettingResponseThread.isAlive()) {
                    indySettingResponseThread.join(indySettingResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
    }

    private synchronized void stopIndyResponseThread() {
        String e = TAG;
        Logger.log(3, false, e, "stopIndySettingResponseThread");
        if (indySettingResponseThread != null) {
            indySettingResponseThread.cancel();
            indySettingResponseThread = null;
        }
    }

    /**
     * Blocks the caller until the response thread ends or its timeout plus 100 ms has passed.
     * Callers read getStatus() only after this returns. A previous thread is cancelled
     * first, and no thread is started while getState() is 0.
     */
    private synchronized void startSdResponseThread(long delay) {
        String e = TAG;
        Logger.log(3, false, e, "startSDResponseThread");
        stopSdResponseThread();
        if (getState() != 0) {
            requestQueue = new RequestQueue(this, delay);
            requestQueue.setName("SDResponseThread");
            requestQueue.start();
            try {
                if (requestQueue.isAlive()) {
                    requestQueue.join(requestQueue.getTimeout() + 100L);
                }
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
    }

    private synchronized void stopSdResponseThread() {
        String e = TAG;
        Logger.log(3, false, e, "stopSDResponseThread");
        if (requestQueue != null) {
            requestQueue.cancel();
            requestQueue = null;
        }
    }

    /**
     * Same blocking pattern as startSdResponseThread, but for the inventory-stop response thread.
     */
    private synchronized void startInvResponseThread(long delay) {
        String e = TAG;
        Logger.log(3, false, e, "startINVResponseThread");
        stopInvResponseThread();
        if (getState() != 0) {
            inventoryStopResponseThread = new InventoryStopResponseThread(this, delay);
            inventoryStopResponseThread.setName("InventoryStopResponseThread");
            inventoryStopResponseThread.start();
            try {
                if (inventoryStopResponseThread.isAlive()) {
                    inventoryStopResponseThread.join(inventoryStopResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
    }

    private synchronized void stopInvResponseThread() {
        String e = TAG;
        Logger.log(3, false, e, "stopINVResponseThread");
        if (inventoryStopResponseThread != null) {
            inventoryStopResponseThread.cancel();
            inventoryStopResponseThread = null;
        }
    }

    /**
     * Any running reader is stopped first, so at most one SerialReadThread exists at a time.
     * Priority 10 is Thread.MAX_PRIORITY.
     */
    private synchronized void startReadThread2() {
        String e = TAG;
        Logger.log(3, false, e, "startReadThread");
        stopReadThread2();
        readThread = new SerialReadThread(this, handler);
        readThread.setName("SerialReadThread");
        readThread.setPriority(10);
        readThread.start();
    }

    private synchronized void stopReadThread2() {
        String e = TAG;
        Logger.log(3, false, e, "stopReadThread");
        if (readThread != null) {
            try {
                ((SerialReadThread) readThread).stopReading();
                if (readThread.isAlive()) {
                    // Joins with no timeout, so this blocks until the reader actually exits.
                    readThread.join();
                }
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            ((SerialReadThread) readThread).close();
            readThread = null;
        }
    }

	protected final SerialHandler mHandler_sprotocol = new SerialHandler(this);
	
	int pendingParam1;
	int pendingParam2;
	int pendingParam3;
	String pendingParamStr;

	/**
	 * Sets the running flag first, then retires any previous E710 response thread, so at most one
	 * is alive. The flag stays set even when the state check below starts no thread.
	 */
	private synchronized void startAccessCmdResponseThreadE710(long timeout) {
		setAccessCmdRunning(true);
		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");
		if (accessCmdResponseThread2 != null) { 
			accessCmdResponseThread2.cancel();
			if (accessCmdResponseThread2.isAlive()) {
				try {
					// The join is bounded at the thread's own timeout plus 100 ms. If it is still
					// alive after that, the reference is dropped anyway and cancel() is the only
					// stop signal it gets.
					accessCmdResponseThread2.join(accessCmdResponseThread2.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThread2 = null;   
		}
		
		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710::GetState="+getState()+" ,getAccessCmdRunningState="+isAccessCmdRunning());
		// state 0 is RS_NONE
		if ( (getState() != 0) && isAccessCmdRunning() ){
				accessCmdResponseThread2 = new AccessCmdResponseThreadE710(this, timeout);
				accessCmdResponseThread2.setName("AccessCmdResponseThreadE710");
				accessCmdResponseThread2.start();
		}
	}
	
	/**
	 * Clears the running flag before cancelling, so a start racing in afterwards sees it false.
	 * Synchronized on this, like the start methods, so start and stop never interleave.
	 */
	private synchronized void stopAccessCmdResponseThreadE710() {
		setAccessCmdRunning(false);
		Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");
		if (accessCmdResponseThread2 != null) { 
			accessCmdResponseThread2.cancel();
			if (accessCmdResponseThread2.isAlive()) {
				try {
					accessCmdResponseThread2.join(accessCmdResponseThread2.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThread2 = null;   
		}
	}		
	
	/**
	 * Same sequence as the E710 variant, but for the non-E710 response thread. The two threads are
	 * tracked separately, and starting one does not stop the other.
	 */
	private synchronized void startAccessCmdResponseThread(long timeout) {
		setAccessCmdRunning(true);
		Logger.log(3, false, TAG, "startAccessCmdResponseThread");
		if (accessCmdResponseThread != null) { 
			accessCmdResponseThread.cancel();
			if (accessCmdResponseThread.isAlive()) {
				try {
					accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThread = null;   
		}
		
		Logger.log(3, false, TAG, "startAccessCmdResponseThread::GetState="+getState()+" ,getAccessCmdRunningState="+isAccessCmdRunning());
		// The thread is created only outside RS_NONE and while the running flag is still set.
		if ( (getState() != 0) && isAccessCmdRunning() ){
				accessCmdResponseThread = new AccessCmdResponseThread(this, timeout);
				accessCmdResponseThread.setName("AccessCmdResponseThread");
				accessCmdResponseThread.start();
		}
	}
	
	private synchronized void stopAccessCmdResponseThread() {
		setAccessCmdRunning(false);
		Logger.log(3, false, TAG, "stopAccessCmdResponseThread");
		if (accessCmdResponseThread != null) { 
			accessCmdResponseThread.cancel();
			if (accessCmdResponseThread.isAlive()) {
				try {
					accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThread = null;   
		}
	}

	/**
	 * This does not set the running flag itself, so it starts a thread only if a start method
	 * already set it and the state is not RS_NONE. The previous timeout thread is always stopped
	 * first.
	 */
	private synchronized void startAccessCmdTimeoutResponseThread(long timeout) {
		Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");
		stopAccessCmdTimeoutResponseThread();
		if ((getState() != 0) && isAccessCmdRunning()){
			accessCmdTimeoutThread = new AccessCmdTimeoutThread(this, timeout);
			accessCmdTimeoutThread.setName("AccessCmdTimeoutResponseThread");
			accessCmdTimeoutThread.start();
		}
	}

	/**
	 * Safe to call when no timeout thread exists; it then only logs.
	 */
	private synchronized void stopAccessCmdTimeoutResponseThread() {
		Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");

		if (accessCmdTimeoutThread != null) {
			accessCmdTimeoutThread.cancel();
			if (accessCmdTimeoutThread.isAlive()) {
				try {
					accessCmdTimeoutThread.join(accessCmdTimeoutThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdTimeoutThread = null;
		}
	}

	/**
	 * Dispatches on the thread name, so the read thread must be named exactly "SerialReadThread"
	 * or "SerialReadThreadE710". Any other name, or no thread, does nothing.
	 */
	protected void clearThreadCollection() {
		if(readThread != null){
			if (readThread.getName().equals("SerialReadThread")) {
				Logger.log(3, false, TAG, "clearThreadCollection::SerialReadThread");
				((SerialReadThread) readThread).clearThreadCollection();
			}
			else if(readThread.getName().equals("SerialReadThreadE710")){
				Logger.log(3, false, TAG, "clearThreadCollection::SerialReadThreadE710");
				((SerialReadThreadE710) readThread).clearCollections();
			}
		}
	}

	@Override
	protected void postMessage(int msgID, int arg1, int arg2, Object obj) {
		try {
			// obj is cast to String here, so this path expects a String or null. Only when it
			// matches the "" literal is null sent in its place.
			if (null != obj){
				if ((String)obj == "")
					obj = null;
			}
			if(mHandler_thirdparty != null){				
				mHandler_thirdparty.obtainMessage(msgID, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}
	@Override
	protected void postMessageNow(int msgID, int arg1, int arg2, Object obj) {
		try {
			if(mHandler_thirdparty != null){
				mHandler_thirdparty.obtainMessage(msgID, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}
	protected void sendMessageDelayed(int msgID, int arg1, int arg2, Object obj, long delay){
		Logger.log(3, false, TAG, "sendMessage");
		try {
			// Same String precondition and "" substitution as postMessage.
			if (obj != null){
				if ((String)obj == "")
					obj = null;
			}
			if(mHandler_thirdparty != null){
				Logger.log(3, false, TAG, "sendMessage to Thirdpaty");				
				// The delay is in milliseconds, counted from now on the third-party handler's
				// queue.
				mHandler_thirdparty.sendMessageDelayed(mHandler_thirdparty.obtainMessage(msgID, arg1, arg2, obj), delay);
			}
			else {
				// The message is dropped when there is no handler; this log line is the only trace
				// of it.
				Logger.log(3, false, TAG, "sendMessage::Handler is NULL!!!");
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}

	/**
	 * Creates and opens the reader lazily on first use, clears its resume listener and marks it
	 * not idle. Returns true only when a reader was created by this call.
	 */
	protected boolean checkBarcodeAlive(){
		if(barcodeReader == null){
			Logger.log(3, true, TAG,  "checkBCBarcodeAlive");
			barcodeReader = new BarcodeReader(context, this);
			barcodeReader.open();
			barcodeReader.setResumeListener(null);
			barcodeIdle = false;
			return true;
		}
		else 
			return false;
	}

	protected boolean barcodePressed(){
		Logger.log(3, false, TAG, "barcodePressed");
		// The return value is ignored; the call only makes sure a reader exists before the trigger
		// is pressed.
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			barcodeReader.pressTrigger();
			return true;
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}		
	}
	
	protected boolean barcodeReleased(boolean abort){
		Logger.log(3, false, TAG, "barcodeReleased");
		checkBarcodeAlive();

		if (barcodeReader != null){
			barcodeReader.releaseTrigger(abort);
			return true;
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}
	}

	protected int barcodeGetParamInt(int param, String PrePostVal){	
		Logger.log(3, false, TAG, "barcodeGetParamInt");
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			return barcodeReader.getParamInt(param, PrePostVal);
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			// With no reader, the int getters and setters return -35.
			return -35;
		}
	}

	protected int barcodeSetParamStr(int param, String PrePostVal, String value){	
		Logger.log(3, false, TAG, "barcodeSetParamStr");
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			return barcodeReader.setParamStr(param, PrePostVal, value);
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			return -35;
		}
	}
	
	protected String barcodeGetParamStr(int param, String PrePostVal){
		Logger.log(3, false, TAG, "barcodeGetParamStr");
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			return barcodeReader.getParamStr(param, PrePostVal);
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			// The String getters return the same code as text, "-35", so callers must parse it to
			// tell it apart from a real value.
			return Integer.toString(-35);
		}
	}

	protected int barcodeSetParameter(int param, String Values){	
		Logger.log(3, false, TAG, "barcodeSetParameter");
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			return barcodeReader.setParameter(param, Values);
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			return -35;
		}
	}

	protected String barcodeGetParameter(int param){	
		Logger.log(3, false, TAG, "barcodeGetParameter");
		checkBarcodeAlive();
		
		if (barcodeReader != null){
			return barcodeReader.getParameter(param);
		}
		else{
			Logger.log(2, true, TAG, "Barcode is not active state");
			return Integer.toString(-35);
		}
	}	
	
	// Checks that a received command byte matches the request state it answers
	private boolean isValidCommand( int pstate, byte ccmd ){
		boolean result = false;
		// Masking with 0xff and casting back to byte gives the same byte as ccmd, so the cases
		// that compare ccmd directly behave exactly like the ones that compare ccmdnonbyte.
		byte ccmdnonbyte = (byte)( ccmd & 0xff );

		switch ( pstate ){	
			case 65552 :	if( ccmdnonbyte == (byte)0x70 ) result = true;	break;
			case 65568 :	if( ccmdnonbyte == (byte)0x71 ) result = true;	break;
			case 65584 :	if( ccmdnonbyte == (byte)0x08 ) result = true;	break;
			case 65616 :	if( ccmdnonbyte == (byte)0x00 ) result = true;	break;
			case 65632 :	if( ccmdnonbyte == (byte)0x01 ) result = true;	break;
			case 65648 :	if( ccmdnonbyte == (byte)0x02 ) result = true;	break;
			case 65664 :	if( ccmdnonbyte == (byte)0x03 ) result = true;	break;
			case 65680 :	if( ccmdnonbyte == (byte)0x07 ) result = true;	break;
			case 65792 :	if( ccmdnonbyte == (byte)0x80 ) result = true;	break;
			case 65808 :	if( ccmdnonbyte == (byte)0x84 ) result = true;	break;
			case 65824 :	if( ccmdnonbyte == (byte)0x85 ) result = true;	break;
			case 65840 :	if( ccmdnonbyte == (byte)0x86 ) result = true;	break;
			case 65856 :	if( ccmdnonbyte == (byte)0x10 ) result = true;	break;
			case 65872 :	if( ccmdnonbyte == (byte)0x90 ) result = true;	break;
			case 65888 :	if( ccmdnonbyte == (byte)0x89 ) result = true;	break;
			case 65904 :	if( ccmdnonbyte == (byte)0x13 ) result = true;	break;
			case 65920 :	if( ccmdnonbyte == (byte)0x11 ) result = true;	break;
			case 65936 :	if( ccmdnonbyte == (byte)0x12 ) result = true;	break;
			case 66048 :	if( ccmdnonbyte == (byte)0x91 ) result = true;	break;
			case 66064 :	if( ccmdnonbyte == (byte)0x14 ) result = true;	break;
			case 66080 :	if( ccmdnonbyte == (byte)0x09 ) result = true;	break;
			case 66112 :	if( ccmdnonbyte == (byte)0xf1 ) result = true;	break;
			case 66128 :	if( ccmdnonbyte == (byte)0xf2 ) result = true;	break;
			case 66144 :	if( ccmdnonbyte == (byte)0xf3 ) result = true;	break;
			case 66160 :	if( ccmdnonbyte == (byte)0xe1 ) result = true;	break;
			case 66176 :	if( ccmdnonbyte == (byte)0xe2 ) result = true;	break;
			case 66192 :	if( ccmdnonbyte == (byte)0xe3 ) result = true;	break;
			case 66304 :	if( ccmdnonbyte == (byte)0xe4 ) result = true;	break;
			case 66320 :	if( ccmdnonbyte == (byte)0xe5 ) result = true;	break;
			case 66336 :	if( ccmdnonbyte == (byte)0x93 ) result = true;	break;
			case 66352 :	if( ccmdnonbyte == (byte)0x94 ) result = true;	break;
			case 66368 :	if( ccmdnonbyte == (byte)0x15 ) result = true;	break;
			case 66384 :	if( ccmdnonbyte == (byte)0x16 ) result = true;	break;
			case 66400 :	if( ccmdnonbyte == (byte)0x17 ) result = true;	break;
			case 66416 :	if( ccmdnonbyte == (byte)0x06 ) result = true;	break;
			case 66432 :	if( ccmdnonbyte == (byte)0x83 ) result = true;	break;
			case 66448 :	if( ccmdnonbyte == (byte)0xa0 ) result = true;	break;
			case 66560 :	if( ccmdnonbyte == (byte)0x18 ) result = true;	break;
			case 66576 :	if( ccmd == (byte)0x96 )		result = true;	break;
			case 66592 :	if( ccmd == (byte)0x1c )		result = true;	break;
			// These three states accept any command byte. States with no case here, such as
			// RS_INVENTORY (2), always fail.
			case 66608 :
			case 66624 :
			case 2097152 :	result = true;	break;
			case 66640 :	if( ccmdnonbyte == (byte)0xb3 ) result = true;	break;
			case 66656 :	if( ccmdnonbyte == (byte)0xb4 ) result = true;	break;
			case 66672 :	if( ccmdnonbyte == (byte)0xb5 ) result = true;	break;
			case 66688 :	if( ccmdnonbyte == (byte)0xb6 ) result = true;	break;
			case 66704 :	if( ccmdnonbyte == (byte)0xb7 ) result = true;	break;
			case 66816 :	if( ccmdnonbyte == (byte)0xb8 ) result = true;	break;
			case 66832 :	if( ccmdnonbyte == (byte)0xb9 ) result = true;	break;
			case 66848 :	if( ccmdnonbyte == (byte)0xba ) result = true;	break;
			case 66864 :	if( ccmdnonbyte == (byte)0xbb ) result = true;	break;
			case 66880 :	if( ccmdnonbyte == (byte)0xbc ) result = true;	break;
			case 66896 :	if( ccmdnonbyte == (byte)0xbd ) result = true;	break;
			case 66912 :	if( ccmdnonbyte == (byte)0xbe ) result = true;	break;
			case 66928 :	if( ccmdnonbyte == (byte)0xbf ) result = true;	break;
			case 66944 :	if( ccmdnonbyte == (byte)0x19 ) result = true;	break;
			case 67088 :	if( ccmdnonbyte == (byte)0x40 ) result = true;	break;
			case 67104 :	if( ccmdnonbyte == (byte)0x41 ) result = true;	break;
			case 67120 :	if( ccmdnonbyte == (byte)0x42 ) result = true;	break;
			case 67136 :	if( ccmdnonbyte == (byte)0x43 ) result = true;	break;
			case 67152 :	if( ccmdnonbyte == (byte)0x44 ) result = true;	break;
			case 67168 :	if( ccmdnonbyte == (byte)0x45 ) result = true;	break;
			case 67184 :	if( ccmdnonbyte == (byte)0x46 ) result = true;	break;
			case 67200 :	if( ccmdnonbyte == (byte)0x47 ) result = true;	break;
			case 67216 :	if( ccmdnonbyte == (byte)0x48 ) result = true;	break;
			case 67328 :	if( ccmdnonbyte == (byte)0x4b ) result = true;	break;
			case 67344 :	if( ccmd == (byte)0x8b )		result = true;	break;
			case 67360 :	if( ccmd == (byte)0x1f )		result = true;	break;
			case 67376 :	if( ccmdnonbyte == (byte)0xd2 ) result = true;	break;
			case 67392 :	if( ccmdnonbyte == (byte)0xd1 ) result = true;	break;
			case 67408 :	if( ccmdnonbyte == (byte)0xd3 ) result = true;	break;
			case 67424 :	if( ccmdnonbyte == (byte)0xd4 ) result = true;	break;
			default: 	break;
		}
		
		// Only rejected responses are logged. The state is printed by name and the byte as a
		// signed int, so 0x96 shows as -106.
		if( !result ){			
			Logger.log(3, false, TAG, "invalidCommnad result = " + result + " state = " + getStateName( pstate ) + " ccmd = " + (int)ccmd );
		}
		
		return result;
	}

	private String getStateName( int state ) {
		int pstate = state;
		// This is also the name for states 66624 to 66704, whose cases below break without
		// assigning one. Numbers not listed come back as "RS_SD_UNKNOWN = n".
		String pstatename = "RS_SB_SET_COMMAND";
		
		// Used only to make log lines readable; it has no effect on command validation.
		switch ( pstate ){	
			case 0 : 			pstatename = "RS_NONE";						break;
			case 2 : 			pstatename = "RS_INVENTORY";				break;
			case 4 : 			pstatename = "RS_READ";						break;
			case 8 : 			pstatename = "RS_WRITE";					break;
			case 16 : 			pstatename = "RS_LOCK";						break;
			case 32 :			pstatename = "RS_KILL";						break;
			case 64 : 			pstatename = "RS_BLOCKWRITE";				break;
			case 128 : 			pstatename = "RS_BLOCKERASE";				break;
			case 256 : 			pstatename = "RS_BLCOKPERMALOCK";			break;
			case 512 : 			pstatename = "RS_READ_REGISTER";			break;
			case 1024 : 		pstatename = "RS_WRITE_REGISTER";			break;
			case 2048 : 		pstatename = "RS_READ_OEMDATA";				break;
			case 4096 : 		pstatename = "RS_WRITE_OEMDATA";			break;
			case 8192 : 		pstatename = "RS_UPDATE_FW_BEGIN";			break;
			case 16384 : 		pstatename = "RS_UPDATE_FW";				break;
			case 32768 : 		pstatename = "RS_UPDATE_FW_END";			break;
			case 65536 :		pstatename = "RS_SD_TRIGGER_PRESSED";		break;
			case 65552 : 		pstatename = "RS_SD_CONNECT";				break;
			case 65568 : 		pstatename = "RS_SD_DISCONNECT";			break;
			case 65584 : 		pstatename = "RS_SD_CONNECT_STATE";			break;
			case 65616 : 		pstatename = "RS_SD_GET_VERSION";			break;
			case 65632 : 		pstatename = "RS_SD_GET_BATTERY_STATUS";	break;
			case 65648 : 		pstatename = "RS_SD_GET_BATCH_TOTAL_COUNT";	break;
			case 65664 : 		pstatename = "RS_SD_GET_BATCH_RECORD";		break;
			case 65680 : 		pstatename = "RS_SD_GET_TRIGGER_MODE";		break;
			case 65792 : 		pstatename = "RS_SD_SET_RTC_TIME";			break;
			case 65808 : 		pstatename = "RS_SD_REMOVE_ALL_BATCH";		break;
			case 65824 : 		pstatename = "RS_SD_SET_BUZZER_LEVEL";		break;
			case 65840 :		pstatename = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";break;
			case 65856 : 		pstatename = "RS_SD_GET_RTC_TIME";			break;
			case 65872 : 		pstatename = "RS_SD_SET_TRIGGER_MODE";		break;
			case 65888 : 		pstatename = "RS_SD_SET_BUZZER_MUTE";		break;
			case 65904 : 		pstatename = "RS_SD_GET_BUZZER_MUTE";		break;
			case 65920 : 		pstatename = "RS_SD_GET_BUZZER_LEVEL";		break;
			case 65936 :		pstatename = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";break;
			case 66048 : 		pstatename = "RS_SD_RFID_REBOOT";			break;
			case 66064 : 		pstatename = "RS_SD_GET_CHARGE_STATE";		break;
			case 66080 : 		pstatename = "RS_SD_GET_SERIAL_NUMBER";		break;
			case 66096 : 		pstatename = "RS_SD_UPDATE_SD_FIRMWARE";	break;
			case 66112 : 		pstatename = "RS_SD_UPDATE_FW_BEGIN";		break;
			case 66128 : 		pstatename = "RS_SD_UPDATE_FW";				break;
			case 66144 : 		pstatename = "RS_SD_UPDATE_FW_END";			break;
			case 66160 : 		pstatename = "RS_SD_TEST_LED_COMM";			break;
			case 66176 : 		pstatename = "RS_SD_TEST_LED_BATT";			break;
			case 66192 : 		pstatename = "RS_SD_TEST_LED_MODE";			break;
			case 66304 : 		pstatename = "RS_SD_TEST_LED_POWER";		break;
			case 66320 : 		pstatename = "RS_SD_TEST_LED_STATUS";		break;
			case 66336 : 		pstatename = "RS_SD_SET_MODE_KEY_ENABLE";	break;	
			case 66352 : 		pstatename = "RS_SD_SET_TRIGGER_KEY_ENABLE";	break;
			case 66368 : 		pstatename = "RS_SD_GET_MODE_KEY_ENABLE_STATE";	break;
			case 66384 :		pstatename = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";	break;
			case 66400 : 		pstatename = "RS_SD_GET_BT_VERSION";		break;
			case 66416 : 		pstatename = "RS_SD_GET_BT_NAME";			break;
			case 66432 : 		pstatename = "RS_SD_SET_BT_NAME";			break;
			case 66448 : 		pstatename = "RS_SD_SLED_RESET_DEFAULT";	break;
			case 66560 : 		pstatename = "RS_SD_GET_BOOTLOADER_VERSION";break;
			case 66576 :		pstatename = "RS_SD_SET_TAG_BUZZER_ENABLE";	break;
			case 66592 :		pstatename = "RS_SD_GET_TAG_BUZZER_STATE";	break;
			case 66608 : 		pstatename = "RS_SB_REQ_COMMAND";			break;
			case 66624 :
			case 66640 :
			case 66656 :
			case 66672 :
			case 66688 :
			case 66704 :		break;
			case 66816 : 		pstatename = "RS_SB_SET_PREFIX";			break;
			case 66832 : 		pstatename = "RS_SB_GET_PREFIX";			break;
			case 66848 : 		pstatename = "RS_SB_SET_SUFFIX";			break;
			case 66864 : 		pstatename = "RS_SB_GET_SUFFIX";			break;
			case 66880 : 		pstatename = "RS_SB_SET_PREAMBLE";			break;
			case 66896 : 		pstatename = "RS_SB_GET_PREAMBLE";			break;
			case 66912 : 		pstatename = "RS_SB_SET_POSTAMBLE";			break;
			case 66928 : 		pstatename = "RS_SB_GET_POSTAMBLE";			break;
			case 66944 : 		pstatename = "RS_SD_GET_SLED_BOARD_TYPE";	break;
			case 67088 :		pstatename = "RS_SD_GET_SMART_BATT_STATUS";	break;
			case 67104 : 		pstatename = "RS_SD_GET_SMART_BATT_VOLTAGE"; break;
			case 67120 : 		pstatename = "RS_SD_GET_SMART_BATT_PRESENT_STATUS"; break;
			case 67136 : 		pstatename = "RS_SD_GET_SMART_BATT_LEVEL";	break;
			case 67152 : 		pstatename = "RS_SD_GET_SMART_BATT_LIFE_TIME";	break;
			case 67168 : 		pstatename = "RS_SD_GET_SMART_BATT_HEALTH";	break;
			case 67184 : 		pstatename = "RS_SD_GET_SMART_BATT_TEMPERATURE"; break;
			case 67200 : 		pstatename = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";	break;
			case 67216 : 		pstatename = "RS_SD_GET_SMART_BATT_CAPACITY"; break;
			case 67328 : 		pstatename = "RS_SD_GET_SMART_BATT_SERIAL";	break;
			case 67344 : 		pstatename = "RS_SD_SET_LED_ENABLE";		break;	
			case 67360 : 		pstatename = "RS_SD_GET_LED_ENABLE_STATE";	break;
			case 131072 :		pstatename = "RS_SD_TRIGGER_RELEASED";		break;
			case 262144 :		pstatename = "RS_SD_TRIGGER_LOW_BAT";		break;
			case 524288 : 		pstatename = "RS_STOP";		break;
			case 1048576 : 		pstatename = "RS_SD_COMMAND";		break;
			case 2097152 : 		pstatename = "RS_CARRIER_ON";		break;
			case 13172735 :		pstatename = "RS_ALL";		break;
			case 1073741824 :	pstatename = "RS_EXIT";		break;
			
			default: 	pstatename = "RS_SD_UNKNOWN = " + pstate;	break;
		}

		return pstatename;
	}



    /**
     * Most cases write a command to register 61440 only when the current state matches that case.
     * In any other state the message is dropped silently.
     */
    public void handleSledMessage(Message inputMessage) {
        switch (inputMessage.what) {
            case 5:
                if (this.getState() == 2) {
                    writeRegister(61440, 15);
                }
                break;
            case 6:
                if (this.getState() == 4) {
                    writeRegister(61440, 16);
                }
                break;
            case 9:
                updateState(0, this.getState());
                setPendingFlag(false);
                postMessage(1, 51, 0, null);
                break;
            case 11:
                // UART events are handled only for sled type 1. Other types ignore them without
                // posting.
                if (this.getSledType() == 1) {
                    Logger.log(3, false, TAG, "MSG_SLED_UART_EVENT");
                    this.handleUartEvent(this.context, uartEventInfo);
                    this.postMessage(1, 52, 0, null);
                }
                break;
            case 22:
                if (this.getState() == 8) {
                    writeRegister(61440, 17);
                }
                break;
            case 23:
                if (this.getState() == 16) {
                    writeRegister(61440, 18);
                }
                break;
            case 24:
                if (this.getState() == 32) {
                    writeRegister(61440, 19);
                }
                break;
            case 25:
                if (this.getState() == 64) {
                    writeRegister(61440, 31);
                }
                break;
            case 26:
                if (this.getState() == 256) {
                    writeRegister(61440, 46);
                }
                break;
            case 27:
                if (this.getState() == 128) {
                    writeRegister(61440, 30);
                }
                break;
            case 32:
                if (this.getState() == 1)
                    startCustomReadFast(ackCount, cmdParam1, errorCode, lastMessage);
                break;
            // Protocol versions other than 1 and 2 stop nothing, but the critical temperature
            // message is still posted.
            case 34:
                if (this.getProtocolVersion() == 1) {
                    stopInventory();
                } else if (this.getProtocolVersion() == 2) {
                    stop();
                }

                Logger.log(3, false, TAG, "GetDataForBBNotificationE710::SEND#2 MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                postMessage(1, 43, -50, null);
                break;
            case 4:
                postMessage(1, 49, inputMessage.arg1, null);
                break;
            case 3:
                postMessage(0, 24, inputMessage.arg1, null);
                break;
            case 33:
                postMessage(0, 54, inputMessage.arg1, null);
                break;
            case 31:
                postMessage(1, 67, inputMessage.arg1, null);
                break;
            case 2:
                if (this.getProtocolVersion() == 1) {
                    stopInventory();
                } else if (this.getProtocolVersion() == 2) {
                    stop();
                }
                postMessage(1, 46, -12, null);
                break;
            case 1:
                analyzeResponse((byte[]) inputMessage.obj);
                break;

            case 20:
                postMessage(2, 81, 0, null);
                break;

            case 21:
                postMessage(2, 82, 0, null);
                break;

        }

    }

    protected int toRfAccessCmd(int cmd) {
        Logger.log(3, false, TAG, "getRFAccessCmdMsgFromRFCmd");
        // Command 13 keeps the initial 7, and any command not listed maps to 50.
        int rfCmd = 7;
        switch (cmd) {
            case 1:
                rfCmd = 6;
                break;
            case 2:
                rfCmd = 12;
                break;
            case 7:
                rfCmd = 13;
                break;
            case 9:
                rfCmd = 14;
                break;
            case 10:
                rfCmd = 16;
                break;
            case 11:
                rfCmd = 21;
                break;
            case 12:
                rfCmd = 15;
                break;
            case 13:
                break;
            case 14:
                rfCmd = 8;
                break;
            case 15:
                rfCmd = 9;
                break;
            case 16:
                rfCmd = 10;
                break;
            case 18:
                rfCmd = 5;
                break;
            case 20:
                rfCmd = 11;
                break;
            default:
                rfCmd = 50;
                break;
            case 48:
                rfCmd = 51;
                break;
            case 49:
                rfCmd = 52;
                break;
        }


        return rfCmd;
    }

    @Override
    protected void sendShortWithLong(short addr, long value) {
        writeRegisterLong(addr, (long) value);
    }

    @Override
    protected void sendTextCommand(String value, String tag) {
        // Version 1 uses setRegSetting2 and version 2 uses setRegSetting. Any other version sends
        // nothing.
        switch (this.getProtocolVersion()) {
            case 1:
                setRegSetting2(73, value, tag, (String) null, (String) null);
                break;
            case 2:
                setRegSetting(73, value, tag, (String) null, (String) null);
        }

    }

    @Override
    protected void dispatchToHandler(Message m) {
        handler.dispatchMessage(m);
    }

    @Override
    protected void releaseResumeListener() {
        if (barcodeReader != null) {
            barcodeReader.setResumeListener((BCResumeListener) null);
        }
    }

    @Override
    protected void onAccessCmdFailed() {
        Logger.log(0, true, TAG, "indyAccessCmdFailed " + this.getState());
        setAccessCmdRunning(false);
        // State 1 is a custom inventory. Failures there are ignored and the state is left
        // unchanged, but the running flag is already cleared. Any other non-zero state is reset to
        // 0 and the failure is reported with -32.
        if (this.getState() != 0) {
            if (this.getState() == 1) {
                Logger.log(0, true, TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
                return;
            }

            this.updateState(0, this.getState());
            int ret = toRfAccessCmd(ReaderState.getCommand());
            // In alternate access mode, a command that maps to 5 is reported as 17 instead.
            ret = ret == 5 && altAccessMode ? 17 : ret;
            postMessage(0, ret, -32, null);
        }
    }

    @Override
    protected void onAccessCmdTimeout() {
        Logger.log(0, true, TAG, "indyAccessCmdTimeout " + this.getState());
        // Unlike a failure, a timeout resets the state in every case, including state 1, and
        // reports code 10.
        this.updateState(0, this.getState());
        int ret = toRfAccessCmd(ReaderState.getCommand());
        ret = ret == 5 && altAccessMode ? 17 : ret;
        postMessage(0, ret, 10, null);
    }

    @Override
    protected void setAccessCmdRunning(boolean run) {
        Logger.log(3, false, TAG, "setAccessCndRunningState " + run);
        // Guarded by accessLock so a flag set on one thread is seen by readers on another.
        synchronized (accessLock) {
            accessCmdRunning = run;
        }
    }

    @Override
    protected boolean isAccessCmdRunning() {
        synchronized (accessLock) {
            return accessCmdRunning;
        }
    }

    public int writeE710Data(int mem, String hexStr) {
        Logger.log(3, false, TAG, "indyWriteE710");
        if (!isSledAvailable()) return -1;

        AccessResult.reset();
        ReaderState.reset();
        ReaderState.setCommand(14);
        int i2 = 0;
        int length = hexStr.length();
        // Each 16-bit word needs exactly 4 hex characters, so "E2001234" is 2 words. The reset and
        // command setup above have already run when this check rejects the input.
        if (length % 4 != 0) return -1;

        length /= 4;
        char[] cArr = hexStr.toCharArray();
        int[] iArr = new int[100];
        ByteUtil.hexCharsToWords(iArr, cArr);
        updateState(0, this.getState());
        updateState(8, 0);
        writeRegister(2562, 3);
        if (mem == 1) {
            writeRegister(2563, 192);
        } else {
            writeRegister(2563, 208);
        }

        writeRegister(2564, length);
        // words beyond the first 16 go to a second register page
        if (length >= 17) {
            i2 = length - 16;
        }
        Logger.log(3, true, TAG, "nWcount = " + length + " ,nWcount17Over = " + i2);
        writeRegister(2568, 0);
        // All 16 word registers starting at 2569 are always written, even for fewer words. Each
        // value carries the word index in the high 16 bits and the word in the low 16, e.g. index
        // 3 with word 0x1234 gives 0x00031234.
        for (int i3 = 0; i3 < 16; i3++) {
            writeRegisterInt((short) (i3 + 2569), iArr[i3] | (i3 << 16));
        }
        // Register 2568 set to 1 selects the second page, whose registers start again at 2569
        // while the index field continues from 16. For example, 20 words give i2 = 4, and words 16
        // to 19 go to 2569 to 2572.
        if (i2 > 0) {
            writeRegister(2568, 1);
            for (int i4 = 0; i4 < i2; i4++) {
                int i5 = i4 + 16;
                int i6 = (i5 << 16) | iArr[i5];
                Logger.log(3, true, TAG, "regValue = " + i6);
                writeRegisterInt((short) (i4 + 2569), i6);
            }
        }

        writeRegister(61440, 17);
        return 0;
    }

    public int ndKeyVerification(int sigType) {
        Logger.log(3, false, TAG, "indy_ND_KeyVerification");
        if (!isSledAvailable()) return -1;

        this.updateState(0, 13172735);
        this.updateState(4, 0);
        AccessResult.reset();
        ReaderState.reset();
        ReaderState.setCommand(13);
        writeRegister(2562, 3);
        if (sigType == 1) {
            writeRegister(2563, 192);
        } else {
            writeRegister(2563, 208);
        }

        writeRegister(2564, 8);
        writeRegister(61440, 16);
        return 0;
    }

    public int ndKeyActivation(int sigType) {
        Logger.log(3, false, TAG, "indy_ND_KeyActivation");
        if (!isSledAvailable()) return -1;

        this.updateState(0, 13172735);
        this.updateState(8, 0);
        AccessResult.reset();
        ReaderState.reset();
        ReaderState.setCommand(14);
        char[] cArr = "E200".toCharArray();
        int[] iArr = new int[100];
        ByteUtil.hexCharsToWords(iArr, cArr);
        writeRegister(2562, 3);
        if (sigType == 1) {
            writeRegister(2563, 200);
        } else {
            writeRegister(2563, 216);
        }

        writeRegister(2564, 1);
        // The loop runs once with index 0, so the register gets the bare first word parsed from
        // "E200".
        for (int i3 = 0; i3 < 1; i3++) {
            writeRegisterInt((short) (i3 + 2569), iArr[i3] | (i3 << 16));
        }

        writeRegister(61440, 17);
        return 0;
    }

    public int ndAuthenticateTam1() {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM1");
        if (!this.isSledAvailable()) return -1;

        this.updateState(0, 13172735);
        this.updateState(4194304, 0);
        AccessResult.reset();
        ReaderState.reset();
        ReaderState.setCommand(48);
        writeRegister(61440, 48);
        return 0;
    }

    public int ndAuthenticateTam2(int workType, int bank, int offset) {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM2");
        if (!isSledAvailable()) return -1;

        updateState(0, 13172735);
        updateState(8388608, 0);
        AccessResult.reset();
        ReaderState.reset();
        ReaderState.setCommand(49);

        writeRegister(2562, workType);
        writeRegister(2563, bank);
        writeRegister(2564, offset);
        writeRegister(61440, 49);

        return 0;
    }

    public int imjAuthenticate(String str) {
        Logger.log(3, false, TAG, "indy_IMJ_Authenticate");
        if (!isSledAvailable()) return -1;

        updateState(0, 13172735);
        updateState(4194304, 0);
        AccessResult.reset();
        ReaderState.reset();
        ReaderState.setCommand(50);
        // The buffer holds two header bytes followed by at most 4 data bytes. An input longer than
        // 4 bytes makes arraycopy throw, and a shorter one leaves the trailing bytes at 0.
        byte[] dataBuf = new byte[6];
        byte[] bytes = ByteUtil.hexToBytes(ByteUtil.normalizeHex(str));
        dataBuf[0] = 0;
        dataBuf[1] = 62;
        System.arraycopy(bytes, 0, dataBuf, 2, bytes.length);
        sendData(dataBuf);
        return 0;
    }

    /**
     * Reads the capacity of the host device's own battery through BatteryManager, not the sled's.
     */
    protected int getBatteryChargeProperty() {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        return level;
    }

    protected String getSledInChargeInfo() {
        String result = "";
        try {
            Intent intent;

            if (Build.VERSION.SDK_INT >= 26) {
                Logger.log(3, true, TAG, "A14::getSledInChargeInfo");
                // Passing a null receiver only returns the current sticky battery intent and
                // registers nothing.
                intent = context.getApplicationContext().registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                        Context.RECEIVER_EXPORTED);
            } else {
                intent = context.getApplicationContext().registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            }

            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Any other plugged value, including the -1 used when the extra is missing, counts as
            // not charging and gives "0". An exception, such as a null intent, leaves "".
            boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            result = isCharging ? "1" : "0";

        } catch (Exception e) {
            // charging state unknown: report an empty value
        }
        return result;
    }

    @Override
    protected int toCmdCategory(int cmd) {
        int partition = 0;
        switch (cmd) {
            case 1:
            case 36:
            case 37:
                partition = 1;
                break;
            case 7:
                partition = 4;
                break;
            case 9:
                partition = 1;
                break;
            case 11:
            case 15:
            case 29:
                partition = 1;
                break;
            case 13:
                partition = 2;
                break;
            case 14:
                partition = 3;
                break;
            case 17:
                partition = 7;
                break;
            case 30:
                partition = 6;
                break;
            case 31:
                partition = 5;
                break;
            case 12:
                partition = 9;
                break;
            case 32:
                partition = 8;
                break;
        }
        return partition;
    }

    /**
     * Gives the same category as toCmdCategory for every input, with unlisted commands giving 0.
     * Both mappings must change together.
     */
    protected int toCmdCategoryAlt(int arg) {
        int i2 = 0;
        switch (arg) {
            case 1:
            case 9:
            case 11:
            case 15:
            case 29:
            case 36:
            case 37:
                i2 = 1;
                break;
            case 7:
                i2 = 4;
                break;
            case 13:
                i2 = 2;
                break;
            case 14:
                i2 = 3;
                break;
            case 17:
                i2 = 7;
                break;
            case 30:
                i2 = 6;
                break;
            case 31:
                i2 = 5;
                break;
            case 12:
                i2 = 9;
                break;
            case 32:
                i2 = 8;
                break;
        }
        return i2;
    }
}
