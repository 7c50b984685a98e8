/*
 * Shows a native ad in a RecyclerView row, either from a stored bitmap snapshot or by requesting a
 * new ad. load first checks the caller's advertisements list at the given position and, if that
 * entry has a bitmap, sets it as the template's background and stops. Otherwise it builds an
 * AdLoader for the first ad unit id in the app settings. A loaded ad is styled and shown, the view
 * is expanded, and after its first layout with a positive height a snapshot is written back into
 * that same list. A failed load collapses the view to zero height.
 */
package app.nativead

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ads.IdRes
import app.ads.Advertisement
import app.ads2.UiHelper
import app.ads.manager.AppSettings
import com.eltefen.codebhak.nativetemplates.NativeTemplateStyle
import com.eltefen.codebhak.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd

class NativeAdViewHolder(
    convertView: View,
    val context: Context,
) : RecyclerView.ViewHolder(convertView) {

    val templateView: TemplateView = convertView.findViewById(IdRes.templateView)
    /**
     * Each call to load replaces this with a new loader.
     */
    private var adLoader: AdLoader? = null

    /**
     * The ad loader's native-ad callback calls this; styles are set before the ad so that the ad
     * is drawn with the white background.
     */
    private fun populateAd(nativeAd: UnifiedNativeAd) {
        val styles = NativeTemplateStyle.NativeTemplateStyleBuilder()

        val whiteBackground = ColorDrawable(ContextCompat.getColor(context, android.R.color.white))
        styles.withMainBackgroundColor(whiteBackground)

        templateView.setStyles(styles.build())
        templateView.setNativeAd(nativeAd)
    }

    fun load(advertisements: ArrayList<Advertisement>?, position: Int?) {
        // A snapshot is reused when position is a valid index; with three entries, positions 0, 1
        // and 2 reuse theirs, while position 3 requests a new ad.
        if (advertisements != null && position != null && advertisements.size > position) {
            val advertisement = advertisements[position]
            val bitmap = advertisement.bitmap
            // Reuse the snapshot of an ad that was loaded before
            if (bitmap != null) {
                templateView.background = UiHelper.bitmapToDrawable(bitmap, context)
                return
            }
        }

        val adLoaderBuilder = AdLoader.Builder(
            context,
            AppSettings.sharedInstance().firstAdUnitId
        ).apply {
            forUnifiedNativeAd {
                populateAd(it)
            }
            withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Zero height hides the slot; like onAdLoaded, this cast requires the
                    // template's parent to be a RelativeLayout.
                    templateView.layoutParams = (templateView.layoutParams as RelativeLayout.LayoutParams).apply { height = 0 }
                }

                override fun onAdLoaded() {
                    val layoutParams = (templateView.layoutParams as RelativeLayout.LayoutParams)
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    // Once laid out, keep a snapshot of the ad for later reuse
                    templateView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Layout passes with no height are skipped, so the listener stays
                            // registered until the view has a real size to capture.
                            if (templateView.height <= 0) return
                            templateView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            val advertisement = Advertisement().apply { setBitmap(UiHelper.getBitmapFromView(templateView)) }
                            // The snapshot is stored at position, empty entries filling any gap
                            // before it; with a null list it is dropped.
                            if (advertisements != null && position != null) {
                                // With size 1 and position 3, entries are appended at indices 1, 2
                                // and 3, and index 3 is then replaced by the snapshot.
                                while (advertisements.size <= position) advertisements.add(Advertisement())
                                advertisements[position] = advertisement
                            }
                            // Assigning the params back makes the view lay itself out again with
                            // the new height.
                            templateView.layoutParams = layoutParams
                        }
                    })
                }
            })
        }

        adLoader = adLoaderBuilder.build()
        adLoader?.loadAd(AdRequest.Builder().build())
    }

}
