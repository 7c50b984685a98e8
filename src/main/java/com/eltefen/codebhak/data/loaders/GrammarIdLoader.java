/*
 * For each grammar id in order, reads the word_id of that grammar row and passes all of them to
 * the callback in a single list.
 */
package com.eltefen.codebhak.data.loaders;

import android.app.Activity;

import java.util.List;

/**
 * The ids of the phrases the grammar entries point to (other forms of the word).
 */
public class GrammarIdLoader extends Loader {

    public GrammarIdLoader(Activity activity, List<String> grammarIds) {
        super(activity, "SELECT word_id FROM grammar WHERE id = ?", grammarIds);
    }

    public void setOnGrammarIdCallBack(Callback callback) {
        this.callback = callback;
    }
}
