package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import com.bluebird.sled.SledManager;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Reader extends AbstractReader implements ISerialManager{

    private static final String TAG = Reader.class.getSimpleName();

    private static final String[] TRIGGER_TYPES = {"Level", "Pulse", "Edge", "Autostand"};

    private SerProtocol protocol;
    private ReaderWorker helper;
    private DeviceSettings stateHolder;

    private Context context;
    private Handler handler;

    private int clientId;
    private String hostSerialNumber;

    /* Singleton */
    private static Reader instance = null;
    private static final Object lock = new Object();

    /**
     * Writes the kill password of a tag.
     * @param id Tag ID
     * @param killPassword Kill Password
     * @param lockKillPassword selection flag passed to the protocol
     * @return a result code
     */
    @Override
    public int RF_WriteKillPassword(String id, String killPassword, boolean lockKillPassword) {
        Logger.log(3, true, TAG, "RF_WriteKillPassword");

        // Arguments are checked before device state, so a bad password returns -3 even when the
        // sled is not ready. The guards then run in a fixed order: -7 serial not ready, -4 busy,
        // -5 not connected.
        if (checkAccessPassword(killPassword) == -3) return -3;
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) return -4;
        if (!isSDConnected()) return -5;

        // Protocol 1 and 2 use different selection and write calls with the same selection
        // argument; protocol 3 and unknown versions return -1.
        switch (protocol.getProtocolVersion()) {
            case 1:
                // If selection cannot be enabled, -1 is returned and no write is sent.
                if (!protocol.enableSelectionMode(lockKillPassword, 16))
                    return -1;
                else
                    return protocol.startWrite(0, 2, id, killPassword, 16);
            case 2:
                if (!protocol.enableSelection(lockKillPassword, 16))
                    return -1;
                else
                    return protocol.write(0, 0, id, killPassword, 16);
            case 3:
                // fall-through
            default:
                return -1;
        }
    }

    /**
     * Writes the tag ID starting at the given word pointer.
     * @param wordPointer start word
     * @param id Tag ID
     * @param password Access Password
     * @param lockPassword selection flag passed to the protocol
     * @return a result code
     */
    @Override
    public int RF_WriteTagID(int wordPointer, String id, String password, boolean lockPassword) {
        Logger.log(3, true, TAG, "RF_WriteTagID");

        if (checkAccessPassword(password) == -3) return -3;
        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) return -4;
        if (!isSDConnected()) return -5;

        // The word pointer is passed through unchanged to both protocol versions.
        switch(protocol.getProtocolVersion())
        {
            case 1:
                if (!protocol.enableSelectionMode(lockPassword, 20))
                    return -1;
                else
                    return protocol.startWrite(1, wordPointer, id, password, 20);
            case 2:
                if (!protocol.enableSelection(lockPassword, 20))
                    return -1;
                else
                    return protocol.write(1, wordPointer, id, password, 20);
            case 3:
                // fall-through
            default:
                return -1;
        }
    }

    /**
     * Write the key data of RF tag data
     *
     * @param keyType The type of key
     * @param keyData Key Data string to write.
     * @return a result code.
     */
    @Override
    public int RF_NXP_DNA_KeyInsertion(int keyType, String keyData) {
        Logger.log(3, true, TAG, "RF_NXP_DNA_KeyInsertion");

        if (checkNdTamType(keyType) == -3)
            return -3;

        if (checkNdKeyData(keyData) == -3)
            return -3;

        if (!isSerialReady())
            return -7;

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected())
            return -5;

        // NXP DNA commands exist only on protocol 1; protocol 2 returns -36.
        switch (protocol.getProtocolVersion()) {
            case 1:
                if (!protocol.enableSelectionMode(false, 14))
                    return -1;
                else
                    return protocol.writeE710Data(keyType, keyData);
            case 2:
                return -36;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int RF_NXP_DNA_KeyVerification(int keySlot) {
        Logger.log(3, true, TAG, "RF_NXP_DNA_KeyVerification");

        if (checkNdTamType(keySlot) == -3)
            return -3;

        if (!isSerialReady())
            return -7;

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected())
            return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                if (!protocol.enableSelectionMode(false, 13))
                    return -1;
                else
                    return protocol.ndKeyVerification(keySlot);
            case 2:
                return -36;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int RF_NXP_DNA_KeyActivation(int keySlot) {
        Logger.log(3, true, TAG, "RF_NXP_DNA_KeyActivation");

        if (checkNdTamType(keySlot) == -3)
            return -3;

        if (!isSerialReady())
            return -7;

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected())
            return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                if (!protocol.enableSelectionMode(false, 14))
                    return -1;
                else
                    return protocol.ndKeyActivation(keySlot);
            case 2:
                return -36;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM1() {
        Logger.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM1");

        if (!isSerialReady())
            return -7;

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected())
            return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                if (!protocol.enableSelectionMode(false, 48))
                    return -1;
                else
                    return protocol.ndAuthenticateTam1();
            case 2:
                return -36;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM2(int memType, int wordPtr, int wordCnt) {
        Logger.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM2");

        // Memory type, word pointer and word count are each validated, and each returns -3 before
        // any device check.
        if (checkNdMemType(memType) == -3)
            return -3;
        if (checkNdPtrPos(wordPtr) == -3)
            return -3;
        if (checkNdPtrLen(wordCnt) == -3)
            return -3;

        if (!isSerialReady())
            return -7;

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected())
            return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                // Unlike the other NXP DNA commands, this one uses enableSelection rather than
                // enableSelectionMode.
                if (!protocol.enableSelection(false, 49))
                    return -1;
                else
                    return protocol.ndAuthenticateTam2(memType, wordPtr, wordCnt);
            case 2:
                return -36;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_Wakeup() {
        Logger.log(3, true, TAG, "SD_Wakeup");

        if (!isSerialReady()) {
            return -7;
        }

        int result = -1;
        if (protocol != null) {
            result = protocol.wakeupDevice();
            if (result >= 0) {
                // Message 47 is scheduled 850 ms later only if the wakeup succeeded;
                // SD_WakeupFaster uses the same message with 200 ms.
                protocol.sendMessageDelayed(1, 47, 0, null, 850);
            }
        }
        return result;
    }

    @Override
    public int SD_Connect() {
        Logger.log(3, true, TAG, "SD_Connect");

        if (!isSerialReady())
            return -7;
        if (isCommandBlocked())
            return -4;

        // While the protocol reports the connecting state 65552, the call returns -8 instead of
        // issuing a second connect.
        if(protocol.getState() == 65552) {
            Logger.log(1, true, TAG, "Wait now is connecting... ");
            return -8;
        }

        if (isCommandProcessing())
            return -4;

        // This result is only logged; the decision below relies on SD_GetConnectState.
        int res = reportCommandStatus();
        Logger.log(1, true, TAG, "connectStateInternal = " + res);

        int connectState = SD_GetConnectState();

        Logger.log(4, true, TAG, "connectState = " + connectState);

        // 1 means already connected (-10) and only 0 proceeds; any other state is returned as -32.
        if (connectState == 1)
            return -10;

        if (connectState == 0)
        {
            // Leftover protocol threads are cleared before the connect command is sent.
            protocol.clearThreadCollection();

            res = protocol.processSdCmd((byte) 112);

            Logger.log(4, true, TAG, ">>> final connectState = " + (res == 0 ? "success" : "fail"));
            return res;
        } else {
            return -32;
        }
    }

    @Override
    public int SD_Disconnect() {
        Logger.log(3, true, TAG, "SD_Disconnect");

        if (!isSerialReady()) {
            return -7;
        }

        final int protocolState = protocol.getState();
        // While the protocol reports the disconnecting state 65568, the call returns -8 instead of
        // disconnecting twice.
        if (protocolState == 65568) {
            Logger.log(1, true, TAG, "Wait now is disconnecting... ");
            return -8;
        }

        // In protocol state 2 the inventory is stopped before disconnecting.
        if (protocolState == 2) {
            RF_StopInventory();
        }

        int connectState = SD_GetConnectState();
        if (connectState == 1){
            // The sled type is reset to -1 before the disconnect command so nothing reads a stale
            // type afterward.
            protocol.updateSledType((byte) -1);
            switch (protocol.getProtocolVersion())
            {
                case 1:
                    return protocol.processSdCmd((byte) 113);
                case 2:
                    return protocol.processSDCmd((byte) 113);
                case 3:
                default:
                    return -1;
            }
        }
        else if (connectState == 0)
        {
            // Disconnecting an already disconnected sled returns -9; any other state returns -32.
            return -9;
        } else {
            return -32;
        }
    }

    @Deprecated
    public boolean RF_Open() {
        Logger.log(1, true, TAG, "This api is deprecated, use SD_Open");
        return SD_Open();
    }

    @Override
    public boolean SD_Open() {
        Logger.log(3, true, TAG, "SD_Open");
        return SD_Open("default");
    }

    @Deprecated
    public boolean RF_Open(final String clientId) {
        Logger.log(1, true, TAG, "This api is deprecated, SD_Open(String clientId)");
        return SD_Open(clientId);
    }

    @Override
    public boolean SD_Open(final String devKey) {
        // The client id and host serial number are reset on every open, before the protocol is
        // touched.
        this.clientId = ClientIds.parseClientId(devKey);
        hostSerialNumber = null;


        // The protocol is built or reinitialized only when both context and handler are set;
        // otherwise an existing protocol is reused as it is, and with none the method returns
        // false.
        if(context != null && handler != null) {
            if(protocol == null) {
                protocol = new SerProtocol(context, handler);
            } else {
                protocol.reinitialize(context, handler);
            }
        }

        if(this.protocol != null) {
            boolean res;
            // Sleds without RFR901 support are opened as the "RFR900" sled type; the others use
            // the integrated open path.
            if (!isRfr901Supported()) {
                Logger.log(4, true, TAG, "[checkBaudAPISupportVersion]");
                res = this.protocol.openSledType("RFR900");
            } else
                res = this.protocol.openIntegrated();
            return res;
        }
        else return false;
    }

    @Override
    public int SD_WakeupFaster() {
        Logger.log(3, true, TAG, "SD_Wakeup 2");

        if (!isSerialReady()) {
            return -7;
        }

        int result = -1;
        if (protocol != null) {
            result = protocol.wakeupDevice();
            if (result >= 0) {
                protocol.sendMessageDelayed(1, 47, 0, null, 200);
            }
        }
        return result;
    }



    @Deprecated
    public boolean RF_Close() {
        Logger.log(1, true, TAG, "This api is deprecated, SD_Close");
        return SD_Close();
    }

    @Override
    public int SD_GetRegionInfoVersion() {
        Logger.log(3, true, TAG, "SD_GetRegionInfoVersion");


        if (!isSerialReady()) {
            return -7;
        }

        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing())
            return -4;

        if (!isSDConnected()) {
            return -5;
        }

        // Region info commands exist only on protocol 2; protocol 1 returns -36.
        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:
                return protocol.processSDCmd((byte) -44);
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetRegionInfoVersion(int value) {
        Logger.log(3, true, TAG, "SD_SetRegionInfoVersion");

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing())
            return -4;
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:
                // The version value is sent as the multi-byte form from intToBytes, not as a
                // single byte.
                return protocol.processSDCmdWithData((byte) -45, ByteUtil.intToBytes(value));
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetRegionInfo(int index) {
        Logger.log(3, true, TAG, "SD_GetRegionInfo");

        if (!isSerialReady()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing())
            return -4;
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:
                // The index is narrowed to one byte before sending, so only values that fit in a
                // byte reach the sled unchanged.
                return protocol.processSDCmdPair((byte) -47, ByteUtil.intToByte(index));
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetRegionInfo() {
        Logger.log(3, true, TAG, "SD_SetRegionInfo");

        if (!isSerialReady()) return -7;
        if (isCommandBlocked()) return -4;
        if (isCommandProcessing()) return -4;
        if (!isSDConnected()) return -5;

        switch (protocol.getProtocolVersion()) {
            case 1:
                return -36;
            case 2:

                {
                    try {
                        String srcPath;
                        String destPath;

                        // From API level 29 the region file is read from and copied under
                        // /data/barcode; older levels use /sdcard.
                        if (Build.VERSION.SDK_INT >= 29) {
                            srcPath = "/data/barcode/RFIDRegionInfo.json";
                            destPath = "/data/barcode/RFIDRegionInfoCOPY.json";
                        } else {
                            srcPath = "/sdcard/RFIDRegionInfo.json";
                            destPath = "/sdcard/RFIDRegionInfoCOPY.json";
                        }

                        Logger.log(0, true, TAG, "SD_SetRegionInfo::srcPath = "+ srcPath +" ,destPath = "+ destPath);

                        Object sledManager = context.getSystemService("sled");
                        SledManager sledObj = (SledManager) sledManager;
                        String result = sledObj.BBGetRegionItemFromPath(-1, srcPath, destPath);

                        // A null result from the sled service means the file could not be read, so
                        // nothing is sent.
                        if (result == null) {
                            Logger.log(0, true, TAG, "SD_SetRegionInfo::we need to set region info old way");
                            return -1;
                        }
                        Logger.log(0, true, TAG, "SD_SetRegionInfo::"+ result);
                        JSONArray rootArray = new JSONArray(result);
                        // The version currently on the sled is read before parsing the file's
                        // version, so the comparison below uses the device value.
                        int oldVersion = protocol.processSDCmd((byte) -44);
                        String newVersionName = RegionItem.getRegionInfoFileVersion(rootArray);

                        if(newVersionName == null) {
                            Logger.log(3, true, TAG, "SD_SetRegionInfo::NO NEW VERSION NAME, DO NOT WRITE REGION INFO!");
                            return -1;
                        }

                        int newVersion = ByteUtil.stringToInt(newVersionName);

                        Logger.log(3, true, TAG, "SD_SetRegionInfo::oldVersion = "+ oldVersion +" ,newVersion = "+ newVersion);

                        // An old version of -1 counts as unknown, so the items are still written;
                        // otherwise writing happens only when the file's version is strictly
                        // newer.
                        if (oldVersion != -1 && oldVersion >= newVersion) {
                            Logger.log(3, true, TAG, "SD_SetRegionInfo::ALREADY LATEST REGION VERSION!");
                            return -1;
                        }

                        byte[] region = new byte[1];
                        byte[] power = new byte[1];
                        byte[] cnt = new byte[1];
                        byte[] PLL = new byte[1];
                        byte[] hopping = new byte[1];

                        // region items start at index 1
                        for (int i = 1; i < rootArray.length(); i++) {
                            String regionItemString = RegionItem.getRegionInfoItem(rootArray, i);
                            Logger.log(3, true, TAG, "SD_SetRegionInfo::result = "+ regionItemString);

                            Map<String, String> map = new HashMap<>(ByteUtil.parseItemMap(regionItemString));

                            // Each region item becomes one packet: byte 0 region, 1 power limit,
                            // 2-5 start frequency, 6-7 channel space times 100, 8 channel count, 9
                            // PLL, 10 hopping, then one byte per channel index.
                            region[0] = (byte) (ByteUtil.intToByte(ByteUtil.stringToInt(map.get("regionCode"))) & 0xff);
                            power[0] = (byte) (ByteUtil.intToByte(ByteUtil.stringToInt(map.get("powerLimit"))) & 0xff);
                            byte[] channelStartFrequency = ByteUtil.intToBytes(ByteUtil.stringToInt(map.get("E710channelStartFreq")));
                            // Channel space is multiplied by 100 and packed into two bytes; for
                            // example, a value of 5 is sent as 500.
                            byte[] channelSpace = ByteUtil.intToShortBytes(ByteUtil.stringToInt(map.get("channelSpace"))*100);
                            cnt[0] = (byte) (ByteUtil.intToByte(ByteUtil.stringToInt(map.get("channelCnt"))) & 0xff);
                            PLL[0] = (byte) (ByteUtil.intToByte(ByteUtil.stringToInt(map.get("channelPLL"))) & 0xff);
                            hopping[0] = (byte) (ByteUtil.intToByte(ByteUtil.stringToInt(map.get("hopping"))) & 0xff);

                            byte[] channelIndex = null; //variable length
                            String mapIndex = map.get("channelIndex");
                            int cntChannelIndex = 0;

                            // With "~" the indexes are generated as 1 through channelCnt, and the
                            // text around the "~" is not read.
                            if(mapIndex.contains("~")) { // channels 1 .. channelCnt
                                cntChannelIndex = ByteUtil.stringToInt(map.get("channelCnt"));
                                channelIndex = new byte[cntChannelIndex];
                                int j = 0;
                                while(j < cntChannelIndex) {
                                    channelIndex[j] = (byte) (ByteUtil.intToByte(j+1) & 0xff);
                                    j++;
                                }
                            }
                            else if(mapIndex.contains("^")) { // explicit channel list separated by '^'
                                // The '^' must be escaped because split takes a regular
                                // expression; for example, "3^7^9" yields three indexes 3, 7, 9.
                                String[] IndexStringArr = mapIndex.split("\\^");
                                cntChannelIndex = IndexStringArr.length;
                                channelIndex = new byte[cntChannelIndex];

                                for (int j = 0; j < cntChannelIndex; j++)
                                    channelIndex[j] = ByteUtil.intToByte(ByteUtil.stringToInt(IndexStringArr[j]) & 0xff);
                            }

                            // The packet is the 11-byte fixed header plus one byte per channel
                            // index; for example, channelCnt 4 with a "~" index gives indexes 1,
                            // 2, 3, 4 and a 15-byte packet.
                            int dataLength = 11 + cntChannelIndex;
                            byte[] newData = new byte[dataLength];
                            System.arraycopy(region, 0, newData, 0, 1);
                            System.arraycopy(power, 0, newData, 1, 1);
                            System.arraycopy(channelStartFrequency, 0, newData, 2, 4);
                            System.arraycopy(channelSpace, 0, newData, 6, 2);
                            System.arraycopy(cnt, 0, newData, 8, 1);
                            System.arraycopy(PLL, 0, newData, 9, 1);
                            System.arraycopy(hopping, 0, newData, 10, 1);
                            System.arraycopy(channelIndex, 0, newData, 11, cntChannelIndex);
                            // The checksum is applied over the whole packet after every field is
                            // in place, so any field written after this line would not be covered
                            // by it.
                            ByteUtil.applyChecksum(newData, dataLength);

                            processSdArrayCmd((byte) -46, newData);
                        }

                        // The new version is written only after every region item has been sent.
                        processSdArrayCmd((byte) -45, ByteUtil.intToBytes(newVersion));

                    } catch (NoClassDefFoundError e) {
                        Logger.log(0, true, TAG, "Can't find SLED class");
                        return -1;
                    } catch (JSONException e) {
                        Logger.log(0, true, TAG, "loadJSONFile::JSONexception!!!");
                        e.printStackTrace();
                    }

                }

                return 0;
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public boolean SD_Close() {
        Logger.log(3, true, TAG, "SD_Close");
        // The host serial number is cleared even when the close below returns false.
        this.hostSerialNumber = null;

        if (!isAvailable() || !isSerialPresent())
            return false;

        // Order matters: disconnect while the protocol still exists, close the sled, reset the
        // protocol version to 1, then drop the handler and protocol so that a later SD_Open starts
        // fresh.
        SD_Disconnect();
        this.protocol.closeSled();
        this.protocol.setProtocolVersion(1);
        if(this.handler != null) {
            this.handler = null;
        }

        this.protocol = null;

        return true;
    }

    @Override
    public int SD_GetModel() {
        // This has no guards, so it needs an open protocol; after SD_Close the protocol is null.
        return protocol.getProtocolVersion();
    }

    @Override
    public String SD_GetVersion() {
        Logger.log(3, true, TAG, "SD_GetVersion");

        // Error codes come back as decimal strings such as "-7", so callers must tell them apart
        // from real version text; a disconnected sled yields "Error".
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
            return "Error";
        }

        switch (protocol.getProtocolVersion()) {
            case 1:
                return processSdStringCmdE710((byte) 0);
            case 2:
                return processSdStringCmd((byte) 0);
            case 3:
            default:
                return "Error";
        }
    }

    @Override
    public String SD_GetBootLoaderVersion() {
        Logger.log(3, true, TAG, "SD_GetBootLoaderVersion");

        if (!isSerialReady())
            return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing())
            return Integer.toString(-4);
        if (!isSDConnected())
            return "Error";

        switch (protocol.getProtocolVersion()) {
            case 1:
                // On protocol 1 the bootloader version is available only when
                // isVersionAtLeast(20160608) holds; otherwise the text "Not Supported API" is
                // returned.
                if (isVersionAtLeast(20160608))
                    return processSdStringCmdE710((byte) 24);
                else
                    return "Not Supported API";
            case 2:
                return processSdStringCmd((byte) 24);
            case 3:
            default:
                return "Error";
        }
    }

    @Override
    public int SD_GetBatteryStatus() {
        Logger.log(3, true, TAG, "SD_GetBatteryStatus");
        if (!isSerialReady())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (!isSDConnected())
            return -5;

        // For sled type 1 the battery level comes from the protocol's charge property instead of a
        // sled command.
        if(protocol.getSledType() == 1)
            return protocol.getBatteryChargeProperty();

        switch (protocol.getProtocolVersion()) {
            case 1:
                return processSdCmdE710((byte) 1);
            case 2:
                return processSdCmd((byte) 1);
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetTriggerMode() {
        Logger.log(3, true, TAG, "SD_GetTriggerMode");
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
                return processSdCmdE710((byte) 7);
            case 2:
                return processSdCmd((byte) 7);
            case 3:
            default:
                return -1;
        }
    }

    /**
     * Same type detection as SD_GetType but without the readiness guards, so callers must have
     * already checked them.
     */
    protected int  getTypeInternal() {
        Logger.log(3, true, TAG, "SD_GetTypeInternal");

        int type = -1;

        switch (protocol.getProtocolVersion()) {
            case 1:
                String val = processSdStringCmdE710((byte) 0);

                // The type is 1 when the version string contains "HF550X" or "INTERNAL"; otherwise
                // it is 2 on protocol 1 and 3 on protocol 2.
                if(val.contains("HF550X") || val.contains("INTERNAL"))
                    type = 1;
                else
                    type = 2;
                break;
            case 2:
                val = processSdStringCmd((byte) 0);

                if(val.contains("HF550X") || val.contains("INTERNAL"))
                    type = 1;
                else
                    type = 3;
                break;
            case 3:
            default:
                type = -1;
                break;
        }

        return type;
    }

    @Override
    public int SD_GetType() {
        Logger.log(3, true, TAG, "SD_GetType");
        if (!isSerialReady())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (!isSDConnected())
            return -5;

        int type = -1;

        switch (protocol.getProtocolVersion()) {
            case 1:
                String val = processSdStringCmdE710((byte) 0);

                if(val.contains("HF550X") || val.contains("INTERNAL"))
                    type = 1;
                else
                    type = 2;
                break;
            case 2:
                val = processSdStringCmd((byte) 0);

                if(val.contains("HF550X") || val.contains("INTERNAL"))
                    type = 1;
                else
                    type = 3;
                break;
            case 3:
            default:
                type = -1;
                break;
        }

        return type;
    }

    @Override
    public int SD_SetTriggerMode(int value) {
        Logger.log(3, true, TAG, "SD_SetTriggerMode");

        // Only 0 and 1 are accepted, as the log message's range states.
        if (value < 0 || value > 1) {
            Logger.log(0, true, TAG, "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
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

        // Choosing mode 0 first marks the barcode as released, before the mode command is sent.
        if(value == 0)
            protocol.barcodeReleased(true);

        switch (protocol.getProtocolVersion()) {
            case 1:
                return processSdPairCmdE710((byte) -112, ByteUtil.intToByte(value));
            case 2:
                return processSdPairCmd((byte) -112, ByteUtil.intToByte(value));
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetBuzzerLevel(int value) {
        Logger.log(3, true, TAG, "SD_SetBuzzerLevel int");

        // Only 0 through 2 are accepted, as the log message's range states.
        if (value > 2 || value < 0) {
            Logger.log(0, true, TAG, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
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
                return processSdPairCmdE710((byte) -123, ByteUtil.intToByte(value));
            case 2:
                return processSdPairCmd((byte) -123, ByteUtil.intToByte(value));
            case 3:
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetBuzzerLevel() {
        Logger.log(3, true, TAG, "SD_GetBuzzerLevel");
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
                return processSdCmdE710((byte) 17);
            case 2:
                return processSdCmd((byte) 17);
            case 3:
            default:
                return -1;
        }
    }
}
