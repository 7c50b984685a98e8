/*
 * Holds stateless UI helpers in a companion object and keeps no state of its own; shared values
 * are read from and written to AppSettings.sharedInstance(). initKeyboard is the only entry that
 * wires itself in: it registers a layout listener that re-runs adjustEmptySpaceVisibility on every
 * layout pass, so the spacer keeps following the keyboard. getAdditionalCount and isAdPosition
 * both derive from RequestCodes.LIST_AD_DELTA, so changing that constant moves both how many ad
 * rows a list gets and where they sit. The dialog helpers inflate a layout, tint or animate it
 * from AppSettings, and show it right away.
 */
package app.ads2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.camera.core.AspectRatio
import androidx.constraintlayout.widget.ConstraintLayout

import app.ads.ArrayIds
import app.ads.IdRes
import app.ads.LayoutIds
import app.ads.StyleIds
import app.ads.config.RequestCodes
import app.ads.manager.AppSettings
import app.model.Phrase
import com.eltefen.codebhak.data.state.SearchMode

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class UiHelper {

    companion object {

        // Shows the spacer while the soft keyboard takes more than 15% of the screen, hides it otherwise
        private fun adjustEmptySpaceVisibility(contentView: View, emptySpaceLayout: LinearLayout) {
            val visibleFrame = Rect()
            contentView.getWindowVisibleDisplayFrame(visibleFrame)
            val screenHeight = contentView.rootView.height
            // The keyboard height is the root height minus the visible frame height. For example,
            // a 2000 px root with a visible frame of 0..1200 gives 800, which is above the 300 px
            // threshold, so the spacer is shown at 640 px.
            val keypadHeight = screenHeight - (visibleFrame.bottom - visibleFrame.top)

            if (keypadHeight > screenHeight * 0.15) {
                // Setting layoutParams requests a new layout, which would fire the global layout
                // listener again, so an already visible spacer is left untouched.
                if (emptySpaceLayout.visibility == View.VISIBLE) {
                    return
                }
                emptySpaceLayout.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (screenHeight * 0.32).toInt()
                )
                emptySpaceLayout.visibility = View.VISIBLE
            } else {
                if (emptySpaceLayout.visibility != View.VISIBLE) {
                    return
                }
                // GONE rather than INVISIBLE, so the hidden spacer takes no room in the layout.
                emptySpaceLayout.visibility = View.GONE
            }
        }

        /**
         * Runs from the dialog's show listener, so the frame animation starts only once the dialog
         * is shown; only the animation is acted on.
         */
        private fun startAnimationOnShow(loadingAnimation: AnimationDrawable, dialog: DialogInterface) {
            loadingAnimation.start()
        }

        fun animateView(view: View) {
            // Playing scale down animation
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.6f)
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.6f)
            scaleX.duration = 100
            scaleY.duration = 100
            // REVERSE with one repeat shrinks each axis from its current scale to 60% and then
            // back again, about 200 ms in all.
            scaleX.repeatMode = ValueAnimator.REVERSE
            scaleY.repeatMode = ValueAnimator.REVERSE
            scaleX.repeatCount = 1
            scaleY.repeatCount = 1

            // Both axes go in one set so they start together and the view shrinks evenly.
            val animatorSet = AnimatorSet()
            // playing animation together
            animatorSet.playTogether(scaleX, scaleY)
            // starting animation
            animatorSet.start()
        }

        fun aspectRatio(width: Int, height: Int): AspectRatio {
            // The long side is divided by the short one, so portrait and landscape give the same
            // ratio. 1920x1080 gives 1.778 and picks 16:9, 640x480 gives 1.333 and picks 4:3, and
            // an exact tie picks 4:3.
            val ratio = max(width, height).toDouble() / min(width, height).toDouble()
            return if (abs(ratio - 4.0 / 3.0) <= abs(ratio - 16.0 / 9.0)) {
                AspectRatio.RATIO_4_3
            } else {
                AspectRatio.RATIO_16_9
            }
        }

        fun bitmapToDrawable(bitmap: Bitmap, context: Context): Drawable {
            return BitmapDrawable(context.resources, bitmap)
        }

        fun convertDpToPixel(dp: Float, context: Context): Float {
            // Scales by densityDpi relative to the 160 dpi default. For example, 16 dp at 480 dpi
            // gives 16 * 480 / 160 = 48 px.
            return dp * context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
        }

        fun getAdditionalCount(count: Int): Int {
            var additionalCount = 0
            if (count != 0 && count > RequestCodes.LIST_AD_DELTA) {
                // Returns 0 unless count is above LIST_AD_DELTA. Past the first LIST_AD_DELTA
                // phrases, an ad row comes before each run of up to LIST_AD_DELTA - 1 phrases: 9
                // phrases get 1 ad row, 14 get 3.
                additionalCount = (count - 2) / (RequestCodes.LIST_AD_DELTA - 1)
            }
            return if (count == 0) 0 else additionalCount
        }

        fun getBitmapFromView(view: View): Bitmap {
            // Uses the view's current laid-out size, so a view that has not been laid out has zero
            // width or height and createBitmap throws.
            val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            val bgDrawable = view.background
            // The background is painted first and the view on top. Without a background the canvas
            // is filled with white, so transparent areas do not stay transparent in the bitmap.
            if (bgDrawable != null) {
                bgDrawable.draw(canvas)
            } else {
                canvas.drawColor(Color.WHITE)
            }
            view.draw(canvas)
            return returnedBitmap
        }

        fun goingItems(phrases: List<Phrase>): Int {
            var num = 0
            for (phrase in phrases) {
                // Counts only phrases whose completed flag is false; an empty list gives 0.
                if (!phrase.completed) {
                    num++
                }
            }
            return num
        }

        fun initKeyboard(contentView: View) {
            val emptySpaceLayout = contentView.findViewById<LinearLayout>(IdRes.emptySpaceLinearLayout)
            // Each call adds a new listener that is not removed here, and it fires on every global
            // layout of the tree.
            contentView.viewTreeObserver.addOnGlobalLayoutListener {
                UiHelper.adjustEmptySpaceVisibility(contentView, emptySpaceLayout)
            }
        }

        fun isAdPosition(position: Int): Boolean {
            // True only for positive multiples of LIST_AD_DELTA; position 0 and negative positions
            // are never ad rows.
            return position >= RequestCodes.LIST_AD_DELTA && position % RequestCodes.LIST_AD_DELTA == 0
        }

        @Suppress("DEPRECATION")
        fun isInternetAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // API 23 and above reads the active network's capabilities. Older versions fall back
            // to NetworkInfo, whose deprecation is what the suppression covers.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connectivityManager.activeNetwork ?: return false
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

                // This checks the transport type only, not whether the network actually reaches
                // the internet; any other transport returns false.
                return when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    else -> false
                }
            } else {
                val networkInfo = connectivityManager.activeNetworkInfo ?: return false
                return when (networkInfo.type) {
                    ConnectivityManager.TYPE_WIFI -> true
                    ConnectivityManager.TYPE_MOBILE -> true
                    ConnectivityManager.TYPE_ETHERNET -> true
                    else -> false
                }
            }
        }

        fun isLanguageLatin(languageName: String, context: Context): Boolean {
            val latinCountries =
                context.resources.getStringArray(ArrayIds.countries_in_latin)
            // Matches by exact, case-sensitive string equality against the resource array.
            return latinCountries.contains(languageName)
        }

        fun isSupportLanguage(lang: String): Boolean {
            // Codes must match exactly, including case and suffixes; anything else, an empty
            // string included, returns false.
            return when (lang) {
                "afr", "ara", "asm", "aze", "aze_cyrl", "bod", "bos", "cat",
                "ceb", "ces", "chi_sim", "chi_tra", "chr", "cym", "dan", "dan_frak",
                "deu", "deu_frak", "dzo", "eng", "enm", "epo", "equ", "est", "eus",
                "fin", "fra", "frk", "frm", "gle", "glg", "grc", "hat", "hrv",
                "hun", "iku", "ind", "isl", "ita", "ita_old", "jav", "kat_old",
                "kaz", "khm", "kir", "lat", "lav", "lit", "mal", "mlt", "msa",
                "nld", "nor", "ori", "osd", "pol", "por", "pus", "ron", "san",
                "slk", "slk_frak", "slv", "spa", "spa_old", "sqi", "srp_latn",
                "swa", "swe", "syr", "tel", "tgk", "tgl", "tha", "tir", "tur",
                "uig", "uzb", "uzb_cyrl", "vie" -> true
                else -> false
            }
        }

        fun showLoadingDialog(dialog: Dialog, activity: Activity) {
            // Inflating with a null parent means the root's own layout attributes are not applied
            // until setContentView attaches it.
            val root = activity.layoutInflater.inflate(LayoutIds.alert_loading, null) as ConstraintLayout
            dialog.setContentView(root)
            val loadingAlert = root.findViewById<ImageView>(IdRes.loadingAlert)
            loadingAlert.setBackgroundResource(AppSettings.sharedInstance().loadingAnimation)
            // The cast needs loadingAnimation to be an animation drawable.
            val loadingAnimation = loadingAlert.background as AnimationDrawable
            // The dialog cannot be dismissed by the user, so the caller must dismiss the same
            // Dialog instance it passed in.
            dialog.setCancelable(false)
            // The !! throws if the dialog has no window. The transparent background leaves only
            // the inflated layout visible.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setOnShowListener { startAnimationOnShow(loadingAnimation, it) }
            dialog.show()
        }

        fun showPurchasedAlert(layoutInflater: LayoutInflater, context: Context) {
            val view: View = layoutInflater.inflate(LayoutIds.alert_already_removed, null)

            val title: TextView = view.findViewById(IdRes.title)
            title.setTextColor(AppSettings.sharedInstance().mainColor)

            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            builder.setView(view)

            // show() both creates and displays the dialog, so the window changes below apply to a
            // dialog that is already on screen.
            val purchasedAlert: AlertDialog = builder.show()

            // With no window the method returns early, leaving the dialog with its default styling
            // and cancel behaviour.
            val window: Window = purchasedAlert.window ?: return
            purchasedAlert.setCancelable(true)

            window.attributes.windowAnimations = StyleIds.DialogAnimation

            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        fun switchLanguage() {
            // Toggles between the two modes; any mode other than MODE_ANOTHER_TO_MAIN becomes
            // MODE_ANOTHER_TO_MAIN.
            AppSettings.sharedInstance().searchMode =
                if (AppSettings.sharedInstance().searchMode == SearchMode.MODE_ANOTHER_TO_MAIN) SearchMode.MODE_MAIN_TO_ANOTHER else SearchMode.MODE_ANOTHER_TO_MAIN
        }

    }
}
