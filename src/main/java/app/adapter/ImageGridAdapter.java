package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.ads.DrawableRes;
import app.ads.IdRes;
import app.ads.LayoutIds;

import java.util.List;

/**
 * Grid of image URLs. setDataSet must be called before the grid is laid out, because getItemCount
 * reads the list directly.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    private List<String> dataSet;
    private Context context;
    private ImageClickListener imageClickListener;

    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final var inflater = LayoutInflater.from(parent.getContext());

        final var item = inflater.inflate(LayoutIds.image_grid_item, parent, false);

        return new ImageViewHolder(item);
    }

    private void onImageClick(String url, View view) {
        this.imageClickListener.onClick(url);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    //Bind each of the items in the adapter

    @Override
    public void onBindViewHolder(ImageViewHolder holder,
                                 final int position) {

        //At the correct position
        final var url = dataSet.get(position);

        final RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);  //load an image

        // The local background drawable shows while the URL is still loading.
        requestBuilder.thumbnail(Glide.with(context).load(DrawableRes.background_image_grid));

        //Remove the image from the grid when it fails to load
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A failed URL is removed from the same list passed to setDataSet, at the index it
                // has now: an earlier removal moves it down from the position it was bound at.
                final int current = dataSet.indexOf(url);
                if (current >= 0) {
                    dataSet.remove(current);
                    notifyItemRemoved(current);
                    notifyItemRangeChanged(current, dataSet.size());
                }

                // Returning false lets Glide continue its normal failure and success handling on
                // the target.
                return (false);
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return (false);
            }
                });

        //Attach the request to the image
        requestBuilder.into(holder.imageView);

        holder.itemView.setOnClickListener(view -> this.onImageClick(url, view));

    }

    public void setImageGridOnClickListener(ImageClickListener listener) {
        this.imageClickListener = listener;
    }

    public void setDataSet(List<String> data) {
        this.dataSet = data;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(IdRes.imageView);
        }
    }

    public interface ImageClickListener {
        void onClick(String item);
    }

}
