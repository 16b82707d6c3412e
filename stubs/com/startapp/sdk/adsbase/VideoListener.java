// Stand-in for the StartApp SDK: only what StartAppAdapter calls; no ads are fetched.
package com.startapp.sdk.adsbase;

public interface VideoListener {
    void onVideoCompleted();
}
