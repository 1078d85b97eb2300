package co.kr.veldazo.sled;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();
    private CopyOnWriteArrayList<byte[]> frameQueue;
    String lastMessage;
    private Thread readThread;
    protected final SerialHandler handler = new SerialHandler(this);
    private RequestQueue requestQueue;
    private Timer timeoutTimer;
    int cmdParam1;
    int errorCode;
    int ackCount;
    private String frequency = null;

    int retryCount = 0;
    int maxRetries = 2;
    int errorCount = 0;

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
                ret = writeInventoryRounds();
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
        if (getLastResponse() == null) {
            return -1;
        }
        int result = ByteUtil.parseInt(getLastResponse());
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
        if (getLastResponse() == null) {
            return -1;
        }
        int result = ByteUtil.parseInt(getLastResponse());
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
        if (getLastResponse() == null) {
            return -1;
        }
        int result = ByteUtil.parseInt(getLastResponse());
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
        if (getLastResponse() == null) {
            return Integer.toString(-1);
        }
        String temp = getLastResponse();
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
        if (getLastResponse() == null) {
            return -1;
        }
        int ret = ByteUtil.parseInt(getLastResponse());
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
        if (getLastResponse() == null) {
            return -1;
        }
        int ret = ByteUtil.parseInt(getLastResponse());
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
        String ret = getLastResponse();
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
            if (getLastResponse() == null) {
                return -1;
            }
            int ret2 = ByteUtil.parseInt(getLastResponse());
            // After a successful 112, the method waits 200 ms and then reloads the settings,
            // before returning.
            if (cmdClass == 112 && ret2 == 0) {
                ByteUtil.sleep(200L);
                reloadSettings();
            }
            return ret2;
        }
        // Reached only for cmdClass -128. The frame is the command byte followed by the first four
        // bytes from getMacBytes(), so that array must hold at least four bytes.
        updateState(65792, 0);
        byte[] macBytes2 = getMacBytes();
        byte[] sendBuffer2 = {cmdClass, macBytes2[0], macBytes2[1], macBytes2[2], macBytes2[3]};
        if (sendCommand(sendBuffer2) <= 0) {
            updateState(0, getState());
            return -1;
        }
        startSdResponseThread(0L);
        if (getLastResponse() == null) {
            return -1;
        }
        int ret3 = ByteUtil.parseInt(getLastResponse());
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
        if (getLastResponse() == null) {
            return -1;
        }
        int ret = ByteUtil.parseInt(getLastResponse());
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
        if (getLastResponse() == null) {
            return -1;
        }
        int ret = ByteUtil.parseInt(getLastResponse());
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
     * Callers read getLastResponse() only after this returns. A previous thread is cancelled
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

}
