/*
 * Shows the user's saved favorite phrases from a content provider as a list grouped under
 * single-letter headers, with a search box that filters the list as the user types. onCreateView
 * reads the rows into phrases. onViewCreated then creates the adapter and gives it a display list
 * that keeps only phrases whose matched flag is set, with header rows added before each letter
 * group. Typing, voice results, reloads and deletions all set matched flags or replace phrases,
 * then rebuild that display list. Taps go to the host activity, which must implement
 * ItemSelectionListener. The drawer, camera and settings refresh go through
 * fragmentsCommunicationListener, which must be assigned before those controls are used.
 */
package app.favorites

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.codebhak.activities.MainActivity
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.data.state.NavigationSource
import com.eltefen.codebhak.data.state.ImageNames
import com.eltefen.codebhak.data.state.SearchMode
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider
import com.eltefen.codebhak.data.history.WordbookHistoryProvider
import app.ads.AnimRes
import app.ads.IdRes
import app.ads.LayoutIds
import app.ads.StyleIds
import app.ads.manager.AppSettings
import app.listeners.FragmentsCommunicationListener
import app.listeners.ItemSelectionListener
import app.listeners.PhraseClickListener
import app.model.Phrase
import app.ads.config.RequestCodes
import app.ads.adapter.PhraseAdapter
import app.ads2.SpacingItemDecoration
import app.ads2.UiHelper
import java.util.Locale

class FavoritesFragment : Fragment(), PhraseClickListener {
    /**
     * The source list for display, loaded in onCreateView and read with !! by later steps, so
     * those steps assume onCreateView ran first. filterPhrases writes each phrase's matched flag,
     * and buildDisplayList and updateEmptyState read it.
     */
    private var phrases: MutableList<Phrase>? = null

    /**
     * Created in setupRecyclerView. notifyDataChanged, updateFavoritesList and deletePhrase use it
     * with !!, so they only work after onViewCreated has run.
     */
    private var adapter: PhraseAdapter? = null
    /**
     * Set in onAttach from the host activity and used by onClick.
     */
    private var itemSelectionListener: ItemSelectionListener? = null

    /**
     * Never assigned in this class. The click and focus listeners that use it throw if it is still
     * unassigned when they fire.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener


    /**
     * Reads every row of the favorites provider into new Phrase objects, taking the word,
     * wordbookID and wordLanguage columns. A null cursor gives an empty list. An empty cursor
     * leaves isAfterLast true after moveToFirst, so the loop is skipped and the list is also
     * empty.
     */
    private fun loadFavorites(): ArrayList<Phrase> {
        val favorites: ArrayList<Phrase> = ArrayList()
        WordbookHistoryProvider.getInstance()
        val cursor = requireActivity().contentResolver.query(WordbookFavoritesProvider.CONTENT_URI, null, null, null, null)
        if (cursor == null) {
            return favorites
        }
        cursor.moveToFirst()

        while (!cursor.isAfterLast) {
            val phrase = Phrase()
            phrase.phrase = cursor.getString(cursor.getColumnIndex("word"))
            phrase.wordbookId = cursor.getInt(cursor.getColumnIndex("wordbookID"))
            phrase.language = cursor.getString(cursor.getColumnIndex("wordLanguage"))
            favorites.add(phrase)
            cursor.moveToNext()
        }
        cursor.close()
        return favorites
    }

    /**
     * Forwards the tapped phrase's wordbook id, text and language to the host with a fixed source
     * tag, then records favorites as the navigation source.
     */
    public override fun onClick(v: View?, phrase: Phrase?, position: Int) {
        itemSelectionListener!!.onItemSelected("wordbook_favorites_kt", phrase!!.wordbookId, phrase.phrase, phrase.language)
        ImageNames.navigationSource = NavigationSource.WORDBOOK_FAVORITES
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(LayoutIds.fragment_favorites, container, false)
        UiHelper.initKeyboard(view)
        // Loaded before the view is returned, so phrases is already filled when onViewCreated
        // calls setupRecyclerView.
        phrases = loadFavorites()
        return view
    }

