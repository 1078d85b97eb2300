package co.kr.veldazo.sled;
import java.util.ArrayList;

class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();
    private Thread readThread;
    int ackCount;
    int cmdParam1;
    int errorCode;
    String lastMessage;

    protected final SerialHandler handler = new SerialHandler(this);
    int retryCount = 0;
    int maxRetries = 2;
    int errorCount = 0;
    private ArrayList<String> channelList;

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
            if (getResultString() == null) {
                Logger.log(3, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
                return null;
            } else {
                return getResultString();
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

    private int setSelection() {
        int ret = 1;
        if (selectionCriterias != null && selectionCriterias.getCriteria() != null && selectionCriterias.getCriteria().size() > 0) {
            int index = 0;
            for (SelectionCriterias.Criteria c : selectionCriterias.getCriteria()) {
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
        if (selectionCriterias != null) {
            selectionCriterias.getCriteria().clear();
        }
        return this.sendData(new byte[0]);
    }

    protected int startInventoryWithFlags(boolean isFlagA, boolean isFlagB, boolean isFlagC, boolean isFlagD, boolean isFlagE, boolean isFlagF) {
        Logger.log(3, false, TAG, "indyInventoryE710 2");
        if (!this.isSledAvailable()) {
            return (int) -1;
        }

        this.updateState(0, this.getState());

        ((SerialReadThreadE710)readThread).beginInventory();

        //set control state as inventory
        this.updateState(2, 0);

        //set command flag
        readerState.clear();
        readerState.setCommand(18);

        this.flagA = isFlagA;
        this.flagB = isFlagB;
        this.flagC = isFlagC;
        this.flagD = isFlagD;
        this.flagE = isFlagE;
        this.flagF = isFlagF;
        this.flagG = false;

        statusHelper.reset();

        this.sendData(new byte[0]);

        return 0;
    }

    protected int startInventory(boolean isFlagA, boolean isFlagB, int rounds) {
        Logger.log(3, false, TAG, "indyInventory 3");
        if (!this.isSledAvailable()) {
            return -1;
        }

        this.updateState(0, this.getState());
        ((SerialReadThreadE710)readThread).beginInventory();
        this.updateState(2, 0);

        readerState.clear();
        readerState.setCommand(18);

        this.flagA = isFlagA;
        this.flagB = isFlagB;
        this.flagC = false;
        this.flagD = false;
        this.flagE = false;
        this.flagF = false;
        this.flagG = true;
        this.inventoryCount = rounds;

        statusHelper.reset();

        this.sendData(new byte[0]);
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
        ((SerialReadThreadE710)readThread).resetInventory();

        this.sendData(new byte[0]);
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

        this.flagC = false;
        this.flagD = false;
        this.flagE = false;
        this.flagF = false;
        this.flagG = false;

        this.updateState(0, 13172735);
        this.updateState(1, 0);

        statusHelper.reset();
        readerState.clear();
        readerState.setCommand(47);
        ((SerialReadThreadE710)readThread).resetInventory();

        statusHelper.reset();
        this.sendData(new byte[0]);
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
                ret = this.sendData(new byte[0]);
                break;
            case 24:
                ret = this.sendData(new byte[0]);
                break;
            case 44:
                ret = this.sendData(new byte[0]);
                break;
            case 68:
                ret = this.sendData(new byte[0]);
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
            if (getResultString() == null) {
                return -1;
            } else {
                int b = ByteUtil.stringToInt(getResultString());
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

        int ret = this.sendData(new byte[0]);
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

        int ret = this.sendData(new byte[0]);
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

    private boolean isBusy = false;

    private int setRegion(int position) {
        isBusy = true;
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
                ret = this.sendData(new byte[0]);
                break;
            case 22:
                ret = this.sendData(new byte[0]);
                break;
            case 25:
                ret = this.sendData(new byte[0]);
                break;
            case 31:
                ret = this.sendData(new byte[0]);
                break;
            case 33:
                ret = this.sendData(new byte[0]);
                break;
            case 36:
                ret = this.sendData(new byte[0]);
                break;
            case 38:
                ret = this.sendData(new byte[0]);
                break;
            case 39:
                ret = this.sendData(new byte[0]);
                break;
            case 40:
                ret = this.sendData(new byte[0]);
                break;
            case 51:
                ret = this.sendData(new byte[0]);
                break;
            case 52:
                ret = this.sendData(new byte[0]);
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
            if (getResultString() == null) {
                return -1;
            }

            return ByteUtil.stringToInt(getResultString());
        }
    }
}
