/*
 * Emits ^FD followed by the data as given; null data is printed as the text null.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_FieldData extends PrinterCommand {
    String data;

    public PC_FieldData(String data) {
        this.data = data;
    }

    @Override
    protected String parse(PrinterType type) {
        switch (type) {
            case ZEBRA:
                return "^FD" + data;
        }
        return null;
    }
}
