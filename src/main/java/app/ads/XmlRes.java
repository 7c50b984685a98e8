/*
 * Exposes the generated id of the preferences xml resource under the same name.
 */
package app.ads;

import com.pelnevex.dictionary.albanian.R;

/**
 * The app's xml resource ids under the names the code uses.
 */
public final class XmlRes {

    public static final int preferences = R.xml.preferences;
}
