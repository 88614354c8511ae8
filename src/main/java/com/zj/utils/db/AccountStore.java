/*
 * Stores account and password pairs in account_table through DbHelper and reads them back as a
 * map. Context, helper and database are static, so every instance and every static call shares one
 * connection. The constructor sets the context and opens the database. The static methods reopen
 * lazily when db is null, which works only after the context has been set by a constructor call.
 */
package com.zj.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AccountStore {

    /**
     * Static but assigned in the constructor, so each new instance replaces the context that every
     * static method uses.
     */
    private static Context context;
    static DbHelper helper;
    static SQLiteDatabase db;

    public AccountStore(Context context) {
        this.context = context;
        open();
    }

    private static void open() {
        helper = new DbHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * 增加数据操作
     * @param account
     * @param password
     */
    public static void insertAccount(String account,String password){

        // Lazy reopen; before any constructor has run, context is still null when it is passed to
        // DbHelper.
        if(db == null)open();

        ContentValues contentValues = new ContentValues();
        contentValues.put("account", account);
        contentValues.put("password", password);
        db.insert("account_table",null,contentValues);
        Log.i("SqLiteDBUtils", "insert success");
    }

    /**
     * 查询数据
     */
    public static Map queryAccounts() {

        if(db == null)open();

        try {
            Map<String,String> map = new HashMap<String,String>();
            // Reads every row of the table with no filter and no ordering.
            Cursor cursor = db.query("account_table",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            // 游标未到结尾，继续遍历
            while (cursor.moveToNext()) {

                String account = cursor.getString(cursor.getColumnIndex("account"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                // The account is the map key, so when two rows share an account the later one read
                // overwrites the earlier one. HashMap iteration order does not follow row order.
                map.put(account, password);
            }

            //关闭游标，防止内存泄漏
            cursor.close();
            return map;

        } catch (Exception e) {
            Log.e("SqLiteDBUtils", "查询数据库出现问题" + e.toString());
        }
        // Returns null only when the query or the read throws; a table with no rows yields an
        // empty map.
        return null;
    }


}
