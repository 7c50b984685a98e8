package app.ads;

import com.pelnevex.dictionary.albanian.R;

/**
 * The app's anim resource ids under the names the code uses.
 */
public final class AnimRes {

    public static final int enter = R.anim.enter;
    public static final int exit = R.anim.exit;
    public static final int left_to_right = R.anim.left_to_right;
    public static final int right_to_left = R.anim.right_to_left;
}
