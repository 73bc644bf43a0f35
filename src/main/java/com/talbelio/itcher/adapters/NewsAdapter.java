/*
 * Binds product news items into list rows; each row shows a title and summary rendered from HTML
 * and the found-date formatted by ProductUtils.
 */
package com.talbelio.itcher.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.productdetails.NewsItem;
import com.talbelio.itcher.utils.ProductUtils;

import java.util.List;

/**
 * Adapter that binds product news items.
 */
public class NewsAdapter extends BaseAdapter {

    /**
     * Must be non-null: getCount and getItem use it without a check.
     */
    private final List<NewsItem> items;

    public NewsAdapter(List<NewsItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is offered; reused rows get all three
        // fields overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.news_item, viewGroup, false);
        }
        NewsItem item = getItem(i);

        TextView itemTitle = (TextView) convertView.findViewById(R.id.news_tab_name);
        itemTitle.setText(Html.fromHtml(item.getName()));

        TextView itemDate = (TextView) convertView.findViewById(R.id.news_tab_date);
        itemDate.setText(ProductUtils.formatDate(item.getDateFound()));

        TextView itemContent = (TextView) convertView.findViewById(R.id.news_tab_summary);
        itemContent.setText(Html.fromHtml(item.getSummary()));

        return convertView;
    }

    @Override
    public NewsItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids change whenever items are inserted or removed.
        return i;
    }
}
