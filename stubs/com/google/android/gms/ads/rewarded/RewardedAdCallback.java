// Stand-in for the Google Mobile Ads SDK: only what AdMobMediation calls; no ads are fetched.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem item);
    public void onRewardedAdOpened() {}
    public void onRewardedAdClosed() {}
    public void onRewardedAdFailedToShow(AdError error) {}
}
