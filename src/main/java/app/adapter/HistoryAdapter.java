package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.eltefen.codebhak.activities.ImageGridActivity;

import app.ads.DrawableRes;
import app.ads.IdRes;
import app.ads.LayoutIds;
import app.ads2.UiHelper;
import app.ads.config.RequestCodes;
import app.listeners.PhraseClickListener;
import app.ads.Advertisement;
import app.model.Phrase;
import app.nativead.NativeAdViewHolder;
import app.preferences.SettingKey;
import app.ads.manager.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists phrases with a native-ad row injected every 6 positions unless RequestCodes.isPurchased is
 * set. getItemCount, getItemViewType and onBindViewHolder each read that flag, so they only agree
 * if it does not change between a refresh and the following binds.
 */
public final class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FREQUENCY_TO_INJECT_ADVERTISEMENT = 6;
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int AD_ITEM_VIEW_TYPE = 1;

    private final Context context;
    private PhraseClickListener itemClickListener;
    private List<Phrase> phrases;
    private int goingItems;

    private ArrayList<Advertisement> adItems = new ArrayList<>();
    public static final class WordViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView explanationImage;
        private ImageView forwardImage;
        private ImageView languageImage;

        /**
         * Views are looked up once here, so bindWord can reuse them when the holder is recycled.
         */
        public WordViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(LayoutIds.word_item, parent, false));

            this.nameText = itemView.findViewById(IdRes.nameTextView);
            this.explanationImage = itemView.findViewById(IdRes.explanationImageView);
            this.languageImage = itemView.findViewById(IdRes.languageImageView);
            this.forwardImage = itemView.findViewById(IdRes.forward);
        }

        /**
         * position is the adapter position passed to the click callbacks. For non-premium users it
         * counts the ad rows, so it is not the index into the phrase list.
         */
        public void bindWord(
                final Context context,
                final Phrase phrase,
                final int position,
                final PhraseClickListener itemClickListener) {
            //Store basic word details for the view
            itemView.setTag(phrase);

            nameText.setText(phrase.word);

            forwardImage.setImageResource(DrawableRes.forward_grey_1x);

            //If no image is returned/image is not enabled in settings we are left with a blank ImageView

            //Load the image URL stored for this phrase
            SharedPreferences prefs = context.getSharedPreferences(ImageGridActivity.IMAGE_KEY,
                    Context.MODE_PRIVATE);
            // Image URLs are stored per phrase, keyed by its id as a string. The empty default
            // means no image has been picked.
            String imageUrl = prefs.getString(String.valueOf(phrase.wordbookId), "");

            //Load preferences about imageUrl
            SharedPreferences settingsPreferences = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
            // Image search counts as enabled until the settings switch writes false to this key.
            boolean googleImageSearchEnabled = settingsPreferences.getBoolean(
                    SettingKey.IMAGE_SEARCH.getKey(context),
                    true
            );

            //------------------------------------------------------------------------------------------------------------------
            //  Bind the image to UI
            //------------------------------------------------------------------------------------------------------------------

            if (imageUrl.length() > 0 && googleImageSearchEnabled) {
                // Recycled holders are overwritten either here or by the blank image below, so a
                // row never shows another phrase's picture.
                Glide.with(context).load(imageUrl).apply(RequestOptions.circleCropTransform()).into(explanationImage);
            } else {
                //Load a blankImage when image is not enabled
                explanationImage.setImageResource(0);
            }

//------------------------------------------------------------------------------------------------------------------
//  Go into UI and determine which flag to load (irrespective of Preferences)
//------------------------------------------------------------------------------------------------------------------

            Drawable flag = null;
            String language = phrase.language;

            // Only the exact strings "English" and "Another" get a flag. Any other language, or a
            // null one, loads nothing.
            if (language != null) {
                if (language.equals("English")) {
                    flag = AppSettings.sharedInstance().switchAbFlag;
                } else if (language.equals("Another")) {
                    flag = AppSettings.sharedInstance().switchBaFlag;
                }
            }

//------------------------------------------------------------------------------------------------------------------
//  Bind the image to UI
//------------------------------------------------------------------------------------------------------------------

            if (languageImage != null && flag != null) {

                Glide.with(context).load(flag).apply(RequestOptions.circleCropTransform()).into(languageImage);
            } else if (languageImage != null) {
                // A recycled row drops the flag of the phrase it showed before.
                languageImage.setImageResource(0);
            }

            //Match each itemView with the item clicked for its details
            //Set the actions associated with tapped up/long presses

            itemView.setOnClickListener((view) -> itemClickListener.onClick(itemView, phrase, position));
            // Returning true consumes the long press, so no click fires after it.
            itemView.setOnLongClickListener((view) -> {
                itemClickListener.onLongClick(itemView, phrase, position);
                return true;
            });
        }
    }

    public HistoryAdapter(
            final Context context,
            final List<Phrase> phrases,
            final PhraseClickListener itemClickListener) {
        this.context = context;
        this.phrases = phrases;
        this.itemClickListener = itemClickListener;
        this.adItems = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 0, 6, 12, ... are ad rows, so the list always starts with one.
        return (position % FREQUENCY_TO_INJECT_ADVERTISEMENT == 0) && !RequestCodes.isPurchased ? AD_ITEM_VIEW_TYPE
                : ITEM_VIEW_TYPE;

    }

    public final List<Phrase> getPhrases() {
        return this.phrases;
    }

    @Override
    public int getItemCount() {
        int normal = phrases.size();
        // One ad row before each run of up to 5 phrases, the first at position 0. For example, 12
        // phrases give 11 / 5 + 1 = 3 extra rows, 15 in total, with ads at 0, 6 and 12; 11 phrases
        // give 3 extra rows too, so the last phrase gets row 13.
        int extra = (normal - 1) / (FREQUENCY_TO_INJECT_ADVERTISEMENT - 1) + 1;
        return !RequestCodes.isPurchased ? (normal + extra) : normal;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // A row is hidden by giving it a 0x0 layout, which keeps the item count and positions
        // unchanged.
        final var params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        final var hiddenParams = new RelativeLayout.LayoutParams(0, 0);

        params.setMargins(
                (int) UiHelper.Companion.convertDpToPixel(10, context),
                0,
                (int) UiHelper.Companion.convertDpToPixel(10, context),
                0);

        switch (holder.getItemViewType()) {
            case ITEM_VIEW_TYPE:

                if(RequestCodes.isPurchased) {
                    ((WordViewHolder) holder).bindWord(context, phrases.get(position), position, itemClickListener);
                }else {
                    // Subtracts the ad rows at or before this position. Position 7 skips the ads
                    // at 0 and 6 and maps to phrase 5. Position 1 maps to phrase 0.
                    var phrase = phrases.get(position - (position / FREQUENCY_TO_INJECT_ADVERTISEMENT) - 1);

                    if (phrase.selected) {
                        ((WordViewHolder) holder).itemView.setLayoutParams(params);
                        ((WordViewHolder) holder).bindWord(context, phrase, position, itemClickListener);
                    } else {
                        ((WordViewHolder) holder).itemView.setLayoutParams(hiddenParams);
                    }

                }

                break;
            case AD_ITEM_VIEW_TYPE:
                /* for normal ads */
                if (!RequestCodes.isPurchased) {
                    // An ad is shown only when position - goingItems is a positive multiple of 6.
                    // All other ad rows stay collapsed, including position 0. With goingItems 0
                    // that is 6, 12, ...
                    final var adHolder = (NativeAdViewHolder) holder;

                    // ads are shown only on every 6th row past the going items, other ad rows are hidden
                    if(position > goingItems) {
                        if (position - goingItems >= FREQUENCY_TO_INJECT_ADVERTISEMENT) {
                            if ((position - goingItems) % FREQUENCY_TO_INJECT_ADVERTISEMENT == 0) {
                                holder.itemView.setLayoutParams(params);
                                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                                // Ad index starts at 0 for position 6, so position 12 loads index
                                // 1. The break skips the hiding below.
                                adHolder.load(adItems, position / FREQUENCY_TO_INJECT_ADVERTISEMENT - 1);
                                break;
                            }
                        }
                    }
                    holder.itemView.setLayoutParams(hiddenParams);
                }
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final var inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;

        // The premium check here must match getItemViewType, or an ad row would be cast to
        // WordViewHolder when bound.
        if (viewType == AD_ITEM_VIEW_TYPE && !RequestCodes.isPurchased) {
            final var adView = LayoutInflater.from(context).inflate(
                    LayoutIds.item_native_ad,
                    parent,
                    false
            );
            holder = new NativeAdViewHolder(adView, context);
        } else {
            holder = new WordViewHolder(inflater, parent);
        }

        return holder;

    }

    public final void setPhrases(List<Phrase> phrases) {
        this.phrases = phrases;
    }

    /**
     * Offset used in onBindViewHolder to decide which ad rows are visible. It takes effect on the
     * next bind.
     */
    public final int getGoingItems() {
        return this.goingItems;
    }

    public final void setGoingItems(int goingItems) {
        this.goingItems = goingItems;
    }

}
