/*
 * Plain mutable holder, and which fields carry data depends on the row kind. The two filter flags
 * start true, so a new entry is shown until a filter clears them.
 */
package app.model;

/**
 * One row of the word lists: a dictionary phrase, a history or favorites entry, or a letter header.
 */
public class Phrase {

    /** The text of a dictionary phrase, favorite or header. */
    public String phrase;
    /** The text of a history entry. */
    public String word;
    /** The letter of a header row; null for a word. */
    public String header;
    /** The phrase's id in the dictionary. */
    public int id;
    /** The dictionary id of a history or favorites entry. */
    public int wordbookId;
    /** The search mode name the entry was saved with ("English" or "Another"). */
    public String language;
    /** Whether the entry passes the current favorites filter. */
    public boolean matched = true;
    /** Whether the entry passes the current history filter. */
    public boolean selected = true;
    public boolean completed;
}
