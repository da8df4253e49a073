package com.kr.sdk.overseaslibrary.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.tools.LogUtil;
import com.kr.sdk.entity.SdkUser;

/**
 * Accounts signed in on this device, one row per puid, in SQLite. The login flow writes on the UI
 * thread and the dead-token path removes on a worker thread, so every method is synchronized.
 */
public class SdkUserTable {
    private static final String DB_NAME = "kr_sdk_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "sdk_user";

    private static final String COL_PUID = "puid";
    private static final String COL_ID = "id";
    private static final String COL_LOGIN_TYPE = "login_type";
    private static final String COL_LOGIN_NAME = "login_name";
    private static final String COL_CUID = "cuid";
    private static final String COL_THIRD_NICK_NAME = "third_nick_name";
    private static final String COL_EMAIL = "email";
    private static final String COL_TOKEN = "token";
    private static final String COL_UPDATE_TIME = "update_time";

    private static final SdkUserTable sInstance = new SdkUserTable();

    private Context mAppContext;
    private DbHelper mHelper;

    private SdkUserTable() {
    }

    /**
     * A null context falls back to the Application. The database is opened on the application
     * context and opened again when that context changes (a new Application).
     */
    public static SdkUserTable getInstance(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        if (app == null) {
            app = AppGlobals.getApplication();
        }
        sInstance.bind(app);
        return sInstance;
    }

    private synchronized void bind(Context app) {
        if (app == null || app == mAppContext) {
            return;
        }
        if (mHelper != null) {
            mHelper.close();
        }
        mAppContext = app;
        mHelper = new DbHelper(app);
    }

    /**
     * Inserts the account or replaces the row with the same puid.
     */
    public synchronized void saveSdkUser(SdkUser user) {
        if (mHelper == null || user == null || TextUtils.isEmpty(user.idStr)) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COL_PUID, user.idStr);
            values.put(COL_ID, user.id);
            values.put(COL_LOGIN_TYPE, user.loginType);
            values.put(COL_LOGIN_NAME, user.loginName);
            values.put(COL_CUID, user.cuid);
            values.put(COL_THIRD_NICK_NAME, user.thirdNickName);
            values.put(COL_EMAIL, user.email);
            values.put(COL_TOKEN, user.token);
            values.put(COL_UPDATE_TIME, System.currentTimeMillis());
            mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * The saved account with this puid, or null.
     */
    public synchronized SdkUser getSdkUserByPUid(String puid) {
        if (mHelper == null || TextUtils.isEmpty(puid)) {
            return null;
        }
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null, COL_PUID + " = ?",
                new String[]{puid}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SdkUser user = new SdkUser();
            user.idStr = cursor.getString(cursor.getColumnIndexOrThrow(COL_PUID));
            user.id = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID));
            user.loginType = cursor.getInt(cursor.getColumnIndexOrThrow(COL_LOGIN_TYPE));
            user.loginName = cursor.getString(cursor.getColumnIndexOrThrow(COL_LOGIN_NAME));
            user.cuid = cursor.getString(cursor.getColumnIndexOrThrow(COL_CUID));
            user.thirdNickName = cursor.getString(cursor.getColumnIndexOrThrow(COL_THIRD_NICK_NAME));
            user.email = cursor.getString(cursor.getColumnIndexOrThrow(COL_EMAIL));
            user.token = cursor.getString(cursor.getColumnIndexOrThrow(COL_TOKEN));
            return user;
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    public synchronized void removeSdkUserByPUid(String puid) {
        if (mHelper == null || TextUtils.isEmpty(puid)) {
            return;
        }
        try {
            mHelper.getWritableDatabase().delete(TABLE, COL_PUID + " = ?", new String[]{puid});
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + COL_PUID + " TEXT PRIMARY KEY, "
                    + COL_ID + " INTEGER, "
                    + COL_LOGIN_TYPE + " INTEGER, "
                    + COL_LOGIN_NAME + " TEXT, "
                    + COL_CUID + " TEXT, "
                    + COL_THIRD_NICK_NAME + " TEXT, "
                    + COL_EMAIL + " TEXT, "
                    + COL_TOKEN + " TEXT, "
                    + COL_UPDATE_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
