/*
 * Builds four pages once, as fields, and wires each of them back to this activity through
 * FragmentsCommunicationListener. The pages can then ask for the drawer, the camera or a refresh
 * without knowing each other. A selected word is written to history and opened in
 * WordDetailsActivity. That screen's result goes to the Favorites and History pages and may move
 * the pager to Translate or Home. Billing callbacks set the shared purchase flag and refresh the
 * pages.
 */
package com.eltefen.codebhak.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.eltefen.codebhak.billing.BillingClientLifecycle;
import com.eltefen.codebhak.data.state.SearchMode;
import com.eltefen.codebhak.navigationdrawer.NavigationDrawerFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import app.adapter.FragmentAdapter;
import app.ads.IdRes;
import app.ads.LayoutIds;
import app.ads.StringRes;
import app.ads.config.RequestCodes;
import app.ads.manager.AppSettings;
import app.ads2.UiHelper;
import app.favorites.FavoritesFragment;
import app.favorites.HistoryFragment;
import app.favorites.HomeFragment;
import app.favorites.TranslateFragment;
import app.listeners.FragmentsCommunicationListener;
import app.listeners.ItemSelectionListener;

/**
 * The main screen: the Home, Translate, Favorites and History pages and the navigation drawer.
 * It opens the words selected in the pages and hands their results back.
 */
