// Stand-in for the InMobi SDK: only what InMobiAdapter calls; no ads are fetched.
package com.inmobi.ads;

public class AdMetaInfo {
    final double bid;

    public AdMetaInfo(double bid) { this.bid = bid; }

    public double getBid() { return bid; }
}
