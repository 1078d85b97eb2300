package co.kr.veldazo.sled;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;

class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();
    protected final SerialHandler handler = new SerialHandler(this);
    private Thread readThread;
    private RequestQueue requestQueue;

    int retryCount = 0;
    int maxRetries = 2;

    private SledSession accessCmdResponseThread;
    private AccessCmdResponseThreadE710 accessCmdResponseThread2;

    int errorCount = 0;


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

    int ackCount;
    int cmdParam1;
    int errorCode;
    String lastMessage;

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
        if (resumeController != null) {
            resumeController.setResumeListener((BCResumeListener) null);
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
            writeWordRegister((short) (i3 + 2569), iArr[i3] | (i3 << 16));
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
                writeWordRegister((short) (i4 + 2569), i6);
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
            writeWordRegister((short) (i3 + 2569), iArr[i3] | (i3 << 16));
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

    /**
     * Static handler holding only a weak reference, so queued messages do not keep the protocol
     * object alive. Messages that arrive after it has been collected are dropped.
     */
    protected static class SerialHandler extends Handler {
        private final WeakReference<SerProtocol> protocolRef;

        public SerialHandler(SerProtocol protocol) {
            protocolRef = new WeakReference<SerProtocol>(protocol);
        }

        @Override
        public void handleMessage(Message msg) {
            SerProtocol protocol = protocolRef.get();
            if (protocol != null) {
                protocol.handleSledMessage(msg);
            }
        }
    }
}
