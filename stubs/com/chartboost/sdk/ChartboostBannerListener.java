// Stand-in for the Chartboost SDK: only what ChartboostAdapter calls; no ads are fetched.
package com.chartboost.sdk;

import com.chartboost.sdk.Events.*;

public interface ChartboostBannerListener {
    void onAdCached(ChartboostCacheEvent event, ChartboostCacheError error);
    void onAdShown(ChartboostShowEvent event, ChartboostShowError error);
    void onAdClicked(ChartboostClickEvent event, ChartboostClickError error);
}
