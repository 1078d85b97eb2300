package com.ixmenex.common.project.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixmenex.common.webservice.UsRetrofit;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * One local database file of the app, with the tables and columns it holds (read by initialize)
 * so that DbHelper can tell which database a table is in.
 */
public abstract class UsSQLiteHelper extends SQLiteOpenHelper {

    String mName;
    List<String> mTables = new ArrayList<>();
    Map<String, List<String>> mColumns = new HashMap<>();
    private Context mContext;

    public UsSQLiteHelper(Context context, String name, int version) {
        super(context, name, null, version);
        mContext = context;
        mName = name;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getPath() {
        return mContext.getDatabasePath(mName).getPath();
    }

    public boolean exist() {
        return new File(getPath()).exists();
    }

    /**
     * Reads the names of the tables of the file and their columns; none while there is no file.
     */
    public void initialize() {
        mTables.clear();
        mColumns.clear();
        if (!exist()) return;

        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT NAME FROM SQLITE_MASTER WHERE TYPE IN ('table', 'view')", null)) {
            while (cursor.moveToNext()) mTables.add(cursor.getString(0));
        }
        for (String table : mTables) {
            List<String> columns = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("PRAGMA TABLE_INFO(" + table + ")", null)) {
                while (cursor.moveToNext()) columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
            mColumns.put(table, columns);
        }
    }

    public boolean isTableAndDataExist(String tableName) {
        if (!mTables.contains(tableName)) return false;
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM " + tableName + " LIMIT 1", null)) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Replaces the database file by the body of the reply (a SQLite file) and reads its tables.
     */
    public void downlaod(Call<ResponseBody> call) throws IOException, UsRetrofit.ResponseException {
        Response<ResponseBody> response = call.execute();
        if (!response.isSuccessful()) throw new UsRetrofit.ResponseException(response);

        close();
        try (InputStream in = response.body().byteStream()) {
            FileUtils.copyInputStreamToFile(in, new File(getPath()));
        }
        initialize();
    }
}
