/*
 * Shows one category as a card with a name, a remote image, a root-category icon, a loading panel
 * and a locked variant that reports how many more items unlock it. The constructor reads the XML
 * attributes, inflates the card and then replays the values through the setters, so the views and
 * the fields agree from the start. Each setter stores its field before touching views.
 * setProgressCount formats its text from unlockTarget and categoryName, so those two must be set
 * first for the text to be right.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.talbelio.itcher.AttrStyleables;
import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.CategoryManager;

/**
 * Button for a single category.
 * 
 */
public class CategoryButton extends LinearLayout {

	/**
	 * Mirrors the loading panel's visibility and is flipped only by toggleLoading.
	 */
	private boolean loading;

	private String categoryId;
	private String categoryName;
	private String categoryImageUrl;

	private ImageView imageView;
	private TextView nameView;
	private View overlayView;
	private ImageView rootIconView;
	private View loadingPanel;

	/**
	 * When true the locked layout is shown in place of the standard one; progressCount and
	 * unlockTarget are only read from attributes in that case and otherwise stay 0.
	 */
	private boolean locked;
	private int progressCount;
	private int unlockTarget;
	
	/**
	 * Only stored here; the button itself never displays it.
	 */
	private int childCategoryCount;
	
	/* Default Constructor */

	public CategoryButton(Context context) {
		this(context, null, 0);
	}

	public CategoryButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView(Context context) {
	  int v = (int) getResources().getDimension(R.dimen.category_button_vertical_spacing);
	  int h = (int) getResources().getDimension(R.dimen.category_button_horizontal_spacing);
	  setPadding(h, v, h, v);
	  loading = false;
		// Inflated without a parent and then added as the single child, so the later findViewById
		// calls on this button reach the card's views through it.
		CardView buttonContainer = (CardView) inflate(context, R.layout.button_category, null);
		buttonContainer.setPreventCornerOverlap(false);
		buttonContainer.setContentDescription("itcher category button");

		this.nameView = (TextView) buttonContainer.findViewById(R.id.category_button_category_name);
		this.imageView = (ImageView) buttonContainer.findViewById(R.id.category_button_category_image);
		this.overlayView = buttonContainer.findViewById(R.id.category_button_overlay);
		this.rootIconView = (ImageView) buttonContainer.findViewById(R.id.category_button_root_category_icon);
		this.loadingPanel = buttonContainer.findViewById(R.id.loading_panel);

		addView(buttonContainer);
	}

	/** Constructor */
	public CategoryButton(Context context,
			AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// read custom attributes

		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				AttrStyleables.ItcherCategoryButton,
				0, 0);

		try {
			// The styleable indexes map as 0 id, 1 image URL, 2 name, 3 child count, 4 locked, 5
			// progress, 6 unlock target.
			this.categoryName = a.getString(2);
			this.categoryId = a.getString(0);
			this.categoryImageUrl = a.getString(1);
			this.childCategoryCount = a.getInt(3, 0);
			this.locked = a.getBoolean(4, false);

			if (locked) {
				this.progressCount = a.getInt(5, 0);
				this.unlockTarget = a.getInt(6, 0);
			}
		} finally {
			// The TypedArray is recycled in finally so it is returned even if a read throws.
			a.recycle();
		}

		// Must run before the setters below, which write into the inflated views.
		initView(context);
		if (categoryName != null) setCategoryName(categoryName);
		if (categoryImageUrl != null) setCategoryImageUrl(categoryImageUrl);
		// Switches the layouts only; the progress text stays unset until setProgressCount is
		// called.
		if (locked) setLocked(true);
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isLocked() {
	  return locked;
  }

	public void toggleLoading() {
		// Decides from the panel's current visibility, not from the loading flag, so a panel in
		// any state other than GONE is hidden by the next call.
		if (loadingPanel.getVisibility() == View.GONE) {
			loadingPanel.setVisibility(View.VISIBLE);
			loading = true;
		} else {
			loadingPanel.setVisibility(View.GONE);
			loading = false;
		}
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryImageUrl() {
		return categoryImageUrl;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getChildCategoryCount() {
    return childCategoryCount;
  }

  public int getProgressCount() {
  	return progressCount;
  }

	public int getUnlockTarget() {
  	return unlockTarget;
  }

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;

		// When the id is unknown the descriptor is null and the overlay and icon keep whatever
		// they showed before.
		CategoryManager.CategoryDescriptor rootCategoryDescriptor = CategoryManager.getInstance().getCategory(categoryId);
		if (null != rootCategoryDescriptor) {
			// Clearing the resource first drops any drawable background so the transparent color
			// replaces it.
			overlayView.setBackgroundResource(0);
			overlayView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.transparent));

			Drawable iconDrawable = android.support.v4.content.ContextCompat.getDrawable(rootIconView.getContext(), rootCategoryDescriptor.icon);
			rootIconView.setImageDrawable(iconDrawable);
			rootIconView.setVisibility(View.VISIBLE);
		}

		invalidate();
		requestLayout();
	}

	public void setCategoryImageUrl(String categoryImageUrl) {
		this.categoryImageUrl = categoryImageUrl;

		// The image is decoded to a square half the button width; for a 200 px button that is 100
		// x 100, center-cropped.
		int smallestPixelLength = getResources().getDimensionPixelSize(R.dimen.category_button_width) / 2;

		RequestCreator request = Picasso.with(imageView.getContext()).load(categoryImageUrl);
		request.resize(smallestPixelLength, smallestPixelLength);
		request.centerCrop();
		request.noFade();
		// RGB_565 stores two bytes per pixel with no alpha, halving memory against ARGB_8888.
		request.config(Bitmap.Config.RGB_565);
		request.into(imageView);

		invalidate();
		requestLayout();
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
		nameView.setText(categoryName);

		invalidate();
		requestLayout();
	}

	public void setChildCategoryCount(int count) {
		this.childCategoryCount = count;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;

		if (this.locked) {
			// Both layouts are found through the added card; exactly one of them is visible after
			// either branch.
			findViewById(R.id.category_button_locked_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.category_button_standard_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.category_button_locked_layout).setVisibility(View.GONE);
			findViewById(R.id.category_button_standard_layout).setVisibility(View.VISIBLE);
		}

		invalidate();
		requestLayout();
	}

	public void setProgressCount(int progressCount) {
		this.progressCount = progressCount;

		// update text fields

		final TextView text = (TextView) findViewById(R.id.category_button_locked_category_progress);
		final String format = getResources().getString(R.string.placeholder_locked_category_button_progress);
		// The remaining count falls back to a target of 5 when unlockTarget is 0 or less; with
		// target 0 and progress 2 it shows 3, and with target 8 and progress 2 it shows 6.
		text.setText(String.format(format, (unlockTarget <= 0? 5 : unlockTarget) - progressCount, categoryName));

		invalidate();
		requestLayout();
	}

	public void setUnlockTarget(int unlockTarget) {
  	// Stores the target without refreshing the progress text, so call setProgressCount afterwards
  	// to update it.
  	this.unlockTarget = unlockTarget;
  }
}
