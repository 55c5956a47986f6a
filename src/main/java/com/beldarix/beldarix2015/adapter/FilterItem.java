package com.beldarix.beldarix2015.adapter;

import android.view.View;

/**
 * A row of FilterArrayAdapter: name is a string resource, icon a drawable (-1 for none), type one
 * of the adapter's row types, span its width in grid columns.
 */
public class FilterItem
{
    public int name;
    public int icon;
    public int type;
    public boolean checked;
    public int span;
    public String[] values;
    public int selected = -1;
    private OnItemClickListener clickListener;
    private OnItemSelectedListener selectedListener;

    public FilterItem(int name, int icon, int type, boolean checked, int span, OnItemClickListener listener)
    {
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.checked = checked;
        this.span = span;
        this.clickListener = listener;
    }

    public FilterItem(int name, int icon, int type, String[] values, int selected, int span, OnItemSelectedListener listener)
    {
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.values = values;
        this.selected = selected;
        this.span = span;
        this.selectedListener = listener;
    }

    public void onClick(View view, int position)
    {
        if (clickListener != null)
            clickListener.onItemClick(view, position);
    }

    /**
     * The chosen index is kept, so a rebound dropdown shows it again.
     */
    public void onSelect(Object value, int position)
    {
        this.selected = position;
        if (selectedListener != null)
            selectedListener.onItemSelect(value, position);
    }
}
