/*
 * Fills a grid with one button for each quick-menu entry of the main menu passed in the fragment
 * arguments, and each button hands its entry to the host MenuActivity just as a drawer choice
 * would. On a creation while the static flag is unset, it also runs the project's table creation
 * and old-data check and shows the update notice.
 */
package com.ixmenex.common.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefConst;

/**
 * The main menu's quick-menu buttons. The first time after a login it lets the project create
 * its tables and check its old data, and tells what changed in this version.
 */
public class MainMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MenuActivity, or this cast fails.
        MenuActivity activity = (MenuActivity) getActivity();
        GridLayout grid = (GridLayout) inflater.inflate(R.layout.fragment_menu_main, container, false);
        MenuType menu = (MenuType) getArguments().getSerializable(MenuType.class.getName());
        // A menu that is not an AbstMain leaves the grid empty.
        if (menu instanceof AbstMain) {
            for (BaseSub sub : ((AbstMain) menu).getQuickMenus()) {
                Button button = (Button) inflater.inflate(R.layout.item_menu_main, grid, false);
                button.setText(sub.getTitleRes());
                button.setCompoundDrawablesWithIntrinsicBounds(0, sub.getIconRes(), 0, 0);
                button.setOnClickListener(v -> activity.onNavigationDrawerItemSelected(sub));
                grid.addView(button);
            }
        }

        if (!DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS) {
            // The flag is set before the calls, so later creations skip this block while it stays
            // true; showUpdateAlert gets false here, whereas the notice menu action passes true.
            DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS = true;
            ProjectManager.onProjectListener().createTables(activity);
            ProjectManager.onProjectListener().checkOldDatas(activity);
            activity.showUpdateAlert(false);
        }
        return grid;
    }
}
