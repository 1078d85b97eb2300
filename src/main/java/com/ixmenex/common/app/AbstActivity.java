package com.ixmenex.common.app;

import android.view.KeyEvent;

import com.ixmenex.common.utils.rx.RxBus;
import com.ixmenex.common.utils.rx.RxKeyEvent;
import com.trello.rxlifecycle3.components.RxActivity;

/**
 * Base of the shell's activities: a lifecycle the scanner binds to, and every key event posted
 * on RxBus, where the readers watch for their trigger.
 */
public abstract class AbstActivity extends RxActivity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        RxBus.getInstance().post(new RxKeyEvent(event.getKeyCode(), event));
        return super.dispatchKeyEvent(event);
    }
}
