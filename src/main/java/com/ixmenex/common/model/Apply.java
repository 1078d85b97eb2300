package com.ixmenex.common.model;

/**
 * A server result: whether it was applied, its message, and INFO.
 */
public class Apply<T> {
    public boolean YN_APPLY; // 적용여부
    public String DS_MSG; // 메시지
    public T INFO;
}
