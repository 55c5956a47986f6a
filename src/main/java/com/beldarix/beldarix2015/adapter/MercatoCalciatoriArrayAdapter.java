/*
 * Binds free market players from the shared Vector it was given into the same PlayerHolder that
 * SchedeCalciatoriArrayAdapter uses. Each bind passes the player's custom role from MercatoData's
 * mRuoliCustomIds. Outside standalone mode, it also checks MercatoData's purchase cart and dims
 * players already in it. Row clicks reach the listener with the holder's position, read at click
 * time.
 */
package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.model.guida.SchedeFilter;
import com.beldarix.beldarix2015.model.mercato.MercatoCarrello;

import java.util.Vector;

/**
 * Free players of the market, with the league's custom roles. Inside the market screen (not
 * standalone) players already in the purchase cart are dimmed.
 */
public class MercatoCalciatoriArrayAdapter extends RecyclerView.Adapter<SchedeCalciatoriArrayAdapter.PlayerHolder>
{
    private final Context context;
    private final Vector<SchedaCalciatore> players;
    /**
     * When true, the cart is never consulted and no row is dimmed.
     */
    private final boolean standalone;
    private OnItemClickListener itemClickListener;

    /**
     * The rows show the shared list the filter has loaded; the filter itself changes nothing in them.
     */
    public MercatoCalciatoriArrayAdapter(Context context, Vector<SchedaCalciatore> players, SchedeFilter filter, boolean standalone)
    {
        this.context = context;
        this.players = players;
        this.standalone = standalone;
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
    public SchedeCalciatoriArrayAdapter.PlayerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        final SchedeCalciatoriArrayAdapter.PlayerHolder holder = new SchedeCalciatoriArrayAdapter.PlayerHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_player_list_item, parent, false));
        // Set once per holder here rather than on each bind, because the position is looked up
        // when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SchedeCalciatoriArrayAdapter.PlayerHolder holder, int position)
    {
        SchedaCalciatore scheda = players.get(position);
        holder.bind(context, scheda, scheda.getIdRuoloCustom(MercatoData.getInstance().mRuoliCustomIds));
        MercatoCarrello carrello = MercatoData.getInstance().mCarrello;
        // The lookup wraps the id in a new Calciatore, so whether it matches depends on how
        // Calciatore's equals compares two objects. With no cart, or in standalone mode, nothing
        // is dimmed.
        boolean inCarrello = !standalone && carrello != null && carrello.Acquisti.contains(new Calciatore(scheda.getId()));
        // Alpha is set in both directions so a recycled holder does not keep the dimming.
        holder.itemView.setAlpha(inCarrello ? 0.4f : 1f);
    }
}
