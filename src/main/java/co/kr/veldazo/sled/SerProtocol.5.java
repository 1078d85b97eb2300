package co.kr.veldazo.sled;

class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();
    int cmdParam1;
    int errorCode;
    String lastMessage;
    int retryCount = 0;
    int maxRetries = 2;
    int errorCount = 0;
    int ackCount;
    protected final SerialHandler handler = new SerialHandler(this);
    private Thread readThread;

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
                setRegSettingRaw(nSettingVal, sVal2, ByteUtil.parseInt(sVal3), ByteUtil.parseInt(sVal4));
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
                byte[] byteParam = getCommandParamBytes();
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
}
