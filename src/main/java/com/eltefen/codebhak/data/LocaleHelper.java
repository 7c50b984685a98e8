/*
 * Switches one language for the whole process and for the given context's resources, so that later
 * string and resource lookups through that context use it.
 */
package com.eltefen.codebhak.data;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Switches the app's resources to another language.
 */
public final class LocaleHelper {

    public static void setLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        // The JVM default is set as well, so Locale-dependent formatting anywhere in the process
        // follows the same language.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
