/*
 * Keeps game download tasks in the SQLite table that TasksManagerDBOpenHelper creates, opening a
 * writable database once in the constructor. addTask keys a new TasksManagerModel by the
 * FileDownloader id of its url and path and inserts it. getAllTasks reads rows back into models,
 * and deleTask removes one by id.
 */
package com.dalmeza.guamigame.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.dalmeza.guamigame.model.TasksManagerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库控制类.
 */
@SuppressWarnings("WeakerAccess")
public class TasksManagerDBController {

    public final static String TABLE_NAME = "tasksmanger";
    private final SQLiteDatabase db;
    private Activity mActivity;

    public TasksManagerDBController(Activity activity) {
        this.db = new TasksManagerDBOpenHelper(activity.getApplicationContext()).getWritableDatabase();
    }


    public List<TasksManagerModel> getAllTasks() {

        final Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        final List<TasksManagerModel> list = new ArrayList<>();

        try {
            // Rows are walked from last to first, so the list reverses cursor order. An empty
            // table returns the empty list, and finally still closes the cursor.
            if (!c.moveToLast()) {
                return list;
            }

            do {
                final TasksManagerModel model = new TasksManagerModel();
                model.setId(c.getInt(c.getColumnIndex("id")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setUrl(c.getString(c.getColumnIndex("url")));
                model.setPath(c.getString(c.getColumnIndex("path")));
                model.setIconurl(c.getString(c.getColumnIndex("iconurl")));
                model.setPackagename(c.getString(c.getColumnIndex("packagename")));
                model.setGameplayercount(c.getString(c.getColumnIndex("gameplayercount")));
                model.setGameopenservicetime(c.getString(c.getColumnIndex("gameopenservicetime")));
                model.setGameinfo(c.getString(c.getColumnIndex("gameinfo")));

                list.add(model);
            } while (c.moveToPrevious());
        } finally {
            if (c != null)
                c.close();
        }

        return list;
    }


    /**
     * Returns null without touching the database when url or path is empty. The id is derived from
     * url and path, so the same pair always gets the same id. Since id is the primary key, adding
     * a pair again makes insert return -1 and this method return null.
     */
    public TasksManagerModel addTask(final int gameid, final String gamename, final String url, final String iconurl, final String path, final String packagename, final String gameplayercount, final String gameopenservicetime, final String gameinfo) {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }

        final int id = FileDownloadUtils.generateId(url, path);
        final TasksManagerModel model = new TasksManagerModel();
        model.setId(id);
        model.setName(gamename);
        model.setUrl(url);
        model.setPath(path);
        model.setIconurl(iconurl);
        model.setPackagename(packagename);
        model.setGameplayercount(gameplayercount);
        model.setGameopenservicetime(gameopenservicetime);
        model.setGameinfo(gameinfo);

        final long rowId = db.insert(TasksManagerDBController.TABLE_NAME, null, model.toContentValues());
        if (rowId != -1) {
            return model;
        } else {
            return null;
        }
    }



    /**
     * True when at least one row with this id was removed.
     */
    public boolean deleTask(final int id) {
        return db.delete(TasksManagerDBController.TABLE_NAME, "id" + " = ?", new String[]{id + ""}) > 0;
    }

}
