package com.ixmenex;

/**
 * Ids of the data binding variables (generated with the binding classes): the numbers
 * RecyclerWorkcheckItemBindingImpl.setVariable takes.
 */
public class BR {
    public static final int anotherComponent = 1;
    public static final int item = 2;
    public static final int model = 3;
}
