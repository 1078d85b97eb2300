/*
 * Groups CDS entries under one code type and answers membership questions. containsCds matches an
 * entry from an outside CDSList by both code and display, while containsCdsCode matches by code
 * alone.
 */
package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.CDSList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Code_Group{
    public String CD_CODETYPE;
    public List<CDS> Cdss = new ArrayList<>();
    public Code_Group(String codeType){
        CD_CODETYPE = codeType;
    }
    /**
     * True only when some list entry has the given code and the group holds an entry with the same
     * code and display; an empty list or empty group gives false.
     */
    public boolean containsCds(CDSList CodeList, String code){
        for (CDS cds : CodeList){
            if (cds.getCode().equals(code)) {
                for (CDS cdsCode : Cdss) {
                    if (Objects.equals( cdsCode.getCode(),cds.getCode())
                    && Objects.equals( cdsCode.getDisplay(),cds.getDisplay()))
                        return true;
                }
            }
        }
        return  false;
    }
    public boolean containsCdsCode(String code){
        for (CDS cds : Cdss) {
            if (Objects.equals( cds.getCode(),code)) {
                return true;
            }
        }
        return  false;
    }
}
