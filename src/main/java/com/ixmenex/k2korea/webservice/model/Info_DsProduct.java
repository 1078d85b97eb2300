/*
 * Carries only a size label for a product's info payload.
 */
package com.ixmenex.k2korea.webservice.model;

public class Info_DsProduct {
    public String DS_SIZE; // 사이즈
}
