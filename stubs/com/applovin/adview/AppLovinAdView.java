// Stand-in for the AppLovin SDK: only what AppLovinAdapter calls; no ads are fetched.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    public final AppLovinSdk sdk;
    public final AppLovinAdSize size;
    public AppLovinAdClickListener clickListener;
    public AppLovinAd ad;
    public boolean paused, destroyed;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        this.sdk = sdk;
        this.size = size;
    }

    public void setAdClickListener(AppLovinAdClickListener l) { clickListener = l; }

    /**
     * Only stores the ad and draws nothing, unlike AppLovin, which renders the ad in this view.
     */
    public void renderAd(AppLovinAd ad) { this.ad = ad; }

    public void pause() { paused = true; }

    public void resume() { paused = false; }

    public void destroy() { destroyed = true; ad = null; }
}
