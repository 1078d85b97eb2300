package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * State and helpers shared by the sled protocol: command state and status, the link locks, the
 * app's handler, the settings holders and the inventory report options.
 */
abstract class BaseProtocol {
    private static final String TAG = BaseProtocol.class.getSimpleName();

    // command state: a bit per command in progress, and the last result as text
    protected int mState;
    protected final Object mStateLockObj = new Object();
    protected String mStatus;
    protected boolean mPendingFlag;
    protected boolean mSledAvailable;
    protected final Object mWriteLockObj = new Object();
    protected final Object accessLock = new Object();
    protected boolean accessCmdRunning;
    protected int sledState;
    /** The last ACK/NACK frame body sent, resent when the sled asks again. */
    protected byte[] latestAck = {0x00, 0x20, 0x01};

    protected Context context;
    /** The app's handler: every event and result message goes here. */
    protected Handler mHandler_thirdparty;

    protected Config config = new Config();
    protected SledSettings mSettings = new SledSettings();
    protected ParamStore mParamStore = new ParamStore();
    protected StateTracker stateTracker = new StateTracker();
    protected CommandInfo mCommandInfo = new CommandInfo();
    protected EventInfo mEventInfo = new EventInfo();
    protected CommandBuilder commandBuilder = new CommandBuilder();
    protected RfidSettings rfidSettings;
    protected RfidInfo rfidInfo;
    protected SledInfo sledInfo;
    protected TagInfo tagInfo;
    protected Defaults defaults;
    protected AccessParams accessParams;
    protected SelectionCriterias selection;
    protected Packet listener;
    protected BarcodeReader barcodeReader;
    protected boolean barcodeIdle, barcodeReady, mSessionStopped;
    protected Object uartEventInfo;
    // The command in progress and the access outcome live in the static members of ReaderState
    // and AccessResult; these fields name them where the protocol reaches them.
    protected ReaderState readerState, request;
    protected AccessResult statusHelper, responseBuffer;
    protected IndySettingResponseThread indySettingResponseThread;
    protected InventoryStopResponseThread inventoryStopResponseThread;

    // inventory and report options
    protected boolean flagA, flagB, fastMode, autoCal, rssiFilter;
    protected boolean locationEnabled, locationCodeEnabled, locateMode, locateReportTag, phaseEnabled, frequencyEnabled;
    protected boolean rssiLimitEnabled, epcDecodeEnabled, epcHexFormat, tagDataOption;
    protected boolean customFlag1, customFlag2, customFlag3, customFlag4, altAccessMode, accessTimeoutDisabled;
    protected double rssiLimit;

    protected abstract int sendCommand(byte[] frame);
    protected abstract int sendData(byte[] frame);
    protected abstract int sendCommand2(byte[] data);
    protected abstract boolean startSession(BCResumeListener listener);
    protected abstract boolean stopSession();
    protected abstract void setStatus(String status);
    protected abstract String getStatus();
    protected abstract void updateState(int set, int clear);
    protected abstract int getState();
    protected abstract int transmitFrame(byte[] frame);
    protected abstract int transmitFrameWithWait(byte[] frame);
    protected abstract int transmitFrameLong(byte[] frame);
    protected abstract int readBank0(byte[] frame);
    protected abstract int readBank1(byte[] frame);
    protected abstract int readBank2(byte[] frame);
    protected abstract void postMessage(int what, int arg1, int arg2, Object obj);
    protected abstract void postMessageNow(int what, int arg1, int arg2, Object obj);
    protected abstract void sendShortWithLong(short addr, long value);
    protected abstract void sendTextCommand(String value, String tag);
    protected abstract void dispatchToHandler(Message m);
    protected abstract void releaseResumeListener();
    protected abstract void onAccessCmdFailed();
    protected abstract void onAccessCmdTimeout();
    protected abstract void setAccessCmdRunning(boolean run);
    protected abstract boolean isAccessCmdRunning();
    protected abstract int toCmdCategory(int cmd);

    abstract int getProtocolVersion();
    abstract int getSledType();
    protected abstract String getSetting(int id);
    protected abstract String getSetting2(int id);
    protected abstract int setSetting(int id, String value);
    protected abstract int setSetting2(int id, String value);
    protected abstract int setRegSetting(int id, String v1, String v2, String v3, String v4);
    protected abstract int setRegSetting2(int id, String v1, String v2, String v3, String v4);
    abstract int setSelection();
    abstract int setSelection2();
    public abstract int applyPostMatch(boolean enable);
    protected abstract int setSimpleInventory(int option);
    protected abstract int processSdCmdWithParam(byte cmd, byte param);

    // Settings go out in the form of the module's protocol: 1 the R2000, 2 the E710.
    void sendSettingCommand(int id, String v1, String v2, String v3, String v4) {
        if (getProtocolVersion() == 1)
            setRegSetting2(id, v1, v2, v3, v4);
        else
            setRegSetting(id, v1, v2, v3, v4);
    }

    String getSettingValue(int id) {
        return getProtocolVersion() == 1 ? getSetting2(id) : getSetting(id);
    }

    void sendSettingValue(int id, String value) {
        if (getProtocolVersion() == 1)
            setSetting2(id, value);
        else
            setSetting(id, value);
    }

    /** Writes the held selection criteria to the module. */
    void applySelectionCriterias() {
        if (getProtocolVersion() == 1)
            setSelection2();
        else
            setSelection();
    }

    /** A frame whose last 2 bytes are the big-endian 16-bit sum of all bytes before them. */
    boolean isChecksumValid(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 2; i++)
            sum += frame[i] & 0xFF;
        return frame.length > 2 && (sum & 0xFFFF) == ((frame[frame.length - 2] & 0xFF) << 8 | (frame[frame.length - 1] & 0xFF));
    }

    /** Setting 64: the simple inventory option; a positive result is success. */
    int applyInventoryOption(int option) {
        return setSimpleInventory(option) == 0 ? 1 : -1;
    }

    /** Barcode setting 63: the barcode trigger mode goes to the sled (command 0xB6). */
    void applyTriggerMode(int mode) {
        processSdCmdWithParam((byte) 0xB6, (byte) mode);
    }

    /** Applies the EPC post-match as setting 40 left it; a positive result is success. */
    int enableEpcMatch() {
        return applyPostMatch(Config.getEpcMatchEnabled() != 0) >= 0 ? 1 : -1;
    }

    void enableEpcMatchDefault() {
        applyPostMatch(true);
    }

    /** The integrated sled's module reports carrier frequencies in 250 kHz steps. */
    boolean isSupportedModule() {
        return getSledType() == 1;
    }

    void handleUartEvent(Context context, Object info) {
        Logger.log(2, true, TAG, "UART event " + info);
    }
}
