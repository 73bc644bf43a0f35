/*
 * Sets up a horizontal list of cast members with nested scrolling turned off, for a product
 * details screen. The adapter and spacing decoration are added only when the view's context is a
 * ProductDetailsActivity whose product attributes exist and hold at least one cast entry;
 * otherwise the view has no adapter and keeps the visibility given by its layout.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.adapters.MovieAgentAdapter;
import com.talbelio.itcher.decorations.ViewTypeSpacingDecoration;
import com.talbelio.itcher.decorations.ViewTypeSpacing;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class CastSliderRecyclerView extends RecyclerView
{
	private MovieAgentAdapter adapter;
	
	public CastSliderRecyclerView(Context context)
	{
		this(context, null);
	}
	
	public CastSliderRecyclerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public CastSliderRecyclerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		setItemViewCacheSize(6);
		setNestedScrollingEnabled(false);
		
		if (getContext() instanceof ProductDetailsActivity)
		{
			// Into product details activity that has a movie cast to list
			ProductDetailsActivity activity = (ProductDetailsActivity) getContext();
			
			if (activity.getProductAttributes() != null)
			{
				if (activity.getProductAttributes().getCast().size() > 0)
				{
					setVisibility(VISIBLE);
					
					// The adapter gets the cast, the label "cast", the activity through a weak
					// reference, and the root category id.
					adapter = new MovieAgentAdapter(activity.getProductAttributes().getCast(), "cast", new WeakReference<>(activity), activity.getRootCategoryId());
					setAdapter(adapter);
					
					// Display seperators between the items in this list
					Vector<ViewTypeSpacing> spacings = new Vector<>();
					int separatorSize = getResources().getDimensionPixelSize(R.dimen.product_details_cast_slider_spacing);
					int[] padding = {0, separatorSize, separatorSize, separatorSize};
					// Only items of view type 1 receive this padding array; the decoration itself
					// also gets the separator size.
					spacings.add(new ViewTypeSpacing(1, padding));
					ViewTypeSpacingDecoration separator = new ViewTypeSpacingDecoration(separatorSize, spacings,true);
					addItemDecoration (separator);
				}
			}
		}
	}
}
