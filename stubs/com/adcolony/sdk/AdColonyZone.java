// Stand-in for the AdColony SDK: only what AdColonyAdapter calls; no ads are fetched.
package com.adcolony.sdk;

public class AdColonyZone {
    final String zoneID;
    public boolean rewarded = true;

    AdColonyZone(String zone) { zoneID = zone; }

    public String getZoneID() { return zoneID; }
    public boolean isRewarded() { return rewarded; }
}
