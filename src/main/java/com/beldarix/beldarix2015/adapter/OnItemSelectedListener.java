/*
 * Callback that passes a selected object together with its position in a list.
 */
package com.beldarix.beldarix2015.adapter;

public interface OnItemSelectedListener {
    void onItemSelect(Object selected, int position);
}
