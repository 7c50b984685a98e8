/*
 * Base for the lookup classes: each subclass fixes one SQL statement with a single placeholder and
 * a key list, and exposes a setter for the package-private callback. run binds each key in turn,
 * works synchronously on the calling thread, and delivers the combined rows in one call.
 */
package com.eltefen.codebhak.data.loaders;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltefen.codebhak.init.DatabaseLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one query of the dictionary database for each key and hands the first column of all rows,
 * in order, to the callback before run() returns.
 */
public abstract class Loader {

    public interface Callback {
        void onLoaded(List<String> strings);
    }

    private final Activity activity;
    private final String sql;
    private final List<String> keys;
    Callback callback;

    Loader(Activity activity, String sql, List<String> keys) {
        this.activity = activity;
        this.sql = sql;
        this.keys = keys;
    }

    public void run() {
        List<String> strings = new ArrayList<>();
        SQLiteDatabase database = DatabaseLoader.getDatabase(activity);
        for (String key : keys) {
            // try-with-resources closes each cursor before the next key; only column 0 is read, so
            // the statement must select the wanted value first.
            try (Cursor cursor = database.rawQuery(sql, new String[]{key})) {
                while (cursor.moveToNext()) strings.add(cursor.getString(0));
            }
        }
        // Without a callback the results are dropped; an empty key list still calls back with an
        // empty list.
        if (callback != null) callback.onLoaded(strings);
    }
}
