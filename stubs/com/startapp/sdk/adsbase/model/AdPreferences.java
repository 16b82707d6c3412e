// Stand-in for the StartApp SDK: only what StartAppAdapter calls; no ads are fetched.
package com.startapp.sdk.adsbase.model;

public class AdPreferences {
    public boolean videoMuted;
    public Double minCpm;
    public String adTag;

    public void muteVideo() { videoMuted = true; }
    public void setMinCpm(double v) { minCpm = v; }
    public void setAdTag(String t) { adTag = t; }
}
