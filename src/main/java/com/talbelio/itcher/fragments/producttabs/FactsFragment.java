/*
 * Turns a product's list of titled facts into one block of text and shows it. formatFacts is
 * public and static and takes a flag that caps the count and changes the layout. onCreateView
 * passes false, which gives every fact, with its values starting on the line below the title.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.models.KeyValuesPair;
import com.talbelio.itcher.models.productdetails.ProductAttributes;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Fragment of the Product Details screen that shows info (facts) related to a product.
 */
public class FactsFragment extends Fragment {
    /**
     * The cap applies only when limitMaxFacts is true. The first 6 facts are considered, and a
     * fact that is later dropped still uses up one of the 6.
     */
    private static int maxFacts = 6;

    public FactsFragment() {
    }

    /**
     * Each kept fact becomes "Title: v1, v2" followed by a blank line. Values are formatted by
     * title, and a single zero or empty value can drop the fact.
     */
    public static String formatFacts(List<KeyValuesPair> factList, boolean limitMaxFacts, Resources resources) {
        StringBuilder sb = new StringBuilder();

        int countOfFactsToShow = factList.size();
        if (limitMaxFacts) {
            countOfFactsToShow = Math.min(maxFacts, factList.size());
        }
        for (int i=0;i<countOfFactsToShow;i++) {
            KeyValuesPair keyValuesPair = factList.get(i);
            String key = keyValuesPair.getTitle();

            StringBuilder factLineBuilder = new StringBuilder();
            factLineBuilder.append(key).append(": ");
            if (!limitMaxFacts) {
                factLineBuilder.append("\n");
            }

            List<?> factValues = keyValuesPair.getValues();
            boolean skipDueToZeroValues = false;
            for (int j=0;j<factValues.size();j++) {
                String value = factValues.get(j).toString();
                if (j > 0) {
                    factLineBuilder.append(", ");
                }
                // Titles are matched case-insensitively, so "Budget" and "BUDGET" both format as
                // money.
                switch (key.toUpperCase()) {
                    case "BUDGET":
                    case "REVENUE":
                        // Only the exact string "0" counts as zero. Trace: "15000000" parses to
                        // 1.5E7, and "#,###" prints it as "15,000,000" with no fraction digits, so
                        // the value reads "$ 15,000,000". A non-numeric value makes parseDouble
                        // throw NumberFormatException.
                        if (!value.equals(String.valueOf(0))) {
                            // $ 15,000,000
                            double budgetValue = Double.parseDouble(factValues.get(j).toString());
                            DecimalFormat decimalFormat = new DecimalFormat("#,###");
                            factLineBuilder.append("$ ").append(decimalFormat.format(budgetValue));
                        } else {
                            skipDueToZeroValues = true;
                        }
                        break;
                    case "RUNTIME":
                        if (!value.equals(String.valueOf(0))) {
                            // For example, "120" becomes "120" plus a space and the
                            // runtime_minutes string.
                            factLineBuilder.append(value).append(" ").append(resources.getString(R.string.runtime_minutes));
                        } else {
                            skipDueToZeroValues = true;
                        }
                        break;
                    case "TAGLINE":
                        if (value == null || value.length() == 0) {
                            skipDueToZeroValues = true;
                        } else {
                            factLineBuilder.append(value);
                        }
                        break;
                    default:
                        factLineBuilder.append(value);
                }
            }
            // The flag is never reset within a fact, so budget values "0" and "5" drop the whole
            // line. A fact with no values passes and shows only its title.
            if (!skipDueToZeroValues) {
                // Skip the fact if any of its values is zero or empty
                sb.append(factLineBuilder).append("\n\n");
            }
        }

        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_facts, container, false);
        TextView factsTextView = (TextView) rootView.findViewById(R.id.facts_text);
        ProductAttributes productAttributes = ((ProductDetailsActivity)getActivity()).getProductAttributes();
        if (productAttributes != null) {
            List<KeyValuesPair> celebFacts = productAttributes.getInfo();
            // The unlimited form is used here, so every fact is listed.
            String celebFactsString = FactsFragment.formatFacts(celebFacts, false, getActivity().getResources());

            factsTextView.setText(celebFactsString);
        }
        return rootView;
    }
}
