package com.ixmenex.common.app.menu;

import java.io.Serializable;

/**
 * Anything MenuActivity can show: a main menu, a form or an action. It travels in intents and
 * fragment arguments under MenuType's class name.
 */
public interface MenuType extends Serializable {
    int getTitleRes();
}
