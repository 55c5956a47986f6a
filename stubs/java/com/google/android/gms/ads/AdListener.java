// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener, because the Ads SDK's public classes
// (play-services-ads-api) aren't served here. No ad service is rebuilt: see admanager.AdManagerAdView.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
