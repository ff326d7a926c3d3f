/*
 * Keeps a record of URLs in a one-column SQLite table whose primary key is the URL, storing each
 * inserted URI's path and answering lookups for a single path. onCreate opens the writable
 * database through the nested helper, and insert and query both use that handle afterwards. The
 * helper creates the table the first time the database is opened and drops and recreates it when
 * the version number changes. Delete and update throw instead of changing data.
 */
package com.jalvaren.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class SentStatusMessageContentProvider extends ContentProvider {
    public static final String PROVIDER_NAME = "com.jalvaren.contentprovider.SentStatusMessageProvider";
    public static final String CONTENT_URI_STRING = "content://" + PROVIDER_NAME;
    /**
     * Callers add a path to this URI, and that path is the value insert stores and query matches.
     */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_STRING);
    public static final String URL = "url";


    // Database declaration
    private static final String DATABASE_NAME = "JalvaRen";
    private static final String SENT_URLS_TABLE_NAME = "sent_urls";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_CREATE =
        "create table " + SENT_URLS_TABLE_NAME +  " (" +
                "url text primary key" +
                ");";

    /**
     * Assigned in onCreate; insert and query use it without a null check.
     */
    private SQLiteDatabase jalvaRenDb; // This is the DB on disk

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String getType(Uri uri)
    {
        // Every URI, whatever its path, reports the same single-item MIME type.
        return "vnd.android.cursor.item/com.jalvaren.senturl";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        values.put(URL, uri.getPath());
        // SQLiteDatabase.insert returns -1 on failure, so a second insert of the same path breaks
        // the primary key, fails the check below and ends in the SQLException.
        long row = jalvaRenDb.insert(SENT_URLS_TABLE_NAME, "", values);
        // If record is added successfully
        if (row > 0)
        {
            // Observers of this URI are told about the change, which includes cursors that query
            // registered for the same URI.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate()
    {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        jalvaRenDb = dbHelper.getWritableDatabase();
        // Returning false tells the platform the provider could not start.
        return (jalvaRenDb != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(SENT_URLS_TABLE_NAME);

        // The where clause keeps only the row whose url equals the URI path;
        // appendWhereEscapeString quotes that path, and any caller selection is ANDed onto it.
        String where = URL + " = ";
        qb.appendWhere(where);
        qb.appendWhereEscapeString(String.valueOf(uri.getPath()));

        Cursor c = qb.query(
            jalvaRenDb,
            projection,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder);

        // A later insert on the same URI notifies this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        throw new RuntimeException("Not Implemented");
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            // Raising DATABASE_VERSION makes the next open call onUpgrade.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.w("Content provider database",
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            // Every stored URL is lost here, and the table is then rebuilt empty through onCreate.
            db.execSQL("DROP TABLE IF EXISTS sent_urls");
            onCreate(db);
        }
    }
}
