package com.beldarix.beldarix2015.adapter;

/**
 * A row of a mixed list: its type picks the row layout, its item is the row's data.
 */
public class CustomItem
{
    public int mType;
    public Object mItem;

    public CustomItem(int type, Object item)
    {
        this.mType = type;
        this.mItem = item;
    }

    public int getType()
    {
        return mType;
    }

    public Object getItem()
    {
        return mItem;
    }
}
