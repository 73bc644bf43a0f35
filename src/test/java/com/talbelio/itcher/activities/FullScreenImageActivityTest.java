/*
 * Starts the full-screen image viewer with three images and a start position passed as intent
 * extras, and checks its pager. The image URLs point at the local host, so the test checks only
 * the pager's page count and current page, never the pixels. Moving to page 0 and then to page 2
 * makes the pager drop pages that are far from the current one.
 */
package com.talbelio.itcher.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.media.ProductImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageActivityTest {

    /**
     * Builds an image with only its URL set.
     */
    private static ProductImage image(String url) {
        ProductImage image = new ProductImage();
        image.setImageUrl(url);
        return image;
    }

    @Test
    public void opensAtTheGivenImageAndSwipesThroughTheOthers() {
        ArrayList<ProductImage> images = new ArrayList<>();
        images.add(image("http://127.0.0.1/a.png"));
        images.add(image("http://127.0.0.1/b.png"));
        images.add(image("http://127.0.0.1/c.png"));
        // These extra keys must match the ones the activity reads; position 1 selects the second
        // of the three images.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class)
                .putExtra("product:allImages", images)
                .putExtra("product:allImages:position", 1);

        // setup() runs create, start, resume and the first layout, so the pager already has its
        // adapter when it is read.
        FullScreenImageActivity activity = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.fullscreen_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2); // pages left behind are destroyed
        assertEquals(2, pager.getCurrentItem());
    }
}
