/*
 * Shows all product images in a RecyclerView grid. GalleryAdapter receives the image list and a
 * weak reference to the activity. The column count and the cell width both come from DisplayUtils,
 * computed from three dimension resources, and the cell width is passed to a
 * ViewTypeSpacingDecoration. Without attributes, the grid gets no adapter or layout manager.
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
import com.talbelio.itcher.adapters.GalleryAdapter;
import com.talbelio.itcher.decorations.ViewTypeSpacingDecoration;
import com.talbelio.itcher.models.media.ProductImage;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Fragment that shows the Images tab of the Product Details screen.
 */
public class ImagesFragment extends Fragment {

    public ImagesFragment(){}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_images, container, false);
        // The adapter gets only a weak reference to the activity. Here it is dereferenced at once
        // while the fragment is attached, and a host that is not a ProductDetailsActivity fails at
        // the cast.
        WeakReference<ProductDetailsActivity> activityReference = new WeakReference<>((ProductDetailsActivity)getActivity());

        ProductAttributes productAttributes = activityReference.get().getProductAttributes();
        if (productAttributes != null) {
            List<ProductImage> gallery = productAttributes.getAllImages();

            // get RecyclerView
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.images_grid);
            GalleryAdapter imageGridAdapter = new GalleryAdapter(gallery, activityReference);
            recyclerView.setAdapter(imageGridAdapter);

            // Calculate grid spacing
            final int horizontalImagePadding = getResources().getDimensionPixelSize(R.dimen.product_images_grid_column_size);
            final int itemHorizontalMargin = getResources().getDimensionPixelSize(R.dimen.product_images_grid_spacing);
            final int constraintPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

            // The item width is the column size plus the spacing on both sides. For example, 100px
            // and 8px give 116px.
            int itemWidth = horizontalImagePadding + itemHorizontalMargin * 2;
            // Despite the method's name, its result is used as the number of grid columns, derived
            // from the item width and the horizontal margin.
            int spanCount = DisplayUtils.computeItemWidth(getContext(), itemWidth, constraintPadding);

            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));

            // The cell width is computed from the column count, the column size and the margin,
            // and is then handed to the spacing decoration with null and true.
            int contentWidth = DisplayUtils.computeCellWidth(getContext(), spanCount, horizontalImagePadding, constraintPadding);
            recyclerView.addItemDecoration(new ViewTypeSpacingDecoration(contentWidth, null, true));
        }
        return rootView;
    }
}
