package com.ixmenex.printer.template;

/** A parameter chosen among A, B, C and D, such as the MSI check digit selection. */
public enum SelectionAbcd {
    A,
    B,
    C,
    D,
}
