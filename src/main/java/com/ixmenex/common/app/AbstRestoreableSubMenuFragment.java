package com.ixmenex.common.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A form whose unfinished work outlives the form: what saveState keeps when the form is left is
 * handed to restoreState the next time the form opens, so the user carries on where he stopped.
 */
public abstract class AbstRestoreableSubMenuFragment extends AbstSubMenuFragment {
    private static final String PREF = "RestoreableForm";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        String saved = prefs().getString(getClass().getName(), null);
        if (saved != null) {
            prefs().edit().remove(getClass().getName()).apply();
            if (savedInstanceState == null) restoreState(JsonParser.parseString(saved).getAsJsonObject());
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        JsonObject state = new JsonObject();
        if (saveState(state)) prefs().edit().putString(getClass().getName(), state.toString()).apply();
        else prefs().edit().remove(getClass().getName()).apply();
    }

    private SharedPreferences prefs() {
        return root.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }
}
