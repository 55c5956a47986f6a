package com.beldarix.beldarix2015.model.news;

import com.beldarix.beldarix2015.R;

// A news feed category: title shown, name is the feed slug sent to the server.
public class NewsCategory {

    public String title;
    public String name;
    public int img;

    public NewsCategory(String title, String name, int img) {
        this.title = title;
        this.name = name;
        this.img = img;
    }

    public static NewsCategory all() {
        return new NewsCategory("Tutte", "all", R.drawable.bg_seriea);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewsCategory && name != null && name.equals(((NewsCategory) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
