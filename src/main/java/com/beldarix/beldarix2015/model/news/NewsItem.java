/*
 * Turns the server's news JSON into NewsItem objects, each with a nested Site for its source.
 * fromJSONtoArray walks an array and hands each object to fromJSON, which fills the fields and
 * delegates the "site" object to Site.fromJSON. Missing text keys come back as empty strings, so
 * only pubTimestamp and site need extra handling.
 */
package com.beldarix.beldarix2015.model.news;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

public class NewsItem {

    public long id;
    public String title = "";
    public String description = "";
    public String content = "";
    public String imageUrl = "";
    public Date pubTimestamp;
    public String creator = "";
    public String link = "";
    public Site site = new Site();

    public static class Site {
        public String name = "";
        public String hexColor = "000000";
        public String imageUrl = "";
        public String url = "";

        public static Site fromJSON(JSONObject json) {
            Site site = new Site();
            // A missing or non-object "site" still yields a Site, so callers can read item.site
            // without a null check.
            if (json == null) return site;
            site.name = json.optString("name");
            // The default is passed back in, so a feed without "hexColor" keeps "000000" instead
            // of an empty string.
            site.hexColor = json.optString("hexColor", site.hexColor);
            site.imageUrl = json.optString("imageUrl");
            site.url = json.optString("url");
            return site;
        }
    }

    /**
     * A missing id or pubTimestamp reads as 0, so such an item gets id 0 and a date at the epoch
     * itself.
     */
    public static NewsItem fromJSON(JSONObject json) {
        NewsItem item = new NewsItem();
        item.id = json.optLong("id");
        item.title = json.optString("title");
        item.description = json.optString("description");
        item.content = json.optString("content");
        item.imageUrl = json.optString("imageUrl");
        // seconds since the epoch
        item.pubTimestamp = new Date(json.optLong("pubTimestamp") * 1000L);
        item.creator = json.optString("creator");
        item.link = json.optString("link");
        item.site = Site.fromJSON(json.optJSONObject("site"));
        return item;
    }

    public static ArrayList<NewsItem> fromJSONtoArray(JSONArray array) {
        ArrayList<NewsItem> list = new ArrayList<>();
        // A null array gives an empty list, and entries that are not objects are skipped rather
        // than failing the whole feed.
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) list.add(fromJSON(json));
        }
        return list;
    }
}
