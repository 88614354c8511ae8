/*
 * Keeps payment orders in order_table and resends them to the server. The constructor opens the
 * database, builds a shared pay callback through PayUtils and starts a repeating Handler task.
 * That task first runs after 100 ms and then every 60 s, and sends every row stored for the
 * current uid via ApiService.payOrder. A row is removed only by deleteCompletedOrder, which
 * deletes the order SdkConfig holds as pending and then clears that value. Until then the row is
 * resent every minute.
 */
package com.zj.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zj.net.ApiService;
import com.zj.net.JsonCallback;
import com.zj.net.RequestParams;
import com.zj.utils.SdkConfig;
import com.zj.utils.UserPrefs;
import com.zj.utils.payutils.PayUtils;

import java.util.TreeMap;

public class OrderStore {

    /**
     * Static and shared by all instances; the constructor overwrites it.
     */
    private static Context context;
    static DbHelper helper;
    static SQLiteDatabase db;

    /**
     * Created once per open and reused for every resend in reportPendingOrders.
     */
    private static JsonCallback payCallback;


    public OrderStore(Context context) {
        this.context = context;
        open();
        // Each construction starts another independent loop, so two instances send each order
        // twice per minute.
        scheduleRefresh();
    }

    private static void open() {
        helper = new DbHelper(context);
        db = helper.getWritableDatabase();
        payCallback = PayUtils.createHttpCallBack(context);

    }


    private static void scheduleRefresh(){
        // A no-argument Handler binds to the calling thread's Looper, so the constructor must run
        // on a thread that has one, such as the main thread, or this throws.
        final Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {
                // Reposting before reporting means the next run is already queued even if
                // reportPendingOrders throws.
                handler.postDelayed(this, 60000); // run again in 1 min
                reportPendingOrders();
            }
        };
        handler.postDelayed(task, 100);
    }


    /**
     * 增加数据操作
     * @param params
     */
    public static void insertOrder(RequestParams params, String payType){

        if(db == null)open();

        // Values are read by the keys purchaseData, dataSignature, order and orderAmount; note
        // that the orderId column takes the value stored under "order".
        TreeMap<String, String> map =  params.getStringParameter();

        ContentValues contentValues = new ContentValues();
        contentValues.put("purchaseData", map.get("purchaseData"));
        contentValues.put("dataSignature", map.get("dataSignature"));
        contentValues.put("orderId", map.get("order"));
        contentValues.put("orderAmount", map.get("orderAmount"));
        // The row is tagged with whichever uid is current at insert time, and reportPendingOrders
        // sends only rows matching the current uid.
        contentValues.put("uid", UserPrefs.getUid(context));
        contentValues.put("payType",payType);
        // insert returns -1 instead of throwing when a NOT NULL column, for example uid or
        // orderAmount, is null.
        db.insert("order_table",null,contentValues);
        Log.i("SqLiteDBUtils", "insert success");
    }

    /**
     * 查询数据，主动上报
     */
    public static void reportPendingOrders() {

        if(db == null)open();

        String uid = UserPrefs.getUid(context);
        // With no logged-in uid nothing is sent, and rows wait for a later run.
        if(TextUtils.isEmpty(uid)){
            return;
        }

        try (Cursor cursor = db.query("order_table",
                    null,
                    "uid=?",
                    new String[]{uid},//sql条件
                    null,
                    null,
                    null)) {

            // 游标未到结尾，继续遍历
            while (cursor.moveToNext()) {

                String purchaseData = cursor.getString(cursor.getColumnIndex("purchaseData"));
                String dataSignature = cursor.getString(cursor.getColumnIndex("dataSignature"));

                String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
                String orderAmount = cursor.getString(cursor.getColumnIndex("orderAmount"));
                String payType = cursor.getString(cursor.getColumnIndex("payType"));

                // Every matching row is sent on every run, with the same shared callback.
                ApiService.payOrder(true,purchaseData,orderId,orderAmount,dataSignature,payType,payCallback);
            }
            //关闭游标，防止内存泄漏
            cursor.close();
        } catch (Exception e) {
            Log.e("SqLiteDBUtils", "查询数据库出现问题" + e.toString());
        }
    }


    /**
     * 删除数据操作
     */
    public static void deleteCompletedOrder(){

        try {

            // The order to delete comes from SdkConfig, not from a parameter; when it is empty,
            // nothing happens.
            String orderNo = SdkConfig.getPendingOrderNo();
            if(TextUtils.isEmpty(orderNo)){
                return;
            }

            // db is not reopened here; if it is still null, the exception ends in the catch below.
            db.delete("order_table", "orderId = ?", new String[]{orderNo});

            // Clearing the pending number makes repeated calls no-ops, even when no row matched.
            SdkConfig.setPendingOrderNo("");
            Log.i("SqLiteDBUtils", "delete success");

        } catch (Exception e) {
            Log.e("SqLiteDBUtils", "数据删除出现问题" + e.toString());
        }
    }

}
