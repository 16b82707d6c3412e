// Stand-in for the AdColony SDK: only what AdColonyAdapter calls; no ads are fetched.
package com.adcolony.sdk;

public class AdColonyReward {
    final String zoneID;
    final boolean success;

    AdColonyReward(String zone, boolean ok) { zoneID = zone; success = ok; }

    public String getZoneID() { return zoneID; }
    public boolean success() { return success; }
}
