// Stand-in for the Google Mobile Ads SDK: only what AdMobMediation calls; no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public String adUnitId;
    public AdSize adSize;
    public AdListener adListener;
    public AdRequest request;
    public boolean paused, destroyed;

    public AdView(Context c) { super(c); }

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String id) { adUnitId = id; }
    public AdSize getAdSize() { return adSize; }
    public void setAdSize(AdSize s) { adSize = s; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener l) { adListener = l; }
    public void pause() { paused = true; }
    public void resume() { paused = false; }
    public void destroy() { destroyed = true; }

    /**
     * Reports success for any non-empty unit id without fetching, unlike the Google Mobile Ads
     * SDK, which requests an ad and may fail.
     */
    public void loadAd(AdRequest r) {
        request = r;
        MobileAds.post(() -> {
            AdListener l = adListener;
            if (l == null || destroyed) return;
            if (adUnitId == null || adUnitId.isEmpty()) l.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
            else l.onAdLoaded();
        });
    }
}
