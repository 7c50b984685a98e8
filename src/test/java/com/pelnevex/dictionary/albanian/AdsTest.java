package com.pelnevex.dictionary.albanian;

import static android.os.Looper.getMainLooper;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static com.pelnevex.dictionary.albanian.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.SettingsActivity;
import com.eltefen.codebhak.activities.WordDetailsActivity;
import com.eltefen.codebhak.billing.BillingClientLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ads.Advertisement;
import app.ads.IdRes;
import app.ads.LayoutIds;
import app.ads.config.RequestCodes;
import app.nativead.NativeAdViewHolder;
import app.preferences.SettingKey;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void alreadyOwnedRemovesAdsNowAndAtNextStart() throws Exception {
        SettingsActivity settings = askStoreInSettings();
        assertFalse(RequestCodes.isPurchased);
        deliver(settings, ITEM_ALREADY_OWNED, null);
        assertEquals(View.GONE, settings.findViewById(IdRes.admobView).getVisibility());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ads already removed"));

        MainActivity main = startMainScreen();
        assertTrue(RequestCodes.isPurchased);
        settings = openSettings(main);
        WordDetailsActivity details = openDetails(main);
        assertFalse(interstitialIn30s());
        assertFalse(shows(settings.findViewById(IdRes.admobView), "Ad"));
        assertFalse(shows(details.findViewById(IdRes.admobView), "Ad"));
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    public void cancelledOrUnacknowledgedPurchaseKeepsAds() throws Exception {
        SettingsActivity settings = askStoreInSettings();
        deliver(settings, USER_CANCELED, null);
        // No store here acknowledges it, so the purchase does not count.
        deliver(settings, OK, List.of(new Purchase("{\"purchaseToken\":\"t\",\"acknowledged\":false}", "")));
        shadowOf(getMainLooper()).idle();
        assertFalse(RequestCodes.isPurchased);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("isAdsRemoved", false));
        assertTrue(shows(settings.findViewById(IdRes.admobView), "Ad"));
    }

    @Test
    public void bannersNativeRowsAndExitPrompt() throws Exception {
        MainActivity main = startMainScreen();
        SettingsActivity settings = openSettings(main);
        idleUntil(() -> shows(settings.findViewById(IdRes.admobView), "Ad"));
        WordDetailsActivity details = openDetails(main);
        idleUntil(() -> shows(details.findViewById(IdRes.admobView), "Ad"));
        details.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(prompt.getWindow().getDecorView(), "Ad") && !details.isFinishing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(details.isFinishing());

        ((EditText) main.findViewById(IdRes.searchEditText)).setText("h");
        RecyclerView list = main.findViewById(IdRes.recyclerView);
        list.scrollToPosition(5);
        idleUntil(() -> list.findViewHolderForAdapterPosition(5) instanceof NativeAdViewHolder
                && shows(list.findViewHolderForAdapterPosition(5).itemView, "Ad"));
    }

    @Test
    public void timedEventReachesHandleAdModeWhileOnline() throws Exception {
        MainActivity main = startMainScreen();
        assertTrue(interstitialIn30s());
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(interstitialIn30s());
    }

    /** Opens settings from Home and taps its remove-ads row; no store answers here. */
    private static SettingsActivity askStoreInSettings() throws Exception {
        SettingsActivity settings = openSettings(startMainScreen());
        idleUntil(() -> shows(settings.findViewById(IdRes.admobView), "Ad"));
        RecyclerView rows = settings.findViewById(IdRes.recyclerView);
        rows.scrollToPosition(SettingKey.REMOVE_ADS.ordinal());
        shadowOf(getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(SettingKey.REMOVE_ADS.ordinal()).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        return settings;
    }

    private static void deliver(Activity activity, int code, List<Purchase> purchases) {
        BillingClientLifecycle.getInstance(activity.getApplication()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(code).build(), purchases);
    }

    private static boolean interstitialIn30s() {
        ShadowLog.clear();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        return ShadowLog.getLogsForTag("BaseActionBarActivity").stream()
                .anyMatch(log -> log.msg.equals("show interestical called"));
    }

    @Test
    public void nativeAdSnapshotIsKeptForItsRowAndReused() throws Exception {
        startSplash();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        View row = LayoutInflater.from(host).inflate(LayoutIds.item_native_ad, frame, false);
        frame.addView(row);
        NativeAdViewHolder ad = new NativeAdViewHolder(row, host);
        ArrayList<Advertisement> snapshots = new ArrayList<>();
        ad.load(snapshots, 1);
        idleUntil(() -> !snapshots.isEmpty());
        assertEquals(2, snapshots.size());
        assertNotNull(snapshots.get(1).getBitmap());
        ad.load(snapshots, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, snapshots.size());
    }
}
