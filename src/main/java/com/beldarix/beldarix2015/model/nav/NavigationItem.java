package com.beldarix.beldarix2015.model.nav;

import com.beldarix.beldarix2015.fragment.Fragments;

// An entry of the dashboard grids and of the navigation drawer; the adapters draw it by type
// (its layout), dark (drawer style) and enabled.
public class NavigationItem {

    private Fragments.Tag tag;
    private int type;
    private boolean dark = false;
    private boolean enabled = true;

    public NavigationItem() {
    }

    public static NavigationItem create(Fragments.Tag tag, int type) {
        NavigationItem item = new NavigationItem();
        item.setTag(tag);
        item.setType(type);
        return item;
    }

    public Fragments.Tag getTag() {
        return tag;
    }

    public void setTag(Fragments.Tag tag) {
        this.tag = tag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDark() {
        return dark;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
