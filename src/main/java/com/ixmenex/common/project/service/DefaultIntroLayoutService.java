package com.ixmenex.common.project.service;

import android.app.Activity;
import android.content.Context;

import com.ixmenex.common.app.LoginActivity;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

import retrofit2.Response;

/**
 * The intro screen's version check: the server answers the app version every request carries,
 * and asks for an update (UsRetrofit.NeedUpdateException) when it is too old.
 */
public abstract class DefaultIntroLayoutService {

    public abstract Response getVersionCheckResponse() throws IOException;

    /**
     * Checks the version, then opens the login; a declined update closes the app.
     */
    public void checkVersion(Activity activity) {
        UsAsync.execute(activity, new UsAsync.OnExecuteCallback<Response>() {
            @Override
            public Response doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                Response response = getVersionCheckResponse();
                if (!response.isSuccessful()) {
                    throw new UsRetrofit.ResponseException(response);
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                DefCommon.finishAndNextActivity(activity, LoginActivity.class);
            }

            @Override
            public boolean onException(Context context, Exception e) {
                if (e instanceof UsRetrofit.NeedUpdateException) {
                    ProjectManager.onProjectListener().onNeedUpdate(activity, (UsRetrofit.NeedUpdateException) e, activity::finish);
                    return true;
                }
                return false;
            }
        });
    }
}
