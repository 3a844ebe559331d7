/*
 * A SQLiteOpenHelper that runs a caller-supplied list of SQL statements, in order, the first time
 * the database file is created. It also opens a writable database into a protected field for
 * subclasses. open() must be called before that field is used, and a failing statement stops
 * creation with an SQLException.
 */
package com.cn.ralteza.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * 本地数据库的打开与建表
 */
public class DatabaseService extends SQLiteOpenHelper {
    private final List<String> createStatements;
    protected SQLiteDatabase database;

    public DatabaseService(Context context, String name, int version, List<String> createStatements) {
        super(context, name, null, version);
        this.createStatements = createStatements;
    }

    /**
     * Runs the create statements when the database is new.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : createStatements) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }
}
