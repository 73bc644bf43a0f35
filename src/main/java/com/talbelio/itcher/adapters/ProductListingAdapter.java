/*
 * Feeds a RecyclerView with a mixed list of products, recommendations, group recommendations,
 * actor snippets and placeholders, picking a view type from each item's class and a CardView
 * layout for each type. Holders bind an item into its card. Images load through Picasso behind a
 * cover that cross-fades away, then the title, counters, providers, actions bar and, on profile
 * lists, the user's review are filled in. While a product holder is attached to the window it
 * listens to RatingManager and InterestManager, and its actions bar listens to ReviewManager. The
 * adapter itself listens to ratings, reviews or group selections, depending on the hosting
 * activity, and edits or reloads the list when they change. Click listeners are set once per
 * holder, look up the current item by adapter position and forward to listeners that the host
 * installs through the setters.
 */
package com.talbelio.itcher.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.GroupRecommendationsActivity;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.activities.ProductListingActivity;
import com.talbelio.itcher.activities.ProfileActivity;
import com.talbelio.itcher.activities.UserActivitiesActivity;
import com.talbelio.itcher.activities.CommentDialog;
import com.talbelio.itcher.fragments.MovieAgentDialogFragment;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.InterestManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.ecommerce.ECommerceProvider;
import com.talbelio.itcher.models.ecommerce.ProductECommerceProvider;
import com.talbelio.itcher.models.groups.SelectedProduct;
import com.talbelio.itcher.models.media.PrimaryImages;
import com.talbelio.itcher.models.media.YoutubeVideo;
import com.talbelio.itcher.models.productdetails.MovieAgent;
import com.talbelio.itcher.models.productinteraction.ProfileReview;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.models.products.GroupRecommendedProduct;
import com.talbelio.itcher.models.products.ListingProduct;
import com.talbelio.itcher.models.products.ProfileProduct;
import com.talbelio.itcher.models.products.RecommendedBy;
import com.talbelio.itcher.models.products.RecommendedProduct;
import com.talbelio.itcher.models.products.TVSeasonProduct;
import com.talbelio.itcher.models.search.ActorSnippet;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.utils.ViewUtils;
import com.talbelio.itcher.views.widgets.GroupSelectorWidget;
import com.talbelio.itcher.views.widgets.ProductActionsBar;
import com.talbelio.itcher.views.widgets.ReviewSentimentBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Items are kept as plain Objects. getItemViewType maps each class to a view type and
 * onBindViewHolder casts back, so each item must be one of the mapped classes, or a ListingProduct
 * for the default type 0.
 */
