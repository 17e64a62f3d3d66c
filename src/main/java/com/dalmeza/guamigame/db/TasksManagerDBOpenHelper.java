/*
 * Creates and versions the SQLite file holding the download task table.
 */
package com.dalmeza.guamigame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalmeza.utils.Yayalog;

public class TasksManagerDBOpenHelper extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "tasksmanager.db";
    public final static int DATABASE_VERSION = 7;

    public TasksManagerDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Yayalog.loger("db oncreate");
        // id is an INTEGER PRIMARY KEY and the other eight columns are text, named exactly as
        // TasksManagerDBController reads them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TasksManagerDBController.TABLE_NAME
                + String.format("(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR )",
                "id", "name", "url", "path", "iconurl", "packagename", "gameplayercount", "gameopenservicetime", "gameinfo"));

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Yayalog.loger("db onUpgrade");
        // An upgrade from any version below 7 drops and recreates the table, losing stored tasks;
        // from 7 upward the table is left unchanged.
        if (oldVersion < 7) {
            db.execSQL("DROP TABLE " + TasksManagerDBController.TABLE_NAME);
            onCreate(db);
        }

    }
}
