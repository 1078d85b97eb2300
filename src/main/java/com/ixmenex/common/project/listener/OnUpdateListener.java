package com.ixmenex.common.project.listener;

/**
 * Told when the user turns down a required update.
 */
public interface OnUpdateListener {
    void onUserCancel();
}
