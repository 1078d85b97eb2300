/*
 * Emits the ^FO field origin at x,y, appending the justification only when one was given.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_FieldOrigin extends PrinterCommand {
    int x, y;
    /**
     * Stays null unless the three-argument constructor is used.
     */
    Justification justification;

    public PC_FieldOrigin(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public PC_FieldOrigin(int x, int y, Justification justification) {
        this.x = x;
        this.y = y;
        this.justification = justification;
    }

    @Override
    protected String parse(PrinterType type) {
        switch (type) {
            case ZEBRA:
                // For x 50, y 100 and no justification, the result is ^FO50,100.
                return "^FO" + x + "," + y + (justification != null ? ("," + justification.toString(type)) : "");
        }
        return null;
    }
}
