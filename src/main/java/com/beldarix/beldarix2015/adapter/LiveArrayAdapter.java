/*
 * Binds the matchday's matches from a list this adapter keeps and refills. setData replaces both
 * the matches and the ids of matches with definitive votes, then redraws everything.
 * onBindViewHolder picks the score or kick-off time and one status line for each match. Each
 * holder forwards row clicks with its current position. setData clears and refills the same list
 * object passed to the constructor, so the caller sees the same contents.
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
import com.beldarix.beldarix2015.model.core.Calendario;
import com.beldarix.beldarix2015.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The matchday's matches with live score and status (kick-off time before the start). Matches
 * whose votes are definitive are marked so.
 */
public class LiveArrayAdapter extends RecyclerView.Adapter<LiveArrayAdapter.MatchHolder>
{
    private final Context context;
    private final List<Calendario.Partita> matches;
    /**
     * Ids of matches with definitive votes. It is emptied on every setData call, including the
     * one-argument form.
     */
    private final List<Integer> definitive = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public LiveArrayAdapter(Context context, ArrayList<Calendario.Partita> matches)
    {
        this.context = context;
        this.matches = matches;
    }

    public void setData(List<Calendario.Partita> partite)
    {
        // Passing null here means that calling this after the two-argument form clears the
        // definitive ids.
        setData(partite, null);
    }

    /**
     * idPartiteDef: ids of the matches whose votes are definitive.
     */
    public void setData(List<Calendario.Partita> partite, List<Integer> idPartiteDef)
    {
        // The same list object is cleared and then refilled. A null partite leaves it empty.
        matches.clear();
        if (partite != null)
            matches.addAll(partite);
        definitive.clear();
        if (idPartiteDef != null)
            definitive.addAll(idPartiteDef);
        // Uses a full refresh, because both lists can change in any way.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount()
    {
        return matches.size();
    }

    @NonNull
    @Override
    public MatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new MatchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_match_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MatchHolder holder, int position)
    {
        Calendario.Partita match = matches.get(position);
        holder.clubH.setText(match.nomeClubH);
        holder.clubA.setText(match.nomeClubA);
        holder.logoH.setImageDrawable(Utils.loadDrawable(context, "drawable/img_scheda_club_" + match.idClubH));
        holder.logoA.setImageDrawable(Utils.loadDrawable(context, "drawable/img_scheda_club_" + match.idClubA));
        // -1 on either side means no score yet.
        boolean started = match.golH != -1 && match.golA != -1;
        // A 2-1 match shows "2 - 1". Before any score exists, the same slot shows the kick-off
        // time, for example "20:45".
        holder.score.setText(started ? match.golH + " - " + match.golA : Utils.DateTime.formatDate(match.timestamp, "HH:mm"));
        // Status priority: definitive votes first, then the match's own non-empty status, and
        // otherwise the match date formatted as "EEE dd MMM".
        if (definitive.contains(match.idPartita))
            holder.status.setText(R.string.views_voti_definitivi);
        else if (match.status != null && match.status.length() > 0)
            holder.status.setText(match.status);
        else
            holder.status.setText(Utils.DateTime.formatDate(match.timestamp, "EEE dd MMM"));
    }

    class MatchHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView clubH, clubA, score, status;
        ImageView logoH, logoA;

        MatchHolder(View itemView)
        {
            super(itemView);
            clubH = itemView.findViewById(R.id.live_club_h);
            clubA = itemView.findViewById(R.id.live_club_a);
            logoH = itemView.findViewById(R.id.live_logo_h);
            logoA = itemView.findViewById(R.id.live_logo_a);
            score = itemView.findViewById(R.id.live_score);
            status = itemView.findViewById(R.id.live_status);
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
