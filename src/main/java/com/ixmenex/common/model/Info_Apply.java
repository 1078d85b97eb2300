/*
 * An INFO payload saying whether something was applied, with a message.
 */
package com.ixmenex.common.model;

public class Info_Apply implements Info {
    public boolean YN_APPLY; // 적용여부
    public String DS_MSG; // 메시지
}
