package com.beldarix.beldarix2015.api;

import androidx.core.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * An endpoint URL with its query parameters. Subclasses pass the endpoint to the constructor and
 * add their parameters in order; buildUrl() appends them as a query string with URL-encoded
 * values (keys are used as written, a null value is sent empty).
 */
public class APIUrl {
    protected String baseUrl;
    protected List<Pair<String, String>> params;

    public APIUrl(String url) {
        baseUrl = url;
        params = new ArrayList<>();
    }

    public String buildUrl() {
        if (params.isEmpty())
            return baseUrl;
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append(baseUrl.indexOf('?') < 0 ? '?' : '&');
        boolean first = true;
        for (Pair<String, String> pp : params) {
            if (!first)
                sb.append('&');
            first = false;
            sb.append(pp.first).append('=').append(encode(pp.second));
        }
        return sb.toString();
    }

    static String encode(String value) {
        if (value == null)
            return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
