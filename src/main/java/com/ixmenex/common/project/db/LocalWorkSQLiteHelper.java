/*
 * Builds a SQLite helper whose tables come from the LocalWork forms reachable through the given
 * launcher menus, and keeps each work's tables at the version that work declares. The constructor
 * first collects one LocalWork instance per class or business name, runs onCreate when exist()
 * returns true, then reads LOCAL_WORK_VERSION for every named work. A stored version that differs
 * triggers onDowngradeTable or onUpgradeTable inside that work's own transaction, together with
 * the stored-version update. Named works without a stored row get onCreateTable and a new version
 * row. onDeleteOldData later hands the writable database to each collected work's cleanup.
 */
package com.ixmenex.common.project.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.LocalWork;

import org.acra.ACRA;
import org.apache.commons.lang3.StringUtils;

public class LocalWorkSQLiteHelper extends UsSQLiteHelper {

    private UsList<LocalWork> localWorks;

    /**
     * @param context  <link>Context</link>
     * @param name     데이터 베이스의 이름
     * @param version  데이터 베이스의 버전
     * @param launchers 기본 메뉴들, 워크테이블을 가진 폼을 찾기 위해 사용
     */
    public LocalWorkSQLiteHelper(Context context, String name, int version, AbstMain[] launchers) {
        super(context, name, version);
        // init must run before onCreate, because onCreate iterates localWorks and would fail on a
        // null list.
        init(launchers);
        //LOCAL_WORK_VERSION 등 공통 테이블과 워크테이블을 생성한다.

        if (exist()) {
            onCreate(getWritableDatabase());
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            //워크테이블목록이 존재하면 테이블버전을 쿼리해서, 현재 업무 워크테이블버전과 비교해서 업그레이드 및 다운그레이드 처리
            UsList<LocalWork> jobs = new UsList<>();
            // Only works with a business name take part in version tracking; unnamed works get
            // their tables only from onCreate.
            for (LocalWork e : localWorks) {
                if (e.getBusinessName() != null) {
                    jobs.add(e);
                }
            }

            if (jobs.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (LocalWork e : jobs) {
                    // For names A and B this builds "'A','B',", and the substring below drops the
                    // trailing comma; the size check guarantees at least one comma to drop.
                    sb.append("'").append(e.getBusinessName()).append("',");
                }
                String cmd = "SELECT CD_BUSINESS, CD_VERSION FROM LOCAL_WORK_VERSION WHERE CD_BUSINESS IN (" + sb.toString().substring(0, sb.length() - 1) + ")";
                try (Cursor cursor = db.rawQuery(cmd, null)) {
                    while (cursor.moveToNext()) {
                        String businessName = cursor.getString(cursor.getColumnIndex("CD_BUSINESS"));
                        int storedVersion = cursor.getInt(cursor.getColumnIndex("CD_VERSION"));
                        /*
                         * 동일 업무명을 가진 워크를 찾아서 버전을 비교한다.
                         * 버전이 서로 다를 경우 처리는 각 업무(LocalWork)에 맡긴다.
                         */
                        LocalWork localWork = jobs.find(it -> it.getBusinessName().equals(businessName));

                        // For example, a stored 2 and a declared 3 call onUpgradeTable(db, 2, 3),
                        // while a stored 4 calls onDowngradeTable(db, 4, 3).
                        if (storedVersion != localWork.getTableVersion()) {
                            db.beginTransaction();

                            try {
                                if (storedVersion > localWork.getTableVersion()) {
                                    localWork.onDowngradeTable(db, storedVersion, localWork.getTableVersion());
                                } else {
                                    localWork.onUpgradeTable(db, storedVersion, localWork.getTableVersion());
                                }

                                ContentValues values = new ContentValues();
                                values.put("CD_VERSION", localWork.getTableVersion());

                                db.update("LOCAL_WORK_VERSION", values, "CD_BUSINESS = ?", new String[]{localWork.getBusinessName()});

                                // This point is reached only if both the table change and the
                                // version update succeed; otherwise endTransaction rolls both
                                // back, and the old version stays stored.
                                db.setTransactionSuccessful();
                            } catch (Exception ex) {
                                //실패한 업무는 롤백하고 다음 업무를 계속 처리한다.
                                ex.printStackTrace();
                            } finally {
                                db.endTransaction();
                            }
                        }

                        //처리된 것은 목록에서 제거한다.
                        jobs.remove(localWork);
                    }
                }

                //DB와 일치하지 않아서 남아 있던 목록의 것은 테이블을 생성하고 테이블 버전을 DB에 추가해 준다.
                for (LocalWork e : jobs) {
                    // Works still in jobs had no LOCAL_WORK_VERSION row, so their tables are
                    // created and the declared version is recorded.
                    e.onCreateTable(db);
                    ContentValues values = new ContentValues();
                    values.put("CD_BUSINESS", e.getBusinessName());
                    values.put("CD_VERSION", e.getTableVersion());
                    db.insert("LOCAL_WORK_VERSION", null, values);
                }
            }
        } catch (Exception e) {
            // Any failure in the version pass is only printed, and initialize still runs.
            e.printStackTrace();
        }

        initialize();
    }

