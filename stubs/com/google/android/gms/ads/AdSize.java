// Stand-in for the Google Mobile Ads SDK: only what AdMobMediation calls; no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50), LEADERBOARD = new AdSize(728, 90),
            MEDIUM_RECTANGLE = new AdSize(300, 250);
    public final int width, height;

    public AdSize(int width, int height) { this.width = width; this.height = height; }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context c, int width) {
        return new AdSize(width, width >= 728 ? 90 : 50);
    }
}
