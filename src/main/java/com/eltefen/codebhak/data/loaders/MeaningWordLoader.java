/*
 * For each meaning id in order, reads the stored meaning text and gives all of them to the
 * callback in a single list.
 */
package com.eltefen.codebhak.data.loaders;

import android.app.Activity;

import java.util.List;

/**
 * The texts (HTML) of the meanings with the given ids.
 */
public class MeaningWordLoader extends Loader {

    public MeaningWordLoader(Activity activity, List<String> meaningIds) {
        super(activity, "SELECT meaning FROM meanings WHERE id = ?", meaningIds);
    }

    public void setOnMeaningWordCallBack(Callback callback) {
        this.callback = callback;
    }
}
