/*
 * Picking the position already selected normally reports nothing, so both setSelection overloads
 * note whether the position is unchanged and then call the listener themselves.
 */
package com.beldarix.beldarix2015.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that reports a selection to its listener also when the same position is picked again.
 */
public class CustomSpinner extends AppCompatSpinner
{
    public CustomSpinner(Context context) { super(context); }

    public CustomSpinner(Context context, AttributeSet attrs) { super(context, attrs); }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    public void setSelection(int position)
    {
        // This must be read before super, which makes the position equal in every case.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same)
            reselect(position);
    }

    @Override
    public void setSelection(int position, boolean animate)
    {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (same)
            reselect(position);
    }

    private void reselect(int position)
    {
        // The call is skipped with no listener, no adapter, or a position outside the adapter's
        // range.
        if (getOnItemSelectedListener() != null && position >= 0 && getAdapter() != null && position < getAdapter().getCount())
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
