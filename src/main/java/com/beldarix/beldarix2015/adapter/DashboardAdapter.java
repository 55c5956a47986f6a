/*
 * Binds navigation entries from the list it was given to tiles or text rows. getItemViewType
 * returns each item's type, onCreateViewHolder picks the layout from that type, and
 * onBindViewHolder fills the icon, title and subtitle from the item's Fragments.Tag. Every holder
 * forwards clicks to the listener with its current adapter position, whether the entry is enabled
 * or not.
 */
package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.nav.NavigationItem;

import java.util.ArrayList;

/**
 * Dashboard entries (icon, title and, where the entry has one, its description). Type 0 items are
 * grid tiles, the other types list rows; disabled entries are dimmed.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ItemHolder>
{
    private final Context context;
    private final ArrayList<NavigationItem> data;
    private OnItemClickListener itemClickListener;

    public DashboardAdapter(Context context, ArrayList<NavigationItem> data)
    {
        this.context = context;
        this.data = data;
    }

    public ArrayList<NavigationItem> getData()
    {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return data.get(position).getType();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Only type 0 gets the tile layout. Every other type value gets the text list row.
        int layout = (viewType == 0) ? R.layout.adapter_tile_item : R.layout.adapter_text_list_item;
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position)
    {
        NavigationItem item = data.get(position);
        Fragments.Tag tag = item.getTag();
        holder.icon.setImageResource(tag.icon);
        holder.title.setText(tag.title);
        // subtitle is null when the inflated layout has no view with that id, and this guard stops
        // the bind from failing on such a layout.
        if (holder.subtitle != null) {
            // A tag subtitle of 0 means no string resource. For a tile the text is still set, even
            // though it stays hidden there.
            holder.subtitle.setVisibility(tag.subtitle != 0 && item.getType() != 0 ? View.VISIBLE : View.GONE);
            if (tag.subtitle != 0)
                holder.subtitle.setText(tag.subtitle);
        }
        // Alpha is set on every bind so a recycled holder does not keep the dimming of a disabled
        // entry.
        holder.itemView.setAlpha(item.isEnabled() ? 1f : 0.4f);
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView icon;
        TextView title, subtitle;

        ItemHolder(View itemView)
        {
            super(itemView);
            icon = itemView.findViewById(R.id.list_item_icon);
            title = itemView.findViewById(R.id.list_item_title);
            subtitle = itemView.findViewById(R.id.list_item_subtitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // With no listener set, the click is dropped.
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
