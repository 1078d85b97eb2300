/*
 * All fields are static and shared by every caller in the process. reset loads the mask from
 * Defaults.defaultMask, sets bank to 1 and every number to 0, and the setters then change fields
 * one at a time.
 */
package co.kr.veldazo.sled;

/**
 * The select condition the R2000 module's select slots are written with when the selection is
 * removed.
 */
class SelectionMask {
    private static String mask;
    private static int startPos, bitCount, action, length, bank;

    /**
     * Call this before getMask is read, because until then the mask holds the static default of
     * null.
     */
    static void reset() {
        mask = Defaults.defaultMask;
        startPos = bitCount = action = length = 0;
        bank = 1;
    }

    static String getMask() { return mask; }
    static void setMask(String m) { mask = m; }
    static int getStartPos() { return startPos; }
    static void setStartPos(int p) { startPos = p; }
    static int getBitCount() { return bitCount; }
    static void setBitCount(short c) { bitCount = c; }
    static void setAction(short a) { action = a; }
    static int getLength() { return length; }
    static void setLength(int l) { length = l; }
    static int getBank() { return bank; }
}
