/*
 * Hosts a translator screen that takes text from an edit field, a voice recognizer or an incoming
 * intent, translates it between English and the language code in AppSettings through the shared
 * Translator, and lets the user copy or speak either side. The direction flag isMainToAnother is
 * read from settings when the view is made and flipped by the change button. swapLanguages,
 * translate, voice search and text-to-speech all branch on that flag. Every input path stores its
 * text in inputText and calls translate(), which shows a loading dialog; the callback writes the
 * result into translatedText on the UI thread. canTranslate blocks repeated translate taps until
 * translate() or its callbacks set it back to true.
 */
package app.favorites

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.data.state.SearchMode
import app.ads.AnimRes
import app.ads.DrawableRes
import app.ads.IdRes
import app.ads.LayoutIds
import app.ads.StringRes
import app.ads.config.RequestCodes
import app.ads.translation.Translator
import app.ads.manager.AppSettings
import app.listeners.FragmentsCommunicationListener
import app.ads2.UiHelper
import java.util.ArrayList
import java.util.Locale

class TranslateFragment : Fragment(), View.OnClickListener {

    /**
     * Text actually handed to the Translator: inputText cut to at most 450 characters by
     * translate().
     */
    private var translationInput: String? = null
    /**
     * Created once in onCreateView and shut down in onDestroy; the `!!` uses in setTtsLanguage and
     * speak rely on it having been created.
     */
    private var tts: TextToSpeech? = null
    /**
     * Latest text waiting to be translated, set from arguments, the Done key, the translate
     * button, voice results or translateText; only translate() consumes it.
     */
    private var inputText: String? = null
    /**
     * Last translation from the Translator callback, stored before the result is posted to the UI
     * thread.
     */
    private var translatedResult: String? = null
    /**
     * True means English is the source and the configured language the target; the default is
     * overwritten from settings in onCreateView.
     */
    private var isMainToAnother = true
    /**
     * Gate for the translate button: cleared when a translation starts so further taps are ignored
     * until it is set back.
     */
    private var canTranslate = true
    /**
     * One set shared by animateTranslateButton, which starts it, and showTranslation, which
     * cancels it.
     */
    private val animatorSet = AnimatorSet()

    /**
     * Must be assigned by the host before the edit text gains focus or a settings result arrives,
     * or access throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

    /**
     * Only the TEXT argument is read here; it seeds inputText, which is not translated until
     * something calls translate().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            inputText = it.getString(TEXT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(
            LayoutIds.fragment_translate,
            container, false
        )

        // Re-read on every view creation, so a direction flipped with the change button does not
        // survive a recreated view.
        isMainToAnother =
            AppSettings.sharedInstance().searchMode == SearchMode.MODE_MAIN_TO_ANOTHER
        // One engine for the fragment, however often its view is made again; onDestroy releases it.
        if (tts == null) tts = TextToSpeech(context, null)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rootLayout = view.findViewById<ConstraintLayout>(IdRes.root_layout)
        rootLayout.setBackgroundColor(AppSettings.sharedInstance().mainColor)
        view.findViewById<View>(IdRes.bottomView)
            .setBackgroundColor(AppSettings.sharedInstance().secondaryColor)

        view.findViewById<ImageView>(IdRes.translate)
            .setImageResource(AppSettings.sharedInstance().translateButton)

        setupClickListeners()
        // Applies the flags and voice-button state for the current direction; it also exchanges
        // the two text fields, as it does on every call.
        swapLanguages()
        setupEditText()
    }

    /**
     * Each animator scales the button to 0.6 over 100 ms and reverses once, so the button shrinks
     * and springs back in about 200 ms.
     */
    private fun animateTranslateButton() {
        val translateButton = view?.findViewById<View>(IdRes.translate)
        val scaleX = ObjectAnimator.ofFloat(translateButton, "scaleX", 0.6f)
        val scaleY = ObjectAnimator.ofFloat(translateButton, "scaleY", 0.6f)
        scaleX.duration = 100
        scaleY.duration = 100
        scaleX.repeatMode = ValueAnimator.REVERSE
        scaleY.repeatMode = ValueAnimator.REVERSE
        scaleX.repeatCount = 1
        scaleY.repeatCount = 1
        animatorSet.playTogether(scaleX, scaleY)
        animatorSet.start()
    }

