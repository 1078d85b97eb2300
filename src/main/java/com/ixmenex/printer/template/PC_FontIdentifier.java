/*
 * Emits ^CW to map a font name to a font file, with ^CI28 appended in the same string.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_FontIdentifier extends PrinterCommand {
    String replace;
    FontFile fontFile;

    public PC_FontIdentifier(String replace, FontFile fontFile) {
        this.replace = replace;
        this.fontFile = fontFile;
    }

    @Override
    protected String parse(PrinterType type) {
        switch (type) {
            case ZEBRA:
                // fontFile is written through its toString, directly after the comma.
                return "^CW" + replace + "," + fontFile + "^CI28";
        }
        return null;
    }
}
