/*
 * Points at the phrases table through the history provider's authority, whose last path segment
 * picks the table.
 */
package com.eltefen.codebhak.data.phrase;

import android.net.Uri;

/**
 * The dictionary's phrases (columns id and phrase), served by the history provider.
 */
public final class PhraseContract {

    public static final Uri CONTENT_URI = Uri.parse("content://com.pelnevex.dictionary.albanian.history/phrases");
}
