package com.pelnevex.dictionary.albanian;

import static com.pelnevex.dictionary.albanian.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.data.state.SearchMode;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.adapter.FragmentAdapter;
import app.ads.IdRes;
import app.favorites.HistoryFragment;
import app.favorites.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void fourPagesDrawerFromMoreLockedWhileSearching() throws Exception {
        MainActivity main = startMainScreen();
        TabLayout tabs = main.findViewById(IdRes.tabLayout);
        FragmentAdapter pages = (FragmentAdapter) ((ViewPager) main.findViewById(IdRes.viewPager)).getAdapter();
        String[] shown = {"Home HomeFragment", "Translate TranslateFragment", "Favorites FavoritesFragment", "History HistoryFragment"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(shown[i], tabs.getTabAt(i).getText() + " " + pages.getItem(i).getClass().getSimpleName());
        }
        View home = page(main, HomeFragment.class);
        DrawerLayout drawer = main.findViewById(IdRes.drawer_layout);
        home.findViewById(IdRes.more).performClick();
        playUntil(main, () -> drawer.isDrawerOpen(GravityCompat.START));

        home.findViewById(IdRes.searchLayout).performClick();
        playUntil(main, () -> home.findViewById(IdRes.searchEditText).hasFocus());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void settingsResultReloadsPages() throws Exception {
        MainActivity main = startMainScreen();
        main.addHistory(7, "home", SearchMode.MODE_MAIN_TO_ANOTHER);
        View history = page(main, HistoryFragment.class);
        Activity settings = openSettings(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(history, "home"));

        leave(settings, main);
        idleUntil(() -> shows(history, "home"));
    }

    @Test
    public void prefixListsPhrasesUnknownWordShowsEmptyViewCloseAndBackClear() throws Exception {
        MainActivity main = startMainScreen();
        View home = page(main, HomeFragment.class);
        EditText field = home.findViewById(IdRes.searchEditText);
        home.findViewById(IdRes.searchLayout).performClick();
        playUntil(main, field::hasFocus);

        field.setText("hi");
        ViewGroup list = home.findViewById(IdRes.recyclerView);
        idleUntil(() -> shows(list, "hill"));
        assertTrue(shows(list, "high"));
        assertFalse(shows(list, "hello"));
        int rowsHi = 0; // the English and the Albanian "hi" make one row
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), "hi")) rowsHi++;
        assertEquals(1, rowsHi);

        field.setText("qwerty");
        idleUntil(() -> home.findViewById(IdRes.emptyView).isShown());
        home.findViewById(IdRes.closeImage).performClick();
        assertEquals("", field.getText().toString());
        assertTrue(field.isShown());

        field.setText("ho");
        home.findViewById(IdRes.backImageSearch).performClick();
        playUntil(main, () -> !field.isShown());
        assertEquals("", field.getText().toString());
        DrawerLayout drawer = main.findViewById(IdRes.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }
}
