package com.kr.pay.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class KrPayDataBase extends SQLiteOpenHelper {

    /**
     * Database file name given to SQLiteOpenHelper; changing it would open a separate, empty
     * database.
     */
    private static final String m_dbName = "kr_sdk_pay_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases stored with a lower version,
     * which rebuilds the table.
     */
    private static final int DB_VERSION = 2;

    public KrPayDataBase(Context context) {
        super(context, m_dbName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = getCreateSQL();
        if (null == sql || sql.isEmpty()){
            return;
        }
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any lower stored version gets the same single rebuild; e.g. going from 1 to 2 runs it
        // once.
        if(oldVersion < DB_VERSION){
            String sql = getCreateSQL();
            if(null == sql || sql.isEmpty()){
                return;
            }
            // Column names are read before the rename, so the copy lists exactly the old table's
            // columns. Each of them must also exist in the new schema, or the INSERT fails and the
            // transaction rolls back.
            upgradeTables(sqLiteDatabase,getTableName(),sql, getColumnNamesStr(sqLiteDatabase,getTableName()));

        }
    }

    private void upgradeTables(SQLiteDatabase db,String tableName, String createsql, String columnsStr) {
        try {
            // The rename, create, copy and drop run as one unit: endTransaction without
            // setTransactionSuccessful rolls them all back, leaving the original table as it was.
            db.beginTransaction();
            String tempTableName = tableName + "_temp";
            String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTableName;
            db.execSQL(sql);
            db.execSQL(createsql);
            // The same column list on both sides keeps values matched by name; columns that only
            // the new schema has are left null in copied rows.
            sql = "INSERT INTO " + tableName + " (" + columnsStr + ")  SELECT " + columnsStr + " FROM " + tempTableName;
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS " + tempTableName;
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("[KR]", "upgrade error : " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Joins names with commas, e.g. {"_id", "cpOrderId"} gives "_id,cpOrderId"; a null or empty
     * array gives "".
     */
    private String getColumnNamesStr(SQLiteDatabase db,String tblName) {
        String[] columnNames = getColumnNames(db, tblName);
        StringBuffer sb = new StringBuffer();
        if(null != columnNames && columnNames.length > 0) {
            sb.append(columnNames[0]);
            for (int i = 1; i < columnNames.length; i++) {
                sb.append(",");
                sb.append(columnNames[i]);
            }
        }
        return sb.toString();
    }
    private String[] getColumnNames(SQLiteDatabase db,String tblName) {
        String[] columnNames = null;
        Cursor cursor = null;
        try {
            // table_info yields one row per column, with its name in the "name" column; a table
            // that doesn't exist yields no rows and so an empty array.
            cursor = db.rawQuery("PRAGMA table_info(" + tblName + ")", null);
            if (null != cursor) {
                int columnIndex = cursor.getColumnIndex("name");
                if (-1 == columnIndex) {
                    return null;
                }
                int index = 0;
                // Sized from the row count and filled in cursor order, which is the table's column
                // declaration order.
                columnNames = new String[cursor.getCount()];
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    columnNames[index] = cursor.getString(columnIndex);
                    index++;
                }
            }
        } catch (Exception e) {
            // After an exception the result is whatever was built so far, null if the array was
            // never allocated.
            Log.e("[KR]", "get error : " + e.getMessage());
        } finally {
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.e("[KR]", "get nums error : " + e.getMessage());
                }
            }
        }
        return columnNames;
    }

    /**
     * Public and static so code outside this helper can name the same table.
     */
    public static String getTableName() {
        return "gp_pay";
    }

    /*
       _id  自增主键
       cpOrderId 订单编号
       sdkOrderId sdk订单号
       signature 签名
       originalJson  订单jsonstr
       consumed 是否消耗
       purchaseToken
       extendInfo  透传的扩展信息
    */
    private String getCreateSQL() {
        // An autoincrement _id key plus seven columns; consumed is an integer because SQLite has
        // no separate boolean type.
        String tableName = getTableName();
        String sId = "_id integer primary key autoincrement";
        String cpOrderId = "cpOrderId text";
        String sdkOrderId = "sdkOrderId text";
        String signature = "signature text";
        String orderJson = "originalJson text";
        String consumed = "consumed integer";
        String purchaseToken = "purchaseToken text";
        String extendInfo = "extendInfo text";
        String fields = sId  + ", " + cpOrderId + ", " + sdkOrderId + ", " + signature + ", " +orderJson+", " + consumed + ", " + purchaseToken + ", " + extendInfo;
        // "if not exists" leaves an existing table untouched; during an upgrade the old table has
        // already been renamed, so a fresh one is created.
        String sql = "create table if not exists " + tableName + " (" + fields + ")";
        return sql;
    }
}
