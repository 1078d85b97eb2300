package com.ixmenex.printer.template;

/**
 * A font file in the printer's storage, written device:name as ZPL names it (for example
 * E:KOREAN.TTF).
 */
public class FontFile {
    char device;
    String fileName;

    public FontFile(char device, String fileName) {
        this.device = device;
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return device + ":" + fileName;
    }
}
