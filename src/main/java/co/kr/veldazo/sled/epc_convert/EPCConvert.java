package co.kr.veldazo.sled.epc_convert;

import java.math.BigInteger;

/**
 * Decodes SGTIN-96 EPCs (header 0x30) to urn:epc:id:sgtin:company.item.serial. The input is a
 * tag report: hex, optionally led by the PC word and followed by ";" or "^" parts.
 */
public class EPCConvert {
    private static final EPCConvert instance = new EPCConvert();
    // per partition value: company prefix bits and digits; the item reference takes the rest of 44
    // bits and of 13 digits
    private static final int[] COMPANY_BITS = {40, 37, 34, 30, 27, 24, 20};
    private static final int[] COMPANY_DIGITS = {12, 11, 10, 9, 8, 7, 6};

    public static EPCConvert getInstance() {
        return instance;
    }

    /** The decoded EPC, or null for another scheme or malformed input. */
    public EPCData decode(String tag) {
        String hex = tag.split("[;^]")[0];
        if (hex.length() == 28)
            hex = hex.substring(4);
        if (hex.length() != 24 || !hex.matches("[0-9A-Fa-f]+") || !hex.startsWith("30"))
            return null;
        BigInteger epc = new BigInteger(hex, 16);
        int partition = epc.shiftRight(82).intValue() & 7;
        if (partition > 6)
            return null;
        int companyBits = COMPANY_BITS[partition];
        long company = epc.shiftRight(38 + 44 - companyBits).longValue() & ((1L << companyBits) - 1);
        long item = epc.shiftRight(38).longValue() & ((1L << (44 - companyBits)) - 1);
        long serial = epc.longValue() & ((1L << 38) - 1);
        int digits = COMPANY_DIGITS[partition];
        return new EPCData(String.format("urn:epc:id:sgtin:%0" + digits + "d.%0" + (13 - digits) + "d.%d", company, item, serial));
    }
}
