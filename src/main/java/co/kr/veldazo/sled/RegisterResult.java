package co.kr.veldazo.sled;

/**
 * The last register or OEM data read reported by the R2000 module: its address, value and status.
 * The command it answers is the one ReaderState holds.
 */
class RegisterResult {
    private static int address, value, status;

    static void setResult(int addr, int val, int stat) {
        address = addr;
        value = val;
        status = stat;
    }

    static int getAddress() { return address; }
    static int getValue() { return value; }
    static void setValue(int v) { value = v; }
    static int getStatus() { return status; }
    static void setStatus(int s) { status = s; }
    static int getCommand() { return ReaderState.getCommand(); }
}
