// Stand-in for the StartApp SDK: only what StartAppAdapter calls; no ads are fetched.
package com.startapp.sdk.ads.banner.bannerstandard;

import android.content.Context;
import com.startapp.sdk.ads.banner.BannerBase;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class BannerStandard extends BannerBase {
    public BannerStandard(Context c, AdPreferences p, BannerListener l) { super(c, p, l); }
}
