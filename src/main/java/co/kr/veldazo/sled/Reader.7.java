package co.kr.veldazo.sled;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.view.KeyEvent;

import com.bluebird.keymapper.KeyMapperManager;
import com.bluebird.keymapper.data.KeyMapperData;
import com.mypidion.custommanager.ICustomService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Each public BC_ call checks its argument range, then the battery, then readiness, the pending
 * flag and the protocol state, in that order, before sending one command. Failures come back as
 * negative codes.
 */
public class Reader extends AbstractReader implements ISerialManager
{
    private static final String TAG = Reader.class.getSimpleName();
    private static final String[] modeNames = new String[]{"Level", "Pulse", "Edge", "Autostand"};
    private String hostSerialNumber;
    private SerProtocol protocol;
    private int clientId;
    private boolean initialized = false;
    private static Reader instance = null;
    private DeviceSettings stateHolder;
    private static final Object lock = new Object();
    private ReaderWorker helper;
    private Context context;
    private Handler handler;

    @Override
    public int BC_GetBarcodeKeyFormat() {
        Logger.log(3, true, TAG, "BC_GetBarcodeKeyFormat");
        int leftKey = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int rightKey = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");

        try {
            KeyMapperManager keyMapperManager = (KeyMapperManager) context.getSystemService("keymapper");

            if (keyMapperManager != null) {
                try {
                    KeyMapperData leftKeyInfo = keyMapperManager.getKeyMapping(leftKey);
                    KeyMapperData rightKeyInfo = keyMapperManager.getKeyMapping(rightKey);

                    if (leftKeyInfo == null && rightKeyInfo == null)
                        return 0;
                    // A full swap needs both mappings pointing at each other. A left-to-right
                    // mapping without a right-side entry is reported as 3, not 1.
                    if (leftKeyInfo != null && leftKeyInfo.getTargetKey() == rightKey && rightKeyInfo != null && rightKeyInfo.getTargetKey() == leftKey)
                        return 1;
                    if (leftKeyInfo != null && leftKeyInfo.getTargetKey() == rightKey && rightKeyInfo == null)
                        return 3;
                    if (leftKeyInfo == null && rightKeyInfo != null && rightKeyInfo.getTargetKey() == leftKey)
                        return 2;
                    return 3;
                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "not supported API.");
                    return -36;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "not supported Class.");
                    return -36;
                } catch (NullPointerException e) {
                    Logger.log(0, true, TAG, "NullPointerException");
                    return -36;
                }
            } else
                return -36;

        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find KeyMapper class");
            // This path runs only when the KeyMapperManager class cannot be loaded. The same
            // setting is then read from the system property instead.
            if (Build.VERSION.SDK_INT >= 23) {
                Class<?> c = null;
                try {
                    c = Class.forName("android.os.SystemProperties");
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                Method get = null;
                try {
                    get = c.getMethod("get", String.class, String.class);
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                    return -36;
                }

                String key_custom;
                try {
                    // get is static, so the receiver passed to invoke is ignored. A missing
                    // property reads as "0", which gives 0.
                    key_custom = (String) (get.invoke(c, "persist.bluebird.key_custom", "0"));
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                    return -36;
                }

                if (key_custom == null) return -36;
                else return Integer.parseInt(key_custom);
            } else {
                try {
                    ICustomService iCustomService = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
                    if (iCustomService != null) {
                        String key_custom;
                        try {
                            key_custom = iCustomService.getBBProperty("persist.bluebird.key_custom");
                        } catch (RemoteException e1) {
                            // A remote failure reports 0 rather than -36. A null or empty property
                            // falls through to the final return 0.
                            return 0;
                        }
                        if (key_custom != null && !key_custom.equals(""))
                            return Integer.parseInt(key_custom);
                    }
                } catch (Exception e1) {
                    Logger.log(0, true, TAG, "This API is not supported in this device.");
                    return -36;
                } catch (NoClassDefFoundError e1) {
                    Logger.log(0, true, TAG, "This API is not supported in this device.");
                    return -36;
                }
            }
        }
        return 0;
    }

    @Override
    public int BC_SetBarcodeTriggerMode(int mode) {
        Logger.log(3, true, TAG, "BC_SetBarcodeTriggerMode");

        // The mode indexes modeNames, so only 0 to 3 can be sent. Parameter 503 stores the name
        // string, not the index.
        if ((mode > 3) || (mode < 0)) {
            Logger.log(0, true, TAG, "BCBarcodeTriggerMode range = SDConsts.BCBarcodeTriggerMode.LEVEL ~ SDConsts.BCBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }
        // Callers compare this value against 4 directly. At 4 or below the session is stopped and
        // the command is refused with -12, before any readiness check runs.
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }
        return protocol.barcodeSetParamStr(503, "value", modeNames[mode]);
    }

    @Override
    public int BC_GetBarcodeTriggerMode() {
        Logger.log(3, true, TAG, "BC_GetBarcodeTriggerMode");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }
        String mode = protocol.barcodeGetParamStr(503, "value");
        if (mode == null) return -1;
        // The stored name is mapped back to its index, so modeNames order must match the mode
        // numbers.
        for (int i = 0; i < modeNames.length; i++) {
            if (modeNames[i].equals(mode))
                return i;
        }
        // The protocol reports some failures as the decimal text of the error code. Those are
        // passed through as ints.
        if ("-36".equals(mode))
            return -36;
        if ("-35".equals(mode))
            return -35;
        return -1;
    }

    @Override
    public int BC_SetBarcodeMultiScan(int switchState) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScan");
        if ((switchState != 0) && (switchState != 1)) {
            Logger.log(0, true, TAG, "BCMultiScanState range = SDConsts.BCMultiScanState.DISABLE or SDConsts.BCMultiScanState.ENABLE");
            return -3;
        }

        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }

        if (!isSerialReady()) return -7;

        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }

        return protocol.barcodeSetParamStr(572, "value", Integer.toString(switchState));
    }

    @Override
    public int BC_GetBarcodeMultiScanState() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanState");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;

        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }

        return protocol.barcodeGetParamInt(572, "value");
    }

    @Override
    public int BC_SetBarcodeMultiScanNumber(int number) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScanNumber");
        // Only 1 to 10 is accepted.
        if ((number > 10) || (number < 1)) {
            Logger.log(0, true, TAG, "BCBarcodeMultiNumber range = SDConsts.BCBarcodeMultiNumber.MIN ~ SDConsts.BCBarcodeMultiNumber.MAX");
            return -3;
        }
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }

        return protocol.barcodeSetParamStr(573, "value", Integer.toString(number));
    }

    @Override
    public int BC_GetBarcodeMultiScanNumber() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanNumber");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }
        String mode = protocol.barcodeGetParamStr(573, "value");
        if (mode == null) return -1;

        // Error codes arrive as strings such as "-36" and are returned before the numeric parse.
        if ("-36".equals(mode))
            return -36;
        if ("-35".equals(mode))
            return -35;

        return Integer.parseInt(mode);
    }

    @Override
    public int BC_SetBarcodeMultiScanType(int type) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScanType");
        if ((type != 0) && (type != 1)) {
            Logger.log(0, true, TAG, "BCMultiScanType range = SDConsts.BCMultiScanType.DISABLE or SDConsts.BCMultiScanType.ENABLE");
            return -3;
        }
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }

        return protocol.barcodeSetParamStr(574, "value", Integer.toString(type));
    }

    @Override
    public int BC_GetBarcodeMultiScanType() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanType");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }

        return protocol.barcodeGetParamInt(574, "value");
    }

    @Override
    public int BC_SetBarcodeParam(int paramNumber, String param) {
        Logger.log(3, true, TAG, "BC_SetBarcodeParamStr");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            return -12;
        }
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) {
            return -4;
        }
        return protocol.barcodeSetParameter(paramNumber, param);
    }

    @Override
    public String BC_GetBarcodeParam(int paramNumber) {
        Logger.log(3, true, TAG, "BC_GetBarcodeParam");
        if (getBatteryLevel() <= 4) {
            protocol.stopSession();
            // This method returns a String, so error codes are returned as decimal text, for
            // example "-12" for low battery.
            return Integer.toString(-12);
        }
        if (!isSerialReady()) return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }
        return protocol.barcodeGetParameter(paramNumber);
    }

    private void reInit(Context context, Handler handler) {
        Logger.log(3, true, TAG, "reInit");
        if ((context == null) || (handler == null)) {
            Logger.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
            // A null context or handler leaves the reader unusable. Every later call then fails
            // the isAvailable check.
            initialized = false;
        } else {
            this.context = context;
            this.handler = handler;

            initialized = true;
            // Clearing the cached version forces isVersionAtLeast to read it again from the
            // device.
            hostSerialNumber = null;
            if (helper == null) helper = new ReaderWorker();
            // The protocol is reinitialized with the new context only when a sled is currently
            // available.
            if ((protocol != null) && (protocol.isSledAvailable()))
                protocol.reinitialize(this.context, this.handler);
        }
    }

    private boolean isAvailable() {
        if (!initialized)
            Logger.log(0, true, TAG, "Reader is not available. Retry GetReader.");
        return initialized;
    }

    private boolean isSerialPresent() {
        if (protocol == null) {
            Logger.log(0, true, TAG, "Serial is not exist");
            return false;
        }
        return true;
    }

    private boolean isSDConnected() {
        Logger.log(3, true, TAG, "isSDConnected");
        int result = 0;
        int protocolVersion = protocol.getProtocolVersion();

        // Protocol version 2 uses the E710 command set and version 1 the older one. Any other
        // version leaves result at 0, which reads as not connected.
        switch (protocolVersion) {
            case 2:
                result = processSdCmdE710((byte) 8);
                break;
            case 1:
                result = processSdCmd((byte) 8);
                break;
        }

        // Only a result of exactly 1 means connected. Error codes and 0 both give false.
        return (result == 1);
    }

    private boolean isRFIDMode() {
        Logger.log(3, true, TAG, "isRFIDMode");
        int mode = SD_GetTriggerMode();
        // Trigger mode 0 is treated as RFID mode.
        return (mode == 0);
    }

    private int getBoardType() {
        Logger.log(3, true, TAG, "getBoardType");
        // Older firmware is reported as board type 0 without sending command 25.
        if (!isVersionAtLeast(20161104))
            return 0;
        return processSdCmd((byte) 25);
    }

    private boolean checkHotswapState() {
        Logger.log(3, true, TAG, "checkHotswapState");
        return protocol.isHotSwapState();
    }

    private boolean isSerialReady() {
        return isAvailable() && isSerialPresent();
    }

    private boolean isCommandProcessing() {
        // With no protocol the reader counts as busy, so commands are refused. Any non-zero state
        // means another command is still running.
        if (null != protocol) {
            boolean state = (protocol.getState() == 0);
            if (!state) {
                Logger.log(0, true, TAG, "Can't process command. Other command is processing. "
                        + protocol.getState());
                Logger.log(0, true, TAG, "Current state = " + protocol.getState());
            }
            return !state;
        } else
            return true;
    }

    private boolean isCommandBlocked() {
        // The pending flag blocks commands independently of the state value checked in
        // isCommandProcessing.
        if ((null != protocol) && (protocol.isPendingFlag())) {
            Logger.log(0, true, TAG, "Can't process command. blocked. Other command is processing.");
            Logger.log(0, true, TAG, "Current state = " + protocol.getState());
            return true;
        } else {
            return false;
        }
    }

    private int checkKillPassword(String killPassword) {
        Logger.log(3, true, TAG, "checkKillPassword");
        // Null is rejected. The password must be exactly 8 characters.
        if ((killPassword != null) && (killPassword.length() == 8)) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "killPassword length error. Correct length = "
                    + "SDConsts.KILL_PASSWORD_LENGTH");
            return -3;
        }
    }

    private int checkAccessPassword(String accessPassword) {
        Logger.log(3, true, TAG, "checkAccessPassword");
        if ((accessPassword != null) && (accessPassword.length() == 8)) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "accessPassword length error. Correct length = "
                    + "SDConsts.ACCESS_PASSWORD_LENGTH");
            return -3;
        }
    }

    private int checkMemType(int memType) {
        Logger.log(3, true, TAG, "checkMemType");
        // Memory type must be 0 to 3.
        if ((memType > 3) || (memType < 0)) {
            Logger.log(0, true, TAG, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
            return -3;
        }
        return 0;
    }

    private String processSbStringCmd(byte command) {
        Logger.log(3, true, TAG, "processSBCmdString b");
        return protocol.processSbCmdString(command);
    }

    private int processSbCmd(byte command) {
        Logger.log(3, true, TAG, "processSBCmd b");
        return protocol.processSbCmd(command);
    }

    private int processSbArrayCmd(byte command, byte[] data) {
        Logger.log(3, true, TAG, "processSBCmd b[]");
        return protocol.processSbCmdData(command, data);
    }

    private int processSdCmd(byte command) {
        Logger.log(3, true, TAG, "processSDCmd b");
        int result = protocol.processSdCmd(command);
        // For sled type 1 a raw result of 22 is reported as -36. Every int-returning command
        // helper below applies the same mapping.
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSdPairCmd(byte command, byte param) {
        Logger.log(3, true, TAG, "processSDCmd b b");
        int result = protocol.processSdCmdWithParam(command, param);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSdArrayCmd(byte command, byte[] data) {
        Logger.log(3, true, TAG, "processSDCmd b b[]");
        int result = protocol.processSdCmdWithPayload(command, data);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private String processSdStringCmd(byte command) {
        Logger.log(3, true, TAG, "processSDCmdString b");
        String result = protocol.processSdCmdString(command);

        // Only the two known error codes are replaced with text. Any other string, including null,
        // is returned unchanged.
        if (Integer.toString(-1).equals(result)) {
            result = "Error";
        } else if (Integer.toString(-32).equals(result)) {
            result = "Timeout error";
        }

        return result;
    }

    private String processSbStringCmdByCode(byte cmdCode) {
        Logger.log(3, true, TAG, "processSBCmdString b");
        return protocol.processSBCmdString(cmdCode);
    }

    private int processSbCmdE710(byte cmdCode) {
        Logger.log(3, true, TAG, "processSBCmdE710 b");
        int result = protocol.processSBCmd(cmdCode);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSbArrayCmdE710(byte cmdCode, byte[] data) {
        Logger.log(3, true, TAG, "processSBCmdE710 b[]");
        int result = protocol.processSBCmdWithData(cmdCode, data);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSdCmdE710(byte cmdCode) {
        Logger.log(3, true, TAG, "processSDCmdE710 b");
        int result = protocol.processSDCmd(cmdCode);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSdPairCmdE710(byte cmdCode, byte param) {
        Logger.log(3, true, TAG, "processSDCmdE710 b b");
        int result = protocol.processSDCmdPair(cmdCode, param);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private int processSdArrayCmdE710(byte cmdCode, byte[] data) {
        Logger.log(3, true, TAG, "processSDCmdE710 b b[]");
        int result = protocol.processSDCmdWithData(cmdCode, data);
        if(protocol.getSledType() == 1) {
            if (result == 22)
                result = -36;
        }
        return result;
    }

    private String processSdStringCmdE710(byte commandCode) {
        Logger.log(3, true, TAG, "processSDCmdStringE710 b");
        String result = protocol.processSDCmdString(commandCode);

        if (Integer.toString(-1).equals(result)) {
            result = "Error";
        } else if (Integer.toString(-32).equals(result)) {
            result = "Timeout error";
        }

        return result;
    }

    // Picks the power limit by the command's class and code
    private int dispatchByHostSerial(int cmdCode) {

        int cmdClass;

        cmdClass = protocol.toCmdCategory(cmdCode);

        // A null host serial skips the region check. A failed check returns -1 and leaves the
        // power limit untouched.
        String hostSerial = SD_GetHostSerialNumber();
        if (hostSerial != null) {
            if (!checkHf550xRegion(cmdClass, hostSerial))
                return -1;
        }

        // The power limit depends on the command class, and for classes 0 and 1 also on the code.
        // Anything not listed gets 30. This table matches the one in the other two dispatchers.
        if (cmdClass == 7) {
            return setRfPowerLimit(26);
        } else if (cmdClass == 0) {
            switch (cmdCode) {
                case 35:
                    return setRfPowerLimit(14);
                case 33:
                    return setRfPowerLimit(20);
                case 28:
                case 22:
                case 10:
                    return setRfPowerLimit(26);
                case 34:
                    return setRfPowerLimit(27);
                case 19:
                    return setRfPowerLimit(22);
                default:
                    return setRfPowerLimit(30);
            }
        } else if (cmdClass == 1) {
            if ((cmdCode == 36) || (cmdCode == 37)) {
                return setRfPowerLimit(26);
            } else {
                return setRfPowerLimit(30);
            }
        } else if (cmdClass == 3) {
            return setRfPowerLimit(24);
        } else if (cmdClass == 6) {
            return setRfPowerLimit(17);
        } else if (cmdClass == 8) {
            return setRfPowerLimit(27);
        }
        return setRfPowerLimit(30);
    }

    private int dispatchBySdString(int cmdCode) {

        int cmdClass;

        cmdClass = protocol.toCmdCategory(cmdCode);

        // Same table as dispatchByHostSerial. Here the region check uses the model string from SD
        // command 9.
        String sdHostModel = processSdStringCmd((byte) 9);
        if (sdHostModel != null) {
            if (!checkRfr900Region(cmdClass, sdHostModel))
                return -1;
        }

        if (cmdClass == 7) {
            return setRfPowerLimit(26);
        } else if (cmdClass == 0) {
            switch (cmdCode) {
                case 35:
                    return setRfPowerLimit(14);
                case 33:
                    return setRfPowerLimit(20);
                case 28:
                case 22:
                case 10:
                    return setRfPowerLimit(26);
                case 34:
                    return setRfPowerLimit(27);
                case 19:
                    return setRfPowerLimit(22);
                default:
                    return setRfPowerLimit(30);
            }
        } else if (cmdClass == 1) {
            if ((cmdCode == 36) || (cmdCode == 37)) {
                return setRfPowerLimit(26);
            } else {
                return setRfPowerLimit(30);
            }
        } else if (cmdClass == 3) {
            return setRfPowerLimit(24);
        } else if (cmdClass == 6) {
            return setRfPowerLimit(17);
        } else if (cmdClass == 8) {
            return setRfPowerLimit(27);
        }
        return setRfPowerLimit(30);
    }

    private int dispatchBySdStringE710(int cmdCode) {

        int cmdClass;

        // Uses the alternate category mapping and the E710 string command. The limit table is
        // otherwise identical.
        cmdClass = protocol.toCmdCategoryAlt(cmdCode);

        String sdHostModel = processSdStringCmdE710((byte) 9);
        if (sdHostModel != null) {
            if (!checkRfr901Region(cmdClass, sdHostModel))
                return -1;
        }

        if (cmdClass == 7) {
            return setRfPowerLimit(26);
        } else if (cmdClass == 0) {
            switch (cmdCode) {
                case 35:
                    return setRfPowerLimit(14);
                case 33:
                    return setRfPowerLimit(20);
                case 28:
                case 22:
                case 10:
                    return setRfPowerLimit(26);
                case 34:
                    return setRfPowerLimit(27);
                case 19:
                    return setRfPowerLimit(22);
                default:
                    return setRfPowerLimit(30);
            }
        } else if (cmdClass == 1) {
            if ((cmdCode == 36) || (cmdCode == 37)) {
                return setRfPowerLimit(26);
            } else {
                return setRfPowerLimit(30);
            }
        } else if (cmdClass == 3) {
            return setRfPowerLimit(24);
        } else if (cmdClass == 6) {
            return setRfPowerLimit(17);
        } else if (cmdClass == 8) {
            return setRfPowerLimit(27);
        }
        return setRfPowerLimit(30);
    }

    private int reportCommandStatus() {

        int rs = processSdCmd((byte) 8);

        // On a timeout or error the integrated port is reopened. The original status is still
        // returned, so the caller still sees the failure.
        if ((rs == -32) || (rs == -1)) {
            boolean r = protocol.openIntegrated();

            Logger.log(1, true, TAG, "ret = " + rs + ", op status = " + r);
        }

        return rs;
    }

    private boolean isRfr901Supported() {

        // The first 8 characters of the build display id are parsed as a number and compared per
        // Android release.
        String display = SystemProperties.get("ro.build.display.id").substring(0, 8);

        // From this release on no image check is made. Releases not listed below always return
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android O(8.0) and onwards
            return true;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {  // Android LOLLIPOP MR1(5.1.x) image
            if (Integer.parseInt(display) > 20180129) // YYYYMMDD
                return true;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {  // Android MarshMallow(6.0.x) image
            if (Integer.parseInt(display) > 20180130) // YYYYMMDD
                return true;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {  // Android Nougat MR1(7.1.x) image
            if (Integer.parseInt(display) > 20180208) // YYYYMMDD
                return true;
        }

        Logger.log(0, true, TAG, "RFR901 is not available with current image version. Please update the version to use RFR901.");

        return false;
    }

    private boolean isVersionAtLeast(int version) {
        // The version string is cached in hostSerialNumber until reInit clears it.
        if (hostSerialNumber == null)
            hostSerialNumber = SD_GetVersion();

        String shortVersion = null;
        // Characters 7 to 14 of the first 15 are compared as a number. For example, if those
        // characters are "20170301", that gives 20170301, which passes a check against 20161104.
        if ((hostSerialNumber != null) && (hostSerialNumber.length() >= 15)) {
            shortVersion = hostSerialNumber.substring(0, 15);

            try {
                if (Integer.parseInt(shortVersion.substring(7, shortVersion.length())) >= version)
                    return true;
            } catch (NumberFormatException e) {
                // A non-numeric field counts as too old. The cached string is kept.
                Logger.log(0, true, TAG, "NumberFormatException");
            }
        } else {
            // A short or missing version string is discarded, so the next call queries the device
            // again.
            hostSerialNumber = null;
        }
        return false;
    }

    private int getBatteryLevel() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        Intent batteryStatus = null;

        if (android.os.Build.VERSION.SDK_INT >= 26) {
            Logger.log(3, true, TAG, "A14::Serial::checkBatteryLevel");
            // Registering a null receiver only returns the current sticky battery broadcast and
            // does not subscribe. EXTRA_LEVEL is read raw, without EXTRA_SCALE, and defaults to 0
            // when absent.
            batteryStatus = context.registerReceiver(null, iFilter, Context.RECEIVER_EXPORTED);
        } else {
            batteryStatus = context.registerReceiver(null, iFilter);
        }
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    /**
     * An image is accepted when its last 15 bytes contain "RFR900" or "RFR901".
     */
    private boolean hasRfr901ImageFile(String fileName) {
        File file = new File(fileName);

        if (!file.exists())
            return false;

        // The whole file is read into memory to reach its trailer.
        byte[] buf = new byte[(int) file.length()];

        try {
            FileInputStream fis = new FileInputStream(file);

            fis.read(buf);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        final int VERSION_STR_LENGTH = 15;
        // Files of 15 bytes or less are rejected.
        if (buf.length > VERSION_STR_LENGTH) {

            byte[] versionBytes = new byte[VERSION_STR_LENGTH];

            System.arraycopy(buf, (buf.length - VERSION_STR_LENGTH), versionBytes, 0, VERSION_STR_LENGTH);

            String versionStr = bytesToHexString(versionBytes);

            if (versionStr != null) {
                if (versionStr.contains("RFR900") || versionStr.contains("RFR901"))
                    return true;
            }
        }

        return false;
    }

    private boolean hasRfr901ImageUri(Uri uri) {
        InputStream is = null;
        int size = 0;

        try {
            ContentResolver contentResolver = context.getContentResolver();

            is = contentResolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return false;
        }

        if (is == null)
            return false;

        byte[] buf = null;
        try {
            // The buffer size comes from available(), and the same 15-byte trailer check as the
            // file variant follows.
            size = is.available();
            buf = new byte[size];

            is.read(buf);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        final int VERSION_STR_LENGTH = 15;
        if (buf.length > VERSION_STR_LENGTH) {

            byte[] versionBytes = new byte[VERSION_STR_LENGTH];

            System.arraycopy(buf, (buf.length - VERSION_STR_LENGTH), versionBytes, 0, VERSION_STR_LENGTH);

            String versionStr = bytesToHexString(versionBytes);

            if (versionStr != null) {
                if (versionStr.contains("RFR900") || versionStr.contains("RFR901"))
                    return true;
            }
        }

        return false;
    }

    /**
     * One char is appended per byte, not two hex digits. This lets the trailer be searched for
     * plain text.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < src.length; i++) {
            String temp = String.format("%02X", src[i]);

            stringBuilder.append((char) ByteUtil.parseInt(temp, 16));
        }

        return stringBuilder.toString();
    }
}
