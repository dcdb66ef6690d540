/*
 * Wraps DatabaseHelper with insert, list and delete operations on the podcast table, converting
 * rows through PodcastItem. Each method opens the database, runs one statement and closes the
 * database again. Only the fetch is synchronized on the helper.
 */
package com.ralmetor.app.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.zenrara.util.Log;

public class DatabaseManager {

    private final Context context;
    private DatabaseHelper dbHelper;

    public DatabaseManager(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context);
    }


    /**
     * Returns the new row id, or -1 when the insert fails, the database is null, or an
     * SQLException is caught. _id is absent from the values, so SQLite assigns it.
     */
    public long insertPodcastItem(PodcastItem item) {
        long result = -1;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                result = db.insert(PodcastItem.ModelMeta.TABLE_NAME, null, item.getContentValues());
                db.close();
            }
            return result;

        } catch (SQLException e) {
            Log.v("Insert into table error", e.getMessage());
            return result;
        }

    }

    /**
     * Rows come back in ascending _id order. An empty table gives an empty list, not null.
     */
    public ArrayList<PodcastItem> fetchDownloadedPodcastInfo() {
        synchronized (dbHelper) {
            ArrayList<PodcastItem> results = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(
                    PodcastItem.ModelMeta.TABLE_NAME, null,
                    null, null, null, null, PodcastItem.ModelMeta.COLUMN__ID
            );

            while (cursor.moveToNext()) {
                final PodcastItem item = PodcastItem.fromCursor(cursor);
                results.add(item);
            }
            cursor.close();
            db.close();
            return results;
        }
    }

    /**
     * The row id is appended straight into the WHERE clause. The result is true only when at least
     * one row was removed.
     */
    public boolean deletePodcastItem(long _id) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            result = db.delete(PodcastItem.ModelMeta.TABLE_NAME,
                    PodcastItem.ModelMeta.COLUMN__ID + "=" + _id, null
            ) > 0;
            db.close();
        }

        return result;
    }


}
