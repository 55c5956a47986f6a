/*
 * Builds a row of heart icons in a container view and keeps how many are lit in step with a
 * preference level. setupPlayerPrefBarItems fills the row once, all click handlers share one
 * level, and showLevel redraws by alpha only after the listener accepts a change.
 */
package com.beldarix.beldarix2015.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldarix.beldarix2015.R;

/**
 * A player's preference as a row of hearts (0 = none, up to MAX_PREFERENZA). Tapping a heart asks
 * the listener to set that level, or 0 when it is the current one; the bar changes only if the
 * listener accepts.
 */
public class PlayerPrefBar
{
    private static final int MAX_PREFERENZA = 3;
    private static final float ALPHA_OFF = 0.3f;

    public interface PlayerPrefBarListener {
        boolean onClicked(int newPreferenza);
    }

    public static void setupPlayerPrefBarItems(View container, int preferenza, final PlayerPrefBarListener listener)
    {
        // Anything that is not a ViewGroup cannot hold the hearts, so nothing is built.
        if (!(container instanceof ViewGroup))
            return;
        final ViewGroup bar = (ViewGroup) container;
        bar.removeAllViews();
        // This is a one-element array so that every click handler can read and update the same
        // level. For example, a tap on heart 2 at level 2 asks for 0, and the next tap on heart 2
        // asks for 2 again.
        final int[] current = {preferenza};
        // This is 32 dp in pixels: at density 2.0 each heart is 64 by 64 px.
        int size = (int) (32 * bar.getResources().getDisplayMetrics().density);
        for (int i = 1; i <= MAX_PREFERENZA; i++) {
            final int level = i;
            ImageView item = new ImageView(bar.getContext());
            item.setImageResource(R.drawable.gaf_menu_icon_cuore);
            item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newPreferenza = (level == current[0]) ? 0 : level;
                    if (listener != null && listener.onClicked(newPreferenza)) {
                        current[0] = newPreferenza;
                        showLevel(bar, newPreferenza);
                    }
                }
            });
            bar.addView(item, new LinearLayout.LayoutParams(size, size));
        }
        showLevel(bar, preferenza);
    }

    private static void showLevel(ViewGroup bar, int preferenza)
    {
        // Child i stands for level i+1, so at level 2 the first two hearts are opaque and the
        // third is at 0.3 alpha.
        for (int i = 0; i < bar.getChildCount(); i++)
            bar.getChildAt(i).setAlpha(i < preferenza ? 1f : ALPHA_OFF);
    }
}
