package com.ixmenex.common.views.listview;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows an RFID UID by its last 12 characters, the serial part that tells tags of one product
 * apart.
 */
public class OnRfidUidReplaceListener implements TextProperties.OnReplaceListener {

    public static String replaceShortUid(String uid) {
        return StringUtils.right(uid, 12);
    }

    @Override
    public String replace(String value) {
        return replaceShortUid(value);
    }
}
