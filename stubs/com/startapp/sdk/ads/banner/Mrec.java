// Stand-in for the StartApp SDK: only what StartAppAdapter calls; no ads are fetched.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class Mrec extends BannerStandard {
    public Mrec(Context c, AdPreferences p, BannerListener l) { super(c, p, l); }
}
