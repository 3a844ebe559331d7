/*
 * Stores location history in a local SQLite table. The constructor hands the superclass the
 * database name, version 1 and the table-creation statement, then opens the database so the
 * inherited database field is ready. insertLocation stamps each row with the current time.
 * queryLocationHistoryForDate reads back the rows whose stored time falls within one calendar day.
 */
package com.cn.ralteza.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.cn.ralteza.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 本地存储数据管理 Helper
 */
public class DatabaseHelper extends DatabaseService {

    public static final String DB_NAME = Constants.APP_IDENTIFIER + ".db";

    private static final String LOCATION_TABLE_NAME = "LocationHistory";
    /**
     * 创建定位历史纪录的存储表
     */
    private static final String CreateLocationTableStatement = "create table if not exists LocationHistory  (itemId INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL,longitude REALT, creationTime DATETIME);";

    public DatabaseHelper(Context context, String path) {
        // The statement uses "create table if not exists", so running it against an existing
        // database leaves stored rows untouched.
        super(context, DB_NAME, 1,
                Arrays.asList(
                        CreateLocationTableStatement));
        // Opening here lets callers insert and query right after construction.
        this.open();
    }

    /**
     * 写入一条定位的历史纪录
     * @param locationItem
     */
    public void insertLocation(LocationItem locationItem) {
        ContentValues contentValues = new ContentValues();
        // The timestamp is the moment of insertion, not a time carried by the LocationItem; itemId
        // is left for AUTOINCREMENT to assign.
        contentValues.put("creationTime", DateUtility.dateToLongString(new Date()));
        contentValues.put("latitude", locationItem.getLatitude());
        contentValues.put("longitude", locationItem.getLongitude());
        this.database.insert(LOCATION_TABLE_NAME, null, contentValues);
    }

    /**
     * 查询定位的历史纪录
     * @param date
     * @return
     */
    public List<LocationItem> queryLocationHistoryForDate(Date date) {
        List<LocationItem> rt = new ArrayList<LocationItem>();
        Cursor c = null;
        try {
            String timeString = DateUtility.dateToShortString(date);
            // Bounds the day inclusively from 00:00:00 to 23:59:59. SQLite's datetime() normalises
            // both sides, so the comparison is chronological rather than textual. A creationTime
            // that datetime() cannot parse yields NULL and is not matched.
            String timeCondition = String.format("datetime(creationTime)>=datetime('%s') and datetime(creationTime)<=datetime('%s') ", timeString + " 00:00:00", timeString + " 23:59:59");

            c = this.database.query(LOCATION_TABLE_NAME, new String[]{"itemId", "latitude", "longitude", "creationTime"}, timeCondition, null, null, null, null, null);
            LocationItem entity;
            // The count is taken first so the loop walks exactly that many rows from the first; on
            // an empty result size is 0 and the body never runs.
            int size = c.getCount();

            c.moveToFirst();
            for (int i = 0; i < size; i++) {
                entity = new LocationItem();
                // Column indexes follow the projection order itemId, latitude, longitude,
                // creationTime.
                entity.setItemId(c.getInt(0));
                entity.setLatitude(c.getDouble(1));
                entity.setLongitude(c.getDouble(2));
                entity.setCreationTime(DateUtility.stringToLongDate(c.getString(3)));
                rt.add(entity);
                c.moveToNext();
            }
        } catch (SQLException e) {
            // On an SQL error the rows collected so far are returned instead of passing the
            // exception on.
            e.printStackTrace();
            return rt;
        } finally {
            // Closing in finally releases the cursor on both the normal and the error path.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return rt;
    }

}
