package co.kr.veldazo.sled;

/** Waits for the RFID module to confirm an inventory stop, as RequestQueue does. */
class InventoryStopResponseThread extends RequestQueue {
    InventoryStopResponseThread(SerProtocol protocol, long timeout) {
        super(protocol, timeout);
    }
}
