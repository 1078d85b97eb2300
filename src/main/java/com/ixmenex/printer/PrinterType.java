package com.ixmenex.printer;

/**
 * The printer languages the label templates can be written in; each command's parse answers for
 * one of them.
 */
public enum PrinterType {
    ZEBRA,
}
