/*
 * Shows the stored word history as a searchable list, newest row last read from the content
 * provider shown first, and lets the user open, delete or search entries. History rows are read
 * into `phrases` in `onCreateView`, reversed in `setupRecyclerView`, and the adapter is handed
 * only the entries whose `selected` flag is set, as computed by `filterPhrases`. Every path that
 * changes `phrases` or the flags (search typing, delete, reload after an activity result) rebuilds
 * `adapter.phrases` and `adapter.goingItems` together and then notifies the adapter. Drawer
 * locking, camera start and settings follow-up are delegated to `fragmentsCommunicationListener`,
 * while item taps go to the host activity's `ItemSelectionListener`.
 */
package app.favorites

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AnimRes
import app.ads.IdRes
import app.ads.LayoutIds
import app.ads.StyleIds
import app.adapter.HistoryAdapter
import app.ads.config.RequestCodes
import app.listeners.FragmentsCommunicationListener
import app.listeners.ItemSelectionListener
import app.listeners.PhraseClickListener
import app.model.Phrase
import app.ads.manager.AppSettings
import app.ads2.SpacingItemDecoration
import app.ads2.UiHelper
import com.eltefen.codebhak.activities.MainActivity
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.data.state.ImageNames
import com.eltefen.codebhak.data.state.NavigationSource
import com.eltefen.codebhak.data.state.SearchMode
import com.eltefen.codebhak.data.history.WordbookHistoryProvider
import java.util.Locale

/**
 * Receives taps and long taps on list rows from `HistoryAdapter` through `PhraseClickListener`.
 */
class HistoryFragment : Fragment(), PhraseClickListener {

    /**
     * Full history in display order; the `selected` flag on each entry marks whether it matches
     * the current search text.
     */
    private lateinit var phrases: MutableList<Phrase>
    private lateinit var adapter: HistoryAdapter
    /**
     * Set in `onAttach` from the host activity, so it is available before any view callback fires.
     */
    private lateinit var listener: ItemSelectionListener
    /**
     * Public and set from outside; it must be assigned before search focus changes, camera taps or
     * a settings result, or access throws.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Colours and empty-state image come from the shared settings each time the view is
        // created.
        requireView().findViewById<ConstraintLayout>(IdRes.root_layout).setBackgroundColor(AppSettings.sharedInstance().mainColor)
        requireView().findViewById<TextView>(IdRes.emptyView).setTextColor(AppSettings.sharedInstance().mainColor)
        requireView().findViewById<TextView>(IdRes.emptyView).setCompoundDrawablesWithIntrinsicBounds(0, AppSettings.sharedInstance().emptyViewImage, 0, 0)

        // Must run before the listeners and the adapter assignments below, because it creates
        // `adapter`.
        setupRecyclerView()

        setupClickListeners()
        setupSearchListeners()

        // Replaces the unfiltered list given to the adapter's constructor with only the selected
        // entries, whose starting flags are whatever a new `Phrase` starts with.
        adapter.phrases = getMatchedPhrases()
        adapter.goingItems = UiHelper.goingItems(adapter.phrases)
    }


    private fun showDeleteDialog(phrase: Phrase) {
        // Inflated with a null parent because `AlertDialog` attaches the view itself.
        val dialogView = layoutInflater.inflate(LayoutIds.alert_delete_entry, null)

        val okTextView = dialogView.findViewById<TextView>(IdRes.ok)
        val cancelTextView = dialogView.findViewById<TextView>(IdRes.cancel)
        val deleteTitle = dialogView.findViewById<TextView>(IdRes.deleteEntryText)
        val deleteSubTitle = dialogView.findViewById<TextView>(IdRes.deleteSubTitle)

        deleteTitle.setTextColor(AppSettings.sharedInstance().mainColor)
        deleteSubTitle.setTextColor(AppSettings.sharedInstance().mainColor)
        okTextView.setTextColor(AppSettings.sharedInstance().mainColor)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .show()

        // Buttons are wired only when the dialog has a window, and the transparent background lets
        // the inflated layout's own shape show.
        dialog.window?.let { window ->
            dialog.setCancelable(true)

            window.attributes.windowAnimations = StyleIds.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

            okTextView.setOnClickListener { confirmDelete(phrase, dialog, it) }
            cancelTextView.setOnClickListener { cancelDelete(dialog, it) }
        }
    }

    private fun confirmDelete(phrase: Phrase, dialog: AlertDialog, view: View) {
        // The id is bound through a selection argument, so the query text stays fixed.
        val selectionArgs = arrayOf(phrase.wordbookId.toString())
        // Every history row with this wordbookID is deleted, here and in the in-memory list.
        requireActivity().contentResolver.delete(
            WordbookHistoryProvider.CONTENT_URI,
             "wordbookID=?",
            selectionArgs)
        // Removing by id rather than by the instance keeps the in-memory list consistent with the
        // rows the provider removed.
        phrases.removeAll { it.wordbookId == phrase.wordbookId }
        adapter.phrases = getMatchedPhrases()
        adapter.goingItems = UiHelper.goingItems(adapter.phrases)
        // The empty view follows the phrases the search matches, so a search that matched only the
        // deleted phrase shows it.
        updateEmptyView()
        adapter.notifyDataSetChanged()
        dialog.dismiss()
    }

    private fun cancelDelete(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Rebuilds the list from the provider and applies the same reversal as the first load. Fresh
     * `Phrase` objects carry no earlier search flags, so matching restarts from each new object's
     * default `selected` value.
     */
    fun updateHistoryList() {
        phrases = loadHistory()
        phrases.reverse()
        adapter.phrases = getMatchedPhrases()
        adapter.goingItems = UiHelper.goingItems(adapter.phrases)

        updateEmptyView()
        adapter.notifyDataSetChanged() // Notify the adapter about the updated data


    }

