/*
 * Drives a search screen that lists phrases matching typed, spoken or restored text, and lets the
 * user flip the translation direction. When the view is created, WordSearchTask picks a start word
 * from the history provider or a default. Its onPostExecute fills the phrases list through
 * showPhrases, then setupRecyclerView hands that list to HomeListAdapter. Every later edit of the
 * search field passes through the text watcher to search and showPhrases, first switching
 * direction by the script of the text when the configured language is not Latin. Toggling
 * direction runs PhraseQueryTask, which turns the first shown phrase into a word on the other side
 * and searches again, while the shared mainToAnother flag decides flags, title and voice language.
 */
package app.favorites

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.BaseColumns
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.data.state.ImageNames
import com.eltefen.codebhak.data.state.NavigationSource
import com.eltefen.codebhak.data.state.SearchMode
import com.eltefen.codebhak.data.loaders.GrammarIdLoader
import com.eltefen.codebhak.data.loaders.GrammarPhraseIdLoader
import com.eltefen.codebhak.data.loaders.GrammarWordLoader
import com.eltefen.codebhak.data.loaders.MeaningIdLoader
import com.eltefen.codebhak.data.loaders.MeaningWordLoader
import com.eltefen.codebhak.data.loaders.TranslationLoader
import com.eltefen.codebhak.data.history.WordbookHistoryProvider
import com.eltefen.codebhak.data.phrase.PhraseContract

import app.ads.AnimRes
import app.ads.IdRes
import app.ads.LayoutIds
import app.ads.SearchKeyType
import app.ads.config.RequestCodes
import app.database.CursorHelper
import app.ads.manager.AppSettings
import app.listeners.FragmentsCommunicationListener
import app.listeners.ItemSelectionListener
import app.listeners.ListAdapterListener
import app.model.Phrase
import app.ads2.SpacingItemDecoration
import app.ads2.UiHelper
import app.adapter.HomeListAdapter

import java.util.TreeMap

/**
 * The host activity must implement ItemSelectionListener, which onAttach checks. Most methods
 * dereference view with !!, so they may only run between onViewCreated and the destruction of the
 * view.
 */
class HomeFragment : Fragment() {
    /**
     * Created only in setupRecyclerView, after the first WordSearchTask result. Until then
     * showPhrases skips updating it, and notifyChange or notifyDataChanged would throw.
     */
    private var phraseAdapter: HomeListAdapter? = null
    private var itemSelectionListener: ItemSelectionListener? = null
    /**
     * Holds the latest direction-toggle query. searchPhrase cancels it before starting a new one,
     * so only the newest task reaches onPostExecute.
     */
    private var phraseTask: PhraseQueryTask? = null
    /**
     * Assigned in onViewCreated through startWordSearchTask. cancelWordSearchTask dereferences it
     * with !!.
     */
    private var wordSearchTask: WordSearchTask? = null

    /**
     * True means English to the configured language, false the reverse. It is seeded from
     * AppSettings.searchMode in onCreateView, flipped by toggleLanguage, and set by
     * updateLanguageMode and by extractWord. configureLanguage and startVoiceSearch read it.
     */
    private var mainToAnother = true
    /**
     * Null until showPhrases first runs. Each run replaces it with a new list, which is then
     * passed to the adapter.
     */
    private var phrases: ArrayList<Phrase>? = null
    /**
     * Never assigned in this class. The host must set it before any click handler or transition
     * callback uses it, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

    /**
     * Reading this property is what performs the reset: it clears the text and animates the
     * MotionLayout back to its start state. The completion handler for that state then disables
     * and hides the field.
     */
    private val resetSearchView: Unit
        private get() {
            view!!.findViewById<EditText>(IdRes.searchEditText).text.clear()
            view!!.findViewById<MotionLayout>(IdRes.motionLayout).transitionToStart()
        }

