/*
 * Shows a banner ad inside this fragment's layout, using a single AdView stored in the companion
 * object and shared by every AdFragment instance. onActivityCreated builds a keyword from
 * AppSettings, then creates the view and requests an ad only if no shared view exists yet.
 * onResume moves the shared view into this fragment's container, and onPause pauses it. When a
 * load fails, the view is hidden and a connection listener is registered; the ad is reloaded once
 * the listener reports a connection.
 */
package app.ads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.ads.manager.AppSettings
import com.eltefen.codebhak.init.ConnectionHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * Fragment subclass showing advertisement based from com.google.android.gms.ads.
 * The unique instance of AdView allows to stay the last view created when putting
 * fragment in background.
 */
class AdFragment : Fragment() {

    companion object {
        /**
         * Both early exits in loadAd set this to null, so onResume attaches nothing and the next
         * onActivityCreated builds and loads a fresh view.
         */
        private var adView: AdView? = null
    }

    private var keyword: String? = null

    /**
     * Expects adView to be set already, because the request is sent through the shared view.
     */
    private fun loadAd() {
        if (activity == null) {
            adView = null
            return
        }
        if (!ConnectionHelper.isConnected(activity)) {
            adView = null
            return
        }
        val adRequest: AdRequest = AdRequest.Builder().apply {
            addTestDevice("YOUR_TEST_DEVICE_ID")
            addKeyword(keyword)
        }.build()
        adView!!.loadAd(adRequest)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        keyword = AppSettings.sharedInstance().lastSearchedWord
        val keywordSetting = AppSettings.sharedInstance().keywordSetting
        val extraKeyword = AppSettings.sharedInstance().extraKeyword
        // The last searched word is kept only when keywordSetting is exactly "yes". For example,
        // setting "yes", word "cat" and extra "pets" give "cat pets", while setting "no" with the
        // same extra gives " pets" with a leading space.
        if (keywordSetting == null || keyword == null || keywordSetting != "yes") {
            keyword = ""
        }
        if (extraKeyword != null && !extraKeyword.isEmpty()) {
            keyword += " $extraKeyword"
        }
        // Only the first fragment to get here creates the view and requests an ad; later instances
        // reuse the view without a new request.
        if (adView == null) {
            adView = AdView(activity).apply {
                setAdSize(AdSize.BANNER)
                adUnitId = AppSettings.sharedInstance().adUnitId
                // Stays hidden until onAdLoaded, so an unfilled banner takes no space.
                visibility = View.GONE
                adListener = object : AdListener() {

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        adView!!.visibility = View.VISIBLE
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                        adView!!.visibility = View.GONE
                        // Passes 10000 and the current activity to the helper, then registers a
                        // listener that stops the timer and reloads once a connection is reported.
                        ConnectionHelper.startTimer(10000, this@AdFragment.activity, true)
                        ConnectionHelper.setOnInternetConnectionListener { onConnectionChanged(this@AdFragment, it) }
                    }

                    private fun onConnectionChanged(fragment: AdFragment, connected: Boolean) {
                        if (connected) {
                            ConnectionHelper.stopTimer()
                            // Skips the reload when the fragment is detached or its activity is
                            // closing; runOnUiThread keeps the reload on the UI thread.
                            if (fragment.activity != null && !fragment.activity!!.isFinishing) {
                                fragment.activity!!.runOnUiThread { reloadAd(fragment) }
                            }
                        }
                    }

                    private fun reloadAd(fragment: AdFragment) {
                        fragment.loadAd()
                    }
                }
            }
            loadAd()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.fragment_ad, container, false)
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
            try {
                val parentViewOfAdView = adView!!.parent
                // The shared view may still belong to an earlier fragment's layout, and a view can
                // have only one parent, so it is detached before being added below.
                if (parentViewOfAdView is RelativeLayout) {
                    parentViewOfAdView.removeView(adView)
                }
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            requireView().findViewById<ViewGroup>(IdRes.adView).addView(adView)
        }
    }
}
