package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

/** Field orientation: normal, rotated 90 degrees clockwise, inverted 180 degrees, read from bottom up. */
public enum Orientation {
    NORMAL("N"),
    ROTATED("R"),
    INVERTED("I"),
    BOTTOM_UP("B");

    private final String zebra;

    Orientation(String zebra) {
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
