/*
 * Runs a content-resolver query on the AsyncTask worker thread and flattens the wanted columns of
 * every row into one list. onPostExecute hands that list and the word back to the activity on the
 * main thread, so the activity can tell which lookup answered.
 */
package app.ads;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks a word up in the dictionary off the main thread and hands the returned columns of every
 * matching row to the activity. A cancelled task reports nothing.
 */
public class PhraseQueryTask extends AsyncTask<Void, Void, List<String>> {

    public interface Listener {
        void onPhraseQueryFinished(String word, List<String> results);
    }

    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;
    private final String[] returnedColumns;
    private final Activity activity;
    private final String word;

    /**
     * The bound makes the activity both an Activity, which supplies the content resolver, and a
     * Listener, which is why the cast in onPostExecute cannot fail.
     */
    public <A extends Activity & Listener> PhraseQueryTask(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String[] returnedColumns, A activity, String word) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.returnedColumns = returnedColumns;
        this.activity = activity;
        this.word = word;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        List<String> results = new ArrayList<>();
        // A null cursor gives an empty list, and the cursor is closed whether the loop ends
        // normally or throws.
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                // Values go row by row, then column by column: columns {a, b} over two rows give
                // [a1, b1, a2, b2].
                for (String column : returnedColumns) results.add(cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<String> results) {
        ((Listener) activity).onPhraseQueryFinished(word, results);
    }
}
