package co.kr.veldazo.sled;

/**
 * Barcode engine parameters: numbers 0 to 0x3FF, each sent as its number bytes (one byte below
 * 256, else 0xF0 plus the high bits and the low byte) and set to a one-byte value.
 */
class ReaderWorker {
    boolean isParamSupported(int param) {
        return param >= 0 && param <= 0x3FF;
    }

    boolean isParamValueValid(int param, int value) {
        return isParamSupported(param) && value >= 0 && value <= 0xFF;
    }

    byte[] getParamBytes(int param) {
        if (!isParamSupported(param))
            return null;
        return param < 0x100 ? new byte[]{(byte) param} : new byte[]{(byte) (0xF0 | param >> 8), (byte) param};
    }
}
