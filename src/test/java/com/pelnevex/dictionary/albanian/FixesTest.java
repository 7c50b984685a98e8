package com.pelnevex.dictionary.albanian;

import static com.pelnevex.dictionary.albanian.TestApp.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.IdRes;
import app.favorites.HomeFragment;

/** The three slips seen in use: Home after ads are removed, back on settings, the direction toggle. */
@RunWith(RobolectricTestRunner.class)
public class FixesTest {

    private static void removeAds() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isAdsRemoved", true).commit();
    }

    @Test
    public void withAdsRemovedHomeListsEachMatchOnceInOrder() throws Exception {
        removeAds();
        View home = page(startMainScreen(), HomeFragment.class);
        ((EditText) home.findViewById(IdRes.searchEditText)).setText("h");
        RecyclerView list = home.findViewById(IdRes.recyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(IdRes.nameTextView)).getText().toString());
        }
        assertEquals(Arrays.asList("hello", "hi", "high", "hije", "hill", "histori", "history", "home", "house"), rows);
    }

    @Test
    public void backOnSettingsWaitsForTheExitPromptWhileAdsAreOn() throws Exception {
        MainActivity main = startMainScreen();
        SettingsActivity settings = openSettings(main);
        settings.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(settings.isFinishing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(settings::isFinishing);

        removeAds();
        main = startMainScreen();
        settings = openSettings(main);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void directionToggleSearchesTheWordTakenFromTheMeaning() throws Exception {
        View home = page(startMainScreen(), HomeFragment.class);
        RecyclerView list = home.findViewById(IdRes.recyclerView);
        ((EditText) home.findViewById(IdRes.searchEditText)).setText("hill");
        idleUntil(() -> shows(list, "hill") && !shows(list, "hello"));

        // Albanian keeps no Latin letters of the meaning, so it falls back to the default word "hi".
        home.findViewById(IdRes.changeLayout).performClick();
        idleUntil(() -> shows(list, "high") && shows(home, "Albanian To English"));
        // Back in English, "hi: interjection, hello, greeting" gives "hello".
        home.findViewById(IdRes.changeLayout).performClick();
        idleUntil(() -> shows(list, "hello") && !shows(list, "high") && shows(home, "English To Albanian"));
    }
}
