package com.ixmenex.common.scanner;

/**
 * What a scanner reads: RFID tags, barcodes, or both without switching.
 */
public enum MODE {
    RFID,
    BARCODE,
    BOTH
}
