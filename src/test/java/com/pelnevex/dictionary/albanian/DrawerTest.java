package com.pelnevex.dictionary.albanian;

import static android.os.Looper.getMainLooper;
import static com.pelnevex.dictionary.albanian.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.eltefen.codebhak.activities.ImageGridActivity;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.SettingsActivity;
import com.eltefen.codebhak.billing.BillingClientLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ads.IdRes;
import app.ads.config.RequestCodes;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void rateFacebookPageAndWebsiteOpenTheirPagesAndCloseDrawer() throws Exception {
        MainActivity main = startMainScreen();
        assertEquals("market://details?id=com.pelnevex.dictionary.albanian",
                tapInDrawer(main, IdRes.rate).getDataString());
        assertEquals("https://www.facebook.com/pages/Sample-Page/100000000000000",
                tapInDrawer(main, IdRes.facebookPage).getDataString());
        assertEquals("https://apps.example/", tapInDrawer(main, IdRes.ourWebsite).getDataString());
    }

    @Test
    public void removeAdsAsksStoreAndAlreadyOwnedRemovesAds() throws Exception {
        MainActivity main = startMainScreen();
        assertNull(tapInDrawer(main, IdRes.removeAds));
        assertFalse(RequestCodes.isPurchased);
        BillingClientLifecycle.getInstance(main.getApplication()).onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertTrue(RequestCodes.isPurchased);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ads already removed"));
    }

    @Test
    public void detailMenuShowsHelpAndOpensSettings() throws Exception {
        Activity details = openDetails(startMainScreen());
        details.findViewById(IdRes.imageView).performClick();
        ImageGridActivity grid = startNext(details, ImageGridActivity.class);
        assertTrue(shadowOf(grid).clickMenuItem(IdRes.action_support));
        shadowOf(getMainLooper()).idle();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Help"));

        assertTrue(shadowOf(grid).clickMenuItem(IdRes.action_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the drawer, taps the item, checks the drawer closed; returns what it started. */
    private static Intent tapInDrawer(MainActivity main, int item) throws InterruptedException {
        DrawerLayout drawer = main.findViewById(IdRes.drawer_layout);
        main.openNavigationDrawer();
        playUntil(main, () -> drawer.isDrawerOpen(GravityCompat.START));
        drawer.findViewById(IdRes.navigation_drawer).findViewById(item).performClick();
        playUntil(main, () -> !drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(main).getNextStartedActivity();
    }
}
