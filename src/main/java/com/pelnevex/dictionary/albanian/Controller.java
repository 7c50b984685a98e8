/*
 * Application class for the Albanian dictionary build. attachBaseContext installs MultiDex, then
 * onCreate fills the AppSettings singleton with this build's ad settings, server endpoints,
 * keywords, language names, styles, drawables and colours. After that it starts OneSignal push
 * notifications. Application.onCreate runs before any activity is created, so screens such as
 * BrowserActivity can read these values, for example browserActivityTheme and mainColor, from
 * their own onCreate.
 */
package com.pelnevex.dictionary.albanian;

import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.onesignal.OneSignal;

import app.ads.manager.AppSettings;

public class Controller extends MultiDexApplication {

    /**
     * This default ad mode reaches AppSettings as its name string under AD_DEFAULT_TYPE.
     */
    public final AppSettings.AdMode adType = AppSettings.AdMode.ADMOB;
    private String serverUrl = "https://server.example/index.php/android";
    private String testServerUrl = "http://192.168.0.128/index.php/android";
    private String useKeyword = "yes";
    private String customKeywords = "Albania education Lexicon wordbook glossary vocabulary list wordfinder";
    private String detectionLanguage = "sqi";
    private String languageCode = "sq";
    private String languageName = "Albanian";

    private void configureSdk() {


        // initWithIntent reads these keys exactly as written, including INTERESTICAL_ID and
        // DEBUGBLE, so renaming a key here breaks the lookup. Flags are passed as the strings yes
        // or no.
        Bundle fileBundle = new Bundle();
        fileBundle.putString("AD_MOB_ID", "YOUR_ADMOB_AD_UNIT_ID");
        fileBundle.putString("INTERESTICAL_ID", "YOUR_ADMOB_INTERSTITIAL_ID"); // INTERESTICAL_ID:
        fileBundle.putString("DRAWER_LIST_NAME", "Albania Dictionary");
        fileBundle.putString("AIRPUSH_KEY", "YOUR_AIRPUSH_KEY"); // AIRPUSH_KEY:
        fileBundle.putString("NOTIFICATION_DEFAULT_TITLE", "Albania Dictionary"); // NOTIFICATION_DEFAULT_TITLE
        fileBundle.putString("AD_DEFAULT_TYPE", adType.getmName());
        fileBundle.putString("DETECTOR", "no");
        fileBundle.putString("SENDER_ID", "YOUR_SENDER_ID");
        fileBundle.putString("DEFAULT_ENGLISH_WORD", "hello"); // DEFAULT_ENGLISH_WORD
        fileBundle.putString("DEFAULT_ANOTHER_WORD", "hi"); // DEFAULT_ANOTHER_WORD
        fileBundle.putString("SERVER_URL", serverUrl); // SERVER_URL
        fileBundle.putString("TEST_SERVER_URL", testServerUrl);
        fileBundle.putInt("AIR_PUSH_ID", 287795); // AIR_PUSH_ID
        fileBundle.putInt("BANNER_SYNC_TIME", 30);
        fileBundle.putInt("SYNC_TIME", 30);
        fileBundle.putInt("AIR_PUSH_PLAS", 0);
        fileBundle.putString("DEBUGGER_ID", "19573"); // DEBUGGER_ID
        fileBundle.putString("DEBUGBLE", "no");
        fileBundle.putString("USE_KEYWORD", useKeyword); // USE KEYWORD
        fileBundle.putString("CUSTOM_KEYWORDS", customKeywords); // CUSTOM KEYWORD
        fileBundle.putString("DETECTION_LANGUAGE", detectionLanguage); // DETECTION_LANGUAGE


        // init sdk
        AppSettings.sharedInstance().initWithIntent(fileBundle);
        // Drawables and colours are loaded once here and kept in the singleton for the life of the
        // process.
        AppSettings.sharedInstance().splashImage = getResources().getDrawable(R.drawable.splash_image);
        AppSettings.sharedInstance().switchAbFlag = getResources().getDrawable(R.drawable.swich_ab_flag);
        AppSettings.sharedInstance().switchBaFlag = getResources().getDrawable(R.drawable.swich_ba_flag);
        AppSettings.sharedInstance().languageCode = languageCode;
        AppSettings.sharedInstance().languageName = languageName;
        // Only style ids are stored here. Each activity applies its own, as BrowserActivity does
        // with setTheme before super.onCreate.
        AppSettings.sharedInstance().appTheme = R.style.AppTheme;
        AppSettings.sharedInstance().browserActivityTheme = R.style.BrowserActivityTheme;
        AppSettings.sharedInstance().wordDetailsActivityTheme = R.style.WordDetailsActivityTheme;
        AppSettings.sharedInstance().settingsActivityTheme = R.style.SettingsActivityTheme;
        AppSettings.sharedInstance().splashActivityTheme = R.style.SplashActivityTheme;
        AppSettings.sharedInstance().progressDialogStyle = R.style.ProgressDialogStyle;
        AppSettings.sharedInstance().bottomNavigationBackground = getResources().getDrawable(R.drawable.background_bottom_navigation);
        AppSettings.sharedInstance().cameraButtonBackground = getResources().getDrawable(R.drawable.camera_button_background);
        AppSettings.sharedInstance().navigationSettingsBackground = getResources().getDrawable(R.drawable.background_navigation_settings);
        AppSettings.sharedInstance().topViewHomeBackground = getResources().getDrawable(R.drawable.background_top_view_home);
        AppSettings.sharedInstance().tabLayoutBackground = getResources().getDrawable(R.drawable.background_tab_layout);
        AppSettings.sharedInstance().mainImage = getResources().getDrawable(R.drawable.main_image);
        AppSettings.sharedInstance().cameraIcon = R.drawable.camera_icon_2x;
        AppSettings.sharedInstance().keyboardIcon = R.drawable.keyboard_icon_2x;
        AppSettings.sharedInstance().translateButton = R.drawable.translate_button_3x;
        AppSettings.sharedInstance().emptyViewImage = R.drawable.empty_view_image;
        AppSettings.sharedInstance().loadingAnimation = R.drawable.loading_animation;
        AppSettings.sharedInstance().photoIcon = R.drawable.photo_icon_3x;
        AppSettings.sharedInstance().lightningOnIcon = R.drawable.lightning_on_2x;
        AppSettings.sharedInstance().lightningOffIcon = R.drawable.lightning_off_2x;
        AppSettings.sharedInstance().mainColor = getResources().getColor(R.color.main_color);
        AppSettings.sharedInstance().secondaryColor = getResources().getColor(R.color.secondary_color);
        // The same word also goes in through DEFAULT_ANOTHER_WORD above, so both must be changed
        // together.
        AppSettings.sharedInstance().defaultAnotherWord = "hi";
        AppSettings.sharedInstance().firstAdUnitId = "YOUR_ADMOB_FIRST_UNIT_ID";
        AppSettings.sharedInstance().secondAdUnitId = "YOUR_ADMOB_SECOND_UNIT_ID";
        AppSettings.sharedInstance().moreAppsUrl = "https://apps.example/"; // more apps url
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Settings are filled before OneSignal starts, so they are ready before anything else in
        // onCreate runs.
        configureSdk();

        OneSignal.Builder builder = OneSignal.startInit(this);
        // Notifications that arrive while the app is in the foreground are shown as system
        // notifications.
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        // The device is unsubscribed when the user turns off notifications for the app.
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();

    }

}
