package com.cleversolutions.ads.mediation;

import androidx.annotation.Nullable;

/**
 * The part of a network that loads and shows a bidding placement for its agent.
 */
public interface MediationBridge {
    void requestAd(@Nullable String adMarkup);

    void showAd();

    void disposeAd();
}
