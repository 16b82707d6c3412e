// Stand-in for the Google Mobile Ads SDK: only what AdMobMediation calls; no ads are fetched.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
