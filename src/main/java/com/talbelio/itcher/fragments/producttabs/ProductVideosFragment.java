/*
 * Builds a vertical list of YouTube videos for a product tab. When the view is created, it reads
 * the product attributes from the hosting product details activity and asks the subclass which
 * video set to show. It then drops entries without an id and binds the rest to an adapter keyed by
 * the product id. If the attributes, the chosen set or the recycler view is missing, the inflated
 * layout is returned with nothing bound.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.adapters.YoutubeVideosAdapter;
import com.talbelio.itcher.models.media.Videos;
import com.talbelio.itcher.models.media.YoutubeVideo;
import com.talbelio.itcher.models.productdetails.ProductAttributes;

import java.util.Iterator;
import java.util.List;

public abstract class ProductVideosFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_videos, container, false);

        // The host must be the product details activity, or this cast throws.
        ProductAttributes productAttributes = ((ProductDetailsActivity) getActivity()).getProductAttributes();

        if (productAttributes != null) {
            Videos videos = selectVideos(productAttributes);
            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.videos_recycler_view);

            if (videos != null && recyclerView != null) {
                List<YoutubeVideo> youtube = videos.getYoutube();

                // Drop videos that have no id
                Iterator<YoutubeVideo> iterator = youtube.iterator();
                // Removing through the iterator avoids a concurrent modification error while
                // looping. A null id and an empty id both count as missing.
                while (iterator.hasNext()) {
                    YoutubeVideo t = iterator.next();
                    if (t.getId() == null || t.getId().isEmpty()) {
                        iterator.remove();
                    }
                }

                YoutubeVideosAdapter adapter =
                        new YoutubeVideosAdapter(productAttributes.getProductId(), youtube);


                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(adapter);
            }
        }

        return v;
    }

    /**
     * Subclasses choose which video set of the attributes to show; returning null leaves the list
     * unbound.
     */
    protected abstract Videos selectVideos(ProductAttributes from);
}
