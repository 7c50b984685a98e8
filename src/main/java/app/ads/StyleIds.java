/*
 * Exposes the DialogAnimation style id from R under the same name.
 */
package app.ads;

import com.pelnevex.dictionary.albanian.R;

/**
 * The app's style resource ids under the names the code uses.
 */
public final class StyleIds {

    public static final int DialogAnimation = R.style.DialogAnimation;
}
