/*
 * Emits the Zebra ^FH command followed by its indicator character.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_FieldHexadecimalIndicator extends PrinterCommand {
    Character hexadecimalIndicator;

    public PC_FieldHexadecimalIndicator() {
    }

    public PC_FieldHexadecimalIndicator(Character hexadecimalIndicator) {
        this.hexadecimalIndicator = hexadecimalIndicator;
    }

    @Override
    protected String parse(PrinterType type) {
        switch (type) {
            case ZEBRA:
                // With no character given, underscore is used, so the no-argument constructor
                // yields ^FH_.
                return "^FH" + (hexadecimalIndicator == null ? '_' : hexadecimalIndicator);
        }
        return null;
    }
}
