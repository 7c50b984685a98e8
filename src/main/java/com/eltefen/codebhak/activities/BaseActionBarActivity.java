/*
 * Shared base for the action bar screens. It records searched words in WordbookHistoryProvider,
 * clears history and favourites, starts exact phrase lookups through PhraseQueryTask, and handles
 * the camera permission result. onCreate applies the app language from AppSettings before a
 * subclass inflates its views, and it registers a listener that decides, from AppSettings.adMode,
 * whether an interstitial is pending. Because loadTask is static, activities share a single
 * lookup, and each new one cancels the last. Subclasses implement onStartCameraActivity, which
 * runs after camera permission is granted, and should set permissionsView first, because the
 * permission Snackbars are attached to it.
 */
package com.eltefen.codebhak.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.eltefen.codebhak.data.LocaleHelper;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.data.state.SearchMode;
import com.eltefen.codebhak.data.phrase.PhraseContract;
import com.eltefen.codebhak.init.ConnectionHelper;
import com.facebook.CallbackManager;
import com.google.android.material.snackbar.Snackbar;

import app.ads.PhraseQueryTask;
import app.ads.StringRes;
import app.ads.manager.AdEvents;
import app.ads.manager.AppSettings;

public abstract class BaseActionBarActivity extends AppCompatActivity implements PhraseQueryTask.Listener {
    /**
     * Static, so it is shared by every instance: loadWord cancels whichever task any activity
     * started last.
     */
    private static PhraseQueryTask loadTask;
    public static boolean adsEnabled = false;
    /**
     * Written only by handleAdMode; showInterstitial logs only while it is false.
     */
    private boolean interstitialPending = false;

    /**
     * View used to show permission results.
     */
    private View permissionsView;

    private PopupWindow popupWindow;

    /** Log tag. */
    private String logTag = "BaseActionBarActivity";

    /**
     * Words that are null, contain '>' or are longer than 100 characters are not recorded. When
     * the history reaches 300 rows, the entries for the first row's wordbookID are removed. Any
     * entries already stored for this wordbookID are also removed before the insert, so a word
     * searched twice leaves a single row. Both removals match the language column against
     * AppSettings.searchMode, not against the mode argument.
     */
    public void addHistory(int wordbookID, String word, SearchMode mode)
    {
        if (word == null || word.contains(">") || word.length() > 100)
            return;

        Log.w(logTag, "Add history ");
        int historyWordbookID;

        // With 299 rows this returns 0 and nothing is trimmed; with 300 or more it returns the
        // wordbookID of the first row the provider returns.
        historyWordbookID = getHistoryWordbookId(300);

        if (historyWordbookID != 0)
            this.removeHistoryEntry(historyWordbookID);
        this.removeHistoryEntry(wordbookID);

        ContentValues historyValues = new ContentValues();
        historyValues.put("wordbookID", wordbookID);
        historyValues.put("word", word);
        historyValues.put("wordLanguage", mode.getmName());
        Log.w(logTag, "Add history: " + word);
        WordbookHistoryProvider.getInstance();
        this.getContentResolver().insert(WordbookHistoryProvider.CONTENT_URI, historyValues);

        // lastSearchedWord is updated only for the main-to-another direction.
        if (mode == SearchMode.MODE_MAIN_TO_ANOTHER)
            AppSettings.sharedInstance().lastSearchedWord = word;
    }

    public void clearHistory() {
        // A null selection deletes every history row.
        this.getContentResolver().delete(WordbookHistoryProvider.CONTENT_URI, null, null);

        String toastHistoryClear = this.getString(StringRes.toast_clear_history);
        Toast toastMessage = Toast.makeText(this.getApplicationContext(), toastHistoryClear, Toast.LENGTH_SHORT);
        toastMessage.show();
    }

    public void clearWordbookFavorites() {
        // Only shows a confirmation; the delete itself happens in
        // ClearFavoritesDialog.clearFavorites when OK is pressed.
        DialogFragment clearDialog = new ClearFavoritesDialog();
        clearDialog.show(this.getSupportFragmentManager(), "clearFavorites");
    }

