package co.kr.veldazo.sled;

/** Holder for the RFID module; the protocol keeps one, nothing reads it yet. */
class RfidInfo {
}
