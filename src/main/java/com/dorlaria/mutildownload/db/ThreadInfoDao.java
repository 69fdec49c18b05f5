/*
 * Stores download-part rows in a separate SQLite database, keyed by a task tag and a part id.
 * Callers insert one row per part when a download is split, update the finished count while it
 * runs, read the rows back in id order to resume, and delete them by tag when the download ends or
 * restarts. Every instance shares one static helper.
 */
package com.dorlaria.mutildownload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 断点信息的存取（独立的数据库 mutildownload.db，与用户库无关）
 */
public class ThreadInfoDao {

    private static final String TABLE = "thread_info";
    /**
     * Shared by all DAO instances and created once from the application context, so an Activity
     * context is not held by the static field.
     */
    private static DbHelper helper;

    public ThreadInfoDao(Context context) {
        synchronized (ThreadInfoDao.class) {
            if (helper == null) {
                helper = new DbHelper(context.getApplicationContext());
            }
        }
    }

    /**
     * The lock is on this DAO instance. Separate instances share the helper but not this lock.
     */
    public synchronized void insert(ThreadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("id", info.getId());
        cv.put("tag", info.getTag());
        cv.put("uri", info.getUri());
        cv.put("start", info.getStart());
        cv.put("end", info.getEnd());
        cv.put("finished", info.getFinished());
        helper.getWritableDatabase().insert(TABLE, null, cv);
    }

    public synchronized void update(String tag, int threadId, long finished) {
        ContentValues cv = new ContentValues();
        cv.put("finished", finished);
        // Matches both tag and part id. If no such row exists, nothing is changed and no error is
        // raised.
        helper.getWritableDatabase().update(TABLE, cv, "tag = ? and id = ?", new String[]{tag, String.valueOf(threadId)});
    }

    public synchronized void delete(String tag) {
        helper.getWritableDatabase().delete(TABLE, "tag = ?", new String[]{tag});
    }

    /**
     * Ordered by id, so the list follows part order and element 0 is part 0 when rows exist.
     */
    public synchronized List<ThreadInfo> getThreadInfos(String tag) {
        List<ThreadInfo> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"id", "tag", "uri", "start", "end", "finished"},
                "tag = ?", new String[]{tag}, null, null, "id");
        try {
            while (c.moveToNext()) {
                list.add(new ThreadInfo(c.getInt(0), c.getString(1), c.getString(2), c.getLong(3), c.getLong(4), c.getLong(5)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "mutildownload.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the row key, and id is only the part number within a tag. Inserting the same
            // tag twice without a delete therefore leaves duplicate parts.
            db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, id integer, tag text, uri text,"
                    + " start integer, end integer, finished integer)");
        }

        /**
         * Schema version is 1, and upgrades do nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
