package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

/**
 * One command of a label template. A label is the commands' text joined in order.
 */
public abstract class PrinterCommand {

    protected abstract String parse(PrinterType type);

    /** This command as text in the given printer language. */
    public String toString(PrinterType type) {
        return parse(type);
    }

    /** ZPL writes a yes/no parameter as Y or N. */
    protected String toString(boolean value) {
        return value ? "Y" : "N";
    }
}