    /**
     * Dropping focus also fires `onSearchFocusChanged` with false, which unlocks the drawer and
     * restores the search icon.
     */
    private fun clearSearchFocus() {
        requireView().findViewById<EditText>(IdRes.searchEditText).clearFocus()
        hideKeyboardFor(this)
    }

    private fun updateEmptyView() {
        // Tests the flags on the full list, not the adapter's list, so a non-empty history with no
        // matches still shows the empty view.
        if (phrases.none { it.selected }) {
            requireView().findViewById<RecyclerView>(IdRes.recyclerView).visibility = View.GONE
            requireView().findViewById<TextView>(IdRes.emptyView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(IdRes.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(IdRes.emptyView).visibility = View.GONE
        }
    }

    private fun setupSearchListeners() {
        requireView().findViewById<EditText>(IdRes.searchEditText).setOnFocusChangeListener { v, hasFocus ->
            onSearchFocusChanged(v, hasFocus)
        }

        requireView().findViewById<EditText>(IdRes.searchEditText).addTextChangedListener(object : TextWatcher {
            // Runs after each edit, including a programmatic `setText` or `clear`, so voice
            // results and clearing also refilter.
            override fun afterTextChanged(s: Editable?) {
                updateClearIcon(s)
                filterPhrases(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<EditText>(IdRes.searchEditText).setOnEditorActionListener { v, actionId, event ->
            onSearchEditorAction(v, actionId, event)
        }

    }

    /**
     * The first branch runs only when focus arrives on an empty field. The else branch covers both
     * losing focus and gaining it with text already typed, and it still forwards the real
     * `hasFocus` value to the drawer lock.
     */
    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        val voiceIcon = requireView().findViewById<ImageView>(IdRes.voiceImage)
        if (hasFocus && requireView().findViewById<EditText>(IdRes.searchEditText).text.isEmpty()) {
            requireView().findViewById<EditText>(IdRes.searchEditText).requestFocus()
            fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
            requireView().findViewById<ImageView>(IdRes.searchImageHistory).visibility = View.GONE
            requireView().findViewById<ImageView>(IdRes.backImageSearch).visibility = View.VISIBLE
            voiceIcon.visibility = View.VISIBLE
        } else {
            fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
            requireView().findViewById<ImageView>(IdRes.searchImageHistory).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(IdRes.backImageSearch).visibility = View.GONE
            voiceIcon.visibility = View.GONE
        }
    }

    private fun onSearchEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the Done action, so the keyboard closes without the default
        // handling.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboardFor(this)
            true
        } else {
            false
        }
    }

    /**
     * The close icon and the voice icon take turns: text present shows close, an empty field shows
     * voice.
     */
    private fun updateClearIcon(s: Editable?) {
        if (s.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(IdRes.closeImage).visibility = View.GONE
            requireView().findViewById<ImageView>(IdRes.voiceImage).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(IdRes.closeImage).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(IdRes.voiceImage).visibility = View.GONE
        }
    }

    /**
     * Matching is a case-insensitive substring test using `Locale.ROOT`, so it ignores the device
     * locale. An empty query matches every word, because every string contains the empty string.
     * For example, "Ap" marks "apple" and "Grape" as selected and "pear" as not.
     */
    private fun filterPhrases(s: String?) {
        val indexList = mutableListOf<Int>()
        for (i in phrases.indices) {
            val phrase = phrases[i]
            if (phrase.word.lowercase(Locale.ROOT).contains(s!!.lowercase(Locale.ROOT))) {
                phrase.selected = true
                indexList.add(i)
            } else {
                phrase.selected = false
            }
        }
        // When nothing matches, the adapter keeps its previous list and only the list view is
        // hidden, so it refreshes on the next search that has matches.
        if (indexList.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(IdRes.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(IdRes.emptyView).visibility = View.GONE
            adapter.phrases = getMatchedPhrases()
            adapter.goingItems = UiHelper.goingItems(adapter.phrases)
            adapter.notifyDataSetChanged()
        } else {
            requireView().findViewById<RecyclerView>(IdRes.recyclerView).visibility = View.GONE
            requireView().findViewById<TextView>(IdRes.emptyView).visibility = View.VISIBLE
        }
    }


    private fun loadHistory(): MutableList<Phrase> {
        val history = mutableListOf<Phrase>()
        WordbookHistoryProvider.getInstance()
        // A null projection and selection read every column of every row in the provider's default
        // order. A null cursor yields an empty list.
        val cursor = requireActivity().contentResolver.query(WordbookHistoryProvider.CONTENT_URI, null, null, null, null)
        if (cursor != null) {
            // `moveToFirst` on an empty cursor leaves it after the last row, so the loop body does
            // not run.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val phrase = Phrase()
                phrase.word = cursor.getString(cursor.getColumnIndex("word"))
                phrase.wordbookId = cursor.getInt(cursor.getColumnIndex("wordbookID"))
                phrase.language = cursor.getString(cursor.getColumnIndex("wordLanguage"))
                history.add(phrase)
                cursor.moveToNext()
            }
            cursor.close()
        }
        return history
    }


    // Copy of the phrases that match the current search
    private fun getMatchedPhrases(): MutableList<Phrase> {
        // Works on a copy, so `phrases` keeps every entry and its flags for later searches.
        val newList = phrases.toMutableList()
        val iterator: MutableListIterator<Phrase> = newList.listIterator()
        while (iterator.hasNext()) {
            val phrase = iterator.next()
            if (!phrase.selected) {
                iterator.remove()
            }
        }
        return newList
    }

    private fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the fragment view's window token, and the flag value 0 means no extra hide options.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun hideKeyboardFor(fragment: Fragment) {
        // Does nothing when the fragment has no view or is detached, so it can be called from
        // lifecycle callbacks.
        fragment.view?.let { view ->
            fragment.activity?.let { activity ->
                hideKeyboard(activity, view)
            }
        }
    }

    private fun setupRecyclerView() {
        val context = requireContext()
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // Runs while `phrases` still holds the freshly loaded objects, so visibility depends on
        // their default `selected` value.
        updateEmptyView()
        // Reverses in place the cursor order read by `loadHistory`. `updateHistoryList` repeats
        // this step so both loads show the same order.
        phrases.reverse()

        adapter = HistoryAdapter(context, phrases, this)
        // Spacing of 1 dp, converted to pixels and truncated toward zero by `toInt`.
        requireView().findViewById<RecyclerView>(IdRes.recyclerView).addItemDecoration(SpacingItemDecoration(UiHelper.convertDpToPixel(1f, context).toInt()))
        requireView().findViewById<RecyclerView>(IdRes.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(IdRes.recyclerView).adapter = adapter

    }

    private fun setupClickListeners() {
        requireView().findViewById<ImageView>(IdRes.settings).setOnClickListener{ view -> openSettings(view) }
        requireView().findViewById<ImageView>(IdRes.camera).setOnClickListener { view -> openCamera(view) }
        requireView().findViewById<ImageView>(IdRes.voiceImage).setOnClickListener { view -> startVoiceSearch(view) }
        requireView().findViewById<ImageView>(IdRes.closeImage).setOnClickListener { view -> clearSearch(view) }
        requireView().findViewById<ImageView>(IdRes.backImageSearch).setOnClickListener { view -> onBackSearchClicked(view) }

    }

    private fun openSettings(view: View) {
        val intent = Intent(context, SettingsActivity::class.java)
        // The result comes back to `onActivityResult` under the same request code.
        startActivityForResult(intent, RequestCodes.SETTINGS_REQUEST_CODE)
        // Applies the custom enter and exit animations to this activity switch.
        requireActivity().overridePendingTransition(AnimRes.enter, AnimRes.exit)
    }

    private fun openCamera(view: View) {
        fragmentsCommunicationListener.startImageDetection()
    }

    private fun startVoiceSearch(view: View) {
        startSpeechRecognition()
    }

    private fun clearSearch(view: View) {
        requireView().findViewById<EditText>(IdRes.searchEditText).text.clear()
        requireView().findViewById<EditText>(IdRes.searchEditText).clearFocus()
        hideKeyboardFor(this)
    }

    private fun onBackSearchClicked(view: View) {
        clearSearchFocus()
    }

    private fun startSpeechRecognition() {
        // Focus is requested first so the search UI is in its active state when the recognized
        // text arrives.
        requireView().findViewById<EditText>(IdRes.searchEditText).requestFocus()
        val voiceIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                if (AppSettings.sharedInstance().searchMode == SearchMode.MODE_MAIN_TO_ANOTHER) "en"
                else AppSettings.sharedInstance().languageCode
            )
            putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
        }
        // This request code is matched literally in `onActivityResult`.
        startActivityForResult(voiceIntent, 6660)
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The three checks are independent, so a single result may reach more than one branch if
        // request codes coincide.
        if (requestCode == MainActivity.REQUEST_CODE_ADD_ACTION && resultCode == Activity.RESULT_OK) {
            // Clearing first fires the text watcher, which resets the search state before the
            // reload replaces every entry.
            if (requireView().findViewById<EditText>(IdRes.searchEditText).text.isNotEmpty()) { requireView().findViewById<EditText>(IdRes.searchEditText).text.clear()
            }
            updateHistoryList() // Update the history list
        }
        if (requestCode == RequestCodes.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            fragmentsCommunicationListener.onFragmentsCommunication()
        }
        when (requestCode) {
            6660 -> if (resultCode == Activity.RESULT_OK && data != null) {
                val thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (thingsYouSaid != null) {
                    // Only the first recognition candidate is used, and setting it triggers the
                    // text watcher and so the filtering.
                    requireView().findViewById<EditText>(IdRes.searchEditText).setText(thingsYouSaid[0])
                }
            }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement `ItemSelectionListener`, or attaching fails at once.
        listener = if (context is ItemSelectionListener) {
            context
        } else {
            throw IllegalStateException("Activity must implement fragment's callbacks.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutIds.fragment_history, container, false)

        // Keyboard setup is applied to the whole inflated layout before it is returned.
        UiHelper.initKeyboard(view)

        // Loading here guarantees `phrases` is set before `onViewCreated` and `setupRecyclerView`
        // read it.
        phrases = loadHistory()

        return view
    }

    override fun onClick(view: View?, phrase: Phrase?, position: Int) {
        // The first argument is a fixed source tag. The navigation source is recorded right after
        // the host is notified.
        listener.onItemSelected("wordbook_favorites_kt", phrase!!.wordbookId, phrase.word, phrase.language)
        ImageNames.navigationSource = NavigationSource.WORDBOOK_HISTORY
    }

    override fun onLongClick(view: View?, phrase: Phrase?, position: Int) {
        // A long press never opens the entry; it only offers deletion.
        showDeleteDialog(phrase!!)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // May be called before the view has been created
        if (view?.findViewById<EditText>(IdRes.searchEditText) == null) return
        // The field can take focus only while the page is visible, so a hidden page cannot raise
        // the keyboard.
        requireView().findViewById<EditText>(IdRes.searchEditText).isFocusableInTouchMode = isVisibleToUser
        requireView().findViewById<EditText>(IdRes.searchEditText).isFocusable = isVisibleToUser
        hideKeyboardFor(this)
    }


    fun notifyDataChanged() {
        // Redraws the current adapter list only; it does not reload from the provider or refilter.
        adapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance(): HistoryFragment = HistoryFragment()
    }
}
