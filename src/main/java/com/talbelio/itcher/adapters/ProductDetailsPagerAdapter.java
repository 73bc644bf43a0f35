/*
 * Builds the ordered list of tab titles for a product details pager and creates a new tab fragment
 * for each title. The constructor starts from the common titles, appends the title set for the
 * root category's name, then keeps only titles whose data is present in the product attributes.
 * The result goes into visibleTabs, which getCount, getPageTitle and getItem all index by
 * position. Titles double as fragment keys, so a title string must match exactly across the
 * arrays, filterTabs and getItem. If attributes is null, no titles are kept and the pager shows
 * nothing.
 */
package com.talbelio.itcher.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.talbelio.itcher.fragments.producttabs.AboutFragment;
import com.talbelio.itcher.fragments.producttabs.AlbumsFragment;
import com.talbelio.itcher.fragments.producttabs.CastFragment;
import com.talbelio.itcher.fragments.producttabs.CrewFragment;
import com.talbelio.itcher.fragments.producttabs.ECommerceFragment;
import com.talbelio.itcher.fragments.producttabs.EpisodesFragment;
import com.talbelio.itcher.fragments.producttabs.FactsFragment;
import com.talbelio.itcher.fragments.producttabs.ImagesFragment;
import com.talbelio.itcher.fragments.producttabs.MusicSinglesFragment;
import com.talbelio.itcher.fragments.producttabs.NewsFragment;
import com.talbelio.itcher.fragments.producttabs.OverviewTabFragment;
import com.talbelio.itcher.fragments.producttabs.ProductVideoReviewsFragment;
import com.talbelio.itcher.fragments.producttabs.ScreenRantNewsFragment;
import com.talbelio.itcher.fragments.producttabs.SeasonsFragment;
import com.talbelio.itcher.fragments.producttabs.SimilarItemsFragment;
import com.talbelio.itcher.fragments.producttabs.TracksFragment;
import com.talbelio.itcher.fragments.producttabs.TrailersFragment;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.CategoryManager.CategoryDescriptor;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.utils.ProductUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductDetailsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	/**
	 * Tab order in the pager follows array order: the common titles come first, then one category
	 * array, minus whatever filtering drops. "News " with a trailing space is a separate title
	 * from "News" and selects a different news fragment and a different data list.
	 */
	public static String[] commonTabs = {"Overview", "About", "Images", "Shop" };
	public static String[] movieTabs = {"Facts", "Trailers", "Cast", "Similar Movies", "News ", "Video reviews", "Crew", "Tracks" };
	public static String[] bookTabs = {"Facts", "Similar Books", "Video reviews", "News"};
	public static String[] gameTabs = {"Facts", "Trailers", "Similar Games", "Video reviews", "News", "Tracks" };
	public static String[] musicTabs = {"Facts", "Albums", "Singles", "Similar Artists", "Video reviews", "News", "Tracks" };
	public static String[] tvShowTabs = {"Seasons", "Episodes", "Similar TV Shows", "News ", "Trailers", "Video reviews", "Tracks" };
	
	/**
	 * Titles that survived filtering, in display order; stays empty when the constructor gets null
	 * attributes.
	 */
	private List<String> visibleTabs = new ArrayList<String>();
	
	/**
	 * Creates an instance of this adapter.
	 * @param fm FragmentManager for this adapter
	 * @param context context
	 * @param rootCategoryID category identifier
	 * @param attributes product's attributes to check if data is available
	 */
	public ProductDetailsPagerAdapter(FragmentManager fm, Activity context, String rootCategoryID, ProductAttributes attributes) {
		super(fm);
		
		// Working list before filtering; for example, Books gives Overview, About, Images, Shop,
		// Facts, Similar Books, Video reviews, News.
		List<String> l = new ArrayList<String>();
		l.addAll(Arrays.asList(commonTabs));
		
		// A null descriptor leaves only the common titles to be filtered.
		CategoryDescriptor category = CategoryManager.getInstance().getCategory(rootCategoryID);
		
		if (category != null) {
			switch (category.category.getCategoryName()) {
			case "Movies":
				l.addAll(Arrays.asList(movieTabs));
				break;
			case "Books":
				l.addAll(Arrays.asList(bookTabs));
				break;
			case "Games":
				l.addAll(Arrays.asList(gameTabs));
				break;
			case "Music":
				l.addAll(Arrays.asList(musicTabs));
				break;
			case "TV Shows":
                l.addAll(Arrays.asList(tvShowTabs));
                break;
			// Any other category name also leaves just the common titles.
			default:
				break;
			}
		} else {
			Log.d("ProdDetViewPagerAdapter", "Category descriptor: unrecognized root category id " + rootCategoryID + ": showing common tab names");
		}
		
		if (attributes != null) {
			// Filtering happens once, here, so later changes to the attributes do not add or
			// remove tabs.
			visibleTabs.addAll(filterTabs(l, attributes));
		}
	}
	
	@Override
	public int getCount() {
		return visibleTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		
		// Each call returns a new instance. The five Similar titles share one fragment class, and
		// a title not listed here yields null.
		switch (visibleTabs.get(position)) {
		case "Overview":
			fragment = new OverviewTabFragment();
			break;
		case "Facts":
			fragment = new FactsFragment();
			break;
		case "Similar Movies":
			fragment = new SimilarItemsFragment();
			break;
		case "Images":
			fragment = new ImagesFragment();
			break;
		case "Similar Books":
			fragment = new SimilarItemsFragment();
			break;
		case "Similar Artists":
			fragment = new SimilarItemsFragment();
			break;
		case "Similar Games":
			fragment = new SimilarItemsFragment();
			break;
		case "Similar TV Shows":
			fragment = new SimilarItemsFragment();
			break;
		case "Trailers":
			fragment = new TrailersFragment();
			break;
		case "Video reviews":
			fragment = new ProductVideoReviewsFragment();
			break;
		case "News":
			fragment = new NewsFragment();
			break;
		case "News ":
			fragment = new ScreenRantNewsFragment();
			break;
		case "Cast":
			fragment = new CastFragment();
			break;
		case "Crew":
			fragment = new CrewFragment();
			break;
		case "Singles":
			fragment = new MusicSinglesFragment();
			break;
		case "Albums":
			fragment = new AlbumsFragment();
			break;
		case "About":
			fragment = new AboutFragment();
			break;
		case "Shop":
			fragment = new ECommerceFragment();
			break;
		case "Seasons":
			fragment = new SeasonsFragment();
			break;
		case "Episodes":
			fragment = new EpisodesFragment();
			break;
		case "Tracks":
			fragment = new TracksFragment();
			break;
		default:
			break;
		}
		
		return fragment;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// The title text is the same string used as the fragment key, including the trailing space
		// of "News ".
		return visibleTabs.get(position);
	}
	
	/**
	 * Filters unused tabs among product info.
	 * @param tabNames original tab names
	 * @param attributes product info
	 * @return tab names that have data to show
	 */
	private List<String> filterTabs(List<String> tabNames, ProductAttributes attributes) {
		// Titles are removed from a copy while the loop reads the original list, so removals do
		// not disturb the iteration. remove drops the first equal title, and no title appears
		// twice in the common set plus any one category set.
		List<String> result = new ArrayList<String>();
		result.addAll(tabNames);
		
		for (String tab : tabNames) {
			switch (tab) {
			case "About":
				// About appears only for descriptions longer than 400 characters, as Overview's
				// "more" link that leads to it.
				if (attributes.getProductDescription() == null || attributes.getProductDescription().length() <= 400) {
					result.remove(tab);
				}
				break;
			case "Facts":
				if (attributes.getInfo().size() == 0) {
					result.remove(tab);
				}
				break;
			case "Images":
				// Images needs more than six images: with six the tab is dropped, with seven it is
				// kept.
				if (attributes.getAllImages().size() <= 6) {
					result.remove(tab);
				}
				break;
			case "Trailers":
				// Trailers and Video reviews are dropped only when the value is null; an empty but
				// non-null value keeps the tab.
				if (attributes.getTrailers() == null) {
					result.remove(tab);
				}
				break;
			case "News":
				if (attributes.getNews().size() == 0) {
					result.remove(tab);
				}
				break;
			case "News ":
				if (attributes.getScreenRantNews().size() == 0) {
					result.remove(tab);
				}
				break;
			case "Cast":
				if (attributes.getCast().size() == 0) {
					result.remove(tab);
				}
				break;
			case "Crew":
				if (attributes.getCrew().size() == 0) {
					result.remove(tab);
				}
				break;
			case "Similar Movies":
			case "Similar Books":
			case "Similar Artists":
			case "Similar Games":
			case "Similar TV Shows":
				// One related-items list decides whichever Similar title the category uses.
				if (attributes.getRelatedItems().size() == 0) {
					result.remove(tab);
				}
				break;
			case "Singles":
				if (attributes.getMusicSingles().size() == 0) {
					result.remove(tab);
				}
				break;
			case "Albums":
				if (attributes.getMusicAlbums().size() == 0) {
					result.remove(tab);
				}
				break;
			case "Shop":
				// Shop is removed only when user details exist and either there are no links or
				// none fall into the "Buy it on" group for the user's country code. With no user
				// details, or an IllegalStateException from the user manager, the tab stays.
				try {
                    UserDetails userDetails = UserManager.getInstance().getOwnUserDetails();

                    if (userDetails != null) {
                        String countryCode =userDetails.getCountryCode();
                        if (attributes.getECommerceLinks().size() == 0 || ProductUtils.findProviderGroup(countryCode, attributes.getECommerceLinks(), "Buy it on") == null) {
                            result.remove(tab);
                        }
                    } else {
                        Log.d("ProdDetViewPagerAdapter", "Uninitialized UserManager instance in getVisibleTabs");
                    }
                } catch (IllegalStateException e) {
                    Log.d("ProdDetViewPagerAdapter", "Invalid UserManager instance in getVisibleTabs");
				}
				break;
			case "Seasons":
				if (attributes.getSeasons().size() == 0) {
					result.remove(tab);
				}
				break;
			case "Episodes":
				if (attributes.getEpisodes().size() == 0) {
					result.remove(tab);
				}
				break;
			case "Video reviews":
				if (attributes.getVideoReviews() == null) {
					result.remove(tab);
				}
				break;
			case "Tracks":
				if (attributes.getTracks().size() == 0) {
					result.remove(tab);
				}
			default:
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the field itself, so changes made through it change what the pager counts and shows.
	 */
	public List<String> getVisibleTabs() {
		return visibleTabs;
	}
}
