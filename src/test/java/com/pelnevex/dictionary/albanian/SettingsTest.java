/*
 * Drives the settings screen under Robolectric with the shared helpers. Each test starts the app
 * as at launch, walks from the main screen into settings, and taps rows found by the text they
 * show. It then checks the stored switch preferences, the dialogs, the started intents, or the
 * screen it returns to. Changes reach the other screens only through what settings stores and
 * through the result handed back by leave, so each effect is checked after that return.
 */
package com.pelnevex.dictionary.albanian;

import static com.pelnevex.dictionary.albanian.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.SettingsActivity;
import com.eltefen.codebhak.activities.WordDetailsActivity;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Map;

import app.adapter.SettingsAdapter;
import app.ads.IdRes;
import app.favorites.FavoritesFragment;
import app.favorites.HistoryFragment;
import app.preferences.SettingKey;

/** The settings screen; a tall screen so that all its rows are laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest {

    @Test
    public void switchesAndFontSizeTakeEffectOnDetails() throws Exception {
        MainActivity main = startMainScreen();
        WordDetailsActivity details = openDetails(main);
        TextView text = details.findViewById(IdRes.detailText);
        // Before any change, the detail text has its default size of 18 in pixels, and both search
        // buttons are visible.
        assertEquals(18, text.getTextSize(), 0.1);
        assertTrue(details.findViewById(R.id.google).isShown() && details.findViewById(R.id.wikipedia).isShown());
        details.findViewById(R.id.settings).performClick();
        SettingsActivity settings = startNext(details, SettingsActivity.class);
        RecyclerView list = settings.findViewById(IdRes.recyclerView);
        // Each tap flips one switch. The stored map afterwards holds the three buttons off and
        // auto-speak on, so their defaults are on, on, on and off.
        for (String each : new String[]{"Google button", "Wikipedia button", "Image search", "Speak automatically"}) {
            row(list, each).findViewById(IdRes.switchButton).performClick();
        }
        // Comparing the whole map also proves that the taps wrote no other key.
        assertEquals(Map.of("GOOGLE", false, "WIKIPEDIA", false, "IMAGE_SEARCH", false, "AUTO_SPEAK", true),
                settings.getSharedPreferences(SettingsActivity.PREFERENCES_KEY, 0).getAll());
        row(list, "Font size").performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RadioGroup sizes = dialog.findViewById(IdRes.radioGroup);
        // Child 2 is the third size option. The row then reads Large, and the detail text later
        // measures 22.
        sizes.check(sizes.getChildAt(2).getId());
        dialog.findViewById(IdRes.ok).performClick();
        // The label is awaited with idleUntil, which runs the main looper, so an update posted to
        // the looper is seen.
        idleUntil(() -> shows(row(list, "Font size"), "Large"));

        // The same TextView captured earlier now shows the new size and hidden buttons. The
        // details screen therefore updates in place once settings hands back its result.
        leave(settings, details);
        assertEquals(22, text.getTextSize(), 0.1);
        assertFalse(details.findViewById(R.id.google).isShown() || details.findViewById(R.id.wikipedia).isShown());
        leave(details, main);
        // A newly opened details screen reads AUTO_SPEAK. Once the engine reports SUCCESS, the
        // word is spoken without a tap.
        openDetails(main);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine is never initialised on its own here, so its init listener is called by hand.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("hello", shadowOf(speech).getLastSpokenText());
    }

    @Test
    public void clearHistoryAndFavoritesEmptyThePages() throws Exception {
        MainActivity main = startMainScreen();
        WordDetailsActivity details = openDetails(main);
        // Favoriting it, together with the visit itself, puts the same word on both the Favorites
        // and History pages.
        details.findViewById(IdRes.favorite).performClick();
        leave(details, main);
        // The page views are taken once and then polled, so the same fragments must refresh when
        // settings returns.
        View favorites = page(main, FavoritesFragment.class), history = page(main, HistoryFragment.class);
        idleUntil(() -> shows(favorites, "hello") && shows(history, "hello"));
        SettingsActivity settings = openSettings(main);
        for (String each : new String[]{"Clear history", "Clear favorites"}) {
            row(settings.findViewById(IdRes.recyclerView), each).performClick();
            // Each clear row opens a confirmation dialog, and its ok button is clicked to go
            // ahead.
            ShadowDialog.getLatestDialog().findViewById(IdRes.ok).performClick();
        }
        leave(settings, main);
        idleUntil(() -> favorites.findViewById(IdRes.emptyView).isShown() && history.findViewById(IdRes.emptyView).isShown());
    }

    @Test
    public void rateSupportAndShareStartTheirScreens() throws Exception {
        MainActivity main = startMainScreen();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        SettingsActivity settings = openSettings(main);
        RecyclerView list = settings.findViewById(IdRes.recyclerView);
        String store = "play.google.com/store/apps/details?id=" + main.getPackageName();
        row(list, "Rate the app").performClick();
        // With activity checks off, Robolectric records an intent even if nothing resolves it, so
        // the first tap records the store-app link.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        // No store app answers now; a browser does.
        shadowOf(main.getApplication()).checkActivities(true);
        // With checks on, only the browser link resolves, so the recorded intent is the app's web
        // store page instead.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + store)), new ResolveInfo());
        row(list, "Rate the app").performClick();
        assertEquals("http://" + store, shadowOf(settings).getNextStartedActivity().getDataString());

        // Checks go back off so that the Support and Share intents are recorded whatever would
        // handle them.
        shadowOf(main.getApplication()).checkActivities(false);
        row(list, "Support").performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
        row(list, "Share on Facebook").performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchRowBoundAgainToAnotherSwitchLeavesTheFirstSettingAlone() throws Exception {
        SettingsActivity settings = openSettings(startMainScreen());
        RecyclerView list = settings.findViewById(IdRes.recyclerView);
        SettingsAdapter adapter = (SettingsAdapter) list.getAdapter();
        SharedPreferences switches = settings.getSharedPreferences(SettingsActivity.PREFERENCES_KEY, 0);
        // WIKIPEDIA is stored as false, while GOOGLE stays at its default of on.
        switches.edit().putBoolean("WIKIPEDIA", false).commit();
        // Rows are indexed by SettingKey ordinal. One holder is bound twice, first to GOOGLE and
        // then to WIKIPEDIA, as when a row is recycled.
        SettingsAdapter.BaseViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(SettingKey.GOOGLE.ordinal()));
        adapter.bindViewHolder(row, SettingKey.GOOGLE.ordinal());
        adapter.bindViewHolder(row, SettingKey.WIKIPEDIA.ordinal());
        // The switch shows WIKIPEDIA's false, and the map proves that the switch changing during
        // rebinding wrote nothing for GOOGLE.
        assertFalse(((SwitchCompat) row.itemView.findViewById(IdRes.switchButton)).isChecked());
        assertEquals(Map.of("WIKIPEDIA", false), switches.getAll());
    }
}
