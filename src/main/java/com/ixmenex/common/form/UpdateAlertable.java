package com.ixmenex.common.form;

/**
 * A screen whose changes are told to the user once per version (MenuActivity.showUpdateAlert).
 */
public interface UpdateAlertable {
    int getFormVersion();

    /**
     * The message resources of one version, or null.
     */
    int[] getUpgradeFormMsgs(int version);
}
