/*
 * MainActivity implements this and registers itself with each page and with the settings screen's
 * companion, so they reach the drawer and the pager through this type alone.
 */
package app.listeners;

/**
 * What the pages and the settings screen ask of the main screen.
 */
public interface FragmentsCommunicationListener {
    void startImageDetection();

    void lockOrUnLockDrawer(boolean lock);

    /** Settings changed: the pages are refreshed. */
    void onFragmentsCommunication();

    void openNavigationDrawer();

    void switchToHomeFragment();

    /** Ads were removed: the pages are refreshed without them. */
    void updateFragmentsListener();
}
