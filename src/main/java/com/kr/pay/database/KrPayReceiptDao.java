/*
 * Data access for stored purchase receipts, opened through KrPayDataBase. Every method is
 * synchronized on the DAO instance, so a save's lookup-then-write cannot interleave with another
 * save, delete or query on the same instance; separate instances get no such guarantee. The
 * purchase token is the key: save looks it up before writing, and delete removes by it.
 */
package com.kr.pay.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kr.pay.database.bean.KrPayReceipt;

import java.util.ArrayList;

/**
 * Receipts in KrPayDataBase's table, one row per purchase token. The reported flag is kept in the
 * consumed column.
 */
public class KrPayReceiptDao {
    private static final String WHERE_TOKEN = "purchaseToken = ?";

    private final KrPayDataBase mDataBase;

    public KrPayReceiptDao(Context context) {
        mDataBase = new KrPayDataBase(context);
    }

    public synchronized ArrayList<KrPayReceipt> queryAll() {
        ArrayList<KrPayReceipt> receipts = new ArrayList<>();
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        // Rows come back in ascending _id order; the cursor is closed by try-with-resources even
        // if a column lookup throws.
        try (Cursor cursor = db.query(KrPayDataBase.getTableName(), null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                KrPayReceipt receipt = new KrPayReceipt();
                receipt.setCpOrderId(cursor.getString(cursor.getColumnIndexOrThrow("cpOrderId")));
                receipt.setSdkOrderId(cursor.getString(cursor.getColumnIndexOrThrow("sdkOrderId")));
                receipt.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("signature")));
                receipt.setOriginalJson(cursor.getString(cursor.getColumnIndexOrThrow("originalJson")));
                // getColumnIndexOrThrow fails fast if the schema lacks a column, instead of
                // reading a wrong index.
                receipt.setReported(cursor.getInt(cursor.getColumnIndexOrThrow("consumed")));
                receipt.setPurchaseToken(cursor.getString(cursor.getColumnIndexOrThrow("purchaseToken")));
                receipts.add(receipt);
            }
        }
        return receipts;
    }

    /**
     * Inserts the receipt. When its purchase token is already stored, that row is replaced if
     * replace is true and kept as it is otherwise.
     */
    public synchronized void save(KrPayReceipt receipt, boolean replace) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        String[] args = {receipt.getPurchaseToken()};
        boolean stored;
        try (Cursor cursor = db.query(KrPayDataBase.getTableName(), new String[]{"_id"}, WHERE_TOKEN, args, null, null, null)) {
            // Only existence matters, so only _id is fetched, and the cursor is closed before the
            // write.
            stored = cursor.moveToFirst();
        }
        ContentValues values = new ContentValues();
        values.put("cpOrderId", receipt.getCpOrderId());
        values.put("sdkOrderId", receipt.getSdkOrderId());
        values.put("signature", receipt.getSignature());
        values.put("originalJson", receipt.getOriginalJson());
        // The reported flag goes into the consumed column, matching what queryAll reads back.
        values.put("consumed", receipt.getReported());
        values.put("purchaseToken", receipt.getPurchaseToken());
        // Example: saving token T twice with replace false keeps the first row's values; with
        // replace true the second save overwrites them, including the reported flag.
        if (!stored) {
            db.insert(KrPayDataBase.getTableName(), null, values);
        } else if (replace) {
            db.update(KrPayDataBase.getTableName(), values, WHERE_TOKEN, args);
        }
    }

    public synchronized void delete(String purchaseToken) {
        // Deleting a token that is not stored changes nothing; the affected-row count is ignored.
        mDataBase.getWritableDatabase().delete(KrPayDataBase.getTableName(), WHERE_TOKEN, new String[]{purchaseToken});
    }
}
