package com.ixmenex.common.app;

import android.os.Bundle;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefSetting;

/**
 * The launcher: checks the app version with the server, then opens the login.
 */
public class IntroActivity extends AbstActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ((TextView) findViewById(R.id.intro_version)).setText("v" + DefSetting.DS_VERSION);
        ProjectManager.introLayoutService().checkVersion(this);
    }
}
