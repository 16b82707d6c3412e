// Stand-in for the IronSource SDK: only what IronSourceAdapter calls; no ads are fetched.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyInterstitialListener {
    void onInterstitialAdReady(String id);
    void onInterstitialAdLoadFailed(String id, IronSourceError error);
    void onInterstitialAdOpened(String id);
    void onInterstitialAdClosed(String id);
    void onInterstitialAdShowFailed(String id, IronSourceError error);
    void onInterstitialAdClicked(String id);
}
