package co.kr.veldazo.sled;

/** Holder for the RFID module; the protocol keeps one, nothing reads it. */
class RfidInfo {
}
