/*
 * Lists the product's news items in a ListView through NewsAdapter. Tapping a row opens that
 * item's URL with an ACTION_VIEW intent, so the system chooses the app that handles it.
 */
package com.talbelio.itcher.fragments.producttabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.adapters.NewsAdapter;
import com.talbelio.itcher.models.productdetails.NewsItem;
import com.talbelio.itcher.models.productdetails.ProductAttributes;

import java.util.List;

/**
 * Fragment that shows the News tab of the Product Details screen.
 */
public class NewsFragment extends Fragment {

    public NewsFragment () {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_news, container, false);

        ProductAttributes productAttributes = ((ProductDetailsActivity)getActivity()).getProductAttributes();
        if (productAttributes != null) {
            final List<NewsItem> news = productAttributes.getNews();

            ListView newsListView = (ListView) rootView.findViewById(R.id.news_list);
            NewsAdapter newsAdapter = new NewsAdapter(news);
            newsListView.setAdapter(newsAdapter);
            // Nested scrolling lets the ListView pass its scroll events to an enclosing scrolling
            // parent.
            android.support.v4.view.ViewCompat.setNestedScrollingEnabled(newsListView, true);
			newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The position is used directly as an index into the list given to
					// NewsAdapter, and that list is captured as final for this lookup.
					final NewsItem newsItem = news.get(position);
					// The action string is the value of Intent.ACTION_VIEW, and the item's URL
					// object is turned into a Uri through its string form.
					Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(newsItem.getUrl().toString()));
					NewsFragment.this.startActivity(viewIntent);
				}
            });

        }

        return rootView;
    }
}
