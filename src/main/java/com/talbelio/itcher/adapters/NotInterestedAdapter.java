/*
 * Shows a list of products the user marked as not interested, optionally headed by an explanation
 * card. Items are stored as plain objects, and getItemViewType maps each one to a layout: 0 for a
 * ListingProduct, 1 for an ExplanationPlaceholder and -1 otherwise. onCreateViewHolder inflates
 * the layout for the type and, for products, attaches tap and remove handlers that report the item
 * at the current adapter position. onBindViewHolder fills only product cards, through bindProduct,
 * which reveals the card once its image settles. The mutators change the shared list in place and
 * send matching notifications.
 */
package com.talbelio.itcher.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.products.ListingProduct;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;

import java.util.ArrayList;
import java.util.List;

public class NotInterestedAdapter extends RecyclerView.Adapter<NotInterestedAdapter.NotInterestedViewHolder> {

    /**
     * Receives card taps with viewDetails set to true and remove taps with it set to false.
     */
    private NotInterestedListener listener;
    /**
     * Mixed list of ListingProduct and ExplanationPlaceholder objects; it is the caller's list
     * object, so the mutators also change that list.
     */
    private List<Object> items;

    public static class NotInterestedViewHolder extends RecyclerView.ViewHolder {
        protected CardView card;

        public NotInterestedViewHolder(CardView item) {
            super(item);
            this.card = item;
        }

        /**
         * Tags the card with its product, hides the content behind the cover, and loads the best
         * inset image for the inset dimensions. The cross-fade runs after a successful load, after
         * a failed load that falls back to the category placeholder, or at once when no URL was
         * selected.
         */
        public void bindProduct(ListingProduct product) {
            ImageUtils.ImageSelection bestSmallImage = ImageUtils.selectImage(product.getImages(), ImageUtils.ImageStyle.INSET,
                    new DisplayUtils.Size(Math.round(card.getResources().getDimension(R.dimen.not_interested_inset_image_width)),
                            Math.round(card.getResources().getDimension(R.dimen.not_interested_inset_image_height))));
            final int smallImagePlaceholder = ImageUtils.getPlaceholder(product.getRootCategoryId(), ImageUtils.Orientation.PORTRAIT);

            final FrameLayout card = this.card;

            // Stores the product on the card view so code holding only the view can recover the
            // bound product.
            card.setTag(product);

            final RelativeLayout wrapper = (RelativeLayout)card.findViewById(R.id.not_interested_item_wrapper);
            // The content is set to GONE rather than INVISIBLE, so it takes no layout space until
            // the cross-fade.
            wrapper.setVisibility(View.GONE);

            // cover view (shown until image is loaded)
            View cover = card.findViewById(R.id.not_interested_item_cover);
            final View finalCover = cover;
            cover.setAlpha(1);
            cover.setVisibility(View.VISIBLE);

            final ImageView insetImage = (ImageView)card.findViewById(R.id.not_interested_item_inset_image);
            if(bestSmallImage.url != null) {
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(insetImage.getContext()).load(bestSmallImage.url);
                request.config(Bitmap.Config.RGB_565);
                request.noFade();
                request.into(insetImage, new com.squareup.picasso.Callback() {
                    // image loaded
                    @Override
                    public void onSuccess() {
                        ProductUtils.crossFadeViews(finalCover, wrapper);
                    }

                    // image failed: show the category placeholder instead
                    @Override
                    public void onError() {
                        com.squareup.picasso.RequestCreator placeholderRequest = com.squareup.picasso.Picasso.with(insetImage.getContext()).load(smallImagePlaceholder);
                        // The fallback placeholder uses the same size and centre crop as the
                        // no-URL branch, so both failure paths look the same.
                        placeholderRequest.resize(bestSmallImage.size.width, bestSmallImage.size.height);
                        placeholderRequest.centerCrop();
                        placeholderRequest.into(insetImage);
                        ProductUtils.crossFadeViews(finalCover, wrapper);
                    }
                });
            }
            else {
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(insetImage.getContext()).load(smallImagePlaceholder);
                request.resize(bestSmallImage.size.width, bestSmallImage.size.height);
                request.centerCrop();
                request.into(insetImage);
                ProductUtils.crossFadeViews(finalCover, wrapper);

                Log.d("NotInterestedAdapter", "inset image for product " + product.getProductId() + "was null");
            }

            TextView productName = (TextView)card.findViewById(R.id.not_interested_item_name);
            FontUtils.applyFont(productName, "fonts/RigoBold.ttf");
            productName.setText(product.getProductName());

            TextView categories = (TextView)card.findViewById(R.id.not_interested_item_subcategories);
            categories.setText(ProductUtils.joinCategoryNames(product.getCategories(), 2));

            ViewGroup badges = (ViewGroup)card.findViewById(R.id.not_interested_item_category_badges);
            ProductUtils.showCategoryBadge(product.getRootCategoryId(), badges);
        }
    }

