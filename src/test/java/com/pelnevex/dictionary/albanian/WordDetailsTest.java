/*
 * Checks the word details screen and what it writes. Opening a word adds one history row, the
 * favorite button stores the word once, and the Google button opens a browser screen on a search
 * URL. The browser's title and home buttons close screens back toward the main one. History rules
 * are driven directly through MainActivity.addHistory and counted through the history content
 * provider with SQL selections.
 */
package com.pelnevex.dictionary.albanian;

import static com.pelnevex.dictionary.albanian.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.eltefen.codebhak.activities.BrowserActivity;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.WordDetailsActivity;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.data.state.SearchMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ads.IdRes;

@RunWith(RobolectricTestRunner.class)
public class WordDetailsTest {

    /**
     * Shorthands for the history table's URI and the default search mode.
     */
    private static final Uri HISTORY = WordbookHistoryProvider.CONTENT_URI;
    private static final SearchMode EN = SearchMode.MODE_MAIN_TO_ANOTHER;

    @Test
    public void tappedRowIsRecordedAndOpensEntryFavoriteOnceGoogleOpensBrowser() throws Exception {
        MainActivity main = startMainScreen();
        WordDetailsActivity details = openDetails(main);
        // The first Home row is word id 1, hello, so opening it records exactly one history row.
        assertEquals(1, count(main, HISTORY, "wordbookID=1 AND word='hello'"));
        assertTrue(shows(details.findViewById(IdRes.title), "hello"));
        assertTrue(((TextView) details.findViewById(IdRes.detailText)).getText().toString().contains("përshëndetje, tungjatjeta"));

        details.findViewById(IdRes.favorite).performClick();
        // After two taps the latest toast still says added and one row exists, so a second tap
        // neither removes nor duplicates the favorite.
        details.findViewById(IdRes.favorite).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(main, WordbookFavoritesProvider.CONTENT_URI, "wordbookID=1 AND word='hello'"));

        details.findViewById(R.id.google).performClick();
        BrowserActivity browser = startNext(details, BrowserActivity.class);
        assertTrue(shows(browser.findViewById(IdRes.titleTextView), "Google"));
        // The query URL is built from the word, and the shadow WebView records the last URL it was
        // asked to load.
        assertEquals("https://www.google.com/search?q=hello", shadowOf((WebView) browser.findViewById(IdRes.webView)).getLastLoadedUrl());
    }

    @Test
    public void historyKeepsOneRowPerWordAtMost300AndNoOddWords() throws Exception {
        MainActivity main = startMainScreen();
        // A repeated word keeps one row, and a word with markup or one of 101 characters is
        // refused, so one row remains. A word of 100 characters is accepted, making two.
        main.addHistory(1, "hello", EN);
        main.addHistory(1, "hello", EN);
        main.addHistory(2, "<b>hi</b>", EN);
        main.addHistory(3, "a".repeat(101), EN);
        assertEquals(1, count(main, HISTORY, null));
        main.addHistory(3, "a".repeat(100), EN);
        // Ids 1000 to 1297 add 298 words, bringing the table to exactly 300.
        for (int id = 1000; id < 1298; id++) main.addHistory(id, "w" + id, EN);
        assertEquals(300, count(main, HISTORY, null));

        main.addHistory(9, "bread", EN);
        assertEquals(300, count(main, HISTORY, null));
        assertEquals("the oldest row made room", 0, count(main, HISTORY, "wordbookID=1"));
        assertEquals(1, count(main, HISTORY, "wordbookID=9"));
    }

    @Test
    public void browserTitleClosesThroughExitPromptHomeBringsBackHome() throws Exception {
        MainActivity main = startMainScreen();
        WordDetailsActivity details = openDetails(main);
        Intent fromMain = details.getIntent(); // the Google button replaces the screen's intent
        details.findViewById(R.id.google).performClick();
        BrowserActivity browser = startNext(details, BrowserActivity.class);
        // Tapping the browser title first shows a prompt, and the screen finishes only after its
        // positive button.
        browser.findViewById(IdRes.titleTextView).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing() && !browser.isFinishing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(browser::isFinishing);

        ViewPager pager = main.findViewById(IdRes.viewPager);
        // Page 3 is selected so that the later check can see home move the pager back to 0.
        pager.setCurrentItem(3);
        details.findViewById(R.id.google).performClick();
        browser = startNext(details, BrowserActivity.class);
        browser.findViewById(IdRes.home).performClick();
        // Home finishes the browser, and its result makes details finish too. That result is then
        // given to the main screen with the intent that first opened details.
        returnResult(details, browser);
        assertTrue(details.isFinishing());
        shadowOf(main).receiveResult(fromMain, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(0, pager.getCurrentItem());
    }

    private static int count(MainActivity main, Uri uri, String selection) {
        // The cursor is closed by try-with-resources, and a null selection counts every row.
        try (Cursor rows = main.getContentResolver().query(uri, null, selection, null, null)) {
            return rows.getCount();
        }
    }
}
