package com.beldarix.beldarix2015.service;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Usage events and screen views. The analytics service is not part of this build, so send() writes
 * the event to the log: "s_..." for screens, "e_..." for events, with their parameters and the
 * referral (where the user came from).
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static class Event {
        final Context context;
        final String kind;
        String name;
        String referral;
        final Map<String, Object> params = new LinkedHashMap<>();

        Event(Context context, String kind) {
            this.context = context;
            this.kind = kind;
        }

        public static Event with(Context context) {
            return new Event(context, "event");
        }

        public Event name(String name) {
            this.name = name;
            return this;
        }

        public Event param(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Event referral(String referral) {
            this.referral = referral;
            return this;
        }

        public void send() {
            if (name == null || name.length() == 0)
                return;
            StringBuilder sb = new StringBuilder(kind).append(' ').append(name);
            if (referral != null)
                sb.append(" referral=").append(referral);
            for (Map.Entry<String, Object> e : params.entrySet())
                sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
            Log.i(TAG, sb.toString());
        }
    }

    /** A screen view: an Event of kind "screen". */
    public static class Screen {
        private final Context context;

        Screen(Context context) {
            this.context = context;
        }

        public static Screen with(Context context) {
            return new Screen(context);
        }

        public Event name(String name) {
            return new Event(context, "screen").name(name);
        }
    }
}
