package co.kr.veldazo.sled;
import java.util.TimerTask;

/**
 * Protocol layer that turns setting numbers into register reads and writes on the sled. Each call
 * waits for one reply before returning.
 */
class SerProtocol extends BaseProtocol {

    private static final String TAG = SerProtocol.class.getSimpleName();
    private TimerTask timeoutTask;
    int ackCount;
    int cmdParam11;
    int errorCode;
    String lastMessage;
    protected final SerialHandler handler = new SerialHandler(this);
    int retryCount = 0;
    int maxRetries = 2;
    int errorCount = 0;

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
        if (getResponse() == null) {
            return -1;
        }
        int endValue = ByteUtil.parseResponse(getResponse());
        // A successful radio reboot (36) is followed by a pause and a reload of the settings.
        if(reg == 36 && endValue ==0){
            ByteUtil.sleep(500L);
            reloadSettings();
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
        if (getResponse() == null) {
            return null;
        }
        return getResponse();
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
        if (getResponse() == null) {
            return -1;
        }
        nResult = ByteUtil.parseResponse(getResponse());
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
        if (getResponse() == null) {
            return -1;
        }
        nResult = ByteUtil.parseResponse(getResponse());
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
        if (getResponse() == null) {
            return -1;
        }
        nResult = ByteUtil.parseResponse(getResponse());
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
        if (getResponse() == null) {
            return -1;
        }
        nResult = ByteUtil.parseResponse(getResponse());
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
        if (getResponse() == null) {
            return -1;
        }
        nResult = ByteUtil.parseResponse(getResponse());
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

}
