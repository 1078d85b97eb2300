package com.ixmenex.common.app.menu;

/**
 * One entry of a drawer group or of the quick menu.
 */
public interface BaseSub extends MenuType {
    int getIconRes();
}
