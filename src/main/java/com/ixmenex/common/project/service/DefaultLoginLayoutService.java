/*
 * Validates the login form, sends the request through UsAsync and, on a successful reply, copies
 * the user's data into DefSetting. It then runs the subclass hooks in a fixed order
 * (onLoginSuccess, getAbstMain, onFinishAndNextMainMenuActivity) and replaces the login screen
 * with the next menu. Subclasses supply the request and the menu choice; the other hooks are
 * optional.
 */
package com.ixmenex.common.project.service;

import android.app.Activity;
import android.content.Intent;

import com.ixmenex.R;
import com.ixmenex.common.app.AdminMenuActivity;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.database.NoSuchTableException;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.model.LoginRequest;
import com.ixmenex.common.model.LoginResponse;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * The login: sends the id and password, keeps the user's settings and opens the main menu the
 * project picks for the user (an admin gets the admin menu first).
 *
 * @param <T> the project's part of the login reply (LoginResponse.INFO)
 */
public abstract class DefaultLoginLayoutService<T> {

    /**
     * Called on the calling thread just before the request starts, and only when both fields
     * passed the checks.
     */
    protected void onBeforLogin() {
    }

    /**
     * Called from doInBackground with a LoginRequest built from the id and password.
     */
    protected abstract Response<LoginResponse<T>> getLoginResponse(LoginRequest loginRequest) throws IOException;

    protected void onLoginSuccess(LoginResponse<T> responseBody) {
    }

    /**
     * The main menu of the logged-in user.
     */
    protected abstract AbstMain getAbstMain(LoginResponse<T> responseBody);

    protected void onFinishAndNextMainMenuActivity(LoginResponse<T> loginResponse) {
    }

    public void login(Activity activity, String id, String password) {
        // An id of only spaces is rejected, but the password is only checked for emptiness, so a
        // password of spaces is sent.
        if (StringUtils.isBlank(id)) {
            UsToast.show(activity, R.string.msg_login_input_id);
            return;
        }
        if (StringUtils.isEmpty(password)) {
            UsToast.show(activity, R.string.msg_login_input_password);
            return;
        }

        onBeforLogin();
        UsAsync.execute(activity, new UsAsync.OnExecuteCallback<LoginResponse<T>>() {
            @Override
            public LoginResponse<T> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                Response<LoginResponse<T>> response = getLoginResponse(new LoginRequest(id, password));
                // A failed reply shows its error body and yields null, which onPostExecute skips,
                // so the user stays on the login screen.
                if (!response.isSuccessful()) {
                    UsToast.showErrorBody(activity, response);
                    return null;
                }
                return response.body();
            }

            @Override
            protected void onPostExecute(LoginResponse<T> body) {
                if (body != null) {
                    onLogin(activity, body);
                }
            }
        });
    }

    private void onLogin(Activity activity, LoginResponse<T> body) {
        // The settings are stored before any hook runs, so the hooks and getAbstMain can read them
        // through DefSetting.
        DefSetting.TOKEN = body.TOKEN;
        DefSetting.CD_COMPANY = body.CD_COMPANY;
        DefSetting.CD_DEPART = body.CD_DEPART;
        DefSetting.DS_DEPART = body.DS_DEPART;
        DefSetting.CD_CUSTOMER = body.CD_CUSTOMER;
        DefSetting.TP_CUSTOMER = body.TP_CUSTOMER;
        DefSetting.CD_USER = body.CD_USER;
        DefSetting.DS_USER = body.DS_USER;
        DefSetting.CD_BRAND = body.CD_BRAND;
        DefSetting.DS_BRAND = body.DS_BRAND;
        DefSetting.DM_SERVERTIME = body.DM_SERVERTIME;
        DefSetting.ASSIGNED_CUSTOMER_DEPARTS = body.ASSIGNED_CUSTOMER_DEPARTS;

        onLoginSuccess(body);
        AbstMain main = getAbstMain(body);
        try {
            onFinishAndNextMainMenuActivity(body);
        } catch (NoSuchTableException e) {
            // Before the first download the local tables are missing; the menu still opens, so
            // the user can download them.
        }

        // IS_ADMIN is not set here; an admin gets the admin menu, where main is unused and each
        // button picks its own menu.
        if (DefSetting.IS_ADMIN) {
            activity.startActivity(new Intent(activity, AdminMenuActivity.class));
        } else {
            activity.startActivity(new Intent(activity, MenuActivity.class).putExtra(MenuType.class.getName(), main));
        }
        // Closing the login screen keeps Back from returning to it.
        activity.finish();
    }
}
