/*
 * Supplies a ViewPager with one full-screen page per ProductImage in the list it is given.
 * instantiateItem inflates the page layout, loads the image URL through Picasso so it fits inside
 * the view with a placeholder on error, attaches the page to the container and returns the page
 * view itself as the key object. isViewFromObject relies on that identity, and destroyItem removes
 * the same view.
 */
package com.talbelio.itcher.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.media.ProductImage;

import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FullscreenImagePagerAdapter extends PagerAdapter {
    /**
     * The list is held by reference, so the page count follows whatever the caller's list holds.
     */
    private final List<ProductImage> images;

    public FullscreenImagePagerAdapter(List<ProductImage> images) {
        this.images = images;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return this.images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        LayoutInflater inflater = (LayoutInflater) container
                .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fullscreenImageView = inflater.inflate(R.layout.fullscreen_image,
                container, false);

        ImageView imageView = (ImageView) fullscreenImageView.findViewById(R.id.image_view);
        // Index -1 shows only the placeholder drawable. Any other index goes straight to
        // images.get, so it must be within the list.
        if (i != -1) {
            ProductImage image = images.get(i);
            //Load image
            RequestCreator request = Picasso
                    .with(imageView.getContext())
                    .load(image.getImageUrl().toString());
            request.fit();
            request.centerInside();
            request.error(R.drawable.placeholder);
            request.into(imageView);
        } else {
            Picasso
                    .with(imageView.getContext())
                    .load(R.drawable.placeholder)
                    .into(imageView);
        }

        // The page is attached here because the adapter, not the pager, adds page views to the
        // container.
        container.addView(fullscreenImageView);

        return fullscreenImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
