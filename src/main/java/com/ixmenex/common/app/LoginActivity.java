/*
 * Login screen: it shows the project's brand logo and sends the trimmed id and the untrimmed
 * password to the project's login service, from either the button or the keyboard action. After an
 * idle logout it also shows a notice once.
 */
package com.ixmenex.common.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.preference.DefPref;

/**
 * The login screen: id and password go to the project's login service.
 */
public class LoginActivity extends AbstActivity {
    private EditText mEtId, mEtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ProjectManager.onProjectListener().setBrandLogo(this, (ImageView) findViewById(R.id.iv_login_logo));
        mEtId = (EditText) findViewById(R.id.et_login_id);
        mEtPassword = (EditText) findViewById(R.id.et_login_password);
        mEtPassword.setOnEditorActionListener((v, actionId, event) -> {
            // The IME action arrives with a null event, while a hardware Enter sends a down and an
            // up event, so only the down one logs in and the up one is consumed without a second
            // login.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
            login();
            return true;
        });
        findViewById(R.id.btn_login).setOnClickListener(v -> login());

        // The last session ended through the idle logout.
        if (DefPref.IS_AUTO_LOGOUT.get()) {
            // The flag is cleared before the toast, so the notice appears on this login screen
            // only.
            DefPref.IS_AUTO_LOGOUT.set(false);
            UsToast.show(this, R.string.msg_dialog_auto_logout);
        }
    }

    private void login() {
        ProjectManager.loginLayoutService().login(this, mEtId.getText().toString().trim(), mEtPassword.getText().toString());
    }
}
