/*
 * Binds player cards from a shared vector to rows of adapter_player_list_item. onCreateViewHolder
 * attaches a tap handler and a long-press handler to each row once, and both read the holder's
 * current adapter position when they fire. onBindViewHolder hands each card and its custom role id
 * to the holder's bind, which fills the role icon, the picture or club avatar, the name, club,
 * vote and price. Drawables are looked up by built names through Utils.loadDrawable, and remote
 * pictures are loaded with Picasso.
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
import com.beldarix.beldarix2015.model.guida.SchedeFilter;
import com.beldarix.beldarix2015.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * The guide's player cards: role (the user's custom role), picture or club avatar, name, club,
 * the guide's vote and the price. A tap and a long press reach their own listeners.
 */
public class SchedeCalciatoriArrayAdapter extends RecyclerView.Adapter<SchedeCalciatoriArrayAdapter.PlayerHolder>
{
    private final Context context;
    private final Vector<SchedaCalciatore> players;
    private OnItemClickListener itemClickListener;
    /**
     * Uses the click interface for long presses; while null, long presses are left unhandled.
     */
    private OnItemClickListener itemLongClickListener;

    /**
     * The rows show the shared list the filter has loaded; the filter and the type change nothing
     * in them.
     */
    public SchedeCalciatoriArrayAdapter(Context context, Vector<SchedaCalciatore> players, SchedeFilter filter, int type)
    {
        this.context = context;
        this.players = players;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemClickListener itemLongClickListener)
    {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public int getItemCount()
    {
        return players.size();
    }

    @NonNull
    @Override
    public PlayerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The handlers are set here, once per holder, rather than in onBindViewHolder, so
        // rebinding creates no new listeners. They read the position at click time, which is why
        // they capture the final holder.
        final PlayerHolder holder = new PlayerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_player_list_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no listener is set leaves the long press unconsumed.
                // Returning true after the call marks it handled, so no tap follows it.
                if (itemLongClickListener == null)
                    return false;
                itemLongClickListener.onItemClick(v, holder.getAdapterPosition());
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerHolder holder, int position)
    {
        SchedaCalciatore scheda = players.get(position);
        // The custom role id picks the role icon.
        holder.bind(context, scheda, scheda.getIdRuoloCustom());
    }

    static class PlayerHolder extends RecyclerView.ViewHolder
    {
        ImageView ruolo, logo;
        TextView nome, club, voto, valore;

        PlayerHolder(View itemView)
        {
            super(itemView);
            ruolo = itemView.findViewById(R.id.pl_ruolo);
            logo = itemView.findViewById(R.id.pl_logo);
            nome = itemView.findViewById(R.id.pl_nome);
            club = itemView.findViewById(R.id.pl_club);
            voto = itemView.findViewById(R.id.pl_voto);
            valore = itemView.findViewById(R.id.pl_valore);
        }

        void bind(Context context, SchedaCalciatore scheda, int idRuolo)
        {
            // The drawable name is built from the role id; for example, role 2 loads
            // drawable/id_ruolo_2.
            ruolo.setImageDrawable(Utils.loadDrawable(context, "drawable/id_ruolo_" + idRuolo));
            // With a picture URL, Picasso shows the anonymous avatar while loading, then fits the
            // picture inside the view without cropping.
            if (scheda.getImgUrl() != null && scheda.getImgUrl().length() > 0)
                Picasso.get().load(scheda.getImgUrl()).placeholder(Utils.loadDrawable(context, "drawable/avatar_anonimo"))
                        .fit().centerInside().into(logo);
            else
            {
                // The pending request is cancelled first because the holder may come from a row
                // still loading a picture. That load would otherwise replace the club avatar when
                // it finishes.
                Picasso.get().cancelRequest(logo);
                // Example: club id 5 loads drawable/avatar_club_5.
                logo.setImageDrawable(Utils.loadDrawable(context, "drawable/avatar_club_" + scheda.getIdClub()));
            }
            nome.setText(scheda.getCalciatore());
            club.setText(scheda.getNomeClub());
            // A vote or price of 0 or less is shown as a dash.
            voto.setText(scheda.voto_beldarix > 0 ? String.valueOf(scheda.voto_beldarix) : "-");
            valore.setText(scheda.quotazione > 0 ? String.valueOf(scheda.quotazione) : "-");
        }
    }
}
