package com.ixmenex.common.model;

/**
 * A line with degree: style, degree, color, size and INFO.
 */
public class Ssdcs<T> extends Sdcs<T> {
    public Ssdcs(T info) {
        super(info);
    }
}
