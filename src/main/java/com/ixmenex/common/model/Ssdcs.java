package com.ixmenex.common.model;

/**
 * A numbered line with degree: sequence, style, degree, color, size and INFO.
 */
public class Ssdcs<T> extends Sdcs<T> {
    public String SEQ; // 순번

    public Ssdcs(T info) {
        super(info);
    }
}
