/*
 * Emits ^FW with the field orientation and justification as two comma-separated values, each
 * rendered by its enum's toString for the printer type.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_FieldOrientation extends PrinterCommand {
    Orientation orientation = Orientation.NORMAL;
    Justification justification = Justification.LEFT;

    /**
     * Both arguments replace the defaults and must be non-null, because parse calls toString on
     * them.
     */
    public PC_FieldOrientation(Orientation orientation, Justification justification) {
        this.orientation = orientation;
        this.justification = justification;
    }

    @Override
    protected String parse(PrinterType type) {
        switch (type) {
            case ZEBRA:
                return "^FW" + orientation.toString(type) + "," + justification.toString(type);
        }
        return null;
    }
}
