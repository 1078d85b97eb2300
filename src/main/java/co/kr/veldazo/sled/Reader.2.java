package co.kr.veldazo.sled;
import android.os.Handler;

/**
 * Every RF_ call checks the same guards in the same order: a serial link that is not ready gives
 * -7, a blocked or busy command gives -4, and no SD connection gives -5. Protocol version 1 is
 * served by the methods ending in 2, and version 2 by the plain ones. Any other version ends in
 * -1, or in null or "Error" for non-int results.
 */
public class Reader extends AbstractReader implements ISerialManager {

    private static final String TAG = Reader.class.getSimpleName();

    /**
     * Index n holds the name for mode n, with 0 being "Level" and 3 being "Autostand".
     */
    private static final String[] modeNames = new String[] {"Level", "Pulse", "Edge", "Autostand"};

    private DeviceSettings stateHolder;
    private SerProtocol protocol;

    private ReaderWorker helper;
    private Handler handler;

    private int clientId;
    /**
     * This field is static, so one lock object is shared by every Reader instance.
     */
    private static final Object lock = new Object();

    /**
     * Reads register 28, while RF_SetSingulationControl writes register 33.
     */
    @Override
    public int RF_GetMaxSingulationControl() {

        Logger.log(3, true, TAG, "RF_GetMaxSingulationControl");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(28);
            case 2:
                return protocol.getRegSetting(28);
        }
        return -1;
    }

    @Override
    public int RF_SetSingulationControl(int q, int min, int max) {

        Logger.log(3, true, TAG, "RF_SetSingulationQ");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                // On protocol 1 a max of 0 stands for the top of the range, so q=4, min=0, max=0
                // is sent as 4, 0, 15.
                if (max == 0){
                    max = 15;
                }
                // All three values must lie in 0..15 with min <= q <= max. For example, q=3 with
                // min=4 fails with -3. Unlike most setters, this check runs only after the
                // connection guards.
                if(q < min || q > max || q < 0 || q > 15 || min > max || min > 15 || min < 0 || max > 15 || max < 0) {
                    Logger.log(0, true, TAG,
                             "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                    return -3;
                }
                return protocol
                        .setRegSetting2(33, Integer.toString(q), Integer.toString(min), Integer.toString(max), "0");

            case 2:

                // On protocol 2 only q is range-checked, and the bounds sent are always 0 and 15.
                if(q < 0 || q > 15)
                {
                    Logger.log(0, true, TAG,
                             "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                    return -3;
                }
                else return protocol.setRegSetting(33, Integer.toString(q), "0", "15", "0");
        }
        return -1;
    }

    @Override
    public int RF_ResetConfigToFactoryDefaults() {

        Logger.log(3, true, TAG, "RF_ResetConfigToFactoryDefaults");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // Returns 0 as soon as one reset succeeds. It returns -1 when every attempted reset fails
        // or the version is unknown.
        switch (protocol.getProtocolVersion()) {
            case 1:
                if (protocol.applySettingsDefault()) return 0;
                // falls through to the common default reset
            case 2:
                if (protocol.applyDefaultSettings()) return 0;
                break;
        }
        return -1;
    }

    @Override
    public int RF_GetRegion() {

        Logger.log(3, true, TAG, "RF_GetRegion");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getOemSetting2(11);
            case 2:
                return protocol.getOemSetting(11);
        }

        return -1;
    }

    @Override
    public int RF_SetRegion(int region) {

        Logger.log(3, true, TAG, "RF_SetRegion");
        // Accepts 0 to 38 inclusive. This is checked before the connection state, so a bad region
        // gives -3 even when the reader is offline.
        if (region > 38 || region < 0) {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.ETSI_UPPER");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                // The power limitation for the region is applied first. If it returns nonzero, -1
                // is returned and OEM setting 11 is not written by this call.
                if (dispatchBySdString(region) != 0) {
                    return -1;
                }
                return protocol.setOemSetting2(11, Integer.toString(region));

            case 2:
                int errOffset;
                if (getTypeInternal() == 1) {
                    Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
                    errOffset = dispatchByHostSerial(region);

                } else {
                    Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");
                    errOffset = dispatchBySdStringE710(region);

                }
                if (errOffset != 0) return -1;
                return protocol.setOemSetting(11, Integer.toString(region));
        }

        return -1;
    }

    /**
     * 시리얼 정보를 통해 RF Region을 판단하는 함수입니다.
     * 
     * @return region 정보를 포함하는 문자열(RFRegion:{name}={value};)
     */
    @Override
    public String RF_GetAvailableRegionAtThisDevice() {

        Logger.log(3, true, TAG, "RF_GetAvailableRegionAtThisDevice");

        // Guard failures come back as decimal strings such as "-7", not in the RFRegion format, so
        // callers must check for them before parsing.
        if (!isSerialReady()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }
        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }
        if (!isSDConnected()) {
            return Integer.toString(-5);
        }

        String region = null;
        // A serial that matches no pattern, or a protocol version other than 1 or 2, ends at the
        // UNKNOWN entry with value -1.
        switch (protocol.getProtocolVersion()) {
            case 1:

                region = processSdStringCmd((byte) 0x09);
                // The branches are tried in order with substring matching, and the first hit wins.
                // A new serial pattern that contains an earlier one must be placed ahead of it, or
                // nested the way the Chile test is.
                if (region.contains("RFR900J1") || region.contains("RFR900SJ1") || region.contains("RFR971J1")
                        || region.contains("RFR971SJ1")) return "RFRegion:JAPAN_1=13;";
                else if (region.contains("RFR900J2") || region.contains("RFR900SJ2") || region.contains("RFR971J2")
                        || region.contains("RFR971SJ2")) return "RFRegion:JAPAN_2=14;";
                else if (region.contains("RFR900W") || region.contains("RFR900SW") || region.contains("RFR971W")
                        || region.contains("RFR971SW")) return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                else if (region.contains("RFR900C") || region.contains("RFR900SC") || region.contains("RFR971C")
                        || region.contains("RFR971SC")) {
                    // "RFR900CL" also contains "RFR900C", so the Chile test has to sit inside the
                    // China branch and run before CHINA is returned. Otherwise every Chile device
                    // would report China.
                    if (region.contains("RFR900CL") || region.contains("RFR900SCL")) return "RFRegion:CHILE=32;";
                    return "RFRegion:CHINA=7;";
                } else if (region.contains("RFR900DZ") || region.contains("RFR900SDZ") || region.contains("RFR971DZ")
                        || region.contains("RFR971SDZ")) return "RFRegion:ALGERIA=30;";
                else if (region.contains("RFR900MA") || region.contains("RFR900SMA") || region.contains("RFR971MA")
                        || region.contains("RFR971SMA")) return "RFRegion:MOROCCO=17;";
                else if (region.contains("RFR900EG") || region.contains("RFR900SEG") || region.contains("RFR971EG")
                        || region.contains("RFR971SEG")) return "RFRegion:EGYPT=31;";
                else if (region.contains("RFR900IL") || region.contains("RFR900SIL") || region.contains("RFR971IL")
                        || region.contains("RFR971SIL")) return "RFRegion:ISRAEL=12;";
                else if (region.contains("RFR900N") || region.contains("RFR900SN") || region.contains("RFR971N")
                        || region.contains("RFR971SN"))
                    return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;";
                else break;

            case 2:
                // Type 1 takes the region code from the host serial number. Every other type asks
                // the module for its SD string with command 0x09.
                if (getTypeInternal() == 1) {

                    region = SD_GetHostSerialNumber();
                    if (region.contains("HF550XRJ1")) return "RFRegion:JAPAN_1=13;";
                    else if (region.contains("HF550XANLBJ2R") || region.contains("HF550XRJ2")) return "RFRegion:JAPAN_2=14;";
                    else if (region.contains("HF550XANLHWR") || region.contains("HF550XANLCR") || region.contains("HF550XRW"))
                        return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    else if (region.contains("HF550XRC")) {
                        if (region.contains("RFR900CL") || region.contains("RFR900SCL")) return "RFRegion:CHILE=32;";
                        return "RFRegion:CHINA=7;";
                    } else if (region.contains("HF550XRDZ")) return "RFRegion:ALGERIA=30;";
                    else if (region.contains("HF550XRMA")) return "RFRegion:MOROCCO=17;";
                    else if (region.contains("HF550XREG")) return "RFRegion:EGYPT=31;";
                    else if (region.contains("HF550XRIL")) return "RFRegion:ISRAEL=12;";
                    else if (region.contains("HF550XANLHNR") || region.contains("HF550XRN"))
                        return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;";

                } else {
                    region = processSdStringCmdE710((byte) 0x09);
                    if (region.contains("RFR901J1") || region.contains("RFR901SJ1") || region.contains("RFR971J1") || region.contains("RFR971SJ1"))
                        return "RFRegion:JAPAN_1=13;";
                    else if (region.contains("RFR901J2") || region.contains("RFR901SJ2") || region.contains("RFR971J2")
                            || region.contains("RFR971SJ2")) return "RFRegion:JAPAN_2=14;";
                    else if (region.contains("RFR901W") || region.contains("RFR901SW") || region.contains("RFR971W") || region.contains("RFR971SW"))
                        return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    else if (region.contains("RFR901C") || region.contains("RFR901SC") || region.contains("RFR971C") || region.contains("RFR971SC"))
                        return "RFRegion:CHINA=7;";
                    else if (region.contains("RFR901DZ") || region.contains("RFR901SDZ") || region.contains("RFR971DZ") || region.contains("RFR971SDZ"))
                        return "RFRegion:ALGERIA=30;";
                    else if (region.contains("RFR901MA") || region.contains("RFR901SMA") || region.contains("RFR971MA") || region.contains("RFR971SMA"))
                        return "RFRegion:MOROCCO=17;";
                    else if (region.contains("RFR901EG") || region.contains("RFR901SEG") || region.contains("RFR971EG") || region.contains("RFR971SEG"))
                        return "RFRegion:EGYPT=31;";
                    else if (region.contains("RFR901IL") || region.contains("RFR901SIL") || region.contains("RFR971IL")
                            || region.contains("RFR971SIL")) return "RFRegion:ISRAEL=12;";
                    else if (region.contains("RFR901N") || region.contains("RFR901SN") || region.contains("RFR971N") || region.contains("RFR971SN"))
                        return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;";
                }
        }

        return "RFRegion:UNKNOWN=-1;";
    }

    @Override
    public String RF_GetLibVersion() {

        Logger.log(3, true, TAG, "RF_GetLibVersion");

        if (!isSerialReady()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }
        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }
        // Unlike the other guards, a missing SD connection yields "Error" here, and an unknown
        // protocol version yields null.
        if (!isSDConnected()) {
            return "Error";
        }

        String version = null;
        switch (protocol.getProtocolVersion()) {
            case 1:
                version = protocol.getSetting2(21);
                break;
            case 2:
                version = protocol.getSetting(21);
                break;
        }

        return version;
    }

    @Override
    public int RF_GetRssiTrackingState() {

        Logger.log(3, true, TAG, "RF_GetRssiTrackingState");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        String strv = null;

        switch (protocol.getProtocolVersion()) {
            case 1:
                strv = protocol.getSetting2(17);
                strv = protocol.getSetting(17);
                break;
            case 2:
                strv = protocol.getSetting(17);
                break;
        }
        // A missing or empty reply maps to -1. Any other reply is converted by ByteUtil.toInt.
        if (strv == null || "".equals(strv)) {
            return -1;
        }

        return ByteUtil.toInt(strv);
    }

    @Override
    public int RF_SetRssiTrackingState(int onOff) {

        Logger.log(3, true, TAG, "RF_SetRssiTrackingState");
        // Only 0 and 1 are accepted, and this is checked before any connection state.
        if (onOff < 0 || onOff > 1) {
            Logger.log(0, true, TAG, "RFRssi range = SDConsts.RFRssi.ON or SDConsts.RFRssi.OFF");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setSetting2(17, Integer.toString(onOff));
            case 2:
                return protocol.setSetting(17, Integer.toString(onOff));
        }
        return -1;
    }

    /**
     * Reads setting 38. On protocol 1 an empty reply becomes -1.
     */
    @Override
    public int RF_GetSession() {
        Logger.log(3, true, TAG, "RF_GetSession");
        if (!isSerialReady()) {
            return -7;
        }

        switch (protocol.getProtocolVersion()) {
            case 1: {
                String strv = protocol.getSetting2(38);
                if ("".equals(strv)) {
                    return -1;
                }

                return ByteUtil.toInt(strv);
            }
            case 2:
                return protocol.getRegSetting(38);
        }
        return -1;
    }

    @Override
    public int RF_SetSession(int mode) {

        Logger.log(3, true, TAG, "RF_SetSession");
        // Sessions 0 to 3 are accepted, and this is checked before any connection state.
        if (mode > 3 || mode < 0) {
            Logger.log(0, true, TAG, "RFSession range = SDConsts.RFSession.SESSION_S0 ~ SDConsts.RFSession.SESSION_S3");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setSetting2(38, Integer.toString(mode));

            case 2:
                // On protocol 2 only the first field of register 38 is given; the other three are
                // passed as null.
                return protocol.setRegSetting(38, Integer.toString(mode), null, null, null);
        }
        return -1;
    }

    @Override
    public int RF_GetToggle() {

        Logger.log(3, true, TAG, "RF_GetToggle");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(40);
            case 2:
                return protocol.getRegSetting(40);
        }

        return -1;
    }

    @Override
    public int RF_SetToggle(int mode) {
        Logger.log(3, true, TAG, "RF_SetToggle");
        // Only 0 and 1 are accepted, and this is checked before any connection state.
        if (mode > 1 || mode < 0) {
            Logger.log(0, true, TAG, "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setRegSetting2(40, Integer.toString(mode), null, null, "0");
            case 2:
                return protocol.setRegSetting(40, Integer.toString(mode), null, null, "0");
        }
        return -1;
    }

    @Override
    public int RF_RemoveSelection() {

        Logger.log(3, true, TAG, "RF_RemoveSelection");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                // Clearing writes "0" into the first, third and fourth fields of register 27 and
                // leaves the second as null.
                return protocol.setRegSetting2(27, "0", null, "0", "0");
            case 2:
                return protocol.setRegSetting(27, "0", null, "0", "0");
        }

        return -1;
    }

    /**
     * Between one and eight criteria are required. A null or empty set gives -3 before any
     * connection check. Criteria are written through register 37, while RF_GetSelection reads
     * register 30.
     */
    @Override
    public int RF_SetSelection(SelectionCriterias criteria) {

        Logger.log(3, true, TAG, "RF_SetSelection");
        if (criteria == null || criteria.getCriteria().size() < 1 || criteria.getCriteria().size() > 8) {
            Logger.log(0, true, TAG,
                     "selectionCriteria is null or selectionCriteria's size < SelectionCriterias.CRITERIA_MIN_COUNT or size > SelectionCriterias.CRITERIA_MAX_COUNT");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setRegSelSetting2(37, criteria);
            case 2:
                return protocol.setRegSelSetting(37, criteria);
        }

        return -1;
    }

    /**
     * Every failure, guards included, comes back as null, so a caller cannot tell why no selection
     * was returned.
     */
    @Override
    public SelectionCriterias RF_GetSelection() {

        Logger.log(3, true, TAG, "RF_GetSelection");
        if (!isSerialReady()) {
            return null;
        }
        if (isCommandBlocked()) {
            return null;
        }
        if (isCommandProcessing()) {
            return null;
        }
        if (!isSDConnected()) {
            return null;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSelSetting2(30);
            case 2:
                return protocol.getRegSelSetting(30);
        }

        return null;
    }

    @Override
    public int RF_ModuleReboot() {
        Logger.log(3, true, TAG, "RF_ModuleReboot");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(36);
            case 2:
                return protocol.getRegSetting(36);
        }
        return -1;
    }

    @Override
    public int RF_GetInventorySessionTarget() {
        Logger.log(3, true, TAG, "RF_GetInventorySessionTarget");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // On protocol 1 the value comes back as a string, and an empty one maps to -1. Protocol 2
        // returns the register value directly.
        switch (protocol.getProtocolVersion()) {
            case 1: {
                String ret = protocol.getSetting2(25);
                if ("".equals(ret)) {
                    return -1;
                }

                return ByteUtil.toInt(ret);
            }
            case 2:
                return protocol.getRegSetting(25);
        }

        return -1;
    }

    @Override
    public int RF_GetDwelltime() {
        Logger.log(3, true, TAG, "RF_GetDwelltime");
        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.getRegSetting2(19);
            case 2:
                return protocol.getRegSetting(19);
        }
        return -1;
    }

    @Override
    public int RF_SetDwelltime(int time) {
        Logger.log(3, true, TAG, "RF_SetDwelltime");
        // The dwell time must be within 50..400 inclusive, so 49 or 401 returns -3.
        if (time > 400 || time < 50) {
            Logger.log(0, true, TAG, "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.setRegSetting2(19, Integer.toString(time), null, null, "0");
            case 2:
                return protocol.setRegSetting(19, Integer.toString(time), null, null, "0");
        }

        return -1;
    }

    /**
     * Every failure is the literal "Error". A success is the register value written as a decimal
     * string.
     */
    @Override
    public String RF_GetRFIDVersion() {
        Logger.log(3, true, TAG, "RF_GetRFIDVersion");
        if (!isSerialReady()) {
            return "Error";
        }
        if (isCommandBlocked()) {
            return "Error";
        }
        if (isCommandProcessing()) {
            return "Error";
        }
        if (!isSDConnected()) {
            return "Error";
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return Integer.toString(protocol.getRegSetting2(22));
            case 2:
                return Integer.toString(protocol.getRegSetting(22));
        }
        return "Error";
    }

    @Override
    public int RF_UpdateRFIDFirmware(String filePath) {
        Logger.log(3, true, TAG, "RF_UpdateRFIDFirmware");
        // A null path is rejected with -3 before any connection check.
        if (filePath == null) {
            return -3;
        }

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }
        // Flashing proceeds only when the charge state is 1. Any other state returns -14 before
        // the upgrade starts.
        if (SD_GetChargeState() != 1) {
            return -14;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return protocol.startIndyUpgradePath(filePath);
            case 2:
                return protocol.startIndyUpdateE710Path(filePath);
        }

        return -1;
    }

}
