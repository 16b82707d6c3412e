// Stand-in for the SuperAwesome SDK: only what SuperAwesomeAdapter calls; no ads are fetched.
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.widget.FrameLayout;

public class SABannerAd extends FrameLayout {
    public SAInterface listener;
    public boolean testMode, transparent, loaded, closed;
    public int placementId;

    public SABannerAd(Context context) { super(context); }

    public void setListener(SAInterface l) { listener = l; }
    public void setTestMode(boolean b) { testMode = b; }
    public void setColorTransparent() { transparent = true; }
    public boolean hasAdAvailable() { return loaded; }
    public void close() { loaded = false; closed = true; }

    public void load(int id) {
        placementId = id;
        closed = false;
        AwesomeAds.post(() -> { loaded = true; send(SAEvent.adLoaded); });
    }

    /**
     * Nothing is rendered in this stub; play only reports adShown if loaded, else adFailedToShow.
     */
    public void play(Context c) {
        SAEvent e = loaded ? SAEvent.adShown : SAEvent.adFailedToShow;
        AwesomeAds.post(() -> send(e));
    }

    void send(SAEvent e) {
        SAInterface l = listener;
        if (l != null) l.onEvent(placementId, e);
    }
}
