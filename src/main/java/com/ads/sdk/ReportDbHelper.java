/*
 * Keeps report events in a local SQLite table until they are sent, through one process-wide helper
 * instance. insertEvent stores a key, a timestamp and the optional parameter map as JSON text.
 * queryAll reads every row back and turns the JSON into a map. deleteEvents removes rows by _id,
 * such as those reported successfully, in one transaction.
 */
package com.ads.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报事件，sqlite 缓存上报
 */
public class ReportDbHelper extends SQLiteOpenHelper {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile ReportDbHelper instance;

    public ReportDbHelper(Context context) {
        // Database version 1; onUpgrade is empty, so raising the version leaves the existing table
        // as it is.
        super(context, "video_sdk_report_v1.db", null, 1);
    }

    /**
     * 获取实例对象
     *
     * @param context 上下文
     * @return ReportDbHelper 对象
     */
    public static ReportDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ReportDbHelper.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls get the same instance
                    // whatever context they pass.
                    instance = new ReportDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrements so each event gets a unique id that deleteEvents can target;
        // event_extra_events may be NULL for events without parameters.
        String createSql = "CREATE TABLE report_event (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "event_key TEXT NOT NULL ," +
                "event_extra_events TEXT ," +
                "event_timestamp LONG" +
                ")";
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 插入事件到 sqlite
     *
     * @param key    key
     * @param time   time
     * @param params params
     */
    public void insertEvent(String key, long time, Map<String, Object> params) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_key", key);
        contentValues.put("event_timestamp", time);
        // Without params the column stays NULL, which queryAll reads back as a null map.
        if (params != null) {
            contentValues.put("event_extra_events", new JSONObject(params).toString());
        }
        db.insert("report_event", null, contentValues);
    }

    /**
     * 获取所有待上报的事件
     *
     * @return 事件集合
     */
    public List<ReportEvent> queryAll() {
        List<ReportEvent> reportEventList = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = getReadableDatabase().query("report_event",
                null, null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String eventKey = cursor.getString(cursor.getColumnIndex("event_key"));
                    long eventTimestamp = cursor.getLong(cursor.getColumnIndex("event_timestamp"));
                    String eventExtraEvents = cursor.getString(cursor.getColumnIndex("event_extra_events"));
                    ReportEvent reportEvent;
                    // A malformed JSON string throws here, which ends the loop early through the
                    // catch below.
                    if (TextUtils.isEmpty(eventExtraEvents)) {
                        reportEvent = new ReportEvent(id, eventKey, eventTimestamp, null);
                    } else {
                        reportEvent = new ReportEvent(id, eventKey, eventTimestamp, jsonToMap(new JSONObject(eventExtraEvents)));
                    }
                    reportEventList.add(reportEvent);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // 读取出错时返回已读取的事件
        }
        return reportEventList;
    }

    /**
     * json 对象转 Map
     *
     * @param json 获取的json对象
     * @return Map
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps JSON types, so nested values come back as JSONObject or JSONArray, not as
            // Map or List.
            Object value = json.opt(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * 删除指定事件
     *
     * @param eventIds 上报成功的 id
     */
    public void deleteEvents(final List<Long> eventIds) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Each id is deleted with its own statement; ids with no matching row change nothing.
            for (Long eventId : eventIds) {
                db.delete("report_event", "_id = ?", new String[]{String.valueOf(eventId)});
            }
            // Without this mark, endTransaction rolls back every delete in the batch.
            db.setTransactionSuccessful();
        } finally {
            // Ended even when a delete throws, so the database lock is not kept.
            db.endTransaction();
        }
    }
}
