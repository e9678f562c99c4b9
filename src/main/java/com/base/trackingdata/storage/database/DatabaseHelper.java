/*
 * Opens track_data.db, and on first creation makes the single BaseBean table that holds pending
 * and uploaded events.
 */
package com.base.trackingdata.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the BaseBean table. DataBaseManager reads "select *" rows by index, so the column order
 * here must match getBeanByCursor.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "track_data.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _logid values from being reused after rows are deleted.
        db.execSQL("create table BaseBean (_logid INTEGER PRIMARY KEY AUTOINCREMENT, eventId TEXT, trackDetail TEXT, pageName TEXT, logType TEXT, user_id TEXT, deviceInfo TEXT, logLevel TEXT, trace_id TEXT, server_id TEXT, game_id TEXT, sdk_ver TEXT, app_id TEXT, model_name TEXT, is_focus INTEGER, Uploaded INTEGER, logTime INTEGER, trackSn INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
