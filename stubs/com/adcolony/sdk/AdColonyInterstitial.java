// Stand-in for the AdColony SDK: only what AdColonyAdapter calls; no ads are fetched.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    final String zoneID;
    public AdColonyInterstitialListener listener;
    public boolean shown, destroyed;

    AdColonyInterstitial(String zone, AdColonyInterstitialListener l) { zoneID = zone; listener = l; }

    public String getZoneID() { return zoneID; }
    public void destroy() { destroyed = true; }

    /**
     * Posts opened, a successful reward and closed at once without playing anything, unlike
     * AdColony, which shows an ad first.
     */
    public boolean show() {
        if (shown || destroyed) return false;
        shown = true;
        AdColony.post(() -> listener.onOpened(this));
        AdColony.post(() -> {
            AdColonyRewardListener r = AdColony.rewardListener;
            if (r != null) r.onReward(new AdColonyReward(zoneID, true));
        });
        AdColony.post(() -> listener.onClosed(this));
        return true;
    }
}
