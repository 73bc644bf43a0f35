/*
 * Shows the product's description, which arrives as HTML, in one TextView. The hosting
 * ProductDetailsActivity supplies the attributes. Html.fromHtml turns the markup into spans, and
 * ProductUtils then adjusts relative text sizes and adds product links in white, tied to the
 * activity's root category id. When the activity has no attributes, the inflated layout is
 * returned with the text the layout defines.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.utils.ProductUtils;

/**
 * Fragment that shows "About" tab of the Product Details screen.
 */
public class AboutFragment extends Fragment {

    public AboutFragment(){}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_about, container, false);
        TextView aboutTextView = (TextView) rootView.findViewById(R.id.about_text);
        // The cast requires the host to be a ProductDetailsActivity; any other host throws
        // ClassCastException here.
        ProductAttributes productAttributes = ((ProductDetailsActivity)getActivity()).getProductAttributes();
        if (productAttributes != null) {
            String htmlText = productAttributes.getProductDescription();
            Spanned result = Html.fromHtml(htmlText);
            SpannableStringBuilder s = ProductUtils.applyRelativeSizeMarkup(result);
            // This holds the resolved colour value of R.color.white, not a resource id, and it
            // becomes the colour of the links.
            int primaryColorResourceID = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white);
            CharSequence text = ProductUtils.applyProductLinks(s, primaryColorResourceID,((ProductDetailsActivity)getActivity()).getRootCategoryId());

            aboutTextView.setText(text);
        }

        return rootView;
    }
}
