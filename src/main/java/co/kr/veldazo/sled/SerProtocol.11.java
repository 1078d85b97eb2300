package co.kr.veldazo.sled;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Starts firmware updates on worker threads, and reads reader settings and per-channel register
 * values.
 */
class SerProtocol extends BaseProtocol {

    private static final String TAG = SerProtocol.class.getSimpleName();
    protected final SerialHandler handler = new SerialHandler(this);
    int errorCount = 0;
    int maxRetries = 2;
    String lastMessage;
    int ackCount;
    int cmdParam1;
    int errorCode;
    int retryCount = 0;
    private boolean pending = false;

    /**
     * Returns -1 if the sled is unavailable, -13 if the file does not exist, and otherwise 0 at
     * once. The update itself runs on a worker thread, and its outcome arrives only as posted
     * messages.
     */
    protected int startSledUpdatePathWithDyn(final String path,
                                             final boolean verify,
                                             final boolean fw_download) {
        Logger.log(3, false, TAG, "sledUpdateFWWithDYN 1");
        if (!isSledAvailable()) {
            return -1;
        }

        File file = new File(path);
        if (!file.exists()) {
            return -13;
        }

        int resultCode = 0;
        String version = null;
        // The version is read on the calling thread before the worker starts. A protocol version
        // other than 1 or 2 leaves it null, and ReaderState receives null.
        final int protocolVersion = getProtocolVersion();
        switch (protocolVersion) {
            case 1:
                version = processSdCmdString((byte) 0x00);
                break;
            case 2:
                version = processSDCmdString((byte) 0x00);
                break;
        }

        // The anonymous Thread can only capture effectively final locals, hence this copy.
        final String versionCopy = version;

        Thread thread = new Thread() {
            @Override
            public void run() {
                ReaderState readerState = new ReaderState(SerProtocol.this, versionCopy, verify, fw_download);
                // Pending is set before updateDynProfileInternal and start. The variants without
                // Dyn instead wait 900 ms and set it only after start returns.
                setPendingFlag(true);

                updateDynProfileInternal();
                boolean startResult = readerState.start(path);

                boolean downloadResult;

                if (startResult) {
                    if (fw_download) {
                        postMessage(1, 66, 0, null);
                    } else {
                        postMessage(1, 48, 0, null);
                    }
                    downloadResult = readerState.download(path);
                } else {
                    if (fw_download) {
                        postMessage(1, 66, -1, null);
                    } else {
                        postMessage(1, 48, -1, null);
                    }
                    downloadResult = false;
                }

                // Close runs whether or not start and download succeeded, and pending is cleared
                // only after close returns.
                boolean close = readerState.close();
                setPendingFlag(false);
                // All three steps must succeed. Success is reported 2000 ms later through
                // sendMessageDelayed, failure at once. fw_download picks 66 or 48 for the start
                // report and 68 or 50 for the end.
                if (startResult && downloadResult && close) {
                    if (fw_download) {
                        sendMessageDelayed(1, 68, 0, null, 2000L);
                    } else {
                        sendMessageDelayed(1, 50, 0, null, 2000L);
                    }
                } else {
                    if (fw_download) {
                        postMessage(1, 68, -1, null);
                    } else {
                        postMessage(1, 50, -1, null);
                    }

                }
            }
        };
        thread.setName("sledUpdateFWWithDYN 1");
        thread.start();
        return resultCode;
    }

