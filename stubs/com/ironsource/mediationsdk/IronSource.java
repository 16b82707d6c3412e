// Stand-in for the IronSource SDK: only what IronSourceAdapter calls; no ads are fetched.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    public static volatile ISDemandOnlyInterstitialListener interstitialListener;
    public static volatile ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    public static final Map<String, String> metaData = new ConcurrentHashMap<>();
    public static volatile Boolean consent;
    public static volatile IronSourceSegment segment;
    public static volatile boolean adaptersDebug;
    public static volatile LogListener logListener;
    public static volatile String appKey;
    public static final Set<AD_UNIT> demandOnlyUnits = ConcurrentHashMap.newKeySet();
    public static final Set<AD_UNIT> initUnits = ConcurrentHashMap.newKeySet();
    public static volatile Activity resumedActivity, pausedActivity;
    public static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
    public static final Set<String> readyRewardedVideos = ConcurrentHashMap.newKeySet();

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static void initISDemandOnly(Activity activity, String key, AD_UNIT... units) {
        appKey = key;
        demandOnlyUnits.addAll(Arrays.asList(units));
    }

    /**
     * Only records the key and units, while the real init starts the SDK's setup for those ad
     * units.
     */
    public static void init(Activity activity, String key, AD_UNIT... units) {
        appKey = key;
        initUnits.addAll(Arrays.asList(units));
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener l) { interstitialListener = l; }
    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener l) { rewardedVideoListener = l; }
    public static void setMetaData(String key, String value) { metaData.put(key, value); }
    public static void setConsent(boolean c) { consent = c; }
    public static void setSegment(IronSourceSegment s) { segment = s; }
    public static void setAdaptersDebug(boolean d) { adaptersDebug = d; }
    public static void setLogListener(LogListener l) { logListener = l; }
    public static void onResume(Activity a) { resumedActivity = a; }
    public static void onPause(Activity a) { pausedActivity = a; }

    /**
     * Every load succeeds and no load-failed callback is ever sent, whereas the real SDK can
     * report onInterstitialAdLoadFailed.
     */
    public static void loadISDemandOnlyInterstitial(String id) {
        post(() -> {
            readyInterstitials.add(id);
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (l != null) l.onInterstitialAdReady(id);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String id) { return readyInterstitials.contains(id); }

    public static void showISDemandOnlyInterstitial(String id) {
        if (!readyInterstitials.remove(id)) {
            post(() -> { ISDemandOnlyInterstitialListener l = interstitialListener; if (l != null) l.onInterstitialAdShowFailed(id, new IronSourceError(509, "No ads to show")); });
            return;
        }
        post(() -> { ISDemandOnlyInterstitialListener l = interstitialListener; if (l != null) l.onInterstitialAdOpened(id); });
        post(() -> { ISDemandOnlyInterstitialListener l = interstitialListener; if (l != null) l.onInterstitialAdClosed(id); });
    }

    public static void loadISDemandOnlyRewardedVideo(String id) {
        post(() -> {
            readyRewardedVideos.add(id);
            ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
            if (l != null) l.onRewardedVideoAdLoadSuccess(id);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String id) { return readyRewardedVideos.contains(id); }

    public static void showISDemandOnlyRewardedVideo(String id) {
        if (!readyRewardedVideos.remove(id)) {
            post(() -> {
                ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
                if (l != null) l.onRewardedVideoAdShowFailed(id, new IronSourceError(509, "No ads to show"));
            });
            return;
        }
        // Opened, rewarded and closed are queued at once, without the user watching or closing the
        // video as in the real SDK.
        post(() -> { ISDemandOnlyRewardedVideoListener l = rewardedVideoListener; if (l != null) l.onRewardedVideoAdOpened(id); });
        post(() -> { ISDemandOnlyRewardedVideoListener l = rewardedVideoListener; if (l != null) l.onRewardedVideoAdRewarded(id); });
        post(() -> { ISDemandOnlyRewardedVideoListener l = rewardedVideoListener; if (l != null) l.onRewardedVideoAdClosed(id); });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout layout, String placement) {
        layout.placementName = placement;
        post(() -> {
            BannerListener l = layout.getBannerListener();
            if (l != null && !layout.destroyed) l.onBannerAdLoaded();
        });
    }

    /**
     * Only flags the layout, so a pending load posts nothing, whereas the real call also tears
     * down the banner.
     */
    public static void destroyBanner(IronSourceBannerLayout layout) { layout.destroyed = true; }
}
