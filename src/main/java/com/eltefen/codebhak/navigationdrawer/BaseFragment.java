/*
 * Holds the drawer layout and the drawer's own view, which setFragmentContainerView must set
 * first. closeDrawer and the lock methods act on that view only, so other drawers in the same
 * layout are untouched. setUpToggle builds a toolbar toggle with the open and close descriptions.
 */
package com.eltefen.codebhak.navigationdrawer;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.ads.StringRes;

/**
 * A fragment shown as the drawer of a DrawerLayout.
 */
public class BaseFragment extends Fragment {

    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    /** The drawer's view in the DrawerLayout. */
    private View fragmentContainerView;

    public void setFragmentContainerView(int fragmentId, DrawerLayout drawerLayout) {
        // requireActivity throws when the fragment is not attached, so this must run after
        // attachment.
        this.fragmentContainerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
    }

    public ActionBarDrawerToggle setUpToggle(Toolbar toolbar) {
        return new ActionBarDrawerToggle(requireActivity(), drawerLayout, toolbar,
                StringRes.navigation_drawer_open, StringRes.navigation_drawer_close);
    }

    public void closeDrawer() {
        // Before setFragmentContainerView, drawerLayout is null and these calls throw.
        drawerLayout.closeDrawer(fragmentContainerView);
    }

    public void lockDrawerMode(int lockMode) {
        drawerLayout.setDrawerLockMode(lockMode, fragmentContainerView);
    }

    public void unlockDrawerMode(int lockMode) {
        // The same call as lockDrawerMode; the caller passes the mode to apply, such as unlocked.
        drawerLayout.setDrawerLockMode(lockMode, fragmentContainerView);
    }
}
