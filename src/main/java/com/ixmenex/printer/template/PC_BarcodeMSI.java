/*
 * MSI barcode for Zebra printers. It fills the base parse's three hooks: the ^BM command, the
 * check-digit selection as the prefix, and the insert-check flag as the suffix. All three return
 * null for any other printer type.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_BarcodeMSI extends PC_BarcodeDefault<PC_BarcodeMSI> {
    /**
     * Defaults to B; its toString is written as the prefix field, between orientation and height.
     */
    SelectionAbcd checkDigit = SelectionAbcd.B;
    boolean insertCheck = false;

    public PC_BarcodeMSI() {
    }

    public PC_BarcodeMSI(boolean insertCheck) {
        this.insertCheck = insertCheck;
    }

    public PC_BarcodeMSI(SelectionAbcd checkDigit) {
        this.checkDigit = checkDigit;
    }

    public PC_BarcodeMSI(SelectionAbcd checkDigit, boolean insertCheck) {
        this.checkDigit = checkDigit;
        this.insertCheck = insertCheck;
    }

    /**
     * The fluent setters return this typed as PC_BarcodeMSI, so they chain with the base class
     * setters.
     */
    public PC_BarcodeMSI insertCheck(boolean insertCheck) {
        this.insertCheck = insertCheck;
        return this;
    }

    public PC_BarcodeMSI checkDigit(SelectionAbcd checkDigit) {
        this.checkDigit = checkDigit;
        return this;
    }

    @Override
    protected String _command(PrinterType type) {
        switch (type) {
            case ZEBRA:
                return "^BM";
        }
        return null;
    }

    @Override
    protected String _prefix(PrinterType type) {
        switch (type) {
            case ZEBRA:
                return checkDigit.toString();
        }
        return null;
    }

    @Override
    protected String _suffix(PrinterType type) {
        switch (type) {
            case ZEBRA:
                // The last field of the ^BM line, which parse writes with no trailing comma.
                return toString(insertCheck);
        }
        return null;
    }
}
