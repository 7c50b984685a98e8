/*
 * Builds a prefix search over the phrase provider. The id column is renamed _id because
 * CursorAdapter needs a column with that name.
 */
package app.database;

import android.app.Activity;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.eltefen.codebhak.data.phrase.PhraseContract;

/**
 * Queries of the dictionary's phrases.
 */
public final class CursorHelper {

    /** The phrases starting with the query, in alphabetical order (columns _id and phrase). */
    public static Cursor getCursorFromQuery(Activity activity, String query) {
        return activity.getContentResolver().query(PhraseContract.CONTENT_URI,
                new String[]{"id AS " + BaseColumns._ID, "phrase"}, "phrase LIKE ?",
                new String[]{query + "%"}, "phrase COLLATE NOCASE");
    }
}
