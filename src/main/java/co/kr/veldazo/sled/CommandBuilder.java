package co.kr.veldazo.sled;

/** Bodies of barcode engine commands: type byte 2, the command code, then its data. */
class CommandBuilder {
    byte[] build(byte cmd) {
        return new byte[]{2, cmd};
    }

    byte[] build(byte cmd, byte[] data) {
        byte[] body = new byte[(data != null ? data.length : 0) + 2];
        body[0] = 2;
        body[1] = cmd;
        if (data != null)
            System.arraycopy(data, 0, body, 2, data.length);
        return body;
    }
}
