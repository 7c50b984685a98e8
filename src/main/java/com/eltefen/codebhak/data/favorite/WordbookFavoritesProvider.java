/*
 * Reuses the history provider's table routing under its own authority; the last segment of the
 * URI, "favorites", selects the favorites table.
 */
package com.eltefen.codebhak.data.favorite;

import android.net.Uri;

import com.eltefen.codebhak.data.history.WordbookHistoryProvider;

/**
 * The saved words, served from the dictionary database like the history.
 */
public class WordbookFavoritesProvider extends WordbookHistoryProvider {

    /**
     * This hides the parent's CONTENT_URI, so callers must name this class to reach favorites.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pelnevex.dictionary.albanian.favorites/favorites");
}
