// Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerAdRequest, because the Ads SDK's
// public classes (play-services-ads-api) aren't served here. The app sets no targeting, so it carries nothing.
package com.google.android.gms.ads.admanager;

public final class AdManagerAdRequest {
    private AdManagerAdRequest() {
    }

    public static final class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
