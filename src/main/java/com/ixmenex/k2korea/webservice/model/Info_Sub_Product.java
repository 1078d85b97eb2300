/*
 * Extends Info_Products with a sub type, code and date plus a TEMP0 string, keeping the same
 * Model_Product type parameter.
 */
package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.model.Info_Products;
import com.ixmenex.common.model.Model_Product;

public class Info_Sub_Product<T extends Model_Product> extends Info_Products<T> {
    public String TP_SUB; // 부속구분
    public String CD_SUB; // 부속코드
    public String DT_SUB; // 부속일자
    public String TEMP0; // TEMP0
}
