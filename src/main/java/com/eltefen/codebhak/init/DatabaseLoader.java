/*
 * Keeps one process-wide SQLiteDatabase and opens it lazily. getDatabase resolves the file from
 * the preferences and opens or creates it; when its user_version is below DATA_VERSION it runs
 * every statement of the asset script in one transaction and then raises the version. close drops
 * the handle so that callers such as the init task can delete, move or reopen the file.
 */
package com.eltefen.codebhak.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.eltefen.codebhak.data.DictionaryLanguage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens the dictionary database. The dictionary tables are built from the SQL file in assets the
 * first time, and again when DATA_VERSION grows; history and favorites are kept.
 */
public final class DatabaseLoader {

    /**
     * Compared with the file's user_version; raising it reruns the asset script on existing files,
     * against tables already present.
     */
    public static final int DATA_VERSION = 2;
    public static DatabaseInitTask initTask;
    private static SQLiteDatabase database;

    /**
     * The file named by "db_name" in the preferences_db_storage preferences (by default the
     * language pair), on external storage when "db_storage" is "sd".
     */
    public static File databaseFile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences_db_storage", Context.MODE_PRIVATE);
        String name = prefs.getString("db_name", "");
        if (name.isEmpty()) name = DictionaryLanguage.languageId + ".db";
        if ("sd".equals(prefs.getString("db_storage", "")))
            return new File(context.getExternalFilesDir(null), name);
        return context.getDatabasePath(name);
    }

    /**
     * synchronized so that the worker thread and the provider never open or build the file twice
     * at once.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        // A handle closed elsewhere is reopened rather than returned.
        if (database == null || !database.isOpen()) {
            File file = databaseFile(context);
            // The parent directory may not exist yet on first run.
            file.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // A new file reports version 0 and is filled; a file already at 2 skips the script.
            if (db.getVersion() < DATA_VERSION) {
                db.beginTransaction();
                try {
                    // Statements are split on a semicolon followed by a newline, so a semicolon
                    // inside a line stays within its statement; blank pieces are skipped.
                    for (String statement : readAsset(context, DictionaryLanguage.languageId + ".sql").split(";\n")) {
                        if (!statement.trim().isEmpty()) db.execSQL(statement);
                    }
                    db.setVersion(DATA_VERSION);
                    db.setTransactionSuccessful();
                } finally {
                    // If any statement throws, the transaction ends without success, so the data
                    // and the version roll back together, the exception reaches the caller and
                    // database stays unset.
                    db.endTransaction();
                }
            }
            database = db;
        }
        return database;
    }

    /** Closes the database, so that the next use opens it where the preferences now point. */
    public static synchronized void close() {
        if (database != null) database.close();
        // A null field makes the next getDatabase call open the file again.
        database = null;
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) out.write(buffer, 0, n);
            // The whole asset is held in memory and decoded as UTF-8.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception for getDatabase's
            // caller.
            throw new IllegalStateException("Dictionary data " + name + " is missing", e);
        }
    }
}
