/*
 * Shows the admin menu screen and hands its container view to the project's admin layout service,
 * which fills it with this activity as the host.
 */
package com.ixmenex.common.app;

import android.os.Bundle;
import android.view.ViewGroup;

import com.ixmenex.R;
import com.ixmenex.common.project.ProjectManager;

/**
 * The admin's choice of main menu.
 */
public class AdminMenuActivity extends AbstActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_menu);
        ProjectManager.adminLayoutService().initialize(this, (ViewGroup) findViewById(R.id.admin_menu_container));
    }
}
