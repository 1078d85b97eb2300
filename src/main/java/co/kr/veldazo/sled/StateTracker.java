package co.kr.veldazo.sled;

/** The sled state as the R2000 path tracks it; clear() is the barcode mode reset. */
class StateTracker extends SledInfo {
    void clear() {
        resetBarcodeMode();
    }
}
