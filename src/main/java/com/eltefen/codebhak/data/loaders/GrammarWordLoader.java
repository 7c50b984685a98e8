/*
 * For each phrase id in order, reads the phrase text and hands all results to the callback in a
 * single list.
 */
package com.eltefen.codebhak.data.loaders;

import android.app.Activity;

import java.util.List;

/**
 * The phrases with the given ids.
 */
public class GrammarWordLoader extends Loader {

    public GrammarWordLoader(Activity activity, List<String> phraseIds) {
        super(activity, "SELECT phrase FROM phrases WHERE id = ?", phraseIds);
    }

    public void setOnGrammarWordCallBack(Callback callback) {
        this.callback = callback;
    }
}
