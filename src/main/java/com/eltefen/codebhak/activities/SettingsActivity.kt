/*
 * Runs the settings screen: a list of setting rows whose taps open the store rating page, a
 * support page, a text size picker, clear-history and clear-favorites confirmations, a Facebook
 * share or the remove-ads purchase. When ads are not purchased, onCreate adds a banner fragment
 * and builds an exit prompt that back navigation shows instead of finishing; onAdClose then
 * finishes the activity. Dialog choices are written to the default shared preferences or applied
 * through a content resolver, and the text size choice refreshes the list adapter. Billing
 * callbacks hide the banner, record the purchase and notify fragments through the shared static
 * listener, which must be assigned before the home button or a purchase callback runs.
 */
package com.eltefen.codebhak.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdFragment
import app.ads.AnimRes
import app.ads.ArrayIds
import app.ads.IdRes
import app.ads.LayoutIds
import app.ads.StringRes
import app.ads.StyleIds
import app.adapter.SettingsAdapter
import app.ads.config.RequestCodes
import app.ads.manager.AppSettings
import app.ads.manager.ExitPromptDialog
import app.ads2.UiHelper
import app.ads.listeners.ActivityCallbacks
import app.listeners.FragmentsCommunicationListener
import app.preferences.SettingKey
import com.eltefen.codebhak.billing.BillingClientLifecycle
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider
import com.eltefen.codebhak.data.history.WordbookHistoryProvider
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

class SettingsActivity : AppCompatActivity(), ActivityCallbacks, BillingClientLifecycle.SettingsPurchaseListener {

