package com.ixmenex.common.domain;

import java.util.Objects;

/**
 * A list of codes, looked up by code or display.
 */
public class CDSList extends UsList<CDS> {

    /** The first entry whose code (or display) equals value, or null. */
    public CDS get(CDS.Type type, String value) {
        return find(cds -> Objects.equals(type.of(cds), value));
    }

    public boolean contains(CDS.Type type, String value) {
        return get(type, value) != null;
    }
}
