/*
 * Each direction carries a fixed label; WordBookDetailFragment writes that label into the
 * wordLanguage column of a favorite.
 */
package com.eltefen.codebhak.data.state;

/**
 * Search direction. The name is stored with history and favorites rows.
 */
public enum SearchMode {
    MODE_MAIN_TO_ANOTHER("English"), MODE_ANOTHER_TO_MAIN("Another");

    public final String mName;

    SearchMode(String name) {
        mName = name;
    }

    public String getmName() {
        return mName;
    }
}