public class MainActivity extends BaseActionBarActivity implements ItemSelectionListener,
        FragmentsCommunicationListener, NavigationDrawerFragment.NavigationDrawerCallbacks,
        BillingClientLifecycle.PurchaseListener {

    /** Extras of the details screen's translate result; EXTRA_WORD is what the Translate page reads. */
    public static final String EXTRA_WORD = "result";
    public static final String EXTRA_SEARCH_MODE = "search_mode";
    /**
     * Result code with which the details screen asks for a translation; the code 222 sends the
     * user to Home instead.
     */
    public static final int RESULT_TRANSLATE = 2;
    /** Request code of the details screen. */
    public static final int REQUEST_CODE_ADD_ACTION = 1;

    /**
     * Created with the activity object, before onCreate, so every listener call below reaches the
     * same four instances.
     */
    private final HomeFragment homeFragment = HomeFragment.newInstance();
    private final TranslateFragment translateFragment = TranslateFragment.newInstance(null, null);
    private final FavoritesFragment favoritesFragment = FavoritesFragment.newInstance();
    private final HistoryFragment historyFragment = HistoryFragment.newInstance();
    private NavigationDrawerFragment navigationDrawer;
    private DrawerLayout drawerLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built anew on every start, so old pages are not restored.
        super.onCreate(null);
        setContentView(LayoutIds.activity_main);
        // Read before the pages are attached, so ad rows built afterwards follow the stored
        // purchase state.
        RequestCodes.isPurchased = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isAdsRemoved", false);

        homeFragment.setFragmentsCommunicationListener(this);
        translateFragment.setFragmentsCommunicationListener(this);
        favoritesFragment.setFragmentsCommunicationListener(this);
        historyFragment.setFragmentsCommunicationListener(this);
        SettingsActivity.Companion.setFragmentsCommunicationListener(this);

        // The order of insertion fixes the page indices: 0 Home, 1 Translate, 2 Favorites, 3
        // History. setCurrentItem and the tab titles below rely on it.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(homeFragment);
        adapter.addFragment(translateFragment);
        adapter.addFragment(favoritesFragment);
        adapter.addFragment(historyFragment);
        viewPager = findViewById(IdRes.viewPager);
        // With four pages, a limit of 3 keeps every page alive once it is created, so refreshes
        // and translateText can reach a page that is off screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        setPermissionsView(viewPager);

        TabLayout tabs = findViewById(IdRes.tabLayout);
        tabs.setupWithViewPager(viewPager);
        tabs.setBackground(AppSettings.sharedInstance().tabLayoutBackground);
        int[] titles = {StringRes.tab_home, StringRes.tab_translate, StringRes.tab_favorites, StringRes.tab_history};
        // setupWithViewPager creates one tab per page, so this must come after it, and titles
        // needs one entry for each page.
        for (int i = 0; i < titles.length; i++) tabs.getTabAt(i).setText(titles[i]);

        drawerLayout = findViewById(IdRes.drawer_layout);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(IdRes.navigation_drawer);
        navigationDrawer.setUpDrawerToggle(IdRes.navigation_drawer, drawerLayout, (Toolbar) findViewById(IdRes.actionBar));
        BillingClientLifecycle.getInstance(getApplication()).setBillingInterface(this);
    }

    @Override
    public void onItemSelected(String source, int wordbookId, String word, String language) {
        // Starts from the current mode. A language equal to a mode's name replaces it, while null
        // or an unknown name keeps it, which onPhraseQueryFinished relies on.
        SearchMode mode = AppSettings.sharedInstance().searchMode;
        for (SearchMode each : SearchMode.values()) {
            if (each.getmName().equals(language)) mode = each;
        }
        // History is written before the details screen opens, whatever that screen later returns.
        addHistory(wordbookId, word, mode);
        Intent intent = new Intent(this, WordDetailsActivity.class);
        intent.putExtra("wordbook_id", wordbookId);
        intent.putExtra("word", word);
        startActivityForResult(intent, REQUEST_CODE_ADD_ACTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_ADD_ACTION) return;
        // Both lists receive every details result first, whatever the result code.
        favoritesFragment.onActivityResult(requestCode, resultCode, data);
        historyFragment.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_TRANSLATE) {
            viewPager.setCurrentItem(1);
            // A missing translateFromEnglish extra counts as true and gives MODE_MAIN_TO_ANOTHER;
            // false gives MODE_ANOTHER_TO_MAIN.
            data.putExtra("language", data.getBooleanExtra("translateFromEnglish", true)
                    ? SearchMode.MODE_MAIN_TO_ANOTHER : SearchMode.MODE_ANOTHER_TO_MAIN);
            translateFragment.translateText(data);
        } else if (resultCode == 222) {
            switchToHomeFragment();
        }
    }

    /** Opens the entry of a word looked up with loadWord. */
    @Override
    public void onPhraseQueryFinished(String word, List<String> results) {
        // The first returned column of the first row must be the wordbook id; an empty result
        // opens nothing.
        if (!results.isEmpty()) onItemSelected("wordbook_home", Integer.parseInt(results.get(0)), word, null);
    }

    /** Asks for the camera first (request code 1). */
    @Override
    public void startImageDetection() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            onStartCameraActivity();
        } else {
            // This code 1 belongs to a permission request, answered through
            // onRequestPermissionsResult. It does not clash with REQUEST_CODE_ADD_ACTION, which
            // arrives in onActivityResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onStartCameraActivity() {
        // Started without asking for a result, so no photo comes back to this activity.
        startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    @Override
    public void lockOrUnLockDrawer(boolean lock) {
        if (lock) navigationDrawer.lockNavigationDrawer();
        else navigationDrawer.unLockNavigationDrawer();
    }

    @Override
    public void onFragmentsCommunication() {
        // The Translate page is not refreshed here.
        homeFragment.notifyDataChanged();
        favoritesFragment.updateFavoritesList();
        historyFragment.updateHistoryList();
    }

    @Override
    public void openNavigationDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void switchToHomeFragment() {
        viewPager.setCurrentItem(0);
    }

    @Override
    public void updateFragmentsListener() {
        onFragmentsCommunication();
    }

    @Override
    public void onPurchased() {
        // The AdsManager timer reads this flag on each tick, so timed interstitials stop even
        // though the timer is not cancelled.
        RequestCodes.isPurchased = true;
        updateFragmentsListener();
    }

    @Override
    public void alreadyOwned() {
        RequestCodes.isPurchased = true;
        // Does the same as onPurchased, and also shows the alert from UiHelper.
        UiHelper.Companion.showPurchasedAlert(getLayoutInflater(), this);
        updateFragmentsListener();
    }
}
