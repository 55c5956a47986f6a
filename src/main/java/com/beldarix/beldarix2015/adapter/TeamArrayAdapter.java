package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * The home screen's team spinner: the user's online teams, then the local ones. The shown team
 * is a panel (tap to choose another team) with a refresh button; both reach the listener with
 * their view id (teamSpinnerPanel, spinner_btn_refresh).
 */
public class TeamArrayAdapter extends BaseAdapter
{
    private final Context context;
    private final Vector<Squadra> data;
    private OnItemClickListener itemClickListener;

    public TeamArrayAdapter(Context context, Vector<Squadra> data)
    {
        this.context = context;
        this.data = data;
    }

    public Vector<Squadra> getData()
    {
        return data;
    }

    public void setData(Vector<Squadra> online, Vector<Squadra> local)
    {
        data.clear();
        if (online != null)
            data.addAll(online);
        if (local != null)
            data.addAll(local);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Squadra getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.team_spinner_item, parent, false);
        Squadra squadra = getItem(position);
        ((TextView) convertView.findViewById(R.id.team_spinner_name)).setText(squadra.name);
        ((TextView) convertView.findViewById(R.id.team_spinner_lega)).setText(squadra.Lega != null ? squadra.Lega.nome : "");
        bindLogo((ImageView) convertView.findViewById(R.id.team_spinner_logo), squadra);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position);
            }
        };
        convertView.findViewById(R.id.teamSpinnerPanel).setOnClickListener(click);
        convertView.findViewById(R.id.spinner_btn_refresh).setOnClickListener(click);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_text_list_item, parent, false);
        Squadra squadra = getItem(position);
        ((TextView) convertView.findViewById(R.id.list_item_title)).setText(squadra.name);
        TextView lega = convertView.findViewById(R.id.list_item_subtitle);
        lega.setVisibility(View.VISIBLE);
        lega.setText(squadra.Lega != null ? squadra.Lega.nome : "");
        bindLogo((ImageView) convertView.findViewById(R.id.list_item_icon), squadra);
        return convertView;
    }

    /** Local teams show the phone icon, online ones their crest. */
    private void bindLogo(ImageView logo, Squadra squadra)
    {
        if (squadra.isLocal())
            logo.setImageResource(R.drawable.smartphone_android_white);
        else if (squadra.stemma != null && squadra.stemma.length() > 0)
            Picasso.get().load(squadra.stemma).placeholder(R.drawable.avatar_anonimo).fit().centerInside().into(logo);
        else
            logo.setImageResource(R.drawable.avatar_anonimo);
    }
}
