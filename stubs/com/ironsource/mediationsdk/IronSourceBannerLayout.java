// Stand-in for the IronSource SDK: only what IronSourceAdapter calls; no ads are fetched.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    public final ISBannerSize size;
    public String placementName;
    public boolean destroyed;
    private BannerListener listener;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public BannerListener getBannerListener() { return listener; }
    public void setBannerListener(BannerListener l) { listener = l; }
}
