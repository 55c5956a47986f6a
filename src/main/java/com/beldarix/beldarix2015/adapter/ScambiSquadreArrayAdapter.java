/*
 * Spinner adapter that shows each entry by its team's name, using the platform's simple spinner
 * layouts for the closed and the open spinner. getView and getDropDownView both go through bind,
 * which reuses the recycled view when there is one and writes the name into its text1 view.
 * setData replaces the vector, turning null into an empty one, and notifies the spinner. getData
 * returns that same vector, not a copy.
 */
package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldarix.beldarix2015.model.scambi.ScambiSquadra;

import java.util.Vector;

/**
 * Spinner of the teams a trade can be proposed to, by team name.
 */
public class ScambiSquadreArrayAdapter extends BaseAdapter
{
    private final Context context;
    private Vector<ScambiSquadra> data;

    public ScambiSquadreArrayAdapter(Context context, Vector<ScambiSquadra> data)
    {
        this.context = context;
        this.data = data;
    }

    public Vector<ScambiSquadra> getData()
    {
        return data;
    }

    public void setData(Vector<ScambiSquadra> data)
    {
        this.data = (data != null) ? data : new Vector<ScambiSquadra>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public ScambiSquadra getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions double as ids, so an id does not follow its team across a setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout)
    {
        // A new view is inflated only when the spinner offers none to reuse.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        // An entry without a team shows an empty name, so a reused view does not keep the previous
        // team's name.
        ScambiSquadra squadra = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(squadra.squadra != null ? squadra.squadra.name : "");
        return convertView;
    }
}
