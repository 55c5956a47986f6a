/*
 * Callback through which the adapters report a tapped view together with its adapter position.
 */
package com.beldarix.beldarix2015.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
