package com.beldarix.beldarix2015.api;

import org.json.JSONObject;

/** Callback of an API call run in the background: before the request, with its data, or on failure. */
public interface APIListener {
    void onStart();

    void onSuccess(JSONObject data);

    void onError();
}
