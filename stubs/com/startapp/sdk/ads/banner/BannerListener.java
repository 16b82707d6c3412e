// Stand-in for the StartApp SDK: only what StartAppAdapter calls; no ads are fetched.
package com.startapp.sdk.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View v);
    void onFailedToReceiveAd(View v);
    void onImpression(View v);
    void onClick(View v);
}
