/*
 * Plain static fields, so the values last as long as the process and every writer overwrites the
 * last one; nothing in this class resets them.
 */
package com.eltefen.codebhak.data.state;

/**
 * Names the splash gets from its native library, and the list the last word was opened from.
 */
public final class ImageNames {

    public static String imageOne;
    public static String imageTwo;
    public static NavigationSource navigationSource;

    /** A name without its surrounding white space; null stays null. */
    public static String setCorrentImageName(String name) {
        return name == null ? null : name.trim();
    }
}
