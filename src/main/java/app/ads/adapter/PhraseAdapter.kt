/*
 * Supplies a RecyclerView with a phrase list made of three row types: letter headers, phrase rows
 * and native ad slots. If RequestCodes.isPurchased is true at construction, init inserts a header
 * Phrase for each starting letter and sorts the list so each header comes before its phrases, and
 * no ad rows appear. Otherwise the list is used unchanged, every sixth adapter position is an ad
 * slot, and position arithmetic maps each remaining row to a phrase index. Rows whose phrase is
 * not matched get zero-size layout params, so they are hidden while staying in the count.
 */
package app.ads.adapter

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.DrawableRes
import app.ads.IdRes
import app.ads.LayoutIds
import app.ads.config.RequestCodes
import app.preferences.SettingKey
import app.ads.manager.AppSettings
import app.listeners.PhraseClickListener
import app.ads.Advertisement
import app.model.Phrase
import app.ads2.UiHelper
import app.nativead.NativeAdViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.eltefen.codebhak.activities.ImageGridActivity
import java.util.Locale

class PhraseAdapter(
    private val context: Context,
    var phrases: List<Phrase>,
    private var itemClickListener: PhraseClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Handed to NativeAdViewHolder.load together with the index of the ad slot being bound.
     */
    private var adItems = ArrayList<Advertisement>()

    /**
     * Subtracted from the position before onBindViewHolder decides whether an ad slot loads an ad.
     */
    var goingItems = 0

    init {
        if (RequestCodes.isPurchased) {
            phrases = buildIndexedPhrases()
        }
    }

    /**
     * Every phrase must be non-empty, because phrase[0] on an empty string throws. A letter is
     * added to the set whenever the next phrase starts with a different letter, so each letter
     * that appears is added. For example, "apple", "Avocado", "berry" add "a" (a before b) and "b"
     * (b before the "#" end marker). The set also removes duplicates when the input is unsorted.
     */
    private fun buildIndexedPhrases(): List<Phrase> {
        val mutablePhrases: MutableList<Phrase> = phrases.toMutableList()
        var letter: String?
        var nextLetter: String? = null
        val indices = HashSet<String>()
        for (j in 0 until mutablePhrases.size) {
            letter = mutablePhrases[j].phrase[0].toString()
            letter = letter.toLowerCase(Locale.getDefault())
            try {
                // must check for items with both cases.
                nextLetter = mutablePhrases[j + 1].phrase[0].toString()
                nextLetter = nextLetter.toLowerCase(Locale.getDefault())
            } catch (e: IndexOutOfBoundsException) { // the last item has no next one
                nextLetter = "#"
            }
            if (!letter.equals(nextLetter, ignoreCase = true)) {
                indices.add(letter)
            }
        }
        // Headers are Phrases whose header field is non-null, which is how getItemViewType tells
        // them apart from phrase rows.
        for (index in indices) {
            val indexPhrase = Phrase()
            indexPhrase.header = index
            indexPhrase.phrase = index
            mutablePhrases.add(indexPhrase)
        }
        // A header such as "a" is a prefix of its phrases, so it sorts before "apple" and
        // "Avocado".
        mutablePhrases.sortWith(Comparator { first: Phrase, second: Phrase -> comparePhrases(first, second) })
        return mutablePhrases
    }

    private fun comparePhrases(first: Phrase, second: Phrase): Int {
        // Case-insensitive, so "Berlin" sorts under the header "b".
        return first.phrase
            .compareTo(second.phrase, ignoreCase = true)
    }

    override fun getItemCount(): Int {
        // Without a purchase, one ad slot at every position divisible by 6, each before up to 5
        // phrases. For 12 phrases: 12 + 2 + 1 = 15 rows, with ads at 0, 6 and 12; 11 need 14 rows.
        return if (RequestCodes.isPurchased) {
            // Count formula for the unpurchased case: with 0 phrases, (0 - 1) / 5 truncates to 0,
            // which gives a single row, the ad slot at 0.
            phrases.size
        } else phrases.size + (phrases.size - 1) / 5 + 1
    }

    // 0 index, 1 item, 2 native_ad
    override fun getItemViewType(position: Int): Int {
        if (RequestCodes.isPurchased) {
            return if (phrases[position].header == null) 1 else 0
        }
        // A native Ad will be added every 6 items beginning with the first one
        return if (position % 6 == 0) {
            2
        } else if (phrases[position - position / 6 - 1].header == null) 1 else 0
    }

    class IndexViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(LayoutIds.word_items_index, parent, false)
        ) {
        private val indexView: TextView? = itemView.findViewById(IdRes.indexWord)

        fun bindIndex(item: Phrase) {
            // Headers hold a lowercase letter and are shown uppercase. Disabling the view marks
            // the row as not clickable content.
            indexView!!.text = item.phrase.uppercase(Locale.getDefault())
            indexView!!.isEnabled = false
        }
    }

    class WordViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(LayoutIds.word_item, parent, false)
        ) {
        private val nameView: TextView? = itemView.findViewById(IdRes.nameTextView)
        private val explanationImage: ImageView? = itemView.findViewById(IdRes.explanationImageView)
        private val languageImage: ImageView? = itemView.findViewById(IdRes.languageImageView)
        private val forwardImage: ImageView? = itemView.findViewById(IdRes.forward)
        fun bindWord(
            context: Context,
            item: Phrase,
            position: Int,
            itemClickListener: PhraseClickListener
        ) {
            itemView.tag = item
            nameView!!.text = item.phrase
            forwardImage!!.setImageResource(DrawableRes.forward_grey_1x)
            val preferences: SharedPreferences =
                context.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE)
            // The image URL comes from preferences keyed by the phrase's wordbookId. An empty
            // result, or the image-search setting being off (default on), clears the image.
            val imageUrl = preferences.getString(item.wordbookId.toString(), "")
            val settingsPreferences: SharedPreferences =
                context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE)
            val imageFlag = settingsPreferences.getBoolean(SettingKey.IMAGE_SEARCH.getKey(context), true)
            if (!imageUrl!!.isEmpty() && imageFlag) {
                Glide.with(context)
                    .load(imageUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(explanationImage!!)
            } else {
                // Recycled holders keep the previous row's images, so both image views are reset
                // explicitly when there is nothing to show.
                explanationImage!!.setImageResource(0)
            }
            var flag: Drawable? = null
            // Only "English" and "Another" get a flag; any other language leaves flag null, which
            // clears the language image.
            when (item.language) {
                "English" -> flag = AppSettings.sharedInstance().switchAbFlag
                "Another" -> flag = AppSettings.sharedInstance().switchBaFlag
            }
            if (languageImage != null && flag != null) {
                Glide.with(context)
                    .load(flag)
                    .apply(RequestOptions.circleCropTransform())
                    .into(languageImage)
            } else languageImage?.setImageResource(0)
            // The listeners capture the item and position from bind time; onBindViewHolder passes
            // the adapter position, including any ad slots before it.
            itemView.setOnClickListener { view -> onItemClick(itemClickListener, this, item, position, view) }
            itemView.setOnLongClickListener { view -> onItemLongClick(itemClickListener, this, item, position, view)}
        }

        private fun onItemClick(
            itemClickListener: PhraseClickListener,
            holder: WordViewHolder,
            item: Phrase,
            position: Int,
            view: View
        ) = itemClickListener.onClick(holder.itemView, item, position)

        private fun onItemLongClick(
            itemClickListener: PhraseClickListener,
            holder: WordViewHolder,
            item: Phrase,
            position: Int,
            view: View
        ): Boolean {
            itemClickListener.onLongClick(holder.itemView, item, position)
            // Returning true consumes the long press, so no ordinary click follows it.
            return true
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // Applied to rows that are not shown, so they take no space but remain in getItemCount.
        val emptyLayoutParams = RelativeLayout.LayoutParams(0, 0)
        layoutParams.setMargins(
            UiHelper.convertDpToPixel(10f, context).toInt(), 0,
            UiHelper.convertDpToPixel(10f, context).toInt(), 0
        )
        if (!RequestCodes.isPurchased) {
            when (holder.getItemViewType()) {
                // An ad loads only when position - goingItems is at least 6 and a multiple of 6.
                // With goingItems 0, position 0 stays hidden, position 6 loads adItems slot 0, and
                // position 12 loads slot 1. Any other ad position falls through to the zero-size
                // params.
                2 ->
                    if (position - goingItems >= 6) {
                        if ((position - goingItems) % 6 == 0) {
                            (holder as NativeAdViewHolder).load(
                                adItems,
                                position / 6 - 1
                            )
                            holder.itemView.layoutParams = layoutParams
                            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                            return
                        }
                    }
                1 -> {
                    // Uses the same position-to-index mapping as getItemViewType, and shows the
                    // row only if its phrase is matched.
                    val item = phrases[position - position / 6 - 1]
                    if (item.matched) {
                        holder.itemView.layoutParams = layoutParams
                        (holder as WordViewHolder).bindWord(context, item, position, itemClickListener)
                        return
                    }
                }
                0 -> {
                    val index = phrases[position - position / 6 - 1]
                    if (index.matched) {
                        holder.itemView.layoutParams = layoutParams
                        (holder as IndexViewHolder).bindIndex(index)
                        return
                    }
                }
                else -> return
            }
            // Reached by non-loading ad slots and by unmatched phrases or headers.
            holder.itemView.layoutParams = emptyLayoutParams
        } else {
            // The purchased list has no ad slots, so the position is the phrase index and layout
            // params are left unchanged.
            when (getItemViewType(position)) {
                0 -> (holder as IndexViewHolder).bindIndex(phrases[position])
                1 -> (holder as WordViewHolder).bindWord(context, phrases[position], position, itemClickListener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // In the purchased case, any type other than 0 produces a phrase row.
        return if (RequestCodes.isPurchased) {
            if (viewType == 0) IndexViewHolder(inflater, parent) else WordViewHolder(inflater, parent)
        } else {
            when (viewType) {
                0 -> IndexViewHolder(inflater, parent)
                1 -> WordViewHolder(inflater, parent)
                2 -> {
                    // Inflates with the adapter's context rather than the parent's, and the native
                    // ad holder also receives that context.
                    val view = LayoutInflater.from(context).inflate(LayoutIds.item_native_ad, parent, false)
                    NativeAdViewHolder(view, context)
                }
                else -> WordViewHolder(inflater, parent)
            }
        }
    }
}
