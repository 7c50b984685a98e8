/*
 * Base detail screen built on BaseActionBarActivity. onCreate inflates the detail layout, loads
 * preference defaults, tints the status bar where the platform allows it, installs the toolbar as
 * the action bar and binds the camera drawer fragment to that toolbar. The options menu sends the
 * settings item to SettingsActivity and the support item to a help dialog built by
 * HelpDialogFragment. The key handlers move the hardware menu key's action from press to release
 * on one device brand. Subclasses get cameraDrawer and must still supply onStartCameraActivity.
 */
package com.eltefen.codebhak.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.eltefen.codebhak.navigationdrawer.CameraDrawerFragment;

import app.ads.ColorRes;
import app.ads.IdRes;
import app.ads.LayoutIds;
import app.ads.StringRes;
import app.ads.XmlRes;

public abstract class AbstractDetailActivity extends BaseActionBarActivity implements CameraDrawerFragment.Listener {

    /**
     * The drawer fragment to display options for the keyboard and camera.
     */
    protected CameraDrawerFragment cameraDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_item_detail);

        // With readAgain false, the XML defaults are written only on the first run, so values the
        // user has already changed are kept.
        PreferenceManager.setDefaultValues(this, XmlRes.preferences, false);

        // setStatusBarColor exists only from API 21, so older devices keep the status bar colour
        // from their theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.green_accent_dark));
        }

        Toolbar toolbar = findViewById(IdRes.actionBar);
        // This must run before the drawer setup, which is given this same toolbar.
        setSupportActionBar(toolbar);

        //Load the camera drawer fragment
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The fragment comes from the layout inflated above, so this lookup depends on
        // setContentView having already run.
        this.cameraDrawer = (CameraDrawerFragment) fragmentManager.findFragmentById(IdRes.camera_drawer_fragment);

        // The toggle is tied to the fragment container, the drawer layout and the toolbar, and its
        // drawer indicator is then switched off on the returned toggle.
        this.cameraDrawer.setUpDrawerToggle(IdRes.camera_drawer_fragment_container,
            findViewById(IdRes.drawer_layout), toolbar).setDrawerIndicatorEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a matching brand the menu key press is consumed here, and onKeyUp opens the options
        // menu instead, so the menu opens once, on release.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            if (Build.BRAND.equalsIgnoreCase("LGE")) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            if (Build.BRAND.equalsIgnoreCase("LGE")) {
                openOptionsMenu();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Display the help information dialog.
     */
    public void displayHelp() {
        DialogFragment alert = new HelpDialogFragment();
        // HelpDialogFragment extends the framework android.app.DialogFragment, so it needs the
        // framework fragment manager, not the support one used for the camera drawer.
        alert.show(this.getFragmentManager(), "help");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int itemID = item.getItemId();
        // Returning true marks the item as handled; any other item id goes to the superclass.
        if (itemID == IdRes.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (itemID == IdRes.action_support) {
            displayHelp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment that manages the display of the help information dialog.
     */
    public static class HelpDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(StringRes.title_help);

            // The "message" is actually a view
            TextView helpText = new TextView(getActivity());
            helpText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            helpText.setTextColor(getResources().getColor(android.R.color.black));
            helpText.setPadding(25,25,25,25);
            // The help string holds HTML, so fromHtml turns its markup into styled text, and
            // LinkMovementMethod on the next line makes its links tappable.
            helpText.setText(Html.fromHtml(getString(StringRes.message_help)));
            helpText.setMovementMethod(LinkMovementMethod.getInstance());
            // Wrapping the text in a ScrollView lets long help text scroll inside the dialog
            // instead of being cut off.
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(helpText);
            builder.setView(scrollView);

            // Add the button to close the dialog
            builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