    /**
     * The Done action with a plain text input type gives the keyboard a Done key, which
     * onEditorAction turns into a translation; focus changes are passed to the drawer lock.
     */
    private fun setupEditText() {
        val editText = requireView().findViewById<EditText>(IdRes.textToTranslate)
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        editText.setOnEditorActionListener { view, actionId, _ ->
            onEditorAction(view, actionId)
        }
        editText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            onFocusChanged(view, hasFocus)
        }
    }

    /**
     * Returns true to consume Done after translating and hiding the keyboard; any other action
     * returns false so the default handling runs.
     */
    private fun onEditorAction(view: TextView, actionId: Int): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            inputText = requireView().findViewById<EditText>(IdRes.textToTranslate).text.toString()
            translate()
            hideKeyboardFor(this)
            true
        } else false
    }

    /**
     * Locks the drawer while the edit field has focus and unlocks it when focus leaves.
     */
    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
    }

    /**
     * Moves the input text into the result view and the result text into the input, then trades
     * the two flag images between the views. The voice button is enabled with the yellow icon only
     * when isMainToAnother is true; otherwise it is grey and disabled.
     */
    private fun swapLanguages() {

        // Captured before the input is overwritten so it can be moved into the result view.
        val textToTranslate =
            requireView().findViewById<EditText>(IdRes.textToTranslate).text.toString()
        requireView().findViewById<EditText>(IdRes.textToTranslate)
            .setText(requireView().findViewById<TextView>(IdRes.translatedText).text.toString())
        requireView().findViewById<TextView>(IdRes.translatedText).text = textToTranslate

        if (isMainToAnother) {
            requireView().findViewById<ImageView>(IdRes.firstLanguage).setImageDrawable(
                AppSettings.instance.switchAbFlag
            )
            requireView().findViewById<ImageView>(IdRes.secondLanguage).setImageDrawable(
                AppSettings.instance.switchBaFlag
            )
            requireView().findViewById<ImageView>(IdRes.voiceSearch)
                .setImageResource(DrawableRes.voice_yellow_3x)
            requireView().findViewById<ImageView>(IdRes.voiceSearch).isEnabled = true

        } else {
            requireView().findViewById<ImageView>(IdRes.secondLanguage).setImageDrawable(
                AppSettings.instance.switchAbFlag
            )
            requireView().findViewById<ImageView>(IdRes.firstLanguage).setImageDrawable(
                AppSettings.instance.switchBaFlag
            )
            requireView().findViewById<ImageView>(IdRes.voiceSearch)
                .setImageResource(DrawableRes.voice_grey_3x)
            requireView().findViewById<ImageView>(IdRes.voiceSearch).isEnabled = false
        }
    }

    /**
     * Copies the translated text under the clip label "key" only when it is not empty; otherwise
     * nothing is copied and the notCopied message is shown.
     */
    @Suppress("DEPRECATION")
    private fun copyTranslatedText() {
        var message = StringRes.copied
        val text = requireView().findViewById<TextView>(IdRes.translatedText).text.toString()
        if (text.isNotEmpty()) {
            val clipboard = requireActivity().getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager
            val clip = ClipData.newPlainText("key", text)
            clipboard.setPrimaryClip(clip)
        } else {
            message = StringRes.notCopied
        }
        Toast.makeText(requireContext(), getString(message), Toast.LENGTH_SHORT).show()
    }

    private fun hideKeyboard(context: Context, view: View) {
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Needs both the view, for its window token, and the activity, for the input service; if
     * either is null, as after the view is destroyed, it does nothing.
     */
    private fun hideKeyboardFor(fragment: Fragment) {
        val view = fragment.view
        val context = fragment.activity
        if (view != null && context != null)
            hideKeyboard(context, view)
    }

    @Suppress("DEPRECATION")
    private fun setupClickListeners() {
        requireView().findViewById<LinearLayout>(IdRes.changeLayout).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.speakText).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.translate).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.settings).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.voiceSearch).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.speakTranslatedText).setOnClickListener(this)
        requireView().findViewById<ImageView>(IdRes.copy).setOnClickListener(this)
    }

    /**
     * When the page becomes visible the edit field may take focus again; when hidden it loses
     * focusability and the keyboard is closed. Both branches run only if the view exists and
     * contains searchEditText.
     */
    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && view?.findViewById<View>(IdRes.searchEditText) != null) {
            val editText = requireView().findViewById<EditText>(IdRes.textToTranslate)
            editText.isFocusableInTouchMode = true
            editText.isFocusable = true
        } else if (!isVisibleToUser && view?.findViewById<View>(IdRes.searchEditText) != null) {
            val editText = requireView().findViewById<EditText>(IdRes.textToTranslate)
            editText.isFocusableInTouchMode = false
            editText.isFocusable = false
            hideKeyboardFor(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            IdRes.translate -> {
                // A second tap while a translation is in flight is ignored; translate() or its
                // callbacks reopen the gate.
                if (canTranslate) {
                    canTranslate = false
                    animateTranslateButton()
                    hideKeyboardFor(this)
                    inputText = requireView().findViewById<EditText>(IdRes.textToTranslate)
                        .text
                        .toString()
                    translate()
                }
            }
            IdRes.copy -> {
                copyTranslatedText()
                UiHelper.animateView(requireView().findViewById(IdRes.copy))
            }
            IdRes.changeLayout -> {
                // Only the in-memory flag changes; settings are not written here, so onCreateView
                // restores the stored direction.
                isMainToAnother = !isMainToAnother
                swapLanguages()
            }
            IdRes.speakText -> {
                UiHelper.animateView(requireView().findViewById(IdRes.speakText))
                // Picks the source-side locale for the current direction before speaking the input
                // field.
                setTtsLanguage(
                    AppSettings.sharedInstance().languageCode,
                    view.id
                )
                speak(requireView().findViewById<EditText>(IdRes.textToTranslate).text.toString())
            }
            IdRes.speakTranslatedText -> {
                UiHelper.animateView(requireView().findViewById(IdRes.speakTranslatedText))
                // Same as above but for the translated side, which gets the opposite locale.
                setTtsLanguage(
                    AppSettings.sharedInstance().languageCode,
                    view.id
                )
                speak(requireView().findViewById<TextView>(IdRes.translatedText).text.toString())
            }
            IdRes.voiceSearch -> {
                UiHelper.animateView(requireView().findViewById(IdRes.voiceSearch))
                requireView().findViewById<EditText>(IdRes.textToTranslate).requestFocus()
                // Free-form recognition in English when translating from English, otherwise in the
                // configured language; the spoken result comes back through onActivityResult under
                // the same request code.
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE,
                    if (isMainToAnother) "en" else AppSettings.sharedInstance().languageCode
                )
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
                startActivityForResult(intent, 6660)
            }
            IdRes.settings -> {
                // A RESULT_OK from settings makes onActivityResult notify the host through
                // onFragmentsCommunication.
                startActivityForResult(
                    Intent(
                        requireContext(),
                        SettingsActivity::class.java
                    ), RequestCodes.SETTINGS_REQUEST_CODE
                )
                // Called right after starting the activity so the enter and exit animations
                // replace the default transition.
                requireActivity().overridePendingTransition(AnimRes.enter, AnimRes.exit)
            }
        }
    }

    /**
     * The source side uses the device locale when isMainToAnother is true and Locale(languageCode)
     * otherwise; the translated side is the reverse. With the flag true and code "fr", speakText
     * uses Locale.getDefault() and speakTranslatedText uses Locale("fr"). Any other id leaves the
     * engine language unchanged.
     */
    private fun setTtsLanguage(languageCode: String, viewId: Int) {
        when (viewId) {
            IdRes.speakText -> tts!!.language = if (isMainToAnother) Locale.getDefault()
            else Locale(languageCode)
            IdRes.speakTranslatedText -> tts!!.language = if (isMainToAnother) Locale(languageCode)
            else Locale.getDefault()
        }
    }

    /**
     * QUEUE_FLUSH drops anything still being spoken. API 21 and later use the four-argument
     * overload with no params and no utterance id; older versions use the three-argument one.
     */
    private fun speak(text: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    @SuppressLint("InflateParams")
    private fun translate() {
        inputText?.let {
            if (it.isNotEmpty()) {
                if (!UiHelper.isInternetAvailable(requireContext())) {
                    canTranslate = true
                    Toast.makeText(
                        context, getString(StringRes.no_internet_connection),
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                translationInput = it
                // A 500-character input sends only characters 0 to 449; the remaining 50 are
                // dropped.
                if (it.length > 450) {
                    translationInput = it.substring(0, 450)
                }
                val languages = ArrayList<String>()
                // With isMainToAnother true and code "de" the list is ["en", "de"]; with it false
                // it is ["de", "en"].
                if (isMainToAnother) {
                    languages.add("en")
                    languages.add(AppSettings.sharedInstance().languageCode)
                } else {
                    languages.add(AppSettings.sharedInstance().languageCode)
                    languages.add("en")
                }
                // A new dialog is made for each call and passed to both callbacks so they can
                // dismiss the one they belong to.
                val loadingDialog = Dialog(requireContext())
                UiHelper.showLoadingDialog(loadingDialog, requireActivity())

                Translator.sharedInstance().translateText(
                    translationInput,
                    languages,
                    object : Translator.TranslationCallback {
                        override fun onFinish(translation: String) {
                            translatedResult = translation
                            // The result is posted to the UI thread before touching views; if the
                            // fragment has no activity, nothing is shown and the text stays only
                            // in translatedResult.
                            activity?.runOnUiThread {
                                showTranslation(translation, loadingDialog)
                            }
                        }

                        // The error text is not shown; the dialog closes and the gate reopens so
                        // the user can try again.
                        override fun onError(error: String) {
                            if (loadingDialog.isShowing) {
                                loadingDialog.dismiss()
                            }
                            canTranslate = true
                        }
                    })
                // Returning here skips the reset below, so the gate stays closed until a callback
                // runs.
                return
            }
        }
        // Reached when inputText is null or empty.
        canTranslate = true
    }

    private fun showTranslation(finalText: String, loadingDialog: Dialog) {
        // The view may be gone by the time the result arrives; the text is then only kept.
        view?.findViewById<TextView>(IdRes.translatedText)?.text = finalText
        // Closes the dialog, reopens the gate and stops the button pulse if it is still running.
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        canTranslate = true
        animatorSet.cancel()
    }

    /**
     * Reads the "result" text and a SearchMode under LANGUAGE from the intent; the cast throws if
     * that extra is missing or of another type. The text goes into the edit field and is
     * translated.
     */
    fun translateText(data: Intent) {
        val text = data.getStringExtra("result")
        @Suppress("DEPRECATION")
        val mode = data.getSerializableExtra(LANGUAGE) as SearchMode
        inputText = text
        // Both parts are HTML-encoded so characters such as < or & in the input show as text
        // rather than markup. A 460-character input shows characters 0 to 449 in black and the
        // last 10 in red; translate() later sends only the black part.
        if (inputText != null && inputText!!.length > 450) {
            // Text beyond the 450-character limit is shown in red
            val overLimit = TextUtils.htmlEncode(inputText!!.substring(450))
            val html =
                "<font color=#000000>${TextUtils.htmlEncode(inputText!!.substring(0, 450))}</font><font color=#e50000>$overLimit</font>"
            // EDITABLE keeps the styled text editable in the field; API 24 and later need the mode
            // flag for fromHtml.
            @Suppress("DEPRECATION")
            requireView().findViewById<EditText>(IdRes.textToTranslate)
                .setText(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                        html,
                        Html.FROM_HTML_MODE_LEGACY
                    ) else
                        Html.fromHtml(html), TextView.BufferType.EDITABLE
                )
            translate()
        } else {
            // Empty text leaves the field unchanged; translate() then only reopens the gate.
            if (inputText!!.isNotEmpty()) {
                requireView().findViewById<EditText>(IdRes.textToTranslate).setText(inputText)
            }
            translate()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code matches the one used for the voice intent.
        if (requestCode == 6660 && resultCode == Activity.RESULT_OK && data != null) {
            // Uses the first recognition alternative, result[0], as both the field text and the
            // text to translate.
            val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (result != null) {
                requireView().findViewById<EditText>(IdRes.textToTranslate).setText(result[0])
                inputText = result[0]
                translate()
            }
        }
        // The three request checks are independent; a result matches at most one code.
        if (requestCode == RequestCodes.TRANSLATE_REQUEST_CODE
            && resultCode == Activity.RESULT_OK && data != null
        ) {
            translateText(data)
        }
        if (requestCode == RequestCodes.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            fragmentsCommunicationListener.onFragmentsCommunication()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        if (tts != null) {
            // stop cuts off current speech before shutdown frees the engine.
            tts!!.stop()
            tts!!.shutdown()
        }
        super.onDestroy()
    }

    /**
     * Runs after the framework restores saved view state, so text restored from an earlier
     * instance is cleared; the inputText field is left as it is.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        requireView().findViewById<EditText>(IdRes.textToTranslate).setText("")
    }

    companion object {
        private const val TEXT = "text"
        private const val LANGUAGE = "language"

        /**
         * Stores both strings as arguments, nulls allowed; onCreate reads only TEXT.
         */
        @JvmStatic
        fun newInstance(text: String?, language: String?) =
            TranslateFragment().apply {
                arguments = Bundle().apply {
                    putString(TEXT, text)
                    putString(LANGUAGE, language)
                }
            }
    }
}