    private void init(AbstMain[] mains) {
        if (localWorks == null) {
            localWorks = new UsList<>();
            // Both the subs of every group and the quick menus are scanned, so a form reachable
            // from either place is considered.
            for (AbstMain main : mains) {
                for (AbstSubGroup g : main.getGroups()) {
                    for (BaseSub m : g.getSubs()) {
                        add(m);
                    }
                }

                for (BaseSub m : main.getQuickMenus()) {
                    add(m);
                }
            }
        }
    }

    private void add(BaseSub e) {
        // Only FormSub entries carry a fragment class that can be a LocalWork.
        if (!(e instanceof FormSub)) {
            return;
        }

        FormSub sub = (FormSub) e;
        try {
            Class<?> clazz = sub.getFragmentClass();
            if (LocalWork.class.isAssignableFrom(clazz)) {
                // newInstance needs an accessible no-argument constructor; if it fails, the
                // exception is printed and this form is skipped.
                LocalWork localWork = (LocalWork) clazz.newInstance();
                //클래스가 같거나, 업무명이 같은 워크가 이미 있으면 추가하지 않는다.
                if (!localWorks.contains(
                        it -> ((it.getClass() == localWork.getClass())) || ((localWork.getBusinessName() != null) && (StringUtils.equals(it.getBusinessName(), localWork.getBusinessName()))))) {
                    localWorks.add(localWork);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS leaves existing tables in place when onCreate runs again, and the primary
        // key allows one version row per business name.
        db.execSQL("CREATE TABLE  IF NOT EXISTS LOCAL_WORK_VERSION (" + "  CD_BUSINESS     TEXT NOT NULL," + "  CD_VERSION \t\tNUMBER NOT NULL DEFAULT 0," + "    CONSTRAINT LOCAL_WORK_VERSION PRIMARY KEY ( CD_BUSINESS )" + "\t)");
        db.execSQL("CREATE TABLE  IF NOT EXISTS UPDATE_ALERTABLE_VERSION (" + "  CD_FORM         TEXT NOT NULL," + "  CD_VERSION \t\tNUMBER NOT NULL DEFAULT 0," + "    CONSTRAINT UPDATE_ALERTABLE_VERSION PRIMARY KEY ( CD_FORM )" + "\t)");
        db.execSQL("CREATE TABLE  IF NOT EXISTS LOCAL_WORK_DELETE_LOG (" + "  DT_DATE         TEXT NOT NULL," + "  DS_TABLENAME \tTEXT NOT NULL," + "  DM_REGISTER     DATETIME DEFAULT CURRENT_TIMESTAMP" + "\t)");
        //각 업무는 해당 폼 객체 안에 onCreateTable을 구현해 주면 된다.
        for (LocalWork lw : localWorks) {
            // Each work is wrapped separately, so one failing onCreateTable does not stop the
            // works after it.
            try {
                lw.onCreateTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops at the first work that throws, shows a toast, reports the exception silently if ACRA
     * is initialised, and returns false; works processed before the failure keep their deletions.
     */
    public boolean onDeleteOldData(Context context, String date, Boolean isTrans) {
        try {
            for (LocalWork lw : localWorks) {
                lw.onDeleteLocalOldDatas(context, getWritableDatabase(), date, isTrans);
            }
            return true;
        } catch (Exception ex) {
            UsToast.show(context, "알 수 없는 에러가 발생했습니다.");
            if (ACRA.isInitialised()) {
                ACRA.getErrorReporter().handleSilentException(ex);
            }
            return false;
        }
    }
}
