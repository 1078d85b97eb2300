package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bluebird.sled.SledManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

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
    private ResponseQueue responseQueue;
    private RequestQueue requestQueue;
    int ackCount;
    private Thread readThread;
    int cmdParam1, errorCode;
    String lastMessage;

    private TimerTask timeoutTask;
    private Timer timeoutTimer;
    private AccessCmdTimeoutThread accessCmdTimeoutThread;
    private SledSession accessCmdResponseThread;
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
        this.barcodeConfig = new Config();
        this.accessParams = new AccessParams();
        setStatus("-1");
        this.context = context;
        callbackHandler = handler;
        // The queue gets the internal SerialHandler, not the handler passed in. That field is set
        // by its initializer before this constructor body runs, so it is never null here.
        responseQueue = new ResponseQueue(this.context, this.handler);
        responseQueue.start();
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
                synchronized (writeLock) {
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
        barcodeConfig.parse(data);
        int id = barcodeConfig.getResultCode();

        if (id == 0) {
            int status = barcodeConfig.getStatus();
            boolean isExtended = ((status & 1) == 1);

            // Extended responses leave both state and status untouched.
            if (isExtended)
                return 0;

            // dispatch on the barcode command id
            int cid = barcodeConfig.getCommand();

            // Commands 5, 7, 11 and 6 return before the state reset below, so the current state is
            // kept.
            if (cid == 5) {
                postMessage(4, 88, 0, (Object) barcodeConfig.getVersion());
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
                barcodeConfig.updateThreshold();

                setStatus(Integer.toString(id));
            } else if (cid == 12) {
                postMessage(4, 88, -32, (Object) null);
                setStatus(Integer.toString(id));
            } else if (cid == 9) {
                setStatus(barcodeConfig.getScanData());
            } else if (cid == 2) {
                setStatus(Integer.toString(id));
                barcodeConfig.updateMode();

                barcodeConfig.updateModeFlags();

                barcodeConfig.updateModeOptions();

                barcodeConfig.updateModeExtras();
            } else if (cid == 8) {
                if (barcodeConfig.getModeState() == 0)
                    sledInfo.resetBarcodeMode();

                setStatus(Integer.toString(barcodeConfig.getModeValue()));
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
            boolean isNotified = ((barcodeConfig.getStatus() & 3) == 2);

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
}
