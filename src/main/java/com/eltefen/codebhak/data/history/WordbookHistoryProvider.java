/*
 * A content provider over the single database held by DatabaseLoader. Each operation takes the
 * table name from the last path segment of the URI and passes selection, arguments and values
 * straight to SQLiteDatabase, so one class serves history, favorites and phrases alike. onCreate
 * stores the instance the system creates so that it can be reached statically.
 */
package com.eltefen.codebhak.data.history;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.eltefen.codebhak.init.DatabaseLoader;

/**
 * Serves the tables of the dictionary database; the last segment of the URI names the table.
 * Its own table is the search history.
 */
public class WordbookHistoryProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.pelnevex.dictionary.albanian.history/history");
    /**
     * Set only in onCreate; null until the system has created the provider.
     */
    private static WordbookHistoryProvider instance;

    public static WordbookHistoryProvider getInstance() {
        return instance;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are always passed as null, so only plain filtered and sorted queries
        // are possible.
        return DatabaseLoader.getDatabase(getContext())
                .query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id from SQLiteDatabase.insert is appended to the request URI, e.g. a new history
        // row 5 gives ".../history/5"; a failed insert gives -1.
        return ContentUris.withAppendedId(uri, DatabaseLoader.getDatabase(getContext()).insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed, as SQLiteDatabase.delete reports it.
        return DatabaseLoader.getDatabase(getContext()).delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed.
        return DatabaseLoader.getDatabase(getContext()).update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
