// Stand-in for the AppLovin SDK: only what AppLovinAdapter calls; no ads are fetched.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    public final String zoneId;
    public final AppLovinSdk sdk;
    public volatile AppLovinAd ad;
    private final Handler h = new Handler(Looper.getMainLooper());

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) { return create(null, sdk); }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public boolean isAdReadyToDisplay() { return ad != null; }

    /**
     * Always succeeds on the main thread with a locally made ad, unlike AppLovin, which fetches
     * one and can report failure.
     */
    public void preload(AppLovinAdLoadListener l) {
        h.post(() -> {
            ad = new AppLovinAd(zoneId, AppLovinAdSize.INTERSTITIAL);
            if (l != null) l.adReceived(ad);
        });
    }

    /**
     * Ignores the context and the reward listener and plays nothing, reporting full playback at
     * once, unlike AppLovin, which plays the video.
     */
    public void show(Context context, Object rewardListener, AppLovinAdVideoPlaybackListener video,
                     AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        AppLovinAd a = ad;
        ad = null;
        h.post(() -> {
            if (display != null) display.adDisplayed(a);
            if (video != null) video.videoPlaybackBegan(a);
        });
        h.post(() -> {
            if (video != null) video.videoPlaybackEnded(a, 100.0, true);
            if (display != null) display.adHidden(a);
        });
    }
}