    public override fun onLongClick(view: View?, phrase: Phrase?, position: Int) {
        showDeleteDialog(phrase!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(IdRes.root_layout).setBackgroundColor(AppSettings.sharedInstance().mainColor)
        requireView().findViewById<TextView>(IdRes.emptyView).setTextColor(AppSettings.sharedInstance().mainColor)
        requireView().findViewById<TextView>(IdRes.emptyView).setCompoundDrawablesWithIntrinsicBounds(
                0, AppSettings.sharedInstance().emptyViewImage, 0, 0
        )

        // setupRecyclerView must run first, because it creates the adapter that the two
        // assignments below write to.
        setupRecyclerView()
        setupClickListeners()
        setupSearchListeners()

        // The adapter is built with the raw phrases list and is switched here to the display list
        // of matched phrases plus headers. goingItems is then derived from that same list.
        adapter!!.phrases = buildDisplayList()
        adapter!!.goingItems = UiHelper.goingItems(adapter!!.phrases)
    }

    /**
     * Does nothing until the view and its search field exist. On becoming visible it hides the
     * keyboard and lets the field take focus again. On becoming hidden it first stops the field
     * from taking focus, then hides the keyboard.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && view?.findViewById<EditText>(IdRes.searchEditText) != null) {
            hideKeyboardFor(this)
            requireView().findViewById<EditText>(IdRes.searchEditText).setFocusableInTouchMode(true)
            requireView().findViewById<EditText>(IdRes.searchEditText).isFocusable = true
        } else if (!isVisibleToUser && view?.findViewById<EditText>(IdRes.searchEditText) != null) {
            requireView().findViewById<EditText>(IdRes.searchEditText).setFocusableInTouchMode(false)
            requireView().findViewById<EditText>(IdRes.searchEditText).isFocusable = false
            hideKeyboardFor(this)
        }
    }

    private fun setupRecyclerView() {
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Runs before the adapter exists, since it only toggles the list and empty view from the
        // matched flags.
        updateEmptyState()

        adapter = PhraseAdapter(requireContext(), phrases!!, this)
        val recyclerView = requireView().findViewById<RecyclerView>(IdRes.recyclerView)
        // A 1 dp gap is converted to pixels for the spacing between rows.
        val padding = UiHelper.convertDpToPixel(1f, requireContext()).toInt()
        recyclerView.addItemDecoration(SpacingItemDecoration(padding))
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    /**
     * none returns true for an empty list, so the empty view shows both when there are no
     * favorites and when no favorite matches the filter.
     */
    private fun updateEmptyState() {
        if (phrases!!.none { it.matched }) {
            requireView().findViewById<RecyclerView>(IdRes.recyclerView).visibility = View.GONE
            requireView().findViewById<TextView>(IdRes.emptyView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(IdRes.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(IdRes.emptyView).visibility = View.GONE
        }
    }

    /**
     * The back arrow only drops focus, while the close icon also clears the text.
     */
    private fun setupClickListeners() {
        requireView().findViewById<View>(IdRes.settings).setOnClickListener { openSettings(it) }
        requireView().findViewById<View>(IdRes.voiceImage).setOnClickListener { startVoiceSearch() }
        requireView().findViewById<View>(IdRes.camera).setOnClickListener { fragmentsCommunicationListener.startImageDetection() }
        requireView().findViewById<View>(IdRes.closeImage).setOnClickListener { clearSearch() }
        requireView().findViewById<View>(IdRes.backImageSearch).setOnClickListener { clearSearchFocus() }
    }

    private fun openSettings(view: View) {
        val settingsIntent = Intent(context, SettingsActivity::class.java)
        startActivityForResult(settingsIntent, RequestCodes.SETTINGS_REQUEST_CODE)
        requireActivity().overridePendingTransition(AnimRes.enter, AnimRes.exit)
    }

    /**
     * Focusing the search field first runs its focus listener, so when the field is empty the back
     * arrow and voice icon appear and the drawer locks. Recognition uses English in
     * MODE_MAIN_TO_ANOTHER and the app's language code otherwise. The result returns to
     * onActivityResult under the same request code.
     */
    private fun startVoiceSearch() {
        requireView().findViewById<EditText>(IdRes.searchEditText).requestFocus()
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form")
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (AppSettings.sharedInstance().searchMode == SearchMode.MODE_MAIN_TO_ANOTHER) "en" else AppSettings.sharedInstance().languageCode)
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
        // Request code of the voice recognition result
        startActivityForResult(intent, 6660)
    }

    /**
     * Clearing the text fires afterTextChanged, which shows the voice icon and runs
     * filterPhrases("") to mark every phrase matched. clearFocus then runs the focus listener with
     * hasFocus false, which hides the voice icon and back arrow again and unlocks the drawer. In
     * the other order the voice icon would stay visible.
     */
    private fun clearSearch() {
        requireView().findViewById<EditText>(IdRes.searchEditText).text.clear()
        requireView().findViewById<EditText>(IdRes.searchEditText).clearFocus()
        hideKeyboardFor(this)
    }

    /**
     * Keeps the typed query and the current filter, and drops only focus and the keyboard.
     */
    private fun clearSearchFocus() {
        requireView().findViewById<EditText>(IdRes.searchEditText).clearFocus()
        hideKeyboardFor(this)
    }

    private fun setupSearchListeners() {
        // Returning false for other actions leaves them to the default editor handling.
        requireView().findViewById<EditText>(IdRes.searchEditText).setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? -> if (actionId == EditorInfo.IME_ACTION_DONE) { hideKeyboardFor(this); return@setOnEditorActionListener true } else { return@setOnEditorActionListener false } } // Hide keyboard on done
        // The drawer lock always follows hasFocus. The back arrow and voice icon appear only when
        // the field gains focus while empty. Gaining focus with text already present takes the
        // else branch, which keeps the search icon but still locks the drawer.
        requireView().findViewById<EditText>(IdRes.searchEditText).onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus && requireView().findViewById<EditText>(IdRes.searchEditText).text.length == 0) {
                fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
                requireView().findViewById<View>(IdRes.searchImage).setVisibility(View.GONE)
                requireView().findViewById<View>(IdRes.backImageSearch).setVisibility(View.VISIBLE)
                requireView().findViewById<View>(IdRes.voiceImage).setVisibility(View.VISIBLE)
            } else {
                fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
                requireView().findViewById<View>(IdRes.searchImage).setVisibility(View.VISIBLE)
                requireView().findViewById<View>(IdRes.backImageSearch).setVisibility(View.GONE)
                requireView().findViewById<View>(IdRes.voiceImage).setVisibility(View.GONE)
            }
        }
        requireView().findViewById<EditText>(IdRes.searchEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit, including setText from a voice result and clear from
            // clearSearch, so each change refilters the whole list.
            override fun afterTextChanged(s: Editable?) {
                updateClearIcon(s)
                filterPhrases(s.toString())
            }
        })
    }

    /**
     * The voice and clear icons are never shown together: null or empty text shows voice, and any
     * text shows clear.
     */
    private fun updateClearIcon(s: Editable?) {
        if (s == null || s.isEmpty()) {
            requireView().findViewById<View>(IdRes.closeImage).setVisibility(View.GONE)
            requireView().findViewById<View>(IdRes.voiceImage).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<View>(IdRes.closeImage).setVisibility(View.VISIBLE)
            requireView().findViewById<View>(IdRes.voiceImage).setVisibility(View.GONE)
        }
    }

    // Filter phrases in the favorites list
    private fun filterPhrases(query: String) {
        // Sets matched on every phrase, not only the hits, because buildDisplayList and
        // updateEmptyState read that flag later. Matching is a lowercase substring test, so an
        // empty query matches everything. With "Ber", "Berlin" matches and "Hamburg" does not.
        val visibleIndices = ArrayList<Int>()
        for ((index, phrase) in phrases!!.withIndex()) {
            val text = phrase.phrase.lowercase()
            val filter = query.lowercase()
            if (text.contains(filter)) { // Case-insensitive match
                visibleIndices.add(index)
                phrase.matched = true
            } else {
                phrase.matched = false
            }
        }
        // With no match only the visibility changes, and the adapter keeps its previous list
        // behind the hidden RecyclerView until a later query matches.
        if (visibleIndices.isEmpty()) {
            requireView().findViewById<RecyclerView>(IdRes.recyclerView).visibility = View.GONE
            requireView().findViewById<TextView>(IdRes.emptyView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(IdRes.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(IdRes.emptyView).visibility = View.GONE
            adapter!!.phrases = buildDisplayList()
            adapter!!.goingItems = UiHelper.goingItems(adapter!!.phrases)
            // A full notify is needed because the adapter's list is replaced as a whole.
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The confirm button calls the companion's deletePhrase with this fragment, and cancel only
     * dismisses.
     */
    private fun showDeleteDialog(phrase: Phrase) {
        // Inflated with a null parent because the dialog takes the view as its whole content.
        val inflated: View = layoutInflater.inflate(LayoutIds.alert_delete_entry, null)
        val deleteConfirmationButton: TextView = inflated.findViewById<TextView>(IdRes.ok)
        val cancelButton: TextView = inflated.findViewById<TextView>(IdRes.cancel)
        val deleteEntryText: TextView = inflated.findViewById<TextView>(IdRes.deleteEntryText)
        val deleteSubTitle: TextView = inflated.findViewById<TextView>(IdRes.deleteSubTitle)

        deleteEntryText.setTextColor(AppSettings.sharedInstance().mainColor)

        deleteSubTitle.setTextColor(AppSettings.sharedInstance().mainColor)
        deleteConfirmationButton.setTextColor(AppSettings.sharedInstance().mainColor)
        val builder = AlertDialog.Builder(requireContext())

        builder.setView(inflated)
        // show() creates and displays the dialog at once, so the window styling and button
        // listeners below are applied to a dialog already on screen.
        val dialog = builder.show()

        // Set the background color of the dialog's window to transparent
        val window = dialog.window

        if (window != null) {
            dialog.setCancelable(true)
            window.attributes.windowAnimations = StyleIds.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            deleteConfirmationButton.setOnClickListener { v: View? -> deletePhrase(phrase, this, dialog, v) }

            cancelButton.setOnClickListener { v: View? -> dismissDialog(dialog, v) }
        }
    }

    /**
     * Copies phrases, drops header rows and unmatched phrases, adds one header per distinct
     * lowercased first letter, then sorts so each header precedes its group. For matched "banana",
     * "Apple", "avocado": b differs from the next a, so b is added; avocado is last and is
     * compared with "#", so a is added. The sorted result is a, Apple, avocado, b, banana. Every
     * phrase needs non-empty text because its first character is read.
     */
    private fun buildDisplayList(): MutableList<Phrase> {
        // Filter original list to match query
        val filteredPhrases = ArrayList(phrases!!)
        val headers: MutableSet<String> = HashSet()

        val iterator: MutableIterator<Phrase> = filteredPhrases.iterator()
        while (iterator.hasNext()) {
            val phrase = iterator.next() // Check if it's not a header : matched
            // Keeps a row only when it has no header and is matched.
            if (!(phrase.header == null && phrase.matched)) {
                iterator.remove()
            }
        }

        // Generate headers
        for (i in filteredPhrases.indices) {
            // The list is still unsorted, so a letter is added wherever it differs from the next
            // row, and the set drops repeats. The last occurrence of each letter is followed by
            // another letter or by the "#" fallback, so it always adds that letter. The one
            // exception is rows starting with "#", which get no header when they all sit at the
            // end.
            val current = filteredPhrases[i].phrase[0].toString().lowercase(Locale.getDefault())
            // The last row has no next element, and indexing past the end lands in the catch.
            val next: String = try {
                filteredPhrases[i + 1].phrase[0].toString().lowercase(Locale.getDefault())
            } catch (e: IndexOutOfBoundsException) {
                "#" // Out of bounds symbol
            }
            if (!current.equals(next, ignoreCase = true)) headers.add(current)
        }

        // Add headers
        for (header in headers) filteredPhrases.add(Phrase().apply { this.header = header; phrase = header })

        // Sort phrases and headers
        filteredPhrases.sortWith { obj1: Phrase, obj2: Phrase -> comparePhrases(obj1, obj2) }
        return filteredPhrases
    }

    /**
     * The three results are handled independently. After a successful add, the search text is
     * cleared first, which refilters through the text watcher, and then the list is reloaded. A
     * settings result is passed to the host. A voice result puts the first recognized phrase into
     * the search field, which filters the list in turn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == MainActivity.REQUEST_CODE_ADD_ACTION && resultCode == Activity.RESULT_OK) {
            if (requireView().findViewById<EditText>(IdRes.searchEditText).text.length > 0) {
                requireView().findViewById<EditText>(IdRes.searchEditText).text.clear()
            }
            updateFavoritesList()
        }

        if (requestCode == RequestCodes.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            fragmentsCommunicationListener.onFragmentsCommunication()
        }
        if (requestCode == 6660 && resultCode == Activity.RESULT_OK && data != null) {
            val thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (thingsYouSaid != null) {
                requireView().findViewById<EditText>(IdRes.searchEditText).setText(thingsYouSaid[0])
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is the only source of itemSelectionListener, so attaching to any other
        // context fails at once.
        if (context !is ItemSelectionListener) {
            throw IllegalStateException("Activity must implement fragment's callbacks.")
        }

        itemSelectionListener = context
    }

    /**
     * Only repaints the current rows, without reloading or refiltering.
     */
    fun notifyDataChanged() {
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Replaces phrases with fresh objects from the provider, then rebuilds the display list, the
     * goingItems and the empty state before repainting.
     */
    fun updateFavoritesList() {
        phrases = loadFavorites()
        adapter!!.phrases = buildDisplayList()
        adapter!!.goingItems = UiHelper.goingItems(adapter!!.phrases)
        updateEmptyState()
        adapter!!.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance(): FavoritesFragment {
            return FavoritesFragment()
        }

        private fun dismissDialog(dialog: AlertDialog, v: View?) {
            dialog.dismiss()
        }

        /**
         * Takes the fragment as a parameter, so it reaches the fragment's private state directly.
         * The id is bound as a selection argument, and every provider row and in-memory phrase
         * sharing that wordbookID is removed, not only the tapped one. The dialog closes only
         * after the list has been refreshed.
         */
        private fun deletePhrase(phrase: Phrase, fragment: FavoritesFragment, dialog: AlertDialog, v: View?) {
            val selectionArgs = arrayOf(phrase.wordbookId.toString())
            fragment.requireActivity().contentResolver.delete(WordbookFavoritesProvider.CONTENT_URI, "wordbookID=?", selectionArgs)
            // The provider rows are already gone here, so the in-memory list and adapter are
            // brought in line by hand instead of reloading.
            fragment.phrases!!.removeAll { it.wordbookId == phrase.wordbookId }
            fragment.adapter!!.phrases = fragment.buildDisplayList()
            fragment.adapter!!.goingItems = UiHelper.goingItems(fragment.adapter!!.phrases)
            fragment.updateEmptyState()
            fragment.adapter!!.notifyDataSetChanged()
            dialog.dismiss()
        }

        // Headers come before the phrases that share their first letter
        private fun comparePhrases(o1: Phrase, o2: Phrase): Int {
            // The first characters are compared ignoring case, since headers hold a lowercase
            // letter: a header groups with every phrase starting with its letter, "Berlin" under
            // "b". Otherwise compareTo ignoring case decides, which still puts a header like "a"
            // before "apple" because it is a shorter prefix.
            val first = o1.phrase.substring(0, 1)
            val second = o2.phrase.substring(0, 1)
            if (first.equals(second, ignoreCase = true)) {
                // The set in buildDisplayList never holds two headers for one letter, so two
                // headers never meet here. Both phrases need non-empty text for substring(0, 1).
                if (o1.header != null) {
                    return -1
                }
                if (o2.header != null) {
                    return +1
                }
            }
            // For "apple" and "Avocado", neither is a header, and 'p' before 'v' gives a negative
            // result.
            return o1.phrase.compareTo(o2.phrase, ignoreCase = true)
        }
    }

    /**
     * Returns without acting when the fragment has no view or is not attached to an activity.
     */
    private fun hideKeyboardFor(fragment: Fragment) {
        val view = fragment.view ?: return
        val activity = fragment.activity ?: return
        hideKeyboardFromView(activity, view)
    }

    private fun hideKeyboardFromView(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The root view's window token selects the window whose soft keyboard is hidden, and flag
        // 0 asks for no special hide behavior.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
