// Stand-in for the StartApp SDK: only what StartAppAdapter calls; no ads are fetched.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.startapp.sdk.adsbase.model.AdPreferences;

public abstract class BannerBase extends FrameLayout {
    public final AdPreferences prefs;
    public final BannerListener listener;
    public int adWidth, adHeight;
    protected String lastError;

    protected BannerBase(Context c, AdPreferences prefs, BannerListener listener) {
        super(c);
        this.prefs = prefs;
        this.listener = listener;
    }

    public void loadAd(int width, int height) {
        adWidth = width;
        adHeight = height;
        lastError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onReceiveAd(this);
        });
    }

    /**
     * Always null in this stub, since loads never fail, whereas the real SDK describes the last
     * failure.
     */
    public String getErrorMessage() { return lastError; }
}
