/*
 * Shows one word's detail screen: it hosts a WordBookDetailFragment built from the launching
 * intent's extras and offers back, settings, Wikipedia and Google actions. The user can open
 * settings, the Wikipedia page found by Translator, or a Google search in BrowserActivity. Results
 * that come back refresh the view, pass a go-home request up to the caller, or hide the fragment's
 * ad view once ads are bought. Leaving goes through ExitPromptDialog when ads are not purchased,
 * and its onAdClose callback finishes the activity. A translate request from the fragment finishes
 * with MainActivity.RESULT_TRANSLATE.
 */
package com.eltefen.codebhak.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.eltefen.codebhak.data.state.SearchMode;
import com.eltefen.codebhak.wordbook.WordBookDetailFragment;

import app.dictionary.core.R;
import app.ads.listeners.ActivityCallbacks;
import app.ads.manager.AppSettings;
import app.ads.manager.ExitPromptDialog;
import app.ads.config.RequestCodes;
import app.preferences.SettingKey;
import app.ads.translation.Translator;
import app.ads2.UiHelper;

public final class WordDetailsActivity extends AppCompatActivity
        implements WordBookDetailFragment.WordBookDetailInterface, ActivityCallbacks {

    private int wordbookId;
    private String word;
    private boolean progressBar;
    /**
     * Only created when ads are not purchased; onBackPressed reads it only in that same case.
     */
    private ExitPromptDialog exitDialog;
    private WordBookDetailFragment wordbookDetailFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(AppSettings.sharedInstance().wordDetailsActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_details);

        if (!RequestCodes.isPurchased){
            exitDialog = new ExitPromptDialog(WordDetailsActivity.this, this);
        }

        ConstraintLayout constraintLayout = findViewById(R.id.root_layout);
        constraintLayout.setBackgroundColor(AppSettings.sharedInstance().mainColor);

        final Intent intent = getIntent();
        // Missing extras fall back to -1 for the id and false for the progress flag.
        this.wordbookId = intent.getIntExtra("wordbook_id", -1);
        this.word = intent.getStringExtra("word");
        this.progressBar = intent.getBooleanExtra("progress_bar", false);
        Bundle arguments = new Bundle();
        arguments.putString("entry", getIntent().getStringExtra("entry"));
        arguments.putBoolean("progressBar", this.progressBar);
        wordbookDetailFragment = new WordBookDetailFragment();
        wordbookDetailFragment.setWordBookDetailInterface(this);
        // The static field and wordbookDetailFragment point to the same fragment object, so later
        // calls through either reach the one that is shown.
        WordBookDetailFragment.instance = wordbookDetailFragment;
        WordBookDetailFragment.instance.setaWord(word);
        WordBookDetailFragment.instance.setaWordId(wordbookId);
        WordBookDetailFragment.instance.setArguments(arguments);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.item_detail_container, WordBookDetailFragment.instance);
        // Unlike commit(), commitAllowingStateLoss does not throw if the activity's state was
        // already saved.
        fragmentTransaction.commitAllowingStateLoss();

        // Hides the Google and Wikipedia buttons according to the saved settings before the user
        // can tap them.
        updateServiceVisibility();

        TextView details = findViewById(R.id.details);
        details.setOnClickListener(v -> onBackPressed());

        ImageView settings = findViewById(R.id.settings);
        settings.setOnClickListener(v -> {
            final Intent settingsIntent = new Intent(WordDetailsActivity.this, SettingsActivity.class);
            settingsIntent.putExtra("switchToHomeKey", "FromDetailsActivity");
            startActivityForResult(settingsIntent, RequestCodes.SETTINGS_REQUEST_CODE);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        TextView wikipedia = findViewById(R.id.wikipedia);
        wikipedia.setOnClickListener(v -> {
            final Dialog dialog = new Dialog(WordDetailsActivity.this);
            // The loading dialog stays up until one of the two callbacks dismisses it.
            UiHelper.Companion.showLoadingDialog(dialog, WordDetailsActivity.this);
            Translator.sharedInstance().translateText(word, new Translator.TranslateListener() {
                @Override
                public void onFinish(final String translate) {
                    // runOnUiThread keeps the dialog and activity work on the main thread,
                    // whichever thread the translator calls back on.
                    runOnUiThread(() -> {
                        Intent browserIntent = new Intent(WordDetailsActivity.this, BrowserActivity.class);
                        // The string returned by the translator is passed on as the page address.
                        browserIntent.putExtra("url", translate);
                        browserIntent.putExtra("title", getString(R.string.wikipedia));
                        dialog.dismiss();
                        startActivityForResult(browserIntent, RequestCodes.REQUEST_HOME_CODE);
                    });
                }

                @Override
                public void onError() {
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        Toast.makeText(WordDetailsActivity.this, getString(R.string.no_page_wikipedia), Toast.LENGTH_SHORT).show();
                    });
                }
            });
        });

        TextView google = findViewById(R.id.google);
        google.setOnClickListener(v -> {
            // Replaces this activity's own intent, so from here on getIntent() returns the browser
            // intent and no longer the one that launched this screen.
            setIntent(new Intent(WordDetailsActivity.this, BrowserActivity.class));
            getIntent().putExtra("url", "https://www.google.com/search?q=" + word);
            getIntent().putExtra("title", getString(R.string.google));
            startActivityForResult(getIntent(), RequestCodes.REQUEST_HOME_CODE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Settings may have switched a service on or off, so button visibility and the fragment
        // view are refreshed.
        if (requestCode == RequestCodes.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            updateServiceVisibility();
            wordbookDetailFragment.updateView();
        }
        if (requestCode == RequestCodes.REQUEST_HOME_CODE && resultCode == 222) {
            // 222 asks to go back to the home screen
            setResult(222);
            finish();
        }

        // Runs for any request code that returns RESULT_OK once ads are purchased, and hides the
        // fragment's admobView.
        if (resultCode == Activity.RESULT_OK && RequestCodes.isPurchased){
            View bannerLayout = wordbookDetailFragment.getView();
            assert bannerLayout != null;
            View frameLayout = bannerLayout.findViewById(R.id.admobView);
            frameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void startTranslate(String text, boolean global, Boolean isEnglish) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(MainActivity.EXTRA_WORD, text);
        resultIntent.putExtra(MainActivity.EXTRA_SEARCH_MODE, SearchMode.MODE_ANOTHER_TO_MAIN.getmName());
        // The extra named isEnglish carries the global argument and translateFromEnglish carries
        // the isEnglish argument; the receiver reads them under these keys.
        resultIntent.putExtra("isEnglish", global);
        resultIntent.putExtra("translateFromEnglish", isEnglish);
        setResult(MainActivity.RESULT_TRANSLATE, resultIntent);
        finish();
    }

    private void updateServiceVisibility() {
        final SharedPreferences preferences = getSharedPreferences(SettingsActivity.PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Each flag is read from the settings file; if no value was saved, the SettingKey's own
        // default is used.
        final boolean enableWikipedia = preferences.getBoolean(SettingKey.WIKIPEDIA.getKey(this),
                SettingKey.WIKIPEDIA.isEnabled());
        final boolean enableGoogle = preferences.getBoolean(SettingKey.GOOGLE.getKey(this),
                SettingKey.GOOGLE.isEnabled());

        findViewById(R.id.google).setVisibility(enableGoogle? View.VISIBLE : View.GONE);
        findViewById(R.id.wikipedia).setVisibility(enableWikipedia? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The result is set first so that whichever way the activity finishes, the caller gets
        // RESULT_OK.
        setResult(RESULT_OK);
        if (!RequestCodes.isPurchased) {
            exitDialog.show();
        } else {
            finish();
        }
        // Disables the details button so it cannot be tapped again while the exit prompt is open;
        // onAdClose enables it again.
        findViewById(R.id.details).setEnabled(false);
    }

    @Override
    public void onAdClose() {
        findViewById(R.id.details).setEnabled(true);
        finish();
    }
}
