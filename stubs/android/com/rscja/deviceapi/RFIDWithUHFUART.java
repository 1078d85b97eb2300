// Stand-in for the C72's UHF reader SDK, com.rscja.deviceapi.RFIDWithUHFUART (device SDK, not served).
// Tags enter the reader's field with read(...) (tests, ./run's rfid); a running inventory reads each
// queued tag once, through the EPC filter. Writes go to the first tag in the field.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RFIDWithUHFUART {
    private static RFIDWithUHFUART sInstance;
    private static final BlockingQueue<String> sQueue = new LinkedBlockingQueue<>();
    private static final List<String> sField = new ArrayList<>();
    /** The first tag's access password (8 hex chars) as last written. */
    private static String sAccessPwd = "00000000";

    private volatile boolean mInit, mInventory;
    private int mPower = 30, mFrequencyMode = 0x16;
    private char[] mGen2 = new char[14];
    private String mFilter;
    private int mFilterStart;

    public static synchronized RFIDWithUHFUART getInstance() {
        if (sInstance == null) sInstance = new RFIDWithUHFUART();
        return sInstance;
    }

    /**
     * These tags (32 or 36 hex chars) are now in the field; an inventory reads each once.
     */
    public static synchronized void read(String... epcs) {
        sField.clear();
        sField.addAll(Arrays.asList(epcs));
        sAccessPwd = "00000000";
        sQueue.addAll(sField);
    }

    /**
     * The tags in the field, as last written.
     */
    public static synchronized List<String> field() {
        return new ArrayList<>(sField);
    }

    public ConnectionStatus getConnectStatus() {
        return mInit ? ConnectionStatus.CONNECTED : ConnectionStatus.DISCONNECTED;
    }

    public boolean init() {
        return mInit = true;
    }

    public boolean free() {
        mInit = mInventory = false;
        return true;
    }

    public boolean setEPCAndTIDMode() {
        return mInit;
    }

    public boolean startInventoryTag() {
        return mInventory = mInit;
    }

    public boolean stopInventory() {
        mInventory = false;
        return mInit;
    }

    /**
     * The next queued tag passing the filter, or null after a short wait.
     */
    public UHFTAGInfo readTagFromBuffer() {
        try {
            String epc = mInventory ? sQueue.poll(20, TimeUnit.MILLISECONDS) : null;
            if (epc == null) return null;
            if (mFilter != null && !epc.regionMatches(true, mFilterStart, mFilter, 0, mFilter.length())) return null;
            return new UHFTAGInfo(epc, "-45.5");
        } catch (InterruptedException e) {
            return null;
        }
    }

    public boolean setPower(int power) {
        if (power < 1 || power > 30) return false;
        mPower = power;
        return true;
    }

    public int getPower() {
        return mPower;
    }

    public int getFrequencyMode() {
        return mFrequencyMode;
    }

    public boolean setFrequencyMode(int mode) {
        mFrequencyMode = mode;
        return true;
    }

    public char[] getGen2() {
        return mGen2.clone();
    }

    public boolean setGen2(int target, int action, int t, int q, int startQ, int minQ, int maxQ, int dr, int coding, int p,
                           int sel, int session, int g, int linkFrequency) {
        int[] values = {target, action, t, q, startQ, minQ, maxQ, dr, coding, p, sel, session, g, linkFrequency};
        for (int i = 0; i < values.length; i++) mGen2[i] = (char) values[i];
        return true;
    }

    /**
     * Reports only tags whose EPC bank holds data from bit ptr (32 = the EPC's first bit) over
     * cnt bits; cnt 0 removes the filter.
     */
    public boolean setFilter(int bank, int ptr, int cnt, String data) {
        if (cnt == 0 || data == null) {
            mFilter = null;
            return true;
        }
        mFilterStart = (ptr - 32) / 4;
        mFilter = data.substring(0, Math.min(data.length(), cnt / 4));
        return bank == 1 && ptr >= 32;
    }

    /**
     * Writes cnt words of hex data to the first tag in the field: in the EPC bank from word 1 (PC word,
     * then the EPC) it becomes the tag's EPC; in the reserved bank from word 2 its access password.
     */
    public boolean writeData(String accessPwd, int bank, int ptr, int cnt, String data) {
        synchronized (RFIDWithUHFUART.class) {
            if (!mInit || sField.isEmpty() || data == null) return false;
            if (data.length() != cnt * 4 || !data.matches("[0-9A-Fa-f]*")) return false;
            if (bank == 1 && ptr == 1) sField.set(0, data.substring(4));
            if (bank == 0 && ptr == 2) sAccessPwd = data;
            return true;
        }
    }

    public boolean lockMem(String accessPwd, String lockCode) {
        synchronized (RFIDWithUHFUART.class) {
            return mInit && !sField.isEmpty() && sAccessPwd.equals(accessPwd);
        }
    }
}
