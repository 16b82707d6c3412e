// Stand-in for the InMobi SDK: only what InMobiAdapter calls; no ads are fetched.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    public final long placementId;
    public InterstitialAdEventListener listener;
    public Map<String, String> extras;
    boolean ready;
    AdMetaInfo info;
    final Handler h = new Handler(Looper.getMainLooper());
    final PreloadManager pm = new PreloadManager(
        () -> h.post(() -> listener.onAdFetchSuccessful(this, info = new AdMetaInfo(1.0))),
        // Only the instance that preloaded the bid can finish it.
        () -> {
            if (info != null) load();
            else h.post(() -> listener.onAdLoadFailed(this, new InMobiAdRequestStatus(null, "No preloaded bid")));
        });

    public InMobiInterstitial(Context c, long placementId, InterstitialAdEventListener l) {
        this.placementId = placementId;
        listener = l;
    }

    public void setExtras(Map<String, String> m) { extras = m; }
    public PreloadManager getPreloadManager() { return pm; }
    public boolean isReady() { return ready; }

    public void load() {
        h.post(() -> {
            info = new AdMetaInfo(1.0);
            ready = true;
            listener.onAdLoadSucceeded(this, info);
        });
    }

    public void show() {
        if (!ready) {
            h.post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        // Sends displayed, rewards unlocked and dismissed at once on every show, while the real
        // SDK unlocks rewards only on rewarded placements and dismisses when the user closes the
        // ad.
        h.post(() -> {
            listener.onAdDisplayed(this, info);
            listener.onRewardsUnlocked(this, new HashMap<>());
            listener.onAdDismissed(this);
        });
    }
}