    public static class ClearFavoritesDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(StringRes.clear_wordbook_favorites_dialog_message)
                    .setPositiveButton(StringRes.ok, (dialog, id) -> clearFavorites(dialog, id))
                    .setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            // Create the AlertDialog object and return it
            return builder.create();
        }

        /**
         * A null where clause deletes all favourites; the toast confirms it afterwards.
         */
        private void clearFavorites(DialogInterface dialog, int id) {
            getActivity().getContentResolver().delete(WordbookFavoritesProvider.CONTENT_URI,
                null, null);

            String toastFavoritesClear = getString(StringRes.toast_clear_wordbook_favorites);
            Toast toastMessage = Toast.makeText(getActivity(), toastFavoritesClear, Toast.LENGTH_SHORT);
            toastMessage.show();
        }
    }

    private void removeHistoryEntry(int wordbookId) {
        // The language value comes from the current AppSettings.searchMode, so only rows for the
        // active search direction are deleted.
        String[] whereParams = {String.valueOf(wordbookId), AppSettings.sharedInstance().searchMode.getmName()};
        WordbookHistoryProvider.getInstance();
        this.getContentResolver().delete(WordbookHistoryProvider.CONTENT_URI, "wordbookID = ? ANd wordLanguage = ?", whereParams);
    }

    public View getPermissionsView() {
        return permissionsView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.Factory.create();
        new com.facebook.share.widget.ShareDialog(this);
        // This runs right after super.onCreate, so the locale is set before a subclass calls
        // setContentView.
        applyLanguage();
        // Each activity that is created registers a lambda that captures itself, so the ad
        // decision runs against that activity's interstitialPending.
        AdEvents.setOnShowInterstitialListener(() -> {
            handleAdMode();
        });
    }


    /**
     * Decides from the current ad mode whether an interstitial is requested.
     */
    private void handleAdMode() {
        AppSettings.AdMode mode = AppSettings.sharedInstance().adMode;
        Log.w(logTag, mode.getmName());

        // With no connection the method returns early, and interstitialPending keeps its previous
        // value.
        if (!ConnectionHelper.isConnected(this)) return;

        // AIRPUSH marks an interstitial as pending, and the two ALL modes clear the flag. Any
        // other mode clears it and calls showInterstitial, which therefore logs.
        switch (mode) {
            case AIRPUSH:
                interstitialPending = true;
                break;
            case ALL_WITHOUT_AIR_BANNER:
            case ALL:
                interstitialPending = false;
                break;
            default:
                interstitialPending = false;
                showInterstitial();
        }
    }


    /**
     * Logs the interstitial request unless one is pending.
     */
    private void showInterstitial() {
        if (!interstitialPending) {
            Log.w(logTag, "show interestical called");
        }
    }




    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The previous task is cancelled with false (no forced interrupt) before queryPhrase replaces
     * the static reference.
     */
    public void loadWord(String textWord) {
        if (loadTask != null)
            loadTask.cancel(false);

        queryPhrase(textWord);
    }

    /**
     * Queries the phrase table for the id of rows whose phrase equals textWord exactly. The word
     * is bound as a selection argument, so quotes inside it cannot break the SQL. The result comes
     * back to this activity as a PhraseQueryTask.Listener.
     */
    private void queryPhrase(String textWord) {
        String[] projection = {"id"};
        String selection = "`phrase` = ? ";
        String[] selectionArgs = {textWord};
        String sortOrder = null;
        Uri uri = PhraseContract.CONTENT_URI;
         loadTask = new PhraseQueryTask(uri,
            projection, selection, selectionArgs, sortOrder, projection, this, textWord);
        loadTask.execute();
    }

    /**
     * Set the view used to show permission results.
     * @param permissionsView the view
     */
    public void setPermissionsView(View permissionsView) {
        this.permissionsView = permissionsView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the camera request; every other code goes to the superclass.
        if (requestCode == 1) {
            Log.i(logTag, "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                Log.i(logTag, "CAMERA permission has now been granted. Showing preview.");
                  Snackbar.make(permissionsView, StringRes.permision_available_camera,
                        Snackbar.LENGTH_SHORT).show();

                // The camera screen is started only after a grant; a denial shows a Snackbar and
                // stops there.
                this.onStartCameraActivity();

            } else {
                Log.i(logTag, "CAMERA permission was NOT granted.");
                Snackbar.make(permissionsView, StringRes.permissions_not_granted, Snackbar.LENGTH_SHORT).show();

            }

        } else {
            // Let the super class handle other permissions
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Start the camera activity.
     */
    public abstract void onStartCameraActivity();

    @Override
    protected void onStart() {
        super.onStart();

        // On each start, the session flag is reset to false. The write happens only when the flag
        // was true, and apply saves it asynchronously.
        SharedPreferences prefs = getSharedPreferences("preferences_session_key", MODE_PRIVATE);

        if (prefs.getBoolean("preferences_session_level", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("preferences_session_level", false);
            editor.apply();
        }
    }

    private int getHistoryWordbookId(int maxHistoryItems) {
        int historyWordbookId = 0;
        WordbookHistoryProvider.getInstance();
        // All rows are fetched only so they can be counted; the cursor is closed before returning.
        Cursor c = this.getContentResolver().query(WordbookHistoryProvider.CONTENT_URI, null, null, null, null);
        if (c.getCount() >= maxHistoryItems && c.moveToFirst())
            historyWordbookId = c.getInt(c.getColumnIndex("wordbookID"));
        c.close();

        return historyWordbookId;
    }

    /**
     * Apply the application language from settings.
     */
    private void applyLanguage() {
        String language = AppSettings.sharedInstance().appLanguage;
        // A null language leaves the device locale unchanged.
        if (language != null)
            LocaleHelper.setLanguage(this, language);
    }
}
