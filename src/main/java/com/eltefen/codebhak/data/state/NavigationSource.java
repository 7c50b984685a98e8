/*
 * Three values, one for each word list; ImageNames.navigationSource holds the current one.
 */
package com.eltefen.codebhak.data.state;

/**
 * The list a word was opened from.
 */
public enum NavigationSource {
    WORDBOOK_BROWSE, WORDBOOK_HISTORY, WORDBOOK_FAVORITES
}
