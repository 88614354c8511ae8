/*
 * Opens the SQLite file order_db.db3 at schema version 1 and creates the order table used by
 * OrderStore and the account table used by AccountStore. onCreate runs only when the database file
 * is first created. onUpgrade is empty, so raising the version changes no schema unless code is
 * added there. onOpen turns on foreign-key enforcement for writable connections.
 */
package com.zj.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class DbHelper extends SQLiteOpenHelper {


    /**
     *
     * @param context 上下文
     *
     */
    public DbHelper(@Nullable Context context) {
        // Version 1. A table added to onCreate does not reach installs that already have the file
        // unless the version is raised and onUpgrade creates it.
        super(context, "order_db.db3", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Only dataSignature may be null. orderId has no unique constraint, so the same order can
        // be stored more than once.
        String sql = "CREATE TABLE IF NOT EXISTS order_table("
                + "id integer primary key autoincrement,"
                + "purchaseData varchar(400) not null,"
                + "dataSignature varchar(400),"
                + "orderId varchar(50) not null,"
                + "orderAmount varchar(50) not null,"
                + "payType varchar(20) not null,"
                + "uid varchar(40) not null);";
        //执行sql语句
        db.execSQL(sql);
        // account and password are declared not null, so inserting a null for either fails.
        String accountTable = "CREATE TABLE IF NOT EXISTS account_table("
                + "id integer primary key autoincrement,"
                + "account varchar(20) not null,"
                + "password varchar(20) not null);";
        //执行sql语句
        db.execSQL(accountTable);
    }

    /**
     * Empty: any version bump leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys = 1;");
        }
    }
}
