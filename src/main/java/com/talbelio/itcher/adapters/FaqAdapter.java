/*
 * Lists FAQ questions whose answers expand and collapse, with at most one entry expanded at a
 * time. The adapter-wide expandedPosition is shared by all holders. The question click handler
 * updates it, and bind uses it to restore each row's state. Each answer is built from paragraphs
 * whose placeholder tokens are replaced by link text that opens the placeholder's action URI. When
 * an answer starts expanding, the list scrolls to that row.
 */
package com.talbelio.itcher.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.faq.FaqEntry;
import com.talbelio.itcher.models.faq.Paragraph;
import com.talbelio.itcher.models.faq.Placeholder;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    /**
     * The adapter owns this list. setEntries copies the caller's elements into it rather than
     * keeping the caller's list.
     */
    private List<FaqEntry> entries = new ArrayList<>();

    /**
     * The adapter position of the only expanded entry, or -1 when none is expanded.
     */
    private int expandedPosition = -1;

    /**
     * The list is fully refreshed, but expandedPosition is left unchanged, so the same position
     * stays expanded after new entries are set.
     */
    public void setEntries(List<FaqEntry> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_list_item, parent, false);
        // Casting the parent assumes the adapter is used in a RecyclerView. The holder needs it
        // for scrolling and for finding the expanded row.
        return new FaqViewHolder(view, (RecyclerView) parent);
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        holder.bind(entries.get(position));
    }

    public class FaqViewHolder extends RecyclerView.ViewHolder
            implements ExpandableLayout.OnExpansionUpdateListener {

        private TextView questionView;
        private TextView answerView;
        private ExpandableLayout answerLayout;
        private RecyclerView recyclerView;

        public FaqViewHolder(View itemView, final RecyclerView parent) {
            super(itemView);

            questionView = (TextView) itemView.findViewById(R.id.question_text);
            answerView = (TextView) itemView.findViewById(R.id.answer_text);
            answerLayout = (ExpandableLayout) itemView.findViewById(R.id.answer_layout);
            answerLayout.setInterpolator(new AccelerateInterpolator());
            answerLayout.setOnExpansionUpdateListener(this);
            answerView.setMovementMethod(LinkMovementMethod.getInstance());
            recyclerView = parent;

            // Holders are never reused for other positions, so each row's ExpandableLayout keeps
            // its own expanded or collapsed state.
            setIsRecyclable(false);

            questionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // collapse the currently expanded entry, then expand this one unless it was the expanded one
                    FaqViewHolder vh = (FaqViewHolder) parent.findViewHolderForAdapterPosition(expandedPosition);
                    // vh is null when nothing is expanded (-1) or when the expanded row is not
                    // currently laid out.
                    if (vh != null) {
                        vh.answerLayout.collapse();
                    }

                    // Example: row 2 is expanded. Tapping row 2 collapses it above and resets the
                    // state to -1. Tapping row 4 instead collapses row 2, expands row 4 and stores
                    // 4.
                    if (getAdapterPosition() == expandedPosition) {
                        expandedPosition = -1;
                    } else {
                        answerLayout.expand();
                        expandedPosition = getAdapterPosition();
                    }
                }
            });
        }

        /**
         * Joins paragraphs with a blank line between them. Paragraphs with placeholders get each
         * token replaced by its text, and that text is made clickable.
         */
        private void buildAnswer(List<Paragraph> paragraphs) {
            SpannableStringBuilder paragraphBuilder = new SpannableStringBuilder();
            for (Paragraph paragraph : paragraphs) {
                String formattedText = paragraph.getText();
                if (paragraph.getPlaceholders().isEmpty()) {
                    paragraphBuilder.append(formattedText);
                    paragraphBuilder.append("\n\n");
                } else {
                    for (Placeholder placeholder : paragraph.getPlaceholders()) {
                        // String.replace substitutes every occurrence of the token, not just the
                        // first.
                        formattedText = formattedText.replace(placeholder.getPlaceholder(), placeholder.getText());
                    }

                    SpannableString formattedSS = new SpannableString(formattedText);
                    for (final Placeholder placeholder : paragraph.getPlaceholders()) {
                        // Each span covers the first occurrence of the placeholder text in the
                        // formatted paragraph. For example, text "here" found at index 10 gives a
                        // span from 10 to 14.
                        formattedSS.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // The intent carries only a data URI parsed from the placeholder's
                                // action, with no explicit action or component.
                                Intent i = new Intent();
                                i.setData(Uri.parse(placeholder.getAction()));
                                itemView.getContext().startActivity(i);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Link text is drawn opaque white and underlined, instead of the
                                // default link color.
                                ds.setColor(0xFFFFFFFF);
                                ds.setUnderlineText(true);
                            }
                        }, formattedText.indexOf(placeholder.getText()),
                                            formattedText.indexOf(placeholder.getText())
                                                    + placeholder.getText().length(), 0);
                    }

                    paragraphBuilder.append(formattedSS);
                    paragraphBuilder.append("\n\n");
                }
            }
            // Removes the "\n\n" added after the last paragraph, so separators appear only between
            // paragraphs.
            paragraphBuilder.delete(paragraphBuilder.length() - 2, paragraphBuilder.length());
            answerView.setText(paragraphBuilder);
        }

        @Override
        public void onExpansionUpdate(float expansionFraction, int state) {
            // Scrolling only while the state is EXPANDING brings the opening answer into view.
            // Collapsing never scrolls.
            if (state == ExpandableLayout.EXPANDING) {
                recyclerView.smoothScrollToPosition(getAdapterPosition());
            }
        }

        void bind(FaqEntry entry) {
            questionView.setText(entry.getQuestion());
            buildAnswer(entry.getParagraphs());

            // Restores the shared expansion state. Every row other than expandedPosition is
            // collapsed.
            if (expandedPosition != getAdapterPosition()) {
                answerLayout.collapse();
            } else {
                answerLayout.expand();
            }
        }
    }
}
