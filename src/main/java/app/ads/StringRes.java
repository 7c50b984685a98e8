/*
 * Re-exposes generated string resource ids under their R names. Each constant is an id, not text,
 * so it must pass through getString or a call that takes a resource id, such as Toast.makeText or
 * AlertDialog.Builder.setPositiveButton.
 */
package app.ads;

import com.pelnevex.dictionary.albanian.R;

/**
 * The app's string resource ids under the names the code uses.
 */
public final class StringRes {

    public static final int cancel = R.string.cancel;
    public static final int clear_wordbook_favorites_dialog_message = R.string.clear_wordbook_favorites_dialog_message;
    public static final int copied = R.string.copied;
    public static final int message_help = R.string.message_help;
    /**
     * ImageGridActivity shows this for any failed image lookup, including a non-200 status or an
     * empty answer from the server, not only for a lost connection.
     */
    public static final int no_internet_connection = R.string.no_internet_connection;
    public static final int notCopied = R.string.notCopied;
    /**
     * ExitPromptDialog uses this as the label of its only button.
     */
    public static final int ok = R.string.ok;
    public static final int permision_available_camera = R.string.permision_available_camera;
    public static final int permissions_not_granted = R.string.permissions_not_granted;
    /**
     * The resolved text of this string, not the id, is the preference key that
     * SettingKey.FONT_SIZE reads the text size under.
     */
    public static final int pref_textSize_key = R.string.pref_textSize_key;
    public static final int radio_button_Key = R.string.radio_button_Key;
    public static final int title_help = R.string.title_help;
    public static final int toast_clear_history = R.string.toast_clear_history;
    public static final int toast_clear_wordbook_favorites = R.string.toast_clear_wordbook_favorites;
    /**
     * The settings_* titles and summaries are the labels SettingKey attaches to its rows; a row
     * without a summary stores 0 instead of one of these ids.
     */
    public static final int settings_google = R.string.settings_google;
    public static final int settings_auto_speak = R.string.settings_auto_speak;
    public static final int settings_image_search = R.string.settings_image_search;
    public static final int settings_wikipedia = R.string.settings_wikipedia;
    public static final int settings_tell_a_friend = R.string.settings_tell_a_friend;
    public static final int settings_clean = R.string.settings_clean;
    public static final int settings_text_speech = R.string.settings_text_speech;
    public static final int settings_support = R.string.settings_support;
    public static final int settings_support_summary = R.string.settings_support_summary;
    public static final int settings_facebook_share = R.string.settings_facebook_share;
    public static final int settings_facebook_share_summary = R.string.settings_facebook_share_summary;
    public static final int settings_rate = R.string.settings_rate;
    public static final int settings_rate_summary = R.string.settings_rate_summary;
    public static final int settings_font_size = R.string.settings_font_size;
    public static final int settings_clear_history = R.string.settings_clear_history;
    public static final int settings_clear_history_summary = R.string.settings_clear_history_summary;
    public static final int settings_clear_favorites = R.string.settings_clear_favorites;
    public static final int settings_clear_favorites_summary = R.string.settings_clear_favorites_summary;
    public static final int settings_remove_ads = R.string.settings_remove_ads;
    public static final int settings_remove_ads_summary = R.string.settings_remove_ads_summary;
    public static final int navigation_drawer_open = R.string.navigation_drawer_open;
    public static final int navigation_drawer_close = R.string.navigation_drawer_close;
    /**
     * The four tab titles, in this order, match the page order MainActivity gives its pager.
     */
    public static final int tab_home = R.string.tab_home;
    public static final int tab_translate = R.string.tab_translate;
    public static final int tab_favorites = R.string.tab_favorites;
    public static final int tab_history = R.string.tab_history;
    public static final int added_to_favorites = R.string.added_to_favorites;
}
