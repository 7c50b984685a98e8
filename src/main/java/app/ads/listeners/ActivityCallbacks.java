/*
 * ExitPromptDialog calls onAdClose on any dismissal of its dialog.
 */
package app.ads.listeners;

public interface ActivityCallbacks {
    /** The exit prompt was closed. */
    void onAdClose();
}
