/*
 * Lists and plays a product's tracks. onCreateView inflates the layout and keeps the track
 * RecyclerView; onViewCreated then reads the host ProductDetailsActivity's attributes and, when
 * they exist, bindTracks builds a TrackListAdapter around a new MediaPlayer passed to that
 * adapter. onDestroyView resets and releases the player, so a later view gets a fresh one from
 * bindTracks.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.adapters.TrackListAdapter;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.ImageUtils;

public class TracksFragment extends Fragment {

    private RecyclerView tracksRecycler;
    private MediaPlayer player;


    /**
     * Asks ImageUtils for an INSET image sized to the track cover dimensions and passes its URL to
     * the adapter; when the product has no images, the empty URL is passed instead.
     */
    private void bindTracks(ProductAttributes attributes) {
            int scrWidth = getResources().getDimensionPixelSize(R.dimen.product_details_inset_track_cover_width);
            int scrHeight = getResources().getDimensionPixelSize(R.dimen.product_details_inset_track_cover_height);

        String trackImgUrl = "";
        if(attributes.getImages() != null) {
                trackImgUrl = ImageUtils.selectImage(attributes.getImages(), ImageUtils.ImageStyle.INSET, new DisplayUtils.Size(scrWidth, scrHeight)).url;
            }

        // The player is handed to the adapter but owned by this fragment, which releases it in
        // onDestroyView.
        player = new MediaPlayer();

        tracksRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        TrackListAdapter adapter =  new TrackListAdapter(attributes.getTracks(), com.squareup.picasso.Picasso.with(getContext()), player, trackImgUrl);
        tracksRecycler.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_tracks, container, false);

        tracksRecycler = (RecyclerView)v.findViewById(R.id.tracks_list);
        tracksRecycler.setHasFixedSize(true);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // the player only exists when tracks were bound
        if(player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // tracksRecycler is already set here because onCreateView runs first; the cast requires a
        // ProductDetailsActivity host.
        ProductAttributes attribs = ((ProductDetailsActivity)getActivity()).getProductAttributes();
        if(attribs == null)
            return;

        bindTracks(attribs);
    }
}
