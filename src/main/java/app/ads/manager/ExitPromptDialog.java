/*
 * Builds the banner and its dialog once per instance and loads a fresh ad on every show. The ad
 * unit id is read from AppSettings in the constructor, so it must be set before the dialog is
 * created.
 */
package app.ads.manager;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.ads.StringRes;
import app.ads.listeners.ActivityCallbacks;

/**
 * The ad shown when a screen is left; closing it tells the screen through onAdClose.
 */
public class ExitPromptDialog {

    private final AlertDialog dialog;
    private final AdView adView;

    public ExitPromptDialog(Activity activity, ActivityCallbacks callbacks) {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppSettings.sharedInstance().secondAdUnitId);
        dialog = new AlertDialog.Builder(activity)
                .setView(adView)
                .setPositiveButton(StringRes.ok, null)
                .setOnDismissListener(d -> callbacks.onAdClose())
                .create();
    }

    public void show() {
        adView.loadAd(new AdRequest.Builder().build());
        dialog.show();
    }
}
