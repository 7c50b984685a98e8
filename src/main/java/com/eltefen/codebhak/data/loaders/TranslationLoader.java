/*
 * For each phrase id in order, reads all its translations from the translations table and gives
 * them to the callback in a single list.
 */
package com.eltefen.codebhak.data.loaders;

import android.app.Activity;

import java.util.List;

/**
 * The translations of the phrases with the given ids.
 */
public class TranslationLoader extends Loader {

    public TranslationLoader(Activity activity, List<String> phraseIds) {
        super(activity, "SELECT translation FROM translations WHERE phrase_id = ?", phraseIds);
    }

    public void setTranslationCallBack(Callback callback) {
        this.callback = callback;
    }
}
