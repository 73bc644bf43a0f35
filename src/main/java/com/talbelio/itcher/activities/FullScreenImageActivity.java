/*
 * Shows a set of images in a full-screen pager, opened at a given position. The image list and the
 * start index both come from the launch intent, and an optional close button finishes the
 * activity.
 */
package com.talbelio.itcher.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.FullscreenImagePagerAdapter;

import java.util.List;

public class FullScreenImageActivity extends Activity {

  protected View closeButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_fullscreen_media);

    // The pager starts on the first image when no position is passed.
    int position = getIntent().getIntExtra("product:allImages:position", 0);

    // The list is a raw, untyped List read from a serializable extra, and it is passed to the
    // adapter as is.
    List images = (List) getIntent().getSerializableExtra("product:allImages");

    FullscreenImagePagerAdapter adapter = new FullscreenImagePagerAdapter(images);

    ViewPager pager = (ViewPager) findViewById(R.id.fullscreen_pager);
    pager.setAdapter(adapter);
    pager.setCurrentItem(position, true);

    closeButton = findViewById(R.id.close_dialog_button);

    // The layout may have no close button, so it is wired only when found.
    if (closeButton != null) {
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          finish();
        }
      });
    }

  }

}
