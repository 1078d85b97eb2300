package com.ixmenex.common.app.menu;

import java.util.List;

/**
 * A drawer group: a title, an icon and its entries.
 */
public interface AbstSubGroup {
    int getTitleRes();

    int getIconRes();

    List<BaseSub> getSubs();
}
