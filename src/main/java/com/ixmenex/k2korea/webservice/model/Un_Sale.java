/*
 * Pairs a total sales value, held as text, with per-product shop stock entries.
 */
package com.ixmenex.k2korea.webservice.model;

import com.ixmenex.common.model.Scs;

import java.util.List;

public class Un_Sale {
    public String UN_SALE; // 매출총 수량
    public List<Scs<Info_Shop_Stock_Qty>> PRODUCTS; // 재고정보_K2 재고리스트
}
