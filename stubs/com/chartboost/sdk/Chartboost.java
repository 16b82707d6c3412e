// Stand-in for the Chartboost SDK: only what ChartboostAdapter calls; no ads are fetched.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Privacy.model.CCPA;
import com.chartboost.sdk.Privacy.model.GDPR;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Chartboost {
    public enum CBFramework { CBFrameworkUnity }
    public enum CBMediation { CBMediationOther }

    public static Context context;
    public static String appId, appSignature, frameworkVersion, mediationLibraryVersion, mediationAdapterVersion;
    public static ChartboostDelegate delegate;
    public static final Map<String, Object> dataUseConsents = new HashMap<>();
    public static CBFramework framework;
    public static CBMediation mediation;
    public static boolean autoCacheAds = true;
    public static CBLogging.Level loggingLevel;
    public static final Set<String> interstitials = ConcurrentHashMap.newKeySet(), rewardedVideos = ConcurrentHashMap.newKeySet();

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    interface Call { void on(ChartboostDelegate d); }

    static void emit(Call c) {
        post(() -> { ChartboostDelegate d = delegate; if (d != null) c.on(d); });
    }

    /**
     * Returns a fixed string rather than the version of an installed SDK.
     */
    public static String getSDKVersion() { return "8.2.0"; }

    public static void startWithAppId(Context c, String id, String signature) {
        context = c; appId = id; appSignature = signature;
        if (id != null && !id.isEmpty() && signature != null && !signature.isEmpty())
            emit(ChartboostDelegate::didInitialize);
    }

    public static void setDelegate(ChartboostDelegate d) { delegate = d; }
    public static void addDataUseConsent(Context c, GDPR g) { dataUseConsents.put("gdpr", g.consent); }
    public static void addDataUseConsent(Context c, CCPA p) { dataUseConsents.put("us_privacy", p.consent); }
    public static void clearDataUseConsent(Context c, String standard) { dataUseConsents.remove(standard); }
    public static void setFramework(CBFramework f, String version) { framework = f; frameworkVersion = version; }

    public static void setMediation(CBMediation m, String libraryVersion, String adapterVersion) {
        mediation = m; mediationLibraryVersion = libraryVersion; mediationAdapterVersion = adapterVersion;
    }

    public static void setAutoCacheAds(boolean b) { autoCacheAds = b; }
    public static void setLoggingLevel(CBLogging.Level l) { loggingLevel = l; }
    public static boolean hasInterstitial(String loc) { return interstitials.contains(loc); }
    public static boolean hasRewardedVideo(String loc) { return rewardedVideos.contains(loc); }

    /**
     * Always marks the location cached and reports success, unlike Chartboost, which fetches an ad
     * and can call didFailToLoadInterstitial.
     */
    public static void cacheInterstitial(String loc) {
        post(() -> interstitials.add(loc));
        emit(d -> d.didCacheInterstitial(loc));
    }

    public static void cacheRewardedVideo(String loc) {
        post(() -> rewardedVideos.add(loc));
        emit(d -> d.didCacheRewardedVideo(loc));
    }

    /**
     * Reports display and dismissal without showing anything, even when nothing is cached, unlike
     * Chartboost, which displays a cached ad.
     */
    public static void showInterstitial(String loc) {
        interstitials.remove(loc);
        emit(d -> d.didDisplayInterstitial(loc));
        emit(d -> d.didDismissInterstitial(loc));
    }

    /**
     * Always reports completion with a reward of 1 without playing a video, unlike Chartboost,
     * which rewards only after the video is watched.
     */
    public static void showRewardedVideo(String loc) {
        rewardedVideos.remove(loc);
        emit(d -> d.didDisplayRewardedVideo(loc));
        emit(d -> d.didCompleteRewardedVideo(loc, 1));
        emit(d -> d.didDismissRewardedVideo(loc));
    }
}