    companion object {
        /**
         * Shared across instances and lateinit, so reading it before anything assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

        /** The preferences file of the settings switches. */
        const val PREFERENCES_KEY = "PREFERENCES_KEY"
    }
    /**
     * Position of the checked radio button in the text size dialog; it is also the value stored
     * under the radio button preference key.
     */
    private var selectedTextSizeIndex: Int = 0
    /**
     * Kept so the list can be redrawn after a new text size is saved.
     */
    private var adapter: SettingsAdapter? = null
    /**
     * Created in onCreate only when ads are not purchased; in this class isPurchased is only ever
     * set to true, so onBackPressed reaches the non-null assertion only when the dialog was
     * created.
     */
    private var exitPromptDialog: ExitPromptDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the layout inflated below uses it.
        setTheme(AppSettings.sharedInstance().settingsActivityTheme)
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_settings)

        if (!RequestCodes.isPurchased)
            exitPromptDialog = ExitPromptDialog(this, this)

        findViewById<View>(IdRes.root_layout).setBackgroundColor(AppSettings.sharedInstance().mainColor)
        setupRecyclerView()

        // The banner fragment goes into the admobView container only when ads are both unpurchased
        // and enabled; the purchase callbacks hide that container later.
        if (!RequestCodes.isPurchased) {
            if (RequestCodes.isShowBanners) {
                val fragmentManager = this.supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(IdRes.admobView, AdFragment())
                transaction.commit()
            }
        }

        setupButtons()
        // Registers this activity as the receiver of the settings purchase callbacks implemented
        // at the end of the class.
        BillingClientLifecycle.getInstance(this.application).setBillingInterfaceSettings(this)
    }

    override fun onBackPressed() {
        // The transition is set before the dialog or finish so the closing animation uses these
        // resources.
        overridePendingTransition(AnimRes.left_to_right, AnimRes.right_to_left)
        setResult(Activity.RESULT_OK)
        if (!RequestCodes.isPurchased)
            exitPromptDialog!!.show()
        else
            finish()
        // Disables the back button after the prompt is shown so repeated taps do nothing;
        // onAdClose enables it again just before finishing.
        findViewById<View>(IdRes.back).isEnabled = false
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(IdRes.recyclerView)

        adapter = SettingsAdapter(this)
        // The adapter reports the tapped row as a SettingKey, which onSettingsItemClick dispatches
        // on; a null key falls to the empty else branch.
        adapter!!.setOnClickListener { onSettingsItemClick(it) }

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    private fun onSettingsItemClick(settingKey: SettingKey?) {
        when (settingKey) {
            SettingKey.RATE -> openStoreRating()
            SettingKey.SUPPORT -> {
                val facebookIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/Example-Page/123456789012345"))
                startActivity(facebookIntent)
            }
            SettingKey.FONT_SIZE -> showTextSizeDialog()
            SettingKey.REMOVE_ADS -> {
                // Clears the request flag, then hands this activity to the billing helper and
                // starts it; the outcome arrives through onPurchasedInSettings or
                // alreadyOwnedInSettings.
                RequestCodes.removeAdsRequested = false
                BillingClientLifecycle.getInstance(this.application).setActivity(this)
                BillingClientLifecycle.getInstance(this.application).create()
            }
            SettingKey.CLEAR_HISTORY -> showConfirmDialog(SettingKey.CLEAR_HISTORY)
            SettingKey.CLEAR_FAVORITES -> showConfirmDialog(SettingKey.CLEAR_FAVORITES)
            SettingKey.FACEBOOK_SHARE -> {
                // Shares this app's store page; the URL is built from the running package name, so
                // it follows whatever package the build has.
                val contentUrl = "https://play.google.com/store/apps/details?id=${applicationContext.packageName}"
                val builder = ShareLinkContent.Builder()
                builder.setContentUrl(Uri.parse(contentUrl))
                val shareDialog = ShareDialog(this)
                // AUTOMATIC mode lets the Facebook SDK pick between the native share dialog and
                // the web one.
                shareDialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC)
            }
            else -> {}
        }
    }

    private fun setupButtons() {
        findViewById<View>(IdRes.back).setOnClickListener { onBackButtonClick(it) }
        findViewById<View>(IdRes.home).setOnClickListener { onHomeButtonClick(it) }
    }

    private fun onBackButtonClick(view: View) {
        onBackPressed()
    }

    private fun onHomeButtonClick(view: View) {
        val value = intent.getStringExtra("switchToHomeKey")
        // Only a launch tagged FromDetailsActivity jumps straight back to MainActivity; CLEAR_TOP
        // finishes any activities above an existing MainActivity instance, this one included.
        if (value != null && value == "FromDetailsActivity") {
            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } else {
            onBackPressed()
        }
        // Runs on both branches, so the home fragment is selected even when the screen was just
        // closed through onBackPressed.
        fragmentsCommunicationListener.switchToHomeFragment()
    }

    /**
     * Click handlers
     */
    private fun openStoreRating() {
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

        // On API 21 and above the store opens as its own document without staying in history, so
        // backing out of it returns here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        }
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    private fun showConfirmDialog(key: SettingKey) {
        // Only the two clear keys inflate a layout; any other key would leave this null and fail
        // at the assertion below.
        var layout: View? = null
        when (key) {
            SettingKey.CLEAR_HISTORY -> layout = layoutInflater.inflate(LayoutIds.alert_clear_history, null)
            SettingKey.CLEAR_FAVORITES -> layout = layoutInflater.inflate(LayoutIds.alert_clear_favorites, null)
            else -> {}
        }

        val ok = layout!!.findViewById<TextView>(IdRes.ok)
        val cancel =  layout!!.findViewById<TextView>(IdRes.cancel)
        layout!!.findViewById<TextView>(IdRes.title).setTextColor(AppSettings.sharedInstance().mainColor)
        ok.setTextColor(AppSettings.sharedInstance().mainColor)
        val builder = AlertDialog.Builder(this)
        builder.setView(layout)
        // show() both builds and displays the dialog; if it has no window, the method returns
        // before wiring the buttons, so they stay inert.
        val alertDialog = builder.show()

        val window = alertDialog.window ?: return
        alertDialog.setCancelable(true)
        window.attributes.windowAnimations = StyleIds.DialogAnimation
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        ok.setOnClickListener { performClearAction(key, alertDialog, it) }
        cancel.setOnClickListener { cancelDialog(alertDialog, it) }
    }

    private fun performClearAction(key: SettingKey, alertDialog: AlertDialog, ok: View) {
        when (key) {
            SettingKey.CLEAR_HISTORY -> {
                // Passing no selection asks the provider to delete every row behind the URI.
                contentResolver.delete(WordbookHistoryProvider.CONTENT_URI, null, null)
                Toast.makeText(this, getString(StringRes.toast_clear_history), Toast.LENGTH_SHORT).show()
                alertDialog.dismiss()
                val intent = Intent()
                // Tags the result with which list was cleared, here history; the favorites branch
                // below tags it stringDataFavorites.
                intent.putExtra("data", "stringDataHistory")
                setResult(Activity.RESULT_OK, intent)
            }
            SettingKey.CLEAR_FAVORITES -> {
                contentResolver.delete(WordbookFavoritesProvider.CONTENT_URI, null, null)
                // Puts the extra on the intent that started this activity and returns that intent
                // as the result.
                setResult(Activity.RESULT_OK, intent.putExtra("data", "stringDataFavorites"))
                Toast.makeText(this, getString(StringRes.toast_clear_wordbook_favorites), Toast.LENGTH_SHORT).show()
                alertDialog.dismiss()
            }
            else -> {}
        }
    }

    private fun cancelDialog(alertDialog: AlertDialog, cancel: View) {
        alertDialog.dismiss()
    }

    private fun showTextSizeDialog() {
        val fonts = resources.getStringArray(ArrayIds.pref_textSize_entries)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val layout = layoutInflater.inflate(LayoutIds.alert_text_size, null)
        val radioGroup = layout.findViewById<RadioGroup>(IdRes.radioGroup)
        val ok = layout.findViewById<TextView>(IdRes.ok)
        val cancel = layout.findViewById<TextView>(IdRes.cancel)
        layout.findViewById<TextView>(IdRes.fontTitle).setTextColor(AppSettings.sharedInstance().mainColor)
        ok.setTextColor(AppSettings.sharedInstance().mainColor)
        val builder = AlertDialog.Builder(this)
        builder.setView(layout)
        val alertDialog = builder.show()

        val window = alertDialog.window ?: return
        // With no saved choice, index 1 is checked; e.g. a fresh install pre-checks the second
        // radio button.
        selectedTextSizeIndex = prefs.getInt(getString(StringRes.radio_button_Key), 1)
        (radioGroup.getChildAt(selectedTextSizeIndex) as RadioButton).isChecked = true
        // Button labels come from the text size string array by position, so the array needs at
        // least as many entries as the group has buttons.
        setRadioLabels(radioGroup, fonts)

        alertDialog.setCancelable(true)
        window.attributes.windowAnimations = StyleIds.DialogAnimation
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        ok.setOnClickListener { saveTextSizeChoice(radioGroup, fonts, alertDialog, it) }
        cancel.setOnClickListener { dismissDialog(alertDialog, it) }
    }

    private fun saveTextSizeChoice(radioGroup: RadioGroup, fonts: Array<String>, alertDialog: AlertDialog, ok: View) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        val textSizeKey = getString(StringRes.pref_textSize_key)
        val radioButtonKey = getString(StringRes.radio_button_Key)
        // Reads the chosen position, e.g. the third button gives 2, so fonts[2] is stored as the
        // text size and 2 as the radio index, which the next dialog pre-checks.
        selectedTextSizeIndex = getCheckedIndex(radioGroup)
        editor.putString(textSizeKey, fonts[selectedTextSizeIndex]).apply()
        editor.putInt(radioButtonKey, selectedTextSizeIndex).apply()
        // Redraws the settings rows so they pick up the newly stored text size.
        adapter!!.notifyDataSetChanged()
        alertDialog.dismiss()
    }

    private fun dismissDialog(alertDialog: AlertDialog, cancel: View) {
        alertDialog.dismiss()
    }

    private fun getCheckedIndex(radioGroup: RadioGroup): Int {
        // Maps the checked button's view id back to its position among the group's children.
        return radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.checkedRadioButtonId))
    }

    private fun setRadioLabels(radioGroup: RadioGroup, values: Array<String>) {
        var i = 0
        val count = radioGroup.childCount
        // The count check keeps the do-while from indexing child 0 of an empty group.
        if (count > 0) {
            do {
                val radioButton = radioGroup.getChildAt(i) as RadioButton
                radioButton.text = values[i]
                println(values[i])
                i++
            } while (i < count)
        }
    }

    /**
     * {@link ActivityCallbacks} Interface handlers
     */
    override fun onAdClose() {
        // Re-enables the back button disabled in onBackPressed before the activity finishes.
        findViewById<View>(IdRes.back).isEnabled = true
        finish()
    }

    /**
     *  {@link BillingClientLifecycle} Interface handlers
     */
    override fun onPurchasedInSettings() {
        findViewById<FrameLayout>(IdRes.admobView).visibility = View.GONE
        RequestCodes.isPurchased = true
        // Persists the purchase under the PURCHASED key so it outlives this process, while
        // isPurchased above changes the in-memory flag at once.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PURCHASED", true).apply()
        fragmentsCommunicationListener.updateFragmentsListener()
    }

    override fun alreadyOwnedInSettings() {
        findViewById<FrameLayout>(IdRes.admobView).visibility = View.GONE
        RequestCodes.isPurchased = true
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PURCHASED", true).apply()
        // Differs from onPurchasedInSettings only by this alert telling the user the item was
        // already owned.
        UiHelper.showPurchasedAlert(layoutInflater, this)
        fragmentsCommunicationListener.updateFragmentsListener()
    }

}
