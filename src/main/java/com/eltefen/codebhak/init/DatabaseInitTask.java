/*
 * Decides where the database can be built, then opens it on a worker thread. execute first looks
 * for a database file not yet built under the app's data directory while less than REQUIRED_SPACE
 * is free and external storage is mounted; then it passes the name to the splash screen's
 * permission request and stops. Otherwise a new thread can delete the old file, opens or builds
 * the database through DatabaseLoader, and posts onDownloadComplete to the main thread. The splash
 * screen sits in a static field that onDestroyActivity clears.
 */
package com.eltefen.codebhak.init;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.eltefen.codebhak.data.DictionaryLanguage;

import java.io.File;

/**
 * Prepares the dictionary database off the main thread and reports to the splash screen. When the
 * internal storage has no room for it, the task asks for external storage instead.
 */
public class DatabaseInitTask {

    /** Room the database needs on internal storage before it is built there. */
    private static final long REQUIRED_SPACE = 20L * 1024 * 1024;

    public interface Listener {
        void onDownloadComplete();

        void onRequestWriteExternalStoragePermission(String dbName);
    }

    /** The splash screen, until it is destroyed. */
    private static Activity activity;
    public String dbName;
    private final boolean rebuild;
    private final File dataDir;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The bound makes the caller both an Activity and a Listener, which the casts in execute rely
     * on.
     */
    public <A extends Activity & Listener> DatabaseInitTask(A activity, String dbName, boolean rebuild)
            throws PackageManager.NameNotFoundException {
        DatabaseInitTask.activity = activity;
        // An empty name falls back to the language pair, e.g. "en-sq.db", the same default that
        // DatabaseLoader uses.
        this.dbName = dbName.isEmpty() ? DictionaryLanguage.languageId + ".db" : dbName;
        this.rebuild = rebuild;
        // The app's private data root; a database path under it counts as internal storage.
        dataDir = new File(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).dataDir);
    }

    public void execute() {
        final Context context = activity.getApplicationContext();
        final File file = DatabaseLoader.databaseFile(context);
        // Only a missing file on internal storage is checked for space; an existing database, or
        // one already placed on external storage, goes straight to the worker.
        if (!file.exists() && file.getPath().startsWith(dataDir.getPath()) && dataDir.getUsableSpace() < REQUIRED_SPACE
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ((Listener) activity).onRequestWriteExternalStoragePermission(dbName);
            return;
        }
        new Thread(() -> {
            if (rebuild) {
                DatabaseLoader.close();
                // Closing first releases the shared handle, so the file can be deleted and then
                // rebuilt from the asset.
                SQLiteDatabase.deleteDatabase(file);
            }
            // Opening here builds the tables when needed, so the slow asset script runs off the
            // main thread.
            DatabaseLoader.getDatabase(context);
            handler.post(() -> {
                if (activity != null) ((Listener) activity).onDownloadComplete();
            });
        }).start();
    }

    /** Runs again, once the storage settings have changed. */
    public void reInit() {
        DatabaseLoader.close();
        // After close, the next getDatabase resolves the file from the preferences again.
        execute();
    }

    /** Forgets the splash screen, so that a late result reaches no destroyed activity. */
    public static void onDestroyActivity() {
        activity = null;
    }
}
