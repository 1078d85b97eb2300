package co.kr.veldazo.sled;

/**
 * Reader serves as the serial manager for the sled; the lock and instance fields back a single
 * shared instance.
 */
public class Reader extends AbstractReader implements ISerialManager {

    private static final String TAG = Reader.class.getSimpleName();
    private static final String[] TRIGGER_MODE_NAMES = {"Level", "Pulse", "Edge", "Autostand"};
    private static final Object lock = new Object();
    private static Reader instance = null;

    private int clientId;

    private ReaderWorker helper;
    private boolean initialized = false;
    private SerProtocol protocol;
    private DeviceSettings stateHolder;

    /**
     * RF 리드 영역 변경 가능 여부 확인 (HF550X)
     * <p>
     * - 시리얼 넘버에 해당하는 나라의 영역으로만 변경 가능함.
     *
     * @param regionType 리드 영역
     * @param serialStr 시리얼 넘버
     * @return boolean 해당 리드 영역으로 변경 가능한 경우 true, 아닌 경우 false
     */
    private boolean checkHf550xRegion(int regionType, String serialStr) {
        boolean isAvailable = false;

        switch (regionType) {
            // One exact serial pattern is accepted for FCC before the general "HF550XRN" rule, so
            // that serial passes without carrying the region letter.
            case 0: // FCC
                isAvailable = serialStr.contains("HF550XANLHNR");

                if (isAvailable) {
                    return true;
                }

                isAvailable = serialStr.contains("HF550XRN");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to FCC");
                    return false;
                }
                break;
            // Two listed serial patterns are accepted for EU before the general "HF550XRW" rule is
            // applied.
            case 1: // EU
                isAvailable = serialStr.contains("HF550XANLHWR") || serialStr.contains("HF550XANLCR");

                if (isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EU");
                    return true;
                }

                isAvailable = serialStr.contains("HF550XRW");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EU");
                    return false;
                }
                break;
            case 2: // JAPAN_1
                isAvailable = serialStr.contains("HF550XRJ1");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to JAPAN_1");
                    return false;
                }
                break;
            // As with FCC, one listed serial pattern passes JAPAN_2 before the general "HF550XRJ2"
            // rule.
            case 3: // JAPAN_2
                isAvailable = serialStr.contains("HF550XANLBJ2R");

                if (isAvailable) {
                    return true;
                }

                isAvailable = serialStr.contains("HF550XRJ2");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to JAPAN_2");
                    return false;
                }
                break;
            case 4: // CHINA
                isAvailable = serialStr.contains("HF550XRC");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to CHINA");
                    return false;
                }
                break;
            case 5: // EGYPT
                isAvailable = serialStr.contains("HF550XREG");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EGYPT");
                    return false;
                }
                break;
            case 6: // ALGERIA
                isAvailable = serialStr.contains("HF550XRDZ");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to ALGERIA");
                    return false;
                }
                break;
            case 7: // MOROCCO
                isAvailable = serialStr.contains("HF550XRMA");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to MOROCCO");
                    return false;
                }
                break;
            case 8: // CHILE
                isAvailable = serialStr.contains("HF550XRCL");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to CHILE");
                    return false;
                }
                break;
            case 9: // ISRAEL
                isAvailable = serialStr.contains("HF550XRIL");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This HF550X can't change to other region except IL.");
                    return false;
                }
                break;
            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    /**
     * RF 리드 영역 변경 가능 여부 확인 (RFR900)
     * <p>
     * - 시리얼 넘버에 해당하는 나라의 영역으로만 변경 가능함.
     *
     * @param regionType 리드 영역
     * @param serialStr 시리얼 넘버
     * @return boolean 해당 리드 영역으로 변경 가능한 경우 true, 아닌 경우 false
     */
    private boolean checkRfr900Region(int regionType, String serialStr) {
        boolean isAvailable = false;

        isAvailable = serialStr.contains("RFR900");

        if (!isAvailable) {
            return true;
        }

        // A serial containing "RFR900-" is not region locked, so it passes every region.
        isAvailable = serialStr.contains("RFR900-");

        if (isAvailable) {
            return true;
        }

        // Each region accepts the RFR900, RFR901 and RFR971 families, with or without the "S"
        // variant letter.
        switch (regionType) {
            case 0: // FCC
                isAvailable = serialStr.contains("RFR900N")
                        || serialStr.contains("RFR900SN")
                        || serialStr.contains("RFR901N")
                        || serialStr.contains("RFR901SN")
                        || serialStr.contains("RFR971N")
                        || serialStr.contains("RFR971SN");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to FCC");
                    return false;
                }
                break;
            case 1: // EU
                isAvailable = serialStr.contains("RFR900W")
                        || serialStr.contains("RFR900SW")
                        || serialStr.contains("RFR901W")
                        || serialStr.contains("RFR901SW")
                        || serialStr.contains("RFR971W")
                        || serialStr.contains("RFR971SW");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to EU");
                    return false;
                }
                break;
            case 2: // JAPAN_1
                isAvailable = serialStr.contains("RFR900J1")
                        || serialStr.contains("RFR900SJ1")
                        || serialStr.contains("RFR901J1")
                        || serialStr.contains("RFR901SJ1")
                        || serialStr.contains("RFR971J1")
                        || serialStr.contains("RFR971SJ1");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to JAPAN_1");
                    return false;
                }
                break;
            case 3: // JAPAN_2
                isAvailable = serialStr.contains("RFR900J2")
                        || serialStr.contains("RFR900SJ2")
                        || serialStr.contains("RFR901J2")
                        || serialStr.contains("RFR901SJ2")
                        || serialStr.contains("RFR971J2")
                        || serialStr.contains("RFR971SJ2");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to JAPAN_2");
                    return false;
                }
                break;
            case 4: // CHINA
                isAvailable = serialStr.contains("RFR900C")
                        || serialStr.contains("RFR900SC")
                        || serialStr.contains("RFR901C")
                        || serialStr.contains("RFR901SC")
                        || serialStr.contains("RFR971C")
                        || serialStr.contains("RFR971SC");

                // "RFR900CL" (CHILE) also contains "RFR900C", so it is rejected explicitly here.
                // Otherwise a CHILE unit would pass the CHINA check.
                if (!isAvailable || serialStr.contains("RFR900CL")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to CHINA");
                    return false;
                }
                break;
            case 5: // EGYPT
                isAvailable = serialStr.contains("RFR900EG")
                        || serialStr.contains("RFR900SEG")
                        || serialStr.contains("RFR901EG")
                        || serialStr.contains("RFR901SEG")
                        || serialStr.contains("RFR971EG")
                        || serialStr.contains("RFR971SEG");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to EGYPT");
                    return false;
                }
                break;
            case 6: // ALGERIA
                isAvailable = serialStr.contains("RFR900DZ")
                        || serialStr.contains("RFR900SDZ")
                        || serialStr.contains("RFR901DZ")
                        || serialStr.contains("RFR901SDZ")
                        || serialStr.contains("RFR971DZ")
                        || serialStr.contains("RFR971SDZ");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to ALGERIA");
                    return false;
                }
                break;
            case 7: // MOROCCO
                isAvailable = serialStr.contains("RFR900MA")
                        || serialStr.contains("RFR900SMA")
                        || serialStr.contains("RFR901MA")
                        || serialStr.contains("RFR901SMA")
                        || serialStr.contains("RFR971MA")
                        || serialStr.contains("RFR971SMA");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to MOROCCO");
                    return false;
                }
                break;
            case 8: // CHILE
                isAvailable = serialStr.contains("RFR900CL")
                        || serialStr.contains("RFR900SCL")
                        || serialStr.contains("RFR901CL")
                        || serialStr.contains("RFR901SCL")
                        || serialStr.contains("RFR971CL")
                        || serialStr.contains("RFR971SCL");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to CHILE");
                    return false;
                }
                break;
            case 9: // ISRAEL
                isAvailable = serialStr.contains("RFR900IL")
                        || serialStr.contains("RFR900SIL")
                        || serialStr.contains("RFR901IL")
                        || serialStr.contains("RFR901SIL")
                        || serialStr.contains("RFR971IL")
                        || serialStr.contains("RFR971SIL");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to other region except IL.");
                    return false;
                }
                break;
            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    /**
     * RF 리드 영역 변경 가능 여부 확인 (RFR901)
     * <p>
     * - 시리얼 넘버에 해당하는 나라의 영역으로만 변경 가능함.
     *
     * @param regionType 리드 영역
     * @param serialStr 시리얼 넘버
     * @return boolean 해당 리드 영역으로 변경 가능한 경우 true, 아닌 경우 false
     */
    private boolean checkRfr901Region(int regionType, String serialStr) {
        boolean isAvailable = false;

        Logger.log(0, true, TAG, "isAvailableRegionE710::devType = " + regionType + " ,serialStr = " + serialStr);

        switch (regionType) {
            case 0: // FCC
                // "RFR901WLAUNBA011" is allowed FCC even though it carries the EU letter "W".
                isAvailable = serialStr.contains("RFR901N")
                        || serialStr.contains("RFR901SN")
                        || serialStr.contains("RFR900N")
                        || serialStr.contains("RFR900SN")
                        || serialStr.contains("RFR901WLAUNBA011")
                        || serialStr.contains("RFR971N")
                        || serialStr.contains("RFR971SN");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to FCC");
                    return false;
                }
                break;
            case 1: // EU
                isAvailable = serialStr.contains("RFR901W")
                        || serialStr.contains("RFR901SW")
                        || serialStr.contains("RFR900W")
                        || serialStr.contains("RFR900SW")
                        || serialStr.contains("RFR971W")
                        || serialStr.contains("RFR971SW");

                // That same serial contains "RFR901W", so it has to be excluded from EU
                // explicitly.
                if (!isAvailable || serialStr.contains("RFR901WLAUNBA011")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to EU");
                    return false;
                }
                break;
            case 2: // JAPAN_1
                isAvailable = serialStr.contains("RFR901J1")
                        || serialStr.contains("RFR901SJ1")
                        || serialStr.contains("RFR900J1")
                        || serialStr.contains("RFR900SJ1")
                        || serialStr.contains("RFR971J1")
                        || serialStr.contains("RFR971SJ1");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to JAPAN_1");
                    return false;
                }
                break;
            case 3: // JAPAN_2
                isAvailable = serialStr.contains("RFR901J2")
                        || serialStr.contains("RFR901SJ2")
                        || serialStr.contains("RFR900J2")
                        || serialStr.contains("RFR900SJ2")
                        || serialStr.contains("RFR971J2")
                        || serialStr.contains("RFR971SJ2");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to JAPAN_2");
                    return false;
                }
                break;
            case 4: // CHINA
                isAvailable = serialStr.contains("RFR901C")
                        || serialStr.contains("RFR901SC")
                        || serialStr.contains("RFR900C")
                        || serialStr.contains("RFR900SC")
                        || serialStr.contains("RFR971C")
                        || serialStr.contains("RFR971SC");

                // "RFR901CL" also contains "RFR901C", so CHILE units are rejected for CHINA here.
                if (!isAvailable || serialStr.contains("RFR901CL")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to CHINA");
                    return false;
                }
                break;
            case 5: // EGYPT
                isAvailable = serialStr.contains("RFR901EG")
                        || serialStr.contains("RFR901SEG")
                        || serialStr.contains("RFR900EG")
                        || serialStr.contains("RFR900SEG")
                        || serialStr.contains("RFR971EG")
                        || serialStr.contains("RFR971SEG");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to EGYPT");
                    return false;
                }
                break;
            case 6: // ALGERIA
                isAvailable = serialStr.contains("RFR901DZ")
                        || serialStr.contains("RFR901SDZ")
                        || serialStr.contains("RFR900DZ")
                        || serialStr.contains("RFR900SDZ")
                        || serialStr.contains("RFR971DZ")
                        || serialStr.contains("RFR971SDZ");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to ALGERIA");
                    return false;
                }
                break;
            case 7: // MOROCCO
                isAvailable = serialStr.contains("RFR901MA")
                        || serialStr.contains("RFR901SMA")
                        || serialStr.contains("RFR900MA")
                        || serialStr.contains("RFR900SMA")
                        || serialStr.contains("RFR971MA")
                        || serialStr.contains("RFR971SMA");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to MOROCCO");
                    return false;
                }
                break;
            case 8: // CHILE
                isAvailable = serialStr.contains("RFR901CL")
                        || serialStr.contains("RFR901SCL")
                        || serialStr.contains("RFR900CL")
                        || serialStr.contains("RFR900SCL")
                        || serialStr.contains("RFR971CL")
                        || serialStr.contains("RFR971SCL");

                if(!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to CHILE");
                    return false;
                }
                break;
            case 9: // ISRAEL
                isAvailable = serialStr.contains("RFR901IL")
                        || serialStr.contains("RFR901SIL")
                        || serialStr.contains("RFR900IL")
                        || serialStr.contains("RFR900SIL")
                        || serialStr.contains("RFR971IL")
                        || serialStr.contains("RFR971SIL");

                if (!isAvailable) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to ISRAEL");
                    return false;
                }
                break;
            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    /**
     * 세팅 값 백업 또는 원복 함수
     * <p>
     *  - 단말기를 새로운 세팅 값으로 사용할 시 기존 세팅 값을 백업해 두었다가 모든 작업이 끝난 뒤 원래대로 돌려놓아야 하는 경우 사용함.
     *  - 백업한 뒤 원복을 해야 함.
     * @param IsBackup 입력 값이 true 이면 백업, false 이면 원복함.
     * @return int 작업 성공시 0, 실패시 오류 값을 반환함.
     */
    private int syncSettings(boolean IsBackup) {
        if (IsBackup) {
            if (stateHolder == null) {
                stateHolder = new DeviceSettings();
            }

            // Register 33 holds three fields: interface mode, then trigger mode (26) and trigger
            // timeout (28) are read separately. One write sets all three, which is why all three
            // are read before that write.
            int value = protocol.getRegSetting2(33);

            if (value < 0) {
                return value;
            }

            stateHolder.setInterfaceMode(value);

            value   = protocol.getRegSetting2(26);

            if (value < 0) {
                return value;
            }

            stateHolder.setTriggerMode(value);

            value   = protocol.getRegSetting2(28);

            if (value < 0) {
                return value;
            }

            stateHolder.setTriggerTimeout(value);

            int ret = protocol.setRegSetting2(
                    33,
                    Integer.toString(1),
                    Integer.toString(0),
                    Integer.toString(15),
                    "0");

            if (ret != 0) {
                return ret;
            }

            String serialStr = protocol.getSetting2(52);

            // An empty reply is mapped to -1, so it is returned as a read failure instead of being
            // stored.
            value = ("".equals(serialStr)) ? -1 : ByteUtil.toInt(serialStr);

            if (value < 0) {
                return value;
            }

            stateHolder.setTerminator(value);

            ret     = protocol.setSetting2(
                    52,
                    Integer.toString(0)
            );

            if (ret != 0) {
                return ret;
            }

            value   = protocol.getRegSetting2(19);

            if (value < 0) {
                return value;
            }

            stateHolder.setThreadTime(value);

            ret = protocol.setRegSetting2(
                    19,
                    Integer.toString(50),
                    null,
                    null,
                    "0"
            );

            if (ret != 0) {
                return ret;
            }

            value = protocol.getRegSetting2(31);

            if (value < 0) {
                return value;
            }

            stateHolder.setClockSetting(value);

            ret = protocol.setRegSetting2(
                    31,
                    Integer.toString(300),
                    null,
                    null,
                    "0"
            );

            if (ret != 0) {
                return ret;
            }

            value   = protocol.getRegSetting2(40);

            if (value < 0) {
                return value;
            }

            stateHolder.setBeepLed(value);

            ret     = protocol.setRegSetting2(
                    40,
                    Integer.toString(0x0001),
                    null,
                    null,
                    "0");

            if (ret != 0) {
                return ret;
            }

            serialStr   = protocol.getSetting2(39);
            // The same empty-reply rule applies to setting 39.
            value  = ("".equals(serialStr)) ? -1 : ByteUtil.toInt(serialStr);

            if (value < 0) {
                return value;
            }

            stateHolder.setInterfaceConfig(value);

            ret = protocol.setSetting2(
                    39,
                    Integer.toString(3)
            );

            if (ret != 0) {
                return ret;
            }

            // This is set only after every read and override has succeeded.
            stateHolder.setBackedUp(true);
        } else {
            // If nothing was ever backed up, there is nothing to restore, and the call reports
            // success.
            if (stateHolder == null) {
                return 0;
            }

            int ret;

            // Interface mode, trigger mode and trigger timeout are restored together in one
            // register 33 write.
            ret = protocol.setRegSetting2(
                    33,
                    Integer.toString(stateHolder.getInterfaceMode()),
                    Integer.toString(stateHolder.getTriggerMode()),
                    Integer.toString(stateHolder.getTriggerTimeout()),
                    "0"
            );

            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSetting2(
                    52,
                    Integer.toString(stateHolder.getTerminator())
            );

            if (ret != 0) {
                return ret;
            }

            ret = protocol.setRegSetting2(
                    19,
                    Integer.toString(stateHolder.getThreadTime()),
                    null,
                    null,
                    "0");

            if (ret != 0) {
                return ret;
            }

            // The stored register 31 value is written back multiplied by 10. For example, a stored
            // 30 is sent as "300".
            ret = protocol.setRegSetting2(
                    31,
                    Integer.toString(stateHolder.getClockSetting() * 10),
                    null,
                    null,
                    "0");

            if (ret != 0) {
                return ret;
            }

            ret = protocol.setRegSetting2(
                    40,
                    Integer.toString(stateHolder.getBeepLed()),
                    null,
                    null,
                    "0");

            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSetting2(
                    39,
                    Integer.toString(stateHolder.getInterfaceConfig())
            );

            // If any write fails, the method returns before clear(), so stateHolder keeps the
            // backed-up values for another restore attempt.
            if (ret != 0) {
                return ret;
            }

            stateHolder.setBackedUp(false);

            // The values are cleared only after every setting has been written back.
            stateHolder.clear();
        }

        return 0;
    }

    /**
     * RF Power 를 설정함.
     * 범위: 0 ~ 30
     *
     * @param rfPower 0 ~ 30
     * @return int
     */
    private int setRfPowerLimit(int rfPower) {

        Logger.log(3, true, TAG, "RF_SetPowerLimitation");

        if (rfPower < 0 || rfPower > 30) {
            Logger.log(0, true, TAG, "RFPower range = 0 ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        } else if (isCommandBlocked()) {
            return -4;
        } else if (isCommandProcessing()) {
            return -4;
        } else if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            // The current value is read from setting 44 and written to setting 43. A matching
            // value skips the write.
            case 1:
                if (protocol.getOemSetting2(44) == rfPower) {
                    return 0;
                }

                // Version 1 scales by 10, so rfPower 25 is sent as "250".
                return protocol.setOemSetting2(
                        43,
                        Integer.toString(rfPower * 10)
                );
            case 2:
                if (protocol.getRegSettingOnChannel(44) == rfPower) {
                    return 0;
                }

                // Version 2 scales by 100, so rfPower 25 is sent as "2500".
                return protocol.setOemSetting(
                        43,
                        Integer.toString(rfPower * 100)
                );
        }

        return -1;
    }

    /**
     * IMPJ M775 인증을 수행함.
     *
     * @param authKey 인증 값
     * @return int
     */
    public int RF_IMPJ_M775_Authenticate(String authKey) {
        // This method does not check isCommandBlocked, unlike setRfPowerLimit and getModuleName.
        Logger.log(3, true, TAG, "RF_IMPJ_M775_Authenticate");

        if (!isSerialReady()) {
            return -7;
        } else if (isCommandProcessing()) {
            return -4;
        } else if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            // Protocol version 1 rejects this command with -36. Any version other than 1 or 2
            // returns -1.
            case 1:
                return -36;
            case 2:
                return protocol.impjM775Authenticate(authKey);
        }

        return -1;
    }

    /**
     * check_ND_TamType.
     *
     * @param type TAM Type 체크할 타입
     * @return int type 파라미터 값이 범위 내에 없는 경우 -3, 아닌 경우 0 을 리턴함.
     */
    private int checkNdTamType(int type) {
        Logger.log(3, true, TAG, "check_ND_TamType");

        // Only 1 and 2 are accepted.
        if (type > 2 || type < 1) {
            Logger.log(0, true, TAG, "RFTamType range = SDConsts.RFTamType.TAM1 ~ SDConsts.RFTamType.TAM2");
            return -3;
        }

        return 0;
    }

    /**
     * check_ND_KeyData.
     *
     * @param keyData 인증시 필요한 정보
     * @return int keyData 의 길이가 32 가 아닌 경우 -3, 아닌 경우 0 을 리턴함.
     */
    private int checkNdKeyData(String keyData) {
        Logger.log(3, true, TAG, "check_ND_KeyData");

        // A null keyData throws NullPointerException. Only a length of exactly 32 returns 0.
        int keyDataLength = keyData.length();
        int FixedKeyDataLength = 32;

        if ((keyDataLength % 8 != 0) || keyDataLength != FixedKeyDataLength) {
            return -3;
        }

        Logger.log(3, true, TAG, "RFkeyData length = " + keyDataLength);

        return 0;
    }

    /**
     * check_ND_MemType.
     *
     * @param memtype ND mem type
     * @return int memtype 파라미터 값이 범위 내에 없는 경우 -3, 아닌 경우 0 을 리턴함.
     */
    private int checkNdMemType(int memtype) {
        Logger.log(3, true, TAG, "check_ND_MemType");

        // Only 1 to 3 are accepted.
        if (memtype > 3 || memtype < 1) {
            Logger.log(0, true, TAG, "RFNDMemType range = SDConsts.RFNDMemType.EPC ~ SDConsts.RFMemType.USER");
            return -3;
        }

        return 0;
    }

    /**
     * check_ND_PtrPos.
     *
     * @param Ptrpos TAM Block 포인터 위치
     * @return int Ptrpos 파라미터 값이 범위 내에 없는 경우 -3, 아닌 경우 0 을 리턴함.
     */
    private int checkNdPtrPos(int Ptrpos) {
        Logger.log(3, true, TAG, "check_ND_PtrPos");

        // Only 0 and 1 are accepted.
        if (Ptrpos > 1 || Ptrpos < 0) {
            Logger.log(0, true, TAG, "RFBlockStartPos range = SDConsts.RFTamBlockPtr.PTR_0WORD ~ SDConsts.RFTamBlockPtr.PTR_4WORD");
            return -3;
        }

        return 0;
    }

    /**
     * check_ND_PtrLen.
     *
     * @param PtrLen ND Mem Len
     * @return int PtrLen 파라미터 값이 범위 내에 없는 경우 -3, 아닌 경우 0 을 리턴함.
     */
    private int checkNdPtrLen(int PtrLen) {
        Logger.log(3, true, TAG, "check_ND_PtrLen");

        // Only 0 and 1 are accepted.
        if (PtrLen > 1 || PtrLen < 0) {
            Logger.log(0, true, TAG, "RFNDMemLen range = SDConsts.RFTamBlockLen.BLOCK_4WORD ~ SDConsts.RFTamBlockLen.BLOCK_8WORD");
            return -3;
        }

        return 0;
    }

    /**
     * RF 모듈 명을 리턴함.
     *
     * @return String 모듈 명
     */
    public String getModuleName() {
        Logger.log(3, true, TAG, "getModuleName");

        if (!isSerialReady()) {
            return Integer.toString(-7);
        } else if (isCommandBlocked()) {
            return Integer.toString(-4);
        } else if (isCommandProcessing()) {
            return Integer.toString(-4);
        } else if (!isSDConnected()) {
            return Integer.toString(-5);
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                // Only these two device ids map to a name. Any other id, and every protocol
                // version 2 reply, ends as "Not Supported API".
                int devId = protocol.getOemSetting2(77);

                if (devId == 4326160) {
                    return "BURM900";
                }

                if (devId == 5374732) {
                    return "IDRO900";
                }
                break;
            case 2:

                break;
            // An unknown protocol version returns "Error" instead of "Not Supported API".
            default:
                return "Error";
        }

        return "Not Supported API";
    }
}
