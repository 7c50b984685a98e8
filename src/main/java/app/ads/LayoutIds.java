/*
 * Re-exposes each generated layout id as a constant with the same name, so code outside the
 * resource package writes LayoutIds.x instead of R.layout.x. The values are the R ids themselves,
 * not the layouts. They can go wherever a layout id is taken, such as setContentView or
 * LayoutInflater.inflate.
 */
package app.ads;

import com.pelnevex.dictionary.albanian.R;

/**
 * The app's layout resource ids under the names the code uses.
 */
public final class LayoutIds {

    public static final int activity_browser = R.layout.activity_browser;
    public static final int activity_item_detail = R.layout.activity_item_detail;
    public static final int activity_settings = R.layout.activity_settings;
    public static final int alert_already_removed = R.layout.alert_already_removed;
    public static final int alert_clear_favorites = R.layout.alert_clear_favorites;
    public static final int alert_clear_history = R.layout.alert_clear_history;
    public static final int alert_delete_entry = R.layout.alert_delete_entry;
    public static final int alert_loading = R.layout.alert_loading;
    public static final int alert_text_size = R.layout.alert_text_size;
    public static final int fragment_ad = R.layout.fragment_ad;
    public static final int fragment_favorites = R.layout.fragment_favorites;
    public static final int fragment_history = R.layout.fragment_history;
    public static final int fragment_home = R.layout.fragment_home;
    public static final int fragment_settings_drawer = R.layout.fragment_settings_drawer;
    public static final int fragment_translate = R.layout.fragment_translate;
    public static final int image_grid_item = R.layout.image_grid_item;
    public static final int item_native_ad = R.layout.item_native_ad;
    public static final int main_list_item = R.layout.main_list_item;
    public static final int settings_row = R.layout.settings_row;
    public static final int settings_switch_row = R.layout.settings_switch_row;
    public static final int settings_title_row = R.layout.settings_title_row;
    public static final int word_item = R.layout.word_item;
    public static final int word_items_index = R.layout.word_items_index;
    /**
     * MainActivity passes this to setContentView, so the layout must hold every view it looks up
     * by id: viewPager, tabLayout, drawer_layout, actionBar and the navigation_drawer fragment.
     */
    public static final int activity_main = R.layout.activity_main;
    public static final int fragment_word_detail = R.layout.fragment_word_detail;
}
