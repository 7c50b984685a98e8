/*
 * Holds a single constant, PHRASE_ID, so a switch over it has only that case.
 */
package app.ads;

/**
 * What a phrase query looks up.
 */
public enum SearchKeyType {
    PHRASE_ID
}
