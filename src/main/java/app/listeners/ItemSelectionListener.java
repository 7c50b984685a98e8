/*
 * MainActivity records the entry in history before opening its details screen.
 */
package app.listeners;

/**
 * Implemented by the screen that hosts the word lists; it opens the selected word.
 */
public interface ItemSelectionListener {
    void onItemSelected(String source, int wordbookId, String word, String language);
}