    /**
     * Uses v only for its window token.
     */
    private fun hideKeyboard(context: Context, v: View) {
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }


    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }

        //region: ClickListeners
        private fun onVoiceClicked(fragment: HomeFragment, view: View) {
            fragment.startVoiceSearch()
        }

        private fun onMoreClicked(fragment: HomeFragment, view: View) {
            fragment.fragmentsCommunicationListener.openNavigationDrawer()
        }

        private fun onCloseClicked(fragment: HomeFragment, view: View) {
            // Clearing fires the text watcher, which swaps the close icon for the voice icon. The
            // now empty query starts no search.
            fragment.view!!
                .findViewById<EditText>(IdRes.searchEditText)
                .text
                .clear()
        }

        private fun onBackClicked(fragment: HomeFragment, view: View) {
            fragment.hideKeyboardFor(fragment)
            // checkNotNull throws when the calling thread has no Looper. The reset is then read
            // 200 ms after the keyboard-hide request, on that same Looper.
            val looper = checkNotNull(Looper.myLooper())
            Handler(looper).postDelayed({
                fragment.resetSearchView
            }, 200)
        }

        /**
         * Opens the settings screen; its result is handled in onActivityResult.
         * @param view
         */
        private fun openSettings(fragment: HomeFragment, view: View) {
            // The result comes back under SETTINGS_REQUEST_CODE. overridePendingTransition is
            // called right after starting, so the custom enter and exit animations apply to this
            // launch.
            val intent = Intent(fragment.context, SettingsActivity::class.java)
            fragment.startActivityForResult(intent, RequestCodes.SETTINGS_REQUEST_CODE)
            fragment.activity?.overridePendingTransition(AnimRes.enter, AnimRes.exit)
        }

        private fun onCameraClicked(fragment: HomeFragment, view: View) {
            fragment.fragmentsCommunicationListener.startImageDetection()
        }

        @SuppressLint("UseRequireInsteadOfGet")
        private fun toggleLanguage(fragment: HomeFragment, view: View) {
            // phrases is null until showPhrases has run once: before WordSearchTask has completed,
            // and so built the list, the tap does nothing.
            if (fragment.phrases == null) return
            // Cancelling keeps a still-running start-word lookup from later calling showPhrases
            // and overwriting the toggled result, because AsyncTask skips onPostExecute for a
            // cancelled task.
            fragment.cancelWordSearchTask()
            fragment.mainToAnother = !fragment.mainToAnother
            // Toggling re-queries the first phrase shown, in the new direction.
            if (!fragment.phrases!!.isEmpty()) {
                // Example: with "house" at the top of the list and mainToAnother true, the flag
                // becomes false and searchPhrase("house") looks up a word for the reverse
                // direction.
                fragment.searchPhrase(fragment.phrases!![0].phrase)
            }
        }

        private fun expandSearchLayout(fragment: HomeFragment, view: View) {
            // Completing at the end state runs the searchTop branch of the transition listener,
            // which enables the field, opens the keyboard and locks the drawer.
            fragment.view!!.findViewById<MotionLayout>(IdRes.motionLayout).transitionToEnd()
        }
        //endregion

        private fun onEditorAction(
            fragment: HomeFragment,
            textView: TextView?,
            actionId: Int,
            keyEvent: KeyEvent?
        ): Boolean {
            // Only IME_ACTION_DONE is consumed. Returning false for other actions lets the
            // EditText run its default handling.
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                fragment.hideKeyboardFor(fragment)
                handled = true
            }
            return handled
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This and every later step dereference this.view, which is non-null from this callback
        // on.
        setBackgrounds()

        this.view!!.findViewById<EditText>(IdRes.searchEditText)
            .setOnEditorActionListener { v, actionId, event ->
                onEditorAction(this, v, actionId, event)
            }

        setupClickListeners()

        // The task runs asynchronously, so phraseAdapter stays null until it finishes. Phrases
        // found by typing before then are stored but not displayed; the task's own list then
        // replaces them.
        startWordSearchTask()
        setupSearchTextWatcher()
        // Draws flags and title for the direction read in onCreateView. A null loadWord leaves the
        // override branch of configureLanguage untaken.
        configureLanguage(mainToAnother,null)
        setupTransitionListener()
    }




    private fun startVoiceSearch() {
        view!!.findViewById<EditText>(IdRes.searchEditText).requestFocus()
        // The recognition language follows the direction: "en" for English-to-language, otherwise
        // the configured language code.
        val intentSpeech = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intentSpeech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intentSpeech.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            if (mainToAnother) "en" else AppSettings.sharedInstance().languageCode
        )
        intentSpeech.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
        // Request code 6660 must match the check in onActivityResult. That check writes the first
        // result into the search field, which triggers the text watcher.
        startActivityForResult(intentSpeech, 6660)
    }

    private fun setBackgrounds() {
        // Both drawables are taken from AppSettings every time the view is created.
        view!!.findViewById<View>(IdRes.homeTopView).background =
            AppSettings.sharedInstance().topViewHomeBackground
        view!!.findViewById<ImageView>(IdRes.main_image).background =
            AppSettings.sharedInstance().mainImage
    }

    private fun searchIfNotEmpty(query: String?) {
        // A null or empty query leaves the current list untouched, so emptying the field keeps the
        // last results on screen.
        if (query != null && query.isNotEmpty()) {
            showPhrases(query)
        }
    }

    private fun setupTransitionListener() {

        // Both end states of the MotionLayout are handled in onTransitionCompleted: starting
        // collapses the search UI and searchTop opens it.
        view!!.findViewById<MotionLayout>(IdRes.motionLayout)
            .setTransitionListener(object : MotionLayout.TransitionListener {
                override fun onTransitionCompleted(
                    motionLayout: MotionLayout?,
                    currentId: Int
                ) {
                    // Collapsed state: the field is disabled, cleared and hidden, the drawer is
                    // unlocked, and the search label and icon are shown.
                    if (currentId == IdRes.starting) {
                        view!!.findViewById<EditText>(IdRes.searchEditText).setEnabled(false)
                        view!!.findViewById<EditText>(IdRes.searchEditText).text.clear()
                        view!!.findViewById<EditText>(IdRes.searchEditText).visibility = View.INVISIBLE
                        view!!.findViewById<ImageView>(IdRes.backImageSearch).visibility = View.GONE
                        fragmentsCommunicationListener.lockOrUnLockDrawer(false)
                        // The clear above fires the text watcher, which makes the voice icon
                        // visible. This GONE must stay after that clear to take effect.
                        view!!.findViewById<ImageView>(IdRes.voiceImage).visibility = View.GONE
                        view!!.findViewById<TextView>(IdRes.search).visibility = View.VISIBLE
                        view!!.findViewById<ImageView>(IdRes.searchImage).visibility = View.VISIBLE
                    }
                    // Expanded state: the keyboard is forced open against the search layout's
                    // window token, the field is enabled and focused, and the drawer is locked
                    // with true.
                    if (currentId == IdRes.searchTop) {
                        val imm =
                            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInputFromWindow(
                            view!!.findViewById<LinearLayout>(IdRes.searchLayout).applicationWindowToken,
                            InputMethodManager.SHOW_FORCED,
                            0
                        )
                        view!!.findViewById<EditText>(IdRes.searchEditText).setEnabled(true)
                        view!!.findViewById<ImageView>(IdRes.backImageSearch).visibility = View.VISIBLE
                        view!!.findViewById<EditText>(IdRes.searchEditText).visibility = View.VISIBLE
                        view!!.findViewById<EditText>(IdRes.searchEditText).requestFocus()
                        view!!.findViewById<ImageView>(IdRes.voiceImage).visibility = View.VISIBLE
                        view!!.findViewById<ImageView>(IdRes.searchImage).visibility = View.GONE
                        fragmentsCommunicationListener.lockOrUnLockDrawer(true)
                    }
                }

                override fun onTransitionTrigger(
                    motionLayout: MotionLayout?,
                    triggerId: Int,
                    positive: Boolean,
                    progress: Float
                ) {
                }

                override fun onTransitionChange(
                    motionLayout: MotionLayout?,
                    startId: Int,
                    endId: Int,
                    progress: Float
                ) {
                }

                override fun onTransitionStarted(
                    motionLayout: MotionLayout?,
                    startId: Int,
                    endId: Int
                ) {
                    // Hides the search label as soon as expansion begins from the starting state.
                    // Only the starting branch of onTransitionCompleted shows it again.
                    run { if (startId == IdRes.starting) view!!.findViewById<TextView>(IdRes.search).visibility = View.GONE }
                }
            })
    }

    private fun cancelWordSearchTask() {
        // cancel(false) lets a running doInBackground finish but prevents its onPostExecute. On an
        // already finished task it has no effect.
        wordSearchTask!!.cancel(false)
    }

    private fun setupSearchTextWatcher() {
        view!!.findViewById<EditText>(IdRes.searchEditText).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            // Runs on every edit, including text set in code by voice results and by clears. It
            // updates the icons first, then may switch direction, then searches.
            override fun afterTextChanged(editable: Editable?) {
                updateIconVisibility(editable)


                // Direction is guessed from the script only when UiHelper reports the configured
                // language as not Latin. Otherwise the current direction is kept.
                if (!UiHelper.isLanguageLatin(
                        AppSettings.sharedInstance().languageName,
                        context!!
                    )
                ) {
                    updateLanguageMode(editable.toString())
                }
                search(editable.toString())

            }
        })
    }

    private fun updateIconVisibility(editable: Editable?) {
        // Null and empty are treated alike: close icon hidden, voice icon shown.
        if (editable == null || editable.isEmpty()) {
            view!!.findViewById<ImageView>(IdRes.closeImage).visibility = View.GONE
            view!!.findViewById<ImageView>(IdRes.voiceImage).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ImageView>(IdRes.closeImage).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(IdRes.voiceImage).visibility = View.GONE
        }
    }

    private fun updateLanguageMode(editable: String) {
        // Example: "book" is all ASCII and gives MODE_MAIN_TO_ANOTHER, while any non-ASCII
        // character gives MODE_ANOTHER_TO_MAIN. Empty text changes nothing.
        if (editable.isNotEmpty()) {
            val mode: SearchMode
            if (isLatinText(editable)) {
                mainToAnother = true
                configureLanguage(true,null)
                mode = SearchMode.MODE_MAIN_TO_ANOTHER
            } else {
                mainToAnother = false
                configureLanguage(false,null)
                mode = SearchMode.MODE_ANOTHER_TO_MAIN
            }
            // The mode is saved in AppSettings, so the next WordSearchTask reads history for this
            // direction.
            AppSettings.sharedInstance().searchMode = mode
        }
    }

    private fun loadPhraseQuery(query: String) {
        // Matches phrases whose text equals query exactly. projection and returnedColumns are both
        // the single "id" column, so doInBackground collects one id per matching row.
        val projection = arrayOf("id")
        val selectionArgs = arrayOf(query)
        phraseTask = PhraseQueryTask(
            PhraseContract.CONTENT_URI,
            projection,
            "`phrase` = ? ",
            selectionArgs,
            null,
            projection,
            requireActivity(),
            SearchKeyType.PHRASE_ID,
            query
        )
        phraseTask!!.execute()
    }

    private fun showPhrases(query: String) {
        // A null cursor returns at once and leaves phrases, the empty view and the adapter
        // unchanged.
        val cursor = CursorHelper.getCursorFromQuery(requireActivity(), query) ?: return
        phrases = ArrayList()
        var lastPhrase: String? = ""
        cursor.moveToFirst()
        // Only consecutive duplicates are dropped. Rows "go ", "go", "went", "go" keep "go ",
        // "went", "go", because lastPhrase changes only when a row is kept. After a null phrase
        // the next row is always kept.
        while (!cursor.isAfterLast) {
            val entry = Phrase()
            val phrase = cursor.getString(cursor.getColumnIndex("phrase"))
            // skip a row whose phrase repeats the previous one
            if (lastPhrase != null && phrase != null && lastPhrase.trim { it <= ' ' } == phrase.trim { it <= ' ' }) {
                cursor.moveToNext()
                continue
            }
            entry.phrase = phrase
            val id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID))
            entry.id = id
            lastPhrase = phrase
            phrases!!.add(entry)
            cursor.moveToNext()
        }
        cursor.close()
        val emptyView = requireView().findViewById<View>(IdRes.emptyView)
        emptyView.visibility = if (phrases!!.isEmpty()) View.VISIBLE else View.GONE
        // Null on the run from WordSearchTask.onPostExecute. setupRecyclerView then builds the
        // adapter around this same list.
        phraseAdapter?.setPhrases(phrases)
    }

    @SuppressLint("Range")
    private fun queryLastWord(wordLanguage: String?): String {
        var word = ""

        val projection = arrayOf("wordbookID", "word")
        val selectionArgs = arrayOf(wordLanguage)
        WordbookHistoryProvider.getInstance()
        val cursor = requireActivity().contentResolver.query(
            WordbookHistoryProvider.CONTENT_URI,
            projection,
            "wordLanguage=? ",
            selectionArgs,
            null
        )
        if (cursor!!.moveToLast()) {
            word = cursor.getString(cursor.getColumnIndex("word"))
        }
        cursor.close()
        return word
    }

    /**
     * finds the top-most view inside of the fragment's layout and hides the keyboard using it
     * @param fragment - the fragment whose view is used
     */
    private fun hideKeyboardFor(fragment: HomeFragment) {
        // Returns silently when the fragment has no view or activity.
        val currentView = fragment.view ?: return
        val activity = fragment.activity ?: return
        hideKeyboard(activity, currentView)
    }


    /**
     * Called from WordSearchTask.onPostExecute, right after showPhrases. A tap reports the word
     * and position to the host under "wordbook_home", and only then records WORDBOOK_BROWSE as the
     * navigation source.
     */
    private fun setupRecyclerView() {
        val layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        phraseAdapter = HomeListAdapter(phrases, requireActivity())
        phraseAdapter?.setListAdapterListener(object : ListAdapterListener {
            override fun onClick(word: String, position: Int) {
                itemSelectionListener!!.onItemSelected("wordbook_home", position, word, null)
                ImageNames.navigationSource = NavigationSource.WORDBOOK_BROWSE
            }

            override fun onStartLoadRow(position: Int) {}
        })

        val recyclerView: RecyclerView =
            requireView().findViewById<RecyclerView>(IdRes.recyclerView)
        // The value from UiHelper.convertDpToPixel is truncated by toInt, so 2.75 becomes 2.
        val spacingInPixels = UiHelper.convertDpToPixel(1F, requireContext()).toInt()
        recyclerView.addItemDecoration(SpacingItemDecoration(spacingInPixels))

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = phraseAdapter
    }

    /**
     * Chooses the start word. Without a search mode it uses the default English word; otherwise it
     * uses the last history word for the current mode, falling back to that mode's default.
     * onPostExecute must call showPhrases before setupRecyclerView, since the adapter wraps the
     * list showPhrases has just built.
     */
    inner class WordSearchTask : AsyncTask<Void?, Void?, String>() {
        override fun doInBackground(vararg voids: Void?): String {
            var word: String
            if (AppSettings.sharedInstance().searchMode == null) {
                word = AppSettings.sharedInstance().DEFAULT_ENGLISH_WORD
            } else when (AppSettings.sharedInstance().searchMode) {
                SearchMode.MODE_ANOTHER_TO_MAIN -> {
                    word = queryLastWord(SearchMode.MODE_ANOTHER_TO_MAIN.mName)
                    if (word.isEmpty()) {
                        // Returns early, so this default is not written to AppSettings.mainWord.
                        return AppSettings.sharedInstance().DEFAULT_ANOTHER_WORD
                    }
                }
                SearchMode.MODE_MAIN_TO_ANOTHER -> {
                    word = queryLastWord(SearchMode.MODE_MAIN_TO_ANOTHER.mName)
                    if (word.isEmpty()) {
                        word = AppSettings.sharedInstance().DEFAULT_ENGLISH_WORD
                    }
                    // Only the main-to-another path stores the word, whether it came from history
                    // or from the default.
                    AppSettings.sharedInstance().mainWord = word
                }
                else -> word = ""
            }
            return word
        }

        override fun onPostExecute(lastWord: String) {
            super.onPostExecute(lastWord)
            showPhrases(lastWord)
            setupRecyclerView()
        }
    }


    /**
     * Turns a phrase into a word in the other direction. doInBackground finds the phrase's ids and
     * runs the loaders that fill meaningsMap. onPostExecute then picks a word with
     * dispatchMeanings and searches for it. selectionWord is the phrase text itself and feeds the
     * grammar chain.
     */
    inner class PhraseQueryTask(
        private val uri: Uri,
        private val projection: Array<String>,
        private val selection: String,
        private val selectionArgs: Array<String>,
        private val sortOrder: String?,
        private val returnedColumns: Array<String>,
        private val activity: Activity?,
        searchKey: SearchKeyType?,
        private val selectionWord: String
    ) :
        AsyncTask<Void?, Void?, List<String>?>() {
        /**
         * Reset in fetchMeanings. Translations are stored under mainKey, meaning words under
         * englishKey and grammar words under anotherKey. As a TreeMap it iterates keys in string
         * order, so englishKey comes before mainKey, which comes before anotherKey.
         */
        private var meaningsMap: TreeMap<String, List<String>>? = null
        private var firstWord: String? = null
        private val englishKey = "Aparan"
        private val anotherKey = "C"
        private val mainKey = "B"

        /**
         * Picks a word from the loaded meanings and searches for it.
         * @param map - the loaded meanings by key.
         */
        private fun dispatchMeanings(
            map: TreeMap<String, List<String>>,
            word: String,
            anotherWord: String?
        ) {
            // Walks the keys in that sorted order and stops at the first non-empty string that
            // yields a word.
            var word = ""
            val keys: Set<String> = map.keys
            for (key in keys) {
                val meaning = map[key]!!
                var done = false
                for (cleanMeaning in meaning) {
                    if (cleanMeaning.length > 0) {
                        val editedMeaning: String?
                        when (key) {
                            mainKey -> {
                                word = extractWord(cleanMeaning)
                                println(word)
                                if (word.length>0) {
                                    done = true
                                }

                            }
                            englishKey -> {
                                // FROM_HTML_MODE_LEGACY needs API 24 (N), so older devices use the
                                // one-argument fromHtml. Either way toString drops the markup, and
                                // extractWord sees plain text.
                                editedMeaning = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml(cleanMeaning, Html.FROM_HTML_MODE_LEGACY)
                                } else {
                                    Html.fromHtml(cleanMeaning)
                                }.toString()
                                word = extractWord(editedMeaning)
                                println(word)
                                if (word.length>0) {
                                    done = true
                                }
                            }
                            // A non-empty grammar string ends the walk without changing word.
                            // Since this key sorts last, it only stops the loop.
                            anotherKey -> done = true
                            else -> {}
                        }
                        if (done) break
                    }
                }
                if (done) break
            }
            // When nothing was picked, the configured default word for the other language is
            // searched instead.
            if (word.isEmpty()) word = AppSettings.sharedInstance().defaultAnotherWord
            search(word)
        }

        private fun extractWord(cleanMeaning: String): String {

            /**
             * Splits the meaning on commas and returns the first non-empty line:
             * in main-to-another mode a line without ':', otherwise a line left over
             * after removing Latin letters, digits, spaces and non-word characters.
             */
            var cleanMeaning = cleanMeaning
            // Example in main-to-another mode: "noun: car, automobile" becomes the lines "noun:
            // car" and " automobile". The first contains ':' and is skipped, so "automobile" is
            // returned. If every line contains ':', the whole text, with its commas turned into
            // line breaks, is returned.
            cleanMeaning = cleanMeaning.replace(",".toRegex(), "\n")
            val meaningWordList: MutableList<String> = cleanMeaning.lines().toMutableList()
            var word= cleanMeaning
            for (i in 0 until meaningWordList.size) {
                // searchMode is read on each line. The outer mainToAnother is also written here,
                // and onPostExecute later passes it to configureLanguage.
                if (AppSettings.sharedInstance().searchMode == SearchMode.MODE_MAIN_TO_ANOTHER) {
                    mainToAnother = true
                    if (!meaningWordList[i].contains(':')) {
                        word = meaningWordList[i].trim()
                        if (meaningWordList[i].length > 0) {
                             word = meaningWordList[i].trim()
                            break
                        }
                    }
                } else {
                    mainToAnother = false
                    // In this direction word is overwritten on every line. If no line keeps any
                    // characters after the removal, the result is empty.
                    meaningWordList[i] = meaningWordList[i].replace("[A-Za-z0-9 ]|\\W|[;]".toRegex(), "")
                    word = meaningWordList[i].trim()
                    if (meaningWordList[i].length > 0) {
                        word = meaningWordList[i].trim()
                        break
                    }
                }
            }
            return word
        }

        private fun fetchMeanings(phrase: List<String>) {
            // Starts three loader chains, each ending in a store method that writes one key. One
            // stores translations of the ids directly. One turns meaning ids into words. One goes
            // from grammar-phrase ids for selectionWord to grammar ids to words.
            meaningsMap = TreeMap()

            val loader = TranslationLoader(activity, phrase)
            loader.setTranslationCallBack { strings -> storeTranslations(strings) }
            // An empty list at any step stops that chain and leaves its key absent. onPostExecute
            // reads the map, so a chain that has not stored anything by then contributes nothing.
            loader.run()

            val meaningIdLoader = MeaningIdLoader(activity, phrase)
            meaningIdLoader.setOnMeaningIdCallBack { strings: List<String?> -> storeMeaningIds(strings) }
            meaningIdLoader.run()

            val grammarPhraseIdLoader = GrammarPhraseIdLoader(activity, selectionWord)
            grammarPhraseIdLoader.setOnGrammarPhraseIdCallBack { strings: List<String?> -> storeGrammarIds(strings) }
            grammarPhraseIdLoader.run()

        }

        private fun storeTranslations(strings: List<String?>) {
            if (!strings.isEmpty()) meaningsMap!![mainKey] = strings as List<String>
        }

        private fun storeMeaningIds(ids: List<String?>) {
            if (!ids.isEmpty()) {
                val meaningWordLoader = MeaningWordLoader(activity, ids)
                meaningWordLoader.setOnMeaningWordCallBack { strings: List<String?> -> storeMeaningWords(strings) }
                meaningWordLoader.run()
            }
        }

        private fun storeMeaningWords(strings: List<String?>) {
            if (!strings.isEmpty()) meaningsMap!![englishKey] =
                strings as List<String>
        }

        //grammar
        private fun storeGrammarIds(ids: List<String?>) {
            if (!ids.isEmpty()) {
                val grammarIdLoader = GrammarIdLoader(activity, ids)
                grammarIdLoader.setOnGrammarIdCallBack { strings -> storeGrammarWords(strings) }
                grammarIdLoader.run()
            }
        }

        //grammar
        private fun storeGrammarWords(strings: List<String?>) {
            if (!strings.isEmpty()) {
                val grammarWordLoader = GrammarWordLoader(activity, strings)
                grammarWordLoader.setOnGrammarWordCallBack { words: List<String?> ->
                    storeGrammarWordMap(words)
                }
                grammarWordLoader.run()
            }
        }

        //grammar
        private fun storeGrammarWordMap(strings: List<String?>) {
            if (!strings.isEmpty()) meaningsMap!![anotherKey] =
                strings as List<String>
        }

        override fun doInBackground(vararg voids: Void?): List<String>? {
            val phrasesList: MutableList<String> = ArrayList()
            // Returns null when the activity is finishing or no row matches. onPostExecute then
            // searches the default word.
            if (activity!!.isFinishing) return null
            val cursor = activity
                .contentResolver
                .query(uri, projection, selection, selectionArgs, sortOrder)
            cursor!!.moveToFirst()
            while (!cursor.isAfterLast) {
                // Adds one string per returned column for each row. The first string is kept in
                // firstWord.
                for (column in returnedColumns) {
                    val phrase = cursor.getString(cursor.getColumnIndex(column))
                    phrasesList.add(phrase)
                }
                cursor.moveToNext()
            }
            cursor.close()
            if (phrasesList.size > 0) {
                firstWord = phrasesList[0]
                fetchMeanings(phrasesList)
            } else return null
            return phrasesList
        }

        /**
         * Runs only when the task was not cancelled by a newer searchPhrase.
         */
        override fun onPostExecute(strings: List<String>?) {
            super.onPostExecute(strings)
            UiHelper.switchLanguage()
            if (activity != null) {
                val tmap: TreeMap<String, List<String>>
                val word: String?
                if (strings != null) {
                    tmap = meaningsMap!!
                    word = firstWord
                } else {
                    tmap = TreeMap()
                    word = ""
                }
                dispatchMeanings(
                    tmap,
                    selectionWord,
                    word
                )
            }

            // Redraws flags and title from mainToAnother, which extractWord may have just changed.
            // It also hides the progress bar that searchPhrase showed.
            configureLanguage(mainToAnother,null)
            view!!.findViewById<ProgressBar>(IdRes.progressBar).visibility = View.GONE
        }
    }

    fun clearSearchLayout() {
        // Requires a created view. Clearing passes through the text watcher, which restores the
        // voice icon and starts no search.
        val editable = view?.findViewById<EditText>(IdRes.searchEditText)!!.text
        if (editable.isNotEmpty()) view!!.findViewById<EditText>(IdRes.searchEditText).text.clear()
    }

    private fun isLatinText(totalText: String): Boolean {
        // The check passes for a string made only of ASCII characters: letters, digits, spaces and
        // punctuation. For example, "abc1" and "hello, world" pass, while "καλή μέρα" does not.
        // The explicit "" check is needed because the pattern also matches an empty string.
        val pattern = Regex("^\\p{ASCII}*\$")
        return totalText != "" && pattern.containsMatchIn(totalText)
    }

    fun configureLanguage(isMainToLanguage: Boolean , loadWord: Boolean?) {
        // true shows the A-to-B flag pair with "English To <language>", and false shows the
        // swapped pair with "<language> To English".
        if (isMainToLanguage) {
            view!!.findViewById<ImageView>(IdRes.firstLanguage).setImageDrawable(AppSettings.instance.switchAbFlag)
            view!!.findViewById<ImageView>(IdRes.secondLanguage).setImageDrawable(AppSettings.instance.switchBaFlag)
            view!!.findViewById<TextView>(IdRes.languageTitle).setText(
                "English To " + AppSettings.sharedInstance().languageName
            )
            // A loadWord of false forces the swapped look even for the English-to-language
            // direction. Null or true keeps the plain direction, and every call in this class
            // passes null.
            if (loadWord!=null&&!loadWord)  {
                view!!.findViewById<ImageView>(IdRes.firstLanguage).setImageDrawable(AppSettings.instance.switchBaFlag)
                view!!.findViewById<ImageView>(IdRes.secondLanguage).setImageDrawable(AppSettings.instance.switchAbFlag)
                view!!.findViewById<TextView>(IdRes.languageTitle).setText(
                    AppSettings.sharedInstance().languageName + " To " + "English"
                )
            }
        } else {
            view!!.findViewById<ImageView>(IdRes.firstLanguage).setImageDrawable(AppSettings.instance.switchBaFlag)
            view!!.findViewById<ImageView>(IdRes.secondLanguage).setImageDrawable(AppSettings.instance.switchAbFlag)
            view!!.findViewById<TextView>(IdRes.languageTitle).setText(
                AppSettings.sharedInstance().languageName + " To English"
            )
        }
    }

    fun search(query: String?) {
        // Both the text watcher and dispatchMeanings search through here, so empty queries are
        // ignored on both paths.
        searchIfNotEmpty(query)
    }

    fun notifyChange() {
        // Needs the adapter, which exists only after the first WordSearchTask result.
        phraseAdapter!!.notifyChangeHomeList()
    }

    fun notifyDataChanged() {
        // Same precondition as notifyChange: the adapter must already exist.
        phraseAdapter!!.notifyDataSetChanged()
    }

    /**
     * Handles the results of the settings screen and of speech recognition.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RequestCodes.SETTINGS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK from settings is forwarded to the host. Any other result is ignored.
                fragmentsCommunicationListener.onFragmentsCommunication()
            }
        }
        if (requestCode == 6660) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (result != null) {
                    // Setting the text runs the text watcher, so the recognized words are searched
                    // and may switch the direction.
                    view!!.findViewById<EditText>(IdRes.searchEditText).setText(result[0])
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        //check if activity implement the interface or not
        if (context is ItemSelectionListener) itemSelectionListener =
            context else throw IllegalStateException("Activity must implement fragment's callbacks.")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(LayoutIds.fragment_home, container, false)
        UiHelper.initKeyboard(v)
        // The direction is read before onViewCreated, so configureLanguage there sees the saved
        // mode. Any mode other than MODE_MAIN_TO_ANOTHER, including null, gives false.
        mainToAnother =
            AppSettings.sharedInstance().searchMode == SearchMode.MODE_MAIN_TO_ANOTHER
        return v
    }

    private fun startWordSearchTask() {
        // A previous task is cancelled first, so only the newest task's onPostExecute fills the
        // list.
        if (wordSearchTask == null) {
            wordSearchTask = WordSearchTask()
            wordSearchTask!!.execute()
        } else {
            wordSearchTask!!.cancel(false)
            wordSearchTask = WordSearchTask()
            wordSearchTask!!.execute()
        }
    }

    private fun searchPhrase(phrase: String?) {
        // Shows the progress bar that PhraseQueryTask.onPostExecute hides. Cancelling the older
        // task keeps its result from overwriting the newer one, and phrase must not be null.
        view!!.findViewById<ProgressBar>(IdRes.progressBar).visibility = View.VISIBLE
        if (phraseTask != null) phraseTask!!.cancel(false)
        loadPhraseQuery(phrase!!)
    }

    private fun setupClickListeners() {
        // Each view forwards to the matching companion handler with this fragment.
        view!!.findViewById<ImageView>(IdRes.settings).setOnClickListener {
            openSettings(
                this@HomeFragment,
                it
            )
        }
        view!!.findViewById<ImageView>(IdRes.camera).setOnClickListener {
            onCameraClicked(
                this@HomeFragment,
                it
            )
        }
        view!!.findViewById<LinearLayout>(IdRes.changeLayout).setOnClickListener {
            toggleLanguage(
                this@HomeFragment,
                it
            )
        }
        view!!.findViewById<ImageView>(IdRes.voiceImage).setOnClickListener {
            onVoiceClicked(
                this@HomeFragment,
                it
            )
        }

        view!!.findViewById<ImageView>(IdRes.more).setOnClickListener {
            onMoreClicked(
                this@HomeFragment,
                it
            )
        }
        view!!.findViewById<ImageView>(IdRes.closeImage).setOnClickListener {
            onCloseClicked(
                this@HomeFragment,
                it
            )
        }
        view!!.findViewById<ImageView>(IdRes.backImageSearch).setOnClickListener {
            onBackClicked(
                this@HomeFragment,
                it
            )
        }
        view!!.findViewById<LinearLayout>(IdRes.searchLayout).setOnClickListener {
            expandSearchLayout(
                this@HomeFragment,
                it
            )
        }
    }

    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        // The field is focusable only while the fragment is visible. When hidden, the close and
        // voice icons are also hidden. Nothing changes before the view exists.
        if (visible && view?.findViewById<EditText>(IdRes.searchEditText) != null) {
            view?.findViewById<EditText>(IdRes.searchEditText)!!.isFocusableInTouchMode = true
            view?.findViewById<EditText>(IdRes.searchEditText)!!.isFocusable = true
        } else if (visible == false && view?.findViewById<EditText>(IdRes.searchEditText) != null) {
            view?.findViewById<EditText>(IdRes.searchEditText)!!.isFocusableInTouchMode = false
            view?.findViewById<EditText>(IdRes.searchEditText)!!.isFocusable = false
            if (view?.findViewById<View>(IdRes.closeImage)!!.visibility == View.VISIBLE) view!!.findViewById<ImageView>(
                IdRes.closeImage
            ).visibility = View.GONE
            if (view?.findViewById<View>(IdRes.voiceImage)!!.visibility == View.VISIBLE) view!!.findViewById<ImageView>(
                IdRes.voiceImage
            ).visibility = View.GONE
        }
    }
}
