/*
 * Checks the launcher screen that readies the dictionary database before the main screen. It opens
 * the main screen on the default word list, shows a message for each storage or phone-state
 * permission answer, moves the database to external storage when allowed, and answers back with a
 * toast. Permission answers are fed straight into onRequestPermissionsResult, so no system dialog
 * is involved. Each test starts from startSplash, which resets the app's static state first.
 */
package com.pelnevex.dictionary.albanian;

import static com.pelnevex.dictionary.albanian.TestApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.init.DatabaseLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Shorthands for the grant results passed to onRequestPermissionsResult.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void launcherOpensMainScreenWithDefaultWord() throws Exception {
        MainActivity splash = startSplash();
        Intent next = mainScreenIntent(splash);
        // The splash is this package's MainActivity, while the screen it starts is the one in the
        // activities package, and the splash finishes itself.
        assertEquals(com.eltefen.codebhak.activities.MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity main = Robolectric.buildActivity(com.eltefen.codebhak.activities.MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(app.ads.IdRes.recyclerView);
        // Rows are loaded in the background, so the test waits until the adapter exists and a row
        // showing hello is visible.
        idleUntil(() -> list.getAdapter() != null && shows(list, "hello"));
        assertTrue(shows(main.getWindow().getDecorView(), "English To Albanian"));
    }

    @Test
    public void storageGrantedMovesDatabaseToSdAndContinues() throws Exception {
        MainActivity splash = startSplash();
        // The database name is handed over first. Request code 2 is the one used for the storage
        // request in this test and the denied one, and 0 for phone state.
        splash.onRequestWriteExternalStoragePermission("wordbook.db");
        splash.onRequestPermissionsResult(2, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{GRANTED});

        idleUntil(() -> shows(splash.getWindow().getDecorView(), splash.getString(R.string.permision_available_write_external_storage)));
        SharedPreferences prefs = splash.getSharedPreferences("preferences_db_storage", Activity.MODE_PRIVATE);
        assertEquals("wordbook.db", prefs.getString("db_name", null));
        assertEquals("sd", prefs.getString("db_storage", null));
        // The name also reaches the loader's init task. Once the main screen's intent appears, the
        // database file exists under the external files directory.
        assertEquals("wordbook.db", DatabaseLoader.initTask.dbName);
        mainScreenIntent(splash);
        assertTrue(DatabaseLoader.databaseFile(splash).getPath().startsWith(splash.getExternalFilesDir(null).getPath()));
        assertTrue(DatabaseLoader.databaseFile(splash).exists());
    }

    @Test
    public void storageDeniedClosesSplash() throws Exception {
        MainActivity splash = startSplash();
        splash.onRequestPermissionsResult(2, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{DENIED});
        idleUntil(() -> shows(splash.getWindow().getDecorView(), splash.getString(R.string.permissions_not_granted_write_external_storage)));
        // On denial the message is shown and the splash finishes instead of going on.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void phoneStateAnswerIsShown() throws Exception {
        MainActivity splash = startSplash();
        splash.onRequestPermissionsResult(0, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{GRANTED});
        idleUntil(() -> shows(splash.getWindow().getDecorView(), splash.getString(R.string.permision_available_phone)));
        // The same request code yields each message in turn, chosen only by the grant result.
        splash.onRequestPermissionsResult(0, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{DENIED});
        idleUntil(() -> shows(splash.getWindow().getDecorView(), splash.getString(R.string.permissions_not_granted_phone)));
    }

    @Test
    public void backSendsTaskBackWithToast() throws Exception {
        MainActivity splash = startSplash();
        // Only the toast text is checked; the toast is read through the shadow's record of the
        // latest one.
        splash.onBackPressed();
        assertEquals("Please wait without panic", ShadowToast.getTextOfLatestToast());
    }
}
