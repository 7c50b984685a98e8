/*
 * Shows one word's entry and its actions. The host sets the word, its id and the translate
 * interface before the view is built; onViewCreated fills the view and may speak the word, and
 * updateView runs again when the image picker returns. The entry text comes from the "entry"
 * argument when present, otherwise from a chain of synchronous loaders keyed by the word id.
 * Favorites go through the favorites provider, and the picture URL is read from preferences keyed
 * by the id.
 */
package com.eltefen.codebhak.wordbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.eltefen.codebhak.activities.ImageGridActivity;
import com.eltefen.codebhak.activities.SettingsActivity;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.loaders.MeaningIdLoader;
import com.eltefen.codebhak.data.loaders.MeaningWordLoader;
import com.eltefen.codebhak.data.loaders.TranslationLoader;
import com.eltefen.codebhak.data.state.SearchMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ads.AdFragment;
import app.ads.ArrayIds;
import app.ads.IdRes;
import app.ads.LayoutIds;
import app.ads.StringRes;
import app.ads.config.RequestCodes;
import app.ads.manager.AppSettings;
import app.preferences.SettingKey;

/**
 * A dictionary entry: the word, its translations and meanings, its picture, and the actions to
 * save it as a favorite or translate it.
 */
public class WordBookDetailFragment extends Fragment {

    /**
     * Tags the image picker request so that onActivityResult reacts to it alone.
     */
    private static final int IMAGE_REQUEST_CODE = 1;

    public interface WordBookDetailInterface {
        void startTranslate(String text, boolean global, Boolean isEnglish);
    }

    public static WordBookDetailFragment instance;
    private WordBookDetailInterface wordBookDetailInterface;
    /**
     * Set by the host before the view is built; the listeners and updateView read these values.
     */
    private String aWord;
    private int aWordId;
    /**
     * Created only when auto speak is on, and shut down in onDestroy.
     */
    private TextToSpeech tts;

    public void setWordBookDetailInterface(WordBookDetailInterface wordBookDetailInterface) {
        this.wordBookDetailInterface = wordBookDetailInterface;
    }

    public void setaWord(String aWord) {
        this.aWord = aWord;
    }

