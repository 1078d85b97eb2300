package co.kr.veldazo.sled;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Settings of the one sled, kept in static fields so the protocol's config fields and the static
 * calls see the same values, plus the fields of the last barcode frame parsed.
 *
 * Names of one value: base/start frequency, frequency step/channel spacing, frequency
 * divider/scale/power value. Values named in getSetting/setSetting share the setting number
 * (5, 17, 25, 38, 39, 45, 50, 51, 52, 61, 62, 63).
 */
class Config {
    // RF settings
    private static int rfPower = 3000, rfPowerLimit = 30, rfMode, region = -1, session, target, toggle, duty, dwell,
            accessTimeout, selectFlag, startQ = 4, minQ, maxQ = 15, query, queryM, tagGroup, dwellTime, interval,
            inventory, linkProfile, powerLimit = 300, baudRate, globalBand, setting5, setting17, setting50,
            simpleInventory, barcodeTypeId, ledMode, keyPadBeep, inventoryRounds, inventoryOption, epcMatchConfig,
            epcMatchEnabled, hoppingTableValue, lbt, oemSetting68, dynRfMode, dynStartQ,
            dynModeSequence, dynMinMaxQ;
    private static boolean hoppingEnabled = true;
    // frequency tables
    private static int channelCount, startFrequency, channelSpacing, frequencyScale;
    private static int[] channels = new int[0], channelIndexes = new int[0];
    private static String[] channelList = new String[0];
    // barcode engine settings
    private static int aim, aimDuration, decodeBeep, decoder, fsSetting, illumination, presentationMode,
            scanTimeout, scannerDeadTime, triggerMode;
    // last barcode frame: result code, status flags, command id, payload
    private static int resultCode, status, command;
    private static byte[] payload = new byte[0];
    private static int threshold, barcodeMode, modeFlags, modeOptions, modeExtras;

    /** Barcode frame on the E710 link: 6 header bytes, result code, flags, command, payload, checksum. */
    static void parse(byte[] frame) {
        read(frame, 6);
    }

    /** Barcode frame on the R2000 link, whose header is 5 bytes. */
    static void load(byte[] frame) {
        read(frame, 5);
    }

    private static void read(byte[] frame, int body) {
        resultCode = frame.length > body ? frame[body] & 0xFF : -1;
        status = frame.length > body + 1 ? frame[body + 1] & 0xFF : 0;
        command = frame.length > body + 2 ? frame[body + 2] & 0xFF : -1;
        payload = frame.length > body + 5 ? Arrays.copyOfRange(frame, body + 3, frame.length - 2) : new byte[0];
    }

    private static int payloadByte(int i) {
        return payload.length > i ? payload[i] & 0xFF : 0;
    }

    static int getResultCode() { return resultCode; }
    static int getStatusCode() { return resultCode; }
    static int getStatus() { return status; }
    static int getFlags() { return status; }
    static int getCommand() { return command; }
    /** The payload as text: the decoded barcode, a version or an error text. */
    static String getScanData() { return new String(payload, StandardCharsets.ISO_8859_1); }
    static String getVersion() { return getScanData(); }
    static String getPayload() { return getScanData(); }
    static String getErrorText() { return getScanData(); }
    static int getModeState() { return payloadByte(0); }
    static int getRetryFlag() { return payloadByte(0); }
    static int getModeValue() { return payloadByte(1); }
    static int getErrorCount() { return payloadByte(1); }
    static void updateThreshold() { threshold = payloadByte(0); }
    static void clearPending() { updateThreshold(); }
    static void updateMode() { barcodeMode = payloadByte(0); }
    static void markAck() { updateMode(); }
    static void updateModeFlags() { modeFlags = payloadByte(1); }
    static void markNack() { updateModeFlags(); }
    static void updateModeOptions() { modeOptions = payloadByte(2); }
    static void advance() { updateModeOptions(); }
    static void updateModeExtras() { modeExtras = payloadByte(3); }
    static void finish() { updateModeExtras(); }

