// Stand-in for the StartApp SDK: only what StartAppAdapter calls; no ads are fetched.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class StartAppAd extends Ad {
    public enum AdMode { AUTOMATIC, REWARDED_VIDEO }

    public static boolean consentEnabled, splashDisabled, autoInterstitialDisabled;

    public VideoListener videoListener;
    public AdMode mode;
    public AdPreferences prefs;
    public String showTag;
    private boolean ready;

    public StartAppAd(Context c) {}

    public static void enableConsent(Context c, boolean on) { consentEnabled = on; }
    public static void disableSplash() { splashDisabled = true; }
    public static void disableAutoInterstitial() { autoInterstitialDisabled = true; }

    public void setVideoListener(VideoListener l) { videoListener = l; }

    public void loadAd(AdMode mode, AdPreferences prefs, AdEventListener l) {
        this.mode = mode;
        this.prefs = prefs;
        lastError = null;
        post(() -> {
            ready = true;
            if (l != null) l.onReceiveAd(this);
        });
    }

    public boolean isReady() { return ready; }

    public boolean showAd(String tag, AdDisplayListener l) {
        showTag = tag;
        if (!ready) {
            post(() -> { if (l != null) l.adNotDisplayed(this); });
            return false;
        }
        ready = false;
        // Display, video completion and hiding are all reported at once, with no playback or user
        // dismissal as in the real StartApp SDK.
        post(() -> {
            if (l != null) l.adDisplayed(this);
            VideoListener v = videoListener;
            if (mode == AdMode.REWARDED_VIDEO && v != null) v.onVideoCompleted();
            if (l != null) l.adHidden(this);
        });
        return true;
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
