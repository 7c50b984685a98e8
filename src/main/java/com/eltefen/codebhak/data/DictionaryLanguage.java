/*
 * A single shared value from which the loaders name the dictionary's asset and database files.
 */
package com.eltefen.codebhak.data;

/**
 * The language pair of the dictionary; it names the data file under assets ("en-sq.sql").
 */
public final class DictionaryLanguage {

    public static String languageId = "en-sq";
}
