package com.ixmenex.common.views.recycler;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A divider line between the items of a vertical list.
 */
public class UsItemDecoration extends DividerItemDecoration {
    public UsItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
