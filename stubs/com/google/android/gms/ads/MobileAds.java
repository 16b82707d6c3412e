// Stand-in for the Google Mobile Ads SDK: only what AdMobMediation calls; no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    public static boolean appMuted, mediationInitDisabled, initialized;

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }
    public static void setRequestConfiguration(RequestConfiguration c) { requestConfiguration = c; }
    public static void disableMediationAdapterInitialization(Context c) { mediationInitDisabled = true; }
    public static void setAppMuted(boolean m) { appMuted = m; }

    /**
     * Only sets a flag and calls back on the main thread, unlike the Google Mobile Ads SDK, which
     * also starts mediation adapters.
     */
    public static void initialize(Context c, OnInitializationCompleteListener l) {
        post(() -> {
            initialized = true;
            if (l != null) l.onInitializationComplete(new InitializationStatus());
        });
    }
}
