/*
 * Lists e-commerce providers as cards with a selection tick, for filtering by provider. Selection
 * starts from provider names passed to setProviders and is kept as provider objects in
 * selectedProviders, which onBindViewHolder reads to set each tick. A tap calls the listener and
 * then toggles the provider locally, never leaving the selection empty.
 */
package com.talbelio.itcher.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.ecommerce.ECommerceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter to show list of eCommerce providers for filtering.
 */
public class ProviderFilterAdapter extends RecyclerView.Adapter<ProviderFilterAdapter.ProviderViewHolder> {
	
	public class ProviderViewHolder extends RecyclerView.ViewHolder {
		private CardView cardView;
		
		public ProviderViewHolder(CardView v) {
			super(v);
			cardView = v;
		}
	}
	
	/**Listener for handling clicks on list items*/
	public interface OnProviderSelectedListener {
		/**
		 * Invoked when a provider is tapped
		 * @param provider provider tapped
		 */
		public void onProviderSelected(ECommerceProvider provider);
	}
	
	/**
	 * Shares its reference with the caller's list rather than holding a copy.
	 */
	private List<ECommerceProvider> providers;
	
	/**
	 * Subset of providers currently ticked; cleared and rebuilt by every setProviders call.
	 */
	private Collection<ECommerceProvider> selectedProviders;
	
	/**Listener to be notified on provider updates*/
	private OnProviderSelectedListener selectionListener;

	/**Flag to lock provider selection*/
	private boolean selectionLocked = false;
	
	/**
	 * Creates a new instance of this adapter.
	 * @param providers target provider list
	 */
	public ProviderFilterAdapter(List<ECommerceProvider> providers, List<String> selectedProviders) {
		// Must exist before setProviders runs, because setProviders clears it.
		this.selectedProviders = new ArrayList<ECommerceProvider>();
		setProviders(providers, selectedProviders);
	}
	
	@Override
	public int getItemCount() {
		return providers != null ? providers.size() : 0;
	}
	
	/**
	 * Sets provider selection callback.
	 * @param l callback to process selection updates
	 */
	public void setSelectionListener(OnProviderSelectedListener l) {
		selectionListener = l;
	}
	
	@Override
	public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CardView view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.provider_filter_item, parent, false);
		return new ProviderViewHolder(view);
	}
	
	/**
	 * Updates provider filter items.
	 * @param providers target provider list
	 */
	public void setProviders(List<ECommerceProvider> providers, List<String> selectedProviders) {
		this.providers = providers;
		this.selectedProviders.clear();
		
		// If there are no providers, or the name list is null or empty, nothing starts out
		// selected.
		if (providers != null && selectedProviders != null && selectedProviders.size() > 0) {
			for (ECommerceProvider provider : this.providers) {
				// Matching is by provider name, so two providers with the same name are both
				// selected.
				if (selectedProviders.contains(provider.getProviderName())) {
					this.selectedProviders.add(provider);
				}
			}
			
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void onBindViewHolder(final ProviderViewHolder holder, int i) {
		final ECommerceProvider provider = providers.get(i);
		FrameLayout v = holder.cardView;
		boolean isProviderSelected = selectedProviders != null ? selectedProviders.contains(provider) : false;
		final ImageView providerLogo = (ImageView) v.findViewById(R.id.provider_filter_logo);
		String url = provider.getProviderLogoUrl() != null ? provider.getProviderLogoUrl().toString() : null;
		
		if (url != null) {
			com.squareup.picasso.RequestCreator builder = com.squareup.picasso.Picasso.with(providerLogo.getContext()).load(url);
			builder.fit();
			builder.centerInside();
			
			// On a failed load the image is cleared so a recycled card does not keep showing
			// another provider's logo.
			builder.into(providerLogo, new com.squareup.picasso.Callback() {
				@Override
				public void onError() {
					providerLogo.setImageDrawable(null);
				}
				
				@Override
				public void onSuccess() {}
			});
		} else {
			// Cancels any load still pending for this recycled view, so a late result cannot
			// overwrite the cleared logo.
			com.squareup.picasso.Picasso.with(providerLogo.getContext()).cancelRequest(providerLogo);
			providerLogo.setImageDrawable(null);
		}
		
		((TextView) v.findViewById(R.id.provider_name)).setText(provider.getProviderName());
		v.findViewById(R.id.provider_filter_tick).setSelected(isProviderSelected);
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View source) {
				// The adapter position is read again at tap time because the bound index can be
				// stale; NO_POSITION means the item is no longer laid out.
				if (!selectionLocked && selectionListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
					ECommerceProvider provider = providers.get(holder.getAdapterPosition());
					
					if (provider != null) {
						// The listener is called before the local toggle, so it sees the selection
						// as it was before the tap.
						selectionListener.onProviderSelected(provider);
						
						if (selectedProviders.contains(provider)) {
							// Keeps at least one provider selected: with one provider ticked,
							// tapping it still calls the listener but leaves the tick on.
							if (selectedProviders.size() > 1) {
								selectedProviders.remove(provider);
							}
						} else {
							selectedProviders.add(provider);
						}
						
						// Redraws only the tapped card so its tick reflects the new state.
						notifyItemChanged(holder.getAdapterPosition());
					}
				}
			}
		});
	}
	
	@Override
	public void onViewDetachedFromWindow(ProviderViewHolder viewHolder) {
	}
}
