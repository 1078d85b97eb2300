package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

/**
 * Every command method below checks state in one fixed order. A serial link that is not ready
 * gives -7, and a blocked or still-running command gives -4. A disconnected sled gives -5. Only
 * after these checks is the command sent, chosen by protocol.getProtocolVersion() being 1 or 2.
 * Any other version returns -1. Argument range errors (-3) are checked before this chain, so they
 * are reported even when nothing is connected.
 */
public class Reader extends AbstractReader implements ISerialManager {
    private static final String TAG = Reader.class.getSimpleName();
    private Context context;
    private static Reader instance = null;
    private ReaderWorker helper;
    private SerProtocol protocol;
    private int state;
    private boolean initialized = false;
    private Handler handler;
    private static final String[] modeNames = new String[]{"Level", "Pulse", "Edge", "Autostand"};

    @Override
    public int SD_SetAutoSleepTimeout(int timeout) {
        Logger.log(3, true, TAG, "SD_SetAutoSleepTimeout int");
        // Returned only when the protocol version is neither 1 nor 2.
        byte result = -1;
        // The accepted range is 0 to 6 inclusive. Values such as 7 or -1 log the range and return
        // -3 without touching the serial link.
        if(timeout<= 6 && timeout >= 0) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
                switch(protocol.getProtocolVersion()) {
                    case 1:
                        // Protocol 1 goes through processSbArrayCmd and protocol 2 through
                        // processSdArrayCmd. Both receive the timeout as the byte array from
                        // ByteUtil.toBytes, not as a single byte.
                        return this.processSbArrayCmd((byte) -122, ByteUtil.toBytes(timeout));
                    case 2:
                        return this.processSdArrayCmd((byte) -122, ByteUtil.toBytes(timeout));
                    default:
                        return result;
                }
            }
        } else {
            Logger.log(0, true, TAG,
                    "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
            return -3;
        }
    }

    @Override
    public int SD_GetAutoSleepTimeout() {
        Logger.log(3, true, TAG, "SD_GetAutoSleepTimeout");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    // Protocol 1 uses processSdCmd and protocol 2 uses processSdCmdE710 with the
                    // same command byte. The getters below follow the same pairing.
                    return this.processSdCmd((byte) 18);
                case 2:
                    return this.processSdCmdE710((byte) 18);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetConnectState() {
        // There is no isSDConnected check here, because this call is itself the connection query.
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else {
            // processSdCmd is used whatever the protocol version, unlike the version-switched
            // getters.
            int ret = this.processSdCmd((byte) 8);
            Logger.log(3, true, TAG, "SD_GetConnectState::ret = " + ret);
            return ret;
        }
    }

    @Override
    public int SD_SetTagBuzzerSound() {
        Logger.log(3, true, TAG, "SD_SetTagBuzzerSound");
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            return this.processSdCmd((byte) 29);
        }
    }

    @Override
    public int SD_SetTagBuzzerEnable(int state) {
        Logger.log(3, true, TAG, "SD_SetTagBuzzerEnable");
        // Only 0 and 1 are accepted, and the value is narrowed to a byte for the pair command.
        if(state>= 0 && state <= 1) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
                // The tag buzzer commands have no protocol switch. They use the helpers that serve
                // protocol 1 elsewhere for every version.
                return this.processSdPairCmd(((byte)(0x96)), (byte)state);
            }
        } else {
            Logger.log(0, true, TAG,
                    "SD_SetTagBuzzerEnable range = SDConsts.SD_SetTagBuzzerEnable.DISABLE" +
                            " or SDConsts.SD_SetTagBuzzerEnable.ENABLE");
            return -3;
        }
    }

    @Override
    public int SD_GetTagBuzzerState() {
        Logger.log(3, true, TAG, "SD_GetTagBuzzerState");
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            return this.processSdCmd((byte) 28);
        }
    }

    @Override
    public int SD_SetBuzzerEnable(int state) {
        Logger.log(3, true, TAG, "SD_SetBuzzerEnable");
        byte result = -1;
        // Only 0 and 1 are accepted. Anything else returns -3 before the link is checked.
        if(state>= 0 && state <= 1) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
                switch(protocol.getProtocolVersion()) {
                    case 1:
                        return this.processSdPairCmd((byte) -119, (byte) state);
                    case 2:
                        return this.processSdPairCmdE710((byte) -119, (byte) state);
                    default:
                        return result;
                }
            }
        } else {
            Logger.log(0, true, TAG, "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
            return -3;
        }
    }

    @Override
    public int SD_GetBuzzerState() {
        Logger.log(3, true, TAG, "SD_GetBuzzerState");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdCmd((byte) 19);
                case 2:
                    return this.processSdCmdE710((byte) 19);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_SetLEDEnable(int state) {
        Logger.log(3, true, TAG, "SD_SetLEDEnable");
        byte result = -1;
        if(state>= 0 && state <= 1) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
                switch(protocol.getProtocolVersion()) {
                    case 1:
                        return this.processSdPairCmd((byte) -117, (byte) state);
                    case 2:
                        return this.processSdPairCmdE710((byte) -117, (byte) state);
                    default:
                        return result;
                }
            }
        } else {
            Logger.log(0, true, TAG, "SD_SetLEDEnable range = SDConsts.SDLEDState.DISABLE or SDConsts.SDLEDState.ENABLE");
            return -3;
        }
    }

    @Override
    public int SD_GetLEDEnableState() {
        Logger.log(3, true, TAG, "SD_GetLEDEnableState");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdCmd((byte) 31);
                case 2:
                    return this.processSdCmdE710((byte) 31);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetChargeState() {
        Logger.log(3, true, TAG, "SD_GetChargeState");

        // Sled type 1 answers from the protocol's charge info instead of a command.
        if (protocol.getSledType() == 1) {
            // This returns before any serial or connection check. "0" becomes 0 and any other
            // string becomes 1. A value of 1 is what the firmware update methods need to allow an
            // update on low battery.
            return protocol.getSledInChargeInfo().equals("0") ? 0 : 1;
        }

        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdCmd((byte) 20);
                case 2:
                    return this.processSdCmdE710((byte) 20);
                default:
                    return result;
            }
        }
    }

    @Override
    public String SD_GetSerialNumber() {
        Logger.log(3, true, TAG, "SD_GetSerialNumber");
        if(!this.isSerialReady()) {
            return Integer.toString(-7);
        } else if(this.isCommandBlocked()) {
            return Integer.toString(-4);
        } else if(this.isCommandProcessing()) {
            return Integer.toString(-4);
        } else if(!this.isSDConnected()) {
            // A disconnected sled is reported as "Error" here, not as "-5" the way
            // SD_GetSmartBatterySerial does. Callers must handle both forms.
            return "Error";
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdStringCmd((byte) 9);
                case 2:
                    return this.processSdStringCmdE710((byte) 9);
                default:
                    return "Error";
            }
        }
    }

    @Override
    public String SD_GetHostSerialNumber() {
        String sn;
        Logger.log(3, true, TAG, "SD_GetHostSerialNumber");
        // Build.SERIAL is read only below API level 28. From 28 on, the serial comes from
        // HostSerialResolver using the stored context. No serial link or sled state is checked, so
        // this answers even with no sled attached.
        if (Build.VERSION.SDK_INT < 28) {
            sn = Build.SERIAL;
            Logger.log(3, true, TAG, "sn1 = " + sn);
        } else {
            sn = new HostSerialResolver(this.context).getSerialNumber();
            Logger.log(3, true, TAG, "sn2 = " + sn);
        }

        return sn;
    }

    @Override
    public int SD_UpdateSLEDFirmware(String filePath) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmware");

        // A null path is rejected with -3 before any link state is checked.
        if (filePath == null) return -3;

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else if (this.SD_GetBatteryStatus() < 30 &&
                this.SD_GetChargeState() != 1) {
            return -14;
        } else {
            // The plain update passes false for both flags. The smart update passes true as the
            // first.
            return protocol.startSledUpdatePath(filePath, false, false);
        }
    }

    @Override
    public int SD_UpdateSLEDFirmware(Uri uri) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmware uri");

        // A null Uri and a null string form both give -3.
        if(uri == null || uri.toString() == null) return -3;

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else if (this.SD_GetBatteryStatus() < 30 &&
                this.SD_GetChargeState() != 1) {
            return -14;
        } else {
            return protocol.startSledUpdateUri(uri, false, false);
        }
    }

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(String filePath) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
        byte result = -1;

        if (filePath == null) return -3;

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else if (this.SD_GetBatteryStatus() < 30 &&
                this.SD_GetChargeState() != 1) {
            return -14;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    // DYN updates exist only for protocol 1.
                    return protocol.startSledUpdatePathWithDyn(filePath, false, false);
                case 2:
                    // Protocol 2 sleds get -36 only after all state and battery checks pass. A low
                    // battery therefore still yields -14 first.
                    return -36;
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(Uri uri) {
        Logger.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
        byte result = -1;

        if (uri == null || uri.toString() == null) return -3;

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else if (this.SD_GetBatteryStatus() < 30 &&
                this.SD_GetChargeState() != 1) {
            return -14;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return protocol.startSledUpdateUriWithDyn(uri, false, false);
                case 2:
                    return -36;
                default:
                    return result;
            }
        }
    }

    /**
     * Update the sled firmware from the file path.
     * @param filePath a firmware file path
     * @return {@code -3} invalid file
     *         {@code -5} SLED is not connected
     *         {@code -14} SLED is not charging
     *         {@code -36} not supported SLED
     */
    @Override
    @Deprecated
    public int SD_SmartUpdateSLEDFirmware(String filePath) {
        Logger.log(3, true, TAG, "SD_SmartUpdateSLEDFirmware");

        if (filePath == null) {
            return -3;
        }

        // The image file is checked before the link state. A file that fails the check gives -3
        // even when no sled is connected.
        if (!hasRfr901ImageFile(filePath)) {
            Logger.log(0, true, TAG, "File is not available");
            return -3;
        }

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            // This is stricter than the plain update: the sled must report charge state 1 whatever
            // its battery level.
            return -5;
        } else if (this.SD_GetChargeState() != 1) {
            return -14;
        }

        switch(protocol.getProtocolVersion()) {
            case 1:
                // On protocol 1 the update starts only when isVersionAtLeast(20160523) holds, and
                // otherwise returns -36. The first flag is true here, unlike in the plain update.
                if (this.isVersionAtLeast(20160523)) {
                    return protocol.startSledUpdatePath(filePath, true, false);
                }
                return -36;
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Update the sled firmware from the uri.
     * @param uri a firmware uri
     * @return {@code -3} invalid file
     *         {@code -5} SLED is not connected
     *         {@code -14} SLED is not charging
     *         {@code -36} not supported SLED
     */
    @Override
    @Deprecated
    public int SD_SmartUpdateSLEDFirmware(Uri uri) {
        Logger.log(3, true, TAG, "SD_SmartUpdateSLEDFirmware");

        if (uri == null || uri.toString() == null) {
            return -3;
        }

        // The order matches the path variant: the image check runs before any link check.
        if (!hasRfr901ImageUri(uri)) {
            Logger.log(0, true, TAG, "File is not available");
            return -3;
        }

        if (!this.isSerialReady()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else if (this.SD_GetChargeState() != 1) {
            return -14;
        }

        switch(protocol.getProtocolVersion()) {
            case 1:
                if (this.isVersionAtLeast(20160523)) {
                    return protocol.startSledUpdateUri(uri, true, false);
                }
                return -36;
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /*
     * SD_SetModeKeyEnable(SDModeKeyState.DISABLE) ==> Disable mode key
     * SD_SetModeKeyEnable(SDModeKeyState.ENABLE)  ==> Enable mode key
     */
    @Override
    public int SD_SetModeKeyEnable(int state) {
        Logger.log(3, true, TAG, "SD_SetModeKeyEnable");
        byte result = -1;
        if(state<= 1 && state >= 0) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
               switch(protocol.getProtocolVersion()) {
                    case 1:
                        // The state is sent as the ByteUtil.toBytes array, not as a single byte
                        // like the buzzer and LED setters. Protocol 1 uses processSbArrayCmd.
                        return this.processSbArrayCmd((byte) -109, ByteUtil.toBytes(state));
                    case 2:
                        return this.processSdArrayCmd((byte) -109, ByteUtil.toBytes(state));
                    default:
                        return result;
                }
            }
        } else {
            Logger.log(0, true, TAG,
                    "SDModeKeyState range = SDConsts.SDModeKeyState.DISABLE ~ SDConsts.SDModeKeyState.ENABLE");
            return -3;
        }
    }

    @Override
    public int SD_GetModeKeyEnableState() {
        Logger.log(3, true, TAG, "SD_GetModeKeyEnableState");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdCmd((byte) 21);
                case 2:
                    return this.processSdCmdE710((byte) 21);
                default:
                    return result;
            }
        }
    }

    /*
     * SD_SetTriggerKeyEnable(SDTriggerKeyState.DISABLE) ==> Disable trigger key
     * SD_SetTriggerKeyEnable(SDTriggerKeyState.ENABLE)  ==> Enable trigger  key
     */
    @Override
    public int SD_SetTriggerKeyEnable(int state) {
        Logger.log(3, true, TAG, "SD_SetTriggerKeyEnable");
        byte result = -1;
        if(state<= 1 && state >= 0) {
            if(!this.isSerialReady()) {
                return -7;
            } else if(this.isCommandBlocked()) {
                return -4;
            } else if(this.isCommandProcessing()) {
                return -4;
            } else if(!this.isSDConnected()) {
                return -5;
            } else {
                switch(protocol.getProtocolVersion()) {
                    case 1:
                        return this.processSbArrayCmd((byte) -108, ByteUtil.toBytes(state));
                    case 2:
                        return this.processSdArrayCmd((byte) -108, ByteUtil.toBytes(state));
                    default:
                        return result;
                }
            }
        } else {
            Logger.log(0, true, TAG,
                    "SDTriggerKeyState range = SDConsts.SDTriggerKeyState.DISABLE ~ SDConsts.SDTriggerKeyState.ENABLE");
            return -3;
        }

    }

    @Override
    public int SD_GetTriggerKeyEnableState() {
        Logger.log(3, true, TAG, "SD_GetTriggerKeyEnableState");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return this.processSdCmd((byte) 22);
                case 2:
                    return this.processSdCmdE710((byte) 22);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_SetBTName(String name) {
        Logger.log(3, true, TAG, "SD_SetBTName");
        // This always returns -36 with no argument or link checks, and the name is ignored.
        return -36;
    }

    @Override
    public String SD_GetBTName() {
        Logger.log(3, true, TAG, "SD_GetBTName");
        // This returns text rather than an error code, so callers must compare strings.
        return "Not Supported API";
    }

    @Override
    public String SD_GetBTVersion() {
        Logger.log(3, true, TAG, "SD_GetBTVersion");
        return "Not Supported API";
    }

    @Override
    public int SD_ResetConfiguration() {
        Logger.log(3, true, TAG, "SD_ResetConfiguration");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    // Protocol 1 must satisfy isVersionAtLeast(20160608), or the reset is refused
                    // with -36. Protocol 2 has no version gate.
                    if(this.isVersionAtLeast(20160608))
                        return this.processSdCmd((byte) -96);
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) -96);
                default:
                    return result;
            }
        }
    }

    @Override
    public String SD_GetSmartBatterySerial() {
        Logger.log(3, true, TAG, "SD_GetSmartBatterySerial");

        // Error codes come back as their decimal strings ("-7", "-4", "-5"). A caller cannot tell
        // them from a serial value by type alone.
        if(!this.isSerialReady()) {
            return Integer.toString(-7);
        } else if(this.isCommandBlocked()) {
            return Integer.toString(-4);
        } else if(this.isCommandProcessing()) {
            return Integer.toString(-4);
        } else if(!this.isSDConnected()) {
            return Integer.toString(-5);
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    // Protocol 1 reports the lack of a smart battery serial with text rather than
                    // a code.
                    return "Not Supported API";
                case 2:
                    return this.processSdStringCmdE710((byte) 75);
                default:
                    return "Error";
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryStatus() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryStatus");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    // Smart battery queries are protocol 2 only, and protocol 1 gets -36. That
                    // happens only after the link checks, so a disconnected protocol 1 sled still
                    // reports -5. The same holds for every smart battery getter below.
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 64);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryVoltage() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryVoltage");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 65);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryPresentStatus() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryPresentStatus");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 66);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryLevel() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryLevel");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 67);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryLifeTime() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryLifeTime");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 68);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryHealth() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryHealth");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 69);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryTemperature() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryTemperature");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 70);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryCycleCnt() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryCycleCnt");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 71);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SD_GetSmartBatteryCapacity() {
        Logger.log(3, true, TAG, "SD_GetSmartBatteryCapacity");
        byte result = -1;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            switch(protocol.getProtocolVersion()) {
                case 1:
                    return -36;
                case 2:
                    return this.processSdCmdE710((byte) 72);
                default:
                    return result;
            }
        }
    }

    @Override
    public int SB_ResetBarcodeConfiguration() {
        Logger.log(3, true, TAG, "SB_ResetBarcodeConfiguration");
        // The result starts as not supported (-36). It stays that way when the version gate fails
        // or the firmware replies 255.
        int result = -36;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            // a reply of 255 is reported as not supported
            switch(protocol.getProtocolVersion()) {
                case 1:
                    if(this.isVersionAtLeast(20161104)) {
                        // Board type 0 is refused before any command is sent.
                        if(this.getBoardType() == 0) {
                            return -36;
                        }
                        int ret = this.processSdCmd((byte) -77);
                        if(ret != 255) {
                            result = ret;
                        }
                    }
                    return result;
                case 2: {
                    int ret = this.processSdCmdE710((byte) -77);
                    // Protocol 2 has neither a version gate nor a board type check.
                    return ret != 255 ? ret : result;
                }
                default:
                    return -1;
            }
        }
    }

    @Override
    public int SB_EnableBarcodeSound(boolean enabled) {
        Logger.log(3, true, TAG, "SB_EnableBarcodeSound");
        int result = -36;
        if(!this.isSerialReady()) {
            return -7;
        } else if(this.isCommandBlocked()) {
            return -4;
        } else if(this.isCommandProcessing()) {
            return -4;
        } else if(!this.isSDConnected()) {
            return -5;
        } else {
            // true is sent as 1 and false as 0.
            byte pState = (byte)(enabled ? 1 : 0);
            // a reply of 255 is reported as not supported
            switch(protocol.getProtocolVersion()) {
                case 1:
                    // This uses the same version gate as the barcode reset but has no board type
                    // check.
                    if(this.isVersionAtLeast(20161104)) {
                        int ret = this.processSdPairCmd((byte) -76, pState);
                        if(ret != 255) {
                            result = ret;
                        }
                    }
                    return result;
                case 2: {
                    int ret = this.processSdPairCmdE710((byte) -76, pState);
                    return ret != 255 ? ret : result;
                }
                default:
                    return -1;
            }
        }
    }

}
