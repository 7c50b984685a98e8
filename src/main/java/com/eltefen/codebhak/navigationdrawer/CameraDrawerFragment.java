/*
 * Shows a plain white view as the drawer's content. setUpDrawerToggle ties the fragment to its
 * layout, builds the toolbar toggle and registers it as a drawer listener, so the toggle icon
 * follows the drawer as it slides; the toggle is returned for the host to sync.
 */
package com.eltefen.codebhak.navigationdrawer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer of the detail screens.
 */
public class CameraDrawerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is made in code; no layout is inflated.
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    /** Implemented by the screens that hold this drawer. */
    public interface Listener {
    }

    /**
     * Must run after the fragment is attached, since the drawer's view is looked up through its
     * activity.
     */
    public ActionBarDrawerToggle setUpDrawerToggle(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        setFragmentContainerView(fragmentId, drawerLayout);
        drawerToggle = setUpToggle(toolbar);
        // The toggle's icon and state follow opens and closes only while it is registered here.
        drawerLayout.addDrawerListener(drawerToggle);
        return drawerToggle;
    }
}
