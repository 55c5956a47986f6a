package com.beldarix.beldarix2015.view.stickyitem;

public interface OnStickyChangeListener {
    /** The sticky row is on screen in the list, so the pinned copy is not needed. */
    void onInVisible();

    /** The sticky row at childAdapterPosition is scrolled out of the list: pin a copy. */
    void onScrollable(int childAdapterPosition);
}
