package com.ixmenex.common.views.recycler.model;

import com.ixmenex.common.form.OnlineCheckableLocalWork;

/**
 * One work of the work-check screen: its name, the local work it checks, the counts of bills not
 * transmitted and transmitted, the result of the last update and whether its detail is open.
 */
public class WorkCheckItem {
    private String mDsWork;
    private String mDsResult;
    private int mQtNotTrans;
    private int mQtTrans;
    private boolean mExpanded;
    private OnlineCheckableLocalWork mLocalWorkObject;

    public String getDsWork() {
        return mDsWork;
    }

    public void setDsWork(String dsWork) {
        mDsWork = dsWork;
    }

    public String getDsResult() {
        return mDsResult;
    }

    public void setDsResult(String dsResult) {
        mDsResult = dsResult;
    }

    public int getQtNotTrans() {
        return mQtNotTrans;
    }

    public void setQtNotTrans(int qtNotTrans) {
        mQtNotTrans = qtNotTrans;
    }

    public int getQtTrans() {
        return mQtTrans;
    }

    public void setQtTrans(int qtTrans) {
        mQtTrans = qtTrans;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public OnlineCheckableLocalWork getLocalWorkObject() {
        return mLocalWorkObject;
    }

    public void setLocalWorkObject(OnlineCheckableLocalWork localWorkObject) {
        mLocalWorkObject = localWorkObject;
    }

    /** Forgets the counts and the result, before they are read again. */
    public void clear() {
        mQtNotTrans = 0;
        mQtTrans = 0;
        mDsResult = null;
    }
}
