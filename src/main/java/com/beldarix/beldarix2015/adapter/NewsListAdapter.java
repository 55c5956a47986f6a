package com.beldarix.beldarix2015.adapter;

import android.content.Context;

import com.beldarix.beldarix2015.model.news.NewsItem;
import com.beldarix.beldarix2015.util.Utils;

import java.util.ArrayList;

/**
 * The news list: the carousel's cards, with the publication date beside the source.
 */
public class NewsListAdapter extends NewsCarouselAdapter
{
    public NewsListAdapter(Context context, ArrayList<NewsItem> items)
    {
        super(context, items);
    }

    @Override
    protected CharSequence subtitle(NewsItem item)
    {
        CharSequence site = super.subtitle(item);
        return item.pubTimestamp != null ? site + " - " + Utils.DateTime.getDate(item.pubTimestamp) : site;
    }
}
