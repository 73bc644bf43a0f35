/*
 * Shared base for the cast and crew grids. Subclasses supply the agent list and a type string.
 * onCreateView passes these to a MovieAgentAdapter together with a weak reference to the activity
 * and the root category id, then sizes the columns from dimension resources through DisplayUtils.
 * The host is checked with instanceof, so any other activity gets an empty layout instead of a
 * ClassCastException.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.adapters.MovieAgentAdapter;
import com.talbelio.itcher.decorations.ViewTypeSpacingDecoration;
import com.talbelio.itcher.models.productdetails.MovieAgent;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base fragment for the movie agent (cast/crew) tabs of the Product Details screen.
 */
abstract public class MovieAgentFragment extends Fragment {

    public MovieAgentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tab_movie_agent, container, false);

        if (getActivity() instanceof ProductDetailsActivity) {
            ProductAttributes productAttributes = ((ProductDetailsActivity) getActivity()).getProductAttributes();
            if (productAttributes != null) {
                RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.movie_agent_grid);
                // A layout without movie_agent_grid is tolerated: the view is returned without
                // adapter or spacing.
                if (recyclerView != null) {
                    recyclerView.setAdapter(new MovieAgentAdapter(getAgents(productAttributes), getAgentType(),
                            new WeakReference<>((ProductDetailsActivity) getActivity()), productAttributes.getRootCategoryId()));

                    // Calculate grid spacing
                    final int horizontalImagePadding = getResources().getDimensionPixelSize(R.dimen.movie_agent_grid_column_size);
                    final int itemHorizontalMargin = getResources().getDimensionPixelSize(R.dimen.movie_agent_grid_spacing);
                    final int constraintPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

                    // The item width is the column size plus the spacing on both sides. For
                    // example, 90px and 6px give 102px, from which computeItemWidth derives the
                    // column count.
                    int itemWidth = horizontalImagePadding + itemHorizontalMargin * 2;
                    int spanCount = DisplayUtils.computeItemWidth(getContext(), itemWidth, constraintPadding);

                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));

                    // The cell width is derived from the column count, the column size and the
                    // margin, and is then passed to the spacing decoration.
                    int contentWidth = DisplayUtils.computeCellWidth(getContext(), spanCount, horizontalImagePadding, constraintPadding);
                    recyclerView.addItemDecoration(new ViewTypeSpacingDecoration(contentWidth, null, true));
                }
            }
        }
        return rootView;
    }

    /**
     * Called only when attributes exist. It returns this tab's list from the attributes, and the
     * list goes straight into the adapter.
     */
    abstract public List<MovieAgent> getAgents(ProductAttributes productAttributes);
    /**
     * This string goes to MovieAgentAdapter alongside the list; the subclasses shown return "cast"
     * and "crew".
     */
    abstract public String getAgentType();
}
