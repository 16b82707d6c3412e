// Stand-in for the InMobi SDK: only what InMobiAdapter calls; no ads are fetched.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.inmobi.ads.listeners.BannerAdEventListener;
import java.util.Map;

public class InMobiBanner extends FrameLayout {
    public enum AnimationType { ANIMATION_OFF }

    public final long placementId;
    public boolean autoRefresh = true, destroyed;
    public AnimationType animationType;
    public BannerAdEventListener listener;
    public Map<String, String> extras;
    final Handler h = new Handler(Looper.getMainLooper());
    final PreloadManager pm = new PreloadManager(
        () -> h.post(() -> listener.onAdFetchSuccessful(this, new AdMetaInfo(1.0))),
        () -> load(getContext()));

    public InMobiBanner(Context c, long placementId) {
        super(c);
        this.placementId = placementId;
    }

    public void setEnableAutoRefresh(boolean b) { autoRefresh = b; }
    public void setAnimationType(AnimationType t) { animationType = t; }
    public void setListener(BannerAdEventListener l) { listener = l; }
    public void setExtras(Map<String, String> m) { extras = m; }
    /**
     * Always reports success with a fixed bid of 1.0, whereas the real SDK can call
     * onAdLoadFailed.
     */
    public void load(Context c) { h.post(() -> listener.onAdLoadSucceeded(this, new AdMetaInfo(1.0))); }
    public void destroy() { destroyed = true; }
    public PreloadManager getPreloadManager() { return pm; }
}
