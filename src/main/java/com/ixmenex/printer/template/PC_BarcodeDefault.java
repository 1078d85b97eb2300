package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

/**
 * Base class for one-dimensional barcodes. Subclasses supply only the command, prefix and suffix,
 * and this class assembles the full line.
 */
public abstract class PC_BarcodeDefault<T extends PC_BarcodeDefault> extends PrinterCommand {
    public int width = 2;// 1: min ~ 10: max
    public int height = 10; // dots
    public Float ratio; // wide to narrow bar ratio; unset keeps the printer's
    public Orientation orientation = Orientation.NORMAL;
    public boolean printInterpretationLine = false; // printIL : printHRI
    public boolean printInterpretationLineAboveCode = false; // printILAC : printHRIAC

    /**
     * Each setter returns this cast to T. For a chain to keep the subclass type, the subclass must
     * declare itself as T.
     */
    public T width(int width) {
        this.width = width;
        return (T) this;
    }

    public T height(int height) {
        this.height = height;
        return (T) this;
    }

    public T orientation(Orientation orientation) {
        this.orientation = orientation;
        return (T) this;
    }

    public T ratio(float ratio) {
        this.ratio = ratio;
        return (T) this;
    }

    public T printInterpretationLine(boolean printInterpretationLine) {
        this.printInterpretationLine = printInterpretationLine;
        return (T) this;
    }

    public T printInterpretationLineAboveCode(boolean printInterpretationLineAboveCode) {
        this.printInterpretationLineAboveCode = printInterpretationLineAboveCode;
        return (T) this;
    }

    protected abstract String _command(PrinterType type);

    protected abstract String _prefix(PrinterType type);

    protected abstract String _suffix(PrinterType type);

    /**
     * Final, so every barcode keeps the same field order: width, ratio, command, orientation,
     * prefix, height, line flag, above-code flag, suffix.
     */
    @Override
    protected final String parse(PrinterType type) {
        // Any printer type other than ZEBRA falls through and returns null.
        switch (type) {
            case ZEBRA:
                // A null ratio, prefix or suffix is dropped together with its comma. With width 2,
                // height 10 and no ratio, prefix or suffix, the line starts "^BY2" + command +
                // orientation + ",10,".
                String prefix = _prefix(type);
                String suffix = _suffix(type);
                // LOGMARS takes no "above code" parameter
                return "^BY" + width + (ratio == null ? "" : "," + ratio) + _command(type) + orientation.toString(type) + ","
                        + (prefix == null ? "" : prefix + ",")
                        + height + "," + toString(printInterpretationLine) + ","
                        + (this instanceof PC_BarcodeLOGMARS ? "" : toString(printInterpretationLineAboveCode) + ",")
                        + (suffix == null ? "" : suffix);
        }
        return null;
    }
}
