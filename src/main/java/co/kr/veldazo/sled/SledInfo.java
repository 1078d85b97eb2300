package co.kr.veldazo.sled;

/** State the sled reports about itself: whether its barcode engine is in a scan mode. */
class SledInfo {
    boolean barcodeModeOn;

    /** The barcode engine reported mode 0: no scan mode is on. */
    void resetBarcodeMode() {
        barcodeModeOn = false;
    }
}
