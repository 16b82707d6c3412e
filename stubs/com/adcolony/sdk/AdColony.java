// Stand-in for the AdColony SDK: only what AdColonyAdapter calls; no ads are fetched.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class AdColony {
    public static Context app;
    public static String appId;
    public static AdColonyAppOptions options;
    public static AdColonyRewardListener rewardListener;
    public static final Map<String, AdColonyZone> zones = new HashMap<>();

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static boolean configure(Context c, AdColonyAppOptions o, String id, String... zoneIds) {
        if (id == null || id.isEmpty() || zoneIds.length == 0) return false;
        app = c; options = o; appId = id;
        zones.clear();
        for (String z : zoneIds) zones.put(z, new AdColonyZone(z));
        return true;
    }

    public static void setRewardListener(AdColonyRewardListener l) { rewardListener = l; }
    public static AdColonyAppOptions getAppOptions() { return options; }
    public static void setAppOptions(AdColonyAppOptions o) { options = o; }
    public static AdColonyZone getZone(String id) { return zones.get(id); }

    public static boolean requestInterstitial(String zone, AdColonyInterstitialListener l) {
        if (appId == null) return false;
        // Any zone passed to configure is filled one main-looper turn later. With AdColony, a
        // configured zone can still go unfilled.
        post(() -> {
            if (zones.containsKey(zone)) l.onRequestFilled(new AdColonyInterstitial(zone, l));
            else l.onRequestNotFilled(new AdColonyZone(zone));
        });
        return true;
    }

    public static boolean requestAdView(String zone, AdColonyAdViewListener l, AdColonyAdSize size) {
        if (appId == null) return false;
        post(() -> {
            if (zones.containsKey(zone)) l.onRequestFilled(new AdColonyAdView(app, zone, size));
            else l.onRequestNotFilled(new AdColonyZone(zone));
        });
        return true;
    }
}
