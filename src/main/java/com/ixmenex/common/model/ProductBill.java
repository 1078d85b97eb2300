package com.ixmenex.common.model;

import com.ixmenex.common.domain.ProductList;

/**
 * A bill holding the products worked for it.
 */
public class ProductBill<T, P> extends Bill<T> {
    public ProductList<P> PRODUCTS = new ProductList<>();
}
