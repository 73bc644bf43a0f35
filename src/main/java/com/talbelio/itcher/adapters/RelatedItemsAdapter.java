/*
 * Shows a fixed list of related products as cards with a square image, title, release year and
 * bulb rating, and opens the product details screen on tap. The list is given once to the
 * constructor and never changed here. Each tap packs the item's id, root category, name, rating
 * and joined category names into a Bundle and hands it to NavigationManager.
 */
package com.talbelio.itcher.adapters;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.models.products.RelatedItem;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ProductUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Calendar;
import java.util.List;

public class RelatedItemsAdapter extends RecyclerView.Adapter<RelatedItemsAdapter.RelatedItemHolder> {

    private final List<RelatedItem> items;

    public RelatedItemsAdapter(List<RelatedItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null here.
        return items.size();
    }

    @Override
    public long getItemId(int position) {

        RelatedItem item = items.get(position);
        // Item ids come from the product id parsed as a decimal int, e.g. "1234" gives 1234; a
        // non-numeric id throws NumberFormatException.
        return Integer.parseInt(item.getProductId());
    }

    @Override
    public RelatedItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.related_item, parent, false);

        return new RelatedItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RelatedItemHolder holder, final int position) {

        if (items == null) {
            return;
        }

        final RelatedItem item = items.get(position);

        View itemView = holder.itemView;

        ImageView picture = (ImageView)itemView.findViewById(R.id.related_item_image);

        RequestCreator request = Picasso.with(picture.getContext()).load(item.getSquareImageUrl().toString());

        // The placeholder shows while loading and again on failure; fit() waits for the view's
        // measured size, and centerCrop fills the square.
        request.placeholder(R.drawable.placeholder);
        request.fit();
        request.centerCrop();
        request.error(R.drawable.placeholder);
        request.into(picture);

        TextView titleLabel = (TextView)itemView.findViewById(R.id.related_item_title);
        FontUtils.applyFont(titleLabel, "fonts/RigoBold.ttf");
        titleLabel.setText(item.getProductName());

        TextView releaseDateLabel = (TextView)itemView.findViewById(R.id.related_item_release_date);

        // Only the year is shown, in the form "[YYYY]". Without a release date the label is
        // cleared.
        if (item.getReleaseDate() != null) {
            // The year is read in the device's default time zone, so a date close to New Year can
            // show the year next to it.
            Calendar cal = Calendar.getInstance();
            cal.setTime(item.getReleaseDate());
            int year = cal.get(Calendar.YEAR);
            releaseDateLabel.setText("[".concat(String.valueOf(year)).concat("]"));
        } else {
            releaseDateLabel.setText("");
        }

        LinearLayout ratingLinearLayout = (LinearLayout) itemView.findViewById(R.id.related_item_average_rating);
        // A rating of zero or below shows unlit bulbs and "N/A", so no earlier item's bulbs stay.
        ProductUtils.setRating(item.getProductAverageRating(), ratingLinearLayout);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh Bundle is built on every tap from the item captured at bind time.
                Bundle bundle = new Bundle();
                bundle.putString("detail:id", item.getProductId());
                bundle.putString("detail:root_category_id",item.getRootCategoryId());
                bundle.putString("detail:header:title",item.getProductName());
                bundle.putDouble("detail:average_rating", item.getProductAverageRating());

                String formattedCategoryName = ProductUtils.joinCategoryNames(item.getCategories(), 2);

                bundle.putString("detail:subcategories", formattedCategoryName);

                NavigationManager.getInstance().navigate(NavigationManager.Destination.PRODUCT_DETAILS, bundle, false);
            }
        });
    }

    public static class RelatedItemHolder extends RecyclerView.ViewHolder {

        public RelatedItemHolder(View itemView) {
            super(itemView);
        }
    }

}
