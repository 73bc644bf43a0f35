/*
 * Shows one product's detail screen: a collapsing header with images, title, subtitle, rating and
 * categories, then trailer, shop-link and action bars, then a tabbed pager built from the
 * product's attributes. onCreate binds the views and calls setupNavigation, which hands the
 * launching intent to handleIntent4. handleIntent4 reads the product extras, draws the header from
 * them right away, and calls fetchAttributes to load ProductAttributes from the API. The success
 * callback stores the attributes and runs fillProductDetails, which binds the rest of the screen
 * and rebuilds the pager and tabs. If the intent lacks the required fields, the saved bundle is
 * used instead, and failing that the app goes to the splash screen. The rating, review, follow and
 * user managers call back into this activity to refresh the side menu, and onDestroy unregisters
 * those callbacks.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.ProductDetailsPagerAdapter;
import com.talbelio.itcher.fragments.ShareSheetFragment;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.FollowManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.categories.TopLevelCategory;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.productinteraction.ExtendedReview;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.models.products.TVSeasonProduct;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.network.queries.ArrayToCsvQuery;
import com.talbelio.itcher.utils.DeepLinkResolver;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.utils.ViewUtils;
import com.talbelio.itcher.views.ProductDetailsViewPager;
import com.talbelio.itcher.views.widgets.ECommerceProvidersBar;
import com.talbelio.itcher.views.widgets.ProductActionsBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Triple;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductDetailsActivity extends AppCompatActivity
    implements ShareActionProvider.OnShareTargetSelectedListener,
        RatingManager.RatingListener, ReviewManager.ReviewChangeListener,
        FollowManager.ConnectionListener, UserManager.UserDetailsListener,
        ViewPager.OnPageChangeListener
{
	/**
	 * Log tag used by every Log.d call in this class.
	 */
	private static final String TAG = "ProductDetailsActivity";

	public static final List<String> NAMES = new ArrayList<>();

	private ProductDetailsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private ImageView backgroundImageView;
    private ImageView insetImageView;
    private TextView titleView;
    private ProductActionsBar actionsBar;
    private TextView subtitleView;
    private TextView categoriesView;
    private View playTrailerButton;
    protected View loadingPanel;
    private ECommerceProvidersBar ecommerceBar;

    private DrawerLayout.DrawerListener drawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView sideMenu;

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private TabLayout tabLayout;

    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * Set by setupTabs so that the automatic selection of tab 0 after the tabs are rebuilt does
     * not fling the app bar; the first fling clears it.
     */
    private boolean suppressTabFling;

    /**
     * Review to open in a dialog once the screen loads; read only from the intent extra
     * "detail:review_id" and not kept in the saved state.
     */
    private String reviewId;

    private MenuItem shareMenuItem;

    private String productId;
    private String rootCategoryId;
    private String backgroundImageUrl;
    private String insetImageUrl;
    private String productTitle;
    private String productSubtitle;
    private double averageRating;
    private String subcategories;
    /**
     * Null until fetchAttributes succeeds or the saved bundle supplies it; it is saved in
     * onSaveInstanceState as a Serializable.
     */
    private ProductAttributes productAttributes;

    /**
     * Set to true by bindHeaderImages when the intent carried no URL for an image, so
     * bindProductDetails picks and loads that image from the fetched attributes.
     */
    private boolean backgroundImageNeedsLoad;
    private boolean insetImageNeedsLoad;

    /**
     * Runs only while NavigationManager reports product details as the current destination and
     * viewPager is non-null (onDestroy nulls it), so a late API callback after the user has left
     * is logged and ignored; productAttributes must already be set.
     */
    private void fillProductDetails() {

        if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.PRODUCT_DETAILS) && viewPager != null) {
            bindProductDetails();
            bindEcommerceLinks();
            bindActionsBar();


            // pass the root category id to the tabbed pager and arrange the tabs
            this.viewPager.setAdapter(null);
            // The adapter gets the root category id and the fetched attributes, and decides from
            // them which tabs exist.
            this.pagerAdapter = new ProductDetailsPagerAdapter(getSupportFragmentManager(),
                    this, rootCategoryId, productAttributes);

            viewPager.setAdapter(pagerAdapter);
            // Removing before adding keeps this activity registered only once, even though this
            // method runs again for each new intent or restore.
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);

            // Tabs are built only after the adapter is attached, because setupTabs reads
            // pagerAdapter's count and page titles.
            setupTabs();
        }else{
            Log.d(TAG,"Skipped fillProductDetails: user is not on product details activity anymore");
        }
    }

	/**
	 * Builds a plain-text ACTION_SEND intent. When ProductUtils returns no share URL, the intent
	 * carries no EXTRA_TEXT at all. Otherwise the text is the lead string, a space, the title, the
	 * trail string, a newline and the shortened link.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
		String share = ProductUtils.buildProductShareUrl(rootCategoryId, this.productId, productTitle);

        if(share != null) {
            String encodedShare = DeepLinkResolver.shortenLink(share);
            share = (getResources().getString(R.string.info_share_lead) + " " + productTitle
                    + getResources().getString(R.string.info_share_trail) + "\n" + encodedShare);
            shareIntent.putExtra(Intent.EXTRA_TEXT, share);
        }
		return shareIntent;
	}
	
	/**
	 * Reads the image URLs that the image loaders may have just set, which is why
	 * fillProductDetails calls this after bindProductDetails.
	 */
	private void bindActionsBar() {
		if (this.actionsBar != null) {
			actionsBar.setActivityReference(this);
			actionsBar.setProductFromIds(this.productId, productTitle, rootCategoryId);
			actionsBar.setListSource(this.insetImageUrl, this.backgroundImageUrl);
            actionsBar.refreshListButton();
		}
	}
	
	
	/**
	 * Shows the product title in the collapsing toolbar only while the bar is collapsed. titleSet
	 * makes sure the title is cleared once on expanding, not on every offset event. Example: a
	 * scroll range of 500 and a minimum height of 56 count as collapsed once 500 + verticalOffset
	 * <= 56, that is, at verticalOffset <= -444.
	 */
	private void registerAppBarListener() {
		offsetListener = new AppBarLayout.OnOffsetChangedListener() {
			boolean titleSet = false;
			
		    @Override
		    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		    	if ((appBarLayout.getTotalScrollRange() + verticalOffset) <= collapsingToolbar.getMinimumHeight() ) {
			    	  // if collapsed
			    	  collapsingToolbar.setTitle(productTitle);
			    	  titleSet = true;
			    } else if (titleSet) {
			    	 // expanded
			    	 collapsingToolbar.setTitle("");
			    	 titleSet = false;
			    }
		    	
		    	// Header height left over after the scroll range and the collapsed toolbar height;
		    	// with a measured height of 700, a range of 500 and a minimum of 56 this is 144,
		    	// so the pager is laid out again once verticalOffset reaches -144 or below.
		    	int pagerPaddingOffset = (appBarLayout.getMeasuredHeight() - appBarLayout.getTotalScrollRange() - collapsingToolbar.getMinimumHeight());
		    	if (viewPager != null && verticalOffset + pagerPaddingOffset <= 0) {
		    		viewPager.invalidate();
		    		viewPager.requestLayout();
		    	}
		    }
		};
		
		appBarLayout.addOnOffsetChangedListener(offsetListener);
	}
	
	
	/**
	 * Called from setupNavigation only for a user with their own details; onDestroy removes the
	 * same five registrations.
	 */
	private void registerDataListeners() {
		// add listeners for user-specific data changes
		RatingManager.getInstance().addListener(this);
		ReviewManager.getInstance().addChangeListener(this);
		FollowManager.getInstance().addConnectionListener(this);
		UserManager.getInstance().addUserDetailsListener(this);
		
		if (this.actionsBar != null) {
			// The actions bar listens to review changes on its own, in addition to this activity.
			ReviewManager.getInstance().addChangeListener(actionsBar);
		}
	}


    /**
     * Shows the trailer button only when the root category's name matches the movies or TV-shows
     * label, ignoring case, and the attributes list at least one YouTube trailer. Otherwise the
     * button keeps its current visibility, which handleIntent4 sets to GONE on a new intent.
     */
    private void bindTrailerButton() {
		if (this.playTrailerButton != null) {
            // check for media
            CategoryManager.CategoryDescriptor descriptor = CategoryManager.getInstance().getCategory(productAttributes.getRootCategoryId());
            if(descriptor != null) {
                TopLevelCategory category = descriptor.category;

                if (category != null && (category.getCategoryName().equalsIgnoreCase(CategoryManager.CategoryType.MOVIES.label)
                    || descriptor.category.getCategoryName().equalsIgnoreCase(CategoryManager.CategoryType.TV_SHOWS.label))
                    && productAttributes.getTrailers() != null && productAttributes.getTrailers().getYoutube() != null
                    && productAttributes.getTrailers().getYoutube().size() > 0) {
                    //enable the 'show trailer' button
                    playTrailerButton.setVisibility(View.VISIBLE);

                    playTrailerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> trailerList = new ArrayList<>();

                            // Checked again at click time because productAttributes may have been
                            // replaced by a later fetch since the button was bound.
                            if(productAttributes == null || productAttributes.getTrailers() == null
                                || productAttributes.getTrailers().getYoutube() == null || productAttributes.getTrailers().getYoutube().get(0) == null) {
                                return;
                            }

                            // Only the first YouTube trailer is played, passed as a one-item list
                            // starting at index 0.
                            trailerList.add(productAttributes.getTrailers().getYoutube().get(0).getId());
                            ProductUtils.playVideo(ProductDetailsActivity.this,productId,trailerList,0);
                        }
                    });
				}
			}
		}
	}

    /**
     * Shows the category's landscape placeholder until real images are known. Dividing by 1.7
     * shrinks the decode size, so a 1080-pixel-wide display gives round(1080 / 1.7) = 635. RGB_565
     * uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
     */
    private void loadLandscapeBackgroundImage(){
        int placeholderId = ImageUtils.getPlaceholder(this.rootCategoryId, ImageUtils.Orientation.LANDSCAPE);
        DisplayUtils.Size size = DisplayUtils.getDisplaySize(this);

        int width = (int)Math.round(size.width/1.7);
        // The dimension is rounded to whole pixels before dividing, so 300 px gives round(300 /
        // 1.7) = 176.
        int height = (int)Math.round(Math.round(getResources().getDimension(R.dimen.product_listing_background_image_height))/1.7);
        Picasso.with(this.backgroundImageView.getContext())
                .load(placeholderId)
                .resize(width,height)
                .config(Bitmap.Config.RGB_565)
                .into(this.backgroundImageView);
    }

    /**
     * Picks the BACKGROUND-style image best suited to the shrunken display size and keeps its URL,
     * which is later saved in the instance state and passed to the actions bar.
     * fit().centerInside() scales it to the view's bounds. When the attributes have no images, it
     * only logs and the placeholder stays.
     */
    private void loadBackgroundImage(){
        if(productAttributes.getImages() != null) {
                DisplayUtils.Size size = DisplayUtils.getDisplaySize(this);

                int width = (int)Math.round(size.width/1.7);
                int height = (int)Math.round(getResources().getDimensionPixelSize(R.dimen.product_details_bg_image_height)/1.7);
                DisplayUtils.Size placeholderSize = new DisplayUtils.Size(width, height);

                this.backgroundImageUrl = ImageUtils.selectImage(this.productAttributes.getImages(),
                        ImageUtils.ImageStyle.BACKGROUND, placeholderSize).url;

                Picasso.with(this.backgroundImageView.getContext())
                        .load(this.backgroundImageUrl)
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(ImageUtils.getPlaceholder(this.rootCategoryId,ImageUtils.Orientation.LANDSCAPE))
                        .fit()
                        .centerInside()
                        .noFade()
                        .into(this.backgroundImageView);
        } else {
            Log.d(TAG, "PrimaryImages for product id= " + productAttributes.getProductId() + " is null");
        }
    }

	/**
	 * The view's minimum size is taken from the chosen image so it keeps that space while Picasso
	 * loads; without images, the portrait placeholder is resized to the inset dimensions.
	 */
	private void loadInsetImage() {
        int width = getResources().getDimensionPixelSize(R.dimen.product_details_inset_image_width);
        int height = getResources().getDimensionPixelSize(R.dimen.product_details_inset_image_height);
        // load inset image

		if(productAttributes.getImages() != null) {
                DisplayUtils.Size placeholderSize = new DisplayUtils.Size(width, height);

                ImageUtils.ImageSelection bestImage = ImageUtils.selectImage(this.productAttributes.getImages(),
                        ImageUtils.ImageStyle.INSET, placeholderSize);

                this.insetImageView.setMinimumWidth(bestImage.size.width);
                this.insetImageView.setMinimumHeight(bestImage.size.height);
                this.insetImageUrl = bestImage.url;
                Picasso.with(this.insetImageView.getContext())
                        .load(this.insetImageUrl)
                        .into(this.insetImageView);
        } else {
			Log.d(TAG, "PrimaryImages for product ID= " + productAttributes.getProductId() + " is null");
            // in this case we use the categories inset placeholders
			Picasso.with(this.insetImageView.getContext())
					.load(ImageUtils.getPlaceholder(rootCategoryId, ImageUtils.Orientation.PORTRAIT))
					.resize(width, height)
					.into(this.insetImageView);
		}
	}

    /**
     * Uses image URLs that came with the intent right away. A missing background URL shows a
     * placeholder, and a missing inset URL shows nothing yet; either way the image is marked for
     * loading once attributes arrive.
     */
    private void bindHeaderImages() {
        backgroundImageView = (ImageView)findViewById(R.id.product_details_bg_image);
        insetImageView = (ImageView)findViewById(R.id.product_details_inset_image);

        if (this.backgroundImageUrl == null) {
			backgroundImageNeedsLoad = true;
            loadLandscapeBackgroundImage();


        } else {
			// A height of 0 tells Picasso to keep the aspect ratio while resizing to the full
			// display width.
			DisplayUtils.Size size = new DisplayUtils.Size(DisplayUtils.getDisplaySize(this).width, 0);
            Picasso.with(this.backgroundImageView.getContext())
                    .load(this.backgroundImageUrl)
                    .resize(size.width, size.height)
                    .config(Bitmap.Config.RGB_565)
                    .error(ImageUtils.getPlaceholder(this.rootCategoryId, ImageUtils.Orientation.LANDSCAPE))
                    .into(this.backgroundImageView);
        }

        if (this.insetImageUrl == null) {
			insetImageNeedsLoad = true;
        } else {
            Picasso.with(this.insetImageView.getContext())
                    .load(this.insetImageUrl)
					.noFade()
                    .into(this.insetImageView);
        }
    }
    
    /**
     * Sets the dark text color on every TextView under the counters group that carries the counter
     * tag; tagged views that are not TextViews are skipped.
     */
    private void tintCounterTexts() {
    	ViewGroup counters = (ViewGroup)findViewById(R.id.product_details_counters);
    	String tag = getResources().getString(R.string.tag_product_counter);
    	List<View> viewsToTint = ViewUtils.findViewsWithTag(counters, tag, true);
    	for (View viewToTint : viewsToTint) {
    		if (viewToTint instanceof TextView) {
    			((TextView) viewToTint).setTextColor(ContextCompat.getColor(counters.getContext(), R.color.dark_text_color));
	    	}
    	}
    
    }

	/**
	 * All four references are set only after setupNavigation built the drawer for a user with
	 * their own details, so for other users this does nothing. The old toggle is detached before a
	 * new one is made so that two toggles never listen together. An IllegalStateException from the
	 * rebuild is logged and swallowed.
	 */
	private void refreshSideMenu() {
		if (this.drawerLayout != null && this.drawerToggle != null && this.sideMenu != null && this.toolbar != null) {
			try {
				this.drawerLayout.removeDrawerListener(this.drawerToggle);
				this.drawerToggle = NavigationManager.getInstance().setupNavigationDrawer(this, drawerLayout, toolbar, this.sideMenu);
			} catch (IllegalStateException ex) {
				Log.d(TAG, "Cannot update side menu");
			}
		}
	}

    /**
     * With a subtitle, the title gets bottom gravity so it sits just above the subtitle; the
     * gravity is not changed when the subtitle is hidden.
     */
    private void showSubtitle() {
        if (this.productSubtitle != null) {
            this.subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(this.productSubtitle);
			//set titleview above subtitle
			this.titleView.setGravity(Gravity.BOTTOM);
        } else {
			this.subtitleView.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Shows the spinner and requests attributes as a CSV list. The list is the common set unless
	 * CategoryManager knows the root category, in which case the category's own list is used. Both
	 * callbacks hide the spinner.
	 */
	private void fetchAttributes() {
        setLoadingVisible(true);

		String[] attributeList = ProductAttributes.COMMON_ATTRIBUTES_LIST;
		
		//get category
		CategoryManager.CategoryDescriptor category = CategoryManager.getInstance().getCategory(this.rootCategoryId);
		if (category != null) {
			
			// get list of available attributes for this product's category
			attributeList = category.attributes;
			
		}else{
			Log.d(TAG, "Product attributes: unrecognized root category id " + this.rootCategoryId + ": fetching common product attribute set");
		}
		
		ApiClients.getMainApi().getProductAttributes(productId, new ArrayToCsvQuery(attributeList), new Callback<ProductAttributes>() {

            @Override
            public void success(ProductAttributes productAttributes, Response response) {
                setLoadingVisible(false);

                ProductDetailsActivity.this.productAttributes = productAttributes;

                fillProductDetails();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG,"Product attributes for product ID=" + productId + ": Retrofit error\n" + error);
                setLoadingVisible(false);

                // The error toast is shown only if the user is still on product details, so a
                // failed request does not interrupt another screen.
                if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.PRODUCT_DETAILS)) {
                    NavigationManager.getInstance().showShortToastById(R.string.error_product_description_load_product_attributes);
                }
            }
        });
	}

    /**
     * Passes the fetched e-commerce links, together with the root category, to the providers bar.
     */
    private void bindEcommerceLinks() {
        if (this.ecommerceBar != null) {
            ecommerceBar.setActivityReference(this);
            ecommerceBar.showProviders(productAttributes.getECommerceLinks(), rootCategoryId);
        }
    }

    /**
     * Needs productAttributes to be non-null. It draws the parts that depend on fetched data and
     * loads only those header images that bindHeaderImages marked as missing.
     */
    private void bindProductDetails() {
        // categories

		categoriesView.setText(ProductUtils.joinCategoryNames(productAttributes.getCategories(), 2));

		// == images
        if (insetImageNeedsLoad) {
			loadInsetImage();
		}
        if (backgroundImageNeedsLoad){
			loadBackgroundImage();
		}

		bindTrailerButton();

        CategoryManager.CategoryDescriptor categoryDescriptor = CategoryManager.getInstance().getCategory(productAttributes.getRootCategoryId());
        // For books without a subtitle from the intent, builds "<by> <author>". showSubtitle runs
        // even when there is no author, and then simply hides the subtitle view.
        if(categoryDescriptor != null &&
                categoryDescriptor.category.getCategoryName().equalsIgnoreCase(CategoryManager.CategoryType.BOOKS.name()) &&
                this.productSubtitle == null){
            String author = productAttributes.getAuthor();
            if(author != null){
                productSubtitle = getString(R.string.by).concat(" ").concat(author);
            }
            showSubtitle();
        }

        // These counts and this average come from the fetched attributes and replace the rating
        // that handleIntent4 drew from the intent.
        ProductUtils.setRatingAndReviewCounts(productAttributes.getProductNumRatings(),
                productAttributes.getProductNumReviews(),
                (ViewGroup) findViewById(R.id.product_details_counters));
        ProductUtils.setRating(productAttributes.getProductAverageRating(),
                (LinearLayout) findViewById(R.id.product_details_average_rating));
    }

    public String getInsetImageUrl() {
        return this.insetImageUrl;
    }

    /**
     * Null until the attributes are fetched or restored.
     */
    public ProductAttributes getProductAttributes() {
        return this.productAttributes;
    }

    /**
     * Reads "detail:id" from the previous navigation state. If it names a different product, the
     * screen navigates to that product's details instead of closing; otherwise the default back
     * action runs and the navigation back stack is popped as well.
     */
    @Override
    public void onBackPressed() {
        // if there is another product on the back stack, navigate to it
        if (NavigationManager.getInstance().hasBackStack() && !NavigationManager.getInstance().getPreviousState().getString("detail:id").equals(productId)) {
            NavigationManager.getInstance().navigate(NavigationManager.Destination.PRODUCT_DETAILS, NavigationManager.getInstance().getPreviousState(), false);

            // otherwise call super to go back
        } else {
            super.onBackPressed();
            NavigationManager.getInstance().popBackStack();
        }

    }

	/**
	 * Binds all views first, because handleIntent4 and the listeners use them. If the navigation
	 * manager is not ready, it is initialized and setupNavigation is deferred to its callback.
	 * That callback does nothing when viewPager is null, which means onDestroy has already run.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_details);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        sideMenu = (NavigationView)findViewById(R.id.side_menu);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.product_detaiils_coordinator_layout);
        tabLayout = (TabLayout)findViewById(R.id.product_details_tab_layout);
        viewPager = (ProductDetailsViewPager)findViewById(R.id.product_details_pager);
        titleView = (TextView)findViewById(R.id.product_details_title);
        subtitleView = (TextView)findViewById(R.id.product_details_header_subtitle);
		categoriesView = (TextView)findViewById(R.id.product_details_categories);
		actionsBar = (ProductActionsBar)findViewById(R.id.actions_bar);
        playTrailerButton = findViewById(R.id.play_trailer_button);
		appBarLayout = (AppBarLayout)findViewById(R.id.appbarlayout);
		collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
		loadingPanel = findViewById(R.id.product_listing_spinner_loading_panel);
        ecommerceBar = (ECommerceProvidersBar)findViewById(R.id.ecommerce_providers_bar);
		
		FontUtils.applyFont(titleView, "fonts/RigoBold.ttf");
		tintCounterTexts();
		
		// set listener for app bar scrolling
		registerAppBarListener();

        if(this.tabLayout != null) {
            this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        try {
            // The bare getInstance call is a probe: it throws IllegalStateException when the
            // manager is not initialized, before any other work starts.
            NavigationManager.getInstance();
            setupNavigation(savedInstanceState);

            if (NavigationManager.getInstance().getCurrentFlags() != null) {
                // Engagement is tracked with code 3 and the productId that setupNavigation has
                // just read from the intent or the bundle.
                TrackingManager.getInstance().trackEngagement(productId,NavigationManager.getInstance().getCurrentFlags().intValue(),3);
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "Navigation Manager was NULL! Trying to recreate the managers.");
            NavigationManager.initialize(this);
            NavigationManager.getInstance().initializeAndStart(this, new NavigationManager.InitCallback() {
                @Override
                public void onInitialized() {
                    if (viewPager != null) {
                        setupNavigation(savedInstanceState);
                    }
                }
            });
        }
	}

	/**
	 * Stores the share item so handleIntent4 can show or hide it; that visibility is applied only
	 * if the menu already exists when handleIntent4 runs. The click handler builds the share
	 * intent at click time, so it always shares the product currently on screen, and logs a Share
	 * event.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_product_details, menu);
		this.shareMenuItem = menu.findItem(R.id.action_share);
		if (shareMenuItem != null) {
			this.shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if(item.equals(shareMenuItem)) {
						ShareSheetFragment shareSheetFragment = new ShareSheetFragment();
						shareSheetFragment.setShareIntent(createShareIntent());
						shareSheetFragment.setAnalyticsSource(productId);

						shareSheetFragment.show(getSupportFragmentManager(), "ShareSheetFragment");

						TrackingManager.getInstance().logEvent("Share","Product",productId + " - " + productTitle);
						return true;
					}
					return false;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Nulling viewPager here is the signal that late callbacks (fillProductDetails, onInitialized)
	 * check to see that the activity is gone. Manager unregistration is wrapped because
	 * getInstance throws IllegalStateException when the managers were never initialized.
	 */
	@Override
	protected void onDestroy() {
		// clean up adapter, view pager
        this.viewPager.setAdapter(null);
        this.viewPager.removeOnPageChangeListener(this);
		this.pagerAdapter = null;
		this.viewPager = null;

		// clean up listener
		if (this.appBarLayout != null) {
			this.appBarLayout.removeOnOffsetChangedListener(this.offsetListener);
		}

		// clean up drawer layout
		if(this.drawerToggle != null && this.drawerLayout != null) {
			this.drawerLayout.removeDrawerListener(this.drawerToggle);
		}

		// clean up tab layout
		if (this.tabLayout != null) {
			this.tabLayout.clearOnTabSelectedListeners();
		}

		this.drawerToggle = null;
		this.drawerLayout = null;
		this.sideMenu = null;

		try {
			if (actionsBar != null) {
				ReviewManager.getInstance().removeChangeListener(actionsBar);
			}
			// remove listeners
			RatingManager.getInstance().removeListener(this);
			ReviewManager.getInstance().removeChangeListener(this);
			FollowManager.getInstance().removeConnectionListener(this);
			UserManager.getInstance().removeUserDetailsListener(this);
		} catch (IllegalStateException ise) {
			Log.d(TAG, "Cannot clean up listeners on destroy due to not instantiated managers");
		}

        this.backgroundImageView = null;
        this.insetImageView = null;

        this.titleView = null;
        this.categoriesView = null;

		super.onDestroy();
	}

    /**
     * Reuses this activity for another product. Passing true makes handleIntent4 reset the pager
     * and the trailer button before fetching, using the same manager probe and deferred start as
     * onCreate.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        try {
            NavigationManager.getInstance();
            handleIntent4(intent, true);
        } catch (IllegalStateException e) {
            Log.d(TAG, "Navigation Manager was NULL! Trying to recreate the managers.");
            NavigationManager.initialize(this);
            NavigationManager.getInstance().initializeAndStart(this, new NavigationManager.InitCallback() {
                @Override
                public void onInitialized() {
                    handleIntent4(intent, true);
                }
            });
        }
    }

	@Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Reports the title of the newly selected page as tab engagement.
     */
    @Override
    public void onPageSelected(int position) {
        if(viewPager != null && viewPager.getAdapter() != null) {
            trackTabEngagement(viewPager.getAdapter().getPageTitle(position).toString());
        }
    }

	/**
	 * Uses the same keys as the intent extras, so restoreFromBundle reads the same names that
	 * handleIntent4 does.
	 */
	@Override
	public void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("detail:id", productId);
		outState.putString("detail:root_category_id", rootCategoryId);
		outState.putString("detail:header:background_image", backgroundImageUrl);
		outState.putString("detail:header:inset_image", insetImageUrl);
		outState.putString("detail:header:title", productTitle);
		outState.putString("detail:header:subtitle", productSubtitle);
		outState.putDouble("detail:average_rating", averageRating);
		outState.putString("detail:subcategories", subcategories);
		outState.putSerializable("detail:product_attributes", productAttributes);
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
		startActivity(intent);
		return true;
	}

    public String getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getRootCategoryId() {
        return rootCategoryId;
    }

    /**
     * For Overview's own list (firstTwo) at most two seasons are returned.
     */
    public List<TVSeasonProduct> getSeasons(boolean firstTwo) {
        List<TVSeasonProduct> list = new ArrayList<>();
        if(productAttributes != null) {
            list = productAttributes.getSeasons();
            if (firstTwo && list.size() > 2) {
                list = list.subList(0, 2);
            }
        }
        return list;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * False when the pager has been released in onDestroy.
     */
    public boolean isOnFirstPage() {
        return viewPager != null && viewPager.getCurrentItem() == 0;
    }

    /**
     * Needs pagerAdapter to be set, which fillProductDetails does first. Replaces all tabs with
     * custom views, selects page 0 and marks its view selected. Any earlier tab listener is
     * removed before the new one is added, so only one listener stays active.
     */
    public void setupTabs(){
        this.suppressTabFling = true;

        if (this.tabLayout != null) {
            this.tabLayout.removeAllTabs();
            this.tabLayout.setupWithViewPager(this.viewPager);
            for (int i = 0; i < this.pagerAdapter.getCount(); i++) {

                View customTabView = createTabView(i);
                TabLayout.Tab eachTab = tabLayout.getTabAt(i);
                if (customTabView == null || eachTab == null) {
                    Log.d(TAG, "cannot instantiate custom view for feed tab");
                } else {
                    eachTab.setCustomView(customTabView);
                }
            }

            viewPager.setCurrentItem(0, true);

            // Tells the coordinator that a vertical nested scroll has started from the pager, with
            // no target view.
            this.coordinatorLayout.onStartNestedScroll(this.viewPager, null, CoordinatorLayout.SCROLL_AXIS_VERTICAL);

            TabLayout.Tab currentTab = tabLayout.getTabAt(0);

            if (currentTab != null && currentTab.getCustomView() != null) {
                View tabText = currentTab.getCustomView();

                tabText.setSelected(true);
            }

            if (this.tabSelectedListener != null) {
                this.tabLayout.removeOnTabSelectedListener(this.tabSelectedListener);
            }

            this.tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override public void onTabSelected(TabLayout.Tab tab) {
                    if (viewPager != null) {

                        viewPager.setCurrentItem(tab.getPosition(), true);
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams();
                        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)params.getBehavior();
                        // This reduces to "position is not 0, or the suppress flag is cleared".
                        // After setupTabs, selecting tab 0 does not fling the app bar; selecting
                        // tab 2 flings it with vertical velocity 10000 and clears the flag, after
                        // which tab 0 flings too.
                        if (behavior != null && (tab.getPosition() != 0 || (tab.getPosition() == 0 && !suppressTabFling))) {
                            behavior.onNestedFling(coordinatorLayout, appBarLayout, null, 0, 10000, true);
                            suppressTabFling = false;
                        }
                    }
                }
                @Override public void onTabUnselected(TabLayout.Tab tab) {}
                @Override public void onTabReselected(TabLayout.Tab tab) {}
            };
            this.tabLayout.addOnTabSelectedListener(this.tabSelectedListener);
        }
    }
	
	/**
	 * Reads the same keys that onSaveInstanceState writes. Unlike handleIntent4, it does not
	 * redraw the header views. It uses the saved attributes when present and otherwise fetches
	 * them again. It returns true only when id, root category and title are all present.
	 */
	private boolean restoreFromBundle(Bundle inState) {
		boolean retVal = false;
		
		productId = inState.getString("detail:id");
		rootCategoryId = inState.getString("detail:root_category_id");
		backgroundImageUrl = inState.getString("detail:header:background_image");
		insetImageUrl = inState.getString("detail:header:inset_image");
		productTitle = inState.getString("detail:header:title");
		productSubtitle = inState.getString("detail:header:subtitle");
		averageRating = inState.getDouble("detail:average_rating", 0.0);
		subcategories = inState.getString("detail:subcategories");
		productAttributes = (ProductAttributes)inState.getSerializable("detail:product_attributes");
		
		// if handleIntent was not successful and product id is not null, load this item again with
		// the data we retrieved so far
		if (productId != null && rootCategoryId != null && productTitle != null) {
            if (productAttributes != null) {
				fillProductDetails();
			} else {
				fetchAttributes();
			}
			
			retVal = true;
			Log.d(TAG, "handleIntent() failed, we are restoring from bundle product ID " + productId);
		}
		
		return retVal;
	}

	/**
	 * A null review on success is ignored quietly; a failure logs and shows an error toast.
	 */
	private void fetchReview(final String reviewId) {
		ReviewManager.getInstance().fetchReview(reviewId, new ReviewManager.ResultCallback<ExtendedReview>() {
			@Override
			public void onSuccess(ExtendedReview extendedReview) {
				if (extendedReview != null) {
					showReviewDialog(extendedReview);
				}

			}

			@Override
			public void onFailure() {
				Log.d(TAG, "RetrofitError for getProductReview for reviewId=" + reviewId);
				NavigationManager.getInstance().showShortToastById(R.string.error_get_review);
			}
		});
	}
	
	

    /**
     * Tracks engagement with code 5 plus the tab name, and skips quietly while the managers are
     * not initialized.
     */
    private void trackTabEngagement(String tabName) {

        try {
            if (NavigationManager.getInstance().getCurrentFlags() != null) {
                TrackingManager.getInstance().trackEngagement(productId, NavigationManager.getInstance().getCurrentFlags().intValue(), 5,tabName);
            }
        } catch (IllegalStateException ise){
            Log.d(TAG,"Uninitialised managers, skipped tracking engagement for product details tab");
        }
    }

	/**
	 * Null-safe because the layout may lack the spinner; fetchAttributes switches it on before
	 * each request and off in both callbacks.
	 */
	public void setLoadingVisible(boolean visible) {
		if (loadingPanel != null) {
			if (visible) {
				loadingPanel.setVisibility(View.VISIBLE);
			}else{
				loadingPanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any change in connections rebuilds the side menu; the contents of the change list are not
	 * examined.
	 */
	@Override
	public void onConnectionsChanged(List<Triple<String, FollowManager.Connection, Integer>> changes) {
        refreshSideMenu();
	}

	@Override
	public void onUserOperationFailed(String userId) {
	}

    /**
     * Inflated with a null parent, so the layout_* attributes of the root are not applied until
     * TabLayout attaches the view.
     */
    public View createTabView(int position){
        View view = getLayoutInflater().inflate(R.layout.tab_product_details, null);

        TextView text = (TextView)view.findViewById(R.id.product_details_tab_name);
        text.setText(pagerAdapter.getPageTitle(position));

        return view;
    }

    /**
     * indexOf returns -1 when the title is not among the visible tabs, and ViewPager clamps that
     * to the first page.
     */
    public void selectTabByName(String pageTitle){
        if(this.viewPager != null) {
            int index = this.pagerAdapter.getVisibleTabs().indexOf(pageTitle);
            this.viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Only a user with their own details gets the drawer and the data listeners; any other user
     * sees a join button that calls logout. Then the intent is tried, then the saved bundle, and
     * if neither supplies a product the app goes back to the splash screen.
     */
    private void setupNavigation(Bundle savedInstanceState) {
        if (UserManager.hasOwnUserDetails()) {
            this.drawerToggle = NavigationManager.getInstance().setupNavigationDrawer(this, drawerLayout, this.toolbar, this.sideMenu);
            registerDataListeners();
        } else {
            View joinButton = this.toolbar.findViewById(R.id.join_button);
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationManager.getInstance().logout();
                }
            });
        }

        if (!handleIntent4(this.getIntent(), false)) {
            if (savedInstanceState != null) {
                if (!restoreFromBundle(savedInstanceState)) {
                    Log.d(TAG, "handleIntent() failed, restoring from bundle failed: reLoginUser(), product ID " + productId);
                    NavigationManager.getInstance().goToSplash(getApplicationContext());
                }
            } else {
                Log.d(TAG, "handleIntent() failed and bundle was null: reLoginUser(), product ID" + productId);
                NavigationManager.getInstance().goToSplash(getApplicationContext());
            }
        }
    }

	/**
	 * Returns false unless the action is "itcher:productDetails" and the extras hold id, root
	 * category and title. setIntent makes later getIntent calls return this intent. Whatever the
	 * extras already hold is drawn before the fetch; attributes are fetched whether
	 * callFetchAttributes is true or false.
	 */
	private boolean handleIntent4(Intent intent, boolean callFetchAttributes) {
		boolean retVal = true;

		if (intent != null && "itcher:productDetails".equals(intent.getAction())) {
			setIntent(intent);
			
			productId = this.getIntent().getStringExtra("detail:id");
			rootCategoryId = this.getIntent().getStringExtra("detail:root_category_id");
			backgroundImageUrl = this.getIntent().getStringExtra("detail:header:background_image");
			insetImageUrl = this.getIntent().getStringExtra("detail:header:inset_image");
			productTitle = this.getIntent().getStringExtra("detail:header:title");
			productSubtitle = this.getIntent().getStringExtra("detail:header:subtitle");
			averageRating = this.getIntent().getDoubleExtra("detail:average_rating", 0.0);
			subcategories = this.getIntent().getStringExtra("detail:subcategories");
            reviewId = this.getIntent().getStringExtra("detail:review_id");

			if (productId != null && rootCategoryId != null && productTitle != null) {
				
				// ==render things we already have ==		
				titleView.setText(productTitle);
                showSubtitle();
				// images
                bindHeaderImages();
				
				ProductUtils.setRating(averageRating, (LinearLayout)findViewById(R.id.product_details_average_rating));
				
				// category badge
				ProductUtils.showCategoryBadge(rootCategoryId, (ViewGroup)findViewById(R.id.product_details_counters_and_badge));
				
				if (subcategories != null) {
					categoriesView.setText(subcategories);
				}

                CategoryManager.CategoryDescriptor category = CategoryManager.getInstance().getCategory(rootCategoryId);

                if (this.shareMenuItem != null) {
                    // Sharing is offered only for products whose root category CategoryManager
                    // knows.
                    shareMenuItem.setVisible(category != null);
                }

				
				// we only need this block for new Intents
				if (callFetchAttributes == true) {

                    if (playTrailerButton != null) {
                        // Dismiss trailer Select dialog if any
                        Fragment dialog = this.getSupportFragmentManager().findFragmentByTag("MovieAgentDialogFragm");
                        if(dialog != null && dialog instanceof DialogFragment) {
                            ((DialogFragment)dialog).dismiss();
                        }
                        // hide the trailer button until we know whether there are trailers
                        playTrailerButton.setVisibility(View.GONE);
                    }

					if (viewPager != null) {
						// Returning to page 0 and detaching the adapter removes the previous
						// product's tabs until fillProductDetails builds new ones.
						viewPager.setCurrentItem(0);
                        viewPager.setAdapter(null);
					}
				}
				
				fetchAttributes();

                if(reviewId != null){
                    fetchReview(this.reviewId);
                }

			} else {
				retVal = false;
			}
			
			
		} else {
			retVal = false;
		}
		
		return retVal;
	}	
	
	/**
	 * Dialog arguments are built from the review, the product title and the root category, and the
	 * dialog is shown under the tag "CommentActivity".
	 */
	public void showReviewDialog(Review review) {

		CommentDialog commentDialogFragment = new CommentDialog();
        Bundle setupArguments = ReviewDialogFragment.newArguments(review,getProductTitle(),rootCategoryId);
        commentDialogFragment.setArguments(setupArguments);

        commentDialogFragment.show(getSupportFragmentManager(), "CommentActivity");
	}

	/**
	 * Refreshes the review button at most once, on the first change for this product, and always
	 * rebuilds the side menu.
	 */
	@Override
	public void onRatingsChanged(List<Pair<String, RatingManager.Rating>> changes) {

		for (Pair<String, RatingManager.Rating> change : changes) {
            // if the rating of this product has changed
            if (this.productId.equals(change.first)) {
                this.actionsBar.refreshReviewButton();
                break;
            }
		}

        refreshSideMenu();
	}

    @Override
    public void onCommentChanged(String reviewId, String commentId) {

    }

    /**
     * Every review change rebuilds the side menu, whichever product it concerns.
     */
    @Override
	public void onReviewChanged(String productId, Review review, ReviewManager.ChangeType changeType) {
        refreshSideMenu();
	}


    public void onUserIdChanged(String previousUserId) {

    }

    /**
     * New user details rebuild the side menu so it reflects them.
     */
    @Override
    public void onUserDetailsChanged(UserDetails userDetails) {
        refreshSideMenu();
    }


}
