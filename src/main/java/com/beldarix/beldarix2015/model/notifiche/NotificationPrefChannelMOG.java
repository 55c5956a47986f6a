package com.beldarix.beldarix2015.model.notifiche;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

// A group of channels (e.g. one per club) shown with an icon and switched by its global channel.
public class NotificationPrefChannelMOG {

    public String description = "";
    // drawable name, null when the group has no icon
    public String imgName;
    public NotificationPrefChannel global;

    public static NotificationPrefChannelMOG fromJSON(JSONObject json) {
        NotificationPrefChannelMOG mog = new NotificationPrefChannelMOG();
        mog.description = json.optString("description");
        String img = json.optString("imgName");
        mog.imgName = json.isNull("imgName") || img.length() == 0 ? null : img;
        JSONObject global = json.optJSONObject("global");
        if (global != null) mog.global = NotificationPrefChannel.fromJSON(global);
        return mog;
    }

    public static Vector<NotificationPrefChannelMOG> fromJSONtoArray(JSONArray array) {
        Vector<NotificationPrefChannelMOG> list = new Vector<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) list.add(fromJSON(json));
        }
        return list;
    }
}
