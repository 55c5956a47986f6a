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
import com.beldarix.beldarix2015.model.news.NewsItem;
import com.beldarix.beldarix2015.util.Utils;

import java.util.ArrayList;

/**
 * The news list: picture, title, and source with the publication date.
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsHolder>
{
    private final Context context;
    private final ArrayList<NewsItem> items;
    private OnItemClickListener itemClickListener;

    public NewsListAdapter(Context context, ArrayList<NewsItem> items)
    {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @NonNull
    @Override
    public NewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new NewsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NewsHolder holder, int position)
    {
        NewsItem item = items.get(position);
        holder.title.setText(item.title);
        String site = (item.site != null) ? item.site.name : "";
        holder.subtitle.setText(item.pubTimestamp != null ? site + " - " + Utils.DateTime.getDate(item.pubTimestamp) : site);
        NewsCarouselAdapter.bindImage(holder.image, item.imageUrl);
    }

    class NewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView image;
        TextView title, subtitle;

        NewsHolder(View itemView)
        {
            super(itemView);
            image = itemView.findViewById(R.id.card_image);
            title = itemView.findViewById(R.id.card_title);
            subtitle = itemView.findViewById(R.id.card_subtitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