    /**
     * A marker object with no state; its only role is to make getItemViewType return 1 for its
     * position.
     */
    public class ExplanationPlaceholder { }

    public interface NotInterestedListener {
        void onItemAction(Object item, boolean viewDetails);
    }

    /**
     * A null argument becomes an empty list.
     */
    public NotInterestedAdapter(List<Object> items){
        this.items = (items != null) ? items : new ArrayList<>();
    }

    /**
     * Inserts at index 0 and shifts every existing row down by one; each call adds another
     * placeholder.
     */
    public void addExplanationPlaceholder() {
        this.items.add(0, new ExplanationPlaceholder());
        notifyItemInserted(0);
    }

    /**
     * New rows start at the old size; with 3 items, appending 2 reports positions 3 and 4 as
     * inserted.
     */
    public void appendItems(List<?> items) {
        int itemCount = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(itemCount, items.size());
    }

    /**
     * A linear scan that removes only the first ListingProduct whose id matches and skips
     * non-product items. For example, with the list placeholder, A, B, removing B's id finds index
     * 2 and removes it. An unknown id changes nothing.
     */
    public void removeProduct(String productId) {
        if(productId == null || items == null) {
            return;
        }

        int productIndex = -1;
        for(int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if(item instanceof ListingProduct) {
                ListingProduct product = (ListingProduct)item;
                if(product.getProductId().equals(productId)) {
                    productIndex = i;
                    break;
                }
            }
        }

        if(productIndex >= 0) {
            items.remove(productIndex);
            notifyItemRemoved(productIndex);
        }
    }

    /**
     * Unlike appendItems, this sends a full data-set refresh.
     */
    public void clearItems() {
        if(items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public NotInterestedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A one-element array filled in by the switch; a view type other than 0 or 1 leaves it
        // holding null.
        final NotInterestedViewHolder[] toRet = {null};

        switch(viewType) {
            case 0: { // list of products
                CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.not_interested_listing_item, parent, false);
                toRet[0] = new NotInterestedViewHolder(card);

                final NotInterestedViewHolder finalHolder = toRet[0];

                // Tapping the card reports viewDetails=true, and the remove button reports
                // viewDetails=false. Both skip NO_POSITION and a missing listener.
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int pos = finalHolder.getAdapterPosition();
                        if(listener != null && pos != RecyclerView.NO_POSITION) {
                            // The item is looked up at click time, so it matches the row even
                            // after earlier rows were removed or inserted.
                            listener.onItemAction(items.get(pos), true);
                        }
                    }
                });

                View removeButton = card.findViewById(R.id.remove_from_not_interested_button);
                if(removeButton != null) {
                    removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final int pos = finalHolder.getAdapterPosition();
                            if (listener != null && pos != RecyclerView.NO_POSITION) {
                                listener.onItemAction(items.get(pos), false);
                            }
                        }
                    });
                }
                break;
            }
            case 1: { // explanation placeholder
                // Explanation cards get no click handlers, so they never reach the listener.
                CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.not_interested_explanation_placeholder, parent, false);
                // force software rendering
                card.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                toRet[0] = new NotInterestedViewHolder(card);
                break;
            }
            default: {
                break;
            }
        }
        return toRet[0];
    }

    @Override
    public void onBindViewHolder(NotInterestedViewHolder holder, final int position) {
        // The view type is recomputed from the item so that only products are cast to
        // ListingProduct and bound.
        int type = getItemViewType(position);

        switch(type) {
            case 0: { // listing product
                Object object = items.get(position);
                ListingProduct product = (ListingProduct) object;
                holder.bindProduct(product);
                break;
            }
            case 1: { // explanation placeholder
                break;
            }
            default: {
                Log.d("NotInterestedAdapter", "Unrecognized item type in onBindViewHolder: " + type);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at -1 so that an index out of range or an object of another type gets neither
        // layout.
        int toRet = -1;
        if(items != null && position >= 0 && items.size() > position) {
            Object item = items.get(position);
            if (item instanceof ListingProduct) {
                toRet = 0;
            }
            else if (item instanceof ExplanationPlaceholder) {
                toRet = 1;
            }
        }
        return toRet;
    }

    /**
     * clearItems notifies the RecyclerView while the list still exists; the list and listener are
     * then dropped, so getItemCount returns 0.
     */
    public void destroy() {
        clearItems();
        items = null;
        listener = null;
    }


    /**
     * Without a listener, the click handlers ignore taps.
     */
    public void setListener(NotInterestedListener listener) {
        this.listener = listener;
    }
}
