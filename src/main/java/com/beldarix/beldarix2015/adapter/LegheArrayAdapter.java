/*
 * Binds league cards from the shared Vector it was given. onBindViewHolder sets each card's text
 * and the visibility or enabled state of its buttons from the LegheCard. CardHolder registers
 * itself once, at creation, as the click listener on six views. Every click goes to the single
 * OnItemClickListener with the clicked view and the current adapter position, so the listener
 * tells the actions apart by the view's id.
 */
package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.model.leghe.LegheCard;
import com.beldarix.beldarix2015.model.leghe.LegheFilter;

import java.util.Vector;

/**
 * League cards to join: name, teams in/maximum, competitions and market type. Each button reaches
 * the listener with its own view id (prizes, join, competitions, live auction, rules). Joining is
 * offered only while a slot is free, prizes only where the league has them, the live auction only
 * for auction markets.
 */
public class LegheArrayAdapter extends RecyclerView.Adapter<LegheArrayAdapter.CardHolder>
{
    private final Context context;
    private final Vector<LegheCard> leghe;
    private OnItemClickListener itemClickListener;

    /**
     * The rows show the shared list the filter has loaded; the filter itself changes nothing in them.
     */
    public LegheArrayAdapter(Context context, Vector<LegheCard> leghe, LegheFilter filter)
    {
        this.context = context;
        this.leghe = leghe;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount()
    {
        return leghe.size();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.leghe_card_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position)
    {
        LegheCard card = leghe.get(position);
        // Any market type other than F_MERCATO_ASTA is shown as the quotations market.
        boolean asta = card.tipoMercato == LegheFilter.F_MERCATO_ASTA;
        holder.nome.setText(card.nomeLega);
        // views_squadre_count gets the current team count first and then the maximum, for example
        // 7 and 10.
        holder.squadre.setText(context.getString(R.string.views_squadre_count, card.curNumSquadre, card.maxNumSquadre));
        holder.competizioni.setText(card.competizioni);
        holder.mercato.setText(asta ? R.string.views_mercato_asta : R.string.views_mercato_quotazioni);
        holder.astaLiveButton.setVisibility(asta ? View.VISIBLE : View.GONE);
        // A null or empty urlPremi hides the prizes button.
        holder.premiButton.setVisibility(card.urlPremi != null && card.urlPremi.length() > 0 ? View.VISIBLE : View.GONE);
        // With 7 of 10 teams the join button is enabled. At 10 of 10, or when the current count
        // exceeds the maximum, it is disabled, and a disabled view receives no clicks.
        holder.iscrivitiButton.setEnabled(card.maxNumSquadre > card.curNumSquadre);
    }

    class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView nome, squadre, competizioni, mercato;
        View premiButton, iscrivitiButton, astaLiveButton;

        CardHolder(View itemView)
        {
            super(itemView);
            nome = itemView.findViewById(R.id.lega_nome);
            squadre = itemView.findViewById(R.id.lega_squadre);
            competizioni = itemView.findViewById(R.id.lega_tipo_competizioni);
            mercato = itemView.findViewById(R.id.lega_mercato);
            premiButton = itemView.findViewById(R.id.premium_button);
            iscrivitiButton = itemView.findViewById(R.id.lega_iscriviti_btn);
            astaLiveButton = itemView.findViewById(R.id.lega_asta_live_btn);
            // The competitions table and the competitions text lead to one action, and the
            // listener may receive either view, so both ids need the same handling. Listeners are
            // attached even to buttons that binding later hides.
            int[] clickable = {R.id.premium_button, R.id.lega_iscriviti_btn, R.id.lega_competizioni_table,
                    R.id.lega_tipo_competizioni, R.id.lega_asta_live_btn, R.id.lega_regole};
            for (int id : clickable)
                itemView.findViewById(id).setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
