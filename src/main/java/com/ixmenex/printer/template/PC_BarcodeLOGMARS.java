/*
 * Zebra LOGMARS barcode. It supplies the ^BL command and no prefix or suffix, so the base parse
 * emits only the shared fields and leaves out the above-code flag.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_BarcodeLOGMARS extends PC_BarcodeDefault {
    @Override
    protected String _command(PrinterType type) {
        switch (type) {
            case ZEBRA:
                return "^BL";
        }
        return null;
    }

    @Override
    protected String _prefix(PrinterType type) {
        return null;
    }

    @Override
    protected String _suffix(PrinterType type) {
        return null;
    }
}
