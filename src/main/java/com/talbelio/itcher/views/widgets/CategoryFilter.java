/*
 * Filter chip for a category that shows the category's name, optionally followed by its result
 * count, and a selected or unselected look. The label is rebuilt by updateLabel whenever the name
 * or the count changes through their setters. setCategoryId resolves the name and border drawable
 * from the category manager, with an empty id meaning the "all" filter.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbelio.itcher.AttrStyleables;
import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.CategoryManager;

/**
 * Filter button for a category.
 * 
 * 
 */
public class CategoryFilter extends LinearLayout {

	/**
	 * Ends up pointing to the filter container inside the inflated layout, which carries the
	 * selection state and the category border.
	 */
	private View filterView;
	private TextView labelView;

	private String categoryId;
	private String categoryName;
	private int resultsCount;

	/* Default Constructor */

	public CategoryFilter(Context context) {
		this(context, null, 0);
	}

	private void initView(final Context context) {
		// Inflating with this as the root attaches the layout and returns this view, so the
		// content description lands on the filter itself before the field is moved to the
		// container.
		this.filterView = inflate(context, R.layout.button_category_filter, this);
		filterView.setContentDescription("itcher category filter");

		this.labelView = (TextView) filterView.findViewById(R.id.category_filter_label);
		this.filterView = filterView.findViewById(R.id.filter_container);
	}

	/** Constructor */
	public CategoryFilter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// read custom attributes

		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				AttrStyleables.ItcherCategoryFilter,
				0, 0);

		try {
			this.categoryName = a.getString(1);
			this.categoryId = a.getString(0);
			this.resultsCount = a.getInt(2, 0);
		} finally {
			a.recycle();
		}

		// The attribute values are only stored; the label text is not written until
		// setCategoryName or setCategoryResultsCount runs.
		initView(context);
	}

	private void updateLabel() {
		// Does nothing until both the label view and a name exist.
		if (null != labelView && null != categoryName) {
			String displayText = categoryName;
			// A name "Shoes" with 12 results shows "Shoes 12"; with 0 or a negative count it shows
			// just "Shoes".
			if (resultsCount > 0) {
				displayText += " " + resultsCount;
			}

			labelView.setText(displayText);

			invalidate();
			requestLayout();
		}
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getCategoryResultsCount() {
		return resultsCount;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;

		// The id must be non-null. The resolved name is stored but the label text is not redrawn
		// here, so follow with a name or count setter to show it.
		if (categoryId.equals("")) {
			this.categoryName = getResources().getString(R.string.label_category_filter_all);
		}
		else {
			final CategoryManager.CategoryDescriptor categoryDescriptor = CategoryManager.getInstance().getCategory(categoryId);
			if (null != categoryDescriptor) {
				this.categoryName = categoryDescriptor.category.getCategoryName();
				// An unknown id leaves the previous name and background in place.
				filterView.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), categoryDescriptor.filterBorder));
			}
		}

		invalidate();
		requestLayout();
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
		updateLabel();
	}

	public void setCategoryResultsCount(int resultsCount) {
		this.resultsCount = resultsCount;
		updateLabel();
	}

	public void setSelection(boolean selection) {
		filterView.setSelected(selection);
		// Selection state drives the container's look, while the text color is set by hand from
		// one of two colors.
		final int textColor = android.support.v4.content.ContextCompat.getColor(getContext(), selection ? R.color.selected_filter_text : R.color.unselected_filter_text);
		labelView.setTextColor(textColor);
	}

}
