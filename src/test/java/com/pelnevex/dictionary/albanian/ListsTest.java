package com.pelnevex.dictionary.albanian;

import static com.pelnevex.dictionary.albanian.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.WordDetailsActivity;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.IdRes;
import app.favorites.FavoritesFragment;
import app.favorites.HistoryFragment;
import app.favorites.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void favoritesHaveHeadersFilterOpenAndDelete() throws Exception {
        MainActivity main = startMainScreen();
        View page = page(main, FavoritesFragment.class);
        RecyclerView list = page.findViewById(IdRes.recyclerView);
        for (String word : new String[]{"hello", "bread"}) {
            WordDetailsActivity details = open(main, word);
            details.findViewById(IdRes.favorite).performClick();
            leave(details, main);
        }
        idleUntil(() -> shows(list, "bread") && shows(list, "hello"));
        assertEquals(Arrays.asList(1, 2, 3, 4), positions(list, "B", "bread", "H", "hello"));

        search(page, "HEL");
        idleUntil(() -> !shows(list, "bread") && shows(list, "hello"));
        search(page, "xyz");
        assertTrue(page.findViewById(IdRes.emptyView).isShown());
        search(page, "");
        idleUntil(() -> shows(list, "bread"));
        row(list, "hello").performClick();
        assertTrue(shows(startNext(main, WordDetailsActivity.class).getWindow().getDecorView(), "hello"));

        for (String word : new String[]{"hello", "bread"}) {
            row(list, word).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(IdRes.ok).performClick();
            idleUntil(() -> !shows(list, word));
        }
        assertTrue(page.findViewById(IdRes.emptyView).isShown());
    }

    @Test
    public void historyIsNewestFirstOncePerWordAndFiltersOpensDeletes() throws Exception {
        MainActivity main = startMainScreen();
        leave(open(main, "hello"), main);
        leave(open(main, "hi"), main);
        View page = page(main, HistoryFragment.class);
        RecyclerView list = page.findViewById(IdRes.recyclerView);
        idleUntil(() -> shows(list, "hi") && shows(list, "hello"));
        assertEquals(Arrays.asList(1, 2), positions(list, "hi", "hello"));

        search(page, "hel");
        idleUntil(() -> !shows(list, "hi"));
        row(list, "hello").performClick();
        leave(startNext(main, WordDetailsActivity.class), main);
        idleUntil(() -> shows(list, "hi"));
        assertEquals(Arrays.asList(1, 2), positions(list, "hello", "hi"));
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, "hello").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.ok).performClick();
        idleUntil(() -> shows(list, "hi") && !shows(list, "hello"));
    }

    @Test
    public void listsShowEveryEntryAroundTheirAdRowsAndCapitalsUnderTheirLetter() throws Exception {
        Activity splash = startSplash();
        ContentResolver resolver = splash.getContentResolver();
        String[] favorites = {"cup", "bread", "apple", "cow", "Berlin", "cat", "corn", "cake"};
        for (int i = 0; i < favorites.length; i++) resolver.insert(WordbookFavoritesProvider.CONTENT_URI, entry(i + 1, favorites[i]));
        List<String> history = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            resolver.insert(WordbookHistoryProvider.CONTENT_URI, entry(20 + i, "word" + i));
            history.add(0, "word" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainScreenIntent(splash)).setup().get();
        assertEquals(Arrays.asList("A", "apple", "B", "Berlin", "bread", "C", "cake", "cat", "corn", "cow", "cup"),
                rowTexts(page(main, FavoritesFragment.class).findViewById(IdRes.recyclerView)));
        assertEquals(history, rowTexts(page(main, HistoryFragment.class).findViewById(IdRes.recyclerView)));
    }

    private static ContentValues entry(int wordbookId, String word) {
        ContentValues values = new ContentValues();
        values.put("wordbookID", wordbookId);
        values.put("word", word);
        values.put("wordLanguage", "English");
        return values;
    }

    @Test
    public void cameraButtonsAskPermissionThenOpenCamera() throws Exception {
        MainActivity main = startMainScreen();
        View decor = main.getWindow().getDecorView();
        page(main, HomeFragment.class).findViewById(IdRes.camera).performClick();
        answerCamera(main, PackageManager.PERMISSION_DENIED);
        idleUntil(() -> shows(decor, "Camera permission was not granted"));
        assertNull(shadowOf(main).getNextStartedActivity());

        page(main, FavoritesFragment.class).findViewById(IdRes.camera).performClick();
        answerCamera(main, PackageManager.PERMISSION_GRANTED);
        idleUntil(() -> shows(decor, "Camera permission granted"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page(main, HistoryFragment.class).findViewById(IdRes.camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** The user's answer to the camera request (code 1), handed back as the permission screen does. */
    private static void answerCamera(MainActivity main, int answer) {
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main).receiveResult(request, -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
    }

    private static void search(View page, String text) {
        ((TextView) page.findViewById(IdRes.searchEditText)).setText(text);
    }

    private static List<Integer> positions(RecyclerView list, String... texts) {
        Integer[] found = new Integer[texts.length];
        for (int i = 0; i < texts.length; i++) found[i] = list.getChildAdapterPosition(row(list, texts[i]));
        return Arrays.asList(found);
    }

    /** Types the word on Home, taps its row and opens the details screen it asks for. */
    private static WordDetailsActivity open(MainActivity main, String word) throws Exception {
        View home = page(main, HomeFragment.class);
        search(home, word);
        RecyclerView list = home.findViewById(IdRes.recyclerView);
        idleUntil(() -> shows(list, word));
        row(list, word).performClick();
        return startNext(main, WordDetailsActivity.class);
    }
}
