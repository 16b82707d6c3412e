// Stand-in for the Google Mobile Ads SDK: only what AdMobMediation calls; no ads are fetched.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    public final String adUnitId;
    public AdRequest request;
    public boolean loaded;

    public RewardedAd(Context c, String adUnitId) { this.adUnitId = adUnitId; }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest r, RewardedAdLoadCallback cb) {
        request = r;
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                cb.onRewardedAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
                return;
            }
            loaded = true;
            cb.onRewardedAdLoaded();
        });
    }

    /**
     * Grants a reward and closes at once without showing anything, unlike the Google Mobile Ads
     * SDK, which rewards only after the ad is watched.
     */
    public void show(Activity a, RewardedAdCallback cb) {
        if (!loaded) {
            post(() -> cb.onRewardedAdFailedToShow(new AdError(0, "Ad not loaded")));
            return;
        }
        loaded = false;
        post(cb::onRewardedAdOpened);
        post(() -> cb.onUserEarnedReward(new RewardItem()));
        post(cb::onRewardedAdClosed);
    }
}
