/*
 * Builds the Zebra ^DF command, which names where a format is stored: device letter, colon, name,
 * dot and extension.
 */
package com.ixmenex.printer.template;

import com.ixmenex.printer.PrinterType;

public class PC_DownloadFormat extends PrinterCommand {
    /**
     * Device defaults to R and extension to ZPL. The one-argument constructor keeps both defaults,
     * and the two-argument one keeps only the device.
     */
    Device device = Device.R;
    String imageName;
    String extension = "ZPL";

    public PC_DownloadFormat(Device device, String imageName, String extension) {
        this.device = device;
        this.imageName = imageName;
        this.extension = extension;
    }

    public PC_DownloadFormat(String imageName) {
        this.imageName = imageName;
    }

    public PC_DownloadFormat(String imageName, String extension) {
        this.imageName = imageName;
        this.extension = extension;
    }

    // printer storage device
    enum Device {
        B,
        E,
        R,
    }

    @Override
    protected String parse(PrinterType type) {
        switch (type) {
            case ZEBRA:
                // For new PC_DownloadFormat("LABEL") this yields ^DFR:LABEL.ZPL, since Device
                // prints its constant name.
                return "^DF" + device + ":" + imageName + "." + extension;
        }
        return null;
    }
}
