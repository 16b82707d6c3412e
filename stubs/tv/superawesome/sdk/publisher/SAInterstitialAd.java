// Stand-in for the SuperAwesome SDK: only what SuperAwesomeAdapter calls; no ads are fetched.
package tv.superawesome.sdk.publisher;

import android.app.Activity;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SAInterstitialAd {
    public static SAInterface listener;
    public static boolean testMode;
    public static final Set<Integer> ads = ConcurrentHashMap.newKeySet();

    public static void setListener(SAInterface l) { listener = l; }
    public static void enableTestMode() { testMode = true; }
    public static boolean hasAdAvailable(int id) { return ads.contains(id); }

    public static void load(int id, Activity a) {
        SAEvent e = ads.contains(id) ? SAEvent.adAlreadyLoaded : SAEvent.adLoaded;
        AwesomeAds.post(() -> { ads.add(id); send(id, e); });
    }

    /**
     * Sends adShown then adClosed at once, whereas the real SDK sends adClosed only when the user
     * closes the ad.
     */
    public static void play(int id, Activity a) {
        for (SAEvent e : ads.remove(id) ? new SAEvent[]{SAEvent.adShown, SAEvent.adClosed} : new SAEvent[]{SAEvent.adFailedToShow})
            AwesomeAds.post(() -> send(id, e));
    }

    static void send(int id, SAEvent e) {
        SAInterface l = listener;
        if (l != null) l.onEvent(id, e);
    }
}
