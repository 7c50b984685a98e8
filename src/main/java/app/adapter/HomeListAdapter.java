/*
 * Shows phrases in a RecyclerView, with native-ad rows mixed in unless RequestCodes.isPurchased is
 * set. UiHelper decides how many ad rows there are and where they go, and onBindViewHolder maps
 * each phrase row back to a list index with RequestCodes.LIST_AD_DELTA. Phrase rows read an image
 * URL and the image-search switch from SharedPreferences, and they report taps and each bind to
 * the ListAdapterListener. setPhrases swaps in a new list and picks either a full refresh or
 * per-row notifications. The purchase flag is read on every call, so counts, row kinds and binds
 * agree only while it stays the same between a refresh and the binds that follow.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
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
import app.listeners.ListAdapterListener;
import app.model.Phrase;
import app.nativead.NativeAdViewHolder;
import app.preferences.SettingKey;

import java.util.ArrayList;

/**
 * Home list with ad rows placed by UiHelper. RequestCodes.LIST_AD_DELTA is used to map a row back to
 * its phrase.
 */
public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_VIEW_TYPE = 0;
    private static final int AD_ITEM_VIEW_TYPE = 1;

    private Context context;
    private ArrayList<Phrase> phrases;
    /**
     * Set through setListAdapterListener. onBindViewHolder calls it for every phrase row, so it
     * must be set before the list is laid out.
     */
    private ListAdapterListener listAdapterListener;

    public HomeListAdapter(ArrayList<Phrase> phrases, Context context) {
        this.phrases = phrases;
        this.context = context;

    }

    /**
     * Passes on the phrase text and id captured when the row was bound. The view argument is not
     * forwarded.
     */
    private void onRowClick(String name, Integer id, View view) {
        listAdapterListener.onClick(name, id);
    }

    @Override
    public int getItemCount() {
        if(!RequestCodes.isPurchased){

            // The number of extra ad rows comes from UiHelper, given only the phrase count.
            int displayAds = UiHelper.Companion.getAdditionalCount(phrases.size());
            return phrases.size()+displayAds;
        }else {
            return phrases.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ad positions come from UiHelper's test. With ads removed, every row is a phrase row.
        return UiHelper.Companion.isAdPosition(position) && !RequestCodes.isPurchased
                ? AD_ITEM_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    /**
     * Notifies only non-ad rows, one at a time, so ad views are not rebound. It counts rows with
     * getItemCount at call time, so the new phrase list must already be in place.
     */
    public void notifyChangeHomeList(){
        for(int i = 0; i<getItemCount(); i++){
            if(getItemViewType(i) != AD_ITEM_VIEW_TYPE) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Full width, content height and 10dp side margins converted to pixels. Only ad rows use
        // these params.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) UiHelper.Companion.convertDpToPixel(10, context), 0, (int) UiHelper.Companion.convertDpToPixel(10, context), 0);

        // The row kind is worked out again from the position, not read from the holder.
        if(getItemViewType(position) == ITEM_VIEW_TYPE) {
            // For example, with an interval of 5, position 7 maps to phrase 7 - 1 = 6; with ads
            // removed there are no ad rows and row 7 is phrase 7. Rows that map past the end of
            // the list are collapsed to 0x0 instead of bound.
            int index = RequestCodes.isPurchased ? position : position - position / RequestCodes.LIST_AD_DELTA;
            if (index < phrases.size()) {

                HomeViewHolder viewHolder = (HomeViewHolder) holder;
                // A row collapsed below is full size again once it shows a phrase.
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                Phrase phrase = phrases.get(index);
                TextView nameText = viewHolder.nameText;
                ImageView explanationImage = viewHolder.explanationImage;
                ImageView forwardImage = viewHolder.forwardImage;
                String name = phrase.phrase;

                Integer id = phrase.id;
                nameText.setText(name);

                forwardImage.setImageResource(DrawableRes.forward_grey_1x);

                SharedPreferences prefs = context.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE);
                // Images are stored under the phrase id as a string. The empty default means no
                // image has been chosen.
                String imageUrl = prefs.getString(String.valueOf(id), "");

                //Load preferences about imageUrl
                SharedPreferences settingsPreferences = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
                // Image search counts as on when the switch has never been stored.
                boolean googleImageSearchEnabled = settingsPreferences.getBoolean(
                        SettingKey.IMAGE_SEARCH.getKey(context),
                        true
                );

                if (imageUrl.length() > 0 && googleImageSearchEnabled) {
                    Glide.with(context).load(imageUrl)
                            .apply(RequestOptions.circleCropTransform()).into(explanationImage);
                } else {
                    //Load a blankImage when image is not enabled
                    explanationImage.setImageResource(0);
                }

                // Each bind replaces the listener, so a recycled row reports the phrase it shows
                // now.
                viewHolder.rootView.setOnClickListener((view) -> onRowClick(name, id, view));
                // Fires on every bind, including when a row scrolls back into view.
                listAdapterListener.onStartLoadRow(id);
            } else {

                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            }
        }else{
            if (!RequestCodes.isPurchased) {
                final var adHolder = (NativeAdViewHolder) holder;
                // Ad rows ask the holder to load with both arguments null and then get the
                // margined params.
                adHolder.load(null, null);
                adHolder.itemView.setLayoutParams(params);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // An ad holder is made only while ads are shown. Otherwise even an ad view type gets a
        // phrase holder.
        if (viewType == AD_ITEM_VIEW_TYPE && !RequestCodes.isPurchased) {
            final var adView = LayoutInflater.from(context).inflate(
                    LayoutIds.item_native_ad,
                    parent,
                    false
            );
            holder = new NativeAdViewHolder(adView, context);
        } else {
            final var cardView = LayoutInflater.from(context).inflate(LayoutIds.main_list_item, parent, false);
            holder = new HomeViewHolder(cardView);
        }
        return holder;
    }

    public void setListAdapterListener(ListAdapterListener listener) {
        listAdapterListener = listener;
    }

    public void setPhrases(ArrayList<Phrase> phrases) {
        // The size check compares the new list with the old one, so it has to run before the field
        // is replaced.
        boolean sameSize = phrases.size() == this.phrases.size();
        this.phrases = phrases;
        // Fewer than 20 phrases, or a list of another size, get a full refresh. Longer lists of the
        // same size notify each non-ad row, which leaves ad rows untouched.
        if(phrases.size() < 20 || !sameSize) {
            notifyDataSetChanged();
        }else{
            notifyChangeHomeList();
        }
    }

    /**
     * Looks up the row's views once per inflated row. rootView is the same view as itemView and
     * carries the click listener.
     */
    public static class HomeViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView explanationImage;
        ImageView forwardImage;
        View rootView;

        HomeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(IdRes.nameTextView);
            explanationImage = itemView.findViewById(IdRes.explanationImageView);
            forwardImage = itemView.findViewById(IdRes.forward);
            rootView = itemView;
        }
    }
}
