/*
 * Callbacks a word list adapter raises, each carrying the row's adapter position.
 */
package app.listeners;

public interface ListAdapterListener {
    void onClick(String word, int position);

    void onStartLoadRow(int position);
}
