/*
 * Shows each item's toString() in the platform's one-line text row and reports taps to
 * ItemClickListener with the item object itself. Items accumulate through addItems and are all
 * removed together by clearItems; the item id is just the position.
 */
package com.talbelio.itcher.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder receives a plain ViewHolder and finds
 * the text view by android.R.id.text1.
 */
public class SimpleListAdapter<T> extends RecyclerView.Adapter
{
    private List<T> items;
    private ItemClickListener<T> itemClickListener;

    public static class TextItemViewHolder extends RecyclerView.ViewHolder
    {
        public TextItemViewHolder(TextView view)
        {
            super(view);
        }
    }

    public interface ItemClickListener<T>
    {
        void onItemClick(T item);
    }

    public SimpleListAdapter()
    {
        items = new ArrayList<>();
    }

    @Override
    public TextItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        TextView view = (TextView)(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setLineSpacing(2f, 1f);
        final TextItemViewHolder holder = new TextItemViewHolder(view);

        // Set once per holder at creation; the position is looked up at tap time, and NO_POSITION,
        // as for a row being removed, skips the callback.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int adapterPosition = holder.getAdapterPosition();
                if(itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION)
                {
                    itemClickListener.onItemClick(items.get(adapterPosition));
                }
            }
        });

        return holder;
    }

    /**
     * Returns the position itself, so an item's id changes when items before it are removed.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Items must be non-null because toString is called on them.
        TextView textView = (TextView) holder.itemView.findViewById(android.R.id.text1);
        textView.setText(items.get(position).toString());
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Appends after the existing items and refreshes every row.
     */
    public void addItems(Collection<T> items)
    {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems()
    {
        // The count is taken before clearing because notifyItemRangeRemoved needs the old size,
        // for example 5 items report positions 0 to 4 removed.
        int itemCount = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, itemCount);
    }

    public void setItemClickListener(ItemClickListener<T> listener)
    {
        this.itemClickListener = listener;
    }
}
