/*
 * Mixes fixed request codes with mutable static flags that several screens read and write. The
 * flags live only in memory and start again from their initial values in a new process.
 */
package app.ads.config;

/**
 * Request codes and the app-wide ad and purchase flags.
 */
public final class RequestCodes {

    /** Every LIST_AD_DELTA-th row of the home list is an ad. */
    public static final int LIST_AD_DELTA = 5;
    public static final int SETTINGS_REQUEST_CODE = 100;
    public static final int REQUEST_HOME_CODE = 101;
    public static final int TRANSLATE_REQUEST_CODE = 102;

    /** True once ads are removed; read from the preferences at start. */
    public static boolean isPurchased = false;
    public static boolean isShowBanners = true;
    /** True when the purchase was started from the main screen's drawer, false from settings. */
    public static boolean removeAdsRequested = false;
}
