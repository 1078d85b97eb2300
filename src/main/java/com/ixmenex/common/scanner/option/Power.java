/*
 * Holds no numbers of its own: value, min and max all ask the given Optionable scanner, so each
 * scanner decides its allowed range and its device units.
 */
package com.ixmenex.common.scanner.option;

/**
 * RFID power steps 1 to 30; each scanner maps a step to its own device value.
 */
public enum Power {
    VALUE_01, VALUE_02, VALUE_03, VALUE_04, VALUE_05, VALUE_06, VALUE_07, VALUE_08, VALUE_09, VALUE_10,
    VALUE_11, VALUE_12, VALUE_13, VALUE_14, VALUE_15, VALUE_16, VALUE_17, VALUE_18, VALUE_19, VALUE_20,
    VALUE_21, VALUE_22, VALUE_23, VALUE_24, VALUE_25, VALUE_26, VALUE_27, VALUE_28, VALUE_29, VALUE_30;

    public int value(AbstFormScannerOption.Optionable scanner) {
        return scanner.getPowerValue(this);
    }

    /**
     * The lowest step comes from the scanner; the enum sets no bound.
     */
    public static Power min(AbstFormScannerOption.Optionable scanner) {
        return scanner.getPowerMin();
    }

    public static Power max(AbstFormScannerOption.Optionable scanner) {
        return scanner.getPowerMax();
    }
}
