package app.ads.manager;

/**
 * The timed interstitial event; the screen registered last handles it.
 */
public final class AdEvents {

    public interface OnSIListener {
        void onShowInterstitial();
    }

    private static OnSIListener listener;

    public static void setOnSIListener(OnSIListener onSIListener) {
        listener = onSIListener;
    }

    static void showInterstitial() {
        if (listener != null) listener.onShowInterstitial();
    }
}