    /**
     * Same flow as startSledUpdatePathWithDyn, but the source is a content uri, checked by opening
     * it.
     */
    protected int startSledUpdateUriWithDyn(final Uri uri,
                                            final boolean verify,
                                            final boolean fw_download) {
        Logger.log(3, false, TAG, "sledUpdateFWWithDYN 2");
        if (!isSledAvailable()) {
            return -1;
        }

        int resultCode = 0;
        String version = null;
        InputStream is = null;
        // The stream only proves the uri can be opened; it is not handed to the worker. The worker
        // passes context and uri to ReaderState instead.
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // A FileNotFoundException leaves is null, so an unopenable uri returns -13 like a missing
        // file.
        if (is == null) {
            return -13;
        }

        final int protocolVersion = getProtocolVersion();
        switch (protocolVersion) {
            case 1:
                version = processSdCmdString((byte) 0x00);
                break;
            case 2:
                version = processSDCmdString((byte) 0x00);
                break;
        }

        final String versionCopy = version;

        Thread thread = new Thread() {
            @Override
            public void run() {
                ReaderState readerState = new ReaderState(SerProtocol.this, versionCopy, verify, fw_download);
                setPendingFlag(true);

                updateDynProfileInternal();
                boolean startResult = readerState.start(context, uri);

                boolean downloadResult;

                if (startResult) {
                    if (fw_download) {
                        postMessage(1, 66, 0, null);
                    } else {
                        postMessage(1, 48, 0, null);
                    }
                    downloadResult = readerState.download(context, uri);
                } else {
                    if (fw_download) {
                        postMessage(1, 66, -1, null);
                    } else {
                        postMessage(1, 48, -1, null);
                    }

                    downloadResult = false;

                }

                boolean close = readerState.close();
                setPendingFlag(false);

                if (startResult && downloadResult && close) {
                    if (fw_download) {
                        sendMessageDelayed(1, 68, 0, null, 2000L);
                    } else {
                        sendMessageDelayed(1, 50, 0, null, 2000L);
                    }

                } else {
                    if (fw_download) {
                        postMessage(1, 68, -1, null);
                    } else {
                        postMessage(1, 50, -1, null);
                    }
                }
            }
        };
        thread.setName("sledUpdateFWWithDYN 2");
        thread.start();

        return resultCode;
    }


