/*
 * Collects, with a single query, the ids of every grammar row whose phrase column equals the given
 * text and gives them to the callback.
 */
package com.eltefen.codebhak.data.loaders;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

/**
 * The ids of the grammar entries of a phrase.
 */
public class GrammarPhraseIdLoader extends Loader {

    public GrammarPhraseIdLoader(Activity activity, String phrase) {
        // The one key is wrapped in a list so that the shared per-key loop runs once.
        super(activity, "SELECT id FROM grammar WHERE phrase = ?", Collections.singletonList(phrase));
    }

    public void setOnGrammarPhraseIdCallBack(Callback callback) {
        this.callback = callback;
    }
}
