package com.beldarix.beldarix2015.view;

import android.content.Context;

/**
 * Divider between list rows; orientation 1 is vertical (LinearLayoutManager.VERTICAL).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration
{
    public DividerItemDecoration(Context context, int orientation)
    {
        super(context, orientation);
    }
}
