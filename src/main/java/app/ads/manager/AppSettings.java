/*
 * Keeps one eagerly created instance whose public fields are read and written directly by the
 * screens, with no locking. initWithIntent reads the bundle once. Fields it does not set keep
 * their defaults or whatever Controller stored. The ad timer reads syncTime on the main looper
 * each time it reschedules.
 */
package app.ads.manager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.eltefen.codebhak.data.state.SearchMode;

/**
 * Settings shared by every screen. Controller fills it at start from its bundle (initWithIntent)
 * and from the application's resources.
 */
public class AppSettings {

    /** How ads are shown; the bundle passes the mode by its name. */
    public enum AdMode {
        ADMOB("admob"), AIRPUSH("airpush"), ALL_WITHOUT_AIR_BANNER("all_without_air_banner"), ALL("all");

        private final String mName;

        AdMode(String name) {
            mName = name;
        }

        public String getmName() {
            return mName;
        }
    }

    public static final AppSettings instance = new AppSettings();

    public static AppSettings sharedInstance() {
        return instance;
    }

    // From the bundle
    public String adUnitId;
    /**
     * Stays ADMOB unless AD_DEFAULT_TYPE names another mode exactly.
     */
    public AdMode adMode = AdMode.ADMOB;
    public String DEFAULT_ENGLISH_WORD;
    public String DEFAULT_ANOTHER_WORD;
    public String serverUrl;
    public String keywordSetting;
    public String extraKeyword;
    /**
     * Seconds between timed interstitials; Bundle.getInt gives 0 when SYNC_TIME is absent.
     */
    public int syncTime;

    // Set by Controller
    public Drawable splashImage;
    public Drawable switchAbFlag;
    public Drawable switchBaFlag;
    public String languageCode;
    public String languageName;
    public int appTheme;
    public int browserActivityTheme;
    public int wordDetailsActivityTheme;
    public int settingsActivityTheme;
    public int splashActivityTheme;
    public int progressDialogStyle;
    public Drawable bottomNavigationBackground;
    public Drawable cameraButtonBackground;
    public Drawable navigationSettingsBackground;
    public Drawable topViewHomeBackground;
    public Drawable tabLayoutBackground;
    public Drawable mainImage;
    public int cameraIcon;
    public int keyboardIcon;
    public int translateButton;
    public int emptyViewImage;
    public int loadingAnimation;
    public int photoIcon;
    public int lightningOnIcon;
    public int lightningOffIcon;
    public int mainColor;
    public int secondaryColor;
    public String defaultAnotherWord;
    public String firstAdUnitId;
    public String secondAdUnitId;
    public String moreAppsUrl;

    // State of the running app
    /** A null language keeps the device locale. */
    public String appLanguage;
    /**
     * MainActivity falls back to this mode for history when a selected entry's language matches no
     * mode name.
     */
    public SearchMode searchMode = SearchMode.MODE_MAIN_TO_ANOTHER;
    public String lastSearchedWord;
    public String mainWord;

    public void initWithIntent(Bundle bundle) {
        // A missing key leaves the field null, because Bundle.getString returns null for an absent
        // key.
        adUnitId = bundle.getString("AD_MOB_ID");
        // Compares each mode's name with the bundle value. "all_without_air_banner" selects
        // ALL_WITHOUT_AIR_BANNER, while a missing or unknown value matches nothing and leaves
        // adMode as it was.
        for (AdMode mode : AdMode.values()) {
            if (mode.getmName().equals(bundle.getString("AD_DEFAULT_TYPE"))) adMode = mode;
        }
        DEFAULT_ENGLISH_WORD = bundle.getString("DEFAULT_ENGLISH_WORD");
        DEFAULT_ANOTHER_WORD = bundle.getString("DEFAULT_ANOTHER_WORD");
        serverUrl = bundle.getString("SERVER_URL");
        keywordSetting = bundle.getString("USE_KEYWORD");
        extraKeyword = bundle.getString("CUSTOM_KEYWORDS");
        syncTime = bundle.getInt("SYNC_TIME");
    }
}
