package app.ads;

import com.pelnevex.dictionary.albanian.R;

/**
 * The app's color resource ids under the names the code uses.
 */
public final class ColorRes {

    public static final int green_accent_dark = R.color.green_accent_dark;
}
