/*
 * Adds a stats line and a votes button to the export rows of the lineup. getView inflates the
 * roster layout when there is no row to reuse and lets the superclass fill the shared fields. It
 * then writes stats taken from InvFormData's Statistiche, using the stats type, year and newspaper
 * held in its Filter. Both the stats map and the filter are read at bind time, so a changed filter
 * shows only after the list is redrawn.
 */
package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.InvFormData;
import com.beldarix.beldarix2015.model.guida.SchedeFilter;
import com.beldarix.beldarix2015.model.invform.IfCalciatore;
import com.beldarix.beldarix2015.model.stats.Stats;
import com.beldarix.beldarix2015.model.stats.StatsDetail;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * The roster picker of the lineup: the export rows (number, name, club, role) plus the player's
 * stats for the chosen stats tab and a votes button that reaches the listener.
 */
public class InvFormRosaArrayAdapter extends InvFormArrayAdapterExport
{
    private OnItemClickListener itemClickListener;

    public InvFormRosaArrayAdapter(Context context, Vector<IfCalciatore> players)
    {
        super(context, players);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Inflating here means convertView is never null when passed to super.getView. It also
        // guarantees the row carries the calciatore_stats and fplayer_voti views looked up below.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.invform_rosa_list_item, parent, false);
        View row = super.getView(position, convertView, parent);
        bindStats((TextView) row.findViewById(R.id.calciatore_stats), getItem(position));
        row.findViewById(R.id.fplayer_voti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position);
            }
        });
        return row;
    }

    /**
     * Appearances, goals (conceded, for goalkeepers) and fantasy average for the stats tab chosen
     * in the picker, as the lineup lists show them.
     */
    private void bindStats(TextView statsText, IfCalciatore player)
    {
        // The stats line is hidden for null items and for players with no entry in Statistiche.
        Stats stats = (player != null) ? InvFormData.getInstance().Statistiche.get(player.getId()) : null;
        statsText.setVisibility(stats != null ? View.VISIBLE : View.GONE);
        if (stats == null)
            return;
        SchedeFilter filter = InvFormData.getInstance().Filter;
        StatsDetail detail = stats.getStatsDetail(filter.getStatsType(), filter.getStatsYear());
        // Index 2 of calcolaMedie's result is taken as the fantasy average. A value of -1 there
        // means none, and Stats.ND is shown instead.
        double fantamedia = StatsDetail.calcolaMedie(filter.getGiornale(), detail.getMVGazzetta(), detail.getMVCorriere(), detail.getMVBeldarix(),
                detail.getAssistGazzetta(), detail.getAssistCorriere(), detail.getAssistBeldarix(),
                detail.getFantaMediaGazzetta(), detail.getFantaMediaCorriere(), detail.getFantaMediaBeldarix())[2];
        // "#.##" keeps at most two decimals and drops trailing zeros, so 6.456 becomes "6.46" and
        // 6.0 becomes "6".
        statsText.setText(getContext().getString(R.string.views_stats_riga,
                Stats.StatToStringND(detail.getPresenze()),
                Stats.StatToStringND(player.id_ruolo == 1 ? detail.getGolSubiti() : detail.getGolTot()),
                fantamedia != -1 ? new DecimalFormat("#.##").format(fantamedia) : Stats.ND));
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }
}
