package com.velridex.messagewa.recovermes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores every captured text in one table. The column order is the one the screens read by index:
 * 0 ID, 1 PACKAGE (the app's label, such as "WhatsApp"), 2 IMAGE (PNG bytes, empty when there is
 * no picture), 3 NAME, 4 TEXT, 5 TICKER, 6 DATETIME.
 */
public class ChatWADatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ChatWA.db";
    public static final String TABLE_NAME = "chat_table";

    /**
     * Only hands the context on: ChatWAChatActivity builds helpers before it has a base context.
     */
    public ChatWADatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, PACKAGE TEXT,"
                + " IMAGE BLOB NOT NULL, NAME TEXT, TEXT TEXT, TICKER TEXT, DATETIME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean insertData(String packageName, byte[] image, String name, String text, String ticker, String dateTime) {
        ContentValues values = new ContentValues();
        values.put("PACKAGE", packageName);
        values.put("IMAGE", image);
        values.put("NAME", name);
        values.put("TEXT", text);
        values.put("TICKER", ticker);
        values.put("DATETIME", dateTime);
        return getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
    }

    /** Every row of one app, oldest first. */
    public Cursor getAllData(String packageName) {
        return getWritableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE PACKAGE = ? ORDER BY ID",
                new String[]{packageName});
    }

    /** The newest row of one app. */
    public Cursor getLastPosition(String packageName) {
        return getWritableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE PACKAGE = ? ORDER BY ID DESC LIMIT 1",
                new String[]{packageName});
    }

    /** Text and date-time of one contact's rows of one app, oldest first. */
    public Cursor getAllTxtMsg(String name, String packageName) {
        return getWritableDatabase().rawQuery("SELECT TEXT, DATETIME FROM " + TABLE_NAME
                + " WHERE NAME = ? AND PACKAGE = ? ORDER BY ID", new String[]{name, packageName});
    }

    /** Ticker and date-time of one contact's rows of one app, oldest first. */
    public Cursor getTicker(String name, String packageName) {
        return getWritableDatabase().rawQuery("SELECT TICKER, DATETIME FROM " + TABLE_NAME
                + " WHERE NAME = ? AND PACKAGE = ? ORDER BY ID", new String[]{name, packageName});
    }

    /** Deletes one contact's rows of one app and returns how many went. */
    public int deleteAllTxt(String name, String packageName) {
        return getWritableDatabase().delete(TABLE_NAME, "NAME = ? AND PACKAGE = ?", new String[]{name, packageName});
    }
}
