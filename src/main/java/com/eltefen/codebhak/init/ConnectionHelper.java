/*
 * Answers connectivity queries and runs one polling timer on the main thread's Handler. startTimer
 * replaces any earlier timer, and each tick reads the state and hands it to the single static
 * listener whether or not it changed. All state is static, so there is only one timer and one
 * listener per process.
 */
package com.eltefen.codebhak.init;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells whether the device is online, and watches the connection on a timer.
 */
public final class ConnectionHelper {

    public interface OnInternetConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static OnInternetConnectionListener listener;
    private static Runnable check;

    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        // A null context counts as offline.
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A network that is active but still connecting counts as offline.
        return network != null && network.isConnected();
    }

    /**
     * After delayMillis the connection is checked and the listener told; with repeat it goes on
     * every delayMillis until stopTimer.
     */
    public static void startTimer(int delayMillis, Activity activity, boolean repeat) {
        stopTimer();
        // The runnable captures the activity, which stays reachable until the timer stops.
        check = new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onConnectionChanged(isConnected(activity));
                // The check == this test stops a tick from posting itself again after stopTimer or
                // a newer startTimer has replaced it.
                if (repeat && check == this) handler.postDelayed(this, delayMillis);
            }
        };
        handler.postDelayed(check, delayMillis);
    }

    public static void setOnInternetConnectionListener(OnInternetConnectionListener connectionListener) {
        listener = connectionListener;
    }

    public static void stopTimer() {
        if (check != null) handler.removeCallbacks(check);
        // Clearing check is also what makes a running tick see that it is no longer current.
        check = null;
    }
}