    public void setaWordId(int aWordId) {
        this.aWordId = aWordId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_word_detail, container, false);
        // The banner is added only for users who have not purchased and while banners are enabled.
        if (!RequestCodes.isPurchased && RequestCodes.isShowBanners) {
            getChildFragmentManager().beginTransaction().replace(IdRes.admobView, new AdFragment()).commit();
        }
        // Opens the image picker with the word and its id; a RESULT_OK reply makes
        // onActivityResult refresh the picture.
        view.findViewById(IdRes.imageView).setOnClickListener(v -> startActivityForResult(
                new Intent(getActivity(), ImageGridActivity.class).putExtra("word", aWord).putExtra("wordbook_id", aWordId),
                IMAGE_REQUEST_CODE));
        view.findViewById(IdRes.favorite).setOnClickListener(v -> addFavorite());
        // The interface must be set before a tap; isEnglish is true only for MODE_MAIN_TO_ANOTHER,
        // and global is false on this path.
        view.findViewById(IdRes.translate).setOnClickListener(v -> wordBookDetailInterface.startTranslate(aWord, false,
                AppSettings.sharedInstance().searchMode == SearchMode.MODE_MAIN_TO_ANOTHER));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateView();
        // The key comes from SettingKey, and its default applies while the user has never set it.
        if (settings().getBoolean(SettingKey.AUTO_SPEAK.getKey(getContext()), SettingKey.AUTO_SPEAK.isEnabled())) {
            // Speech starts in the init callback, once the engine reports success; QUEUE_FLUSH
            // drops anything queued before.
            tts = new TextToSpeech(getContext(), status -> {
                if (status == TextToSpeech.SUCCESS) tts.speak(aWord, TextToSpeech.QUEUE_FLUSH, null, null);
            });
        }
    }

    @Override
    public void onDestroy() {
        if (tts != null) tts.shutdown();
        super.onDestroy();
    }

    /** Shows the entry in the chosen font size, and the word's picture while image search is on. */
    public void updateView() {
        // requireView throws if this runs before onCreateView or after the view is destroyed.
        View view = requireView();
        ((TextView) view.findViewById(IdRes.title)).setText(aWord);
        TextView details = view.findViewById(IdRes.detailText);
        // requireArguments throws without an arguments bundle; a bundle without "entry" makes the
        // entry load from the database.
        String entry = requireArguments().getString("entry");
        // fromHtml renders the tags; translations arrive escaped, while meanings keep their stored
        // markup.
        details.setText(Html.fromHtml(entry != null ? entry : loadEntry()));
        List<String> sizes = Arrays.asList(getResources().getStringArray(ArrayIds.pref_textSize_entries));
        // The size is found by its position among the entries; the default is the second entry,
        // and an unknown value gives -1.
        int size = sizes.indexOf(PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString(getString(StringRes.pref_textSize_key), sizes.get(1)));
        // Each step adds 4sp to 14sp, e.g. index 2 gives 22sp, and -1 is raised to 0, giving 14sp.
        details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + 4 * Math.max(size, 0));

        ImageView image = view.findViewById(IdRes.imageView);
        // The picture's URL is looked up under the word id as key; an empty string means none was
        // chosen.
        String imageUrl = requireContext().getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE)
                .getString(String.valueOf(aWordId), "");
        // With no URL, or with image search off, the image view keeps what it already shows.
        if (!imageUrl.isEmpty() && settings().getBoolean(SettingKey.IMAGE_SEARCH.getKey(getContext()), SettingKey.IMAGE_SEARCH.isEnabled())) {
            // Glide loads asynchronously and ties the request to this fragment's lifecycle.
            Glide.with(this).load(imageUrl).into(image);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks leave the view as it is.
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) updateView();
    }

    /** The translations, then the meanings, one per line. */
    private String loadEntry() {
        StringBuilder entry = new StringBuilder();
        // The word id serves as the phrase id key for both the translation and the meaning
        // lookups.
        List<String> id = Collections.singletonList(String.valueOf(aWordId));
        TranslationLoader translations = new TranslationLoader(getActivity(), id);
        // Callbacks run inside run(), so the builder fills in order: translations first, then
        // meanings.
        translations.setTranslationCallBack(strings -> {
            // Translations are escaped, so characters such as "<" in them show as text.
            for (String translation : strings) entry.append("<b>").append(Html.escapeHtml(translation)).append("</b><br>");
        });
        translations.run();
        MeaningIdLoader meaningIds = new MeaningIdLoader(getActivity(), id);
        // The meaning ids feed a second loader inside the callback, so the meanings are read
        // before meaningIds.run returns.
        meaningIds.setOnMeaningIdCallBack(ids -> {
            MeaningWordLoader meanings = new MeaningWordLoader(getActivity(), ids);
            meanings.setOnMeaningWordCallBack(strings -> {
                for (String meaning : strings) entry.append(meaning).append("<br>");
            });
            meanings.run();
        });
        // These queries run on the calling thread, the main thread when reached from updateView.
        meaningIds.run();
        // With no rows the result is an empty string and the details stay blank.
        return entry.toString();
    }

    /** Saves the word once among the favorites. */
    private void addFavorite() {
        String[] selectionArgs = {String.valueOf(aWordId)};
        // The delete before the insert is what keeps one row: a repeated tap replaces the earlier
        // row with a new one, which gets a new row id.
        requireContext().getContentResolver().delete(WordbookFavoritesProvider.CONTENT_URI, "wordbookID=?", selectionArgs);
        ContentValues values = new ContentValues();
        values.put("wordbookID", aWordId);
        values.put("word", aWord);
        // Records the search direction's label, e.g. "English" for MODE_MAIN_TO_ANOTHER.
        values.put("wordLanguage", AppSettings.sharedInstance().searchMode.getmName());
        requireContext().getContentResolver().insert(WordbookFavoritesProvider.CONTENT_URI, values);
        Toast.makeText(getContext(), StringRes.added_to_favorites, Toast.LENGTH_SHORT).show();
    }

    private SharedPreferences settings() {
        // Auto speak and image search are read from this named preference file, while the text
        // size comes from the default shared preferences.
        return requireContext().getSharedPreferences(SettingsActivity.PREFERENCES_KEY, Context.MODE_PRIVATE);
    }
}
