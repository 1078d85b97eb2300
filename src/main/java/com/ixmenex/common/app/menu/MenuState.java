package com.ixmenex.common.app.menu;

/**
 * State a FormSub may report through state(); no entry sets one.
 */
public enum MenuState {
}
