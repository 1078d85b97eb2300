/*
 * Pairs a sequence number with a list of info items, both set at construction.
 */
package com.ixmenex.k2korea.webservice.model;

import java.util.List;

public class Seq<T> {
    public String NO_SEQ;
    public List<T> INFO;

    public Seq(String seq, List<T> info) {
        this.NO_SEQ = seq;
        this.INFO = info;
    }
}
