/*
 * Shows a product's images as a grid of cards and opens a full-screen viewer when an image is
 * tapped. Each image is loaded through Picasso from a URL that ImageUtils resizes to the square
 * grid column size, with a placeholder drawable shown while loading and on error. The image list
 * and a weak reference to the product details activity come from the constructor. The activity
 * decides the first-row view type and starts the viewer, which receives the whole list plus the
 * tapped index.
 */
package com.talbelio.itcher.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.FullScreenImageActivity;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.models.media.ProductImage;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.ImageUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    /**
     * Stored as given, not copied; a null list yields zero items.
     */
    private List<ProductImage> images;
    /**
     * Held weakly so the adapter does not keep the activity alive; the click handler checks for a
     * cleared reference before using it.
     */
    private WeakReference<ProductDetailsActivity> activityRef;

    public GalleryAdapter(List<ProductImage> images, WeakReference<ProductDetailsActivity> activityRef) {
        this.images = images;
        this.activityRef = activityRef;
    }

    @Override
    public int getItemCount() {
        return (images != null ? images.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 1, and only while the activity reports its first page. Both
        // types inflate the same layout, so the type only keeps that row in its own recycling
        // pool.
        return (position == 0 && activityRef.get().isOnFirstPage() ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, int position) {

        final ProductImage image = images.get(position);

        CardView itemView = (CardView) holder.itemView;
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_gallery_view);

        // The same pixel value is used for width and height, so a 240px column asks for a 240x240
        // image.
        int imageSize = Math.round(itemView.getResources().getDimensionPixelSize(R.dimen.product_images_grid_column_size));
        String imageUrl = ImageUtils.resizeUrl(image.getImageUrl().toString(),
            new DisplayUtils.Size(imageSize, imageSize));
        // Load the resized image with the placeholder shown while loading and on failure
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(imageView.getContext()).load(imageUrl);
        // fit() scales to the ImageView's measured bounds, and RGB_565 uses 2 bytes per pixel
        // instead of the 4 of ARGB_8888, halving bitmap memory.
        request.fit();
        request.centerInside();
        request.config(Bitmap.Config.RGB_565);
        request.placeholder(R.drawable.placeholder);
        request.error(R.drawable.placeholder);
        request.into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityRef.get() != null) {
                    Intent intent = new Intent(activityRef.get(), FullScreenImageActivity.class);
                    // Position is read at click time rather than captured at bind time, so it
                    // stays correct after rows shift.
                    intent.putExtra("product:allImages:position", holder.getAdapterPosition());
                    // The cast throws at runtime unless the list implementation is Serializable.
                    intent.putExtra("product:allImages",
                        (Serializable) images);
                    activityRef.get().startActivity(intent);
                }
            }
        });
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {

        CardView view = (CardView) LayoutInflater.from(parent.getContext()).
            inflate(R.layout.image_gallery_item, parent, false);
        return new GalleryViewHolder(view);
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        public GalleryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
