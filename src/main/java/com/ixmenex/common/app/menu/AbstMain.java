package com.ixmenex.common.app.menu;

import java.util.List;

/**
 * A main menu: the drawer groups and the quick-menu buttons of MainMenuFragment.
 */
public interface AbstMain extends MenuType {
    List<AbstSubGroup> getGroups();

    List<BaseSub> getQuickMenus();
}