public class ProductListingAdapter extends RecyclerView.Adapter<ProductListingAdapter.BaseViewHolder>
    implements ReviewManager.ReviewChangeListener, RatingManager.RatingListener, UserGroupManager.SelectionListener {

    /**
     * Shared with the caller: the constructor adopts the given list, so setItems, addItems,
     * clearItems, prependItem and the removals below change that same list.
     */
    private List<Object> items;
    private ItemClickListener itemClickListener;
    /**
     * Hosting activity. Its concrete type decides which manager events the adapter subscribes to
     * and how it reacts to them.
     */
    private Activity activity;
    /**
     * Set through the setters. While a listener is null, the matching button click does nothing.
     */
    private SimilarUsersListener similarUsersListener;
    private NotInterestedListener notInterestedListener;
    private GroupSelectionListener groupSelectionListener;

    private final View.OnLayoutChangeListener layoutChangeListener = null;


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A missing list or an out-of-range position yields -1. onCreateViewHolder gives -1 the
        // plain card and logs it, and onBindViewHolder logs it as unrecognized.
        if (items == null || position < 0 || items.size() <= position) {
            return -1;
        } else {
            Object item = items.get(position);
            // Checks run top to bottom and the first match wins: 1 recommended, 4 group
            // recommended or selected, 5 placeholder, 2 actor, 3 TV season, otherwise 0 for a
            // plain listing product.
            return item instanceof RecommendedProduct ? 1
                    : item instanceof GroupRecommendedProduct || item instanceof SelectedProduct ? 4
                    : item instanceof PlaceholderItem ? 5
                    : item instanceof ActorSnippet ? 2
                    : item instanceof TVSeasonProduct ? 3
                    : 0;
        }
    }

    /**
     * Receives the raw item at the tapped position when a card's main area is clicked.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        // Mirrors onViewAttachedToWindow, removing the same holder and actions bar objects that
        // were added there, so the managers stop calling back into a card that has left the
        // screen.
        if (holder instanceof ProductViewHolder) {
            RatingManager.getInstance().removeListener((ProductViewHolder)holder);
            InterestManager.getInstance().removeObserver((ProductViewHolder)holder);

            ProductActionsBar actionsBar = (ProductActionsBar) ((ProductViewHolder) holder).card.findViewById(R.id.actions_bar);
            if (actionsBar != null) {
                ReviewManager.getInstance().removeChangeListener(actionsBar);
            }
        }
    }

    /**
     * Replaces the contents of the existing list rather than the reference, then redraws every
     * row.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onReviewChanged(final String productId, Review review, ReviewManager.ChangeType type) {
        if (items != null) {
            // A deletion drops the first ProfileProduct with the id. Any other change type asks
            // UserActivitiesActivity to reload its list.
            if (type.equals(ReviewManager.ChangeType.DELETE)) {
                for (Object o : items) {
                    if (o instanceof ProfileProduct) {
                        ProfileProduct actualProduct = (ProfileProduct) o;
                        if (actualProduct.getProductId().equals(productId)) {
                            // optimized deletion (quick delete)
                            items.remove(actualProduct);

                            // The break right after the removal is required: the for-each iterator
                            // would throw ConcurrentModificationException on its next step once
                            // the list has changed.
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else {
                // refresh whole list (activity)
                if (activity != null && activity instanceof UserActivitiesActivity) {
                    ((UserActivitiesActivity)activity).refreshList();
                }
            }
        }
    }

    @Override
    public void onCommentChanged(String productId, String commentId) {

    }
    @Override
    public void onRatingsChanged(List<Pair<String, RatingManager.Rating>> changedRatings) {
        // Rating modified or added, or removed
        if (items != null && activity != null && activity instanceof UserActivitiesActivity) {
            UserActivitiesActivity actualActivity = (UserActivitiesActivity)activity;
            // Acts only on the RATINGS list of the signed-in user's own profile. Other activity
            // lists ignore rating events here.
            if (actualActivity.getActivityType().equals(UserActivitiesActivity.ActivityType.RATINGS) &&
                    actualActivity.getProfileUserId().equals(UserManager.getInstance().getOwnUserId())) {
                // A change carrying a non-null rating (added or modified) sets wholeListChanged
                // and leads to a full reload. A null rating is a removal and collects the product
                // whose id matches it.
                boolean wholeListChanged = false;
                Vector<Object> updatedItems = new Vector<>();
                for (Object o : items) {
                    if (o instanceof ProfileProduct) {
                        ProfileProduct actualProduct = (ProfileProduct) o;
                        for (Pair<String, RatingManager.Rating> changedRating : changedRatings) {
                            if (changedRating.second != null) {
                                wholeListChanged = true;
                            } else {
                                if (actualProduct.getProductId().equals(changedRating.first)) {
                                    updatedItems.add(o);
                                }
                            }
                        }
                    }
                    // Stops scanning once a reload is certain or once every change has found its
                    // row. For example, removals of p1 and p2 over items p3, p1, p2 collect p1 and
                    // then p2, and the loop stops after p2 with two matches.
                    if (wholeListChanged || updatedItems.size() == changedRatings.size()) {
                        break;
                    }
                }
                if (wholeListChanged) {
                    // refresh whole list
                    actualActivity.refreshList();
                } else {
                    // optimized deletion (quick removal)
                    for (Object toBeRemoved : updatedItems) {
                        // Removal runs after the scan, so the loop above never iterates a list it
                        // is changing.
                        items.remove(toBeRemoved);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onSelectingUsersChanged(String ownSelecting, String productId, List<String> selectingUserIds) {
        // Only group recommendation screens react. The first GroupRecommendedProduct with the id
        // gets the new selecting users, and only that row is rebound, so its selector shows the
        // new state and count.
        if (items != null && activity != null && activity instanceof GroupRecommendationsActivity) {
            for (int i = 0; i < items.size(); i++) {
                // simply refresh the view with new user's selection status
                if (items.get(i) instanceof GroupRecommendedProduct) {
                    GroupRecommendedProduct actualProduct = (GroupRecommendedProduct) items.get(i);
                    if (actualProduct.getProductId().equals(productId)) {
                        actualProduct.setSelectingUserIds(selectingUserIds);
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        // Registration follows attachment rather than binding, so only cards that are on screen
        // receive rating, interest and review updates.
        if (holder instanceof ProductViewHolder) {
            RatingManager.getInstance().addListener((ProductViewHolder)holder);
            InterestManager.getInstance().addObserver((ProductViewHolder)holder);

            ProductActionsBar actionsBar = (ProductActionsBar) ((ProductViewHolder) holder).card.findViewById(R.id.actions_bar);
            if (actionsBar != null) {
                ReviewManager.getInstance().addChangeListener(actionsBar);
            }
        }
    }

    /**
     * Inserts at the top and notifies one insertion at position 0, which shifts every existing row
     * down by one.
     */
    public void prependItem(Object actor) {
        items.add(0, actor);
        notifyItemInserted(0);
    }


    public ProductListingAdapter(List<Object> products, Activity activity) {
        // A null list is replaced by a new empty one. Otherwise the caller's list is used
        // directly, not copied.
        this.items = products != null ? products : new ArrayList<>();
        this.activity = activity;
        try {
            // Subscribes to rating and review changes only when showing the signed-in user's own
            // activities, and to group selection changes only on group recommendation screens.
            // unregisterListeners undoes both.
            if (activity instanceof UserActivitiesActivity &&
                    UserManager.getInstance().getOwnUserId().equals(((UserActivitiesActivity) activity).getProfileUserId())) {
                RatingManager.getInstance().addListener(this);
                ReviewManager.getInstance().addChangeListener(this);
            }
            if (activity instanceof GroupRecommendationsActivity) {
                UserGroupManager.getInstance().addSelectionListener(this);
            }
        } catch (IllegalStateException e) {
            Log.d("ProductListingAdapter", "Cannot add to rating/review change listeners");
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder viewHolder;
        // Actor and placeholder cards turn this off, so tapping them never reaches
        // itemClickListener.
        boolean enableMainClick = true;

        switch(viewType) {
            case(2): {
                CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.entity_snippet_item, parent, false);
                // Actor snippet cards use ActorViewHolder and get no main click.
                viewHolder = new ActorViewHolder(cv, activity);
                enableMainClick = false;
                break;
            }
            case(3): {
                CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tv_season_item, parent, false);
                viewHolder = new ProductViewHolder(cv, activity);
                break;
            }
            // Recommended cards get two extra buttons. Their listeners read the holder's adapter
            // position on each click, so a recycled holder acts on the item it shows now.
            case(1): {
                CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recommended_product_listing_item, parent, false);
                viewHolder = new RecommendedViewHolder(cv, activity);
                final BaseViewHolder viewHolderLocal = viewHolder;
                // The powered-by area opens the similar-users view. It passes the recommenders,
                // the root category and an inset image URL selected for a square thumbnail of
                // similar_user_product_thumbnail_size.
                View view = cv.findViewById(R.id.powered_by_trigger);
                if (view != null) {
                    final CardView cvLocal = cv;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (similarUsersListener != null) {
                                // getListingProductAt returns null for position -1 (holder no
                                // longer in the list), so the null check also covers that case.
                                RecommendedProduct actualProduct = (RecommendedProduct) getListingProductAt(viewHolderLocal.getAdapterPosition());
                                if (actualProduct != null && actualProduct.getRecommendedBy().size() > 0) {
                                    int size = cvLocal.getResources().getDimensionPixelSize(R.dimen.similar_user_product_thumbnail_size);
                                    String url = ImageUtils.selectImage(actualProduct.getImages(), ImageUtils.ImageStyle.INSET, new DisplayUtils.Size(size, size)).url;
                                    similarUsersListener.onSimilarUsersClicked(actualProduct.getRecommendedBy(), actualProduct.getRootCategoryId(), url);
                                }
                            }
                        }
                    });
                }

                // The not-interested button only reports the product id and name. The row stays in
                // the list until removeRecommendation is called.
                view = cv.findViewById(R.id.not_interested_button);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (notInterestedListener != null) {
                                RecommendedProduct actualProduct = (RecommendedProduct) getListingProductAt(viewHolderLocal.getAdapterPosition());
                                if (actualProduct != null && actualProduct.getProductId() != null) {
                                    notInterestedListener.onNotInterested(actualProduct.getProductId(), actualProduct.getProductName());
                                }
                            }
                        }
                    });
                }
                break;
            }
            case(4): {
                CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.group_recommended_product_listing_item, parent, false);
                // Group cards report taps on their selector to groupSelectionListener.
                viewHolder = new GroupRecommendedViewHolder(cv, activity);
                final BaseViewHolder viewHolderLocal = viewHolder;
                GroupSelectorWidget selector = (GroupSelectorWidget) cv.findViewById(R.id.product_selector);
                if (selector != null) {
                    selector.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (groupSelectionListener != null) {
                                GroupRecommendedProduct actualProduct = (GroupRecommendedProduct) getListingProductAt(viewHolderLocal.getAdapterPosition());
                                if (actualProduct != null && actualProduct.getProductId() != null) {
                                    // isAdd toggles the signed-in user's choice. With selecting
                                    // ids [a, b] and own id b it is false (a removal). With no id
                                    // list, or the own id absent, it is true.
                                    boolean isAdd = actualProduct.getSelectingUserIds() == null ||
                                        !actualProduct.getSelectingUserIds().contains(UserManager.getInstance().getOwnUserId());
                                    groupSelectionListener.onGroupSelected(actualProduct.getProductId(), actualProduct.getProductName(), isAdd);
                                }
                            }
                        }
                    });
                }
                break;
            }
            case(5): {
                CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.no_selected_items_placeholder, parent, false);
                // The placeholder uses GroupRecommendedViewHolder only as a container, and
                // onBindViewHolder binds nothing for type 5.
                viewHolder = new GroupRecommendedViewHolder(cv, activity);
                enableMainClick = false;
                break;
            }
            // Type 0 and any unknown type both get the plain listing card. Only the unknown case
            // is logged.
            case(0):
            default: {
                if (viewType != 0) {
                    Log.e("ProductListingAdapter", "Unrecognized view type in onCreateViewHolder: " + viewType);
                }
                CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_listing_item, parent, false);
                viewHolder = new ProductViewHolder(cv, activity);
                break;
            }
        }

        // The main click target is the inner container found by id, and a layout without it gets
        // no main click.
        if (enableMainClick) {
            View outerCard = viewHolder.itemView.findViewById(R.id.product_listing_inner_container);
            if (outerCard != null) {
                final BaseViewHolder viewHolderLocal = viewHolder;
                outerCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = viewHolderLocal.getAdapterPosition();
                        // A position of -1 means the holder no longer maps to an item, so the
                        // click is ignored.
                        if (itemClickListener != null && position != -1) {
                            itemClickListener.onItemClick(items.get(position));
                        }
                    }
                });
            }
        }
        return viewHolder;
    }

    public void setSimilarUsersListener(SimilarUsersListener similarUsersListener) {
        this.similarUsersListener = similarUsersListener;
    }

    public void setNotInterestedListener(NotInterestedListener notInterestedListener) {
        this.notInterestedListener = notInterestedListener;
    }

    public void setGroupSelectionListener(GroupSelectionListener listener) {
        this.groupSelectionListener = listener;
    }

    /**
     * Removes the adapter from all three managers whichever ones the constructor joined. The same
     * IllegalStateException as in the constructor is caught and logged.
     */
    public void unregisterListeners() {
        try {
            RatingManager.getInstance().removeListener(this);
            ReviewManager.getInstance().removeChangeListener(this);
            UserGroupManager.getInstance().removeSelectionListener(this);
        } catch (IllegalStateException e) {
            Log.d("ProductListingAdapter", "Cannot remove from rating/review change listeners");
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field, so items.size() in the notify call is the count of added
     * items. Appending 5 to 10 rows notifies an insertion starting at 10 with count 5.
     */
    public void addItems(List items) {
        int oldLength = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(oldLength, items.size());
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The type is recomputed from the item rather than taken from the holder, and each case
        // casts the holder to the class that onCreateViewHolder built for it.
        final int type = getItemViewType(position);

        // actors fill the whole row
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager, whose layout params
        // carry the full-span flag.
        layoutParams.setFullSpan(type == 2);

        // Each bind is guarded. An IllegalStateException from a manager while binding is logged,
        // and the whole activity is recreated instead of failing.
        switch (type) {
            case(0):
                try {
                    ((ProductViewHolder)holder).bind((ListingProduct) items.get(position), layoutChangeListener);
                }
                catch(IllegalStateException e) {
                    Log.d("ProductListingAdapter", "Cannot bind listing item due to non-instantiated managers");
                    if (activity != null) {
                        activity.recreate();
                    }
                }
                break;
            case(1):
                try {
                    ((RecommendedViewHolder)holder).bind((RecommendedProduct) items.get(position), layoutChangeListener);
                }
                catch(IllegalStateException e) {
                    Log.d("ProductListingAdapter", "Cannot bind listing item due to non-instantiated managers");
                    if (activity != null) {
                        activity.recreate();
                    }
                }
                break;
            case(2):
                try {
                    ((ActorViewHolder)holder).bind((ActorSnippet) items.get(position));
                }
                catch(IllegalStateException e) {
                    Log.d("ProductListingAdapter", "Cannot bind listing item due to non-instantiated managers");
                    if (activity != null) {
                        activity.recreate();
                    }
                }
                break;
            case(3):
                try {
                    ((ProductViewHolder)holder).bind((TVSeasonProduct) items.get(position), layoutChangeListener);
                }
                catch(IllegalStateException e) {
                    Log.d("ProductListingAdapter", "Cannot bind listing item due to non-instantiated managers");
                    if (activity != null) {
                        activity.recreate();
                    }
                }
                break;
            case(4):
                try {
                    ((GroupRecommendedViewHolder)holder).bind((GroupRecommendedProduct) items.get(position), layoutChangeListener);
                }
                catch(IllegalStateException e) {
                    Log.d("ProductListingAdapter", "Cannot bind listing item due to non-instantiated managers");
                    if (activity != null) {
                        activity.recreate();
                    }
                }
                break;
            // Placeholder rows show their static layout and need no data.
            case(5):
                break;
            default:
                Log.d("ProductListingAdapter", "Unrecognized item type in onBindViewHolder: " + type);
        }
    }

    /**
     * Returns null for -1, for indexes past the end and for rows that are not ListingProducts,
     * such as actors or placeholders.
     */
    public ListingProduct getListingProductAt(int position) {
        if (items != null && items.size() > position && position != -1 && items.get(position) instanceof ListingProduct) {
            return (ListingProduct)items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Removes only the first RecommendedProduct with the id and animates that single removal. A
     * null id, a null list or no match leaves the list unchanged.
     */
    public void removeRecommendation(String productId) {
        if (productId == null || items == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            Object actual = items.get(i);
            if (actual instanceof RecommendedProduct && ((RecommendedProduct) actual).getProductId().equals(productId)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Binds a ListingProduct into a product card and, while attached, hears rating and interest
     * events. The activity is held weakly, so a holder kept by the RecyclerView or the managers
     * does not keep a finished activity alive.
     */
    public static class ProductViewHolder extends BaseViewHolder implements RatingManager.RatingListener, InterestManager.InterestObserver {

        protected WeakReference<Activity> activityRef;

        public ProductViewHolder(CardView view, Activity activity) {
            super(view);
            activityRef = new WeakReference<>(activity);
        }

        public void bind(final ListingProduct product, View.OnLayoutChangeListener layoutChangeListener) {
            // When the activity is gone, nothing is bound, and only the not-interested button is
            // hidden after the branch.
            if (activityRef.get() != null) {
                PrimaryImages images = product.getImages();

                // The background request size is the card width and the listing image height, each
                // divided by 1.4 and rounded. A 700 px card with a 280 px height gives 500 x 200.
                int width = (int) Math.round((double) this.card.getWidth() / 1.4);
                int height = (int) Math.round((double) Math.round(activityRef.get().getResources().getDimension(R.dimen.product_listing_background_image_height)) / 1.4);
                DisplayUtils.Size backgroundSize = new DisplayUtils.Size(width, height);
                ImageUtils.ImageSelection background = ImageUtils.selectImage(images, ImageUtils.ImageStyle.BACKGROUND, backgroundSize);
                // The inset is selected for the inset dimension sizes. Each selection returns a
                // url and a size, and the size is used below to resize placeholders when the url
                // is null.
                ImageUtils.ImageSelection inset = ImageUtils.selectImage(images, ImageUtils.ImageStyle.INSET,
                        new DisplayUtils.Size(Math.round(activityRef.get().getResources().getDimension(R.dimen.product_listing_inset_image_width)),
                                Math.round(activityRef.get().getResources().getDimension(R.dimen.product_listing_inset_image_height))));
                String url = background.url;
                String insetUrl = inset.url;
                // Placeholders depend on the root category: landscape for the background, portrait
                // for the inset.
                final int placeholderIdLandscape = ImageUtils.getPlaceholder(product.getRootCategoryId(), ImageUtils.Orientation.LANDSCAPE);
                int placeholderIdPortrait = ImageUtils.getPlaceholder(product.getRootCategoryId(), ImageUtils.Orientation.PORTRAIT);

                FrameLayout card = this.card;
                // The tag lets onRatingsChanged recover the product this holder currently shows.
                card.setTag(product);

                final LinearLayout container = (LinearLayout) card.findViewById(R.id.product_listing_item_wrapper);
                // Reset on each bind because holders are recycled: the content stays hidden and
                // the cover opaque until the background image settles.
                container.setVisibility(View.GONE);

                final View cover = card.findViewById(R.id.product_listing_item_cover);
                cover.setAlpha(1f);
                cover.setVisibility(View.VISIBLE);

                final ImageView backgroundImage = (ImageView) card.findViewById(R.id.product_listing_background_image);
                final ImageView insetImage = (ImageView) card.findViewById(R.id.product_listing_inset_image);

                // Both callbacks reveal the content and queue the recommended pixel for
                // recommended products, so the cover lifts whichever one runs. onError() also applies
                // the landscape placeholder.
                if (url != null) {
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(backgroundImage.getContext()).load(url);
                    // noFade turns off Picasso's own fade-in. RGB_565 stores 2 bytes per pixel
                    // instead of 4 and has no alpha channel.
                    request.noFade();
                    request.config(Bitmap.Config.RGB_565);
                    request.into(backgroundImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onError() {
                            com.squareup.picasso.Picasso.with(backgroundImage.getContext()).load(placeholderIdLandscape).into(backgroundImage);
                            ProductUtils.crossFadeViews(cover, container);
                            if (product instanceof RecommendedProduct) {
                                ProductUtils.queueRecommendedPixel(product.getProductId());
                            }
                        }

                        @Override
                        public void onSuccess() {
                            ProductUtils.crossFadeViews(cover, container);
                            if (product instanceof RecommendedProduct) {
                                ProductUtils.queueRecommendedPixel(product.getProductId());
                            }
                        }
                    });
                } else {
                    // With no url, the landscape placeholder is loaded at the selected background
                    // size and the content is revealed at once. No recommended pixel is queued on
                    // this path.
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(backgroundImage.getContext()).load(placeholderIdLandscape);
                    request.resize(background.size.width, background.size.height);
                    request.into(backgroundImage);
                    ProductUtils.crossFadeViews(cover, container);
                    Log.d("ProductListingAdapter", "landscape image for product " + product.getProductId() + "was null");
                }

                if (insetUrl != null) {
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(insetImage.getContext()).load(insetUrl);
                    request.config(Bitmap.Config.RGB_565);
                    request.noFade();
                    request.into(insetImage);
                } else {
                    // The portrait placeholder is resized to the selected inset size and
                    // center-cropped to fill the inset view.
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(insetImage.getContext()).load(placeholderIdPortrait);
                    DisplayUtils.Size insetSize = inset.size;
                    request.resize(insetSize.width, insetSize.height);
                    request.centerCrop();
                    request.into(insetImage);
                    Log.d("ProductListingAdapter", "inset image for product " + product.getProductId() + "was null");
                }

                TextView title = (TextView) card.findViewById(R.id.product_listing_header);
                // The title font is applied on each bind, along with the product name.
                FontUtils.applyFont(title, "fonts/RigoBold.ttf");
                title.setText(product.getProductName());
                // a single line only for plain listings of the default category
                title.setMaxLines((!(this instanceof RecommendedViewHolder) && product.getRootCategoryId() != null &&
                        product.getRootCategoryId().equals(CategoryManager.getInstance().getMoviesCategory().category.getCategoryId()))
                        ? 1 : 2);

                TextView westernSubtitle = (TextView) card.findViewById(R.id.product_listing_subtitle);
                if (westernSubtitle != null) {
                    // Shows "by" plus the author only when the root category's name equals the
                    // BOOKS type name, ignoring case. The subtitle is hidden for other categories,
                    // for unknown categories and for books with no author.
                    CategoryManager.CategoryDescriptor descriptor = CategoryManager.getInstance().getCategory(product.getRootCategoryId());
                    if (descriptor != null && descriptor.category.getCategoryName().equalsIgnoreCase(CategoryManager.CategoryType.BOOKS.name())) {
                        String text = product.getAuthor();
                        if (text != null) {
                            westernSubtitle.setVisibility(View.VISIBLE);
                            westernSubtitle.setText(westernSubtitle.getResources().getString(R.string.by).concat(" ").concat(text));
                        } else {
                            westernSubtitle.setVisibility(View.GONE);
                        }
                    } else {
                        westernSubtitle.setVisibility(View.GONE);
                    }
                }

                TextView secondaryInfo = (TextView) card.findViewById(R.id.product_listing_secondary_info);
                if (secondaryInfo != null) {
                    // Shows only the year of the release date, computed in the device's default
                    // time zone. The view is hidden when there is no date.
                    Date releaseDate = product.getReleaseDate();
                    if (releaseDate != null) {
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(releaseDate);

                        String yearText = String.valueOf(calendar.get(Calendar.YEAR));
                        secondaryInfo.setText(yearText);
                        secondaryInfo.setVisibility(View.VISIBLE);
                    } else {
                        secondaryInfo.setVisibility(View.GONE);
                    }
                }

                TextView subcategoryStats = (TextView) card.findViewById(R.id.product_listing_subcategories);
                // The product's category names are joined by joinCategoryNames, with 2 passed as
                // the limit.
                subcategoryStats.setText(ProductUtils.joinCategoryNames(product.getCategories(), 2));

                ProductActionsBar bar = (ProductActionsBar) card.findViewById(R.id.actions_bar);
                if (bar != null) {
                    // The actions bar gets the product, both image URLs and, when the activity is
                    // an AppCompatActivity, a reference to it.
                    bar.setProductDescriptor(product);
                    bar.setListSource(insetUrl, url);
                    if (activityRef.get() != null && activityRef.get() instanceof android.support.v7.app.AppCompatActivity) {
                        bar.setActivityReference((android.support.v7.app.AppCompatActivity) activityRef.get());
                    } else {
                        Log.d("ProductListingAdapter", "Cannot set the activity reference into product actions bar");
                    }
                }

                final View providersBar = card.findViewById(R.id.listing_providers_bar);
                // The providers bar needs a country code. It comes from the stored own user
                // details when present (loaded with false), otherwise from
                // UserManager.getCountryCode on the activity. Both answer through callbacks, so
                // the bar may change after bind returns.
                if (UserManager.hasOwnUserDetails()) {
                    UserManager.getInstance().loadOwnUserDetails(false, new UserManager.ResultCallback<UserDetails>() {
                        @Override
                        public void onSuccess(UserDetails result) {
                            // A missing details object or country code hides the bar, and so does
                            // a failed load.
                            if (result != null && result.getCountryCode() != null) {
                                setupProvidersBar(result.getCountryCode(), product);
                            } else {
                                providersBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure() {
                            Log.d("ProductListingAdapter", "Cannot retrieve user details, do not display providers bar");
                            providersBar.setVisibility(View.GONE);
                        }
                    });
                } else if (activityRef.get() != null) {
                    UserManager.getCountryCode((Context) activityRef.get(), new UserManager.CountryCodeListener() {
                        @Override
                        public void onCountryCode(String code) {
                            setupProvidersBar(code, product);
                        }
                    });
                } else {
                    // Without own details and without an activity there is no way to get a
                    // country, so the bar is hidden.
                    providersBar.setVisibility(View.GONE);
                }

                if (bar != null) {
                    // The list button is refreshed, and the review button is set from the review
                    // ReviewManager currently holds for this product.
                    bar.refreshListButton();
                    bar.setReviewButtonParams(ReviewManager.getInstance().getReview(product.getProductId()));
                }

                // Counters, average rating and category badge are filled by ProductUtils from the
                // product's numbers and root category.
                ProductUtils.setRatingAndReviewCounts(product.getProductNumRatings(), product.getProductNumReviews(),
                        (ViewGroup)card.findViewById(R.id.product_listing_counters));
                ProductUtils.setRating(product.getProductAverageRating(), (LinearLayout) card.findViewById(R.id.product_listing_item_average_rating),
                        product instanceof RecommendedProduct ? R.color.dark_text_color : R.color.white);
                ProductUtils.showCategoryBadge(product.getRootCategoryId(), (ViewGroup) card.findViewById(R.id.product_listing_category_badges));

                // Profile lists shown in UserActivitiesActivity add a review row under the card.
                // Whether the list is the ratings list decides what the row shows.
                if (product instanceof ProfileProduct && activityRef.get() != null && activityRef.get() instanceof UserActivitiesActivity) {
                    // check if it is the context of ratings
                    boolean isRatingsContext = ((UserActivitiesActivity)activityRef.get()).getActivityType().
                            equals(UserActivitiesActivity.ActivityType.RATINGS);

                    // A recycled holder can still carry a review view from an earlier bind, so any
                    // view with that id is removed before a new row is added.
                    View viewToRemove = container.findViewById(R.id.profile_product_review);
                    if (viewToRemove != null) {
                        container.removeView(viewToRemove);
                    }
                    addProfileReview(container, (ProfileProduct)product, insetUrl, isRatingsContext);
                }
                if (layoutChangeListener != null) {
                    card.addOnLayoutChangeListener(layoutChangeListener);
                }
            } else {
                Log.d("ProductListingAdapter", "null parent context ref in StandardProductViewHolder.populate");
            }
            // can be overriden
            setNotInterestedVisible(false);
        }

        /**
         * Rebuilds the logo list from scratch on each call, because a recycled card still holds
         * logos from its previous product.
         */
        private void setupProvidersBar(String userCountryCode, ListingProduct product) {
            if (card == null) return;

            View providersBar = card.findViewById(R.id.listing_providers_bar);
            if (providersBar == null) return;

            ViewGroup list = (ViewGroup) providersBar.findViewById(R.id.listing_providers_bar_list);
            list.removeAllViews();

            // every group adds its logos; the bar shows if any group added one
            boolean add = false;
            // Each addProviderLogos call comes before "|| add" so it always runs. Written as "add
            // || addProviderLogos(...)", Java would skip the later groups once one had added a
            // logo.
            add = addProviderLogos(list, ProductUtils.findProviderGroup(userCountryCode,
                    product.getECommerceLinks(), "Watch it on")) || add;
            add = addProviderLogos(list, ProductUtils.findProviderGroup(userCountryCode,
                    product.getECommerceLinks(), "Listen to it on")) || add;
            add = addProviderLogos(list, ProductUtils.findProviderGroup(userCountryCode,
                    product.getECommerceLinks(), "Buy it on")) || add;

            providersBar.setVisibility(add ? View.VISIBLE : View.GONE);
        }

        /**
         * Returns true if at least one logo was added. Categories listed in
         * ProductDetailsActivity.NAMES are skipped.
         */
        private boolean addProviderLogos(ViewGroup list, Map<String, List<ProductECommerceProvider>> group) {
            // Logo URLs already added in this group are recorded, so a shared logo appears once.
            // Two providers with the same logo URL add a single ImageView. Each call starts a new
            // record, so the same logo can appear again under another group.
            Vector<String> links = new Vector<>();
            boolean added = false;

            if (group != null) {
                // All logos share the provider_logo dimensions and load with fit and centerInside,
                // so each logo is scaled to fit its box without cropping.
                int width = list.getResources().getDimensionPixelSize(R.dimen.provider_logo_width);
                int height = list.getResources().getDimensionPixelSize(R.dimen.provider_logo_height);

                for (String category : group.keySet()) {
                    if (ProductDetailsActivity.NAMES.contains(category)) {
                        continue;
                    }
                    List<ProductECommerceProvider> providerSubList = group.get(category);
                    for (ECommerceProvider provider : providerSubList) {
                        // An ImageView is built for each provider, but it is attached only when
                        // its URL is non-empty and not seen before in this group.
                        ImageView logo = new ImageView(list.getContext());
                        logo.setLayoutParams(new LinearLayout.LayoutParams(width, height));

                        String url = provider.getProviderLogoUrl().toString();
                        if (!TextUtils.isEmpty(url) && !links.contains(url)) {
                            added = true;
                            list.addView(logo);
                            links.add(url);
                            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(logo.getContext()).load(url);
                            request.fit();
                            request.centerInside();
                            request.into(logo);
                        }
                    }
                }
            }
            return added;
        }

        /**
         * Looks the button up by id on each call. Layouts without the button are left unchanged.
         */
        protected void setNotInterestedVisible(boolean visible) {
            if (card != null) {
                ImageView button = (ImageView) card.findViewById(R.id.not_interested_button);
                if (button != null) {
                    button.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }

        /**
         * Inflates a review row for the product's user and appends it to the container. Nothing is
         * added when the activity is gone, or when the product is the signed-in user's own and the
         * list is the ratings list.
         */
        private void addProfileReview(LinearLayout container, final ProfileProduct product, String imageUrl, boolean isRatingsContext) {
            boolean isOwnProduct = UserManager.hasOwnUserDetails() && product.getUserId().equals(UserManager.getInstance().getOwnUserId());

            if (activityRef.get() == null || isOwnProduct && isRatingsContext) {
                return;
            }
            Activity activity = activityRef.get();
            final View reviewItem = activity.getLayoutInflater().inflate(R.layout.product_listing_review_item, container, false);
            // setOnClickListener(null) also marks the row clickable, so taps on it are consumed by
            // the row and do not reach the card's main click.
            reviewItem.setOnClickListener(null);

            final ImageView reviewImage = (ImageView) reviewItem.findViewById(R.id.profile_listing_review_user_image);
            ImageUtils.load(product.getUserProfilePicture(), reviewImage);

            TextView reviewerName = (TextView) reviewItem.findViewById(R.id.profile_listing_user_rating_verb);
            // The stored rating value picks the wording: "your" phrasing with the own verb for the
            // signed-in user, or the username plus verb for anyone else.
            RatingManager.Rating rating = RatingManager.Rating.fromValue(product.getUserRating());
            String verb = isOwnProduct ?
                    String.format(reviewerName.getResources().getString(R.string.placeholder_your_sentiment),
                            rating.getYouVerb(reviewItem.getContext())) :
                    String.format(reviewerName.getResources().getString(R.string.placeholder_user_sentiment),
                            product.getUsername(), rating.getVerb(reviewItem.getContext()));
            reviewerName.setText(verb);

            ProductUtils.setRating(product.getUserRating(), (LinearLayout)reviewItem.findViewById(R.id.profile_listing_user_rating), false);

            View reviewPart = reviewItem.findViewById(R.id.profile_listing_review_part);
            View reviewContextMenu = reviewItem.findViewById(R.id.review_context_menu);

            if (reviewPart != null) {
                // The review part shows only outside the ratings list and only when the user wrote
                // a review. Otherwise both the part and the context menu are hidden.
                if (!isRatingsContext && product.getUserReview() != null) {
                    final ProfileReview review = product.getUserReview();
                    TextView reviewBody = (TextView) reviewItem.findViewById(R.id.profile_listing_review_body);

                    int contextColor = android.support.v4.content.ContextCompat.getColor(this.activityRef.get(), R.color.linkColor);
                    // Html.fromHtml(...).toString() drops the markup before applyProductLinks adds
                    // its own spans.
                    SpannableStringBuilder reviewNote = ProductUtils.applyProductLinks(Html.fromHtml(review.getReviewNote()).toString(), contextColor, product.getRootCategoryId());
                    // LinkMovementMethod makes the link spans added by applyProductLinks respond
                    // to taps.
                    reviewBody.setMovementMethod(LinkMovementMethod.getInstance());
                    reviewBody.setText(reviewNote);

                    ReviewSentimentBar reviewSentimentBar = (ReviewSentimentBar) reviewItem.findViewById(R.id.review_like_dislike_bar);
                    reviewSentimentBar.setReview(review);

                    // Tapping the comment area opens CommentDialog with the review, product id,
                    // title and root category. The cast assumes the activity is an
                    // AppCompatActivity.
                    final View.OnClickListener commentDetailListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            args.putSerializable("review", review);
                            args.putString("product_id", review.getProductId());
                            args.putString("product_title", product.getProductName());
                            args.putString("root_category_id", product.getRootCategoryId());
                            CommentDialog fragment = new CommentDialog();
                            fragment.setArguments(args);
                            fragment.show(((android.support.v7.app.AppCompatActivity)activityRef.get()).getSupportFragmentManager(), "CommentActivity");
                        }
                    };
                    // The context menu's edit and delete actions go through
                    // ReviewMenuClickListener, which keeps this holder so it can reach the
                    // activity.
                    reviewContextMenu.setOnClickListener(new ReviewMenuClickListener(this, product, review));

                    reviewPart.setVisibility(View.VISIBLE);
                    reviewSentimentBar.findViewById(R.id.comment_button_wrapper).setOnClickListener(commentDetailListener);
                } else {
                    reviewPart.setVisibility(View.GONE);
                    reviewContextMenu.setVisibility(View.GONE);
                }
            }
            container.addView(reviewItem);
        }

        @Override
        public void onRatingsChanged(List<Pair<String, RatingManager.Rating>> changedRatings) {
            // Reacts only to the change whose id matches the product in the card tag, refreshing
            // the actions bar, and stops at that first match.
            ListingProduct product = (ListingProduct)card.getTag();
            if (product != null) {
                for (Pair<String, RatingManager.Rating> rating : changedRatings) {
                    if (product.getProductId().equals(rating.first)) {
                        ProductActionsBar bar = (ProductActionsBar) card.findViewById(R.id.actions_bar);
                        bar.setProductDescriptor(product);
                        // remove the review for the product as well if deleted
                        if (rating.second == null && activityRef.get() instanceof ProfileActivity) {
                            // A removed rating on ProfileActivity also takes the review row off
                            // the card. The stored item, fetched from the activity at this
                            // holder's adapter position, loses its review too, so a later bind
                            // does not show it again.
                            View reviewView = card.findViewById(R.id.profile_product_review);
                            if (reviewView != null) {
                                LinearLayout container = (LinearLayout) card.findViewById(R.id.product_listing_item_wrapper);
                                container.removeView(reviewView);
                                container.requestLayout();

                                ListingProduct productObject = ((ProductListingActivity) activityRef.get()).getProductAt(getAdapterPosition());
                                if (productObject instanceof ProfileProduct) {
                                    ((ProfileProduct)productObject).setUserReview(null);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Binds an ActorSnippet into a full-width entity card with name, avatar, birth date and a
     * see-more link.
     */
    public static class ActorViewHolder extends BaseViewHolder {

        protected WeakReference<Activity> activityRef;

        public ActorViewHolder(CardView view, Activity activity) {
            super(view);
            activityRef = new WeakReference<>(activity);
        }

        public void bind(final ActorSnippet snippet) {
            if (activityRef.get() != null) {
                TextView actorName = (TextView) itemView.findViewById(R.id.entity_name);
                if (actorName != null) {
                    FontUtils.applyFont(actorName, "fonts/RigoBold.ttf");
                    actorName.setText(snippet.getName());
                }
                final ImageView actorImage = (ImageView) itemView.findViewById(R.id.entity_snippet_image);
                // ImageUtils.resizeUrl rewrites the image URL for the inset dimensions before
                // loading.
                String insetUrl = ImageUtils.resizeUrl(snippet.getImage(), new DisplayUtils.Size(Math.round(activityRef.get().getResources().getDimension(R.dimen.product_listing_inset_image_width)),
                        Math.round(activityRef.get().getResources().getDimension(R.dimen.product_listing_inset_image_height))));

                if (actorImage != null) {
                    // An empty image or a failed load falls back to the gray avatar placeholder.
                    // In each case the image view is made visible once settled.
                    if (!TextUtils.isEmpty(snippet.getImage())) {
                        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(actorImage.getContext()).load(insetUrl);
                        request.config(Bitmap.Config.RGB_565);
                        request.into(actorImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onError() {
                                com.squareup.picasso.Picasso.with(actorImage.getContext()).load(R.drawable.placeholder_avatar_gray).into(actorImage);
                                actorImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess() {
                                actorImage.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        com.squareup.picasso.Picasso.with(actorImage.getContext()).load(R.drawable.placeholder_avatar_gray).into(actorImage);
                        actorImage.setVisibility(View.VISIBLE);
                        Log.d("ProductListingAdapter", "No avatar for entity " + snippet.getName());
                    }
                }
                TextView directorDOB = (TextView) itemView.findViewById(R.id.entity_DOB);
                // The birth date label is set only when both the view and a date exist. Otherwise
                // the view is left untouched.
                if (directorDOB != null && snippet.getDateOfBirth() != null) {
                    directorDOB.setText(String.format(itemView.getResources().getString(R.string.label_born), snippet.getDateOfBirth()));
                }

                View seeMore = itemView.findViewById(R.id.entity_snippet_see_more);
                // See more opens MovieAgentDialogFragment, built from the snippet's name, image
                // and bio under the movies root category, with the search hook off. It does
                // nothing when the activity is gone or is not an AppCompatActivity.
                seeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityRef.get() != null && activityRef.get() instanceof android.support.v7.app.AppCompatActivity) {
                            Bundle args = new Bundle();
                            args.putSerializable("movie:agent", MovieAgent.getSyntheticMovieAgent(snippet.getName(), snippet.getImage(), snippet.getBio()));
                            args.putString("movie:agent:rootCategory", CategoryManager.getInstance().getMoviesCategory().category.getCategoryId());
                            args.putBoolean("showSearchHook", false);

                            MovieAgentDialogFragment fragment = new MovieAgentDialogFragment();
                            fragment.setArguments(args);
                            fragment.show(((android.support.v7.app.AppCompatActivity) activityRef.get()).getSupportFragmentManager(), "MovieAgentDialogFragm");
                        }
                    }
                });
            }
        }
    }

    /**
     * Marker item with no data. getItemViewType maps it to type 5, which shows a static
     * placeholder card.
     */
    public static class PlaceholderItem {

    }

    /**
     * Product holder for recommendations. After the base bind it tints the counters and shows the
     * recommenders' avatars, the not-interested button and a trailer button.
     */
    public static class RecommendedViewHolder extends ProductViewHolder {
        public RecommendedViewHolder(CardView cv, Activity activity) {
            super(cv, activity);
        }

        /**
         * Shows up to three avatars of users who recommended the product, or hides the trigger
         * when there are none.
         */
        private void setupPoweredBy(List<RecommendedBy> recommendedByList) {
            View view = card.findViewById(R.id.powered_by_trigger);
            if (!recommendedByList.isEmpty()) {
                ArrayList<ImageView> list = new ArrayList<>();

                ImageView avatarImageView1 = (ImageView) view.findViewById(R.id.powered_by_avatar_1);
                ImageView avatarImageView2 = (ImageView) view.findViewById(R.id.powered_by_avatar_2);
                ImageView avatarImageView3 = (ImageView) view.findViewById(R.id.powered_by_avatar_3);

                // All three start hidden. The loop at the end shows only the avatars that get a
                // user.
                avatarImageView1.setVisibility(View.GONE);
                avatarImageView2.setVisibility(View.GONE);
                avatarImageView3.setVisibility(View.GONE);

                final float avatarSize = avatarImageView1.getResources().getDimensionPixelOffset(R.dimen.powered_by_avatar_2_size);

                // The number of recommenders sets the avatar slots and their offsets. With a 48 px
                // size, one avatar sits at 0, two at -12 and +12, and three at -16, 0 and +16.
                if (recommendedByList.size() > 0) {
                    list.add(avatarImageView2);
                    avatarImageView2.setTranslationX(0f);
                }
                if (recommendedByList.size() > 1) {
                    list.add(avatarImageView1);
                    avatarImageView1.setTranslationX(-avatarSize / 4f);
                    avatarImageView2.setTranslationX(avatarSize / 4f);
                }
                if (recommendedByList.size() > 2) {
                    list.add(avatarImageView3);
                    avatarImageView2.setTranslationX(0f);
                    avatarImageView1.setTranslationX(-avatarSize / 3f);
                    avatarImageView3.setTranslationX(avatarSize / 3f);
                }

                // shuffle reorders the product's own list in place, so each bind may pick
                // different users, and the list's order changes for anyone else reading it.
                Collections.shuffle(recommendedByList);

                // randomly choose three users for representation with profile picture (if possible)
                List<RecommendedBy> selectedUsers = new ArrayList<>();

                // The first pass prefers users with a profile picture, up to the number of slots.
                for (int i = 0; i < recommendedByList.size(); i++) {
                    if (!TextUtils.isEmpty(recommendedByList.get(i).getUserProfilePicture())) {
                        selectedUsers.add(recommendedByList.get(i));
                        if (selectedUsers.size() >= list.size()) {
                            break;
                        }
                    }
                }
                // in case some of them do not have profile photo
                if (selectedUsers.size() < list.size()) {
                    for (int i = 0; i < recommendedByList.size(); i++) {
                        if (!selectedUsers.contains(recommendedByList.get(i))) {
                            selectedUsers.add(recommendedByList.get(i));
                        }
                        if (selectedUsers.size() >= list.size()) {
                            break;
                        }
                    }
                }

                for (int i = 0; i < list.size(); i++) {
                    final ImageView avatar = list.get(i);
                    if (selectedUsers.size() > i) {
                        RecommendedBy rec = selectedUsers.get(i);
                        // Each avatar stays invisible, keeping its space, until its load finishes,
                        // and then shows whether or not the load succeeded.
                        avatar.setVisibility(View.INVISIBLE);
                        ImageUtils.load(rec.getUserProfilePicture(), avatar, new ImageUtils.LoadCallback() {
                            @Override
                            public void onResult(boolean success) {
                                avatar.setVisibility(View.VISIBLE);
                            }
                        }, R.color.white, 3);
                    } else {
                        avatar.setVisibility(View.GONE);
                    }
                }

                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        /**
         * Order matters: the base bind hides the not-interested button, and this bind shows it
         * again afterwards.
         */
        public void bind(RecommendedProduct product, View.OnLayoutChangeListener layoutChangeListener) {
            super.bind(product, layoutChangeListener);
            tintCounters();
            setupPoweredBy(product.getRecommendedBy());
            super.setNotInterestedVisible(true);
            setupTrailerButton(product);
        }

        private void tintCounters() {
            // Colours each TextView tagged as a product counter inside the counters view with the
            // dark text colour.
            int activeColor = android.support.v4.content.ContextCompat.getColor(card.getContext(),R.color.dark_text_color);
            final String TAG = card.getResources().getString(R.string.tag_product_counter);
            for (View view : ViewUtils.findViewsWithTag((ViewGroup) card.findViewById(R.id.product_listing_counters), TAG, true)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(activeColor);
                }
            }
        }

        /**
         * The button shows only for products whose root category name matches the movies or TV
         * shows label and that have at least one YouTube trailer. A click plays the first
         * trailer's id. Every other case hides it.
         */
        protected void setupTrailerButton(final ListingProduct product) {
            View trailerButton = card.findViewById(R.id.play_trailer_button);
            if (trailerButton != null) {
                CategoryManager.CategoryDescriptor descriptor = CategoryManager.getInstance().getCategory(product.getRootCategoryId());
                if (descriptor != null && descriptor.category != null && (
                        descriptor.category.getCategoryName().equalsIgnoreCase(CategoryManager.CategoryType.MOVIES.label) ||
                        descriptor.category.getCategoryName().equalsIgnoreCase(CategoryManager.CategoryType.TV_SHOWS.label)
                        )) {
                    if (product.getTrailers() != null &&
                            product.getTrailers().getYoutube() != null &&
                            product.getTrailers().getYoutube().size() > 0) {
                        trailerButton.setVisibility(View.VISIBLE);
                        trailerButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> videoIds = new ArrayList<>();
                                if (product != null && product.getTrailers() != null &&
                                        product.getTrailers().getYoutube() != null &&
                                        product.getTrailers().getYoutube().get(0) != null) {
                                    videoIds.add(((YoutubeVideo) product.getTrailers().getYoutube().get(0)).getId());
                                    ProductUtils.playVideo(activityRef.get(), product.getProductId(), videoIds, 0);
                                }
                            }
                        });
                        // Returning here skips the hide below.
                        return;
                    }
                }
                trailerButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recommendation holder for group screens, adding the group selector and keeping the
     * not-interested button hidden.
     */
    public static class GroupRecommendedViewHolder extends RecommendedViewHolder {

        public GroupRecommendedViewHolder(CardView cv, Activity activity) {
            super(cv, activity);
        }

        public void bind(GroupRecommendedProduct product, View.OnLayoutChangeListener layoutChangeListener) {
            // Hiding the not-interested button after the parent bind keeps it off group cards, and
            // the selector is filled last.
            super.bind(product, layoutChangeListener);
            super.tintCounters();
            super.setNotInterestedVisible(false);
            super.setupTrailerButton(product);
            setupSelector(product);
        }

        private void setupSelector(GroupRecommendedProduct product) {
            GroupSelectorWidget selector = (GroupSelectorWidget) card.findViewById(R.id.product_selector);

            if (selector != null) {
                // The icon shows whether the signed-in user is among the selecting users, next to
                // their count and the group's member count. A missing list counts as zero
                // selections.
                if (product.getSelectingUserIds() != null) {
                    selector.updateIcon(product.getSelectingUserIds().contains(UserManager.getInstance().getOwnUserId()));
                    selector.setSelectedCount(product.getSelectingUserIds().size());
                } else {
                    selector.updateIcon(false);
                    selector.setSelectedCount(0);
                }
                selector.setMembersCount(product.getMembersCount());
            }
        }
    }

    /**
     * Common root for all holders. card is the inflated CardView, the same view that is passed up
     * as itemView.
     */
    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        protected CardView card;

        public BaseViewHolder(CardView view) {
            super(view);
            card = view;
        }
    }

    /**
     * Receives the raw item of a tapped card, with its concrete class unchanged.
     */
    public interface ItemClickListener {
        void onItemClick(Object item);
    }

    /**
     * Receives the recommenders of a recommended product, its root category and a thumbnail image
     * URL.
     */
    public interface SimilarUsersListener {
        void onSimilarUsersClicked(List<RecommendedBy> users, String rootCategoryId, String imageUrl);
    }

    /**
     * Receives the id and name of the product the user marked as not interesting.
     */
    public interface NotInterestedListener {
        void onNotInterested(String productId, String productName);
    }

    /**
     * isAdd is true when the signed-in user is not yet among the product's selecting users.
     */
    public interface GroupSelectionListener {
        void onGroupSelected(String productId, String productName, boolean isAdd);
    }
}
