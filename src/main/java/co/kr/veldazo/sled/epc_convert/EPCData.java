package co.kr.veldazo.sled.epc_convert;

/** An EPC decoded to its pure identity URI. */
public class EPCData {
    private final String decodeData;

    EPCData(String decodeData) {
        this.decodeData = decodeData;
    }

    public String getDecodeData() {
        return decodeData;
    }
}
