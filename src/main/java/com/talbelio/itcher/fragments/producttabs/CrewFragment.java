package com.talbelio.itcher.fragments.producttabs;

import com.talbelio.itcher.models.productdetails.MovieAgent;
import com.talbelio.itcher.models.productdetails.ProductAttributes;

import java.util.List;

/**
 * Fragment that shows the Crew tab of the Product Details screen.
 */
public class CrewFragment extends MovieAgentFragment {

    public CrewFragment() {
    }

    @Override
    public List<MovieAgent> getAgents(ProductAttributes productAttributes) {
        return productAttributes.getCrew();
    }

    @Override
    public String getAgentType() {
        // Type string given to the adapter together with the crew list. The cast tab passes "cast"
        // instead.
        return "crew";
    }
}
