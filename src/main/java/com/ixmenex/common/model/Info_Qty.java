/*
 * An INFO payload holding a single quantity, zero until set.
 */
package com.ixmenex.common.model;

public class Info_Qty implements Info {
    public int QTY; // 수량
}
