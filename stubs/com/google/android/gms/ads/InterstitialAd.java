// Stand-in for the Google Mobile Ads SDK: only what AdMobMediation calls; no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public String adUnitId;
    public AdListener adListener;
    public AdRequest request;
    public boolean loaded;

    public InterstitialAd(Context c) {}

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String id) { adUnitId = id; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener l) { adListener = l; }
    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest r) {
        request = r;
        MobileAds.post(() -> {
            AdListener l = adListener;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (l != null) l.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
                return;
            }
            loaded = true;
            if (l != null) l.onAdLoaded();
        });
    }

    /**
     * Reports opened, then closed, without displaying anything, unlike the Google Mobile Ads SDK,
     * which shows the ad full screen.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        MobileAds.post(() -> { if (adListener != null) adListener.onAdOpened(); });
        MobileAds.post(() -> { if (adListener != null) adListener.onAdClosed(); });
    }
}
