package com.talbelio.itcher.fragments.producttabs;

import com.talbelio.itcher.models.productdetails.MovieAgent;
import com.talbelio.itcher.models.productdetails.ProductAttributes;

import java.util.List;

/**
 * Fragment that shows the Cast tab of the Product Details screen.
 */
public class CastFragment extends MovieAgentFragment {

    public CastFragment() {
    }

    @Override
    public List<MovieAgent> getAgents(ProductAttributes productAttributes) {
        return productAttributes.getCast();
    }

    @Override
    public String getAgentType() {
        // Type string given to the adapter together with the cast list. The crew tab passes "crew"
        // instead.
        return "cast";
    }
}
