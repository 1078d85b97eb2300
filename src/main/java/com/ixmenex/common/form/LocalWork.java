package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;

import java.io.IOException;

/**
 * A form that keeps its work in data.db until it is sent. LocalWorkSQLiteHelper creates and
 * versions its tables; the data-transfer screen lists, sends and deletes its bills through the
 * trans-popup callbacks.
 */
public interface LocalWork {
    void onCreateTable(SQLiteDatabase db);

    default int getTableVersion() {
        return 1;
    }

    default void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    default void onDowngradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Deletes the work dated up to date; isTrans null means sent and unsent alike.
     */
    default void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String date, Boolean isTrans) {
    }

    /**
     * The business code the server knows this work by (LOCAL_WORK_VERSION.CD_BUSINESS).
     */
    String getBusinessName();

    int getWorkNameRes();

    /**
     * Counts of the local work in a range; QT_TRANS_NO is the number of unsent bills.
     */
    JsonObject getTransStatus(String from, String to);

    default int getDeleteSuccessTextRes(Boolean isTrans) {
        return R.string.msg_deleted;
    }

    default void onTransTypeChanged(Context context, Boolean isTrans, UsButton btnSend, UsButton btnDelete) {
    }

    void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter);

    boolean onTransPopupRequestReDraw(Context context, UsListView listView, String from, String to, Boolean isTrans) throws IOException;

    boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException;

    /**
     * Deletes the checked bills: the sent ones (DefHeader.YN_TRANS "Y") through
     * onTransRequestCancelOnline, the others through onTransRequestDeleteLocal.
     */
    default boolean onTransDeleteButtonClicked(Context context, RowList rows) throws IOException {
        UsList<Row> sent = rows.findAll(row -> "Y".equals(row.cell(DefHeader.YN_TRANS).getText()));
        UsList<Row> local = rows.findAll(row -> !sent.contains(row));
        return (local.isEmpty() || onTransRequestDeleteLocal(context, local)) && (sent.isEmpty() || onTransRequestCancelOnline(context, sent));
    }

    default boolean onTransRequestDeleteLocal(Context context, UsList<Row> rows) throws IOException {
        return false;
    }

    default boolean onTransRequestCancelOnline(Context context, UsList<Row> rows) throws IOException {
        return false;
    }
}
