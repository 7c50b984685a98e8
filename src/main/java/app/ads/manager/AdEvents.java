/*
 * Holds a single static listener: each registration replaces the previous one, and when none is
 * registered the timed event is dropped.
 */
package app.ads.manager;

/**
 * The timed interstitial event; the screen registered last handles it.
 */
public final class AdEvents {

    public interface OnShowInterstitialListener {
        void onShowInterstitial();
    }

    private static OnShowInterstitialListener listener;

    public static void setOnShowInterstitialListener(OnShowInterstitialListener onShowInterstitialListener) {
        listener = onShowInterstitialListener;
    }

    /**
     * Package-private, so only code in this package, such as the AdsManager timer, can raise the
     * event.
     */
    static void showInterstitial() {
        if (listener != null) listener.onShowInterstitial();
    }
}
