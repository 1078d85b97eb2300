package com.ixmenex.common.model;

/**
 * A transfer result: whether the bill was applied, its remark, and the products it refused.
 */
public class Info_TransProducts<T> extends Info_Products<T> {
    public boolean YN_APPLY; // 적용여부
    public String DS_REMARK; // 비고
}
