/*
 * Emits ^FS to close a field, with a newline so that each field ends its own line.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_FieldSeparator extends PrinterCommand {
    @Override
    protected String parse(PrinterType type) {
        switch (type) {
            case ZEBRA:
                return "^FS\n";
        }
        return null;
    }
}
