/*
 * Keeps home-screen items in one SQLite table, favorites, which is created on first open. Query,
 * insert, update and delete act on that table whatever URI is passed, and the URI only serves to
 * build the row URI that insert returns. call answers generate_new_item_id by caching the largest
 * _id once and handing out the next number on each call.
 */
package com.gn8.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

/** The launcher's database: the favorites table, and new item ids through call(). */
public class LauncherProvider extends ContentProvider {

    private static final String TABLE = "favorites";

    private SQLiteOpenHelper mOpenHelper;
    /**
     * This is the last id handed out, and -1 means the table has not been read yet.
     */
    private long mMaxItemId = -1;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the database on the first get call, so this onCreate does no disk
        // work.
        mOpenHelper = new SQLiteOpenHelper(getContext(), "launcher.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                        + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
                        + " spanX INTEGER, spanY INTEGER, icon BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** generate_new_item_id: the next id after the largest one in the table. */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        // Any other method name returns null.
        if (!"generate_new_item_id".equals(method)) {
            return null;
        }
        // The table is read only once, and an empty table gives 0, so the first id is 1. Later ids
        // count up from the cached value, and synchronized keeps two callers from getting the same
        // id.
        if (mMaxItemId < 0) {
            mMaxItemId = DatabaseUtils.longForQuery(mOpenHelper.getReadableDatabase(),
                    "SELECT IFNULL(MAX(_id), 0) FROM favorites", null);
        }
        Bundle result = new Bundle();
        result.putLong("value", ++mMaxItemId);
        return result;
    }
}
