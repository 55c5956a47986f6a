/*
 * Binds the trades of one team, identified by idSquadra, to rows showing the date, both teams,
 * what each side gives and a status label. onBindViewHolder compares idSquadra with the team on
 * each side to decide which action buttons appear. describe builds each side's text from its
 * players and credits. Only the buttons carry the click handler, not the row, and the listener
 * also receives the row's adapter position.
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
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.scambi.Scambio;
import com.beldarix.beldarix2015.util.Utils;

import java.util.List;
import java.util.Vector;

/**
 * Trades of the user's team: each side's team, players and credits, and the state. While a trade
 * is waiting (status 0), the team that proposed it can cancel it and the other team can accept or
 * refuse it; the buttons reach the listener with their view id.
 */
public class ScambiListAdapter extends RecyclerView.Adapter<ScambiListAdapter.ScambioHolder>
{
    private final Context context;
    private final Vector<Scambio> scambi;
    /**
     * The viewing team's id, compared with ID_Squadra on both sides of each trade to choose which
     * buttons to show.
     */
    private final long idSquadra;
    private OnItemClickListener itemClickListener;

    public ScambiListAdapter(Context context, Vector<Scambio> scambi, long idSquadra)
    {
        this.context = context;
        this.scambi = scambi;
        this.idSquadra = idSquadra;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount()
    {
        return scambi.size();
    }

    @NonNull
    @Override
    public ScambioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ScambioHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scambi_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ScambioHolder holder, int position)
    {
        Scambio scambio = scambi.get(position);
        // A timestamp of 0 or less leaves the date blank.
        holder.data.setText(scambio.timestamp > 0 ? Utils.DateTime.prettyDate(scambio.timestamp) : "");
        // A missing team gives an empty name instead of null, and the code below also hides that
        // side's buttons.
        holder.squadraOut.setText(scambio.squadraOut != null ? scambio.squadraOut.name : "");
        holder.squadraIn.setText(scambio.squadraIn != null ? scambio.squadraIn.name : "");
        // calciatoriOut and calciatoriIn must not be null, because describe iterates over them.
        holder.calciatoriOut.setText(describe(scambio.calciatoriOut, scambio.creditiOut));
        holder.calciatoriIn.setText(describe(scambio.calciatoriIn, scambio.creditiIn));
        holder.stato.setText(stato(scambio.status));

        // The buttons depend on both the status and the viewer's side. Example: for a status 0
        // trade whose squadraOut id equals idSquadra, only annulla shows. If squadraIn matches
        // instead, accetta and rifiuta show. Any other status hides all three.
        boolean waiting = scambio.status == 0;
        boolean proposer = scambio.squadraOut != null && scambio.squadraOut.ID_Squadra == idSquadra;
        boolean receiver = scambio.squadraIn != null && scambio.squadraIn.ID_Squadra == idSquadra;
        // Every button's visibility is set on each bind, so a recycled row does not keep buttons
        // from a previous trade.
        holder.annulla.setVisibility(waiting && proposer ? View.VISIBLE : View.GONE);
        holder.accetta.setVisibility(waiting && receiver ? View.VISIBLE : View.GONE);
        holder.rifiuta.setVisibility(waiting && receiver ? View.VISIBLE : View.GONE);
    }

    /** The label of a status: 0 in progress, 1 accepted, 2 refused, 6 cancelled, 7 invalidated. */
    private static int stato(int status)
    {
        // Any status other than 0, 1, 6 and 7, not only 2, gets the refused label. The method
        // returns a string resource id, which TextView.setText resolves.
        switch (status) {
            case 0: return R.string.views_scambio_in_corso;
            case 1: return R.string.views_scambio_accettato;
            case 6: return R.string.views_scambio_annullato;
            case 7: return R.string.views_scambio_invalidato;
            default: return R.string.views_scambio_rifiutato;
        }
    }

    /** One player a line, then the credits when there are any. */
    private String describe(List<Calciatore> calciatori, int crediti)
    {
        // Example: players A and B with 10 credits give "A\nB\n" followed by the credits text. No
        // players and 0 credits give an empty string.
        StringBuilder text = new StringBuilder();
        for (Calciatore c : calciatori) {
            if (text.length() > 0)
                text.append('\n');
            text.append(c.calciatore);
        }
        if (crediti > 0) {
            // A newline is added only between entries, so the text never starts or ends with a
            // blank line.
            if (text.length() > 0)
                text.append('\n');
            // The credits text comes from the views_crediti_scambio resource, with the amount as
            // its format argument. This is the only place the adapter uses context.
            text.append(context.getString(R.string.views_crediti_scambio, crediti));
        }
        return text.toString();
    }

    class ScambioHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView data, squadraOut, squadraIn, calciatoriOut, calciatoriIn, stato;
        View accetta, annulla, rifiuta;

        ScambioHolder(View itemView)
        {
            super(itemView);
            data = itemView.findViewById(R.id.scambi_data);
            squadraOut = itemView.findViewById(R.id.scambi_squadra_out);
            squadraIn = itemView.findViewById(R.id.scambi_squadra_in);
            calciatoriOut = itemView.findViewById(R.id.scambi_calciatori_out);
            calciatoriIn = itemView.findViewById(R.id.scambi_calciatori_in);
            stato = itemView.findViewById(R.id.scambi_stato);
            accetta = itemView.findViewById(R.id.scambi_accetta);
            annulla = itemView.findViewById(R.id.scambi_annulla);
            rifiuta = itemView.findViewById(R.id.scambi_rifiuta);
            // The row itself gets no click handler; only these three buttons report taps, and a
            // button hidden with GONE cannot be pressed.
            accetta.setOnClickListener(this);
            annulla.setOnClickListener(this);
            rifiuta.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The view passed on is the pressed button, so the listener tells accept, cancel and
            // refuse apart by its id.
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
