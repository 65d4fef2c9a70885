/*
 * Keeps report records in a local SQLite table named "httpdata", acting as a queue of
 * BasicMessageData. insert stores one record, queryReportData reads back every stored row, and
 * delete removes rows by recordId. All three share one AdDbHelper. Each call opens a database from
 * it, works inside a transaction and closes it in finally, so no connection is held between calls.
 * Exceptions are caught and printed, and callers see them only as a false result or a shorter
 * list.
 */
package com.lanveria.admobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanveria.admobile.dao.IHttpDataReportDao;
import com.lanveria.admobile.entity.BasicMessageData;
import com.lanveria.admobile.util.BDebug;

import java.util.ArrayList;
import java.util.List;

public class AdDataBaseManager implements IHttpDataReportDao {

    private static final String TAG = "AdDataBaseManager";
    /**
     * Created once in the constructor and reused by every call; each method gets a fresh database
     * handle from it.
     */
    private AdDbHelper helper;
    /**
     * Single shared instance, built lazily by getInstance.
     */
    private static AdDataBaseManager manager;

    private AdDataBaseManager(Context context) {
        this.helper = new AdDbHelper(context);
    }

    /**
     * Only the first call uses its context to build the helper; every later call returns that same
     * object and ignores the context passed in.
     */
    public static AdDataBaseManager getInstance(Context _context) {
        if (manager == null) {
            manager = new AdDataBaseManager(_context);
        }
        return manager;
    }

    /**
     * Copies each field of data into the column of the same meaning and inserts one row. Returns
     * true only when the row id is positive. A failed insert returns -1, and an exception before
     * the insert leaves rowId at 0, so both give false.
     */
    @Override
    public synchronized boolean insert(BasicMessageData data) {
        long rowId = 0;
        boolean isSuccess = false;
        // Besides the method's own monitor, takes the helper's static write lock, so writes
        // through anything else sharing that lock are serialised with this one.
        synchronized (AdDbHelper._writeLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("lts_at", data.triggerTimestamp);
                values.put("sig", data.sig);
                values.put("device_id", data.deviceId);// 设备唯一标识
                values.put("uid", data.uid);
                values.put("server_url", data.serverUrl);
                values.put("event_type", data.eventType);// 事件类型
                values.put("platform_uid", data.platformUid);// 玩家在平台的id
                values.put("ip", data.clientIp);// IP
                values.put("cli_verinfo", data.appVersion);// 客户端版本
                values.put("cli_os", data.appOs);// 操作系统
                values.put("device_type", data.deviceType);// 设备型号
                values.put("pixel_info", data.pixelInfo);// 设备分辨率
                values.put("isp", data.netServicePro);// ISP运营商
                values.put("nw_type", data.connNetType);// 网络类型
                values.put("amount", data.amount);
                values.put("rate", data.rate);// 汇率
                values.put("pmode", data.pmode);// 支付方式
                values.put("httpRef", data.httpRef);
                values.put("recordId", data.recordId);
                values.put("cli_api", data.api);
                values.put("androidId", data.androidId);// androidId
                values.put("mac", data.macAddress);// mac
                values.put("gameTime", data.gameTime);// gameTime
                rowId = db.insert("httpdata", null, values);
                // Marks the transaction for commit; without this, endTransaction in finally would
                // roll the insert back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        isSuccess = rowId > 0;
        BDebug.d(TAG, "" + rowId);
        return isSuccess;
    }

    /**
     * Removes every row whose recordId equals the argument, so duplicated ids are all deleted in
     * one call. Returns true when at least one row went, and false when nothing matched or an
     * exception was caught.
     */
    @Override
    public synchronized boolean delete(String recordId) {
        int count = 0;
        boolean isSuccess = false;
        synchronized (AdDbHelper._writeLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                count = db.delete("httpdata",
                        "recordId=?", new String[] { recordId });
                // Commits the delete; if the delete throws, this is skipped and endTransaction
                // rolls back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }

        }
        isSuccess = count > 0;
        BDebug.d(TAG, isSuccess + "");
        return isSuccess;
    }

    /**
     * Reads the whole table with no filter or limit and turns each row into a new
     * BasicMessageData. Reading removes nothing: rows stay until delete is called with their
     * recordId. This method takes only the instance monitor, not the helper's write lock.
     */
    @Override
    public synchronized List<BasicMessageData> queryReportData() {
        List<BasicMessageData> result = new ArrayList<BasicMessageData>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("select * from httpdata",
                    null);
            if (cursor != null) {
                cursor.getColumnCount();
                // Each pass maps one row. If a read throws partway, the rows already added are
                // still returned, so the result can be partial or empty.
                while (cursor.moveToNext()) {
                    BasicMessageData message = new BasicMessageData();
                    // Every column is read as a String by name, including amount and rate,
                    // matching how insert wrote the values.
                    message.amount = cursor.getString(cursor
                            .getColumnIndex("amount"));
                    message.triggerTimestamp = cursor.getString(cursor
                            .getColumnIndex("lts_at"));
                    message.sig = cursor.getString(cursor
                            .getColumnIndex("sig"));
                    message.eventType = cursor.getString(cursor
                            .getColumnIndex("event_type"));
                    message.uid = cursor.getString(cursor
                            .getColumnIndex("uid"));
                    message.deviceId = cursor.getString(cursor
                            .getColumnIndex("device_id"));
                    message.platformUid = cursor.getString(cursor
                            .getColumnIndex("platform_uid"));
                    message.clientIp = cursor.getString(cursor
                            .getColumnIndex("ip"));
                    message.appVersion = cursor.getString(cursor
                            .getColumnIndex("cli_verinfo"));
                    message.appOs = cursor.getString(cursor
                            .getColumnIndex("cli_os"));
                    message.deviceType = cursor.getString(cursor
                            .getColumnIndex("device_type"));
                    message.pixelInfo = cursor.getString(cursor
                            .getColumnIndex("pixel_info"));
                    message.netServicePro = cursor.getString(cursor
                            .getColumnIndex("isp"));
                    message.connNetType = cursor.getString(cursor
                            .getColumnIndex("nw_type"));
                    message.rate = cursor.getString(cursor
                            .getColumnIndex("rate"));
                    message.pmode = cursor.getString(cursor
                            .getColumnIndex("pmode"));
                    message.httpRef = cursor.getString(cursor
                            .getColumnIndex("httpRef"));
                    message.recordId = cursor.getString(cursor
                            .getColumnIndex("recordId"));
                    message.api = cursor.getString(cursor
                            .getColumnIndex("cli_api"));
                    message.serverUrl = cursor.getString(cursor
                            .getColumnIndex("server_url"));
                    message.macAddress = cursor.getString(cursor
                            .getColumnIndex("mac"));
                    message.androidId = cursor.getString(cursor
                            .getColumnIndex("androidId"));
                    message.gameTime = cursor.getString(cursor
                            .getColumnIndex("gameTime"));
                    result.add(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the transaction is ended and the database closed, so it
            // is released even when mapping failed.
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            db.close();
        }
        // A new list on each call; it is empty when the table has no rows.
        return result;
    }
}
