/*
 * Keeps one Interstitial, created on the first call to settings; the context argument is not read.
 * The Interstitial's runnable reposts itself on the main looper, so once activated it fires every
 * interval until it is dropped.
 */
package app.ads.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ads.config.RequestCodes;

/**
 * Sets up the ads at start and times the interstitial: while active, every SYNC_TIME seconds
 * (from the settings bundle) it raises the AdEvents event, unless the ads were removed.
 */
public final class AdsManager {

    public static Interstitial interstitial;

    public static void settings(Context context) {
        if (interstitial == null) interstitial = new Interstitial();
    }

    public static final class Interstitial {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable event = new Runnable() {
            @Override
            public void run() {
                if (!RequestCodes.isPurchased) AdEvents.showInterstitial();
                handler.postDelayed(this, delay());
            }
        };

        private long delay() {
            // Converts seconds to milliseconds in long arithmetic: a syncTime of 30 gives 30000
            // ms.
            return AppSettings.sharedInstance().syncTime * 1000L;
        }

        public void dropActiveTimeInterstitial() {
            handler.removeCallbacks(event);
        }

        public void activateActiveTimeInterstitial() {
            // Removing first keeps only one pending callback, so a second call does not start a
            // parallel chain that would double the rate.
            handler.removeCallbacks(event);
            handler.postDelayed(event, delay());
        }
    }
}
