package com.pelnevex.dictionary.albanian;

import static com.pelnevex.dictionary.albanian.TestApp.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.SettingsActivity;
import com.eltefen.codebhak.data.state.SearchMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.HomeListAdapter;
import app.ads.IdRes;
import app.ads.manager.AppSettings;
import app.favorites.HomeFragment;
import app.model.Phrase;

/** Slips seen in use: the Home list and its direction, back on settings. */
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
        assertEquals(Arrays.asList("hello", "hi", "high", "hije", "hill", "histori", "history", "home", "house"), rowTexts(list));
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

    @Test
    public void homeListShowsEveryPhraseOfLongListsAsTheyChange() throws Exception {
        RecyclerView list = page(startMainScreen(), HomeFragment.class).findViewById(IdRes.recyclerView);
        HomeListAdapter adapter = (HomeListAdapter) list.getAdapter();
        adapter.setPhrases(phrases(30));
        list.scrollToPosition(adapter.getItemCount() - 1);
        idleUntil(() -> shows(list, "phrase29"));
        adapter.setPhrases(phrases(22));
        list.scrollToPosition(adapter.getItemCount() - 1);
        idleUntil(() -> shows(list, "phrase21"));
        assertEquals(texts(22), rowTexts(list));
        adapter.setPhrases(phrases(14));
        assertEquals(texts(14), rowTexts(list));
    }

    @Test
    public void directionToggleBeforeTheFirstListAndTextInAnotherScript() throws Exception {
        Intent mainScreen = mainScreenIntent(startSplash());
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        View home = page(Robolectric.buildActivity(MainActivity.class, mainScreen).setup().get(), HomeFragment.class);
        home.findViewById(IdRes.changeLayout).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        idleUntil(() -> shows(home.findViewById(IdRes.recyclerView), "hello"));

        AppSettings.sharedInstance().languageName = "Greek";
        EditText field = home.findViewById(IdRes.searchEditText);
        field.setText("καλή μέρα");
        assertEquals(SearchMode.MODE_ANOTHER_TO_MAIN, AppSettings.sharedInstance().searchMode);
        assertTrue(shows(home, "Greek To English"));
        field.setText("good day");
        assertTrue(shows(home, "English To Greek"));
    }

    private static ArrayList<Phrase> phrases(int count) {
        ArrayList<Phrase> phrases = new ArrayList<>();
        for (String text : texts(count)) {
            Phrase phrase = new Phrase();
            phrase.phrase = text;
            phrases.add(phrase);
        }
        return phrases;
    }

    private static List<String> texts(int count) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) texts.add("phrase" + i);
        return texts;
    }
}
