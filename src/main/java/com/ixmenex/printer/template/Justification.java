/*
 * Maps each field justification to its ZPL digit; toString(PrinterType) returns null for a type
 * its switch lacks.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

/** Field justification. */
public enum Justification {
    LEFT("0"),
    RIGHT("1"),
    AUTO("2");

    private final String zebra;

    Justification(String zebra) {
        this.zebra = zebra;
    }

    public String toString(PrinterType type) {
        switch (type) {
            case ZEBRA:
                return zebra;
        }
        return null;
    }
}
