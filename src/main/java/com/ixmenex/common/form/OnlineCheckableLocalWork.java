package com.ixmenex.common.form;

import android.content.Context;

import com.ixmenex.common.model.CheckOnlineWork;
import com.ixmenex.common.views.recycler.model.WorkCheckItem;

/**
 * A LocalWork the work-check screen compares with the server.
 */
public interface OnlineCheckableLocalWork extends OnlineCheckable {
    /**
     * The local bills of the range, sent to the server for comparison.
     */
    default CheckOnlineWork onGetOnlineWorkCheckBills(Context context, String fromDate, String toDate) {
        return new CheckOnlineWork(getBusinessName());
    }

    /**
     * Applies the server's answer to the local bills; returns the item to show.
     */
    default WorkCheckItem onApplyOnlineWorkCheck(Context context, CheckOnlineWork localWork, WorkCheckItem result, CheckOnlineWork onlineWork) {
        return result;
    }

    default boolean onVisibleWorkCheck() {
        return true;
    }
}
