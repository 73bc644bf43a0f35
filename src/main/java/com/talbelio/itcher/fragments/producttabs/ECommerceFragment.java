/*
 * Builds the shop tab: it logs a tracking event, sets a header, then works out a country code and
 * lists e-commerce offers for that country. Users with stored own details get the country from
 * UserManager.loadOwnUserDetails; otherwise it comes from UserManager.getCountryCode. Both paths
 * reach showProviders through callbacks, so rows may be added after onCreateView has returned.
 * showProviders asks ProductUtils.findProviderGroup for providers grouped by a string key, and
 * addProviderButtons inflates one shop_item row per provider into ecommerceWrapper.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.ecommerce.ProductECommerceProvider;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ProductUtils;

import java.util.List;
import java.util.Map;

/**
 * Fragment that shows the eCommerce tab of the Product Details screen.
 */
public class ECommerceFragment extends Fragment {
    /**
     * Parent of all provider rows. It is assigned in onCreateView before either country-code
     * callback is registered, so the callbacks find it set for the current view.
     */
    private LinearLayout ecommerceWrapper;

    public ECommerceFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_ecommerce, container, false);
        ecommerceWrapper = (LinearLayout) rootView.findViewById(R.id.ecommerce_wrapper);

        final ProductAttributes productAttributes = ((ProductDetailsActivity)getActivity()).getProductAttributes();
        if (productAttributes != null) {
            // The tracking event is sent only when both id and name are present, labelled "id -
            // name", e.g. "42 - Alien".
            if (productAttributes.getProductId() != null && productAttributes.getProductName() != null) {
                String title = productAttributes.getProductId() + " - " + productAttributes.getProductName();
                TrackingManager.getInstance().logEvent("SecondaryUI", "Shop tab", title);
            }
            TextView primaryText = (TextView) rootView.findViewById(R.id.title_tab_ecommerce);
            // The header is the localized prefix, one space, then the product name.
            primaryText.setText(getResources().getString(R.string.header_tab_ecommerce) +
                    ' ' + productAttributes.getProductName());

            if (UserManager.hasOwnUserDetails()) {
                try {
                    UserManager.getInstance().loadOwnUserDetails(false, new UserManager.ResultCallback<UserDetails>() {
                        @Override
                        public void onSuccess(UserDetails result) {
                            // Rows appear only when the loaded details carry a country code; a
                            // failure or a missing code leaves the tab showing just its header.
                            if (result != null && result.getCountryCode() != null) {
                                showProviders(productAttributes, inflater, result.getCountryCode());
                            }
                        }

                        @Override
                        public void onFailure() {
                            Log.d("ECommerceTabFragment", "Could not fetch user details");
                        }
                    });
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the UserManager calls is only logged, and no
                    // providers are shown.
                    Log.d("ECommerceTabFragment", "Uninitialized UserManager instance");
                }
            } else {
                UserManager.getCountryCode(getContext(), new UserManager.CountryCodeListener() {
                    @Override
                    public void onCountryCode(String countryCode) {
                        // Unlike the user-details path, this one passes the country code on
                        // without a null check.
                        showProviders(productAttributes, inflater, countryCode);
                    }
                });
            }
        }
        return rootView;
    }

    private void showProviders(ProductAttributes productAttributes, LayoutInflater inflater, String countryCode) {
        // Callbacks can arrive after the fragment has left its activity; the later casts of
        // getActivity() need a live activity, so it stops here.
        if (getActivity() == null) {
            return;
        }
        // The lookup gets the country, the product's e-commerce links and the label "Buy it on". A
        // null result adds no rows.
        Map<String, List<ProductECommerceProvider>> providerByCurrency = ProductUtils.findProviderGroup(
                countryCode, productAttributes.getECommerceLinks(), "Buy it on");

        if (providerByCurrency != null) {
            addProviderButtons(providerByCurrency, inflater, productAttributes.getRootCategoryId());
        }
    }


    private void addProviderButtons(Map<String, List<ProductECommerceProvider>> providerByCurrency, LayoutInflater inflater, final String rootCategoryId) {

        // Groups are visited in the map's iteration order, and each provider in a group that is
        // not skipped gets its own row, so row order follows that map.
        for (Map.Entry<String, List<ProductECommerceProvider>> entry : providerByCurrency.entrySet()) {
            // A group whose key is in ProductDetailsActivity.NAMES is skipped with all
            // its providers.
            if (ProductDetailsActivity.NAMES.contains(entry.getKey())) {
                continue;
            }
            List<ProductECommerceProvider> providers = entry.getValue();
            for (final ProductECommerceProvider ecp : providers) {
                // attachToRoot is false, so the wrapper's layout params are used while the row
                // stays detached until it is filled and added at the end of this loop body.
                final View itemView = inflater.inflate(R.layout.shop_item, ecommerceWrapper, false);
                ImageView productImageView = (ImageView) itemView.findViewById(R.id.shop_product_image);
                String productImageURL;

                // A null or empty provider image URL falls back to the activity's inset image.
                if (ecp.getProductImageURL() != null && ecp.getProductImageURL().length() > 0)
                    productImageURL = ecp.getProductImageURL();
                else // get insetImageURL from the ProductDetailsActivity
                    productImageURL = ((ProductDetailsActivity)getActivity()).getInsetImageUrl();

                // fit() waits until the ImageView has a size, and centerInside scales the image to
                // lie fully within it while keeping its aspect ratio.
                RequestCreator imageRequest = Picasso.with(productImageView.getContext()).load(productImageURL);
                imageRequest.fit();
                imageRequest.centerInside();
                imageRequest.into(productImageView);

                // Provider logo
                ViewGroup providerImageWrapper = (ViewGroup) itemView.findViewById(R.id.shop_provider_image_wrapper);
                View button = ProductUtils.createProviderButton(ecp.getProviderLogoUrl(), providerImageWrapper.getContext());
                // createProviderButton can return null, in which case the logo wrapper stays
                // empty.
                if (button != null) {
                    providerImageWrapper.addView(button);
                }

                TextView productNameTextView = (TextView) itemView.findViewById(R.id.shop_product_title);

                String productName = ecp.getProductName();
                // As with the image, a null or empty provider product name falls back to the
                // activity's product title.
                if (productName == null || productName.length() == 0) {
                    productName = ((ProductDetailsActivity)getActivity()).getProductTitle();
                }

                productNameTextView.setText(productName);
                FontUtils.applyFont(productNameTextView, "fonts/RigoBold.ttf");

                TextView priceTextView = (TextView) itemView.findViewById(R.id.shop_product_price);
                // The price text comes from ProductUtils.appendToString, given the currency code
                // and the price.
                priceTextView.setText(ProductUtils.appendToString(ecp.getProductCurrencyCode(), ecp.getProductPrice()));

                Button buyButton = (Button) itemView.findViewById(R.id.shop_button_buy_it);
                // The listener captures this iteration's final ecp and itemView, so each button
                // opens its own provider's link with the action "Buy" and the root category id.
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProductUtils.openProductLink(ecp, itemView.getContext(), "Buy", rootCategoryId);
                    }
                });
                ecommerceWrapper.addView(itemView);
            }
        }
    }
}
