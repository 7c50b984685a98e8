/*
 * Each constant carries a title id, an optional subtitle id and a switch default. The declaration
 * order is the on-screen order, so a new row goes where it should appear. Only GOOGLE, WIKIPEDIA
 * and IMAGE_SEARCH default to on.
 */
package app.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

import app.ads.ArrayIds;
import app.ads.StringRes;

/**
 * The rows of the settings screen, in display order. The four switches are stored under getKey
 * in the "PREFERENCES_KEY" preferences.
 */
public enum SettingKey {
    TEXT_SPEECH_SECTION(StringRes.settings_text_speech, 0, false),
    GOOGLE(StringRes.settings_google, 0, true),
    WIKIPEDIA(StringRes.settings_wikipedia, 0, true),
    IMAGE_SEARCH(StringRes.settings_image_search, 0, true),
    AUTO_SPEAK(StringRes.settings_auto_speak, 0, false),
    FONT_SIZE(StringRes.settings_font_size, 0, false),
    CLEAN(StringRes.settings_clean, 0, false),
    CLEAR_HISTORY(StringRes.settings_clear_history, StringRes.settings_clear_history_summary, false),
    CLEAR_FAVORITES(StringRes.settings_clear_favorites, StringRes.settings_clear_favorites_summary, false),
    TELL_A_FRIEND(StringRes.settings_tell_a_friend, 0, false),
    FACEBOOK_SHARE(StringRes.settings_facebook_share, StringRes.settings_facebook_share_summary, false),
    RATE(StringRes.settings_rate, StringRes.settings_rate_summary, false),
    SUPPORT(StringRes.settings_support, StringRes.settings_support_summary, false),
    REMOVE_ADS(StringRes.settings_remove_ads, StringRes.settings_remove_ads_summary, false);

    private final int title;
    private final int subTitle;
    private final boolean enabled;

    SettingKey(int title, int subTitle, boolean enabled) {
        this.title = title;
        this.subTitle = subTitle;
        this.enabled = enabled;
    }

    /**
     * The context is not read. The key is the constant's name, for example "GOOGLE", so renaming a
     * constant loses the value stored under the old name.
     */
    public String getKey(Context context) {
        return name();
    }

    /** The value of a switch until the user changes it. */
    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle(Context context) {
        return context.getString(title);
    }

    /** The font size row shows the stored text size. */
    public String getSubTitle(Context context) {
        if (this == FONT_SIZE) {
            // Reads the default preferences, not PREFERENCES_KEY, under the text of
            // pref_textSize_key. Until a size is stored it shows the second entry of
            // pref_textSize_entries.
            return PreferenceManager.getDefaultSharedPreferences(context).getString(
                    context.getString(StringRes.pref_textSize_key),
                    context.getResources().getStringArray(ArrayIds.pref_textSize_entries)[1]);
        }
        // 0 marks a row with no subtitle and gives an empty string instead of a resource lookup.
        return subTitle == 0 ? "" : context.getString(subTitle);
    }
}
