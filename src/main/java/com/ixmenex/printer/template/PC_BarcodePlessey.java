/*
 * Plessey barcode for Zebra. The ^BP command takes the check-digit flag as its prefix, placed
 * after orientation and before height. There is no suffix, so the line ends with the above-code
 * flag and its comma.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_BarcodePlessey extends PC_BarcodeDefault<PC_BarcodePlessey> {
    /**
     * Defaults to false; set through the constructor or the fluent setter.
     */
    boolean checkDigit = false;

    public PC_BarcodePlessey() {
    }

    public PC_BarcodePlessey(boolean checkDigit) {
        this.checkDigit = checkDigit;
    }

    public PC_BarcodePlessey checkDigit(boolean checkDigit) {
        this.checkDigit = checkDigit;
        return this;
    }

    @Override
    protected String _command(PrinterType type) {
        switch (type) {
            case ZEBRA:
                return "^BP";
        }
        return null;
    }

    @Override
    protected String _prefix(PrinterType type) {
        switch (type) {
            case ZEBRA:
                return toString(checkDigit);
        }
        return null;
    }

    @Override
    protected String _suffix(PrinterType type) {
        return null;
    }
}
