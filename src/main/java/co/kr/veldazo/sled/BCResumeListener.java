package co.kr.veldazo.sled;

/** Told the outcome of BC_ResumeBarcode(listener): 0 once the barcode session runs, else an error code. */
public interface BCResumeListener {
    void onCompleted(int result);
}
