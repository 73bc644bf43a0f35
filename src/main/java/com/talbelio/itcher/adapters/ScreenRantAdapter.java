/*
 * Shows news items as cards with a title, publish date, image, HTML body and a link to the full
 * article; the title, image and link open the item's URL. appendAfterParagraphs unwraps the body's
 * <p> blocks. On tablets the text then wraps with a hanging indent beside the image, and on phones
 * each paragraph ends in a <BR>. The activity is held through a WeakReference and is needed both
 * for taps and for resources while binding.
 */
package com.talbelio.itcher.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.decorations.HangingIndentSpan;
import com.talbelio.itcher.models.productdetails.ScreenRantNewsItem;
import com.talbelio.itcher.utils.ProductUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenRantAdapter extends RecyclerView.Adapter<ScreenRantAdapter.ScreenRantHolder> {
    /**
     * Non-greedy, so each match stops at the first closing tag; without DOTALL, a paragraph that
     * contains a line break is not matched and stays as HTML.
     */
    private static final Pattern paragraphPattern = Pattern.compile("<p>(.*?)</p>");
    private List<ScreenRantNewsItem> newsItems;
    private WeakReference<Activity> activityRef;

    public ScreenRantAdapter(List<ScreenRantNewsItem> newsItems, WeakReference<Activity> activityRef) {
        this.newsItems = newsItems;
        this.activityRef = activityRef;
    }

    // Replaces each <p>...</p> block with its inner text followed by the addition
    private String appendAfterParagraphs(String content, String addition) {
        StringBuilder palabas = new StringBuilder(content);
        Matcher matcher = paragraphPattern.matcher(palabas);

        // E.g. "<p>a</p><p>b</p>" with "<BR>" becomes "a<BR><p>b</p>" and then "a<BR>b<BR>".
        while (matcher.find()) {
            String paragraph = matcher.group(1);
            palabas.replace(matcher.start(), matcher.end(), paragraph + addition);

            // Rebuilt after each replace because the builder's length changed; every search
            // restarts from the beginning, and the loop ends once no <p>...</p> pair remains.
            matcher = paragraphPattern.matcher(palabas);
        }

        return palabas.toString();
    }

    @Override
    public int getItemCount() {
        return newsItems != null ? newsItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ScreenRantHolder holder, int position) {

        final ScreenRantNewsItem item = newsItems.get(position);
        View itemView = holder.itemView;

        TextView titleText = (TextView)itemView.findViewById(R.id.screen_rant_tab_title);

        titleText.setText(item.getTitle());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps do nothing once the activity has been collected and the reference cleared.
                if (activityRef != null && activityRef.get() != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl().toString()));
                    activityRef.get().startActivity(browserIntent);
                }
            }
        };

        titleText.setOnClickListener(onClickListener);

        TextView publishDate = (TextView)itemView.findViewById(R.id.screen_rant_tab_publish_date);
        if (item.getPublishDate() != null) {
            publishDate.setText(ProductUtils.formatDate(item.getPublishDate()));
        } else {
            // Clears a date left over from a recycled view.
            publishDate.setText("");
        }

        ImageView imageView = (ImageView) itemView.findViewById(R.id.screen_rant_tab_image);
        imageView.setOnClickListener(onClickListener);

        // Real images are cropped to fill the view; without one, the placeholder itself is fitted
        // inside the view uncropped.
        if (item.getImage() != null) {

            RequestCreator request = Picasso.with(imageView.getContext()).load(item.getImage());
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.screenrant_placeholder);
            request.into(imageView);

        } else {
            RequestCreator request = Picasso.with(imageView.getContext()).load(R.drawable.screenrant_placeholder);
            request.fit();
            request.centerInside();
            request.into(imageView);
        }

        TextView contentText = (TextView)itemView.findViewById(R.id.screen_rant_tab_content);

        if (item.getContent() != null) {

            // Tablet layouts flow text around the image, so paragraphs are unwrapped with no
            // separator.
            if (activityRef.get().getResources().getBoolean(R.bool.isTablet)) {
                String content = appendAfterParagraphs(item.getContent(), "");

                SpannableStringBuilder s = new SpannableStringBuilder(Html.fromHtml(content));
                float imageWidth = activityRef.get().getResources().getDimension(R.dimen.screen_rant_image_width);
                float imageHeight = activityRef.get().getResources().getDimension(R.dimen.screen_rant_image_height);

                // Number of text lines that sit beside the image
                int leadingLines = (int) Math.ceil(imageHeight / contentText.getLineHeight());
                // E.g. an image 300 px tall with 48 px lines gives ceil(6.25) = 7 indented lines,
                // each shifted by the image width plus 16 px.
                s.setSpan(new HangingIndentSpan(leadingLines, (int) imageWidth + 16), 0 , s.length(), 0);
                contentText.setText(s);

            } else {
                // Phones get a line break after each paragraph, since the paragraph tags are
                // removed before Html.fromHtml.
                String content = appendAfterParagraphs(item.getContent(), "<BR>");
                contentText.setText(Html.fromHtml(content));
            }
        } else {
            contentText.setText("");
        }

        // The full-article link shares the same listener as the title and image.
        View readNews = itemView.findViewById(R.id.screen_rant_tab_original_article);
        readNews.setOnClickListener(onClickListener);

    }


    @Override
    public ScreenRantHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.screenrant_news_item, parent, false);

        return new ScreenRantHolder(itemView);
    }

    public static class ScreenRantHolder extends RecyclerView.ViewHolder {
        public ScreenRantHolder(View itemView) {
            super(itemView);
        }
    }


}
