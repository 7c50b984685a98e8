package app.ads;

import com.pelnevex.dictionary.albanian.R;

/**
 * The app's drawable resource ids under the names the code uses.
 */
public final class DrawableRes {

    public static final int background_image_grid = R.drawable.background_image_grid;
    public static final int forward_grey_1x = R.drawable.forward_grey_1x;
    public static final int voice_grey_3x = R.drawable.voice_grey_3x;
    public static final int voice_yellow_3x = R.drawable.voice_yellow_3x;
}
