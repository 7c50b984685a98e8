/*
 * Separates a tap from a long press on a phrase row, passing the row's view, its Phrase and its
 * position.
 */
package app.listeners;

import android.view.View;

import app.model.Phrase;

public interface PhraseClickListener {
    void onClick(View view, Phrase phrase, int position);

    void onLongClick(View view, Phrase phrase, int position);
}
