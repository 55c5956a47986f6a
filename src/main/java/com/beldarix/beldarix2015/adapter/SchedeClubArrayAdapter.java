/*
 * Lists clubs in the shared text list row, using its icon, title, subtitle and extra views for the
 * crest, name, formation and stars. The crest is looked up by a drawable name built from the club
 * id. The formation line is hidden when the club has none, and the rating is drawn as repeated
 * star characters. Taps on a row go to the optional listener with the row's adapter position.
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
import com.beldarix.beldarix2015.model.guida.SchedaClub;
import com.beldarix.beldarix2015.util.Utils;

import java.util.Vector;

/**
 * The guide's clubs: crest, name, formation and the guide's stars.
 */
public class SchedeClubArrayAdapter extends RecyclerView.Adapter<SchedeClubArrayAdapter.ClubHolder>
{
    private final Context context;
    private final Vector<SchedaClub> clubs;
    private OnItemClickListener itemClickListener;

    public SchedeClubArrayAdapter(Context context, Vector<SchedaClub> clubs)
    {
        this.context = context;
        this.clubs = clubs;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount()
    {
        return clubs.size();
    }

    @NonNull
    @Override
    public ClubHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ClubHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_text_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClubHolder holder, int position)
    {
        SchedaClub club = clubs.get(position);
        // Example: club id 3 loads drawable/img_scheda_club_3.
        holder.crest.setImageDrawable(Utils.loadDrawable(context, "drawable/img_scheda_club_" + club.getId()));
        holder.name.setText(club.nome);
        // A null or empty formation hides the line. setText runs either way, so the hidden view
        // holds this club's value rather than an old one.
        holder.schema.setVisibility(club.getSchema() != null && club.getSchema().length() > 0 ? View.VISIBLE : View.GONE);
        holder.schema.setText(club.getSchema());
        // One star character (U+2605) per point: stelle 3 gives three stars. A value of 0 or less
        // gives an empty string, while the view is still made visible below.
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < club.stelle; i++)
            stars.append('\u2605');
        holder.stars.setVisibility(View.VISIBLE);
        holder.stars.setText(stars);
    }

    class ClubHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView crest;
        TextView name, schema, stars;

        ClubHolder(View itemView)
        {
            super(itemView);
            crest = itemView.findViewById(R.id.list_item_icon);
            name = itemView.findViewById(R.id.list_item_title);
            schema = itemView.findViewById(R.id.list_item_subtitle);
            stars = itemView.findViewById(R.id.list_item_extra);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Taps are ignored while no listener is set.
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
