/*
 * Binds a list of news items to RecyclerView cards inflated from adapter_card_item.
 * onCreateViewHolder builds a holder that caches the card's image and two text views and listens
 * for taps on the whole card. onBindViewHolder fills that holder with the item's title, the text
 * returned by the overridable subtitle method and the picture set by bindImage. Taps go to the
 * listener set with setOnItemClickListener, together with the holder's current adapter position.
 * The constructor stores the caller's list itself, so later changes to it show only after the
 * adapter is notified.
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
import com.beldarix.beldarix2015.model.news.NewsItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * News cards of the guide's carousel: picture, title and source.
 */
public class NewsCarouselAdapter extends RecyclerView.Adapter<NewsCarouselAdapter.NewsHolder>
{
    private final Context context;
    private final ArrayList<NewsItem> items;
    /**
     * Optional; while null, taps on cards do nothing. It may be set or replaced at any time,
     * because each click reads the field only when the click happens.
     */
    private OnItemClickListener itemClickListener;

    public NewsCarouselAdapter(Context context, ArrayList<NewsItem> items)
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
        // attachToRoot is false because RecyclerView adds the card itself; the parent is passed
        // only so the layout's parameters are applied.
        return new NewsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NewsHolder holder, int position)
    {
        NewsItem item = items.get(position);
        holder.title.setText(item.title);
        // Subclasses change only this line by overriding subtitle; NewsListAdapter appends the
        // publication date.
        holder.subtitle.setText(subtitle(item));
        bindImage(holder.image, item.imageUrl);
    }

    protected CharSequence subtitle(NewsItem item)
    {
        // An item without a site gets an empty subtitle rather than null, so a recycled card does
        // not keep the previous item's source.
        return item.site != null ? item.site.name : "";
    }

    /**
     * A null or empty URL sets no_photo directly. Otherwise Picasso shows no_photo while it
     * downloads, then scales the picture to fill the view and crops whatever overflows.
     */
    static void bindImage(ImageView image, String url)
    {
        if (url != null && url.length() > 0)
            Picasso.get().load(url).placeholder(R.drawable.no_photo).fit().centerCrop().into(image);
        else
            image.setImageResource(R.drawable.no_photo);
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
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the card is tapped while
            // its item is being removed; the listener receives that value unchanged.
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
