package co.kr.veldazo.sled;

/**
 * 8-byte host packets of the R2000 module: access type (0 read, 1 write), 0, the register address
 * and the value, both little-endian; control packets start 0x40 and the control code.
 */
class CommandFactory {
    static byte[] buildReadRegister(int addr) {
        return packet(0x00, addr, 0);
    }

    static byte[] buildWriteRegister(int addr, int value) {
        return packet(0x01, addr, value);
    }

    static byte[] buildWriteRegisterLong(int addr, long value) {
        return packet(0x01, addr, (int) value);
    }

    /** Control packet 0x4003 stops the module's operation in progress. */
    static byte[] buildAbort() {
        return new byte[]{0x40, 0x03, 0, 0, 0, 0, 0, 0};
    }

    /** Control packet 0x4002 restarts the module. */
    static byte[] buildReboot() {
        return new byte[]{0x40, 0x02, 0, 0, 0, 0, 0, 0};
    }

    private static byte[] packet(int type, int addr, int value) {
        return new byte[]{(byte) type, 0, (byte) addr, (byte) (addr >> 8),
                (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
