/*
 * Footer bar that animates progress toward five ratings in a root category and hides once that
 * goal is reached or no root category applies. It listens to rating changes while attached to a
 * window and to category selection changes from a category widget. Each event calls
 * updateProgress, which colors the bar from the category descriptor, animates the filled width and
 * rewrites the title. After a rating change it may also record the category as loved and open an
 * intro dialog on the current activity.
 */
package com.talbelio.itcher.views.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbelio.itcher.AttrStyleables;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.fragments.CategoryWidget;
import com.talbelio.itcher.fragments.IntroDialogFragment;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.utils.DisplayUtils;

import java.util.List;

/**
 * Animated rating progression indicator shown as a footer.
 * 
 */
public class RatingProgressFooter extends LinearLayout implements RatingManager.RatingListener,
																													CategoryWidget.CategoryChangeListener {

	/**
	 * Null until set from the attribute or a category change; updateProgress hides the footer
	 * while it maps to no known category.
	 */
	private String rootCategoryId = null;
	private TextView titleView;
	private View progressView;
	private View baseView;

	/* Default Constructor */

	public RatingProgressFooter(Context context) {
		this(context, null);
	}

	public void setRootCategoryId(String rootCategoryId) {
  	this.rootCategoryId = rootCategoryId;
  }

	/* Constructor */

	public RatingProgressFooter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView(final Context context) {
		View v = inflate(context, R.layout.rating_progress_footer, this);

		// get screen width and set it as minimum view width

		DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics((Activity) context);
		v.setMinimumWidth(displayMetrics.widthPixels);

		// get views

		this.baseView = v.findViewById(R.id.rating_progress_footer_base);
		this.progressView = v.findViewById(R.id.rating_progress_footer_progress);
		this.titleView = (TextView) v.findViewById(R.id.rating_progress_footer_title);
	}

	// Registered while attached and removed on detach, so a footer whose Activity is gone is
	// released.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		RatingManager.getInstance().addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		RatingManager.getInstance().removeListener(this);
	}

	/** Constructor */
	public RatingProgressFooter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// read custom attributes

		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				AttrStyleables.RatingProgressFooter,
				0, 0);

		try {
			this.rootCategoryId = a.getString(0);
		}
		finally {
			a.recycle();
		}

		initView(context);
	}

	/** Animate the progress */
	public void updateProgress() {
		final CategoryManager.CategoryDescriptor rootCategoryDescriptor = CategoryManager.getInstance().getCategory(rootCategoryId);

		if (rootCategoryDescriptor != null) {
			final int ratingCount = RatingManager.getInstance().getCategoryRatingCount(rootCategoryId);
			final int remainingCount = 5 - RatingManager.getInstance().getCategoryRatingCount(rootCategoryId);

			// change colors of base and progress bar

			baseView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), rootCategoryDescriptor.progressBackground));
			progressView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), rootCategoryDescriptor.progressOverlay));

			// The width is one fifth of the base per rating; a 500 px base with 2 ratings gives
			// 200 px. The base width is read now, so before the first layout it is 0 and the bar
			// animates to 0.
			final int progressWidth = (int)Math.round((double)baseView.getWidth() / 5.0 * (double)ratingCount);

			// make a cute little animation and request a layout change

			ValueAnimator progressAnimation = ValueAnimator.ofInt(progressView.getWidth(), progressWidth);
			progressAnimation.setInterpolator(new BounceInterpolator());
			progressAnimation.setDuration(1000);
			progressAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Each frame writes the width into the layout params and requests layout,
					// since changing the params alone does not resize the view.
					progressView.getLayoutParams().width = (Integer) animation.getAnimatedValue();
					progressView.requestLayout();
				}
			});

			progressAnimation.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Hides the footer only after the bounce finishes, so the full bar is seen
					// before it disappears.
					if (ratingCount >= 5) {
						setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});

			progressAnimation.start();

			// update text view

			titleView.setText(String.format(getResources().getString(R.string.rate_more_placeholder), remainingCount, getResources().getString(rootCategoryDescriptor.pluralString)));
		}
		else {
			Log.d("RatingProgressFooter", "unknown root category id " + rootCategoryId + " >> hiding rating progress footer");
			setVisibility(View.GONE);
		}
	}

	/* Listener */

	@Override
	public void onRatingsChanged(List<Pair<String, RatingManager.Rating>> changedRatingPairs) {
	  // A hidden footer skips both the progress update and the loved-category check.
	  if (getVisibility() == View.VISIBLE) {
	     updateProgress();

	     if (NavigationManager.getInstance().getActivity() instanceof android.support.v7.app.AppCompatActivity) {
	       // Only when this call returns true is the footer hidden and the dialog shown.
	       if (RatingManager.getInstance().tryRecordLovedCategory(rootCategoryId, true)) {
	         setVisibility(View.GONE);

					 try {
               if (NavigationManager.getInstance().getActivity() instanceof android.support.v7.app.AppCompatActivity) {
                 IntroDialogFragment lovedCategoryFragment = IntroDialogFragment.newInstance(2, rootCategoryId);
                 if (NavigationManager.getInstance().getActivity() instanceof BrowseActivity) {
                   // Only a BrowseActivity receives category selections from the dialog; other
                   // activities show it without a listener.
                   lovedCategoryFragment.setCategorySelectListener((BrowseActivity) NavigationManager.getInstance().getActivity());
                 }
                 lovedCategoryFragment.show(((android.support.v7.app.AppCompatActivity) NavigationManager.getInstance().getActivity()).getSupportFragmentManager(), "IntroDialogFragment");
               }
	           } catch (IllegalStateException ex) {
	             // Showing a dialog can throw IllegalStateException, for instance after the
	             // activity has saved its state; the error is logged and the dialog is skipped.
	             Log.d("RatingProgressFooter", ex.getMessage());
	           }
	       }
	     }
	  }
    }

	@Override
	public void onCategoryChanged(CategoryWidget.CategoryDescriptor selectedCategory) {
	  // A null or empty selection hides the footer; a selection that is not a root category leaves
	  // visibility and the tracked category unchanged.
	  if (null != selectedCategory && ! selectedCategory.isEmpty()) {
	    if (CategoryManager.getInstance().isRootCategory(selectedCategory.categoryId)) {
        // Visibility is set before updateProgress runs, which can still hide the footer for an
        // unknown category.
        setVisibility(RatingManager.getInstance().isCategoryLovedRecorded(selectedCategory.categoryId) ? View.GONE : View.VISIBLE);
        setRootCategoryId(selectedCategory.categoryId);
        updateProgress();
      }
    } else {
      setVisibility(View.GONE);
    }
    
  }
}
