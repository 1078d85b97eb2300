package com.ixmenex.common.project.service;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.utils.DefSetting;

/**
 * The admin menu: one button per main menu the project offers an admin.
 */
public abstract class DefaultAdminLayoutService {

    protected abstract void setMainMenu(MenuInitializer initializer);

    /**
     * Fills the admin screen's button container.
     */
    public void initialize(Activity activity, ViewGroup container) {
        setMainMenu(new MenuInitializer(activity, container));
    }

    public static class MenuInitializer {
        private final Activity mActivity;
        private final ViewGroup mContainer;

        MenuInitializer(Activity activity, ViewGroup container) {
            mActivity = activity;
            mContainer = container;
        }

        /**
         * Adds a button that opens main as a user of the customer type tpCustomer.
         *
         * @param name the business the menu serves, e.g. "FACTORY"
         */
        public void add(AbstMain main, int titleRes, String tpCustomer, String name) {
            Button button = new Button(mActivity);
            button.setText(titleRes);
            button.setContentDescription(name);
            button.setOnClickListener(v -> {
                DefSetting.TP_CUSTOMER = tpCustomer;
                mActivity.startActivity(new Intent(mActivity, MenuActivity.class).putExtra(MenuType.class.getName(), main));
                mActivity.finish();
            });
            mContainer.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
