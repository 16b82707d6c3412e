// Stand-in for the StartApp SDK: only what StartAppAdapter calls; no ads are fetched.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static String appId;
    public static SDKAdPreferences prefs;
    public static boolean returnAds, testAdsEnabled;
    public static String consentType;
    public static long consentTime;
    public static Boolean consentValue;

    public static String getVersion() { return "4.7.5"; }

    /**
     * Only records its arguments, whereas the real StartApp init also sets up the SDK.
     */
    public static void init(Context c, String id, SDKAdPreferences p, boolean ret) {
        appId = id;
        prefs = p;
        returnAds = ret;
    }

    public static void setTestAdsEnabled(boolean on) { testAdsEnabled = on; }

    public static void setUserConsent(Context c, String type, long time, boolean value) {
        consentType = type;
        consentTime = time;
        consentValue = value;
    }
}
