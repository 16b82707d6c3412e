// Stand-in for the Chartboost SDK: only what ChartboostAdapter calls; no ads are fetched.
package com.chartboost.sdk;

import android.content.Context;
import android.widget.FrameLayout;
import com.chartboost.sdk.Banner.BannerSize;
import com.chartboost.sdk.Events.ChartboostCacheEvent;
import com.chartboost.sdk.Events.ChartboostShowEvent;

public class ChartboostBanner extends FrameLayout {
    public final String location;
    public final BannerSize size;
    public ChartboostBannerListener listener;
    public boolean autoRefresh = true, detached;

    public ChartboostBanner(Context c, String location, BannerSize size, ChartboostBannerListener l) {
        super(c);
        this.location = location; this.size = size; listener = l;
    }

    public void setAutomaticallyRefreshesContent(boolean b) { autoRefresh = b; }

    /**
     * Always reports a cached ad with a null error, unlike Chartboost, which fetches a banner and
     * can report a cache error.
     */
    public void cache() {
        Chartboost.post(() -> { ChartboostBannerListener l = listener; if (l != null) l.onAdCached(new ChartboostCacheEvent(location), null); });
    }

    public void show() {
        Chartboost.post(() -> { ChartboostBannerListener l = listener; if (l != null) l.onAdShown(new ChartboostShowEvent(location), null); });
    }

    public void detachBanner() { detached = true; listener = null; }
}
