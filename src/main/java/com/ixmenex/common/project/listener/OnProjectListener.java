package com.ixmenex.common.project.listener;

import android.content.Context;
import android.widget.ImageView;

import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.webservice.UsRetrofit;

/**
 * The project's hooks into the shell.
 */
public interface OnProjectListener {
    /**
     * Runs before each menu change from the drawer.
     */
    boolean initReadingResource(Context context);

    /**
     * Run once after login, when the main menu first opens.
     */
    void createTables(Context context);

    /**
     * Run once after login, after createTables.
     */
    void checkOldDatas(Context context);

    /**
     * May refuse a menu change (false).
     */
    boolean confirmReplaceMenu(MenuActivity activity, MenuType menuType);

    void onCustomerDepartsChanged(CustomerDepart changedCustomerDepart);

    /**
     * The server wants a newer app; onUpdateListener (may be null) is told when the user declines.
     */
    void onNeedUpdate(Context context, UsRetrofit.NeedUpdateException e, OnUpdateListener onUpdateListener);

    void setBrandLogo(Context context, ImageView image);
}
