package com.ixmenex.common.utils.rx;

import android.view.KeyEvent;

/**
 * A key pressed or released while a dialog or screen had focus.
 */
public class RxKeyEvent {
    public final int keyCode;
    public final KeyEvent keyEvent;

    public RxKeyEvent(int keyCode, KeyEvent keyEvent) {
        this.keyCode = keyCode;
        this.keyEvent = keyEvent;
    }

    public RxKeyEvent getKeyEvent() {
        return this;
    }
}
