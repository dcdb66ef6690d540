/*
 * Opens the SQLite database pba.db and creates the podcast table on first use. The table
 * definition comes from PodcastItem.ModelMeta.
 */
package com.ralmetor.app.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * database.
     */
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "pba.db";

    private final static String[] tables = new String[]{
    };


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(PodcastItem.ModelMeta.CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PodcastItem.ModelMeta.TABLE_NAME);
    }
}
