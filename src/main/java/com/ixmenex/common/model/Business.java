/*
 * A business code with an INFO payload whose type the caller chooses.
 */
package com.ixmenex.common.model;

public class Business<T> {
    public String CD_BUSINESS; // 업무
    public T INFO;
}
