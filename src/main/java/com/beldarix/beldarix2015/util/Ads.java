package com.beldarix.beldarix2015.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * Full-screen ads between screens and the rewarded ad that unlocks the guide for a while. Callers
 * ask only when the user hasn't bought "no ads" (purchaseNoAds()). The pacing comes from the server
 * (checkAppVersion, kept in the "ads" preferences): at most one ad every secTraAds seconds and every
 * numSchermate screens; oguryFV 1 allows the ad shown when the dashboard opens.
 */
public class Ads {
    private static final String PREFS = "ads";
    private static final String UNIT_INTERSTITIAL = "/YOUR_NETWORK_CODE/beldarix_interstitial";
    private static final String UNIT_FV = "/YOUR_NETWORK_CODE/beldarix_fv";
    private static final String UNIT_REWARDED = "/YOUR_NETWORK_CODE/beldarix_rewarded";

    public interface AdsListener {
        void onAdLoaded();

        void onAdCompleted();

        void onAdFailed();
    }

    /** Counts a screen and shows an ad when the pacing allows one. */
    public static void show(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int screens = prefs.getInt("screensSinceAd", 0) + 1;
        long now = System.currentTimeMillis() / 1000;
        if (screens < prefs.getInt("numSchermate", 3) || now - prefs.getLong("tsLastAd", 0) < prefs.getInt("secTraAds", 120)) {
            prefs.edit().putInt("screensSinceAd", screens).apply();
            return;
        }
        load(activity, UNIT_INTERSTITIAL, null);
    }

    /** The ad shown when the dashboard opens, if the server allows it (oguryFV). */
    public static void showFV(Activity activity) {
        if (activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("oguryFV", 1) == 1)
            load(activity, UNIT_FV, null);
    }

    /**
     * Requests a full-screen ad and shows it in a dialog once it is filled. The pacing restarts
     * from a shown ad. The listener hears whether it loaded, failed, or was seen to the end
     * (the dialog closed).
     */
    static void load(final Activity activity, String unit, final AdsListener listener) {
        final AdManagerAdView adView = new AdManagerAdView(activity);
        adView.setAdUnitId(unit);
        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (activity.isFinishing())
                    return;
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putInt("screensSinceAd", 0)
                        .putLong("tsLastAd", System.currentTimeMillis() / 1000).apply();
                if (listener != null)
                    listener.onAdLoaded();
                new AlertDialog.Builder(activity)
                        .setView(adView)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (listener != null)
                                    listener.onAdCompleted();
                            }
                        })
                        .show();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                if (listener != null)
                    listener.onAdFailed();
            }
        });
        adView.loadAd(new AdManagerAdRequest.Builder().build());
    }

    /** The rewarded ad offered in place of the guide purchase; sbloccoInMin (from the server) is how long it unlocks the guide. */
    public static class _Rewarded {
        private static _Rewarded instance;

        private final Activity activity;
        public int sbloccoInMin;
        private AdsListener listener;

        private _Rewarded(Activity activity) {
            this.activity = activity;
            this.sbloccoInMin = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("sbloccoInMin", 120);
        }

        public static synchronized _Rewarded getInstance(Activity activity) {
            if (instance == null || instance.activity != activity)
                instance = new _Rewarded(activity);
            return instance;
        }

        public _Rewarded withListener(AdsListener listener) {
            this.listener = listener;
            return this;
        }

        /** type says what the reward is for (1: the guide). */
        public void load(int type) {
            Ads.load(activity, UNIT_REWARDED + "_" + type, listener);
        }
    }
}
