/*
 * Shows a list of recommendation filters either as plain toggle buttons or as provider logo tiles,
 * chosen by the viewType passed to bindFilters. Selection is kept in two places that
 * toggleSelection and deselectFilter update together: the filter's enabled flag and the
 * selectedFilters list. That list is the caller's own list, changed in place and handed back by
 * getSelectedFilters. Each tap flips both, updates the tapped view and then reports the filter to
 * the optional listener. Provider tiles use the filter's own image, then a matching regional
 * provider's logo, then the plain filter name.
 */
package com.talbelio.itcher.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.models.ecommerce.ECommerceProvider;
import com.talbelio.itcher.models.filters.RecommendationFilter;
import com.talbelio.itcher.utils.FontUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called after a filter was toggled; by then the filter's isEnabled() already holds its new
     * state.
     */
    public interface OnFilterSelectedListener {
        void onFilterSelected(RecommendationFilter selected);
    }

    private List<RecommendationFilter> filters;
    private List<RecommendationFilter> selectedFilters;
    private OnFilterSelectedListener listener;
    /**
     * 0 means standard buttons and 1 means provider tiles; it is set only through bindFilters and
     * read by both onCreateViewHolder and onBindViewHolder in place of RecyclerView's own view
     * type.
     */
    private int viewType;
    /**
     * Region used to look up providers when a provider filter has no image of its own.
     */
    private String providerRegion;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RecommendationFilter filter = filters.get(position);

        // Any value other than 0 or 1 leaves the holder unbound.
        switch (viewType) {

            case 0:

                FilterHolder filterHolder = (FilterHolder) holder;
                filterHolder.bind(filter);
                break;

            case 1:

                ProviderFilterHolder providerFilterHolder = (ProviderFilterHolder)holder;
                providerFilterHolder.bind(filter);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the adapter-wide field, not the viewType argument, which stays 0 because
        // getItemViewType is not overridden here; unknown values get the standard button layout.
        switch (this.viewType) {

            case 0:
            default:

                View filterView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recommendations_filter_standard_button_item, parent, false);

                return (new FilterHolder(filterView));

            case 1:

                View providerFilterView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recommendations_filter_provider_item, parent, false);

                return (new ProviderFilterHolder(providerFilterView));
        }

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        // A null list, before any setFilters or bindFilters call, shows as an empty list.
        return (filters != null) ? filters.size() : 0;
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces only the items; the selection list, view type and region keep their earlier values.
     */
    public void setFilters(List<RecommendationFilter> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    /**
     * Sets everything needed for rendering at once, then redraws all rows; the selected list is
     * kept by reference, so later taps add to and remove from the caller's list.
     */
    public void bindFilters(List<RecommendationFilter> filters, List<RecommendationFilter> selectedFilters, int viewType, String providerRegion) {

        this.filters = filters;
        this.selectedFilters = selectedFilters;
        this.providerRegion = providerRegion;
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    /**
     * selectedFilters must be set first, or this throws on a null list. The filter's enabled flag
     * is cleared here too.
     */
    public void deselectFilter(RecommendationFilter filter) {

        // A filter that is not in the list is ignored and causes no redraw; otherwise every row
        // rebinds, so its button or tick shows it as off.
        if (selectedFilters.contains(filter)) {
            filter.setEnabled(false);
            selectedFilters.remove(filter);
            notifyDataSetChanged();
        }

    }

    /**
     * Returns the live list, not a copy, so the caller sees later toggles.
     */
    public List<RecommendationFilter> getSelectedFilters() {
        return selectedFilters;
    }

    /**
     * Standard layout: one button whose activated state mirrors the filter's enabled flag.
     */
    private class FilterHolder extends RecyclerView.ViewHolder {

        private FilterHolder(View itemView) {
            super(itemView);
        }

        public void bind(final RecommendationFilter filter) {

            Button filterButton = (Button) itemView.findViewById(R.id.button_filter);

            // The match key serves as both the label and the view tag.
            filterButton.setText(filter.getProductFilterMatchKey());

            filterButton.setActivated(filter.isEnabled());

            filterButton.setTag(filter.getProductFilterMatchKey());

            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(view, filter);
                }
            });
        }

        /**
         * Membership in selectedFilters decides the direction, not the enabled flag or the view
         * state; e.g. a filter already in the list is disabled, deactivated and removed. Shared
         * with ProviderFilterHolder, so the list must be set by the time of any tap.
         */
        protected void toggleSelection(View view, RecommendationFilter recommendationFilter) {

            // Toggle
            if (selectedFilters.contains(recommendationFilter)) {
                recommendationFilter.setEnabled(false);
                view.setActivated(false);
                selectedFilters.remove(recommendationFilter);

            } else {
                recommendationFilter.setEnabled(true);
                view.setActivated(true);
                selectedFilters.add(recommendationFilter);
            }

            // The listener runs after the change, so it sees the updated list and flag.
            if (listener != null) {
                listener.onFilterSelected(recommendationFilter);
            }
        }

    }


    /**
     * Provider tile: reuses toggleSelection but shows a logo or a name plus a separate tick view.
     */
    private class ProviderFilterHolder extends FilterHolder {

        private ProviderFilterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final RecommendationFilter filter) {

            String logoUrl = filter.getProductFilterImage();

            // When the filter has no image, the logo comes from the provider whose name matches
            // the filter key, ignoring case. If several match, the last one wins. findProviders
            // must not return null.
            if (logoUrl == null || logoUrl.length() == 0) {

                // Each bind with no filter image asks CategoryManager again for the region's
                // providers.
                CategoryManager categoryManager = CategoryManager.getInstance();
                List<ECommerceProvider> providers = categoryManager.findProviders(providerRegion);

                for (ECommerceProvider provider : providers) {
                    if (provider.getProviderName().equalsIgnoreCase(filter.getProductFilterMatchKey())) {
                        logoUrl = provider.getProviderLogoUrl().toString();
                    }
                }
            }

            final ImageButton providerImage = (ImageButton) itemView.findViewById(R.id.ecommerce_provider_image);
            final TextView providerText = (TextView) itemView.findViewById(R.id.ecommerce_provider_text);
            FontUtils.applyFont(providerText, "fonts/RigoBold.ttf");

            // A URL from the filter or from a matched provider loads the logo; otherwise the name
            // is shown at once.
            if (logoUrl != null && logoUrl.length() > 0) {

                RequestCreator request = Picasso.with(providerImage.getContext()).load(logoUrl);
                // Decodes the logo at the button's pixel size and scales it to fit inside without
                // cropping.
                request.resize(providerImage.getResources().getDimensionPixelSize(R.dimen.ecommerce_provider_button_width),
                        providerImage.getResources().getDimensionPixelSize(R.dimen.ecommerce_provider_button_height));

                request.centerInside();

                request.into(providerImage, new Callback() {
                    // Logo failed to load: show the provider name instead
                    @Override
                    public void onError() {

                        providerImage.setImageDrawable(null);
                        providerImage.setVisibility(View.GONE);

                        providerText.setText(filter.getProductFilterMatchKey());

                        providerText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess() {

                        // On success the logo is shown and the name hidden, undoing an earlier
                        // fallback on a recycled tile.
                        providerImage.setVisibility(View.VISIBLE);
                        providerText.setVisibility(View.GONE);
                    }

                });

            } else {

                providerImage.setImageDrawable(null);
                providerImage.setVisibility(View.GONE);

                providerText.setText(filter.getProductFilterMatchKey());

                providerText.setVisibility(View.VISIBLE);
            }

            providerImage.setTag(filter.getProductFilterMatchKey());

            // The tick follows list membership, unlike the standard button, which follows the
            // enabled flag; a null list shows every tile unticked.
            boolean isSelected = selectedFilters != null && selectedFilters.contains(filter);

            final ImageView tickView = (ImageView) itemView.findViewById(R.id.provider_filter_tick);
            tickView.setSelected(isSelected);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(view, filter);

                    // After toggleSelection flips the flag, the tick copies it; the activated
                    // state lands on whichever of the logo or the name was tapped.
                    tickView.setSelected(filter.isEnabled());
                }
            };

            providerImage.setOnClickListener(onClickListener);
            providerText.setOnClickListener(onClickListener);
        }

    }

}
