package co.kr.veldazo.sled;

/** One select criterion as the E710 module reports it for a select slot. */
class Packet {
    private final byte bank, length, action;
    private final String mask;
    private final int startPos;

    Packet(byte bank, String mask, int startPos, byte length, byte action) {
        this.bank = bank;
        this.mask = mask;
        this.startPos = startPos;
        this.length = length;
        this.action = action;
    }

    int getBank() { return bank; }
    int getType() { return bank; }
    String getMask() { return mask; }
    int getStartPos() { return startPos; }
    int getLength() { return length; }
    int getAction() { return action; }
}
