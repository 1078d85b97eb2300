package com.ixmenex.common.app.menu;

import android.content.Context;

import com.ixmenex.common.app.MenuActivity;

/**
 * An entry that runs an action instead of opening a form.
 */
public interface ActionableSub extends BaseSub {
    OnAction getAction();

    interface OnAction {
        void onAction(Context context, MenuActivity activity, MenuType initMenu, MenuType currentMenu);
    }
}
