/*
 * Binds player cards to adapter_card_item, the same layout the news carousel uses: picture, player
 * name, and a subtitle with the club name plus the price when it is positive. The vector is stored
 * as given, or replaced by an empty one when null, so getItemCount works either way. Taps on a
 * card go to the optional listener with the card's adapter position.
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
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Carousel of player cards (top players): picture, name, club and price.
 */
public class SchedeCarouselAdapter extends RecyclerView.Adapter<SchedeCarouselAdapter.CardHolder>
{
    private final Context context;
    private final Vector<SchedaCalciatore> players;
    private OnItemClickListener itemClickListener;

    /**
     * type: the carousel's kind; the cards look the same for every kind.
     */
    public SchedeCarouselAdapter(Context context, Vector<SchedaCalciatore> players, int type)
    {
        this.context = context;
        // A null list becomes an empty vector that no caller holds, so that carousel stays empty.
        this.players = (players != null) ? players : new Vector<SchedaCalciatore>();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount()
    {
        return players.size();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position)
    {
        SchedaCalciatore scheda = players.get(position);
        // With a non-empty picture URL, Picasso loads it, shows the anonymous avatar in the
        // meantime and fits the picture inside the card without cropping.
        if (scheda.getImgUrl() != null && scheda.getImgUrl().length() > 0)
            Picasso.get().load(scheda.getImgUrl()).placeholder(Utils.loadDrawable(context, "drawable/avatar_anonimo"))
                    .fit().centerInside().into(holder.image);
        else
        {
            // Cancelling first stops a load started for the card's previous player from replacing
            // the club avatar when it completes.
            Picasso.get().cancelRequest(holder.image);
            // Example: club id 5 loads drawable/avatar_club_5.
            holder.image.setImageDrawable(Utils.loadDrawable(context, "drawable/avatar_club_" + scheda.getIdClub()));
        }
        holder.title.setText(scheda.getCalciatore());
        // Example: club "X" with price 12 gives "X - 12"; a price of 0 gives just "X".
        holder.subtitle.setText(scheda.quotazione > 0 ? scheda.getNomeClub() + " - " + scheda.quotazione : scheda.getNomeClub());
    }

    class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView image;
        TextView title, subtitle;

        CardHolder(View itemView)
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
            // The position is read at tap time and can be NO_POSITION while the item is being
            // removed.
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
