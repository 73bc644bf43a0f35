package com.talbelio.itcher.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.media.ProductImage;

import java.util.List;

import c.e.a.t;
import c.e.a.x;

/**
 * Shows each image in the list as a full-screen page. The page count follows the list size, so the
 * pager must be notified after the list changes.
 */
public class FullscreenImagePagerAdapter extends PagerAdapter {
    private final List<ProductImage> images;

    public FullscreenImagePagerAdapter(List<ProductImage> images) {
        this.images = images;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view as the key object, so an identity check
        // is enough.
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
        // An index of -1 shows only the placeholder drawable and reads nothing from the list.
        if (i != -1) {
            ProductImage image = images.get(i);
            //Load image
            x request = t
                    .a(imageView.getContext())
                    .a(image.getImageUrl().toString());
            request.c();
            request.b();
            request.a(R.drawable.placeholder);
            request.a(imageView);
        } else {
            t
                    .a(imageView.getContext())
                    .a(R.drawable.placeholder)
                    .a(imageView);
        }

        // The page is attached here because it was inflated with attachToRoot false.
        container.addView(fullscreenImageView);

        return fullscreenImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the fullscreen_image root to be a RelativeLayout; any other root
        // throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }
}
