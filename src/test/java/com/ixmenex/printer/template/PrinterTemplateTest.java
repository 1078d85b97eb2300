package com.ixmenex.printer.template;

import static org.junit.Assert.assertEquals;

import com.ixmenex.printer.PrinterType;

import org.junit.Test;

public class PrinterTemplateTest {
    private static final PrinterType Z = PrinterType.ZEBRA;

    /** The job: a ZPL label built from commands, with a text field and a barcode field. */
    @Test
    public void buildsLabel() {
        StringBuilder label = new StringBuilder("^XA");
        PrinterCommand[] commands = {
                new PC_FieldOrigin(50, 100), new PC_Font(30, 20), new PC_FieldData("K2-1234"), new PC_FieldSeparator(),
                new PC_FieldOrigin(50, 150, Justification.RIGHT), new PC_BarcodeMSI().height(60),
                new PC_FieldData("1234567"), new PC_FieldSeparator()};
        for (PrinterCommand c : commands) label.append(c.toString(Z));
        label.append("^XZ");
        assertEquals("^XA^FO50,100^A0N,30,20^FDK2-1234^FS\n^FO50,150,1^BY2^BMN,B,60,N,N,N^FD1234567^FS\n^XZ",
                label.toString());
    }

    /** Each barcode type's own fields, and a null prefix or suffix dropped with its comma. */
    @Test
    public void barcodeFields() {
        assertEquals("^BY3^BMB,A,10,Y,N,Y", new PC_BarcodeMSI(SelectionAbcd.A, true).width(3)
                .orientation(Orientation.BOTTOM_UP).printInterpretationLine(true).toString(Z));
        // Plessey has no suffix: the line ends after the above-code flag
        assertEquals("^BY2^BPR,Y,50,N,Y,", new PC_BarcodePlessey(true).orientation(Orientation.ROTATED)
                .height(50).printInterpretationLineAboveCode(true).toString(Z));
        // LOGMARS has neither, and no above-code flag
        assertEquals("^BY2^BLI,10,N,", new PC_BarcodeLOGMARS().orientation(Orientation.INVERTED).toString(Z));
        // a ratio set is written after the width
        assertEquals("^BY2,2.5^BLN,10,N,", new PC_BarcodeLOGMARS().ratio(2.5f).toString(Z));
    }

    /** Orientation and justification in field commands; optional parts left out when unset. */
    @Test
    public void fieldCommands() {
        assertEquals("^FWR,2", new PC_FieldOrientation(Orientation.ROTATED, Justification.AUTO).toString(Z));
        assertEquals("^A0B,30,20", new PC_Font(30, 20, "0", Orientation.BOTTOM_UP).toString(Z));
        assertEquals("^FN0\"SKU\"", new PC_FieldNumber("SKU").toString(Z));
        assertEquals("^FN0", new PC_FieldNumber(null).toString(Z));
        assertEquals("^FH_", new PC_FieldHexadecimalIndicator().toString(Z));
        assertEquals("^DFR:LABEL.ZPL", new PC_DownloadFormat("LABEL").toString(Z));
        assertEquals("^CWK,E:KOREAN.TTF^CI28", new PC_FontIdentifier("K", new FontFile('E', "KOREAN.TTF")).toString(Z));
    }
}
