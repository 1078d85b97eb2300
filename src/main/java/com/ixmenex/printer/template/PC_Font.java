/*
 * Emits the Zebra ^A font command: font name, orientation code, then height and width separated by
 * commas.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_Font extends PrinterCommand {
    /**
     * Font name defaults to 0 and orientation to NORMAL. The three-argument constructor replaces
     * the name, and the four-argument one replaces the name and the orientation.
     */
    String fontName = "0";
    Orientation orientation = Orientation.NORMAL;
    int height;
    int width;

    public PC_Font(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public PC_Font(int height, int width, String fontName) {
        this.height = height;
        this.width = width;
        this.fontName = fontName;
    }

    public PC_Font(int height, int width, String fontName, Orientation orientation) {
        this.height = height;
        this.width = width;
        this.fontName = fontName;
        this.orientation = orientation;
    }

    @Override
    protected String parse(PrinterType type) {
        switch (type) {
            case ZEBRA:
                // For height 30, width 20 and the defaults, the string is ^A0, then the
                // orientation code, then ,30,20.
                return "^A" + fontName + orientation.toString(type) + "," + height + "," + width;
        }
        return null;
    }
}
