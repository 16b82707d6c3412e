// Stand-in for the StartApp SDK: only what StartAppAdapter calls; no ads are fetched.
package com.startapp.sdk.ads.banner.banner3d;

import android.content.Context;
import com.startapp.sdk.ads.banner.BannerBase;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class Banner3D extends BannerBase {
    public Banner3D(Context c, AdPreferences p, BannerListener l) { super(c, p, l); }
}
