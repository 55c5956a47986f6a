/*
 * Lists matches in the shared text list row, one row per match. The title joins the home and away
 * club names. The extra view shows the later of the two sides' update times, or is hidden when
 * neither side has one. setData replaces the vector, turning null into an empty one, and redraws
 * the whole list itself. Taps on a row go to the optional listener with the row's adapter
 * position.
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
import com.beldarix.beldarix2015.model.ProbForm;
import com.beldarix.beldarix2015.util.Utils;

import java.util.Vector;

/**
 * The matches with probable lineups: home - away, and when the lineups were last updated.
 */
public class ProbFormArrayAdapter extends RecyclerView.Adapter<ProbFormArrayAdapter.MatchHolder>
{
    private final Context context;
    private Vector<ProbForm> matches;
    private OnItemClickListener itemClickListener;

    public ProbFormArrayAdapter(Context context, Vector<ProbForm> matches)
    {
        this.context = context;
        this.matches = matches;
    }

    public void setData(Vector<ProbForm> matches)
    {
        this.matches = (matches != null) ? matches : new Vector<ProbForm>();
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
        return new MatchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_text_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MatchHolder holder, int position)
    {
        ProbForm match = matches.get(position);
        holder.itemView.findViewById(R.id.list_item_icon).setVisibility(View.GONE);
        // Example: home "A" and away "B" give the title "A - B".
        holder.title.setText(match.nomeClubH + " - " + match.nomeClubA);
        // The newer of the two lineups decides. With home at 1000 and away at 0, updated is 1000
        // and the row shows it; with both at 0 the line is hidden. SquadraH and SquadraA must both
        // be non-null here.
        long updated = Math.max(match.SquadraH.timestamp, match.SquadraA.timestamp);
        // Visibility and text are both reset on every bind, so a recycled row does not show
        // another match's time.
        holder.updated.setVisibility(updated > 0 ? View.VISIBLE : View.GONE);
        holder.updated.setText(updated > 0 ? Utils.DateTime.prettyDate(updated) : "");
    }

    class MatchHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView title, updated;

        MatchHolder(View itemView)
        {
            super(itemView);
            title = itemView.findViewById(R.id.list_item_title);
            updated = itemView.findViewById(R.id.list_item_extra);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The position is read when the tap happens, so it matches the row's current place in
            // the list.
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
