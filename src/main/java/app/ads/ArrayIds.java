package app.ads;

import com.pelnevex.dictionary.albanian.R;

/**
 * The app's array resource ids under the names the code uses.
 */
public final class ArrayIds {

    public static final int countries_in_latin = R.array.countries_in_latin;
    public static final int pref_textSize_entries = R.array.pref_textSize_entries;
}
