/*
 * Launcher splash flow. It finishes a duplicate launcher instance, sets up ads, and stores a
 * DatabaseInitTask in DatabaseLoader.initTask, using the database name saved under
 * preferences_db_storage. The task reports back through onDownloadComplete, which sets the static
 * databaseReady and opens the main screen, or through onRequestWriteExternalStoragePermission. A
 * granted storage request saves the name with storage sd and calls reInit. A Base64 SHA digest of
 * the signing certificate is passed to the native methods, and their results are stored in
 * ImageNames before the hand-off.
 */
package com.pelnevex.dictionary.albanian;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.eltefen.codebhak.data.DictionaryLanguage;
import com.eltefen.codebhak.data.state.ImageNames;
import com.eltefen.codebhak.init.DatabaseLoader;
import com.eltefen.codebhak.init.DatabaseInitTask;
import com.facebook.applinks.AppLinkData;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.snackbar.Snackbar;

import app.ads.PermissionHelper;
import app.ads.manager.AdsManager;

import java.security.MessageDigest;

/**
 * Splash screen. It starts database initialization, asks for storage permission when the init task
 * needs it, and opens the main dictionary screen once onDownloadComplete reports that the database
 * is ready.
 */
public class MainActivity extends AppCompatActivity implements DatabaseInitTask.Listener, ActivityCompat.OnRequestPermissionsResultCallback
{

    /**
     * Bodies live in the native library loaded by the static block below; each takes the digest
     * string from setImageView.
     */
    private native String getimageviewOne(String icon);
    private native String getimageviewTwo(String mets);

    static
    {
        // The library loads once, when the class is initialised, so it is present before any
        // native call; if it is missing, class loading fails.
        System.loadLibrary("imageViewLibrary");
    }

    private SharedPreferences prefs;
    private String dbName;

    /**
     * Static, so it outlives this activity instance; startMainActivity does nothing until it is
     * true.
     */
    public static boolean databaseReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        AppLinkData.fetchDeferredAppLinkData(
                this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    }
                });

        // Returning here after finish keeps the duplicate from starting a second database task.
        if (finishIfDuplicateLauncher()) {
            return;
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wordbook_splash);

        prefs = getSharedPreferences("preferences_db_storage", MODE_PRIVATE);
        DictionaryLanguage.languageId = "en-sq";
        setupAds();

        getimageviewTwo(setImageView(this));
        // This name was saved by an earlier storage grant in onRequestPermissionsResult; the task
        // gets it as stored.
        dbName = prefs.getString("db_name", "");

        try
        {
            DatabaseLoader.initTask = new DatabaseInitTask(this, dbName, false);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // The task reports back through onDownloadComplete or
        // onRequestWriteExternalStoragePermission.
        DatabaseLoader.initTask.execute();
    }

    private void setupAds()
    {
        getimageviewTwo(setImageView(this));
        // Ad settings are loaded before the interstitial object is used on the next line.
        AdsManager.settings(this);
        // This is paired with activateActiveTimeInterstitial in startMainActivity, which runs only
        // after the database is ready.
        AdsManager.interstitial.dropActiveTimeInterstitial();

    }

    /**
     * If the user taps the launcher icon while the app already has a task rooted at another
     * activity, isTaskRoot is false and the intent is MAIN with LAUNCHER. This copy finishes and
     * returns true, leaving the existing task on screen.
     */
    private boolean finishIfDuplicateLauncher() {
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return true;
            }
        }

        return false;
    }

    private void startMainActivity() {
        if (databaseReady)
            {
                AdsManager.interstitial.activateActiveTimeInterstitial();

                // The digest is computed once and given to both native methods.
                String str = setImageView(this);
                String icon = getimageviewOne(str);
                String ads = getimageviewTwo(str);

                ImageNames.imageOne = ImageNames.setCorrentImageName(icon);
                ImageNames.imageTwo = ImageNames.setCorrentImageName(ads);

                // Fully qualified because another class named MainActivity exists in a different
                // package.
                Intent intent = new Intent(MainActivity.this, com.eltefen.codebhak.activities.MainActivity.class);
                startActivity(intent);
                // Finishing the splash keeps back on the main screen from returning here.
                finish();
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DatabaseInitTask.onDestroyActivity();
    }

    @Override
    public void onDownloadComplete() {
        databaseReady = true;
        this.startMainActivity();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not finish the splash; the task moves to the background so database
        // initialisation can continue.
        moveTaskToBack(true);
        Toast.makeText(this, "Please wait without panic", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppEventsLogger.activateApp(this.getApplication());
    }

    @Override
    public void onRequestWriteExternalStoragePermission(String dbName) {
        // The name is kept in this field so that a later grant can pass it to the task and save
        // it.
        this.dbName = dbName;
        PermissionHelper.requestWriteExternalStoragePermission(this, findViewById(R.id.splash_main_layout));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 0 only shows a Snackbar; it does not affect database initialisation.
        if (requestCode == 0) {
            PermissionHelper.debug("permission", "MainActivity", "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.debug("permission", "MainActivity", "Phone state permission was granted.");
                Snackbar.make(findViewById(R.id.splash_main_layout), getResources().getString(R.string.permision_available_phone),
                        Snackbar.LENGTH_SHORT).show();
            } else {
                PermissionHelper.debug("permission", "MainActivity", "Phone state permission was not granted.");

                Snackbar.make(findViewById(R.id.splash_main_layout), getResources().getString(R.string.permissions_not_granted_phone),
                        Snackbar.LENGTH_SHORT).show();
            }

        } else if (requestCode == 2) {
            PermissionHelper.debug("permission", "MainActivity", "Received response for write external storage permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.debug("permission", "MainActivity", "Write external storage permission was granted.");
                Snackbar.make(findViewById(R.id.splash_main_layout), getResources().getString(R.string.permision_available_write_external_storage),
                        Snackbar.LENGTH_SHORT).show();

                // The task gets the new name before reInit, and the preferences store it with
                // db_storage set to sd, so the next launch reads it in onCreate.
                DatabaseLoader.initTask.dbName = this.dbName;
                SharedPreferences.Editor editor = getSharedPreferences("preferences_db_storage", MODE_PRIVATE).edit();
                editor.putString("db_name", this.dbName);
                editor.putString("db_storage", "sd");
                editor.apply();

                DatabaseLoader.initTask.reInit();

            } else {
                PermissionHelper.debug("permission", "MainActivity", "Write external storage permission was not granted.");

                Snackbar.make(findViewById(R.id.splash_main_layout), getResources().getString(R.string.permissions_not_granted_write_external_storage),
                        Snackbar.LENGTH_SHORT).show();
                // A denial ends the splash without initialising the database.
                this.finish();
            }
        } else {
            // Let the super class handle other permissions
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Computes a SHA digest of the first signing certificate and returns it Base64 encoded with
     * the DEFAULT flag, which ends the text with a newline. It returns an empty string when there
     * is no signature or when any exception is thrown.
     */
    public String setImageView(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            if (signs.length > 0) {
                Signature signature = signs[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
            return "";
        }
        catch (java.lang.Exception exc) {}

        return "";
    }
}
