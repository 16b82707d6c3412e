// Stand-in for the AppLovin SDK: only what AppLovinAdapter calls; no ads are fetched.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    public static final String VERSION = "9.14.12";
    public static final Map<String, AppLovinSdk> instances = new HashMap<>();

    public final String key;
    public AppLovinSdkSettings settings;
    public String mediationProvider;
    public boolean initialized;
    private final AdService adService = new AdService();

    private AppLovinSdk(String key) { this.key = key; }

    public static synchronized AppLovinSdk getInstance(String key, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.computeIfAbsent(key, AppLovinSdk::new);
        sdk.settings = settings;
        return sdk;
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public AppLovinSdkSettings getSettings() { return settings; }

    public AdService getAdService() { return adService; }

    public String getMediationProvider() { return mediationProvider; }

    public void setMediationProvider(String p) { mediationProvider = p; }

    public void initializeSdk(SdkInitializationListener listener) {
        if (key == null || key.isEmpty()) return;
        post(() -> {
            initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static class AdService {
        /**
         * Always delivers a locally made ad on the main thread, unlike AppLovin, which requests
         * one over the network and can report failure.
         */
        public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener l) {
            post(() -> l.adReceived(new AppLovinAd(null, size)));
        }

        public void loadNextAdForZoneId(String zone, AppLovinAdLoadListener l) {
            post(() -> l.adReceived(new AppLovinAd(zone, null)));
        }
    }
}
