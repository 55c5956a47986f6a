/*
 * Fills each row of a list of drawn players from a Vector the caller owns, with the newest at
 * index 0. getView reuses or inflates the row, numbers it by count minus position, and draws the
 * role icon, the photo or club badge, the name, the club and the quotation. It wires the remove
 * button to the listener set through setOnItemClickListener. The adapter removes nothing itself:
 * the listener gets the clicked view and the row position and decides what to do.
 */
package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Players drawn in the auction draw, newest first, each with its draw number and a button that
 * asks the listener to take it off the list.
 */
public class CalciatoriEstrattiArrayAdapter extends ArrayAdapter<SchedaCalciatore>
{
    /**
     * Null until setOnItemClickListener is called, and clicks before that are ignored.
     */
    private OnItemClickListener itemClickListener;

    public CalciatoriEstrattiArrayAdapter(Context context, Vector<SchedaCalciatore> estratti)
    {
        super(context, 0, estratti);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_player_list_item, parent, false);
        SchedaCalciatore scheda = getItem(position);

        // The newest draw is first, so the first row carries the highest number.
        TextView rowNumber = convertView.findViewById(R.id.pl_row_n);
        rowNumber.setVisibility(View.VISIBLE);
        // With five drawn players, position 0 shows 5 and position 4 shows 1.
        rowNumber.setText(String.valueOf(getCount() - position));
        ((ImageView) convertView.findViewById(R.id.pl_ruolo)).setImageDrawable(Utils.loadDrawable(getContext(),
                "drawable/id_ruolo_" + scheda.getIdRuoloCustom(MercatoData.getInstance().mRuoliCustomIds)));
        ImageView logo = convertView.findViewById(R.id.pl_logo);
        // A missing or empty image URL falls back to the club avatar, chosen by club id. Otherwise
        // Picasso loads the photo, shows the anonymous avatar as a placeholder and fits the image
        // inside the view.
        if (scheda.getImgUrl() != null && scheda.getImgUrl().length() > 0)
            Picasso.get().load(scheda.getImgUrl()).placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo"))
                    .fit().centerInside().into(logo);
        else
            logo.setImageDrawable(Utils.loadDrawable(getContext(), "drawable/avatar_club_" + scheda.getIdClub()));
        ((TextView) convertView.findViewById(R.id.pl_nome)).setText(scheda.getCalciatore());
        ((TextView) convertView.findViewById(R.id.pl_club)).setText(scheda.getNomeClub());
        ((TextView) convertView.findViewById(R.id.pl_voto)).setText("");
        ((TextView) convertView.findViewById(R.id.pl_valore)).setText(scheda.quotazione > 0 ? String.valueOf(scheda.quotazione) : "-");

        // The action button is made visible on every bind. Its click passes the position captured
        // when this row was bound.
        View remove = convertView.findViewById(R.id.pl_action);
        remove.setVisibility(View.VISIBLE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position);
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }
}
