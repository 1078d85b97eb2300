/*
 * Emits a ^FN field number, with an optional quoted parameter name.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_FieldNumber extends PrinterCommand {
    String parameterName = null;
    /**
     * No constructor sets this, so it stays 0 unless code in this package assigns it.
     */
    int assignedIndex;

    public PC_FieldNumber(String parameterName) {
        this.parameterName = parameterName;
    }

    @Override
    protected String parse(PrinterType type) {
        switch (type) {
            case ZEBRA:
                // For index 3 and name qty this yields ^FN3"qty"; a null name drops the quoted
                // part.
                return "^FN" + assignedIndex + (parameterName != null ? ("\"" + parameterName + "\"") : "");
        }
        return null;
    }
}
