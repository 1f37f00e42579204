/*
 * Opens mjweather.db at schema version 1 through SQLiteOpenHelper, which calls onCreate only when
 * the file does not yet exist; onCreate builds the weather table with every value stored as text.
 */
package com.dradenix.mjweather.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mjweather.db";
    private static final int DATABASE_VERSION = 1;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE weather (_id INTEGER PRIMARY KEY AUTOINCREMENT, weatherData TEXT, cityId TEXT,"
                + " latitude TEXT, longtitude TEXT, weatherTime TEXT)");
    }

    /**
     * Raising DATABASE_VERSION would call this empty method, so the table would keep its old
     * columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
