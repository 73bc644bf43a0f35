/*
 * A wizard pager that sizes itself to the tallest page it has measured and gates horizontal swipes
 * on the current page. Each move event is tested against the press position. A rightward swipe is
 * let through. A leftward one on an inactive page first asks the page to apply its config and
 * replays the event only if validation passes. setSwipeEnabled(false) makes every move event
 * return false, so the pager does not swipe.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.adapters.WizardPagerAdapter;
import com.talbelio.itcher.fragments.ActivityBoundFragment;

public class ItcherWizardViewPager extends ViewPager
{
	private int widthMeasureSpec;
	/**
	 * This value only grows and is never reset, so the pager keeps the height of the tallest page
	 * seen so far.
	 */
	private int maxChildHeight = 0;
	private int decorHeight = 0;
	private float touchSlop = 50; // Minimum horizontal distance for a move to count as a swipe
	private float lastTouchX;
	private boolean swipeEnabled = true;
	
	public ItcherWizardViewPager(Context context)
	{
		super(context);
	}
	
	public ItcherWizardViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	private int measureChildHeight(View child)
	{
		int widthPadding = getPaddingLeft() + getPaddingRight();
		
		// The width follows the pager's spec minus horizontal padding. The height is left
		// unspecified so the page reports its natural height.
		child.measure(getChildMeasureSpec(widthMeasureSpec, widthPadding, child.getLayoutParams().width), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		return child.getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		this.widthMeasureSpec = widthMeasureSpec;
		
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// Heights are recomputed only when the parent leaves the height open; with an EXACTLY spec
		// the totals from the last such pass are reused.
		if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST)
		{
			decorHeight = 0;
			
			for (int idx = 0; idx < getChildCount(); idx++)
			{
				View child = getChildAt(idx);
				ViewPager.LayoutParams gp = (ViewPager.LayoutParams) child.getLayoutParams();
				
				if (gp != null)
				{
					if (gp.isDecor)
					{
						int vgrav = gp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
						if (vgrav == Gravity.TOP || vgrav == Gravity.BOTTOM)
						{
							decorHeight += child.getMeasuredHeight();
						}
					}
					else
					{
						maxChildHeight = Math.max(maxChildHeight, measureChildHeight(child));
					}
				}
			}
		}
		
		// Example: a tallest page of 400, one top decor of 48, and top and bottom padding of 8
		// each give an exact height of 464.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxChildHeight + decorHeight + getPaddingBottom() + getPaddingTop(), MeasureSpec.EXACTLY));
	}
	
	public void setSwipeEnabled(boolean enabled)
	{
		this.swipeEnabled = enabled;
	}
	
	private boolean shouldBlockSwipe(final MotionEvent event, final int eventType)
	{
		// Requires a WizardPagerAdapter whose pages are ActivityBoundFragments.
		final ActivityBoundFragment currentPage = (ActivityBoundFragment) ((WizardPagerAdapter) getAdapter()).getItem(getCurrentItem());
		
		// A move more than touchSlop to the left on an inactive page triggers validation.
		// eventType picks the super handler that is replayed when it passes: 0 for onTouchEvent
		// and 1 for onInterceptTouchEvent.
		if (lastTouchX - touchSlop > event.getX() && !currentPage.isActive())
		{
			currentPage.applyConfig(new WizardActivity.WizardValidationCallback()
			{
				@Override
				public void onValidated(boolean valid)
				{
					if (valid)
					{
						switch (eventType)
						{
							case 0:
								ItcherWizardViewPager.super.onTouchEvent(event);
								break;
							
							case 1:
								ItcherWizardViewPager.super.onInterceptTouchEvent(event);
								break;
						}
					}
				}
			});
		}
		
		// True means the pager may handle the move. Example with a press at x 300: x 360 clears
		// the 350 bound and is allowed; x 240 on an inactive page is refused; a move within the
		// slop is allowed only if the page is active.
		return lastTouchX + touchSlop < event.getX() || currentPage.isActive();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				break;
			
			case MotionEvent.ACTION_MOVE:
				if (swipeEnabled && shouldBlockSwipe(event, 1))
				{
					return super.onInterceptTouchEvent(event);
				}
				else
				{
					return false;
				}
		}
		
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				break;
			
			case MotionEvent.ACTION_MOVE:
				if (swipeEnabled && shouldBlockSwipe(event, 0))
				{
					return super.onTouchEvent(event);
				}
				else
				{
					return false;
				}
		}
		
		return super.onTouchEvent(event);
	}
}
