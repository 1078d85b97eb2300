package com.ixmenex.common.project.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixmenex.common.database.ParamSetter;
import com.ixmenex.common.utils.DefSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the helpers in registration order. Every lookup returns the first match, so that order
 * decides which helper wins when names or tables repeat.
 */
public class DbHelper {
    List<UsSQLiteHelper> mHelperList;
    ParamSetter.Fixed mDefaultParamSetter;
    Context context;

    /**
     * The callback runs before the fields are copied, so everything it registers on the builder,
     * including a replaced default param setter, is captured here.
     */
    public DbHelper(Context context, OnCreate onCreate) {
        Builder builder = new Builder(context);
        onCreate.onCreate(builder);
        mHelperList = builder.mHelperList;
        mDefaultParamSetter = builder.mDefaultParamSetter;
        this.context = context;
    }

    public interface OnCreate {
        void onCreate(Builder builder);
    }

    public static class Builder {
        List<UsSQLiteHelper> mHelperList = new ArrayList<>();
        Context context;
        /**
         * Default used unless setDefaultParamSetter replaces it. keys() lists the names this
         * setter answers, in this order.
         */
        ParamSetter.Fixed mDefaultParamSetter = new ParamSetter.Fixed(new ParamSetter.Fixed.OnApplyListener() {
            List<String> keys = new ArrayList<String>() {{
                add("CD_COMPANY");
                add("CD_DEPART");
                add("CD_CUSTOMER");
                add("CD_SHOP");
                add("CD_SUPPLIER");
                add("CD_USER");
                add("DS_MACHINE");
            }};

            @Override
            public List<String> keys() {
                return keys;
            }

            @Override
            public String value(String paramName) {
                // A null paramName throws NullPointerException in a string switch. A name not
                // listed in keys returns null.
                switch (paramName) {
                    case "CD_COMPANY":
                        return DefSetting.CD_COMPANY;
                    case "CD_DEPART":
                        return DefSetting.CD_DEPART;
                    case "CD_CUSTOMER":
                        return DefSetting.CD_CUSTOMER;
                    case "CD_SHOP":
                        return DefSetting.CD_CUSTOMER;
                    case "CD_SUPPLIER":
                        return DefSetting.CD_CUSTOMER;
                    case "CD_USER":
                        return DefSetting.CD_USER;
                    case "DS_MACHINE":
                        return DefSetting.EQUIP_NUM;
                }
                return null;
            }
        });

        protected Builder(Context context) {
            this.context = context;
        }

        /**
         * 데이터베이스에 대해 테이블을 추가한다.
         * ex> {{"테이블명","컬럼1,"컬럼2',..},{}}
         *
         * @param dbName       db명
         * @param dbVersion    db버전
         * @param tableColumns 테이블 명과 컬럼.
         */
        @Deprecated
        public Builder addTable(String dbName, int dbVersion, String[]... tableColumns) {
            // An existing helper with the same name is reused. In that case dbVersion is ignored,
            // because the version is only used when a new helper is created.
            UsSQLiteHelper usSQLiteHelper = null;

            for (UsSQLiteHelper e : mHelperList) {
                if (e.mName.equals(dbName)) {
                    usSQLiteHelper = e;
                    break;
                }
            }

            if (usSQLiteHelper == null) {
                // Both callbacks are empty, so this helper never creates or migrates tables. It
                // only records names and columns for lookups.
                usSQLiteHelper = new UsSQLiteHelper(context, dbName, dbVersion) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {

                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    }
                };

                mHelperList.add(usSQLiteHelper);
            }

            for (String[] tableColumn : tableColumns) {
                // Element 0 is the table name and the rest are columns. For example, {"T","A","B"}
                // gives table T with [A, B], and {"T"} gives T with an empty list. An empty inner
                // array throws ArrayIndexOutOfBoundsException.
                String table = tableColumn[0];
                String[] columns = Arrays.copyOfRange(tableColumn, 1, tableColumn.length);

                // The table name is stored once, but the column list is replaced on every call, so
                // the last call for a table wins.
                if (!usSQLiteHelper.mTables.contains(table)) {
                    usSQLiteHelper.mTables.add(table);
                }
                usSQLiteHelper.mColumns.put(table, Arrays.asList(columns));
            }
            return this;
        }

        public Builder setDefaultParamSetter(ParamSetter.Fixed paramSetter) {
            this.mDefaultParamSetter = paramSetter;
            return this;
        }

        /**
         * Duplicate database names are not checked. findDbByDbName returns only the first one
         * added.
         */
        public Builder addHelper(UsSQLiteHelper usSQLiteHelper) {
            mHelperList.add(usSQLiteHelper);
            return this;
        }
    }

    /**
     * 테이블의 칼럼 구조 정보를 가져온다.
     *
     * @param tableName 테이블 명
     * @return 해당 테이블의 칼럼 정보 목록
     */
    public List<String> getTableColumns(String tableName) {
        UsSQLiteHelper usSQLiteHelper = findDbByTableName(tableName);

        // Also returns null when the owning helper has no column entry for the table.
        if (usSQLiteHelper != null) {
            return usSQLiteHelper.mColumns.get(tableName);
        } else {
            return null;
        }
    }

    public List<UsSQLiteHelper> getHelperList() {
        return mHelperList;
    }

    /**
     * 데이터베이스 명을 기준으로 어떤 디비에 대한 정보인지 알아냄
     *
     * @param dbName 데이터베이스 명
     * @return 디비명과 버전을 가진 헬퍼
     */
    public UsSQLiteHelper findDbByDbName(String dbName) {
        for (UsSQLiteHelper e : mHelperList) {
            if (e.mName.equals(dbName)) {
                return e;
            }
        }

        return null;
    }

    /**
     * 파라미터 값이 null 값을 가지고 있어도 오류가 발생하지 않도록 경고가 발생하는 마크는 패스
     *
     * @param tableName 테이블 명
     * @return 존재한다면 해당 테이블을 가지고 있는 데이터베이스 객체, 없으면 null
     */
    @SuppressWarnings("ConstantConditions")
    public UsSQLiteHelper findDbByTableName(String tableName) {
        // If two helpers list the same table, the first registered helper is returned.
        for (UsSQLiteHelper e : mHelperList) {
            if (e.mTables.contains(tableName)) {
                return e;
            }
        }

        return null;
    }

    /**
     * 매개변수로 받은 테이블명을 가진 데이터베이스를 먼저 조회한 후 없으면 false를 리턴한다.
     * 해당 테이블에 데이터가 없을 경우에도 false를 리턴한다.
     *
     * @param tableName 테이블 명
     * @return 테이블 및 테이블내에 데이터가 존재하면 true, 아니면 false
     */
    public boolean isTableAndDataExist(String tableName) {
        UsSQLiteHelper usSQLiteHelper = findDbByTableName(tableName);

        if (usSQLiteHelper != null) {
            return usSQLiteHelper.isTableAndDataExist(tableName);
        } else {
            return false;
        }
    }

    /**
     * 데이터베이스명을 기준으로 파일의 전체 경로명을 알 수 있다.
     * 해당 데이터베이스가 없으면 null
     *
     * @param dbName 데이터베이스명
     * @return 데이터베이스가 있는 전체 파일 및 경로명
     */
    public String getDbPathByDbName(String dbName) {
        UsSQLiteHelper hpr = findDbByDbName(dbName);

        if (hpr != null) {
            return hpr.getPath();
        } else {
            return null;
        }
    }

    public ParamSetter.Fixed getDefaultParamSetter() {
        return mDefaultParamSetter;
    }
}