    /**
     * Like startSledUpdatePathWithDyn, except that it skips updateDynProfileInternal and waits 900
     * ms before starting.
     */
    protected int startSledUpdatePath(final String path, final boolean verify,
                                      final boolean fw_download) {
        Logger.log(3, false, TAG, "sledUpdateFW 1");
        if (!isSledAvailable()) {
            return -1;
        }

        File file = new File(path);
        if (!file.exists()) {
            return -13;
        }

        int resultCode = 0;
        String version = null;
        final int protocolVersion = getProtocolVersion();
        switch (protocolVersion) {
            case 1:
                version = processSdCmdString((byte) 0x00);
                break;
            case 2:
                version = processSDCmdString((byte) 0x00);
                break;
        }

        final String versionCopy = version;


        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                ReaderState readerState = new ReaderState(SerProtocol.this, versionCopy, verify, fw_download);
                boolean startResult = readerState.start(path);
                // Pending is set only after the 900 ms pause and start, so the flag is still clear
                // during them.
                setPendingFlag(true);
                boolean downloadResult;

                if (startResult) {
                    if (fw_download) {
                        postMessage(1, 66, 0, null);
                    } else {
                        postMessage(1, 48, 0, null);
                    }
                    downloadResult = readerState.download(path);
                } else {
                    if (fw_download) {
                        postMessage(1, 66, -1, null);
                    } else {
                        postMessage(1, 48, -1, null);
                    }

                    downloadResult = false;
                }

                boolean close = readerState.close();
                setPendingFlag(false);

                if (startResult && downloadResult && close) {
                    if (fw_download) {
                        sendMessageDelayed(1, 68, 0, null, 2000L);
                    } else {
                        sendMessageDelayed(1, 50, 0, null, 2000L);
                    }
                } else {
                    if (fw_download) {
                        postMessage(1, 68, -1, null);
                    } else {
                        postMessage(1, 50, -1, null);
                    }
                }
            }
        };
        thread.setName("sledUpdateFW 1");
        thread.start();

        return resultCode;
    }

    /**
     * Uri form of startSledUpdatePath, with the same open check as startSledUpdateUriWithDyn.
     */
    protected int startSledUpdateUri(final Uri uri, final boolean verify,
                                     final boolean fw_download) {
        Logger.log(3, false, TAG, "sledUpdateFW 2");
        if (!isSledAvailable()) {
            return -1;
        }

        int resultCode = 0;
        String version = null;

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (is == null) {
            return -13;
        }

        final int protocolVersion = getProtocolVersion();
        switch (protocolVersion) {
            case 1:
                version = processSdCmdString((byte) 0x00);
                break;
            case 2:
                version = processSDCmdString((byte) 0x00);
                break;
        }

        final String versionCopy = version;

        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                ReaderState readerState = new ReaderState(SerProtocol.this, versionCopy, verify, fw_download);
                boolean startResult = readerState.start(context, uri);
                setPendingFlag(true);
                boolean downloadResult;

                if (startResult) {
                    if (fw_download) {
                        postMessage(1, 66, 0, null);
                    } else {
                        postMessage(1, 48, 0, null);
                    }
                    downloadResult = readerState.download(context, uri);
                } else {
                    if (fw_download) {
                        postMessage(1, 66, -1, null);
                    } else {
                        postMessage(1, 48, -1, null);
                    }
                    downloadResult = false;
                }

                boolean close = readerState.close();
                setPendingFlag(false);

                if (startResult && downloadResult && close) {
                    if (fw_download) {
                        sendMessageDelayed(1, 68, 0, null, 2000L);
                    } else {
                        sendMessageDelayed(1, 50, 0, null, 2000L);
                    }

                } else {
                    if (fw_download) {
                        postMessage(1, 68, -1, null);
                    } else {
                        postMessage(1, 50, -1, null);
                    }

                }
            }
        };
        thread.setName("sledUpdateFW 2");
        thread.start();

        return resultCode;
    }

    /**
     * Returns -1 or -13 like the sled updates. Progress goes out as message 23 and the result as
     * message 25, both with first argument 0.
     */
    protected int startIndyUpgradePath(final String path) {
        Logger.log(3, false, TAG, "indyUpgradeFW 1");
        if (!isSledAvailable()) {
            return -1;
        }

        File file = new File(path);
        if (!file.exists()) {
            return -13;
        }

        int resultCode = 0;

        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                IndyUpdater indyUpdateFWWithDYN = new IndyUpdater(SerProtocol.this);
                boolean ret = indyUpdateFWWithDYN.prepare();
                setPendingFlag(true);
                boolean bRet1;
                if (ret) {
                    postMessage(0, 23, 0, null);
                    bRet1 = indyUpdateFWWithDYN.download(path);
                } else {
                    postMessage(0, 23, -1, null);
                    bRet1 = false;
                }

                boolean bRet2 = indyUpdateFWWithDYN.finish();
                // The setting read with key 36 happens after finish and before pending is cleared.
                getRegSetting2(36);
                setPendingFlag(false);
                if (ret && bRet1 && bRet2) {
                    // Unlike the sled updates, the final message is delayed 4000 ms on both
                    // success and failure.
                    sendMessageDelayed(0, 25, 0, null, 4000L);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000L);
                }
            }
        };
        thread.setName("indyUpdateFW 1");
        thread.start();

        return resultCode;
    }

    /**
     * Uri form of startIndyUpgradePath; the opened stream only checks the uri.
     */
    protected int startIndyUpgradeUri(final Uri uri) {
        Logger.log(3, false, TAG, "indyUpgradeFW 2");
        if (!isSledAvailable()) {
            return -1;
        }

        int resultCode = 0;

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (is == null) {
            return -13;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                IndyUpdater indyUpdateFWWithDYN = new IndyUpdater(SerProtocol.this);
                boolean ret = indyUpdateFWWithDYN.prepare();
                setPendingFlag(true);
                boolean bRet1;
                if (ret) {
                    postMessage(0, 23, 0, null);
                    bRet1 = indyUpdateFWWithDYN.download(context, uri);
                } else {
                    postMessage(0, 23, -1, null);
                    bRet1 = false;
                }

                boolean bRet2 = indyUpdateFWWithDYN.finish();
                getRegSetting2(36);
                setPendingFlag(false);
                if (ret && bRet1 && bRet2) {
                    sendMessageDelayed(0, 25, 0, null, 4000L);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000L);
                }
            }
        };
        thread.setName("indyUpdateFW 2");
        thread.start();

        return resultCode;
    }

    /**
     * Same flow as startIndyUpgradePath but with the E710 steps. The closing read uses
     * getRegSetting instead of getRegSetting2.
     */
    protected int startIndyUpdateE710Path(final String path) {
        Logger.log(3, false, TAG, "indyUpdateFWE710 1");
        if (!isSledAvailable()) {
            return -1;
        }

        File file = new File(path);
        if (!file.exists()) {
            return -13;
        }

        int resultCode = 0;

        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                IndyUpdater indyUpdateFWWithDYN = new IndyUpdater(SerProtocol.this);
                boolean ret = indyUpdateFWWithDYN.prepareE710(path);
                setPendingFlag(true);
                boolean bRet1;
                if (ret) {
                    postMessage(0, 23, 0, null);
                    bRet1 = indyUpdateFWWithDYN.downloadE710(path);
                } else {
                    postMessage(0, 23, -1, null);
                    bRet1 = false;
                }

                boolean bRet2 = indyUpdateFWWithDYN.finishE710();
                getRegSetting(36);
                setPendingFlag(false);
                if (ret && bRet1 && bRet2) {
                    sendMessageDelayed(0, 25, 0, null, 4000L);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000L);
                }
            }
        };
        thread.setName("indyUpdateFWE710 1");
        thread.start();

        return resultCode;
    }

    /**
     * Uri form of startIndyUpdateE710Path, with the same open check as startIndyUpgradeUri.
     */
    protected int startIndyUpdateE710Uri(final Uri uri) {
        Logger.log(3, false, TAG, "indyUpdateFWE710 2");
        if (!isSledAvailable()) {
            return -1;
        }

        int resultCode = 0;

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (is == null) {
            return -13;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                ByteUtil.sleep(900L);
                IndyUpdater indyUpdateFWWithDYN = new IndyUpdater(SerProtocol.this);
                boolean ret = indyUpdateFWWithDYN.prepareE710(context, uri);
                setPendingFlag(true);
                boolean bRet1;
                if (ret) {
                    postMessage(0, 23, 0, null);
                    bRet1 = indyUpdateFWWithDYN.downloadE710(context, uri);
                } else {
                    postMessage(0, 23, -1, null);
                    bRet1 = false;
                }

                boolean bRet2 = indyUpdateFWWithDYN.finishE710();
                getRegSetting(36);
                setPendingFlag(false);
                if (ret && bRet1 && bRet2) {
                    sendMessageDelayed(0, 25, 0, null, 4000L);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000L);
                }
            }
        };
        thread.setName("indyUpdateFWE710 2");
        thread.start();

        return resultCode;
    }

    /**
     * Returns null when the sled is unavailable and an empty string for a key not listed. Values
     * are formatted from settings; no request is sent here.
     */
    protected String getSetting2(int key) {
        Logger.log(3, false, TAG, "indyGetSetting");
        if (!isSledAvailable()) {
            return null;
        }

        String value = "";
        switch (key) {
            case 5:
                value = String.format("%d", settings.getBtn());
                break;
            case 17:
                value = String.format("%d", settings.getVrs());
                break;
            case 21:
                value = "5.80.27.14";
                break;
            case 25:
                value = String.format("%d", settings.getNos());
                break;
            case 61:
                value = String.format("%d", settings.isBst() ? 1 : 0);
                break;
            case 62:
                value = String.format("%d", settings.getSsc());
                break;
            case 63:
                value = String.format("%d", settings.getRsc());
                break;
            case 38:
                value = String.format("%d", settings.getRsv());
                break;
            case 39:
                value = String.format("%d", settings.getDmd());
                break;
            case 45:
                // the value is shown as its four bytes, most significant first
                byte[] bytes = new byte[4];
                for (int i = 0; i < 4; i++) {
                    bytes[i] = (byte) ((settings.getTrl() >> (24 - (i * 8))) & 0xFF);
                }
                // A zero or negative value is reported as "0" instead of its bytes. For 0x01020304
                // the bytes are 1, 2, 3, 4.
                value = String.format("%s", settings.getTrl() > 0 ? ByteUtil.bytesToString(bytes) : "0");
                break;
            case 50:
                value = String.format("%d", settings.getRis());
                break;
            case 51:
                value = String.format("%d", settings.getMmfc());
                break;
            case 52:
                value = String.format("%d", settings.getMfc());
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Returns -1 when the sled is unavailable, the key is not listed, the read returns 0 or less,
     * or no response is held afterwards. Otherwise it returns the response converted by
     * ByteUtil.toInt.
     */
    protected int getOemSetting2(int key) {
        Logger.log(3, false, TAG, "indyGetOemSetting");
        if (!isSledAvailable()) {
            return -1;
        }

        updateState(0, getState());
        updateState(2048, 0);
        request.reset();
        request.setKey(key);

        int resultCode = 0;
        switch (key) {
            case 11:
                resultCode = readOemData((short) 172);
                break;
            case 24:
                resultCode = readOemData((short) 140);
                break;
            case 35:
                resultCode = readOemData((short) 164);
                break;
            case 44:
                resultCode = readOemData((short) 166);
                break;
            case 68:
                resultCode = readOemData((short) 963);
                break;
            case 77:
                resultCode = readOemData((short) 55);
                break;
            default:
                // Both early exits put the state back with updateState(0, getState()) before
                // returning.
                updateState(0, getState());
                return -1;
        }

        if (resultCode <= 0) {
            updateState(0, getState());
            return -1;
        }

        startIndyResponseThread(0L);
        Logger.log(3, false, TAG, "end indyGetOemSetting");

        if (getLastResponse() == null)
            return -1;

        return ByteUtil.toInt(getLastResponse());
    }

    /**
     * Only key 30 reads selection criteria; any other key, or an unavailable sled, returns null.
     */
    protected SelectionCriterias getRegSelSetting2(int key) {
        Logger.log(3, false, TAG, "indyGetRegSelSetting");
        SelectionCriterias retSelCriterias = null;
        if (!isSledAvailable()) {
            return retSelCriterias;
        }

        request.reset();
        request.setKey(key);

        switch (key) {
            case 30:
                retSelCriterias = readSelectionCriterias();
                break;
            default:
                break;
        }
        Logger.log(3, false, TAG, "end indyGetRegSelSetting");
        return retSelCriterias;
    }


    /**
     * Fills the channel order with a random permutation and returns one frequency string per
     * channel, placed at its shuffled position.
     */
    protected String[] getRegionChannels(int region) {
        Logger.log(0, true, TAG, "region Idx = " + region);
        applyBandSettings(region);
        settings.clearChannelOrder();
        // shuffle the channel order without repeating an index
        for (int idx = 0; idx < settings.getChannelCount(); idx++) {
            int value;
            boolean random;

            // A draw is repeated while it equals an index already placed before idx, so every slot
            // gets a distinct value. The loop ends only if randomUniform can still return one of
            // the unused indices.
            do {
                int diff = (int) randomUniform(settings.getChannelCount());
                random = true;
                for (int i = 0; i < idx; i++) {
                    if (settings.getChannelOrder(i) == diff) {
                        random = false;
                        break;
                    }
                }

                value = diff;

            } while (!random);

            settings.setChannelOrder(idx, value);
        }

        // the divider goes in the upper 16 bits, the channel value in the lower 16 bits
        int frequency = 0;
        String[] data = new String[settings.getChannelCount()];
        for (int idx = 0; idx < settings.getChannelCount(); idx++) {
            switch (region) {
                case 13:
                case 14:

                    // For regions 13 and 14, slot 0 uses the first channel and slots 1 and 2 use
                    // the fixed values 9180 and 9192. From slot 3 the step counts from 9204, so
                    // with a step of 12, slot 5 is 9204 + 24 = 9228.
                    if (idx < 3) {
                        switch (idx) {
                            case 0:
                                frequency = (settings.getDivider() << 16) | settings.getFirstChannel();
                                break;

                            case 1:
                                frequency = (settings.getDivider() << 16) | 9180;
                                break;
                            case 2:
                                frequency = (settings.getDivider() << 16) | 9192;
                                break;

                        }

                    } else {
                        frequency = (settings.getDivider() << 16) | (9204 + settings.getChannelStep() * (idx - 3));
                    }

                    break;
                case 5:
                    if (idx < 10) {
                        frequency = (settings.getDivider() << 16) | (settings.getFirstChannel() + settings.getChannelStep() * idx);
                    } else {
                        // Region 5 has two runs. Slots 0 to 9 step from the first channel, and
                        // slot 10 onward restarts at 3661, so slot 12 is 3661 + 2 * step.
                        frequency = (settings.getDivider() << 16) | (3661 + settings.getChannelStep() * (idx - 10));
                    }
                    break;
                default:
                    // The channel sum must fit in 16 bits. A larger value would overlap the
                    // divider bits and change both parts decoded below.
                    frequency = (settings.getDivider() << 16) | (settings.getFirstChannel() + settings.getChannelStep() * idx);
                    break;
            }
            // The channel value is the lower 16 bits, multiplied by 6 and divided by the divider
            // in the upper bits. With a divider of 60 and channel 9180 this gives 9180 * 6 / 60 =
            // 918.0.
            double freq = (double) (frequency & 0xFFFF) * 6.0 / (double) (frequency >> 16);
            // Removing the dot turns Double.toString's "918.0" into "9180", but 918.25 would
            // become "91825". The digit count therefore follows the quotient's decimals.
            String strFreq = Double.toString(freq).replaceAll("\\.", "");
            // Each string is stored at its shuffled slot, so the returned array is in the random
            // order chosen above, not in index order.
            data[settings.getChannelOrder(idx)] = strFreq;
        }
        return data;

    }

    /**
     * Applies the band from OEM key 11, then keeps the name of each channel whose on flag is set.
     * Names and flags are both read per index up to settings.getChannelCount(). Returns null when
     * the band cannot be applied.
     */
    protected String[] getChannelNames() {
        ArrayList<String> retChannels = new ArrayList<>();

        if (applyBandSettings(getOemSetting2(11)) == -1) {
            return null;
        }

        String[] pAry = getRegChannelNames(66);
        int[] iAry = getRegIsOnChannel(67);

        for (int idx = 0; idx < settings.getChannelCount(); idx++) {
            // Only a flag of exactly 1 counts as on.
            if (iAry[idx] == 1) {
                retChannels.add(pAry[idx]);
            }
        }
        return retChannels.toArray(new String[retChannels.size()]);

    }

    protected String[] getRegChannelNames(int key) {
        Logger.log(3, false, TAG, "indyGetRegChannelSetting");
        String[] pAry = null;
        if (!isSledAvailable()) {
            return pAry;
        }
        updateState(0, getState());
        request.reset();
        request.setKey(key);

        pAry = readChannelNames();
        Logger.log(3, false, TAG, "end indyGetRegEnableChannelSetting");
        return pAry;
    }

    protected int[] getRegIsOnChannel(int key) {
        Logger.log(3, false, TAG, "indyGetRegIsONChannel");
        int[] iAry = null;
        if (!isSledAvailable()) {
            return iAry;
        }

        updateState(0, getState());
        request.reset();
        request.setKey(key);

        iAry = readIsOnChannels();
        Logger.log(3, false, TAG, "end indyGetRegIsONChannel");
        return iAry;
    }


    private String[] readChannelNames() {
        ArrayList<String> retChannels = new ArrayList<>();
        for (int idx = 0; idx < settings.getChannelCount(); idx++) {
            retChannels.add(getRegSettingChannel(66, idx));
        }

        return retChannels.toArray(new String[retChannels.size()]);
    }

    private int[] readIsOnChannels() {
        int[] iAry = new int[settings.getChannelCount()];
        for (int idx = 0; idx < settings.getChannelCount(); idx++) {
            // Integer.parseInt throws NumberFormatException on a null or non-numeric reply, so one
            // failed channel read aborts the whole array.
            iAry[idx] = Integer.parseInt(getRegSettingOnChannel(67, idx));
        }

        return iAry;
    }


    protected String getRegSettingChannel(int key, int channel) {

        Logger.log(3, false, TAG, "indyGetRegSettingChannel");
        if (!isSledAvailable()) {
            return null;
        }
        int resultCode = 0;

        updateState(512, 0);

        switch (key) {
            case 66:
                // The channel index is written before the read, so each read follows a selection
                // for this channel.
                writeRegister(0x0C01, channel);
                resultCode = readRegister(0x0C03);
                break;
            default:
                break;
        }

        // Any key other than 66 leaves resultCode at 0 and ends here with null.
        if (resultCode <= 0) {
            updateState(0, getState());
            return null;
        }

        startIndyResponseThread(0L);
        Logger.log(3, false, TAG, "end indyGetRegSettingChannel");

        if (getLastResponse() == null) {
            return null;
        }

        return getLastResponse();
    }

    protected String getRegSettingOnChannel(int key, int channel) {
        Logger.log(3, false, TAG, "indyGetRegSettingOnChannel");
        if (!isSledAvailable()) {
            return null;
        }
        int resultCode = 0;

        updateState(512, 0);

        switch (key) {
            case 67:
                writeRegister(0x0C01, channel);
                resultCode = readRegister(0x0C02);
                break;
            default:
                break;
        }

        // Any key other than 67 leaves resultCode at 0 and ends here with null.
        if (resultCode <= 0) {
            updateState(0, getState());
            return null;
        }

        startIndyResponseThread(0L);
        Logger.log(3, false, TAG, "end indyGetRegSettingOnChannel");

        if (getLastResponse() == null) {
            return null;
        }

        return getLastResponse();
    }

}
