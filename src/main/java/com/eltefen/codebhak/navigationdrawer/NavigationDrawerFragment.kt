/*
 * Builds a side-drawer menu in which each row closes the drawer and then opens an outside page,
 * shares the store link on Facebook, opens the store listing, or starts the billing client to
 * remove ads. The host activity must implement NavigationDrawerCallbacks, which is checked on
 * attach. Each click handler receives this fragment and calls closeDrawer before acting. The host
 * wires the drawer through setUpDrawerToggle. That call must come before syncDrawerState runs,
 * because syncDrawerState dereferences drawerToggle with !!.
 */
package com.eltefen.codebhak.navigationdrawer

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout

import com.eltefen.codebhak.billing.BillingClientLifecycle
import com.facebook.FacebookSdk
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

import app.ads.IdRes
import app.ads.LayoutIds
import app.ads.config.RequestCodes
import app.ads.manager.AppSettings

class NavigationDrawerFragment : BaseFragment() {

    private var callbacks: NavigationDrawerCallbacks? = null

    var currentSelectedPosition = 1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast fails for a host that lacks the interface, and the exception is rethrown
            // with a message naming the required interface.
            callbacks = context as NavigationDrawerCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement NavigationDrawerCallbacks.")
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets this fragment take part in the host's options menu callbacks.
        setHasOptionsMenu(true)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
        val view = inflater.inflate(LayoutIds.fragment_settings_drawer, container, false) as ConstraintLayout
        val moreTextView = view.findViewById<TextView>(IdRes.more)
        // The label color comes from the shared AppSettings instance, so it follows the app-wide
        // main color.
        moreTextView.setTextColor(AppSettings.sharedInstance().mainColor)
        view.findViewById<View>(IdRes.rate).setOnClickListener { clicked -> rateApp(this, clicked) }


        view.findViewById<View>(IdRes.facebookShare).setOnClickListener { clicked -> shareOnFacebook(this, clicked) }
        view.findViewById<View>(IdRes.facebookPage).setOnClickListener { clicked -> openFacebookPage(this, clicked) }
        view.findViewById<View>(IdRes.ourWebsite).setOnClickListener { clicked -> openWebsite(this, clicked) }
        view.findViewById<View>(IdRes.removeAds).setOnClickListener { clicked -> removeAds(this, clicked) }

        return view
    }


    /**
     * Sets the shared removeAdsRequested flag first, then gives the application-scoped billing
     * instance the current activity and calls create on it.
     */
    private fun removeAds(navigationDrawerFragment: NavigationDrawerFragment, view: View) {
        navigationDrawerFragment.closeDrawer()
        RequestCodes.removeAdsRequested = true
        // requireActivity throws IllegalStateException if the fragment is not attached.
        val application = navigationDrawerFragment.requireActivity().application
        BillingClientLifecycle.getInstance(application).setActivity(navigationDrawerFragment.activity)
        BillingClientLifecycle.getInstance(application).create()

    }

    private fun openWebsite(navigationDrawerFragment: NavigationDrawerFragment, view: View) {
        navigationDrawerFragment.closeDrawer()
        // Opens the moreAppsUrl setting with a plain view intent.
        navigationDrawerFragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.sharedInstance().moreAppsUrl)))

    }

    private fun openFacebookPage(navigationDrawerFragment: NavigationDrawerFragment, view: View) {
        navigationDrawerFragment.closeDrawer()
        navigationDrawerFragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/Sample-Page/100000000000000")))

    }

    private fun shareOnFacebook(navigationDrawerFragment: NavigationDrawerFragment, view: View) {
        navigationDrawerFragment.closeDrawer()
        navigationDrawerFragment.shareAppLink()
    }


    private fun rateApp(navigationDrawerFragment: NavigationDrawerFragment, view: View) {
        navigationDrawerFragment.closeDrawer()
        navigationDrawerFragment.openInPlayStore()
    }

    private fun openInPlayStore() {
        // Returns silently when the fragment has no activity.
        val activity = activity ?: return
        val uri = Uri.parse("market://details?id=" + activity.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store out of this app's back stack. NEW_DOCUMENT with MULTIPLE_TASK
        // opens it in a separate task.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        // If no app handles the market scheme, the catch opens the web listing for the same
        // package id instead.
        try {
            startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)
                    )
            )
            println(activity.packageName)
        }

    }


    fun lockNavigationDrawer() {
        lockDrawerMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun unLockNavigationDrawer() {
        unlockDrawerMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    interface NavigationDrawerCallbacks

    fun setUpDrawerToggle(fragmentId: Int, drawerLayout: DrawerLayout, toolbar: Toolbar) {
        setFragmentContainerView(fragmentId, drawerLayout)
        // The toggle is stored in the base field so syncDrawerState can reach it, and syncState is
        // posted to the drawer's queue so it runs after layout rather than immediately.
        drawerToggle = setUpToggle(toolbar)

        // Uses the drawer layout stored by setFragmentContainerView
        this.drawerLayout!!.post { syncDrawerState() }
        // Registering the toggle as a drawer listener lets it track slides, opens and closes.
        this.drawerLayout!!.addDrawerListener(drawerToggle!!)
        this.drawerLayout!!.addDrawerListener(drawerToggle!!)
    }

    private fun syncDrawerState() {
        drawerToggle!!.syncState()
    }

    private fun shareAppLink() {
        val activity = activity ?: return
        // The package name comes from the Facebook SDK's application context, so the SDK must be
        // initialized before sharing.
        val context = FacebookSdk.getApplicationContext()
        val packageName = context.packageName
        val appLinkUrl = "https://play.google.com/store/apps/details?id=$packageName"
        val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(appLinkUrl))
                .build()

        // AUTOMATIC mode lets the SDK choose how to present the share dialog.
        ShareDialog(activity).show(content, ShareDialog.Mode.AUTOMATIC)
    }

}
