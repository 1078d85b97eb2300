package co.kr.veldazo.sled;

/** Waits for the RFID module's answer to a setting read or write, as RequestQueue does. */
class IndySettingResponseThread extends RequestQueue {
    IndySettingResponseThread(SerProtocol protocol, long timeout) {
        super(protocol, timeout);
    }
}
