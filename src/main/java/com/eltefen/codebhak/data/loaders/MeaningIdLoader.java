/*
 * For each phrase id in order, reads the ids of its meanings and gives the combined list to the
 * callback, which can feed MeaningWordLoader.
 */
package com.eltefen.codebhak.data.loaders;

import android.app.Activity;

import java.util.List;

/**
 * The ids of the meanings of the phrases with the given ids.
 */
public class MeaningIdLoader extends Loader {

    public MeaningIdLoader(Activity activity, List<String> phraseIds) {
        super(activity, "SELECT id FROM meanings WHERE phrase_id = ?", phraseIds);
    }

    public void setOnMeaningIdCallBack(Callback callback) {
        this.callback = callback;
    }
}