    static int getRfPower() { return rfPower; }
    static void setRfPower(int v) { rfPower = v; }
    static int getRfPowerLimit() { return rfPowerLimit; }
    static void setRfPowerLimit(int v) { rfPowerLimit = v; }
    static int getRfMode() { return rfMode; }
    static void setRfMode(int v) { rfMode = v; }
    static int getRegion() { return region; }
    static void setRegion(int v) { region = v; }
    static void setRfRegion(int v) { region = v; }
    static int getSession() { return session; }
    static void setSession(int v) { session = v; }
    static int getTarget() { return target; }
    static void setTarget(int v) { target = v; }
    static int getToggle() { return toggle; }
    static void setToggle(int v) { toggle = v; }
    static int getDuty() { return duty; }
    static void setDuty(int v) { duty = v; }
    static int getDwell() { return dwell; }
    static void setDwell(int v) { dwell = v; }
    static void setDwellTime(int v) { dwellTime = v; }
    static int getAccessTimeout() { return accessTimeout; }
    static void setAccessTimeout(int v) { accessTimeout = v; }
    static int getSelectFlag() { return selectFlag; }
    static void setSelectFlag(int v) { selectFlag = v; }
    static int getStartQ() { return startQ; }
    static void setStartQ(int v) { startQ = v; }
    static int getMinQ() { return minQ; }
    static void setMinQ(int v) { minQ = v; }
    static int getMaxQ() { return maxQ; }
    static void setMaxQ(int v) { maxQ = v; }
    static void setQueryByte1(int v) { minQ = v; }
    static void setQueryByte2(int v) { startQ = v; }
    static void setQueryByte3(int v) { maxQ = v; }
    static void setQueryM(int v) { queryM = v; }
    static void setTagGroup(int v) { tagGroup = v; }
    static int getInterval() { return interval; }
    static void setInterval(int v) { interval = v; }
    static int getInventory() { return inventory; }
    static void setInventory(int v) { inventory = v; }
    static int getQuery() { return query; }
    static void setQuery(int v) { query = v; }
    static int getLinkProfile() { return linkProfile; }
    static void setLinkProfile(int v) { linkProfile = v; }
    static int getPowerLimit() { return powerLimit; }
    static void setPowerLimitation(int v) { powerLimit = v; }
    static int getBaudRate() { return baudRate; }
    static void setBaudRate(int v) { baudRate = v; }
    static int getGlobalBand() { return globalBand; }
    static void setGlobalBand(int v) { globalBand = v; }
    static void setLbt(int v) { lbt = v; }
    static void setOemSetting68(int v) { oemSetting68 = v; }
    static int getInventorySetting() { return inventoryRounds; }
    static void setInventoryRounds(int v) { inventoryRounds = v; }
    static void setInventoryOption(int v) { inventoryOption = v; }
    static int getQAdjustMode() { return inventoryOption; }
    static void setEpcMatchConfig(int v) { epcMatchConfig = v; }
    static void setEpcMatchEnabled(int v) { epcMatchEnabled = v; }
    static int getEpcMatchEnabled() { return epcMatchEnabled; }
    static void setHoppingTableValue(int v) { hoppingTableValue = v; }
    static boolean isHoppingEnabled() { return hoppingEnabled; }
    static void setHoppingEnabled(boolean v) { hoppingEnabled = v; }
    static void setDynRfMode(int v) { dynRfMode = v; }
    static void setDynStartQ(int v) { dynStartQ = v; }
    static void setDynModeSequence(int v) { dynModeSequence = v; }
    static void setDynMinMaxQ(int v) { dynMinMaxQ = v; }
    /** Session and target make the inventory's select rule: S0 target A is rule 0. */
    static int getSlRule() { return session * 2 + target; }
    static int getRssiOption() { return SledConfig.getRssiOption(); }
    /** An R2000 inventory that reports nothing for this long is stopped. */
    static long getTimeoutMillis() { return 10000L; }

    // values read and written by setting number
    static int getInventorySpeed() { return setting5; }
    static void setSetting5(int v) { setting5 = v; }
    static int getInventoryRfType() { return setting17; }
    static void setSetting17(int v) { setting17 = v; }
    static int getBatteryThreshold() { return interval; }
    static int getFrequencyRegion() { return query; }
    static int getLowPowerReadModeExtension() { return session; }
    static int getSelectionMask() { return barcodeTypeId; }
    static void setBarcodeTypeId(int v) { barcodeTypeId = v; }
    static int getRfTxPowerA() { return setting50; }
    static void setSetting50(int v) { setting50 = v; }
    static int getRfTxPowerW() { return inventory; }
    static int getRfTxPower() { return target; }
    static int isBeepEnabled() { return keyPadBeep; }
    static void setKeyPadBeep(boolean v) { keyPadBeep = v ? 1 : 0; }
    static int getLedMode() { return ledMode; }
    static void setRegSetting62(int v) { ledMode = v; }
    static int getLowRssiRatio() { return simpleInventory; }
    static void setSimpleInventoryValue(int v) { simpleInventory = v; }

    // frequency tables
    static int getChannelCount() { return channelCount; }
    static void setChannelCount(int v) { channelCount = v; }
    static int getStartFrequency() { return startFrequency; }
    static void setStartFrequency(int v) { startFrequency = v; }
    static int getBaseFrequency() { return startFrequency; }
    static void setBaseFrequency(int v) { startFrequency = v; }
    static int getChannelSpacing() { return channelSpacing; }
    static void setChannelSpacing(int v) { channelSpacing = v; }
    static int getFrequencyStep() { return channelSpacing; }
    static void setFrequencyStep(int v) { channelSpacing = v; }
    static int getFrequencyScale() { return frequencyScale; }
    static void setFrequencyScale(int v) { frequencyScale = v; }
    static int getFrequencyDivider() { return frequencyScale; }
    static void setFrequencyDivider(int v) { frequencyScale = v; }
    static int getPowerValue() { return frequencyScale; }
    /** Makes a channel order table of channelCount entries. */
    static void prepareChannelTable() { channels = new int[channelCount]; }
    static int getChannel(int i) { return channels[i]; }
    static void setChannel(int i, int v) { channels[i] = v; }
    /** The first channel of the order table, used when hopping is off. */
    static int getFixedChannel() { return channels.length > 0 ? channels[0] : 0; }
    static int getChannelIndex(int i) { return channelIndexes[i]; }
    static int[] getChannelIndexes() { return channelIndexes; }
    static void setChannelIndexes(int[] v) { channelIndexes = v; }
    static String[] getChannelList() { return channelList; }
    static void setChannelList(String[] v) { channelList = v; }
    static void setChannels(String[] v) { channelList = v; }

    // barcode engine settings
    static void setAim(int v) { aim = v; }
    static void setAimDuration(int v) { aimDuration = v; }
    static void setDecodeBeep(int v) { decodeBeep = v; }
    static void setDecoder(int v) { decoder = v; }
    static void setFsSetting(int v) { fsSetting = v; }
    static void setIlluminationIntensity(int v) { illumination = v; }
    static void setPresentationMode(int v) { presentationMode = v; }
    static void setScanTimeout(int v) { scanTimeout = v; }
    static void setScannerDeadTime(int v) { scannerDeadTime = v; }
    static void setTriggerMode(int v) { triggerMode = v; }
}
