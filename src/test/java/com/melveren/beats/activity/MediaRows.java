/*
 * Keeps video rows in an in-memory SQLite table and serves them under the media store authority,
 * so code that queries video media reads what the test put there. `install` registers the
 * provider; Robolectric then creates it and `onCreate` fills the static `db`. `scan` writes rows
 * straight into that database, so `install` must run first or `db` is still null. Only `query`
 * reads; the provider's write methods change nothing.
 */
package com.melveren.beats.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test stand-in of Android's media provider: the video rows its scanner writes, queried by SQLite.
 */
public class MediaRows extends ContentProvider {

    public static SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    /** The row the scanner writes for a video file. */
    public static void scan(File file, long durationMs, long dateTaken) {
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        // The title is the file name up to its last dot, so "clip.mp4" gives "clip"; a name with
        // no dot makes `lastIndexOf` return -1 and `substring` throw.
        row.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        // The bucket is the name of the folder holding the file, so the file must have a parent.
        row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        row.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        db.insert("video", null, row);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory, until this process ends.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " bucket_display_name TEXT, duration INTEGER, datetaken INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The uri is ignored, so every query under the authority reads this one table, with
        // selection, arguments and sort passed straight to SQLite.
        return db.query("video", projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
